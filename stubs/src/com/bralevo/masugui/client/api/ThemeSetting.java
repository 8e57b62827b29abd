// Stand-in for com.bralevo.masugui.client.api.ThemeSetting (masugui theme library): the chosen theme setting.
package com.bralevo.masugui.client.api;

public enum ThemeSetting {
    LEDGER(MasuTheme.LEDGER),
    LEDGER_NIGHT(MasuTheme.LEDGER_NIGHT);

    private final MasuTheme theme;

    ThemeSetting(MasuTheme theme) {
        this.theme = theme;
    }

    public MasuTheme theme() {
        return theme;
    }
}
