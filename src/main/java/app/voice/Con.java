package app.voice;

public class Con {

    public enum ConState { SLEEP }

    public enum Action { CALL, NEW_SMS_MESSAGE, NEW_PHONEBOOK_CONTACT, DELETE_PHONEBOOK_CONTACT, READ_PHONEBOOK_CONTACTS }
}
