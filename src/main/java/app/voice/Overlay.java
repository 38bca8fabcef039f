/*
 * Holds a label that starts empty and a distance that starts at 255.0.
 */
package app.voice;

class Overlay {
    double distance = 255.0d;
    String label = "";

    public Overlay() {
    }
}
