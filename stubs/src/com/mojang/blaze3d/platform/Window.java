// Stand-in for com.mojang.blaze3d.platform.Window (not served by any registry): window size and gui scale only.
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        setSize(width, height, guiScale);
    }

    /** Host: resize the window (pixels) and set the gui scale. */
    public void setSize(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    // getGuiScale
    public double m_85449_() {
        return guiScale;
    }

    // getHeight (pixels)
    public int m_85442_() {
        return height;
    }

    // getGuiScaledWidth
    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    // getGuiScaledHeight
    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
