package app.voice;

public class RecordData {
    int firstValue;
    int secondValue;
    double ratio;
    String label = "";
    String tag = "";
}
