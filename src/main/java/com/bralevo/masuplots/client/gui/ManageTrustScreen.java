package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeIcon;
import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.IconButton;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2STrustChange;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import org.lwjgl.glfw.GLFW;

/**
 * Manage trust: type a player's name to trust them, or remove anyone already trusted. The Add
 * action is disabled once the trusted-player cap is reached.
 *
 * <p>The add-player input with its "Add" action, then the trusted-players list with its count
 * against the cap. Removing a player uses the glyph-only danger {@link IconButton#ofThemeIcon} X
 * with a tooltip.
 */
public final class ManageTrustScreen extends PlotSubScreen {
    /** Step between trusted-player rows. */
    private static final int ROW_HEIGHT = 16;
    /** Side of the square remove button. */
    private static final int REMOVE_SIZE = 14;
    /** Placeholder UUID sent with ADD, which names the player instead. */
    private static final UUID NO_PLAYER = new UUID(0L, 0L);

    private AtlasTextField nameField;
    /**
     * Survives rebuilds: each build pass reloads the new field from typedName, so text typed
     * before a rebuild is kept.
     */
    private String typedName = "";
    /** Top of the trusted-list header row, kept from the build pass for the paint pass. */
    private int listHeaderTop;
    /** Top edge of the first trusted-player row, kept from the build pass for the paint pass. */
    private int rowsTop;

    public ManageTrustScreen(S2COpenPlotDetail detail, PlotDetailScreen parent) {
        super(new TranslatableComponent("gui.masuplots.manage_trust.title"), detail, parent);
    }

    @Override
    protected int buildContent(LedgerScreen.ContentArea area) {
        StackLayout column = new StackLayout(area.top());

        // The add-player row: the name field, then the Add button.
        int fieldTop = column.place(16);
        Component addLabel = new TranslatableComponent("gui.masuplots.manage_trust.add");
        int addWidth = VaultButton.preferredWidth(addLabel, false);
        // The field takes whatever width the Add button leaves, minus a 3-pixel gap. A 200-wide
        // area with a 40-wide button gives a 157-wide field.
        int fieldWidth = area.width() - addWidth - 3;
        nameField = area.add(new AtlasTextField(f_96547_, area.left(), fieldTop, fieldWidth, 16)
                .withPlaceholder(new TranslatableComponent("gui.masuplots.common.player_name")));
        nameField.m_94199_(16);
        nameField.m_94144_(typedName);
        // Mirrors every edit into typedName so the next build pass can restore it.
        nameField.m_94151_(text -> typedName = text);
        m_94718_(nameField);

        VaultButton addButton = area.add(new VaultButton(area.right() - addWidth, fieldTop, addWidth, 16,
                VaultButton.Variant.PRIMARY, addLabel, button -> addPlayer()));
        // Enabled only while fewer players are trusted than the cap; at 5 of 5 the button is
        // disabled.
        addButton.f_93623_ = belowCap();

        // The trusted-player list, each row trailed by its removal action.
        column.space(4);
        listHeaderTop = column.place(11);
        column.space(1);
        List<S2COpenPlotDetail.TrustedPlayerEntry> trusted = detail.getTrustedPlayers();
        // At least one row is reserved so the empty-list message drawn at rowsTop has room. Three
        // players reserve 48 pixels.
        rowsTop = column.place(Math.max(1, trusted.size()) * ROW_HEIGHT);
        for (int row = 0; row < trusted.size(); row++) {
            // Captured per row so each remove action sends its own player's UUID.
            UUID playerId = trusted.get(row).playerId;
            int rowTop = rowsTop + row * ROW_HEIGHT;
            // Centres the 14-pixel button in the 16-pixel row: (16 - 14) / 2 = 1 pixel down, and
            // it is inset 1 pixel from the right edge.
            area.add(IconButton.ofThemeIcon(
                    area.right() - REMOVE_SIZE - 1,
                    rowTop + (ROW_HEIGHT - REMOVE_SIZE) / 2,
                    REMOVE_SIZE,
                    ThemeIcon.CLOSE,
                    new TranslatableComponent("gui.masuplots.manage_trust.remove", trusted.get(row).playerName),
                    button -> removePlayer(playerId)).asDanger());
        }
        return column.height();
    }

    /** Whether fewer players are trusted than the cap, so one more may be added. */
    private boolean belowCap() {
        return detail.getTrustedPlayers().size() < detail.getTrustedCap();
    }

    private void addPlayer() {
        // Trimmed first, so a name made only of spaces sends nothing.
        String name = nameField.m_94155_().trim();
        if (name.isEmpty()) {
            return;
        }
        // ADD identifies the player by name; the UUID slot only carries NO_PLAYER.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2STrustChange(
                detail.getPlotId(), C2STrustChange.Op.ADD, name, NO_PLAYER));
        // Both are cleared: typedName for the next build pass, the field for the current one.
        typedName = "";
        nameField.m_94144_("");
    }

    private void removePlayer(UUID playerId) {
        // REMOVE identifies the player by UUID, so the name slot is left empty.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2STrustChange(
                detail.getPlotId(), C2STrustChange.Op.REMOVE, "", playerId));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Applies only while the name field has focus; every other key, or any other focus, falls
        // through to the default handling.
        if (m_7222_() == nameField && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            if (belowCap()) {
                addPlayer();
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderContent(PoseStack pose, LedgerScreen.ContentArea area,
                                 int mouseX, int mouseY, float partialTick) {
        ThemeTextColors colors = KitPainter.colors();
        List<S2COpenPlotDetail.TrustedPlayerEntry> trusted = detail.getTrustedPlayers();

        // The list header shows the trusted count against the cap.
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.manage_trust.trusted_players"),
                new TranslatableComponent("gui.masuplots.common.count_of", trusted.size(), detail.getTrustedCap()),
                area.left(), area.right(), listHeaderTop, colors.ink(), mouseX, mouseY);

        // The message sits inside the single row that buildContent reserves for an empty list.
        if (trusted.isEmpty()) {
            KitPainter.text(pose, new TranslatableComponent("gui.masuplots.manage_trust.nobody"),
                    area.left(), rowsTop + 4, colors.muted());
            return;
        }
        for (int row = 0; row < trusted.size(); row++) {
            int rowTop = rowsTop + row * ROW_HEIGHT;
            // Odd rows are shaded so the rows alternate.
            if (row % 2 == 1) {
                KitPainter.fillRect(pose, area.left(), rowTop, area.right(), rowTop + ROW_HEIGHT, colors.shade());
            }
            // Leaves 14 + 6 + 1 = 21 pixels for the remove button and margins, and the text starts
            // 3 pixels in. On a 200-wide area a name gets 176 pixels.
            int nameWidth = area.width() - REMOVE_SIZE - 6 - 1;
            KitPainter.fittedText(pose, trusted.get(row).playerName,
                    area.left() + 3, rowTop + 4, nameWidth - 3, colors.ink(), mouseX, mouseY);
        }
    }
}
