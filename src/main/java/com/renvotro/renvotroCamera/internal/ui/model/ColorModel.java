package com.renvotro.renvotroCamera.internal.ui.model;

/**
 * One text colour of the editor's colour list and whether it is the chosen one.
 */
public class ColorModel {
    private int color;
    private boolean selected;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
