/*
 * Holds a boolean and draws a 20 by 12 switch face centred in its bounds. The face is drawn at
 * reduced opacity when the widget is inactive and underlined when focused. A click, or Space or
 * Enter while focused, active and visible, flips the value and passes the new value to onChange.
 * setEnabled changes the value without a callback, and narration reads out a translated on or off
 * text with the label.
 */
package com.bralevo.masuplots.client.gui.widget;

import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import org.lwjgl.glfw.GLFW;

/** An on/off switch drawn with the theme's switch faces. */
public final class Toggle extends AbstractWidget {

    /** The size the switch faces are drawn at. */
    private static final int SWITCH_WIDTH = 20;
    private static final int SWITCH_HEIGHT = 12;

    private boolean enabled;
    private final Consumer<Boolean> onChange;

    public Toggle(int x, int y, int width, int height, boolean enabled, Component label,
                  Consumer<Boolean> onChange) {
        // The widget is never smaller than the switch, so the centring offsets in the paint code
        // never go negative.
        super(x, y, Math.max(width, SWITCH_WIDTH), Math.max(height, SWITCH_HEIGHT), label);
        this.enabled = enabled;
        this.onChange = onChange;
    }

    public boolean isEnabled() {
        // The switch's on/off value, separate from the active flag that the paint code uses for
        // dimming.
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        int tx = f_93620_ + (f_93618_ - SWITCH_WIDTH) / 2;
        int ty = f_93621_ + (f_93619_ - SWITCH_HEIGHT) / 2;
        ThemePart part = enabled ? ThemePart.SWITCH_ON : ThemePart.SWITCH_OFF;
        if (f_93623_) {
            KitPainter.part(pose, part, tx, ty, SWITCH_WIDTH, SWITCH_HEIGHT);
        } else {
            KitPainter.part(pose, part, tx, ty, SWITCH_WIDTH, SWITCH_HEIGHT, KitTheme.DISABLED_SWITCH_OPACITY);
        }
        if (m_93696_()) {
            // A one-pixel line, one pixel below the switch, marks focus.
            KitPainter.fillRect(pose, tx, ty + SWITCH_HEIGHT + 1, tx + SWITCH_WIDTH, ty + SWITCH_HEIGHT + 2,
                    KitPainter.colors().onWoodKey());
        }
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // No active check is made here, unlike the keyboard path.
        flip();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (f_93623_ && f_93624_ && m_93696_()
                && (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER)) {
            flip();
            return true;
        }
        return false;
    }

    private void flip() {
        this.enabled = !enabled;
        // The callback runs after the state has flipped, so it receives the new value.
        onChange.accept(enabled);
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationOutput) {
        narrationOutput.m_169146_(NarratedElementType.TITLE,
                new TranslatableComponent(enabled ? "gui.masuplots.kit.toggle_on"
                        : "gui.masuplots.kit.toggle_off", m_6035_()));
    }
}
