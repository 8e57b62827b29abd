// Stand-in for com.bralevo.masugui.client.api.MasuGuiTheme (masugui theme library): the current theme and its listeners.
package com.bralevo.masugui.client.api;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class MasuGuiTheme {
    private static final List<Consumer<MasuTheme>> LISTENERS = new CopyOnWriteArrayList<>();
    private static ThemeSetting setting = ThemeSetting.LEDGER;

    private MasuGuiTheme() {
    }

    public static MasuTheme current() {
        return setting.theme();
    }

    public static ThemeSetting setting() {
        return setting;
    }

    /** Switches the theme; listeners hear of a change of theme. */
    public static void setSetting(ThemeSetting next) {
        MasuTheme before = current();
        setting = next;
        if (current() != before) {
            for (Consumer<MasuTheme> listener : LISTENERS) {
                listener.accept(current());
            }
        }
    }

    public static void addChangeListener(Consumer<MasuTheme> listener) {
        LISTENERS.add(listener);
    }

    public static void removeChangeListener(Consumer<MasuTheme> listener) {
        LISTENERS.remove(listener);
    }

    public static ThemePainter painter(PoseStack pose) {
        return new ThemePainter(pose, current());
    }
}
