package app.voice;

/**
 * Exception class for the voice recognizer.
 */
public class VoiceException
    extends Exception
{

    /**
     * A checked exception, so methods that throw it must declare it.
     */
    public VoiceException() {
        super();
    }

    public VoiceException(String s) {
        super(s);
    }

}
