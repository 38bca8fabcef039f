package app.voice;

class Overlay {
    double opacity = 255.0d;
    String label = "";

    public Overlay() {
    }
}
