/*
 * Builds spoken-style phrases for the current date, the current time, and a given past instant, in
 * Italian, US English, German, Spanish, French and Portuguese. Each formatter picks a branch by
 * exact match on a tag such as "it-IT", which is the shape getDeviceLanguageTag returns. Localized
 * words such as the hour word, "and", today, yesterday and German ordinals come from
 * LocaleSelector.activeProfile, so that profile must be set before the formatters run. The log tag
 * is produced once at class load by a private block decoder that shares state in BlockDecoderState
 * under its lock, and two small text helpers sit alongside.
 */
package app.voice;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Stateless static helpers; the only static fields are the key table and the log tag, and both are
 * set during class initialization.
 */
public class LocalizedDates {

    // placeholder key table
    private static int[] cipherKeys = new int[18];

    /**
     * Returns language and country joined by a hyphen, so an Italian locale for Italy gives
     * "it-IT", the form the formatter branches test for. Configuration.getLocales needs API level
     * 24 or later.
     */
    public static String getDeviceLanguageTag(Context context) {
        // Index 0 of the configuration's locale list is the user's highest-priority locale.
        Locale deviceLanguage = context.getResources().getConfiguration().getLocales().get(0);
        Log.d(TAG, "Device Language=" + deviceLanguage.getDisplayName());
        Log.d(TAG, "Country=" + deviceLanguage.getLanguage());
        Log.d(TAG, "Country=" + deviceLanguage.getCountry());
        Log.d(TAG, "ISO Country=" + deviceLanguage.getISO3Country());
        Log.d(TAG, "ISO Language=" + deviceLanguage.getISO3Language());
        // A locale with no country gives an empty getCountry, so the result ends in a bare hyphen,
        // such as "it-", and matches no formatter branch.
        return deviceLanguage.getLanguage()+"-"+deviceLanguage.getCountry();
    }

    /**
     * Same first-priority locale as getDeviceLanguageTag, but returned whole rather than as a tag
     * string.
     */
    public static Locale getDeviceLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    // Returns true when the input has at most n words, false otherwise or on error.
    public static boolean hasAtMostWords(String input, int n) {
        // Both the try path and the catch path reassign this, so the initial true is never
        // returned as is.
        boolean flag = true;
        try {
            // The regex splits on each single whitespace character, so runs of spaces leave empty
            // tokens that are counted. For example, "a  b" gives ["a", "", "b"], a count of 3.
            // Trailing empty tokens are dropped by split, and an empty input gives one empty
            // token, a count of 1.
            String s[] = input.split("\\s");
            int count = s.length;

            Log.i(TAG, "WORDS=" + count);
            // For example, "turn the lights on" has 4 tokens, so it passes with n = 4 and fails
            // with n = 3. A null input throws at the split above and lands in the catch, which
            // returns false.
            flag = s.length <= n;
        }catch (Exception e)
        {
            flag=false;
        }
        return flag;
    }

    /**
     * Returns activeProfile.dateBase followed by today's weekday, day, month and year for the
     * given tag. An unknown tag returns the prefix unchanged, and an exception returns whatever
     * had been appended before it.
     */
    public static String getFormattedDate(String languageCode)
    {
        // Every branch appends to this prefix rather than replacing it, so it always leads the
        // result.
        String dateString = LocaleSelector.activeProfile.dateBase;

        try {
            // Uses the default time zone and locale. The calendar only supplies numeric fields
            // here; display names take an explicit locale in each branch.
            GregorianCalendar calendar = new GregorianCalendar();
            Date trialTime = new Date(System.currentTimeMillis());
            Log.i(TAG, "DATE " + trialTime.toString());
            // Pins the calendar to the same instant that was just logged.
            calendar.setTime(trialTime);
            // A null tag throws here, and the catch then returns just the prefix.
            if (languageCode.equals("it-IT")) {
                int sysDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Day number, month name and year follow the Italian weekday in the pattern
                // "weekday, day month year".
                dateString = dateString + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ITALY) + ", " + sysDay + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ITALY) + " ";
                dateString += calendar.get(Calendar.YEAR);
            }else if (languageCode.equals("en-US")) {

                int sysDay = calendar.get(Calendar.DAY_OF_MONTH);
                String dayOfMonth = Integer.toString(sysDay);
                // Keeps only the last digit of a two-digit day, so 23 becomes "3" and takes "rd",
                // 10 becomes "0" and takes "th", and 31 becomes "1" and takes "st".
                if (dayOfMonth.length() > 1) dayOfMonth = dayOfMonth.substring(1);
                String daySuffix = "st";
                if (dayOfMonth.equals("1")) {
                    daySuffix = "st";
                } else if (dayOfMonth.equals("2")) {
                    daySuffix = "nd";
                } else if (dayOfMonth.equals("3")) {
                    daySuffix = "rd";
                } else {
                    daySuffix = "th";
                }
                // 11th, 12th and 13th take "th"
                if (sysDay >= 11 && sysDay <= 13) daySuffix = "th";
                // With the prefix, this branch produces "weekday, " and then " the 22nd of month
                // year" for day 22.
                dateString = dateString + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + ", ";
                dateString = dateString + " the " + sysDay + daySuffix + " of " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " ";
                dateString = dateString + calendar.get(Calendar.YEAR);
                Log.i(TAG, "Current date=" + dateString);
            } else if (languageCode.equals("de-DE")) {

                int sysDay = calendar.get(Calendar.DAY_OF_MONTH);

                dateString = dateString + " " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.GERMAN) + ", ";
                // germanOrdinals is indexed by day minus one, so it needs entries for indexes 0 to
                // 30 to cover day 31. A shorter array throws here, and the catch returns the
                // prefix with only the weekday appended.
                dateString = dateString + "der " + LocaleSelector.activeProfile.germanOrdinals[sysDay - 1] + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.GERMAN) + " ";
                dateString = dateString + calendar.get(Calendar.YEAR);
                Log.i(TAG, "Current date=" + dateString);

            } else if (languageCode.equals("es-ES")) {
                int sysDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Spanish output follows the pattern "weekday, day de month de year".
                Locale es = new Locale("es", "ES");
                dateString = dateString + " " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, es) + ", ";
                dateString = dateString + sysDay + " de " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, es) + " de ";
                dateString = dateString + calendar.get(Calendar.YEAR);
                Log.i(TAG, "Current date=" + dateString);
            } else if (languageCode.equals("fr-FR")) {
                int sysDay = calendar.get(Calendar.DAY_OF_MONTH);
                Locale fr = new Locale("fr", "FR");
                dateString = dateString + " " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, fr) + ", ";
                // The first of the month is spoken as "premier"; every other day uses its numeral.
                if (sysDay == 1){
                    dateString = dateString + " premier " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, fr) + " ";
                }else{
                    dateString = dateString + sysDay + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, fr) + " ";
                }
                dateString = dateString + calendar.get(Calendar.YEAR);
                Log.i(TAG, "Current date=" + dateString);
            } else if (languageCode.equals("pt-PT")) {
                int sysDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Locale for Portuguese in Portugal; the output pattern matches the Spanish
                // branch.
                Locale fr = new Locale("pt", "PT");
                dateString = dateString + " " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, fr) + ", ";

                dateString = dateString + sysDay + " de " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, fr) + " de ";
                dateString = dateString + calendar.get(Calendar.YEAR);
                Log.i(TAG, "Current date=" + dateString);
            }
            // Only reached when no exception occurred; an unmatched tag also arrives here with the
            // bare prefix.
            return dateString;

        } catch (Exception e) {
            // return whatever has been built so far
        }
        return dateString;
    }

    /**
     * Returns the current hour and minute as a phrase built from profile words. An unmatched tag
     * returns an empty string, and an exception returns the partial text after logging the error.
     */
    public static String getFormattedTime(String languageCode)
    {

        String timeString = "";
        Log.d(TAG, "Current language=" + languageCode);
        try {
            // Already set to the current instant when constructed; trialTime below is only logged
            // and is not applied to this calendar.
            GregorianCalendar calendar = new GregorianCalendar();
            Date trialTime = new Date(System.currentTimeMillis());
            Log.i(TAG, "DATE " + trialTime.toString());
            // HOUR_OF_DAY runs 0 to 23, so every branch except en-US speaks the 24-hour value.
            int sysHour = calendar.get(Calendar.HOUR_OF_DAY);
            int sysMinute = calendar.get(Calendar.MINUTE);

            if (languageCode.equals("it-IT")) {
                // Hour 1 uses the profile's dedicated oneOClock phrase; every other hour uses
                // hourWord plus the number.
                boolean moreThanOne = !(sysHour == 1);

                if (moreThanOne)
                timeString = LocaleSelector.activeProfile.hourWord + " " + sysHour ;
                else
                    timeString = LocaleSelector.activeProfile.oneOClock;
                // Zero minutes are left out entirely. Below 10, the minute is zero-padded, so
                // 14:05 gives hourWord + " 14" + andWord + " 05".
                if (sysMinute > 0 ) {
                    String minis = Integer.toString(sysMinute);
                        if (sysMinute <10) minis = "0"+minis;
                        timeString = timeString + LocaleSelector.activeProfile.andWord + " " + minis;
                }
                return timeString;
            } else if (languageCode.equals("en-US")) {
                // Minutes come before the hour here: 15:05 gives hourWord + " 5 " + minuteWord +
                // andWord + " 3 pm". At 15:00, the minute part is skipped and the result is
                // hourWord + " 3 pm".
                timeString = LocaleSelector.activeProfile.hourWord+" ";
                boolean moreMinutes = sysMinute>0;
                if (moreMinutes) {
                    if (sysMinute == 1)
                        timeString += LocaleSelector.activeProfile.oneMinute;
                    else
                        timeString += sysMinute + " " + LocaleSelector.activeProfile.minuteWord;
                    timeString += LocaleSelector.activeProfile.andWord+" ";
                }

                // 24-hour values from 12 take "pm" and lose 12 above it, e.g. 15 becomes "3 pm";
                // 0 to 11 take "am", with midnight spoken as 12.
                if (sysHour <12) { timeString = timeString + (sysHour == 0 ? 12 : sysHour)+" am"; }
                else { timeString = timeString + (sysHour == 12 ? 12 : sysHour-12) +" pm";}
                Log.i(TAG, "Date=" + timeString);
                return timeString;
            } else if (languageCode.equals("de-DE")) {

                // German puts the hour and oclockWord first. The minute word follows only for 2 to
                // 9, one minute uses oneMinute, and 10 or more appends nothing. For example, 9:07
                // gives hourWord + " 9 " + oclockWord + " 7 " + minuteWord.
                timeString = LocaleSelector.activeProfile.hourWord + " ";

                timeString += (sysHour+" "+ LocaleSelector.activeProfile.oclockWord+" ");

                if (sysMinute > 0) {
                    String minis = Integer.toString(sysMinute);
                    if (sysMinute == 1) {
                        minis = LocaleSelector.activeProfile.oneMinute;
                        timeString = timeString + minis ;
                        } else {
                        if (sysMinute <10) minis = minis+" "+LocaleSelector.activeProfile.minuteWord;
                        timeString = timeString + minis;
                        }
                }

            } else if (languageCode.equals("es-ES")) {

                // Spanish joins hour and minutes with a spaced andWord. Minutes of 10 or more are
                // bare numbers; 2 to 9 add minuteWord.
                boolean moreThanOne = !(sysHour == 1);

                if (moreThanOne)
                    timeString = LocaleSelector.activeProfile.hourWord + " " + sysHour ;
                else
                    timeString = LocaleSelector.activeProfile.oneOClock;
                if (sysMinute > 0) {
                    timeString = timeString + " " + LocaleSelector.activeProfile.andWord + " ";
                    if (sysMinute == 1) {
                        timeString = timeString + LocaleSelector.activeProfile.oneMinute;
                    } else {
                        timeString = timeString + sysMinute;
                        if (sysMinute < 10) {
                            timeString = timeString + " " + LocaleSelector.activeProfile.minuteWord;
                        }
                    }
                }
            } else if (languageCode.equals("fr-FR")) {

                // French adds hourSuffix after the hour number; the minute rules match the Spanish
                // branch except that no andWord is inserted.
                boolean moreThanOne = !(sysHour == 1);

                if (moreThanOne)
                    timeString = LocaleSelector.activeProfile.hourWord + " " + sysHour + " "+ LocaleSelector.activeProfile.hourSuffix+" ";
                else
                    timeString = LocaleSelector.activeProfile.oneOClock+ " ";
                if (sysMinute > 0) {
                    if (sysMinute == 1) {
                        timeString = timeString + LocaleSelector.activeProfile.oneMinute;
                    } else {
                        timeString = timeString + sysMinute;
                        if (sysMinute < 10) {
                            timeString = timeString + " " + LocaleSelector.activeProfile.minuteWord;
                        }
                    }
                }
            }
            else if (languageCode.contains("PT") || languageCode.contains("BR"))
            {
                // Portuguese Language
                if (sysHour != 1) timeString = LocaleSelector.activeProfile.hourWord + " " + sysHour+" "+ LocaleSelector.activeProfile.oclockWord; else timeString = LocaleSelector.activeProfile.oneOClock;
                if (sysMinute > 0) {
                    timeString = timeString +" "+ LocaleSelector.activeProfile.andWord+" ";
                    if (sysMinute == 1) timeString = timeString +LocaleSelector.activeProfile.oneMinute;
                    else
                    {
                        timeString = timeString + sysMinute;
                        if (sysMinute < 10) {
                            timeString = timeString+" "+LocaleSelector.activeProfile.minuteWord;
                        }
                    }
                }
            }
            else
            {
                // Returns the empty string straight away, so unmatched tags skip the log line
                // below.
                return timeString;
            }
            Log.i(TAG, "Time string=" + timeString);
        } catch (Exception e) {
            // Logs the failure; the method then returns whatever had been built before the
            // exception.
            Log.e(TAG, "GetCurrentDate error=" + e.getMessage());
        }
        return timeString;
    }

    /**
     * Describes the instant dateInMsc (epoch milliseconds) relative to now. It uses today or
     * yesterday from the profile when the instant falls on those days, and a full
     * weekday-day-month-year date otherwise, together with the time of that instant. An unmatched
     * tag or an exception returns the text built so far, which is empty when nothing matched.
     */
    public static String getRelativeDateText(long dateInMsc, String languageCode)
    {
        String relativeDateString = "";
        boolean moreThanOne;

        try {
            GregorianCalendar calendar = new GregorianCalendar();
            // Both calendars use the default time zone, so "today" means the same calendar day in
            // that zone, not within 24 hours.
            GregorianCalendar smsDate = new GregorianCalendar();

            smsDate.setTime( new Date(dateInMsc));
            long now = calendar.getTimeInMillis();
            Date currentTimeStamp = new Date(now);

            String timeString = "";
            String dateString = "";

            if (languageCode.equals("it-IT")) {
                int sysHour = smsDate.get(Calendar.HOUR_OF_DAY);
                int sysMinute = smsDate.get(Calendar.MINUTE);
                {
                    // Italian uses the "at" forms, atHour and atOneOClock, and zero-pads minutes
                    // below 10 as getFormattedTime does.
                    moreThanOne = !(sysHour == 1);

                    if (moreThanOne)
                        timeString = LocaleSelector.activeProfile.atHour + " " + sysHour;
                    else
                        timeString = LocaleSelector.activeProfile.atOneOClock;
                    if (!(sysMinute <= 0)) {
                        String minis = Integer.toString(sysMinute);
                        if (sysMinute < 10) minis = "0" + minis;
                        timeString = timeString + LocaleSelector.activeProfile.andWord + minis + " ";
                    }
                }

                {
                    // Same day means equal DAY_OF_YEAR and equal YEAR. The yesterday test also
                    // requires equal YEAR, so an instant on the last day of the previous year
                    // falls through to the full date.
                    if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                        dateString = LocaleSelector.activeProfile.today;
                    } else {
                        if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR)+1 && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                            dateString = LocaleSelector.activeProfile.yesterday;
                    } else {
                        dateString = smsDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ITALY) + " " + smsDate.get(Calendar.DAY_OF_MONTH) + " "+smsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ITALY)+" "+smsDate.get(Calendar.YEAR);
                        }
                    }
                }
                // Italian orders the time before the date, unlike en-US and de-DE.
                relativeDateString = timeString + " " + dateString;

            } else if (languageCode.equals("en-US")) {

                int sysHour = smsDate.get(Calendar.HOUR_OF_DAY);
                int sysMinute = smsDate.get(Calendar.MINUTE);
                { // Hours and Minutes
                    // One minute uses oneMinute, and 2 or more use the number plus minuteWord,
                    // each followed by andWord. At zero minutes, oclockWord stands in for the
                    // minute part.
                    if (sysMinute > 0) {
                        if (sysMinute == 1)
                            timeString = LocaleSelector.activeProfile.oneMinute;
                        else
                            timeString = sysMinute + " " + LocaleSelector.activeProfile.minuteWord;
                        timeString = timeString + LocaleSelector.activeProfile.andWord + " ";
                    } else {
                        timeString = LocaleSelector.activeProfile.oclockWord + " ";
                    }
                    // Same 12-hour conversion as getFormattedTime: hour 0 becomes "12 am", 12
                    // stays "12 pm", and 17 becomes "5 pm".
                    if (sysHour < 12) { timeString = timeString + (sysHour == 0 ? 12 : sysHour) + " am"; }
                    else { timeString = timeString + (sysHour == 12 ? 12 : sysHour - 12) + " pm"; }
                    // The trailing comma and space remain at the end of the final phrase, because
                    // the time is placed last at the line that builds relativeDateString below.
                    timeString = timeString + ", ";
                }


                {
                    Log.i(TAG, "Day Of Year=" + calendar.get(Calendar.DAY_OF_YEAR) + " Sms Day Of Year=" + smsDate.get(Calendar.DAY_OF_YEAR));
                    Log.i(TAG, "Year=" + calendar.get(Calendar.YEAR) + " Sms Day Of Year=" + smsDate.get(Calendar.YEAR));

                    if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                        dateString = "" + LocaleSelector.activeProfile.today;
                    } else if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR)+1 && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                        dateString = "" + LocaleSelector.activeProfile.yesterday;
                    } else {
                        int sysDay = smsDate.get(Calendar.DAY_OF_MONTH);
                        String dayOfMonth = Integer.toString(sysDay);
                        // Same last-digit suffix choice as getFormattedDate, with 11 to 13
                        // overridden to "th" just below.
                        if (dayOfMonth.length() > 1) dayOfMonth = dayOfMonth.substring(1);
                        String daySuffix = "st";
                        if (dayOfMonth.equals("1")) {
                            daySuffix = "st";
                        } else if (dayOfMonth.equals("2")) {
                            daySuffix = "nd";
                        } else if (dayOfMonth.equals("3")) {
                            daySuffix = "rd";
                        } else {
                            daySuffix = "th";
                        }
                        // 11th, 12th and 13th take "th"
                        if (sysDay >= 11 && sysDay <= 13) daySuffix = "th";
                        dateString = "on " + smsDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + " ";
                        dateString = dateString + sysDay + daySuffix + " of " + smsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " ";
                        dateString = dateString + smsDate.get(Calendar.YEAR);
                    }
                }
                // For an instant from yesterday at 0:00, this gives yesterday + " " + atHour + " "
                // + oclockWord + " 12 am, ".
                relativeDateString = dateString + " " + LocaleSelector.activeProfile.atHour + " " + timeString;
                Log.i(TAG, "Sms Date=" + relativeDateString);

            } else if (languageCode.equals("de-DE")) {



                int sysHour = smsDate.get(Calendar.HOUR_OF_DAY);
                int sysMinute = smsDate.get(Calendar.MINUTE);
                {
                    // German starts with the hour and oclockWord. Minutes follow the same 1,
                    // 2-to-9, and 10-or-more split as getFormattedTime.
                    timeString = sysHour + " " + LocaleSelector.activeProfile.oclockWord+" ";
                    moreThanOne = !(sysMinute <= 0);

                    if (moreThanOne) {
                        String minis = Integer.toString(sysMinute);

                        if (sysMinute == 1) {
                            timeString = timeString + LocaleSelector.activeProfile.oneMinute;
                        } else {
                            if (sysMinute<10)
                                timeString = timeString +minis+" "+ LocaleSelector.activeProfile.minuteWord;
                            else
                                timeString = timeString +  minis;
                        }

                    }
                }


                {
                    int sysDay = smsDate.get(Calendar.DAY_OF_MONTH);
                    Log.i(TAG, "Day Of Year=" + calendar.get(Calendar.DAY_OF_YEAR) + " Sms Day Of Year=" + smsDate.get(Calendar.DAY_OF_YEAR));
                    Log.i(TAG, "Year=" + calendar.get(Calendar.YEAR) + " Sms Day Of Year=" + smsDate.get(Calendar.YEAR));

                    if ((calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR)) && (calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR))) {
                        dateString = LocaleSelector.activeProfile.today;
                    } else if ((calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR)+1) && (calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR))) {
                        dateString = LocaleSelector.activeProfile.yesterday;
                    } else {
                        dateString = "am " + smsDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.GERMAN) + ", ";
                        // Appends "n" to the profile's ordinal and, like getFormattedDate, indexes
                        // germanOrdinals by day minus one, so it needs at least 31 entries.
                        dateString += "den " + LocaleSelector.activeProfile.germanOrdinals[sysDay - 1] + "n " + smsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.GERMAN) + " ";
                        dateString += smsDate.get(Calendar.YEAR);
                    }
                }
                // Date first, then " um " and the time.
                relativeDateString = dateString + " um " + timeString;

            } else if (languageCode.equals("es-ES")) {
                int sysHour = smsDate.get(Calendar.HOUR_OF_DAY);
                int sysMinute = smsDate.get(Calendar.MINUTE);
                // Spanish uses atHour or atOneOClock. Minutes are joined with a spaced andWord,
                // and minuteWord is added only for 2 to 9.
                moreThanOne = !(sysHour == 1);
                if (moreThanOne)
                    timeString = LocaleSelector.activeProfile.atHour + " " + sysHour;
                else
                    timeString = LocaleSelector.activeProfile.atOneOClock;
                if (sysMinute > 0) {
                    String minis = Integer.toString(sysMinute);

                    if (sysMinute == 1) {
                        timeString = timeString + " " + LocaleSelector.activeProfile.andWord + " " + LocaleSelector.activeProfile.oneMinute;
                    } else {
                        timeString = timeString + " " + LocaleSelector.activeProfile.andWord+" " + minis;
                        if (sysMinute < 10) {
                            timeString = timeString + " " + LocaleSelector.activeProfile.minuteWord;
                        }
                    }
                }
                {
                    Locale fr = new Locale("es", "ES");
                    if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                        dateString = LocaleSelector.activeProfile.today;
                    } else {
                        // The test is inverted compared with the other branches: anything that is
                        // not yesterday gets the full "el weekday, el day de month de year" form,
                        // and the else-if beneath it handles yesterday.
                        if (calendar.get(Calendar.DAY_OF_YEAR) != smsDate.get(Calendar.DAY_OF_YEAR)+1 || calendar.get(Calendar.YEAR) != smsDate.get(Calendar.YEAR)) {
                        dateString = "el " + smsDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, fr) + ", " + "el " + smsDate.get(Calendar.DAY_OF_MONTH) + "  de " + smsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, fr) + " de " + smsDate.get(Calendar.YEAR);
                        } else if ((calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR)+1) && (calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR))) {
                            dateString = LocaleSelector.activeProfile.yesterday;
                        }
                    }
                }
                relativeDateString = dateString + " " + timeString;

            } else if (languageCode.equals("fr-FR")) {
                int sysHour = smsDate.get(Calendar.HOUR_OF_DAY);
                int sysMinute = smsDate.get(Calendar.MINUTE);

                {
                    // French places hourSuffix after the hour number. The minute part follows
                    // after a space, with no andWord.
                    moreThanOne = !(sysHour == 1);
                    if (moreThanOne)
                        timeString = LocaleSelector.activeProfile.atHour + " " + sysHour + " "+ LocaleSelector.activeProfile.hourSuffix;
                    else
                        timeString = LocaleSelector.activeProfile.atOneOClock;
                    if (sysMinute > 0) {
                        timeString = timeString + " ";
                        if (sysMinute == 1) {
                            timeString = timeString + LocaleSelector.activeProfile.oneMinute;
                        } else {
                            timeString = timeString + sysMinute;
                            if (sysMinute < 10) {
                                timeString = timeString + " " + LocaleSelector.activeProfile.minuteWord;
                            }
                        }
                    }
                }

                {
                    Locale fr = new Locale("fr", "FR");
                    if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                        dateString = LocaleSelector.activeProfile.today;
                    } else {
                        // Same inverted test as the Spanish branch: a full "le weekday day month
                        // year" unless the instant is yesterday.
                        if (calendar.get(Calendar.DAY_OF_YEAR) != smsDate.get(Calendar.DAY_OF_YEAR)+1 || calendar.get(Calendar.YEAR) != smsDate.get(Calendar.YEAR)) {
                        dateString = "le " + smsDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, fr) + " " + smsDate.get(Calendar.DAY_OF_MONTH) + " " + smsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, fr) + " " + smsDate.get(Calendar.YEAR);
                        } else if ((calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR)+1) && (calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR))) {
                            dateString = LocaleSelector.activeProfile.yesterday;
                        }
                    }
                }

                relativeDateString = dateString + " " + timeString;
            } else if (languageCode.equals("pt-PT")) {
                int sysHour = smsDate.get(Calendar.HOUR_OF_DAY);
                int sysMinute = smsDate.get(Calendar.MINUTE);
                {

                    // Portuguese uses the same time rules as the Spanish branch, with the hour-1
                    // case tested first.
                    if (sysHour == 1)
                        timeString = LocaleSelector.activeProfile.atOneOClock;
                    else
                        timeString = LocaleSelector.activeProfile.atHour + " " + sysHour;

                    if (sysMinute > 0) {
                        timeString = timeString + " " + LocaleSelector.activeProfile.andWord + " ";
                        if (sysMinute == 1) {
                            timeString = timeString + LocaleSelector.activeProfile.oneMinute;
                        } else {
                            timeString = timeString + sysMinute;
                            if (sysMinute < 10) {
                                timeString = timeString + " " + LocaleSelector.activeProfile.minuteWord;
                            }
                        }
                    }
                }
                {
                    Locale fr = new Locale("pt", "PT");
                    if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                        dateString = LocaleSelector.activeProfile.today;
                    } else {
                        if (calendar.get(Calendar.DAY_OF_YEAR) == smsDate.get(Calendar.DAY_OF_YEAR)+1 && calendar.get(Calendar.YEAR) == smsDate.get(Calendar.YEAR)) {
                            dateString = LocaleSelector.activeProfile.yesterday;
                        } else {
                            // Full date pattern: "weekday, a day de month de year".
                            dateString = smsDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, fr) + ", " + "a " + smsDate.get(Calendar.DAY_OF_MONTH) + " de " + smsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, fr) + " de " + smsDate.get(Calendar.YEAR);
                        }
                    }
                }
                // Date first, then the time, as in the Spanish and French branches.
                relativeDateString = dateString + " " + timeString;
            }
            Log.i(TAG, "Date=" + relativeDateString);
        } catch (Exception e) {
            // return whatever has been built so far
        }
        // The catch above swallows the exception silently, so a failure partway can return a date
        // with no time or vice versa.
        return relativeDateString;
    }

    /**
     * Computed once at class load. The six ints form three blocks of two ints each, which decode
     * to twelve chars, and the first nine are kept. intern() makes every use share the canonical
     * String instance.
     */
    private static String TAG = decodeString(new int[]{-2046090588, -1012779707, 147385529, 1745457374, -464246906, 447393885}, 9).intern();

    /**
     * Joins the characters with ", " between them, so "abc" becomes "a, b, c" and an empty string
     * stays empty. A null input throws, since nothing here catches it.
     */
    public static String joinCharsWithComma(String input) {
        String result = "";
        for (int iter = 0; iter < input.length(); iter++) {
            char value = input.charAt(iter);
if (iter==0)
            result += value;
else
    result += (", " + value);
        }
        return result;
    }

    // Decodes an encrypted string block by block with a 16-round Feistel cipher.
    private static String decodeString(int[] encryptedData, int length){
        // Each pair of ints is one 64-bit block that decodes to four chars. The array must have an
        // even length or the index + 1 read goes out of bounds, and length must not exceed twice
        // the array length or the final String constructor throws.
        String result;
        // BlockDecoderState keeps index, left and right in shared static fields, so the whole decode
        // must run under this lock or concurrent calls would overwrite each other's block state.
        synchronized (BlockDecoderState.lock) {
            // Scratch space reused for each block's four 16-bit halves.
            char[] blockDigits = new char[4];
            // Two chars per int: each block of two ints yields four chars.
            char[] resultChars = new char[encryptedData.length << 1];
            // Working copy of the key table, so the reverseKey calls below never alter cipherKeys.
            int[] keyTable = cipherKeys.clone();
            BlockDecoderState.index = 0;
            while (BlockDecoderState.index < encryptedData.length) {
                // Splits each int into its high and low 16 bits as chars; the next two lines
                // rejoin them, so left and right end up equal to the two input ints.
                blockDigits[0] = (char) (encryptedData[BlockDecoderState.index] >> 16);
                blockDigits[1] = (char) encryptedData[BlockDecoderState.index];
                blockDigits[2] = (char) (encryptedData[BlockDecoderState.index + 1] >> 16);
                blockDigits[3] = (char) encryptedData[BlockDecoderState.index + 1];
                BlockDecoderState.left = (blockDigits[0] << 16) + blockDigits[1];
                BlockDecoderState.right = (blockDigits[2] << 16) + blockDigits[3];
                // Called here on the working copy before the rounds and again after each block, so
                // the copy gets two calls per block.
                BlockDecoderState.reverseKey(keyTable);
                for (int iterationRound = 0; iterationRound < 16; iterationRound++) {
                    // Each round XORs left with round key k, passes it through roundFunction, XORs
                    // the output into right, then swaps the halves. The updated left is kept for
                    // the swap.
                    BlockDecoderState.right = BlockDecoderState.roundFunction(BlockDecoderState.left ^= keyTable[iterationRound]) ^ BlockDecoderState.right;
                    int swap = BlockDecoderState.left;
                    BlockDecoderState.left = BlockDecoderState.right;
                    BlockDecoderState.right = swap;
                }
                // Undoes the swap from the last round, then applies key entries 16 and 17 to the
                // two halves.
                int temp = BlockDecoderState.left;
                BlockDecoderState.left = BlockDecoderState.right;
                BlockDecoderState.right = temp;
                BlockDecoderState.right = temp ^ keyTable[16];
                BlockDecoderState.left ^= keyTable[17];
                // The unsigned shift means a negative half still yields its top 16 bits; the char
                // casts keep the low 16 bits of each half.
                blockDigits[0] = (char) (BlockDecoderState.left >>> 16);
                blockDigits[1] = (char) BlockDecoderState.left;
                blockDigits[2] = (char) (BlockDecoderState.right >>> 16);
                blockDigits[3] = (char) BlockDecoderState.right;
                BlockDecoderState.reverseKey(keyTable);
                // Index advances by 2 per block, so index << 1 steps 0, 4, 8 and each block fills
                // four consecutive chars.
                resultChars[BlockDecoderState.index << 1] = blockDigits[0];
                resultChars[(BlockDecoderState.index << 1) + 1] = blockDigits[1];
                resultChars[(BlockDecoderState.index << 1) + 2] = blockDigits[2];
                resultChars[(BlockDecoderState.index << 1) + 3] = blockDigits[3];
                BlockDecoderState.index += 2;
            }
            // Cuts the padded char buffer to the requested length, for example 9 of 12 for TAG.
            result = new String(resultChars, 0, length);
        }
        return result;
    }

}
