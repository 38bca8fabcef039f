package app.voice;

/**
 * Fills the recognizer with the English words and phrases that this app listens for.
 */
class VoiceVocabularyConfig extends BaseVocabulary {

    @Override
    public void loadVocabulary(VoiceCommandRecognizer vc) {
        vc.nameKey = "yes";
        vc.phoneKey = "";
        vc.numberKey = "";
        /**
         * Words the app may receive to abort a query.
         */
        vc.abortWords = new String[]{"nothing", "shut", "sleep", "silence"};
        /**
         * Notable words for help queries.
         */
        vc.helpWords = new String[]{"help", "manual", "guide", "instructions", "directions", "use", "user"};
        /**
         * Notable words for date query.
         */
        vc.dateWords = new String[]{"what", "date", "day", "today"};
        /**
         * Notable words for time query.
         */
        vc.timeWords = new String[]{"what", "hour", "time"};
        /**
         * Notable words for battery status query.
         */
        vc.batteryWords = new String[]{"battery", "charge"};
        /**
         * Notable words used for a query to add a new contact.
         */
        vc.addContactWords = new String[]{"insert", "enter", "add", "new", "#", "", "", "",
                "", "", "the", "from", "you", "can", "want", "would", "could", "shall", "please", "might", "may"
                , "like"};
        vc.lastCallContactWords = new String[]{"last"};
        /**
         * Notable words used for query for contact name.
         */
        vc.contactWords = new String[]{"contacts", "contact", "name", "names"};
        /**
         * Spoken names of the special symbols.
         */
        vc.blankWords = new String[]{"plus", "hashtag", "asterisk"};
        /**
         * Symbols recognized by the assistant when dialing phone numbers.
         */
        vc.specialSymbols = new String[]{"+","#", "*"};
        /**
         * Words used for query to delete a contact.
         */
        vc.deleteWords = new String[]{"delete", "remove"};
        /**
         * Notable words used for query to read contacts.
         */
        vc.readContactWords = new String[]{"contacts", "names", "phonebook", "phone", "book", "#",
                "read", "listen", "consult", "all", "you", "can", "want", "would", "could", "shall", "please", "might", "may", "like"};
        /**
         * Notable words used for query to make a phone call.
         */
        vc.callWords = new String[]{"call", "phone", "#", "", "", "make", "", "new", "can",
        "you",
                "want",
                "would",
                "could",
                "shall",
                "please",
                "might",
                "may",
                "like" };
        /**
         * Notable words used for query to send a new text message.
         */
        vc.sendSmsWords = new String[]{"type", "send", "#", "", "", "", "", "", "new", "the",
                "you",
                "can",
                "want",
                "would",
                "could",
                "shall",
                "please",
                "might",
                "may",
                "like"};
        vc.writeSmsWords = new String[]{"type" };
        /**
         * Phrases naming the recipient of a message.
         */
        vc.smsRecipientPhrases = new String[]{"message for", "message to", "sms for", "sms to"};
        vc.smsWords = new String[]{"message", "sms"};
        /**
         * Words used for query to read messages.
         */
        vc.readSmsWords = new String[]{"messages", "sms", "#", "", "",  "read", "listen",
                "incoming", "received",  "all", "the", "new", "next",  "you", "can", "want", "would", "could", "shall", "please", "might", "may", "like"};
        vc.readSmsAllWords = new String[]{"messages", "sms", "#", "", "",  "read", "listen",
                "incoming", "received",  "all", "the", "new", "next", "you", "can", "want", "would", "could", "shall", "please", "might", "may", "like", "sent", "from",  "",  "the", "new", "next"};
        /**
         * List of digit words.
         */
        vc.digitWords = new String[]{"zero", "one", "two", "three", "four", "five", "", "seven", "eight", "nine", "hashtag", "asterisk"};
    }

}
