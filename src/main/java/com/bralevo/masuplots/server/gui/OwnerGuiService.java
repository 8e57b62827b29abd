/*
 * Builds the owner-facing GUI packets (My Plots, Plot Detail, vault contents, shop settings and
 * the Stores list) and applies the actions the client sends back, reading and changing plot, vault
 * and favorites data held by the hub level. Owner handlers such as those for trust, flags,
 * transfers and greetings follow one sequence: find the hub level, load the plot by id, check the
 * sender owns it, change state and mark the store dirty, then send a fresh screen so the client
 * shows the server's view. The Stores list has two sources: on the trade hub it is built from the
 * local plot store, elsewhere from the cross-proxy snapshot mirror. The mirror path queues a
 * one-shot repeat push in a static list that the nested tick listener drains about 40 ticks later.
 * That list and the favorites-prune timestamp are static state that clearSessionState resets.
 */
package com.bralevo.masuplots.server.gui;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.cross.CrossProxyPayloads;
import com.bralevo.masuplots.common.cross.PlotSummary;
import com.bralevo.masuplots.common.cross.WareEntry;
import com.bralevo.masuplots.common.economy.PaymentResolver;
import com.bralevo.masuplots.common.inventory.PlayerInventoryInsertion;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SPlotAction;
import com.bralevo.masuplots.common.net.packet.C2SSetFlag;
import com.bralevo.masuplots.common.net.packet.C2SSetGreeting;
import com.bralevo.masuplots.common.net.packet.C2SSetShop;
import com.bralevo.masuplots.common.net.packet.C2SShopAction;
import com.bralevo.masuplots.common.net.packet.C2STransferOffer;
import com.bralevo.masuplots.common.net.packet.C2STrustChange;
import com.bralevo.masuplots.common.net.packet.C2SVaultTake;
import com.bralevo.masuplots.common.net.packet.S2COpenMyPlots;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.net.packet.S2COpenShopSettings;
import com.bralevo.masuplots.common.net.packet.S2COpenStores;
import com.bralevo.masuplots.common.net.packet.S2CVaultContents;
import com.bralevo.masuplots.common.persistence.PlayerShopFavorites;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.persistence.VaultSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotFlags;
import com.bralevo.masuplots.common.plot.PlotFootprint;
import com.bralevo.masuplots.common.plot.PlotGreeting;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.plot.TransferOffers;
import com.bralevo.masuplots.common.protection.BlockProtection;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;
import com.bralevo.masuplots.server.cross.CrossProxyClient;
import com.bralevo.masuplots.server.cross.SnapshotMirror;
import com.bralevo.masuplots.server.cross.SnapshotPublisher;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.shop.ShopReportService;
import com.bralevo.masuplots.server.shop.ShopService;
import com.bralevo.masuplots.server.teleport.PlotTeleports;
import com.bralevo.masuplots.server.upkeep.UpkeepStateMachine;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-only service that composes the owner GUI packets and applies the client's
 * actions. It reads the per-world {@link PlotSavedData} and drives the
 * transfer / upkeep / vault services.
 */
public final class OwnerGuiService {

    /**
     * Pending one-shot second pushes of the Stores screen, so a slow backend reply still
     * lands in front of the player.
     */
    private static final List<DeferredStoresRefresh> DEFERRED_STORES_REFRESHES = new ArrayList<>();
    /**
     * Upper bound on shop entries in one trade-hub Stores packet; once 512 entries are collected
     * the loop stops and a warning is logged, so any further open shops are left out of that
     * packet.
     */
    private static final int MAX_SHOPS_IN_PACKET = 512;
    /** Cadence for pruning favorites whose host plot has been deleted, so they don't accrue orphan entries. */
    private static final long FAVORITES_PRUNE_INTERVAL_MILLIS = 60_000L;
    /**
     * Epoch millis of the last orphan-favorites prune; starting at zero makes the first trade-hub
     * Stores open after load or clearSessionState prune at once, since the current time minus zero
     * is far above the 60 000 ms interval.
     */
    private static long lastFavoritesPruneEpochMillis = 0L;
    /**
     * Age in millis passed to the snapshot publisher's refreshIfOlderThan before a trade-hub
     * Stores packet is built, so opens within 5 000 ms of the last publish reuse its cached wares.
     */
    private static final long SNAPSHOT_REUSE_MILLIS = 5_000L;

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private OwnerGuiService() {
    }

    /**
     * One queued repeat push of the mirror Stores screen: who receives it, which shop and tab to
     * reopen with, and the server tick from which it may run.
     */
    private static final class DeferredStoresRefresh {
        final UUID playerUuid;
        final UUID preselectPlotId;
        final S2COpenStores.Tab tab;
        /**
         * Absolute server tick at or after which the ticker sends this push; set to the tick at
         * scheduling plus 40.
         */
        final int runAtTick;

        DeferredStoresRefresh(UUID playerUuid, UUID preselectPlotId, S2COpenStores.Tab tab, int runAtTick) {
            this.playerUuid = playerUuid;
            this.preselectPlotId = preselectPlotId;
            this.tab = tab;
            this.runAtTick = runAtTick;
        }
    }

    /**
     * Tick listener that drains DEFERRED_STORES_REFRESHES; a single shared instance is exposed for
     * registration on the event bus, and it holds no state of its own.
     */
    public static final class DeferredRefreshTicker {
        public static final DeferredRefreshTicker INSTANCE = new DeferredRefreshTicker();

        private DeferredRefreshTicker() {
        }

        /**
         * Each due entry is removed before it is sent, so every queued refresh fires at most once.
         */
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            // Server tick events arrive for both the START and END phases; filtering to END keeps
            // each entry from being checked twice per tick.
            if (event.phase != TickEvent.Phase.END) return;
            MinecraftServer server = MasuPlots.getServer();
            if (server == null || DEFERRED_STORES_REFRESHES.isEmpty()) return;
            // Current server tick counter, the same clock scheduleDeferredStoresRefresh used when
            // it set runAtTick.
            int tickNow = server.m_129921_();
            Iterator<DeferredStoresRefresh> it = DEFERRED_STORES_REFRESHES.iterator();
            while (it.hasNext()) {
                DeferredStoresRefresh refresh = it.next();
                // Not yet due, so it stays in the list. Example: scheduled at tick 1000 gives
                // runAtTick 1040, so ticks 1000 to 1039 skip it and tick 1040 sends it.
                if (refresh.runAtTick > tickNow) continue;
                // Removed through the iterator, which drops an element from an ArrayList
                // mid-iteration without a ConcurrentModificationException; the entry is dropped
                // even if the player has since logged off.
                it.remove();
                // The player is looked up again by UUID rather than kept as a ServerPlayer, so a
                // player who has left gets nothing and a rejoined player is found under their
                // current entity.
                ServerPlayer current = server.m_6846_().m_11259_(refresh.playerUuid);
                if (current != null) {
                    pushMirrorStoresPacket(current, refresh.preselectPlotId, refresh.tab);
                }
            }
        }
    }

    /**
     * Collects every plot whose owner equals the player's UUID, any live incoming transfer offer
     * and the vault stack count into one My Plots packet, then sends the vault contents as a
     * second packet. Handlers below call this to send the client back to My Plots after a failure.
     */
    public static void sendMyPlotsOpenPacket(ServerPlayer player) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        List<S2COpenMyPlots.OwnedPlotEntry> owned = new ArrayList<>();
        // Linear scan over all plots; the player's UUID is compared with the plot's owner, so a
        // plot with a null owner never matches.
        for (Plot plot : data.getAllPlots()) {
            if (!player.m_142081_().equals(plot.getOwner())) continue;
            owned.add(buildOwnedEntry(plot));
        }
        List<S2COpenMyPlots.TransferOfferEntry> offers = collectIncomingOffers(player);
        // Only the number of stored stacks goes in this packet; the stacks themselves follow in
        // the S2CVaultContents sent next.
        int vaultCount = VaultSavedData.get(hub).peekStacks(player.m_142081_()).size();
        MasuPlotsChannel.sendToPlayer(player, new S2COpenMyPlots(owned, offers, vaultCount));
        // Sent on every My Plots open, so the vault view matches the count just reported.
        sendVaultContents(player, hub);
    }

    /**
     * Sends the player's stored vault stacks; the list (not the stacks in it) is copied into a new
     * ArrayList, so later additions or removals in the vault's own list do not change the list
     * handed to the packet.
     */
    public static void sendVaultContents(ServerPlayer player, ServerLevel hub) {
        VaultSavedData vault = VaultSavedData.get(hub);
        List<ItemStack> stacks = new ArrayList<>(vault.peekStacks(player.m_142081_()));
        MasuPlotsChannel.sendToPlayer(player, new S2CVaultContents(stacks));
    }

    /**
     * Moves all or half of one vault slot into the player's inventory. Every exit path resends the
     * vault contents, so the client's view is corrected even when the request is dropped for a bad
     * index, the wrong level or a mismatched item.
     */
    public static void handleVaultTake(ServerPlayer player, C2SVaultTake pkt) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        // Reference comparison against the hub level: the vault can only be taken from while the
        // player is in that level.
        if (player.m_183503_() != hub) {
            ChatNotice.send(player, "Return to the hub to claim your vault.", ChatFormatting.YELLOW);
            sendVaultContents(player, hub);
            return;
        }
        VaultSavedData vault = VaultSavedData.get(hub);
        // Works on the vault's live list, so the removals and count changes below edit the stored
        // data directly and need the dirty mark to be saved.
        List<ItemStack> stacks = vault.getStacksMutable(player.m_142081_());
        int index = pkt.getSlotIndex();
        // The index comes from the client and may be stale or out of range; such requests only
        // resend the contents.
        if (index < 0 || index >= stacks.size()) {
            sendVaultContents(player, hub);
            return;
        }
        ItemStack stored = stacks.get(index);
        // An empty stack found in the slot is removed and the store marked dirty, which tidies the
        // list instead of handing the player nothing.
        if (stored.m_41619_()) {
            stacks.remove(index);
            vault.m_77762_();
            sendVaultContents(player, hub);
            return;
        }

        // Verify the client's claimed identity. If it disagrees the GUI was open just as the
        // slot contents changed under us; dropping the request is safer than extracting the
        // wrong item. The next vault send closes the loop with fresh data.
        ResourceLocation actualId = ForgeRegistries.ITEMS.getKey(stored.m_41720_());
        // A null registry key skips the comparison, so only a known id that differs from the
        // client's expected id stops the take.
        if (actualId != null && !actualId.equals(pkt.getExpectedItemId())) {
            sendVaultContents(player, hub);
            return;
        }

        // HALF rounds up: a stack of 5 asks for 3, a stack of 4 asks for 2 and a single item asks
        // for 1; any other mode asks for the full count.
        int requested = pkt.getMode() == C2SVaultTake.Mode.HALF
                ? (stored.m_41613_() + 1) / 2
                : stored.m_41613_();
        // A copy sized to the request is inserted, so the stored stack stays untouched until the
        // number actually placed is known.
        ItemStack toInsert = stored.m_41777_();
        toInsert.m_41764_(requested);
        // The returned stack is what did not fit; with a full inventory it equals the request and
        // taken is zero, so nothing is marked dirty.
        ItemStack leftover = PlayerInventoryInsertion.insertReturningRemainder(player, toInsert);
        // Example: 3 requested and 1 left over, so 2 are taken and the stored stack shrinks by 2.
        int taken = requested - leftover.m_41613_();
        if (taken > 0) {
            stored.m_41774_(taken);
            // Removing a used-up slot shifts every later index down by one; the resend below gives
            // the client the new indexes.
            if (stored.m_41619_()) stacks.remove(index);
            vault.m_77762_();
        }
        sendVaultContents(player, hub);
    }

    /**
     * Sends Plot Detail for one plot the player owns; a missing plot or one owned by someone else
     * gives a chat notice and the My Plots screen instead.
     */
    public static void sendPlotDetailPacket(ServerPlayer player, UUID plotId) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(plotId);
        if (plot == null) {
            ChatNotice.send(player, "Plot no longer exists.", ChatFormatting.YELLOW);
            sendMyPlotsOpenPacket(player);
            return;
        }
        // Ownership is an exact UUID match against the owner, so trusted players cannot open the
        // detail screen.
        if (!player.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(player, "You do not own that plot.", ChatFormatting.YELLOW);
            sendMyPlotsOpenPacket(player);
            return;
        }
        MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
    }

    /**
     * Dispatches one plot action from the detail or My Plots screens. Vault claim and
     * incoming-offer accept or decline act on the player rather than on an owned plot, so they run
     * before the plot lookup; cancel checks ownership itself and, on failure, only sends a notice.
     */
    public static void handlePlotAction(ServerPlayer player, C2SPlotAction pkt) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);

        // Vault and transfer-offer actions are handled before the general owner check.
        if (pkt.getAction() == C2SPlotAction.Action.CLAIM_VAULT) {
            handleClaimVault(player, hub);
            return;
        }
        if (pkt.getAction() == C2SPlotAction.Action.ACCEPT_OFFER) {
            MasuPlots.getInstance().getTransferService().acceptTransfer(player);
            sendMyPlotsOpenPacket(player);
            return;
        }
        if (pkt.getAction() == C2SPlotAction.Action.DECLINE_OFFER) {
            MasuPlots.getInstance().getTransferService().declineTransfer(player);
            sendMyPlotsOpenPacket(player);
            return;
        }
        if (pkt.getAction() == C2SPlotAction.Action.CANCEL_OFFER) {
            Plot plot = data.getPlotById(pkt.getPlotId());
            if (plot == null || !player.m_142081_().equals(plot.getOwner())) {
                ChatNotice.send(player, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
                return;
            }
            MasuPlots.getInstance().getTransferService().cancelOffer(player, plot);
            MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
            return;
        }

        // Every remaining action needs an existing plot owned by the sender; otherwise the client
        // goes back to My Plots.
        Plot plot = data.getPlotById(pkt.getPlotId());
        if (plot == null || !player.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(player, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
            sendMyPlotsOpenPacket(player);
            return;
        }

        // The long argument carries the bronze amount for PAY_UPKEEP and a boolean for the two
        // toggles, where any nonzero value means true; the other actions ignore it.
        switch (pkt.getAction()) {
            case PAY_UPKEEP -> handlePayUpkeep(player, plot, pkt.getLongArg());
            case SET_HOME -> handleSetHome(player, plot, data);
            case TELEPORT_HOME -> PlotTeleports.teleportToHome(player, plot);
            case RECLAIM -> handleReclaim(player, plot);
            case TOGGLE_SHOP_OPEN -> handleToggleShopOpen(player, plot, pkt.getLongArg() != 0L);
            case TOGGLE_AUTO_PAY -> handleToggleAutoPay(player, plot, data, pkt.getLongArg() != 0L);
            default -> { /* unknown action; ignore */ }
        }
        // Refresh the detail view so the player sees the post-action state.
        // If the plot no longer exists after the action, bounce back to My Plots instead.
        if (data.getPlotById(plot.getPlotId()) != null) {
            // Rebuilt from the same Plot object after the action, so the detail shows whatever
            // state the handler changed.
            MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
        } else {
            sendMyPlotsOpenPacket(player);
        }
    }

    /**
     * Adds a trusted player by name or removes one by UUID. ADD is refused when the list has
     * reached TRUSTED_CAP, the name is not online here, it is the sender, or the player is already
     * trusted; each refusal resends the detail screen.
     */
    public static void handleTrustChange(ServerPlayer player, C2STrustChange pkt) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(pkt.getPlotId());
        if (plot == null || !player.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(player, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
            return;
        }
        if (pkt.getOp() == C2STrustChange.Op.ADD) {
            int cap = MasuPlotsConfig.TRUSTED_CAP.get();
            // The cap is checked first, so a full list is reported even for a name that would also
            // fail later checks. Example: with a cap of 8 and 8 trusted, a ninth add is refused.
            if (plot.getTrustedPlayers().size() >= cap) {
                ChatNotice.send(player, "Trusted list full (" + cap + ").", ChatFormatting.YELLOW);
                MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
                return;
            }
            // Names resolve only through players currently online on this server, so an offline
            // player cannot be added.
            GameProfile resolved = resolveOnlineProfileByName(player.m_20194_(), pkt.getPlayerName());
            if (resolved == null) {
                ChatNotice.send(player, pkt.getPlayerName() + " must be online on this server to be trusted.", ChatFormatting.RED);
                MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
                return;
            }
            // Compared by UUID after resolution rather than by the typed name.
            if (resolved.getId().equals(player.m_142081_())) {
                ChatNotice.send(player, "You cannot trust yourself.", ChatFormatting.YELLOW);
                MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
                return;
            }
            if (plot.getTrustedPlayers().contains(resolved.getId())) {
                ChatNotice.send(player, resolved.getName() + " is already trusted on this plot.", ChatFormatting.YELLOW);
                MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
                return;
            }
            // Set add returns false when the UUID is already present, so the store is only marked
            // dirty when the set really changed.
            if (plot.getTrustedPlayers().add(resolved.getId())) {
                data.markChanged();
                ChatNotice.send(player, "Trusted " + resolved.getName() + ".", ChatFormatting.GREEN);
            }
        } else {
            // Removal uses the UUID sent with the packet, not a name, so offline trusted players
            // can still be removed; an absent UUID changes nothing and sends no notice.
            UUID target = pkt.getPlayerId();
            if (plot.getTrustedPlayers().remove(target)) {
                data.markChanged();
                ChatNotice.send(player, "Untrusted player.", ChatFormatting.GRAY);
            }
        }
        MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
    }

    /**
     * Starts a plot transfer to a named online player. The name is compared with the sender's own,
     * ignoring case, before any lookup; the offer itself is made by the transfer service, and the
     * detail screen is resent so an outgoing offer appears.
     */
    public static void handleTransferOffer(ServerPlayer player, C2STransferOffer pkt) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(pkt.getPlotId());
        if (plot == null || !player.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(player, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // The recipient is resolved on this server only, so they must be online here.
        if (player.m_36316_().getName().equalsIgnoreCase(pkt.getRecipientName())) {
            ChatNotice.send(player, "You cannot transfer a plot to yourself.", ChatFormatting.YELLOW);
            MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
            return;
        }
        // Lookup goes by name through the online player list of this server.
        ServerPlayer recipient = server.m_6846_().m_11255_(pkt.getRecipientName());
        if (recipient == null) {
            ChatNotice.send(player, "Recipient not online: " + pkt.getRecipientName(), ChatFormatting.RED);
            MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
            return;
        }
        // The transfer service receives the plot id rather than the Plot; the detail resend below
        // shows whatever outgoing offer it recorded.
        MasuPlots.getInstance().getTransferService().initiateTransfer(player, recipient, plot.getPlotId());
        MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
    }

    /**
     * Changes one per-plot flag bit. The bit is checked for shape, then against what this server
     * allows, before it is stored, broadcast and shown.
     */
    public static void handleSetFlag(ServerPlayer player, C2SSetFlag pkt) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(pkt.getPlotId());
        if (plot == null || !player.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(player, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
            return;
        }
        int flagBit = pkt.getFlagBit();
        // Reject any flag we don't recognise rather than OR-ing it onto the live mask;
        // only a single known bit may be changed per request.
        int knownBits = 3;
        // Accepts exactly one bit inside mask 3: values 1 and 2 pass, while 0, 3 (two bits set)
        // and 4 (outside the mask) are refused.
        if (flagBit == 0 || (flagBit & ~knownBits) != 0 || Integer.bitCount(flagBit) != 1) {
            ChatNotice.send(player, "Invalid flag.", ChatFormatting.RED);
            return;
        }
        // Server-level gates (config + server PvP setting) are enforced here too, so a
        // malformed packet can never persist a flag that is turned off on this server.
        if (!PlotFlags.mayChange(availableFlags(player.m_20194_()), flagBit, pkt.isEnabled())) {
            // The refusal text treats any bit other than FLAG_PVP as the mob flag, which holds
            // because only two bits can get this far.
            ChatNotice.send(player, flagBit == PlotFlags.FLAG_PVP
                    ? "PvP is turned off on this server." : "Mob spawning is turned off on this server.",
                    ChatFormatting.YELLOW);
            MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
            return;
        }
        // Stored only after both checks pass; the dirty mark makes the plot store save it.
        plot.setFlag(flagBit, pkt.isEnabled());
        data.markChanged();
        // Broadcast now so servers observing this plot pick up the new flag right away.
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
    }

    /**
     * Builds one My Plots row; the price is filled in only for a REPOSSESSED plot and is 0 for
     * every other state.
     */
    private static S2COpenMyPlots.OwnedPlotEntry buildOwnedEntry(Plot plot) {
        return new S2COpenMyPlots.OwnedPlotEntry(
                plot.getPlotId(),
                plot.getDisplayName(),
                plot.getState().name(),
                plot.getUpkeepBronze(),
                plot.getAccumulatedDebtBronze(),
                plot.getPrePaidCycles(),
                plot.getGraceEndsAtEpochMillis(),
                plot.getFrozenEndsAtEpochMillis(),
                plot.getRepossessionWindowEndsAtEpochMillis(),
                plot.getNextUpkeepDueEpochMillis(),
                plot.getState() == PlotState.REPOSSESSED ? plot.getPriceBronze() : 0L);
    }

    /** The optional-flag availability mask for this server -- both config and the server's PvP setting must allow. */
    private static int availableFlags(MinecraftServer server) {
        // A null server counts as PvP off when the availability mask is built.
        return PlotFlags.availableFlags(
                MasuPlotsConfig.ALLOW_PER_PLOT_PVP_FLAG.get(),
                server != null && server.m_129799_(),
                MasuPlotsConfig.ALLOW_PER_PLOT_MOBS_FLAG.get());
    }

    /**
     * Assembles the full Plot Detail packet for the viewer: footprint dimensions from the plot's
     * shape, the resolved home, trusted names, the viewer's total bronze available for payment,
     * shop and greeting fields, and any outgoing transfer offer with its remaining time.
     */
    private static S2COpenPlotDetail buildDetailPacket(Plot plot, ServerPlayer viewer) {
        PlotFootprint footprint = PlotFootprint.of(plot.getShape());
        BlockPos home = plot.resolveHomePosition();
        int trustedCap = MasuPlotsConfig.TRUSTED_CAP.get();
        List<S2COpenPlotDetail.TrustedPlayerEntry> trustedNames = new ArrayList<>();
        // Resolve every trusted UUID to a name (online first, then offline profile cache)
        // so the GUI shows readable names instead of hex UUIDs. Falls back to the abbreviated
        // UUID when the server has never seen the player.
        MinecraftServer server = viewer.m_20194_();
        // With no server the trusted list is sent empty while the cap is still sent.
        if (server != null) {
            // Snapshot the set first so we never iterate the live collection.
            List<UUID> trustedSnapshot = new ArrayList<>(plot.getTrustedPlayers());
            for (UUID uuid : trustedSnapshot) {
                String name = resolveNameByUuid(server, uuid);
                trustedNames.add(new S2COpenPlotDetail.TrustedPlayerEntry(uuid, name));
            }
        }
        // The balance is the viewer's; every caller in this class has already checked that the
        // viewer owns the plot.
        long bronzeBalance = PaymentResolver.totalAvailable(viewer).getBronzeUnits();
        // Surface an outgoing offer only when this plot is the one being transferred and the
        // plot's owner is the offerer.
        Optional<TransferOffers.Offer> outgoing = MasuPlots.getInstance().getTransferService()
                .liveOfferOnPlot(plot.getPlotId())
                .filter(o -> o.senderId().equals(plot.getOwner()));
        // One timestamp feeds the remaining-time calculation; with no outgoing offer the recipient
        // name is empty and the time 0.
        long now = System.currentTimeMillis();
        return new S2COpenPlotDetail(
                plot.getPlotId(),
                plot.getDisplayName(),
                plot.getState().name(),
                plot.getPriceBronze(),
                plot.getUpkeepBronze(),
                plot.getAccumulatedDebtBronze(),
                plot.getPrePaidCycles(),
                plot.getNextUpkeepDueEpochMillis(),
                plot.getGraceEndsAtEpochMillis(),
                plot.getFrozenEndsAtEpochMillis(),
                plot.getRepossessionWindowEndsAtEpochMillis(),
                footprint.widthX(),
                footprint.depthZ(),
                footprint.height(),
                plot.getShape().floorCount(),
                home,
                plot.getFlags(),
                availableFlags(viewer.m_20194_()),
                server != null && !server.m_7004_(),
                trustedNames,
                trustedCap,
                bronzeBalance,
                plot.isShopOpen(),
                plot.getShopMessage(),
                plot.isAutoPay(),
                plot.getGreetingTitle(),
                plot.getGreetingSubtitle(),
                outgoing.map(TransferOffers.Offer::recipientName).orElse(""),
                outgoing.map(o -> o.millisLeft(now)).orElse(0L));
    }

    /**
     * Opens the shop settings screen with the plot's current message and open state, only for a
     * plot the player owns.
     */
    public static void sendShopSettingsOpen(ServerPlayer player, UUID plotId) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(plotId);
        if (plot == null || !player.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(player, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
            sendMyPlotsOpenPacket(player);
            return;
        }
        MasuPlotsChannel.sendToPlayer(player, new S2COpenShopSettings(
                plot.getPlotId(), plot.getDisplayName(), plot.getShopMessage(), plot.isShopOpen()));
    }

    /**
     * Returns at most one entry, since the transfer service is asked for a single live offer for
     * the recipient; an offer whose plot has been deleted, or a missing hub level, gives an empty
     * list.
     */
    private static List<S2COpenMyPlots.TransferOfferEntry> collectIncomingOffers(ServerPlayer recipient) {
        List<S2COpenMyPlots.TransferOfferEntry> entries = new ArrayList<>();
        Optional<TransferOffers.Offer> offer = MasuPlots.getInstance().getTransferService().liveOfferFor(recipient);
        if (offer.isEmpty()) return entries;
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) return entries;
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(offer.get().plotId());
        if (plot == null) return entries;
        entries.add(new S2COpenMyPlots.TransferOfferEntry(
                plot.getPlotId(),
                plot.getDisplayName(),
                offer.get().senderName(),
                plot.getUpkeepBronze(),
                offer.get().expiresAtMillis()));
        return entries;
    }

    /**
     * Converts a bronze amount into upkeep cycles and pays them. Negative amounts are refused; a
     * negative cycle count from the timeline means the amount did not cover the accumulated debt.
     */
    private static void handlePayUpkeep(ServerPlayer player, Plot plot, long bronzeAmount) {
        if (bronzeAmount < 0) {
            ChatNotice.send(player, "Pay amount may not be negative.", ChatFormatting.YELLOW);
            return;
        }
        long cycles = UpkeepTimeline.cyclesCoveredBy(plot.toUpkeepLedger(), plot.getUpkeepBronze(), bronzeAmount);
        if (cycles < 0) {
            ChatNotice.send(player, "Pay at least the debt of " + plot.getAccumulatedDebtBronze() + " bronze.", ChatFormatting.YELLOW);
            return;
        }
        // Cycles here is zero or more; the state machine applies the payment.
        UpkeepStateMachine.payUpkeep(player, plot, cycles);
    }

    /**
     * Sets the plot's home to the block the player stands on, only in the hub dimension and only
     * when the plot found at that position is this same plot.
     */
    private static void handleSetHome(ServerPlayer player, Plot plot, PlotSavedData data) {
        boolean inHub = BlockProtection.isHubDimension(player.m_183503_());
        // Outside the hub no lookup is made, so under stays null and the request is refused.
        Plot under = inHub ? BlockProtection.findPlotAt(player.m_142538_()) : null;
        if (under == null || !under.getPlotId().equals(plot.getPlotId())) {
            ChatNotice.send(player, "Stand on " + plot.getDisplayName() + " to set its home.", ChatFormatting.YELLOW);
            return;
        }
        plot.setHomeOverride(player.m_142538_());
        data.markChanged();
        ChatNotice.send(player, "Home set on " + plot.getDisplayName() + ".", ChatFormatting.GREEN);
        // Push the new home to watching servers immediately so the next
        // teleport goes to the correct location.
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
    }

    /**
     * Opens or closes the shop while keeping its current message; the detail refresh in
     * handlePlotAction then shows the result.
     */
    private static void handleToggleShopOpen(ServerPlayer player, Plot plot, boolean desired) {
        // Delegate to ShopService.setShop so the shop checks stay in one place. We pass the
        // plot's existing message -- this path toggles the shop without typing a message.
        String existingMessage = plot.getShopMessage();
        ShopService.setShop(player, plot.getPlotId(), existingMessage, desired);
    }

    /**
     * Stores the auto-pay choice only when the plot's upkeep ledger reports the owned lifecycle;
     * otherwise nothing changes and the player is told why.
     */
    private static void handleToggleAutoPay(ServerPlayer player, Plot plot, PlotSavedData data, boolean desired) {
        // Auto-pay only makes sense while the plot is genuinely owner-paying.
        if (!plot.toUpkeepLedger().isOwnedLifecycle()) {
            ChatNotice.send(player, "Auto-pay applies only to a plot you are paying upkeep on.", ChatFormatting.YELLOW);
            return;
        }
        plot.setAutoPay(desired);
        data.markChanged();
        ChatNotice.send(player,
                desired
                        ? "Auto-pay on: upkeep for " + plot.getDisplayName() + " is taken from your coins when it is due or when you log in."
                        : "Auto-pay off: pay the upkeep for " + plot.getDisplayName() + " in Plot Detail before it is due.",
                ChatFormatting.GRAY);
    }

    /**
     * Buying back goes through the normal purchase service, so its price and checks apply; only
     * REPOSSESSED plots reach it.
     */
    private static void handleReclaim(ServerPlayer player, Plot plot) {
        if (plot.getState() != PlotState.REPOSSESSED) {
            ChatNotice.send(player, "That plot is not repossessed.", ChatFormatting.YELLOW);
            return;
        }
        MasuPlots.getInstance().getPurchaseService().attemptPurchase(player, plot.getPlotId());
    }

    /**
     * Empties the whole vault into the player's inventory. The vault is cleared first and whatever
     * does not fit is appended back, so each stack ends either in the inventory or back in the
     * vault.
     */
    private static void handleClaimVault(ServerPlayer player, ServerLevel hub) {
        if (player.m_183503_() != hub) {
            ChatNotice.send(player, "Return to the hub to claim your vault.", ChatFormatting.YELLOW);
            sendMyPlotsOpenPacket(player);
            return;
        }
        VaultSavedData vault = VaultSavedData.get(hub);
        if (!vault.hasAny(player.m_142081_())) {
            ChatNotice.send(player, "Your vault is empty.", ChatFormatting.GRAY);
            sendMyPlotsOpenPacket(player);
            return;
        }
        // claimAndClear hands over the stacks and leaves the player's vault empty; each stack is
        // then inserted in turn, and a partly fitting stack leaves a remainder.
        List<ItemStack> stacks = vault.claimAndClear(player.m_142081_());
        List<ItemStack> leftovers = new ArrayList<>();
        for (ItemStack stack : stacks) {
            ItemStack remaining = PlayerInventoryInsertion.insertReturningRemainder(player, stack);
            if (!remaining.m_41619_()) leftovers.add(remaining);
        }
        // The count in the warning is of leftover stacks, not items; one partly inserted stack
        // counts as one.
        if (leftovers.isEmpty()) {
            ChatNotice.send(player, "Vault contents transferred to your inventory.", ChatFormatting.GREEN);
        } else {
            // Player could not hold all items; restore the leftovers to the vault
            // and tell them to make room.
            vault.appendStacks(player.m_142081_(), leftovers);
            ChatNotice.send(player,
                    "Your inventory is full; " + leftovers.size() + " stacks stay in your vault.",
                    ChatFormatting.YELLOW);
        }
        // Marked dirty in both outcomes, since the clear and any re-append both changed the stored
        // data.
        vault.m_77762_();
        sendMyPlotsOpenPacket(player);
    }

    /**
     * Returns the profile of an online player with that name, or null for a null server, a null or
     * empty name, or no such player online.
     */
    private static GameProfile resolveOnlineProfileByName(MinecraftServer server, String name) {
        if (server == null || name == null || name.isEmpty()) return null;
        ServerPlayer target = server.m_6846_().m_11255_(name);
        return target == null ? null : target.m_36316_();
    }

    /**
     * Resolve a UUID to a human name for display. Prefers live names (online players), then
     * the server's profile cache, then an eight-character UUID prefix as a final
     * fallback so the GUI never shows a wholly opaque 32-hex blob.
     */
    private static String resolveNameByUuid(MinecraftServer server, UUID uuid) {
        // With no server a non-null UUID still gets its eight-character prefix, the part before
        // the first hyphen of the standard UUID text; a null UUID shows as a question mark.
        if (server == null || uuid == null) return uuid == null ? "?" : uuid.toString().substring(0, 8);
        ServerPlayer live = server.m_6846_().m_11259_(uuid);
        if (live != null) return live.m_36316_().getName();
        // Use the profile cache so trusted players who are offline still render
        // their username. Falls back to the UUID prefix when no cached name exists.
        Optional<GameProfile> cached = server.m_129927_().m_11002_(uuid);
        // A cached profile without a name falls through to the prefix.
        if (cached.isPresent() && cached.get().getName() != null) {
            return cached.get().getName();
        }
        return uuid.toString().substring(0, 8);
    }

    /**
     * Shared notice for each entry point that finds no hub level; callers return right after it.
     */
    private static void warnHubMissing(ServerPlayer player) {
        ChatNotice.send(player, "Hub world unavailable.", ChatFormatting.RED);
    }

    /** Clears the deferred-refresh queue and the favorites-prune throttle between sessions. */
    public static void clearSessionState() {
        // Dropping queued refreshes means none fire for a previous session's players; resetting
        // the timestamp makes the next trade-hub open prune at once.
        DEFERRED_STORES_REFRESHES.clear();
        lastFavoritesPruneEpochMillis = 0L;
    }

    // ---------------------------------------------------------------------
    // Stores buffet
    // ---------------------------------------------------------------------

    public static void sendStoresOpenPacket(ServerPlayer player) {
        // Opens Stores with no preselected shop, on the SHOPS tab.
        sendStoresOpenPacket(player, null);
    }

    /**
     * Local-side {@code /stores} entry point. Dispatches to the mirror path on play
     * servers (when {@link MasuPlotsConfig#IS_TRADE_HUB} is {@code false}) and to the
     * local registry on the trade hub.
     *
     * @param preselectPlotId if non-null, the client opens with this shop selected.
     */
    public static void sendStoresOpenPacket(ServerPlayer player, UUID preselectPlotId) {
        sendStoresOpenPacket(player, preselectPlotId, S2COpenStores.Tab.SHOPS);
    }

    /**
     * On a play server the request goes to the mirror path before the hub level is checked, so a
     * missing hub level only stops the trade-hub path.
     */
    public static void sendStoresOpenPacket(
            ServerPlayer player, UUID preselectPlotId, S2COpenStores.Tab initialTab) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        boolean isHub = MasuPlotsConfig.IS_TRADE_HUB.get();
        if (!isHub) {
            sendStoresOpenPacketFromMirror(player, preselectPlotId, initialTab);
            return;
        }
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        // Refresh the local snapshot if the last publish is older than 5s.
        SnapshotPublisher publisher = MasuPlots.getInstance().getSnapshotPublisher();
        // Refreshing first means the wares added to this packet are at most about five seconds old
        // whenever a publisher exists.
        if (publisher != null) publisher.refreshIfOlderThan(SNAPSHOT_REUSE_MILLIS);

        PlayerShopFavorites favorites = PlayerShopFavorites.get(hub);
        long now = System.currentTimeMillis();
        // Once a minute, drop favorite ids whose host plot has been deleted. Throttled so
        // we don't walk the plot store on every /stores open.
        if (now - lastFavoritesPruneEpochMillis >= FAVORITES_PRUNE_INTERVAL_MILLIS) {
            // Collects every live plot id so favorites pointing at deleted plots can be dropped.
            Set<UUID> livePlotIds = new HashSet<>();
            for (Plot livePlot : PlotSavedData.get(hub).getAllPlots()) {
                livePlotIds.add(livePlot.getPlotId());
            }
            favorites.pruneOrphanedFavorites(livePlotIds);
            lastFavoritesPruneEpochMillis = now;
        }
        // This player's favorites, used to mark each listed shop.
        Set<UUID> favoriteIds = favorites.getFavoritesForPlayer(player.m_142081_());

        List<S2COpenStores.ShopEntry> shops = new ArrayList<>();
        boolean truncated = false;
        // The size check runs before each add, so exactly 512 open shops pass without a warning,
        // while a 513th stops the loop with truncated set.
        for (Plot shop : ShopService.listOpenShops(hub)) {
            if (shops.size() >= MAX_SHOPS_IN_PACKET) {
                truncated = true;
                break;
            }
            // Owner names resolve in the same online, profile cache, UUID prefix order used for
            // trusted players.
            String ownerName = resolveNameByUuid(player.m_20194_(), shop.getOwner());
            BlockPos home = shop.resolveHomePosition();
            shops.add(new S2COpenStores.ShopEntry(
                    shop.getPlotId(),
                    shop.getDisplayName(),
                    ownerName,
                    shop.getShopMessage(),
                    home,
                    favoriteIds.contains(shop.getPlotId())));
        }
        if (truncated) {
            MasuPlots.LOGGER.warn(
                    "ShopService: shop count > {} -- truncating /stores packet for {}",
                    MAX_SHOPS_IN_PACKET, player.m_36316_().getName());
        }

        // Include the publisher's cached wares on the same packet so the {@code Wares}
        // tab opens with content on the trade hub.
        List<WareEntry> hubWares =
                publisher == null ? Collections.emptyList() : publisher.snapshotWares();
        // Per-request shuffle seed so each opening of the GUI gets its own visual order.
        long seed = now ^ player.m_142081_().getLeastSignificantBits();
        // The seed is the current millis XORed with the low 64 bits of the player's UUID, so two
        // players opening in the same millisecond get different seeds; the last argument is -1
        // here, while the mirror path passes the mirror's age or Long.MAX_VALUE.
        MasuPlotsChannel.sendToPlayer(player, new S2COpenStores(
                shops, seed, preselectPlotId, hubWares, initialTab, -1L));
    }

    /**
     * Play-server side of {@code /stores}: push whatever the local {@link SnapshotMirror}
     * currently holds, send a fresh {@link CrossProxyPayloads.RequestKind#BOTH} request to
     * the proxy so newer state shows up shortly, AND schedule a deferred refresh ~2s later so a
     * slow backend doesn't leave the player staring at a half-empty shops list.
     */
    private static void sendStoresOpenPacketFromMirror(
            ServerPlayer player, UUID preselectPlotId, S2COpenStores.Tab initialTab) {
        // The player sees the mirror's current state at once, before any reply to the request
        // below.
        pushMirrorStoresPacket(player, preselectPlotId, initialTab);
        // Asks the proxy for fresh shop and ware data for this player; the reply is not awaited
        // here.
        CrossProxyClient.requestStores(player.m_142081_(), CrossProxyPayloads.RequestKind.BOTH);
        // The later push gives that reply time to update the mirror before the screen is sent
        // again.
        scheduleDeferredStoresRefresh(player, preselectPlotId, initialTab);
    }

    /** Build a {@link S2COpenStores} from the mirror's current snapshot and ship it.
     *  Includes the mirror's age ({@code lastMirrorAgeMillis}) as a freshness hint, and
     *  the {@link SnapshotMirror}'s cached wares on the same packet
     *  so the {@code Wares} tab populates eagerly. */
    private static void pushMirrorStoresPacket(
            ServerPlayer player, UUID preselectPlotId, S2COpenStores.Tab initialTab) {
        // With no mirror the packet still goes out, with no shops, no wares and an age of
        // Long.MAX_VALUE.
        SnapshotMirror mirror = MasuPlots.getInstance().getSnapshotMirror();
        long seed = System.currentTimeMillis() ^ player.m_142081_().getLeastSignificantBits();
        List<S2COpenStores.ShopEntry> entries = new ArrayList<>();
        List<WareEntry> wares = Collections.emptyList();
        long lastMirrorAgeMillis = Long.MAX_VALUE;
        if (mirror != null) {
            // Play servers read favorites from localFavorites, the store tied to this server's own
            // level, rather than from the hub level.
            PlayerShopFavorites favorites = localFavorites(player);
            Set<UUID> favoriteIds = favorites.getFavoritesForPlayer(player.m_142081_());
            for (PlotSummary summary : mirror.snapshotPlots()) {
                // Only summaries listed as shops become entries; a null owner name is sent as an
                // empty string.
                if (!summary.isListedAsShop()) continue;
                entries.add(new S2COpenStores.ShopEntry(
                        summary.getPlotId(), summary.getName(),
                        summary.getOwnerName() == null ? "" : summary.getOwnerName(),
                        summary.getShopMessage(),
                        summary.getHomePos(),
                        favoriteIds.contains(summary.getPlotId())));
            }
            wares = mirror.snapshotWares();
            lastMirrorAgeMillis = mirror.getStaleAgeMillis();
        }
        MasuPlotsChannel.sendToPlayer(player, new S2COpenStores(
                entries, seed, preselectPlotId, wares, initialTab, lastMirrorAgeMillis));
    }

    /**
     * Schedule a single deferred push of the mirror state for {@code player} so the
     * buffet shows fresher data after the proxy reply has had time to land. At most one
     * refresh is pending per player.
     */
    private static void scheduleDeferredStoresRefresh(
            ServerPlayer player, UUID preselectPlotId, S2COpenStores.Tab initialTab) {
        // Nothing is queued when no server is available.
        MinecraftServer server = MasuPlots.getServer();
        if (server == null) return;
        // Drop any existing pending refresh for the same player so we don't queue piles.
        DEFERRED_STORES_REFRESHES.removeIf(r -> r.playerUuid.equals(player.m_142081_()));
        // Due 40 ticks after the current tick; the ticker sends it on the first END tick at or
        // past that number.
        DEFERRED_STORES_REFRESHES.add(new DeferredStoresRefresh(
                player.m_142081_(), preselectPlotId, initialTab,
                server.m_129921_() + 40)); // ~2s @ 20 TPS
    }

    /**
     * Reuses the full Stores open, so on a play server this also sends a new proxy request and
     * queues another deferred push.
     */
    public static void refreshWares(ServerPlayer player) {
        // Re-open the stores screen with the Wares tab preselected.
        sendStoresOpenPacket(player, null, S2COpenStores.Tab.WARES);
    }

    /**
     * Handles teleport, favorite and report actions from the Stores screen. Play servers go to
     * handleShopActionOnNonHub; on the trade hub the shop must still exist in the local plot
     * store, and each case except a teleport reopens Stores.
     */
    public static void handleShopAction(ServerPlayer player, C2SShopAction pkt) {
        boolean isHub = MasuPlotsConfig.IS_TRADE_HUB.get();
        if (!isHub) {
            handleShopActionOnNonHub(player, pkt);
            return;
        }
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot shop = data.getPlotById(pkt.getPlotId());
        if (shop == null) {
            ChatNotice.send(player, "That shop no longer exists.", ChatFormatting.YELLOW);
            sendStoresOpenPacket(player);
            return;
        }
        switch (pkt.getAction()) {
            // Teleport needs the shop to be listed still; any preview in progress is ended before
            // the move, and this case returns without reopening Stores.
            case TELEPORT -> {
                if (!shop.isListedAsShop()) {
                    ChatNotice.send(player, "That shop is no longer open.", ChatFormatting.YELLOW);
                    sendStoresOpenPacket(player);
                    return;
                }
                MasuPlots.getInstance().getPreviewService().endPreview(player);
                PlotTeleports.teleportToHome(player, shop);
                return;
            }
            case FAVORITE_TOGGLE -> {
                PlayerShopFavorites favorites = PlayerShopFavorites.get(hub);
                toggleFavorite(player, favorites, shop.getPlotId(), shop.getDisplayName());
            }
            case REPORT -> {
                PlayerShopFavorites favorites = PlayerShopFavorites.get(hub);
                ShopReportService.reportShop(player, ShopReportService.ReportTarget.of(shop), favorites);
            }
            default -> { }
        }
        sendStoresOpenPacket(player);
    }

    /**
     * Play-server counterpart working from the mirror's plot summary, which is null when the
     * mirror is missing or does not know the plot.
     */
    private static void handleShopActionOnNonHub(ServerPlayer player, C2SShopAction pkt) {
        SnapshotMirror mirror = MasuPlots.getInstance().getSnapshotMirror();
        PlotSummary summary = mirror == null ? null : mirror.findPlot(pkt.getPlotId());
        switch (pkt.getAction()) {
            case TELEPORT -> {
                // A null summary does not block teleport; only a summary that is known and no
                // longer listed does.
                if (summary != null && !summary.isListedAsShop()) {
                    ChatNotice.send(player, "That shop is no longer open.", ChatFormatting.YELLOW);
                    sendStoresOpenPacket(player);
                    return;
                }
                MasuPlots.getInstance().getPreviewService().endPreview(player);
                // Without the cross-proxy client loaded the player only gets a notice; either way
                // this case returns without reopening Stores.
                if (CrossProxyClient.isLoaded()) {
                    // Record the visit intent for the plot and send the player to the hub server.
                    CrossProxyClient.setVisitIntentAndTravel(
                            player, pkt.getPlotId(),
                            MasuPlotsConfig.HUB_SERVER_NAME.get(),
                            CrossProxyPayloads.VisitMode.TELEPORT_ONLY);
                } else {
                    ChatNotice.send(player, "Cross-proxy travel unavailable on this server.", ChatFormatting.YELLOW);
                }
                return;
            }
            case FAVORITE_TOGGLE -> {
                // The break leaves the switch and reaches the Stores reopen below, as a completed
                // toggle does.
                if (summary == null) {
                    ChatNotice.send(player, "That shop no longer exists.", ChatFormatting.YELLOW);
                    // skip to re-open
                    break;
                }
                PlayerShopFavorites favorites = localFavorites(player);
                toggleFavorite(player, favorites, summary.getPlotId(), summary.getName());
            }
            case REPORT -> {
                if (summary == null) {
                    ChatNotice.send(player, "That shop no longer exists.", ChatFormatting.YELLOW);
                    break;
                }
                PlayerShopFavorites favorites = localFavorites(player);
                ShopReportService.reportShop(player, ShopReportService.ReportTarget.of(summary), favorites);
            }
            default -> { }
        }
        // Reached by the favorite and report cases and by unknown actions.
        sendStoresOpenPacket(player);
    }

    /**
     * Favorites store tied to this server's own level, used on play servers in place of the hub
     * level's store.
     */
    private static PlayerShopFavorites localFavorites(ServerPlayer player) {
        return PlayerShopFavorites.get(player.m_20194_().m_129783_());
    }

    /**
     * Adds or removes one favorite; an add is refused once the player's count has reached
     * FAVORITES_CAP, while removing an existing favorite skips the cap check.
     */
    private static void toggleFavorite(
            ServerPlayer player, PlayerShopFavorites favorites, UUID plotId, String displayName) {
        boolean already = favorites.getFavoritesForPlayer(player.m_142081_()).contains(plotId);
        int cap = MasuPlotsConfig.FAVORITES_CAP.get();
        // Example: with a cap of 10 and 10 favorites, adding an eleventh is refused, but removing
        // one still works.
        if (!already && favorites.getFavoritesForPlayer(player.m_142081_()).size() >= cap) {
            ChatNotice.send(player, "You can favourite at most " + cap + " shops.", ChatFormatting.YELLOW);
            return;
        }
        // The message follows the result the store reports rather than the earlier contains check.
        boolean nowFaved = favorites.toggleFavorite(player.m_142081_(), plotId);
        ChatNotice.send(player,
                nowFaved ? "Added " + displayName + " to your favorites."
                         : "Removed " + displayName + " from your favorites.",
                nowFaved ? ChatFormatting.GOLD : ChatFormatting.GRAY);
    }

    // ---------------------------------------------------------------------
    // Shop configuration: message, open/closed, greeting.
    // ---------------------------------------------------------------------

    public static void handleSetShop(ServerPlayer player, C2SSetShop pkt) {
        // The hub level is checked here although ShopService gets only the plot id; the detail
        // resend below falls back to My Plots for a missing or foreign plot.
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        // Ownership and shop rules are left to ShopService.setShop.
        ShopService.setShop(player, pkt.getPlotId(), pkt.getMessage(), pkt.isOpen());
        // Refresh the detail view so the GUI sees the authoritative server-side toggle state.
        sendPlotDetailPacket(player, pkt.getPlotId());
    }

    /**
     * Set or clear the plot's greeting shown to visiting players. The title and subtitle are
     * cleaned and validated before storing; a greeting can only be set while the plot is
     * owned or in grace.
     */
    public static void handleSetGreeting(ServerPlayer player, C2SSetGreeting pkt) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            warnHubMissing(player);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(pkt.getPlotId());
        if (plot == null || !player.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(player, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
            sendMyPlotsOpenPacket(player);
            return;
        }
        // Any state other than OWNED or GRACE is refused and the detail screen resent.
        if (plot.getState() != PlotState.OWNED && plot.getState() != PlotState.GRACE) {
            ChatNotice.send(player, "A greeting can be set only while the plot is owned or in grace.",
                    ChatFormatting.YELLOW);
            MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
            return;
        }
        // Both parts are cleaned before validation, so the length limits apply to the cleaned
        // text.
        String title = PlotGreeting.clean(pkt.getTitle());
        String subtitle = PlotGreeting.clean(pkt.getSubtitle());
        // The single problem returned picks the message: TITLE_TOO_LONG gives the title text and
        // any other problem the subtitle text; a rejected greeting returns without resending the
        // detail screen.
        Optional<PlotGreeting.Problem> problem = PlotGreeting.validate(title, subtitle);
        if (problem.isPresent()) {
            ChatNotice.send(player,
                    problem.get() == PlotGreeting.Problem.TITLE_TOO_LONG
                            ? "The greeting title is at most 16 characters."
                            : "The greeting subtitle is at most 34 characters.",
                    ChatFormatting.YELLOW);
            return;
        }
        // The cleaned values are stored as they are; when isSet reports them as not set, the
        // player is told the greeting was removed.
        plot.setGreeting(title, subtitle);
        data.markChanged();
        ChatNotice.send(player,
                PlotGreeting.isSet(title, subtitle)
                        ? "Greeting saved for " + plot.getDisplayName() + "."
                        : "Greeting removed from " + plot.getDisplayName() + ".",
                ChatFormatting.GREEN);
        // Refresh the open detail screen so it shows the text just stored.
        MasuPlotsChannel.sendToPlayer(player, buildDetailPacket(plot, player));
    }
}
