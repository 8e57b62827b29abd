// Stand-in for com.bralevo.masugui.client.api.ThemeTextColors (masugui theme library): a theme's text colours (ARGB).
package com.bralevo.masugui.client.api;

public final class ThemeTextColors {
    private final boolean lightBody;
    private final int ink;
    private final int label;
    private final int muted;
    private final int title;
    private final int price;
    private final int good;
    private final int bad;
    private final int shade;
    private final int buttonInk;
    private final boolean buttonShadow;

    public ThemeTextColors(boolean lightBody, int ink, int label, int muted, int title, int price,
            int good, int bad, int shade, int buttonInk, boolean buttonShadow) {
        this.lightBody = lightBody;
        this.ink = ink;
        this.label = label;
        this.muted = muted;
        this.title = title;
        this.price = price;
        this.good = good;
        this.bad = bad;
        this.shade = shade;
        this.buttonInk = buttonInk;
        this.buttonShadow = buttonShadow;
    }

    public boolean lightBody() { return lightBody; }

    public int ink() { return ink; }

    public int label() { return label; }

    public int muted() { return muted; }

    public int title() { return title; }

    public int price() { return price; }

    public int good() { return good; }

    public int bad() { return bad; }

    public int shade() { return shade; }

    public int buttonInk() { return buttonInk; }

    public boolean buttonShadow() { return buttonShadow; }

    /** Text on the wooden frame and controls: light, whatever the body. */
    public int onWood() { return 0xFFF3E2C4; }

    /** An RGB colour lightened for reading on wood, opaque. */
    public int onWood(int rgb) { return 0xFF000000 | mix(rgb, 0xF3E2C4, 0.35F); }

    /** Keyboard-focus colour on wood. */
    public int onWoodKey() { return 0xFFFFD36B; }

    public int placeholder() { return 0xFFB59C78; }

    /** An RGB colour adjusted for the body: darkened on a light body, lightened on a dark one. */
    public int onBody(int rgb) {
        return 0xFF000000 | (lightBody ? mix(rgb, 0x000000, 0.25F) : mix(rgb, 0xFFFFFF, 0.25F));
    }

    private static int mix(int rgb, int other, float amount) {
        int r = Math.round(((rgb >> 16) & 0xff) * (1 - amount) + ((other >> 16) & 0xff) * amount);
        int g = Math.round(((rgb >> 8) & 0xff) * (1 - amount) + ((other >> 8) & 0xff) * amount);
        int b = Math.round((rgb & 0xff) * (1 - amount) + (other & 0xff) * amount);
        return (r << 16) | (g << 8) | b;
    }
}
