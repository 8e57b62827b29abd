// Stand-in for com.bralevo.masugui.client.api.MasuTheme (masugui theme library): the themes and their colours.
package com.bralevo.masugui.client.api;

public enum MasuTheme {
    // Paper ledger: dark ink on a light body.
    LEDGER(new ThemeTextColors(true, 0xFF3B2A1A, 0xFF5C4630, 0xFF8A7560, 0xFF2A1C10, 0xFF7A5A10,
            0xFF2E7D32, 0xFFB3261E, 0x14000000, 0xFF3B2A1A, false)),
    // Night ledger: light ink on a dark body.
    LEDGER_NIGHT(new ThemeTextColors(false, 0xFFE8DCC8, 0xFFC9B89C, 0xFF9A8A74, 0xFFF5EBDA, 0xFFE0B84E,
            0xFF7BC47F, 0xFFEF6F66, 0x1AFFFFFF, 0xFFE8DCC8, true));

    private final ThemeTextColors colors;

    MasuTheme(ThemeTextColors colors) {
        this.colors = colors;
    }

    public ThemeTextColors colors() {
        return colors;
    }

    public boolean lightBody() {
        return colors.lightBody();
    }
}
