/*
 * Runs only on the server: a right-click looks up the hub level, builds one entry for each plot in
 * its saved data that the user owns, and sends those entries with the token's granted days to that
 * player's client. The actual pausing of a chosen plot is not done in this file. The tooltip reads
 * the stack's Days tag itself instead of going through the token helper.
 */
package com.bralevo.masuplots.server.item;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.S2COpenVacationGui;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.upkeep.VacationToken;
import com.bralevo.masuplots.server.notification.ChatNotice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A token an owner right-clicks to pause upkeep on one of their plots (see {@link VacationToken}).
 *
 * <p>Using it sends the owner an open-vacation GUI packet ({@code S2COpenVacationGui}) listing
 * each of their plots with its vacation pause time and state, together with the days the token
 * grants; the player then picks a plot to apply the token to. A fixed pause length is read from
 * the stack's {@code "Days"} tag.
 */
public final class VacationTokenItem extends Item {

    public VacationTokenItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns at once, as does any player that is not a ServerPlayer. The
        // pattern binding supplies the ServerPlayer that the chat notices and the packet channel
        // need.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19090_(stack);
        }

        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        // Plots are read from the hub level's saved data, so without a hub there is nothing to
        // list. The stack comes back with a different result than a normal use.
        if (hub == null) {
            ChatNotice.send(serverPlayer, "Hub world not configured; cannot apply vacation.", ChatFormatting.RED);
            return InteractionResultHolder.m_19100_(stack);
        }

        PlotSavedData data = PlotSavedData.get(hub);
        List<S2COpenVacationGui.VacationPlotEntry> entries =
                collectOwnedPlotEntries(data, serverPlayer.m_142081_());
        // An empty list means the player owns no plot in the hub data, so no GUI packet is sent.
        if (entries.isEmpty()) {
            ChatNotice.send(serverPlayer, "You do not own any plots.", ChatFormatting.YELLOW);
            return InteractionResultHolder.m_19100_(stack);
        }

        MasuPlotsChannel.sendToPlayer(serverPlayer,
                new S2COpenVacationGui(entries, VacationToken.grantedDays(stack)));
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Entries keep the order of getAllPlots. Calling equals on the given owner UUID means a plot
     * with a null owner is just skipped rather than failing.
     */
    private List<S2COpenVacationGui.VacationPlotEntry> collectOwnedPlotEntries(PlotSavedData data, UUID owner) {
        List<S2COpenVacationGui.VacationPlotEntry> out = new ArrayList<>();
        for (Plot plot : data.getAllPlots()) {
            if (!owner.equals(plot.getOwner())) {
                continue;
            }
            // A null display name is sent as an empty string. The pause time and the state's enum
            // name pass through as stored.
            out.add(new S2COpenVacationGui.VacationPlotEntry(
                    plot.getPlotId(),
                    plot.getDisplayName() == null ? "" : plot.getDisplayName(),
                    plot.getVacationPausedUntilEpochMillis(),
                    plot.getState().name()));
        }
        return out;
    }

    @Override
    public void m_7373_(net.minecraft.world.item.ItemStack stack, @Nullable net.minecraft.world.level.Level level,
                        List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(new TextComponent("Right-click to choose a plot and pause its upkeep.")
                .m_130940_(ChatFormatting.GRAY));
        // The has-tag check runs before the tag is read. A tag with Days 7 shows "up to 7 days",
        // while a stack without Days shows the server-maximum wording.
        boolean fixed = stack.m_41782_() && stack.m_41783_().m_128441_("Days");
        tooltip.add(new TextComponent(fixed
                ? "Pauses upkeep for up to " + stack.m_41783_().m_128451_("Days") + " days."
                : "Pauses upkeep for up to the server's maximum days.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
