/*
 * Paints a row of tabs whose preferred widths are label width plus 8, fitted into the strip width
 * by GridLayout.fitPreferred and positioned by GridLayout.leftsFor with TAB_GAP. Painting and
 * hit-testing repeat the same calculation, so clicks land on the tabs as drawn. The active index
 * is always clamped into range, and the widget message follows the active label. A click on
 * another tab, or Left or Right while focused, changes the tab and notifies onChange;
 * setActiveIndex changes it silently.
 */
package com.bralevo.masuplots.client.gui.widget;

import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.kit.GridLayout;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A row of mutually-exclusive tabs. The active tab uses the accent button face; idle tabs use
 * the chip face. Owners read {@link #getActiveIndex()} or listen for changes.
 */
public final class TabStrip extends AbstractWidget {

    private final List<Component> labels;
    private int activeIndex;
    private final IntConsumer onChange;

    public TabStrip(int x, int y, int width, int height, List<Component> labels, int initialIndex,
                    IntConsumer onChange) {
        // requireTabs runs before get, so an empty list fails with a clear
        // IllegalArgumentException; the initial tab's label becomes the message.
        super(x, y, width, height, requireTabs(labels).get(clampIndex(initialIndex, labels.size())));
        // A copy, so later edits to the caller's list do not change the tabs.
        this.labels = List.copyOf(labels);
        this.activeIndex = clampIndex(initialIndex, labels.size());
        this.onChange = onChange;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int index) {
        this.activeIndex = clampIndex(index, labels.size());
        // The message is kept in step with the active tab because narration reads it.
        m_93666_(labels.get(activeIndex));
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        int[] widths = tabWidths();
        int[] lefts = GridLayout.leftsFor(f_93620_, widths, KitTheme.TAB_GAP);
        int hover = tabAt(mouseX, mouseY);
        int ty = f_93621_ + (f_93619_ - 8) / 2;
        int textColour = KitPainter.colors().onWood();
        for (int i = 0; i < labels.size(); i++) {
            int x = lefts[i], w = widths[i];
            boolean active = i == activeIndex;
            ThemePart face = active ? ThemePart.BUTTON_ACCENT : ThemePart.CHIP;
            KitPainter.boxPart(pose, face, x, f_93621_, w, f_93619_);
            // Only idle tabs get the hover overlay.
            if (i == hover && !active) {
                KitPainter.part(pose, ThemePart.HOVER, x, f_93621_, w, f_93619_);
            }
            int room = KitPainter.labelRoom(w, 0);
            Component label = labels.get(i);
            int labelWidth = Math.min(KitPainter.font().m_92852_(label), room);
            KitPainter.fittedWoodText(pose, label, x + (w - labelWidth) / 2, ty, room,
                    textColour, mouseX, mouseY);
        }
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int hit = tabAt(mouseX, mouseY);
        // A miss (-1, such as a point in the gap between tabs) and a click on the active tab
        // change nothing and fire no callback.
        if (hit >= 0 && hit != activeIndex) {
            setActiveIndex(hit);
            onChange.accept(hit);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_()) {
            return false;
        }
        int direction = switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT -> -1;
            case GLFW.GLFW_KEY_RIGHT -> 1;
            default -> 0;
        };
        if (direction == 0) {
            return false;
        }
        // Clamped rather than wrapped: Right on the last tab stays put, but the key is still
        // consumed.
        int next = clampIndex(activeIndex + direction, labels.size());
        if (next != activeIndex) {
            setActiveIndex(next);
            onChange.accept(next);
        }
        return true;
    }

    private int tabAt(double mouseX, double mouseY) {
        // Points above or below the strip miss before any widths are computed.
        if (mouseY < f_93621_ || mouseY >= f_93621_ + f_93619_) {
            return -1;
        }
        int[] widths = tabWidths();
        int[] lefts = GridLayout.leftsFor(f_93620_, widths, KitTheme.TAB_GAP);
        for (int i = 0; i < labels.size(); i++) {
            if (mouseX >= lefts[i] && mouseX < lefts[i] + widths[i]) {
                return i;
            }
        }
        return -1;
    }

    private int[] tabWidths() {
        int[] preferred = new int[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            preferred[i] = KitPainter.font().m_92852_(labels.get(i)) + 8;
        }
        // The fitted widths may be smaller than preferred; there is one width per label.
        return GridLayout.fitPreferred(preferred, f_93618_, KitTheme.TAB_GAP);
    }

    private static List<Component> requireTabs(List<Component> labels) {
        if (labels.isEmpty()) {
            throw new IllegalArgumentException("A tab strip needs at least one tab");
        }
        return labels;
    }

    private static int clampIndex(int index, int size) {
        // For 3 tabs, -1 becomes 0 and 5 becomes 2.
        return Math.max(0, Math.min(size - 1, index));
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationOutput) {
        narrationOutput.m_169146_(NarratedElementType.TITLE, m_5646_());
    }
}
