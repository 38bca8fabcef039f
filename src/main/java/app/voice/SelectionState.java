package app.voice;

public class SelectionState {

    /**
     * Starts at -1, which is below every valid list or array index.
     */
    int index = -1;

    public void select(int i) {
    }
}
