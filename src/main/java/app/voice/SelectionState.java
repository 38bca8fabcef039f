/*
 * Holds a selection index that starts at -1, plus DOWN and UP constants.
 */
package app.voice;

public class SelectionState {
    public static final int DOWN = 0;
    public static final int UP = 1;

    int index = -1;

    public void select(int i) {
    }

    public void onKeyEvent(int keyCode, boolean longPressed) {
    }
}
