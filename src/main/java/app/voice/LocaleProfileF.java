package app.voice;

public class LocaleProfileF extends LocaleProfile
{

    public LocaleProfileF()
    {
        readyMessage = "Lili \u00e8 pronta";
        cancelledMessage = "Operazione annullata";
        callPrompt = "Chi vuoi chiamare?";
        newSmsPrompt = "A chi vuoi mandare il messaggio?";
        newContactPrompt = "Dimmi il nome del nuovo contatto";
        deleteContactPrompt = "Quale contatto vuoi cancellare?";
        readContactPrompt = "Quale contatto vuoi ascoltare?";
        noContactsMessage = "La rubrica \u00e8 vuota";
        notUnderstoodMessage = "Scusa, non ho capito";
        repeatPrompt = "Puoi ripetere, per favore?";
        unknownCommandMessage = "Scusa, non conosco questo comando";
        retryPrompt = "Non ho capito, puoi ripetere?";
        commandRetryPrompt = "Rispondi s\u00ec o no, per favore";
        smsStatusMessage = "Invio del messaggio terminato";
        draftMessage = "Il messaggio \u00e8 stato salvato nelle bozze";
        oneMessageNotice = "Hai un nuovo messaggio. Vuoi ascoltarlo?";
        messagesNoticeFormat = "Hai %d nuovi messaggi. Vuoi ascoltarli?";
        batteryFormat = "La batteria \u00e8 al %d per cento";
        chargingMessage = "La batteria \u00e8 in carica";
        contactFormat = "Risultati per %s";
        exitMessage = "Fine della rubrica";
        exitMessageAlt = "Rubrica chiusa";
        guideFinished = "Fine della guida";
        guideClosed = "Guida chiusa";
        smsFormat = "Messaggio da %s, %s";
        exitMarker = "Non ci sono altri messaggi";
        exitResult = "Lettura dei messaggi terminata";
        doneText = "Cancellato";
        promptText = "Vuoi ascoltare il prossimo messaggio?";
        promptTextAlt = "Vuoi ascoltare il messaggio?";
        promptAltTwo = "Vuoi rispondere a questo messaggio?";
        promptAltThree = "Vuoi cancellare questo messaggio?";
        timeoutExitMessage = "Non ho capito il messaggio";
        contactMessageFormat = "Detta il messaggio per %s";
        chooseCommandMessage = "Vuoi dettare di nuovo il messaggio?";
        editorMessage = "Il tuo messaggio \u00e8";
        chooseCommandAfterEditMessage = "Vuoi inviarlo?";
        sentExitMessage = "Invio il messaggio";
        existingContactMessage = "Questo contatto esiste gi\u00e0. Dimmi un altro nome, oppure no per tornare indietro";
        nameIsCommandMessage = "Questo nome \u00e8 un comando. Dimmi un altro nome";
        invalidNameMessage = "Il nome \u00e8 troppo lungo. Dimmi un nome pi\u00f9 corto";
        confirmNameFormat = "Hai detto %s?";
        confirmNumberFormat = "Il numero \u00e8 %s. \u00c8 corretto?";
        repeatNumberMessage = "Dimmi le altre cifre, oppure no per salvare il contatto";
        sayNumberPrompt = "Dimmi il numero di telefono";
        sayNumberAgainPrompt = "Ripeti il numero";
        invalidNumberPrompt = "Il numero non \u00e8 valido. Ripetilo";
        backToMainMessage = "Torno al menu principale";
        contactSavedFormat = "Il contatto %s \u00e8 stato salvato";
        contactNotSavedMessage = "Il contatto non \u00e8 stato salvato";
        contactNotSavedHint = "Riprova pi\u00f9 tardi";
        resultText = "Scusa, non ho sentito. Ripeti";
        dateBase = "Oggi \u00e8 ";
        hourWord = "Sono le";
        oneOClock = "\u00c8 l'una";
        atHour = "alle";
        atOneOClock = "all'una";
        andWord = " e";
        oneMinute = "un minuto";
        minuteWord = "minuti";
        oclockWord = "in punto";
        hourSuffix = "ore";
        today = "oggi";
        yesterday = "ieri";
    }
}
