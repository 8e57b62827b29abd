/*
 * A button that paints the accent face when selected and the secondary face otherwise, with its
 * label centred and clipped to the room the face leaves.
 */
package com.bralevo.masuplots.client.gui.widget;

import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A selectable quick-value chip. Selected chips use the accent button style, others the secondary one. */
public final class PresetChip extends Button {

    private boolean selected;

    public PresetChip(int x, int y, int width, int height, Component label, boolean selected,
                      Consumer<PresetChip> onClick) {
        // The pressed button is cast back to this chip for the callback; clicking does not change
        // selection, so the callback must call setSelected.
        super(x, y, width, height, label, b -> onClick.accept((PresetChip) b));
        this.selected = selected;
    }

    public static int widthFor(Component label) {
        // For example, a 40-pixel label gives a 52-pixel chip.
        return KitPainter.font().m_92852_(label) + 12;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        ThemePart.ButtonStyle style = selected ? ThemePart.ButtonStyle.ACCENT : ThemePart.ButtonStyle.SECONDARY;
        ThemePart face = ThemePart.button(style, m_198029_(), f_93623_);
        KitPainter.boxPart(pose, face, f_93620_, f_93621_, f_93618_, f_93619_);
        int room = KitPainter.labelRoom(f_93618_, 0);
        // Centring uses the clipped width, so an over-long label starts at the left of its room.
        int labelWidth = Math.min(KitPainter.font().m_92852_(m_6035_()), room);
        KitPainter.buttonText(pose, m_6035_(), face,
                f_93620_ + (f_93618_ - labelWidth) / 2,
                f_93621_ + (f_93619_ - 8) / 2,
                room, mouseX, mouseY);
    }
}
