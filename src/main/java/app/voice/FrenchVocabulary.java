/*
 * Fills a VoiceCommandRecognizer with French trigger words, one array per kind of command:
 * stopping, help, date, time, battery, contacts, calls, text messages, and spoken digits or
 * symbols. loadVocabulary only assigns fields, so calling it again replaces every list with a
 * fresh array. The local speech is an empty string. It is stored in the three key fields and
 * reused as filler at many array positions, so array lengths and positions count those entries
 * too.
 */
package app.voice;

class FrenchVocabulary extends BaseVocabulary {
    FrenchVocabulary() {
    }

    @Override
    public void loadVocabulary(VoiceCommandRecognizer recognizer) {
        String speech = "";
        recognizer.nameKey = speech;
        recognizer.phoneKey = speech;
        recognizer.numberKey = speech;

        String[] stopWords = {"rien", speech, "se taire", "dors", "dormir",
                "silence", "éteins-toi", "éteindre", "désactiver", "désactive-toi",
                "ferme", "bouche"};
        recognizer.abortWords = stopWords;

        String[] helpIdentifiers = {"manuel", "guide", "emploi",
                "instructions", "indications", "directions",
                "utilisation", "aide", speech, "assistance"};
        recognizer.helpWords = helpIdentifiers;

        String[] dateIdentifiers = {"date", "jour", "aujourd'hui",
                "quel", speech, speech, "nous",
                "somme", "dites-moi"};
        recognizer.dateWords = dateIdentifiers;

        // Shares "dites-moi" with the date list, which uses the masculine "quel" where this list
        // has "quelle".
        String[] timeIdentifiers = {"heure", "heures", "quelle",
                speech, speech, speech, "dites-moi"};
        recognizer.timeWords = timeIdentifiers;

        String[] batteryIdentifiers = {"batterie", "charge"};
        recognizer.batteryWords = batteryIdentifiers;

        // Add-contact words pair insert verbs with polite request forms such as "voudrais-tu" and
        // "pourrais-tu". The same request tail also ends the read-contacts, call, send-message and
        // both read-message lists below.
        String[] addressBookIdentifiers = {"insérer", "insère", "insert",
                "insère-moi", "entrer", "ajoute", "ajouter", "ajoute-moi",
                "mets", "mettre", speech, "nouveau", "#",
                speech, speech, "dans", speech, speech, speech,
                speech, speech, speech, "voudrais",
                "voudrais-tu", speech, speech, "peux", "peux-tu", "pourrais",
                "pourrais-tu"};
        recognizer.addContactWords = addressBookIdentifiers;

        String[] mostRecentCallIdentifiers = {"dernier", "derniers"};
        recognizer.lastCallContactWords  = mostRecentCallIdentifiers;

        // "noms" appears both here and in the read-contacts list below.
        String[] phonebookIdentifiers = {"contact", "noms", speech};
        recognizer.contactWords = phonebookIdentifiers;

        // Both symbol arrays have three entries in the same order, so blankWords[i] spells out
        // specialSymbols[i]: "plus" for "+", "hashtag" for "#", "astérisque" for "*".
        String[] blankSymbolIdentifiers = {"plus", "hashtag", "astérisque"};
        recognizer.blankWords = blankSymbolIdentifiers;

        String[] symbolIdentifiers = {"+", "#", "*"};
        recognizer.specialSymbols = symbolIdentifiers;

        // Deletion verbs come in infinitive, imperative and "-moi" forms. "des" also appears in
        // the read-contacts list.
        String[] addressBookDeletionIdentifiers = {"supprime", "supprimer",
                "supprime-moi", "efface", "efface-moi",
                "effacer", "enlever", "enlève", "enlève-moi",
                "#", speech, "des"};
        recognizer.deleteWords = addressBookDeletionIdentifiers;

        String[] readAddressBookIdentifiers = {"contacts", "noms", "répertoire",
                "téléphonique", "#", "lire", "consulter", "consulte",
                speech, "consulte-moi", speech, speech, "ouvre",
                "ouvre-moi", speech, speech, speech, "des", speech, "voudrais",
                "voudrais-tu", speech, speech, "peux",
                "peux-tu", "pourrais", "pourrais-tu"};
        recognizer.readContactWords = readAddressBookIdentifiers;

        String[] callHintWords = {"appeler", "appelle",
                "appelle-moi", "appel",
                "téléphoner", speech, "téléphonique", "phone", "coup",
                speech, "fais", speech, "#", speech, speech,
                speech, speech, speech, "nouveau",
                speech, speech, "voudrais",
                "voudrais-tu", speech, speech, "peux",
                "peux-tu", "pourrais", "pourrais-tu"};
        recognizer.callWords = callHintWords;

        String[] smsWordIdentifiers = {"taper", "écris", "écrire", "écrire-moi",
                "envoie", "envoie-moi", "envoyer", "expédie", "expédie-moi",
                "expédier", "#", speech, "nouveau",
                speech, speech, "voudrais", "voudrais-tu", speech,
                speech, "peux", "peux-tu", "pourrais",
                "pourrais-tu"};
        recognizer.sendSmsWords = smsWordIdentifiers;

        // These are exactly the first four entries of sendSmsWords.
        String[] writeWordIdentifiers = {"taper", "écris", "écrire", "écrire-moi"};
        recognizer.writeSmsWords = writeWordIdentifiers;

        // Each recipient phrase pairs "message" or "sms" with "à" or "pour".
        String[] messageRecipientIdentifiers = {"message à", "message pour", "sms à", "sms pour"};
        recognizer.smsRecipientPhrases = messageRecipientIdentifiers;

        String[] messageObjectIdentifiers = {"message", "sms"};
        recognizer.smsWords = messageObjectIdentifiers;

        String[] readMessagesIdentifiers = {"messages", "sms", "#", speech,
                speech, speech, speech, "dire", "montre",
                "montre-moi", "lire", "écouter", "entrants",
                "tous", "nouveaux", speech, speech, "reçus",
                speech, speech, "voudrais", "voudrais-tu", speech,
                speech, "peux", "peux-tu", "pourrais",
                "pourrais-tu"};
        recognizer.readSmsWords = readMessagesIdentifiers;

        // Has the same words as readSmsWords, except that "nouveaux" is absent and "des" is added.
        String[] readAllMessagesIdentifiers = {"messages", "sms", "#", speech,
                speech, speech, speech, "dire", "montre",
                "montre-moi", "lire", "écouter", "entrants",
                "tous", speech, speech, "reçus", speech,
                "des", speech, speech, "voudrais",
                "voudrais-tu", speech, speech, "peux",
                "peux-tu", "pourrais", "pourrais-tu"};
        recognizer.readSmsAllWords = readAllMessagesIdentifiers;

        // Indexed by digit value: index 2 holds "deux" through index 8 "huit", with speech at 0,
        // 1, 6 and 9. "hashtag" sits at 10 and "astérisque" at 11, matching the symbol words
        // above.
        String[] digitIdentifiers = {speech, speech, "deux", "trois",
                "quatre", "cinq", speech, "sept", "huit", speech,
                "hashtag", "astérisque"};
        recognizer.digitWords = digitIdentifiers;
    }
}
