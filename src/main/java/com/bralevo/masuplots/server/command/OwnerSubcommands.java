package com.bralevo.masuplots.server.command;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.S2COpenBrowser;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.server.cross.CrossProxyClient;
import com.bralevo.masuplots.server.gui.OwnerGuiService;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.shop.ShopService;
import com.bralevo.masuplots.server.teleport.PlotTeleports;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared plot command helpers: tab-completion providers, plot resolution by
 * UUID, short ID or display name, and the GUI, browse, home and visit
 * command bodies.
 */
public final class OwnerSubcommands {
    private OwnerSubcommands() {}

    /**
     * Suggestions for every plot: its display name (quoted when it contains
     * spaces) and its short ID.
     */
    public static final SuggestionProvider<CommandSourceStack> PLOT_ID_SUGGESTIONS = (ctx, builder) -> {
        // Completion can run before the hub level is available. An empty suggestion set is
        // returned instead of failing.
        ServerLevel hub = MasuPlots.getInstance() == null ? null : MasuPlots.getInstance().getHubLevel();
        if (hub == null) return builder.buildFuture();
        PlotSavedData data = PlotSavedData.get(hub);
        List<String> tokens = new ArrayList<>();
        for (Plot plot : data.getAllPlots()) addPlotSuggestions(tokens, plot);
        return SharedSuggestionProvider.m_82970_(tokens, builder);
    };

    /**
     * Suggestions for plots currently listed as an open shop.
     */
    public static final SuggestionProvider<CommandSourceStack> LISTED_SHOP_PLOT_ID_SUGGESTIONS = (ctx, builder) -> {
        ServerLevel hub = MasuPlots.getInstance() == null ? null : MasuPlots.getInstance().getHubLevel();
        if (hub == null) return builder.buildFuture();
        List<String> tokens = new ArrayList<>();
        for (Plot plot : ShopService.listOpenShops(hub)) addPlotSuggestions(tokens, plot);
        return SharedSuggestionProvider.m_82970_(tokens, builder);
    };

    /**
     * Suggestions for plots the caller owns or is trusted on. Falls back
     * to all plots when the caller is not a player.
     */
    public static final SuggestionProvider<CommandSourceStack> OWNED_PLOT_ID_SUGGESTIONS = (ctx, builder) -> {
        ServerLevel hub = MasuPlots.getInstance() == null ? null : MasuPlots.getInstance().getHubLevel();
        if (hub == null) return builder.buildFuture();
        PlotSavedData data = PlotSavedData.get(hub);
        var entity = ctx.getSource().m_81373_();
        ServerPlayer player = entity instanceof ServerPlayer sp ? sp : null;
        java.util.UUID playerId = player == null ? null : player.m_142081_();
        List<String> tokens = new ArrayList<>();
        for (Plot plot : data.getAllPlots()) {
            // A null playerId (a non-player source) turns the filter off, and every plot is
            // suggested.
            if (playerId != null) {
                // Trusted players count as well as the owner, matching the permission check in
                // executeHome.
                boolean mine = playerId.equals(plot.getOwner())
                        || plot.getTrustedPlayers().contains(playerId);
                if (!mine) continue;
            }
            addPlotSuggestions(tokens, plot);
        }
        return SharedSuggestionProvider.m_82970_(tokens, builder);
    };

    private static void addPlotSuggestions(List<String> out, Plot plot) {
        String name = plot.getDisplayName();
        if (name != null && !name.isEmpty()) {
            // A name containing a space is quoted so the suggestion parses as one string argument.
            out.add(name.indexOf(' ') >= 0 ? "\"" + name + "\"" : name);
        }
        // The short ID is the first 8 characters of the UUID string, e.g. "1b4e28ba" from
        // "1b4e28ba-2fa1-11d2-883f-0016d3cca427". A named plot therefore contributes two tokens.
        out.add(plot.getPlotId().toString().substring(0, 8));
    }

    public static int executeOpenMyPlotsGui(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        OwnerGuiService.sendMyPlotsOpenPacket(player);
        return Command.SINGLE_SUCCESS;
    }

    public static int executeOpenStoresGui(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        OwnerGuiService.sendStoresOpenPacket(player);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Opens the stores browser with the supplied plot pre-selected.
     */
    public static int executeOpenStoresGuiPreselect(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String raw = StringArgumentType.getString(ctx, "id");
        java.util.UUID parsed = null;
        // A short ID or name is resolved through resolvePlot. An unknown value leaves parsed null
        // and opens the unfocused stores browser.
        try { parsed = java.util.UUID.fromString(raw); }
        catch (IllegalArgumentException ignored) {
            Plot named = resolvePlot(ctx, player);
            if (named != null) parsed = named.getPlotId();
        }
        // Without a hub level the preselect id is forwarded unchecked;
        // otherwise only when the plot exists on this server.
        if (parsed != null) {
            ServerLevel hub = MasuPlots.getInstance().getHubLevel();
            if (hub == null || PlotSavedData.get(hub).getPlotById(parsed) != null) {
                OwnerGuiService.sendStoresOpenPacket(player, parsed);
                return Command.SINGLE_SUCCESS;
            }
        }
        OwnerGuiService.sendStoresOpenPacket(player);
        return Command.SINGLE_SUCCESS;
    }

    public static int executeHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Plot plot = resolvePlot(ctx, player);
        // resolvePlot has already notified the player on a miss.
        if (plot == null) return 0;
        if (!player.m_142081_().equals(plot.getOwner())
                && !plot.getTrustedPlayers().contains(player.m_142081_())) {
            ChatNotice.send(player, "You don't own that plot.", ChatFormatting.YELLOW);
            return 0;
        }
        return PlotTeleports.teleportToHome(player, plot) ? Command.SINGLE_SUCCESS : 0;
    }

    public static int executeVisit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String idArg = StringArgumentType.getString(ctx, "id");
        UUID plotId;
        // Visit accepts a full UUID, or a short ID or name resolved through resolvePlot like
        // browse and home.
        try { plotId = UUID.fromString(idArg); }
        catch (IllegalArgumentException ignored) {
            Plot named = resolvePlot(ctx, player);
            if (named == null) return 0;
            plotId = named.getPlotId();
        }

        if (!MasuPlotsConfig.IS_TRADE_HUB.get()) {
            // On a spoke the plot lives on the hub. If the snapshot mirror
            // has data and the plot ID isn't in it, reject instead of
            // travelling to the hub.
            com.bralevo.masuplots.server.cross.SnapshotMirror mirror = com.bralevo.masuplots.MasuPlots.getInstance().getSnapshotMirror();
            // An empty mirror means no data has arrived yet, so the visit proceeds and the hub
            // decides.
            if (mirror != null && mirror.hasAnyData()
                    && mirror.findPlot(plotId) == null) {
                ChatNotice.send(player, "That plot does not exist on the trade hub.",
                        ChatFormatting.YELLOW);
                return 0;
            }
            if (CrossProxyClient.isLoaded()) {
                CrossProxyClient.setVisitIntentAndTravel(player, plotId, MasuPlotsConfig.HUB_SERVER_NAME.get());
            } else {
                ChatNotice.send(player, "Cross-proxy travel unavailable on this server.", ChatFormatting.YELLOW);
            }
            // Success is reported once the travel step is attempted, even if the proxy is missing
            // or the queued send is dropped later.
            return Command.SINGLE_SUCCESS;
        }
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) return 0;
        Plot plot = PlotSavedData.get(hub).getPlotById(plotId);
        // A missing plot on the hub returns 0 without telling the player.
        if (plot == null) return 0;
        // Owners get the plot detail view instead of the preview.
        if (player.m_142081_().equals(plot.getOwner())) {
            OwnerGuiService.sendPlotDetailPacket(player, plotId);
        } else if (plot.isListedAsShop()) {
            OwnerGuiService.sendStoresOpenPacket(player, plotId);
        } else {
            // The full sync is sent before the browser packet, so it reaches the client ahead of
            // the plot the browser focuses.
            PlotSyncBroadcaster.broadcastFullSyncTo(player);
            MasuPlotsChannel.sendToPlayer(player,
                    new S2COpenBrowser(Optional.of(plot.getPlotId())));
            MasuPlots.getInstance().getPreviewService().beginPreview(player, plot.getPlotId());
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * {@code /plot browse} with no args -- open the browser without
     * focusing any plot.
     */
    public static int executeBrowseRoot(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        PlotSyncBroadcaster.broadcastFullSyncTo(player);
        MasuPlotsChannel.sendToPlayer(player,
                new S2COpenBrowser(Optional.empty()));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * {@code /plot browse <id-or-name>} -- open the browser focused on the
     * plot and start its preview.
     */
    public static int executeBrowseFocus(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Plot plot = resolvePlot(ctx, player);
        if (plot == null) return 0;
        PlotSyncBroadcaster.broadcastFullSyncTo(player);
        MasuPlotsChannel.sendToPlayer(player,
                new S2COpenBrowser(Optional.of(plot.getPlotId())));
        MasuPlots.getInstance().getPreviewService().beginPreview(player, plot.getPlotId());
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Resolves the {@code id} argument to a plot. Tries UUID, then
     * short ID, then display name. Returns {@code null} and notifies the
     * player on miss.
     */
    public static Plot resolvePlot(CommandContext<CommandSourceStack> ctx,
                                    ServerPlayer player) {
        String raw = StringArgumentType.getString(ctx, "id");
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        // With no hub level this returns null without sending the player a message.
        if (hub == null) return null;
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = null;
        try { plot = data.getPlotById(UUID.fromString(raw)); }
        catch (IllegalArgumentException ignored) {}
        // Lookup order is full UUID, then short ID, then display name. A display name that equals
        // another plot's short ID resolves to that other plot.
        if (plot == null) plot = data.findPlotByShortId(raw);
        if (plot == null) plot = data.findPlotByDisplayName(raw);
        if (plot == null) {
            ChatNotice.send(player, "Plot not found: " + raw, ChatFormatting.RED);
        }
        return plot;
    }

}
