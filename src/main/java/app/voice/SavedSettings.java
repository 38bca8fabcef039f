package app.voice;

public class SavedSettings {
    public String rawContactId = "";
    public String label = "";
    public String familyName = "";
    public String postalAddress = "";
    public String note = "";
    public String[] phoneNumbers = new String[]{"", "", "", ""};
    public String[] emails = new String[]{"", ""};
}
