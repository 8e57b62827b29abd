package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Themed push button in one of three styles ({@link Variant}), with an optional item
 * icon drawn left of the label; icon and label are centred together.
 */
public final class VaultButton extends Button {

    public enum Variant {
        PRIMARY(ThemePart.ButtonStyle.PRIMARY),
        SECONDARY(ThemePart.ButtonStyle.SECONDARY),
        DANGER(ThemePart.ButtonStyle.DANGER);

        private final ThemePart.ButtonStyle style;

        Variant(ThemePart.ButtonStyle style) {
            this.style = style;
        }
    }

    private final Variant variant;
    /**
     * An empty stack means no icon.
     */
    private ItemStack icon = ItemStack.f_41583_;
    private int labelOffsetX;
    private int labelOffsetY;

    public VaultButton(int x, int y, int width, int height, Variant variant, Component message,
            Button.OnPress onPress) {
        super(x, y, width, height, message, onPress);
        this.variant = variant;
    }

    /** Adds an item icon left of the label; it is drawn as disabled when the button is inactive. */
    public VaultButton withItemIcon(ItemStack itemIcon) {
        this.icon = itemIcon.m_41777_();
        return this;
    }

    /** Shifts the label by a pixel offset. */
    public VaultButton withLabelOffset(int x, int y) {
        this.labelOffsetX = x;
        this.labelOffsetY = y;
        return this;
    }

    /** The width a button needs for this label and an optional icon. */
    public static int preferredWidth(Component label, boolean withIcon) {
        int iconWidth = withIcon ? 18 : 0;
        // Example: a 40 px label with an icon needs 40 + 18 + 8 + 4 = 70 px.
        return KitPainter.font().m_92852_(label) + iconWidth + 8 + 4;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        ThemePart face = ThemePart.button(variant.style, m_198029_(), f_93623_);
        KitPainter.boxPart(pose, face, f_93620_, f_93621_, f_93618_, f_93619_);
        // The icon slot is 18 px, the same amount preferredWidth counts.
        int iconWidth = icon.m_41619_() ? 0 : 18;
        int labelRoom = KitPainter.labelRoom(f_93618_, iconWidth);
        // Centre the icon and label together, with the label limited to the available room.
        int labelWidth = Math.min(KitPainter.font().m_92852_(m_6035_()), labelRoom);
        // Example: width 100, icon 18, label 40 gives (100 - 58) / 2 = 21 px from the left edge.
        int contentLeft = f_93620_ + (f_93618_ - iconWidth - labelWidth) / 2;
        if (!icon.m_41619_()) {
            // The 16 px icon is centred vertically.
            KitPainter.item(pose, icon, contentLeft, f_93621_ + (f_93619_ - 16) / 2, !f_93623_);
        }
        // Centres 8 px text vertically, then applies the label offset.
        int labelY = f_93621_ + (f_93619_ - 8) / 2 + labelOffsetY;
        KitPainter.buttonText(pose, m_6035_(), face, contentLeft + iconWidth + labelOffsetX,
                labelY, labelRoom, mouseX, mouseY);
    }
}
