package app.voice;

// Class: BaseVocabulary
// Extends: Object
public class BaseVocabulary
{

    // Method: normalize
    public String normalize(String word)
    {
        return word;
    }
    
    public void loadVocabulary(VoiceCommandRecognizer target)
    {
        
    }

    
   

}
