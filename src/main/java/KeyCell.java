final class KeyCell {
    public final void onPress() {
        if(state == 0) {
            draw();
        }
    }

    public final void onRelease() {
        if(state == 1) {
            draw();
        }
    }

    private void draw() {
        ChordKeyboardCanvas.graphicsOf(canvas).setColor(0);
        ChordKeyboardCanvas.graphicsOf(canvas).drawRect(left, 0, width, height);
        if(pressed) {
            ChordKeyboardCanvas.graphicsOf(canvas).setColor(65535);
        } else if(state == 0) {
            ChordKeyboardCanvas.graphicsOf(canvas).setColor(16777215);
        } else {
            ChordKeyboardCanvas.graphicsOf(canvas).setColor(0);
        }
        ChordKeyboardCanvas.graphicsOf(canvas).fillRect(left + 1, 1, -1 + width, -1 + height);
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
