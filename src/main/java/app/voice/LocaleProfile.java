package app.voice;

public class LocaleProfile
{

    public String readyMessage = "Lili is ready";

    public String cancelledMessage = "Cancelled";

    public String callPrompt = "Who do you want to call?";

    public String newSmsPrompt = "Who do you want to send a message to?";

    public String newContactPrompt = "Say the name of the new contact";

    public String deleteContactPrompt = "Which contact do you want to delete?";

    public String readContactPrompt = "Which contact do you want to hear?";

    public String noContactsMessage = "Your phone book is empty";

    public String notUnderstoodMessage = "Sorry, I did not understand";

    public String repeatPrompt = "Please say it again";

    public String unknownCommandMessage = "Sorry, I do not know this command";

    public String retryPrompt = "I did not understand, please say it again";

    public String commandRetryPrompt = "Please answer yes or no";

    public String smsStatusMessage = "Message sending finished";

    public String draftMessage = "The message was saved as a draft";

    public String oneMessageNotice = "You have one new message. Do you want to hear it?";

    public String messagesNoticeFormat = "You have %d new messages. Do you want to hear them?";

    public String batteryFormat = "The battery is at %d percent";

    public String chargingMessage = "The battery is charging";

    public String contactFormat = "Results for %s";

    public String exitMessage = "End of the contact list";

    public String exitMessageAlt = "Contact list closed";

    public String guideFinished = "End of the user guide";

    public String guideClosed = "User guide closed";

    public String smsFormat = "Message from %s, %s";

    public String exitMarker = "There are no more messages";

    public String exitResult = "Message reading finished";

    public String doneText = "Deleted";

    public String promptText = "Do you want to hear the next message?";

    public String promptTextAlt = "Do you want to hear the message?";

    public String promptAltTwo = "Do you want to reply to this message?";

    public String promptAltThree = "Do you want to delete this message?";

    public String timeoutExitMessage = "I could not understand the message";

    public String contactMessageFormat = "Say the message for %s";

    public String chooseCommandMessage = "Do you want to dictate the message again?";

    public String editorMessage = "Your message is";

    public String chooseCommandAfterEditMessage = "Do you want to send it?";

    public String sentExitMessage = "Sending the message";

    public String existingContactMessage = "This contact already exists. Say another name, or say no to go back";

    public String nameIsCommandMessage = "This name is a command. Say another name";

    public String invalidNameMessage = "The name is too long. Say a shorter name";

    public String confirmNameFormat = "Did you say %s?";

    public String confirmNumberFormat = "The number is %s. Is it correct?";

    public String repeatNumberMessage = "Say the next digits, or say no to save the contact";

    public String sayNumberPrompt = "Say the phone number";

    public String sayNumberAgainPrompt = "Say the number again";

    public String invalidNumberPrompt = "This is not a valid number. Say it again";

    public String backToMainMessage = "Back to the main menu";

    public String contactSavedFormat = "The contact %s has been saved";

    public String contactNotSavedMessage = "The contact was not saved";

    public String contactNotSavedHint = "Please try again later";

    public String resultText = "Sorry, I did not hear you. Say it again";

    public String dateBase = "Today is ";

    public String hourWord = "It is";

    public String oneOClock = "It is one o'clock";

    public String atHour = "at";

    public String atOneOClock = "at one o'clock";

    public String andWord = " past";

    public String oneMinute = "one minute";

    public String minuteWord = "minutes";

    public String oclockWord = "exactly";

    public String hourSuffix = "o'clock";

    public String today = "today";

    public String yesterday = "yesterday";

    public String[] germanOrdinals;
}
