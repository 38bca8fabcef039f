/*
 * Tests the spoken date and time phrases for each language tag. wallClock fakes the time without
 * touching the clock: it replaces the default zone with a fixed offset, so the local time at the
 * real current instant shows the wanted day, hour and minute. restoreZone puts the original zone
 * back after every test. Expected strings are built from the words of the active LocaleProfile and
 * from GregorianCalendar display names, so they follow the profile and the JVM's locale data.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalizedDatesTest {
    /**
     * One day in milliseconds, used by wallClock's 15-day window and for stepping back to
     * yesterday.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Captured when the test instance is created, before any test shifts the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Shifts the default time zone: the wall clock reads day (nearest month) hour:minute now. */
    private static long wallClock(int day, int hour, int minute) {
        // Moves to the wanted day within the current UTC month, then keeps the target within 15
        // days of now. For example, if today is the 28th and day 2 is asked for, the 2nd of this
        // month is 26 days behind, so the next month's 2nd, a few days ahead, is used.
        long now = System.currentTimeMillis();
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        if (c.getTimeInMillis() - now > 15 * DAY) c.add(Calendar.MONTH, -1);
        if (now - c.getTimeInMillis() > 15 * DAY) c.add(Calendar.MONTH, 1);
        // The offset is target minus now, at most about 15 days or 1,296,000,000 ms, which fits in
        // an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "wall"));
        return now;
    }

    private static String name(int field, Locale locale) {
        // A new GregorianCalendar uses the faked default zone, so the weekday and month it names
        // are those of the faked wall clock.
        return new GregorianCalendar().getDisplayName(field, Calendar.LONG, locale);
    }

    private static int year() {
        return new GregorianCalendar().get(Calendar.YEAR);
    }

    @Test
    public void italianDeviceHearsItalianDateAndTime() {
        // The device qualifiers give Italian in Italy, and the tag comes back as it-IT.
        RuntimeEnvironment.setQualifiers("it-rIT");
        Locale device = LocalizedDates.getDeviceLocale(app);
        String tag = LocalizedDates.getDeviceLanguageTag(app);
        LocaleSelector.selectProfile(device);
        LocaleProfile p = LocaleSelector.activeProfile;
        assertEquals("it-IT", tag);
        assertTrue(p instanceof LocaleProfileF);
        wallClock(22, 15, 5);
        assertEquals(p.dateBase + name(Calendar.DAY_OF_WEEK, Locale.ITALY) + ", 22 "
                + name(Calendar.MONTH, Locale.ITALY) + " " + year(), LocalizedDates.getFormattedDate(tag));
        // Italian time is the 24-hour hour with the minutes padded to two digits.
        assertEquals(p.hourWord + " 15" + p.andWord + " 05", LocalizedDates.getFormattedTime(tag));

        // A locale without country gives "fr-", which no phrase matches: the bare date prefix, no time.
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("fr-", LocalizedDates.getDeviceLanguageTag(app));
        assertEquals(p.dateBase, LocalizedDates.getFormattedDate("fr-"));
        assertEquals("", LocalizedDates.getFormattedTime("fr-"));
    }

    @Test
    public void datePhrasesFollowEachLanguage() {
        LocaleSelector.selectProfile(Locale.US);
        LocaleProfile p = LocaleSelector.activeProfile;
        // The English ordinals include the 11th to 13th exceptions; the day number is parsed by
        // dropping the two-letter suffix.
        String[] days = {"1st", "2nd", "3rd", "11th", "12th", "13th", "21st", "22nd", "23rd"};
        for (String day : days) {
            wallClock(Integer.parseInt(day.substring(0, day.length() - 2)), 10, 0);
            assertEquals(p.dateBase + name(Calendar.DAY_OF_WEEK, Locale.ENGLISH) + ",  the " + day + " of "
                    + name(Calendar.MONTH, Locale.ENGLISH) + " " + year(), LocalizedDates.getFormattedDate("en-US"));
        }
        Locale fr = new Locale("fr", "FR"), es = new Locale("es", "ES"), pt = new Locale("pt", "PT");
        wallClock(1, 10, 0);
        // French says premier for the first of the month and a plain number for other days;
        // Spanish and Portuguese put de before both the month and the year.
        assertEquals(p.dateBase + " " + name(Calendar.DAY_OF_WEEK, fr) + ",  premier " + name(Calendar.MONTH, fr) + " " + year(),
                LocalizedDates.getFormattedDate("fr-FR"));
        wallClock(2, 10, 0);
        assertEquals(p.dateBase + " " + name(Calendar.DAY_OF_WEEK, fr) + ", 2 " + name(Calendar.MONTH, fr) + " " + year(),
                LocalizedDates.getFormattedDate("fr-FR"));
        assertEquals(p.dateBase + " " + name(Calendar.DAY_OF_WEEK, es) + ", 2 de " + name(Calendar.MONTH, es) + " de " + year(),
                LocalizedDates.getFormattedDate("es-ES"));
        assertEquals(p.dateBase + " " + name(Calendar.DAY_OF_WEEK, pt) + ", 2 de " + name(Calendar.MONTH, pt) + " de " + year(),
                LocalizedDates.getFormattedDate("pt-PT"));
        // German ordinals come from the profile: without a table the phrase stops after the weekday.
        String german = p.dateBase + " " + name(Calendar.DAY_OF_WEEK, Locale.GERMAN) + ", ";
        assertEquals(german, LocalizedDates.getFormattedDate("de-DE"));
        // The table is indexed by day minus one, so slot 1 holds the word for the 2nd.
        p.germanOrdinals = new String[31];
        p.germanOrdinals[1] = "zweite";
        assertEquals(german + "der zweite " + name(Calendar.MONTH, Locale.GERMAN) + " " + year(), LocalizedDates.getFormattedDate("de-DE"));
        // A null tag gives only the date prefix.
        assertEquals(p.dateBase, LocalizedDates.getFormattedDate(null));
    }

    @Test
    public void timePhrasesFollowEachLanguage() {
        LocaleSelector.selectProfile(Locale.UK);
        LocaleProfile p = LocaleSelector.activeProfile;
        wallClock(10, 15, 5);
        // English is read in 12-hour form with the minutes first, so 15:05 becomes 5 minutes and 3
        // pm; the other languages keep 24-hour form, each with its own word order.
        assertEquals(p.hourWord + " 5 " + p.minuteWord + p.andWord + " 3 pm", LocalizedDates.getFormattedTime("en-US"));
        assertEquals(p.hourWord + " 15 " + p.oclockWord + " 5 " + p.minuteWord, LocalizedDates.getFormattedTime("de-DE"));
        assertEquals(p.hourWord + " 15 " + p.andWord + " 5 " + p.minuteWord, LocalizedDates.getFormattedTime("es-ES"));
        assertEquals(p.hourWord + " 15 " + p.hourSuffix + " 5 " + p.minuteWord, LocalizedDates.getFormattedTime("fr-FR"));
        assertEquals(p.hourWord + " 15 " + p.oclockWord + " " + p.andWord + " 5 " + p.minuteWord, LocalizedDates.getFormattedTime("pt-BR"));
        wallClock(10, 1, 1);
        // One minute past one uses the profile's one-minute and one-o'clock words, and Italian
        // still pads the minutes to 01.
        assertEquals(p.hourWord + " " + p.oneMinute + p.andWord + " 1 am", LocalizedDates.getFormattedTime("en-US"));
        assertEquals(p.oneOClock + p.andWord + " 01", LocalizedDates.getFormattedTime("it-IT"));
        assertEquals(p.oneOClock + " " + p.andWord + " " + p.oneMinute, LocalizedDates.getFormattedTime("es-ES"));
        assertEquals(p.oneOClock + " " + p.oneMinute, LocalizedDates.getFormattedTime("fr-FR"));
        wallClock(10, 9, 45);
        // At 45 minutes, German and Spanish give the bare number without the minute word.
        assertEquals(p.hourWord + " 9 " + p.oclockWord + " 45", LocalizedDates.getFormattedTime("de-DE"));
        assertEquals(p.hourWord + " 9 " + p.andWord + " 45", LocalizedDates.getFormattedTime("es-ES"));
        wallClock(10, 9, 0);
        // On the hour, English adds am or pm and Italian gives the hour alone.
        assertEquals(p.hourWord + " 9 am", LocalizedDates.getFormattedTime("en-US"));
        assertEquals(p.hourWord + " 9", LocalizedDates.getFormattedTime("it-IT"));
        wallClock(10, 12, 0);
        // Noon reads as 12 pm and midnight as 12 am.
        assertEquals(p.hourWord + " 12 pm", LocalizedDates.getFormattedTime("en-US"));
        wallClock(10, 0, 0);
        assertEquals(p.hourWord + " 12 am", LocalizedDates.getFormattedTime("en-US"));
        // An unknown tag gives an empty time.
        assertEquals("", LocalizedDates.getFormattedTime("xx-XX"));
    }

    @Test
    public void messageDatesAreTodayYesterdayOrTheFullDate() {
        LocaleSelector.selectProfile(Locale.US);
        LocaleProfile p = LocaleSelector.activeProfile;
        // Cleared so that the German full date below takes the no-table path, whatever an earlier
        // test stored in the profile.
        p.germanOrdinals = null;
        long now = wallClock(20, 15, 5);
        String enTime = "5 " + p.minuteWord + p.andWord + " 3 pm, ";
        // Today and yesterday are picked by comparing with now and now minus DAY, and the time
        // follows each language's word order.
        assertEquals(p.today + " " + p.atHour + " " + enTime, LocalizedDates.getRelativeDateText(now, "en-US"));
        assertEquals(p.yesterday + " " + p.atHour + " " + enTime, LocalizedDates.getRelativeDateText(now - DAY, "en-US"));
        assertEquals(p.atHour + " 15" + p.andWord + "05  " + p.yesterday, LocalizedDates.getRelativeDateText(now - DAY, "it-IT"));
        assertEquals(p.yesterday + " " + p.atHour + " 15 " + p.andWord + " 5 " + p.minuteWord, LocalizedDates.getRelativeDateText(now - DAY, "es-ES"));
        assertEquals(p.today + " um 15 " + p.oclockWord + " 5 " + p.minuteWord, LocalizedDates.getRelativeDateText(now, "de-DE"));
        // A 2023 date is neither today nor yesterday, so it is spoken as the full date.
        long old = new GregorianCalendar(2023, Calendar.MARCH, 22, 1, 1).getTimeInMillis();
        assertEquals("on Wednesday 22nd of March 2023 " + p.atHour + " " + p.oneMinute + p.andWord + " 1 am, ",
                LocalizedDates.getRelativeDateText(old, "en-US"));
        long noon = new GregorianCalendar(2023, Calendar.MARCH, 22, 12, 0).getTimeInMillis();
        assertEquals("on Wednesday 22nd of March 2023 " + p.atHour + " " + p.oclockWord + " 12 pm, ",
                LocalizedDates.getRelativeDateText(noon, "en-US"));
        // Noon minus 41,400,000 ms is 11.5 hours earlier, 00:30 the same day, which English reads
        // as 30 minutes and 12 am.
        assertEquals("on Wednesday 22nd of March 2023 " + p.atHour + " 30 " + p.minuteWord + p.andWord + " 12 am, ",
                LocalizedDates.getRelativeDateText(noon - 41_400_000L, "en-US"));
        assertEquals(p.atOneOClock + p.andWord + "01  mercoledì 22 marzo 2023", LocalizedDates.getRelativeDateText(old, "it-IT"));
        assertEquals("el miércoles, el 22  de marzo de 2023 " + p.atOneOClock + " " + p.andWord + " " + p.oneMinute,
                LocalizedDates.getRelativeDateText(old, "es-ES"));
        assertEquals("le mercredi 22 mars 2023 " + p.atOneOClock + " " + p.oneMinute, LocalizedDates.getRelativeDateText(old, "fr-FR"));
        assertEquals("quarta-feira, a 22 de março de 2023 " + p.atOneOClock + " " + p.andWord + " " + p.oneMinute,
                LocalizedDates.getRelativeDateText(old, "pt-PT"));
        // Without German ordinals the full German date gives up quietly; unknown tags give nothing.
        assertEquals("", LocalizedDates.getRelativeDateText(old, "de-DE"));
        assertEquals("", LocalizedDates.getRelativeDateText(old, "xx-XX"));
    }

    @Test
    public void wordCountsAndSpelledNumbers() {
        // Words are counted by single spaces, so a double space adds an empty word and two names
        // fail a limit of 2; an empty string passes and null fails.
        assertTrue(LocalizedDates.hasAtMostWords("chiama mario rossi", 3));
        assertFalse(LocalizedDates.hasAtMostWords("chiama mario rossi", 2));
        assertFalse(LocalizedDates.hasAtMostWords("mario  rossi", 2));
        assertTrue(LocalizedDates.hasAtMostWords("", 1));
        assertFalse(LocalizedDates.hasAtMostWords(null, 5));
        // Every character, including the plus sign, becomes its own item separated by a comma and
        // a space.
        assertEquals("3, 4, 7, +", LocalizedDates.joinCharsWithComma("347+"));
        assertEquals("", LocalizedDates.joinCharsWithComma(""));
    }
}
