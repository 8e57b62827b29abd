// Stand-in for com.bralevo.masugui.client.api.ThemePart (masugui theme library): the paintable parts.
package com.bralevo.masugui.client.api;

public enum ThemePart {
    WELL, CARD, CHIP, SLOT, SELECTION, HOVER,
    ICON_BUTTON, ICON_BUTTON_HOVER,
    SWITCH_ON, SWITCH_OFF,
    DIVIDER_DOTTED, SCROLL_TRACK, SCROLL_THUMB,
    BUTTON_PRIMARY, BUTTON_PRIMARY_HOVER, BUTTON_PRIMARY_DISABLED,
    BUTTON_SECONDARY, BUTTON_SECONDARY_HOVER, BUTTON_SECONDARY_DISABLED,
    BUTTON_DANGER, BUTTON_DANGER_HOVER, BUTTON_DANGER_DISABLED,
    BUTTON_ACCENT, BUTTON_ACCENT_HOVER, BUTTON_ACCENT_DISABLED;

    public static enum ButtonStyle { PRIMARY, SECONDARY, DANGER, ACCENT }

    /** The face for a button of this style: disabled wins over hover. */
    public static ThemePart button(ButtonStyle style, boolean hovered, boolean active) {
        return switch (style) {
            case PRIMARY -> !active ? BUTTON_PRIMARY_DISABLED : hovered ? BUTTON_PRIMARY_HOVER : BUTTON_PRIMARY;
            case SECONDARY -> !active ? BUTTON_SECONDARY_DISABLED : hovered ? BUTTON_SECONDARY_HOVER : BUTTON_SECONDARY;
            case DANGER -> !active ? BUTTON_DANGER_DISABLED : hovered ? BUTTON_DANGER_HOVER : BUTTON_DANGER;
            case ACCENT -> !active ? BUTTON_ACCENT_DISABLED : hovered ? BUTTON_ACCENT_HOVER : BUTTON_ACCENT;
        };
    }
}
