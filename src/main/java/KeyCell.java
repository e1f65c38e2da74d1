/**
 * Draws one piano key on the canvas graphics: a black outline, then an interior inset by one
 * pixel, filled cyan when pressed, else white for state 0 or black otherwise. drawIfWhite and
 * drawIfBlack draw only keys of their state, so calling every white key first lets black keys
 * paint over them; top is not used when drawing.
 */
final class KeyCell {
    public final void drawIfWhite() {
        if(state == 0) {
            draw();
        }
    }

    public final void drawIfBlack() {
        if(state == 1) {
            draw();
        }
    }

    private void draw() {
        ChordKeyboardCanvas.graphicsOf(canvas).setColor(0);
        ChordKeyboardCanvas.graphicsOf(canvas).drawRect(left, 0, width, height);
        if(pressed) {
            ChordKeyboardCanvas.graphicsOf(canvas).setColor(0x00FFFF);
        } else if(state == 0) {
            ChordKeyboardCanvas.graphicsOf(canvas).setColor(0xFFFFFF);
        } else {
            ChordKeyboardCanvas.graphicsOf(canvas).setColor(0);
        }
        ChordKeyboardCanvas.graphicsOf(canvas).fillRect(left + 1, 1, width - 1, height - 1);
    }

    int left;
    int top;
    int width;
    int height;
    boolean pressed;
    int state;
    private final ChordKeyboardCanvas canvas;

    public KeyCell(ChordKeyboardCanvas canvas) {
        this.canvas = canvas;
        pressed = false;
    }
}
