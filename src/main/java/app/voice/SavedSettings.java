package app.voice;

public class SavedSettings {
    public String tempValue = "";
    public String label = "";
    public String summary = "";
    public String prefix = "";
    public String suffix = "";
    public String[] items = new String[]{"", "", "", ""};
    public String[] extras = new String[]{"", ""};
}
