// Stand-in for com.bralevo.masugui.client.api.ThemeIcon (masugui theme library): the icons and their sizes.
package com.bralevo.masugui.client.api;

public enum ThemeIcon {
    BACK(9, 9),
    CLOSE(9, 9),
    SEARCH(9, 9),
    STAR(9, 9),
    SUN(9, 9),
    MOON(9, 9);

    private final int width;
    private final int height;

    ThemeIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
