package com.bralevo.masuplots.server.teleport;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.protection.InteractionWhitelist;
import com.bralevo.masuplots.common.protection.TeleportRules;
import com.bralevo.masuplots.server.notification.ChatNotice;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Teleport helpers that apply {@code TeleportRules} with the MasuPlots hub
 * dimension.
 */
public final class PlotTeleports {

    private PlotTeleports() {}

    /** True iff the player's current dimension may teleport to the plot dimension. */
    public static boolean mayTeleportFromHere(ServerPlayer player) {
        ResourceKey<Level> hubDimension = MasuPlots.getInstance().getHubDimensionKey();
        // Null when the hub dimension key is not available. It is passed to TeleportRules as is.
        String hubDimensionId = hubDimension == null ? null : hubDimension.m_135782_().toString();
        String sourceDimensionId = player.m_183503_().m_46472_().m_135782_().toString();
        return TeleportRules.mayTeleportFrom(
            sourceDimensionId,
            hubDimensionId,
            InteractionWhitelist.teleportSourceDimensions()
        );
    }

    /**
     * Teleport to the plot's home, respecting dimension rules. Returns true on
     * success, false if the hub is unavailable or the player may not teleport
     * from their current dimension.
     */
    public static boolean teleportToHome(ServerPlayer player, Plot plot) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        // Returns false with no chat message, unlike the dimension refusal below.
        if (hubLevel == null) return false;
        if (!mayTeleportFromHere(player)) {
            ChatNotice.send(player, "Plot teleports only work from the hub.", ChatFormatting.YELLOW);
            return false;
        }
        BlockPos home = plot.resolveHomePosition();
        // X and Z are offset to the block centre and Y is raised by one to stand on the home
        // block, e.g. home (10, 64, -3) becomes (10.5, 65, -2.5).
        player.m_8999_(
            hubLevel,
            home.m_123341_() + 0.5,
            home.m_123342_() + 1,
            home.m_123343_() + 0.5,
            player.m_146908_(),
            player.m_146909_()
        );
        return true;
    }
}
