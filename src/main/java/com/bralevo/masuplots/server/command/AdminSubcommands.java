/*
 * Registers and runs the admin branch of the plot command, gated by isAdmin, for authoring plot
 * shapes with the wand, editing plot price, upkeep and holograms, taking plots back from owners,
 * and managing player vaults and vacation tokens. Each executor resolves its plot through
 * OwnerSubcommands.resolvePlot, changes the Plot or saved data, persists through PlotSavedData on
 * the hub level, and tells clients through PlotSyncBroadcaster. Reset, delete and force_repo share
 * one order: the loaded-chunk gate, then contents drained to the owner's vault, then the refund,
 * then the ownership change, then a full hub save, then the broadcast. Every executor returns 1 on
 * success and 0 on refusal or failure, which Brigadier reports as the command result.
 */
package com.bralevo.masuplots.server.command;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.economy.AdminRefund;
import com.bralevo.masuplots.common.economy.CoinArithmetic;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.economy.RefundService;
import com.bralevo.masuplots.common.permission.PermissionHelper;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.persistence.VaultSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotRegion;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.protection.InteractionWhitelist;
import com.bralevo.masuplots.common.upkeep.PrepaidRepricing;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;
import com.bralevo.masuplots.server.item.PlotWandItem;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.npc.RealtorVillagerEntity;
import com.bralevo.masuplots.server.plot.PlotChunkTickets;
import com.bralevo.masuplots.server.plot.PlotVaultCapture;
import com.bralevo.masuplots.server.registry.ModEntities;
import com.bralevo.masuplots.server.registry.ModItems;
import com.bralevo.masuplots.server.shop.ShopService;
import com.bralevo.masuplots.server.upkeep.UpkeepStateMachine;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Admin command tree: /plot admin ...
 */
public final class AdminSubcommands {
    /**
     * Starts with a space so it can be appended straight after a sentence; reset trims the whole
     * admin message, and delete appends it after "Plot deleted.".
     */
    private static final String REPOSSESSED_NO_REFUND = " No refund: the plot was repossessed.";

    private AdminSubcommands() {}

    /**
     * Writes the hub level's saved data to disk immediately.
     */
    private static void forceFlushSavedData(ServerLevel hubLevel) {
        // Called by closeshop and the hologram commands, which write to disk at once; price,
        // upkeep and sim only mark the data changed and leave the write to a later save.
        hubLevel.m_8895_().m_78151_();
    }

    /**
     * Full vanilla save of the hub level.
     * Call AFTER every ticket drop in the operation has landed.
     */
    static void saveHubWithDrainedChunks(ServerLevel hubLevel) {
        // Reset, delete and force_repo call this after their vault drain and ownership change and
        // before the client broadcast, so the drained chunks and the plot data are on disk
        // together.
        hubLevel.m_8643_(null, false, hubLevel.f_8564_);
    }

    /**
     * Returns null after telling the admin, so callers only need to return 0 on null without
     * sending a message of their own.
     */
    private static ServerLevel requireHubLevel(ServerPlayer admin) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) ChatNotice.send(admin, "Hub world unavailable.", ChatFormatting.RED);
        return hubLevel;
    }

    /**
     * Permission predicate for the /plot admin tree.
     *
     * Player sources defer to {@link PermissionHelper#ADMIN}; any other source
     * needs vanilla op level 2.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        // Pattern matching binds the player only for player sources; console and command-block
        // sources fall through to the op-level check.
        if (source.m_81373_() instanceof ServerPlayer player) {
            return PermissionHelper.hasPermission(
                    player, PermissionHelper.ADMIN);
        }
        return source.m_6761_(2);
    }

    /**
     * The requires on the "admin" literal applies to the whole subtree, so a source that fails
     * isAdmin can neither see nor run any child. commit's upkeep argument admits -1 and passes it
     * unchanged to commitNewPlot, while the standalone price and upkeep commands floor their
     * amount at 0. Under delete, --ignore-unloaded exists only after --force, so an unforced
     * delete can never skip the loaded-chunk gate. sim delay is capped at 604800 seconds.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildAdminTree() {
        return Commands.m_82127_("admin")
                .requires(AdminSubcommands::isAdmin)
                // shape authoring with the plot wand:
                .then(Commands.m_82127_("newshape")
                        .executes(AdminSubcommands::executeNewShape))
                .then(Commands.m_82127_("finalize_piece")
                        .executes(ctx -> executeFinalizePiece(ctx, PlotWandItem.GROUND_PIECE_HEIGHT))
                        .then(Commands.m_82129_("height",
                                        IntegerArgumentType.integer(1))
                                .executes(ctx -> executeFinalizePiece(ctx,
                                        IntegerArgumentType.getInteger(ctx, "height")))))
                // floors get their own subtree (see FloorSubcommands).
                .then(FloorSubcommands.buildFloorTree())
                .then(Commands.m_82127_("commit")
                        .then(Commands.m_82129_("name",
                                        StringArgumentType.string())
                                .then(Commands.m_82129_("price", LongArgumentType.longArg(0))
                                        .then(Commands.m_82129_("upkeep", LongArgumentType.longArg(-1L))
                                                .executes(AdminSubcommands::executeCommit)))))
                .then(Commands.m_82127_("shape")
                        .then(Commands.m_82127_("clear")
                                .executes(AdminSubcommands::executeNewShape))
                        .then(Commands.m_82127_("modify")
                                .then(Commands.m_82129_("id", StringArgumentType.string())
                                        .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                        .executes(AdminSubcommands::executeShapeModify))))
                // price/upkeep take the plot id.
                .then(Commands.m_82127_("price")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .then(Commands.m_82129_("amount", LongArgumentType.longArg(0L))
                                        .executes(AdminSubcommands::executePrice))))
                .then(Commands.m_82127_("upkeep")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .then(Commands.m_82129_("amount", LongArgumentType.longArg(0L))
                                        .executes(AdminSubcommands::executeUpkeep))))
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .executes(ctx -> executeReset(ctx, false))
                                .then(Commands.m_82127_("--ignore-unloaded")
                                        .executes(ctx -> executeReset(ctx, true)))))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .executes(ctx -> executeDelete(ctx, false, false))
                                // --force: needed for owned plots. Without it,
                                // refuse if owner != null.
                                .then(Commands.m_82127_("--force")
                                        .executes(ctx -> executeDelete(ctx, true, false))
                                        .then(Commands.m_82127_("--ignore-unloaded")
                                                .executes(ctx -> executeDelete(ctx, true, true))))))
                .then(Commands.m_82127_("sim")
                        .then(Commands.m_82127_("upkeep")
                                .then(Commands.m_82129_("id", StringArgumentType.string())
                                        .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                        .executes(ctx -> executeSimUpkeep(ctx, 0))
                                        .then(Commands.m_82129_("delay_seconds",
                                                        IntegerArgumentType.integer(0, 604800))
                                                .executes(ctx -> executeSimUpkeep(ctx,
                                                        IntegerArgumentType.getInteger(ctx, "delay_seconds")))))))
                // force_repo runs with and without --ignore-unloaded
                // (same as reset/delete above).
                .then(Commands.m_82127_("force_repo")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .executes(ctx -> executeForceRepossess(ctx, false))
                                .then(Commands.m_82127_("--ignore-unloaded")
                                        .executes(ctx -> executeForceRepossess(ctx, true)))))
                .then(Commands.m_82127_("grant_token")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> grantToken(ctx, MasuPlotsConfig.VACATION_TOKEN_MAX_DAYS.get()))
                                .then(Commands.m_82129_("days", IntegerArgumentType.integer(1))
                                        .executes(ctx -> grantToken(ctx,
                                                IntegerArgumentType.getInteger(ctx, "days"))))))
                // vault ops (inspect / clear / grant).
                .then(Commands.m_82127_("vault")
                        .then(Commands.m_82127_("peek")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(AdminSubcommands::executeVaultPeek)))
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(AdminSubcommands::executeVaultClear)))
                        // give_hand moves the admin's held stack into the target's vault.
                        .then(Commands.m_82127_("give_hand")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(AdminSubcommands::executeVaultGiveHand))))
                .then(Commands.m_82127_("spawn_realtor")
                        .executes(AdminSubcommands::executeSpawnRealtor))
                .then(Commands.m_82127_("dump_wand")
                        .executes(AdminSubcommands::executeDumpWand))
                .then(Commands.m_82127_("closeshop")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .executes(AdminSubcommands::executeCloseShop)))
                .then(Commands.m_82127_("hologram")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("id", StringArgumentType.string())
                                        .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                        .executes(AdminSubcommands::executeHologramSetNoPos)
                                        .then(Commands.m_82129_("pos",
                                                        BlockPosArgument.m_118239_())
                                                .executes(AdminSubcommands::executeHologramSet))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("id", StringArgumentType.string())
                                        .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                        .executes(AdminSubcommands::executeHologramRemove))))
                // /plot admin reload -- re-reads the whitelist + recompiles its matchers.
                .then(Commands.m_82127_("reload")
                        .executes(AdminSubcommands::executeReload));
    }

    /** /plot admin closeshop <id>. Closes the plot's shop as admin, then flushes saved data. */
    private static int executeCloseShop(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // Only a successful close flushes; a refused close leaves saved data untouched and returns
        // 0.
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        boolean success = ShopService.closeShopByAdmin(admin, plot.getPlotId());
        if (success) {
            ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
            if (hubLevel != null) forceFlushSavedData(hubLevel);
            return 1;
        }
        return 0;
    }

    /** Hologram command -- no-pos branch (keeps existing override). */
    private static int executeHologramSetNoPos(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // Passing null makes doHologramSet keep whatever override the plot already has.
        return doHologramSet(context, null);
    }

    /** Hologram command with explicit BlockPos argument. */
    private static int executeHologramSet(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.m_118242_(context, "pos");
        return doHologramSet(context, pos);
    }

    /**
     * @param overridePos {@code null} = preserve the current override (no-pos branch);
     *     non-null = set to this absolute position.
     */
    private static int doHologramSet(CommandContext<CommandSourceStack> context, BlockPos overridePos)
            throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        // The hologram is enabled on every call; the position is replaced only when a pos argument
        // was given.
        plot.setHologramEnabled(true);
        if (overridePos != null) {
            plot.setHologramOverride(overridePos);
        }
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel != null) {
            // Without a hub level the in-memory plot is still changed and the admin still gets the
            // success message, but nothing is persisted or broadcast.
            PlotSavedData.get(hubLevel).m_77762_();
            forceFlushSavedData(hubLevel);
            PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        }
        // The message reports one of three cases: an explicit pos such as 10, 64, -3 gives "at 10,
        // 64, -3"; no pos with an existing override adds " (preserved)"; no pos and no override
        // gives "at plot centroid".
        String posDesc;
        if (overridePos != null) {
            posDesc = "at " + overridePos.m_123341_() + ", " + overridePos.m_123342_() + ", " + overridePos.m_123343_();
        } else if (plot.getHologramOverride() != null) {
            BlockPos existing = plot.getHologramOverride();
            posDesc = "at " + existing.m_123341_() + ", " + existing.m_123342_() + ", " + existing.m_123343_() + " (preserved)";
        } else {
            posDesc = "at plot centroid";
        }
        ChatNotice.send(admin,
                "Hologram for '" + plot.getDisplayName() + "' enabled " + posDesc + ".",
                ChatFormatting.GREEN);
        return 1;
    }

    /**
     * Disabling leaves any stored override in place, so a later set without pos restores the same
     * position.
     */
    private static int executeHologramRemove(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        plot.setHologramEnabled(false);
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel != null) {
            PlotSavedData.get(hubLevel).m_77762_();
            forceFlushSavedData(hubLevel);
            PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        }
        ChatNotice.send(admin,
                "Hologram for '" + plot.getDisplayName() + "' removed.",
                ChatFormatting.GREEN);
        return 1;
    }

    /**
     * Also reached through "shape clear", so both commands reset the wand held in hand the same
     * way; the boolean from the commit service becomes 1 or 0.
     */
    private static int executeNewShape(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        return MasuPlots.getInstance().getWandCommitService().resetWandStateInHand(admin) ? 1 : 0;
    }

    // floorHeight = how high the piece sits above the ground -- 0/omitted for a ground piece.
    private static int executeFinalizePiece(CommandContext<CommandSourceStack> context, int floorHeight)
            throws CommandSyntaxException {
        // floorHeight is GROUND_PIECE_HEIGHT when the height argument is omitted, or an explicit
        // value of at least 1.
        ServerPlayer admin = context.getSource().m_81375_();
        return MasuPlots.getInstance().getWandCommitService().finalizeWandPieceInHand(admin, floorHeight) ? 1 : 0;
    }

    /**
     * All validation of name, price and upkeep is left to commitNewPlot; this method only reads
     * the three arguments and maps its boolean result to 1 or 0.
     */
    private static int executeCommit(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        String displayName = StringArgumentType.getString(context, "name");
        long price = LongArgumentType.getLong(context, "price");
        long upkeep = LongArgumentType.getLong(context, "upkeep");
        return MasuPlots.getInstance().getWandCommitService().commitNewPlot(admin, displayName, price, upkeep) ? 1 : 0;
    }

    private static int executeShapeModify(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        ChatNotice.send(admin, "Shape modify is reserved for a later phase. Stand by.", ChatFormatting.YELLOW);
        return 1;
    }

    /**
     * The new price is broadcast even when there is no hub level, although in that case it is only
     * marked changed in memory if at all.
     */
    private static int executePrice(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        long amount = LongArgumentType.getLong(context, "amount");
        plot.setPriceBronze(amount);
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel != null) PlotSavedData.get(hubLevel).markChanged();
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        ChatNotice.send(admin, "Price updated to " + amount + " bronze.", ChatFormatting.GREEN);
        return 1;
    }

    private static int executeUpkeep(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        long amount = LongArgumentType.getLong(context, "amount");
        // The old rate must be read before setUpkeepBronze, because PrepaidRepricing.of compares
        // old and new rates for the cycles already prepaid.
        long upkeepBefore = plot.getUpkeepBronze();
        plot.setUpkeepBronze(amount);
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel != null) PlotSavedData.get(hubLevel).markChanged();
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        ChatNotice.send(admin, "Upkeep updated to " + amount + " bronze.", ChatFormatting.GREEN);
        // Tell the admin how the new rate affects already prepaid cycles, if it does.
        PrepaidRepricing.of(plot.getPrePaidCycles(), upkeepBefore, amount)
                .ifPresent(repricing -> ChatNotice.send(admin,
                        repricing.describe(plot.getDisplayName()), ChatFormatting.YELLOW));
        // Notify the owner if online.
        if (plot.getOwner() != null) {
            ServerPlayer ownerPlayer = context.getSource().m_81377_().m_6846_()
                    .m_11259_(plot.getOwner());
            if (ownerPlayer != null) {
                ChatNotice.send(ownerPlayer,
                        "Upkeep on " + plot.getDisplayName() + " changed to " + amount + " bronze.",
                        ChatFormatting.YELLOW);
            }
        }
        return 1;
    }

    /**
     * Admin reset: resets the plot to factory state (terrain restored from the factory
     * snapshot when possible, contents drained to the owner's vault), refunds the owner
     * per {@link AdminRefund}, clears ownership and notifies admin and owner.
     */
    private static int executeReset(CommandContext<CommandSourceStack> context, boolean ignoreUnloaded) throws CommandSyntaxException {
        // ignoreUnloaded is true only for the "--ignore-unloaded" literal and is passed straight
        // to the loaded-chunk gate.
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        // All three conditions must hold for the no-op; an unowned AVAILABLE plot that still has a
        // factory snapshot goes on to restore its terrain.
        if (plot.getOwner() == null
                && plot.getState() == PlotState.AVAILABLE
                && plot.getFactorySnapshotId() == null) {
            ChatNotice.send(admin,
                    "Plot is already in factory state (no owner, no snapshot). Nothing to do.",
                    ChatFormatting.GRAY);
            return 1; // soft success
        }

        // The owner is captured before resetToFactory and clearOwnership, since it names the vault
        // that receives the contents and the refund recipient.
        UUID ownerId = plot.getOwner();

        ServerLevel level = requireHubLevel(admin);
        if (level == null) return 0;
        // refuseUnlessLoaded returns true when the command must stop, so nothing has been drained
        // or refunded when this returns 0.
        if (
                PlotChunkTickets.refuseUnlessLoaded(
                        admin, level, plot, ignoreUnloaded, PlotRegion.whole(plot.getShape()))) return 0;

        // The result carries both the outcome kind and how many stacks went to the owner's vault,
        // which the messages below report.
        PlotVaultCapture.ResetResult reset = PlotVaultCapture.resetToFactory(plot, ownerId);

        // The refund is computed before clearOwnership below.
        long refundBronze = ownerRefundBronze(plot);
        // ownerPlayer is null both for an unowned plot and for an owner not found online; the
        // refund call and the messages handle each case.
        ServerPlayer ownerPlayer = ownerId == null ? null
                : context.getSource().m_81377_().m_6846_().m_11259_(ownerId);
        // refunded and repossessed both read owner and state before clearOwnership changes them.
        boolean refunded = ownerId != null && refundBronze > 0L;
        boolean repossessed = ownerId != null && plot.getState() == PlotState.REPOSSESSED;
        // For an owner who is not online, RefundService takes the vault path, and the admin
        // message below says "(offline, to vault)".
        if (refunded) {
            RefundService.refundOnlineOrToVault(ownerPlayer, ownerId, MoneyAmount.ofBronze(refundBronze));
        }

        // Ownership is cleared only after the refund has been computed and paid from the old
        // owner's figures.
        plot.clearOwnership();
        // Clears any pending admin flag for this plot id from the upkeep cycler, so a released
        // plot no longer needs attention.
        MasuPlots.getInstance().getUpkeepCycler().clearAdminAttention(plot.getPlotId());
        PlotSavedData.get(level).markChanged();
        // Saves only after the drain in resetToFactory, matching the requirement in
        // saveHubWithDrainedChunks.
        saveHubWithDrainedChunks(level);
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);

        // The switch expression must cover every outcome constant; adding one to the enum stops
        // compilation until a message is added here.
        String outcome = switch (reset.outcome()) {
            case RESTORED -> "Terrain restored from factory snapshot. ";
            case NO_SNAPSHOT -> "No factory snapshot: blocks left as they are, inventories drained. ";
            case SNAPSHOT_UNREADABLE -> "Factory snapshot unreadable (see log): blocks left as they are, inventories drained. ";
        };
        // Only a RESTORED outcome is shown green; a missing or unreadable snapshot is yellow
        // because the blocks were left as they were.
        ChatFormatting color = reset.restored() ? ChatFormatting.GREEN : ChatFormatting.YELLOW;
        // Example: a restore that moved 3 stacks and refunded an offline owner 500 bronze reads
        // "Plot reset. Terrain restored from factory snapshot. Moved 3 stacks to the owner's
        // vault. Refunded 500 bronze (offline, to vault)."; trim drops the trailing space when the
        // optional parts are empty.
        ChatNotice.send(admin, ("Plot reset. " + outcome
                        + (reset.stacksMovedToVault() > 0 ? "Moved " + reset.stacksMovedToVault() + " stacks to the owner's vault. " : "")
                        + (refunded ? "Refunded " + refundBronze + " bronze"
                        + (ownerPlayer == null ? " (offline, to vault)." : ".") : "")
                        + (repossessed ? REPOSSESSED_NO_REFUND : ""))
                .trim(), color);
        // Tell the owner, if online, that their plot was released.
        if (ownerPlayer != null) {
            // The refund sentence is empty for a zero refund, so trim removes the trailing space
            // left by the earlier sentences.
            ChatNotice.send(ownerPlayer, (plot.getDisplayName() + " was released by an admin. "
                    + (reset.stacksMovedToVault() > 0 ? "Your items are in your vault (press J to claim). " : "")
                    + refundSentence(refundBronze)).trim(), ChatFormatting.YELLOW);
        }
        return 1;
    }

    /** Bronze the outgoing owner is refunded by a reset/delete -- one rule for both paths. */
    private static long ownerRefundBronze(Plot plot) {
        // The state, the price actually paid, the upkeep rate and the prepaid cycle count are all
        // passed in, so AdminRefund alone decides the amount, including any zero case.
        return AdminRefund.bronzeFor(
                plot.getState(), plot.getPaidPriceBronze(),
                plot.getUpkeepBronze(), plot.getPrePaidCycles());
    }

    /** The owner-facing money half of a takeover notice. */
    private static String refundSentence(long refundBronze) {
        // Returns the empty string for zero or less, so callers can append it unconditionally and
        // trim.
        return refundBronze > 0L ? "You were refunded " + refundBronze + " bronze." : "";
    }

    /**
     * Deletes a plot: for an owned plot (needs --force) drains its contents to the owner's
     * vault and refunds the owner, then removes the plot from the saved data and the index,
     * deletes its factory snapshot and saves the hub level.
     */
    private static int executeDelete(CommandContext<CommandSourceStack> context,
                                     boolean force, boolean ignoreUnloaded) throws CommandSyntaxException {
        // An unowned plot needs no --force and skips the drain, the refund and the chunk gate
        // entirely.
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;

        // Returns 0 with no change, so a mistyped delete on an owned plot leaves it intact.
        if (plot.getOwner() != null && !force) {
            ChatNotice.send(admin,
                    "Plot is owned. Use --force to delete (auto-refund + vault).",
                    ChatFormatting.YELLOW);
            return 0;
        }

        ServerLevel level = requireHubLevel(admin);
        if (level == null) return 0;
        // Read once and reused for the chunk gate, the drain, the refund and the repossessed flag.
        UUID ownerId = plot.getOwner();
        // The loaded-chunk gate only applies to owned plots, whose contents get drained.
        if (
                ownerId != null && PlotChunkTickets.refuseUnlessLoaded(
                        admin, level, plot, ignoreUnloaded, PlotRegion.whole(plot.getShape()))) return 0;
        int stacksMoved = 0;
        // Computed before removePlot, while the plot's state still reflects its owner.
        boolean repossessed = ownerId != null
                && plot.getState() == PlotState.REPOSSESSED;
        if (ownerId != null) {
            // The drain runs before the refund, and both run before the plot leaves saved data.
            stacksMoved = PlotVaultCapture.drainContentsToVault(plot, ownerId);
            ServerPlayer ownerPlayer = context.getSource().m_81377_().m_6846_()
                    .m_11259_(ownerId);
            // Same refund rule as reset; a zero or negative result sends no money, and
            // refundSentence then adds nothing to the owner's notice.
            long refundBronze = ownerRefundBronze(plot);
            if (refundBronze > 0L) {
                RefundService.refundOnlineOrToVault(
                        ownerPlayer, ownerId, MoneyAmount.ofBronze(refundBronze));
            }
            if (ownerPlayer != null) {
                ChatNotice.send(ownerPlayer, (plot.getDisplayName() + " was deleted by an admin. "
                        + (stacksMoved > 0 ? "Your items are in your vault (press J to claim). " : "")
                        + refundSentence(refundBronze)).trim(), ChatFormatting.YELLOW);
            }
        }
        // Removal from saved data comes first; the index and the snapshot store are each skipped
        // when MasuPlots returns null for them.
        PlotSavedData.get(level).removePlot(plot.getPlotId());
        if (MasuPlots.getInstance().getPlotIndex() != null) {
            MasuPlots.getInstance().getPlotIndex().remove(plot);
        }
        // Delete the factory snapshot if present.
        if (plot.getFactorySnapshotId() != null && MasuPlots.getInstance().getSnapshotStore() != null) {
            MasuPlots.getInstance().getSnapshotStore().deleteSnapshot(plot.getFactorySnapshotId());
        }
        MasuPlots.getInstance().getUpkeepCycler().clearAdminAttention(plot.getPlotId());
        // Saved after removal and drain so the persisted state no longer contains the plot.
        saveHubWithDrainedChunks(level);
        // Uses the removal broadcast rather than the update broadcast, since the plot no longer
        // exists.
        PlotSyncBroadcaster.broadcastPlotRemoved(plot);
        ChatNotice.send(admin, "Plot deleted."
                        + (stacksMoved > 0 ? " Moved " + stacksMoved + " stacks to the owner's vault." : "")
                        + (repossessed ? REPOSSESSED_NO_REFUND : ""),
                ChatFormatting.GREEN);
        return 1;
    }

    /** /plot admin sim upkeep <id> [delay_seconds] -- sets the next upkeep due time to one second ago (or to now + delay when nonzero). */
    private static int executeSimUpkeep(CommandContext<CommandSourceStack> context, int delaySeconds)
            throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        // With delay 0 the due time is now minus 1000 ms, already past; with delay 60 it is now
        // plus 60000 ms. delaySeconds * 1000L is long arithmetic, so the maximum 604800 gives
        // 604800000 without overflow.
        plot.setNextUpkeepDueEpochMillis(System.currentTimeMillis()
                + (delaySeconds == 0 ? -1000L : delaySeconds * 1000L));
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        // Only marked changed here; the cycler reads the new due time from the plot, and nothing
        // is broadcast.
        if (hubLevel != null) PlotSavedData.get(hubLevel).markChanged();
        ChatNotice.send(admin,
                delaySeconds == 0 ? "Upkeep cycle forced for next tick."
                        : "Upkeep cycle due in " + delaySeconds + " seconds.",
                ChatFormatting.GREEN);
        return 1;
    }

    private static int grantToken(CommandContext<CommandSourceStack> context, int days) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        // The target comes from the player argument; the admin only receives the confirmation.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        // Clamp to [1, configured max days].
        int clampedDays = Math.max(1, Math.min(days, MasuPlotsConfig.VACATION_TOKEN_MAX_DAYS.get()));
        ItemStack token = new ItemStack(ModItems.VACATION_TOKEN.get());
        // The day count is stored in the stack's tag under "Days".
        token.m_41784_().m_128405_("Days", clampedDays);
        // If m_36054_ reports that the token could not be added, the same stack is passed to
        // m_36176_ instead.
        if (!target.m_150109_().m_36054_(token)) {
            target.m_36176_(token, false);
        }
        // Example: 30 requested and 14 granted gives " (clamped from 30)"; an unclamped grant adds
        // nothing.
        String suffix = clampedDays == days ? "" : " (clamped from " + days + ")";
        ChatNotice.send(admin,
                "Granted vacation token (" + clampedDays + " days)" + suffix + " to "
                        + target.m_36316_().getName(),
                ChatFormatting.GREEN);
        return 1;
    }

    private static int executeSpawnRealtor(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        // Uses the ServerLevel taken from the admin through m_183503_, not the hub level from
        // MasuPlots, so the realtor appears wherever the admin is.
        ServerLevel level = admin.m_183503_();
        RealtorVillagerEntity entity = ModEntities.REALTOR_VILLAGER.get().m_20615_(level);
        // Creation can return null, in which case nothing is added to the level.
        if (entity == null) {
            ChatNotice.send(admin, "Failed to spawn realtor.", ChatFormatting.RED);
            return 0;
        }
        // Given the admin's three coordinates and two angles before m_7967_ adds it to the level.
        entity.m_7678_(admin.m_20185_(), admin.m_20186_(), admin.m_20189_(),
                admin.m_146908_(), admin.m_146909_());
        level.m_7967_(entity);
        ChatNotice.send(admin, "Realtor spawned.", ChatFormatting.GREEN);
        return 1;
    }

    /**
     * Force-repossess: drains the plot's contents to the owner's vault, refunds unused
     * prepaid upkeep, moves the upkeep timeline to repossession, force-closes the shop
     * and notifies admin and owner. Terrain is NOT restored here.
     */
    private static int executeForceRepossess(CommandContext<CommandSourceStack> context,
                                             boolean ignoreUnloaded) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, admin);
        if (plot == null) return 0;
        // Refused without change, since there is no owner to receive the contents or a refund.
        if (plot.getOwner() == null) {
            ChatNotice.send(admin, "Plot is not owned; nothing to repossess.", ChatFormatting.YELLOW);
            return 0;
        }
        ServerLevel level = requireHubLevel(admin);
        if (level == null) return 0;
        // Same gate as reset; true means stop before anything is drained.
        if (PlotChunkTickets.refuseUnlessLoaded(
                admin, level, plot, ignoreUnloaded, PlotRegion.whole(plot.getShape()))) return 0;

        // Vault first, refund second; the owner is read once for both.
        UUID ownerId = plot.getOwner();
        // Drain happens before the refund and before the ledger change, using the owner captured
        // just above.
        int stacksMoved = PlotVaultCapture.drainContentsToVault(plot, ownerId);
        // Refund the upkeep of every unused prepaid cycle.
        long unusedPrePaidBronze =
                CoinArithmetic.saturatingMultiply(plot.getUpkeepBronze(), plot.getPrePaidCycles());
        // Example: an upkeep of 50 bronze with 3 prepaid cycles refunds 150; zero prepaid cycles
        // or zero upkeep sends nothing. Unlike reset and delete, this path uses the plain product
        // rather than AdminRefund.
        if (unusedPrePaidBronze > 0L) {
            RefundService.refundOnlineOrToVault(
                    context.getSource().m_81377_().m_6846_().m_11259_(ownerId),
                    ownerId,
                    MoneyAmount.ofBronze(unusedPrePaidBronze));
        }

        // UpkeepTimeline builds the post-repossession ledger from the current ledger, the current
        // time and the plot's periods, and applyUpkeepLedger writes it back onto the plot.
        plot.applyUpkeepLedger(UpkeepTimeline.afterRepossession(
                plot.toUpkeepLedger(), System.currentTimeMillis(), UpkeepStateMachine.periodsFor(plot)));
        // The shop is closed after the state change, as a consequence of that transition.
        ShopService.forceCloseOnStateTransition(plot);
        PlotSavedData.get(level).markChanged();
        saveHubWithDrainedChunks(level);
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        ChatNotice.send(admin, "Force-repossessed " + plot.getDisplayName()
                        + ". Moved " + stacksMoved + " stacks to the owner's vault."
                        + " State -> REPOSSESSED.",
                ChatFormatting.GREEN);
        // sendIfOnline looks up the owner itself, so an offline owner gets no message; the items
        // and any refund still sit in their vault.
        ChatNotice.sendIfOnline(context.getSource().m_81377_(), ownerId,
                plot.getDisplayName() + " was force-repossessed by an admin. "
                        + (stacksMoved > 0 ? "Your items are in your vault (press J to claim). " : "")
                        + "You can reclaim the plot during the repossession window.",
                ChatFormatting.YELLOW);
        return 1;
    }

    // --- admin vault ops (inspect, clear, grant) ---

    private static int executeVaultPeek(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        // Only online players can be given through the player argument, so an offline player's
        // vault cannot be inspected here.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return 0;
        VaultSavedData vaultData = VaultSavedData.get(hubLevel);
        // Nothing in this method writes back to the vault data.
        List<ItemStack> stacks = vaultData.peekStacks(target.m_142081_());
        if (stacks.isEmpty()) {
            ChatNotice.send(admin, target.m_36316_().getName() + "'s vault is empty.",
                    ChatFormatting.GRAY);
            return 1;
        }
        ChatNotice.send(admin,
                target.m_36316_().getName() + "'s vault (" + stacks.size() + " stacks):",
                ChatFormatting.GOLD);
        // Cap the chat dump at 32 stacks.
        int previewCount = Math.min(stacks.size(), 32);
        for (int i = 0; i < previewCount; i++) {
            ItemStack stack = stacks.get(i);
            // Entries are numbered from 1 and show count and display name, one chat line per
            // stack.
            admin.m_6352_(
                    new TextComponent("  " + (i + 1) + ". " + stack.m_41613_() + "x "
                            + stack.m_41786_().getString())
                            .m_130940_(ChatFormatting.GRAY),
                    admin.m_142081_());
        }
        if (stacks.size() > previewCount) {
            admin.m_6352_(
                    new TextComponent("  ... and " + (stacks.size() - previewCount) + " more.")
                            .m_130940_(ChatFormatting.DARK_GRAY),
                    admin.m_142081_());
        }
        return 1;
    }

    private static int executeVaultClear(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return 0;
        VaultSavedData vaultData = VaultSavedData.get(hubLevel);
        // claimAndClear returns the prior contents and clears the vault.
        List<ItemStack> cleared = vaultData.claimAndClear(target.m_142081_());
        // The returned list is only counted and passed to no one, so the cleared stacks leave the
        // game.
        ChatNotice.send(admin,
                "Cleared " + cleared.size() + " stacks from "
                        + target.m_36316_().getName() + "'s vault.",
                ChatFormatting.GREEN);
        return 1;
    }

    private static int executeVaultGiveHand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        // Only the main-hand stack is granted.
        ItemStack held = admin.m_21205_();
        if (held.m_41619_()) {
            ChatNotice.send(admin, "Hold an item to grant.", ChatFormatting.YELLOW);
            return 0;
        }
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return 0;
        // The copy is what goes to the vault, so zeroing the original afterwards does not empty
        // the deposited stack.
        ItemStack copy = held.m_41777_();
        // Empty the admin's hand BEFORE the vault append. If the append throws,
        // the stack is gone and the loss is logged below.
        held.m_41764_(0);
        VaultSavedData vaultData = VaultSavedData.get(hubLevel);
        try {
            // A single-element list is used because appendStacks takes a list.
            vaultData.appendStacks(target.m_142081_(), Collections.singletonList(copy));
        } catch (RuntimeException e) {
            MasuPlots.LOGGER.error(
                    "vault give_hand: appendStacks threw -- admin {} lost their held stack of {} without" +
                            " a vault deposit.",
                    admin.m_36316_().getName(),
                    copy.m_41786_().getString(),
                    e);
            ChatNotice.send(admin, "Deposit failed; see server log.", ChatFormatting.RED);
            return 0;
        }
        ChatNotice.send(admin,
                "Granted " + copy.m_41613_() + "x " + copy.m_41786_().getString()
                        + " to " + target.m_36316_().getName() + "'s vault.",
                ChatFormatting.GREEN);
        // The target gets a generic notice without the item name or count.
        ChatNotice.send(target,
                "An admin sent items to your vault. Use /plot and check the Vault tab.",
                ChatFormatting.YELLOW);
        return 1;
    }

    /** Diagnostic: dump the plot wand's NBT state non-mutating (hand or offhand; neither → prompt). */
    private static int executeDumpWand(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        // The main hand is checked first and the offhand only when the main hand is not a plot
        // wand.
        ItemStack wand = admin.m_21205_();
        if (!wand.m_150930_(ModItems.PLOT_WAND.get())) {
            wand = admin.m_21206_();
        }
        if (!wand.m_150930_(ModItems.PLOT_WAND.get())) {
            ChatNotice.send(admin, "Hold the plot wand to dump its state.",
                    ChatFormatting.YELLOW);
            return 0;
        }
        // Each piece and the current piece are flat int arrays of x,z pairs, so a length of 6
        // means 3 vertices.
        List<int[]> pieces = PlotWandItem.readPieces(wand);
        int[] currentPiece = PlotWandItem.readCurrentPiece(wand);
        ChatNotice.send(admin,
                "Wand state: " + pieces.size() + " finalized piece(s), "
                        + (currentPiece.length / 2) + " vertices in current piece.",
                ChatFormatting.GOLD);
        // Nothing is written back to the wand; every read here only reports its state.
        int[] pieceHeights = PlotWandItem.readPieceHeights(wand);
        for (int pieceIndex = 0; pieceIndex < pieces.size(); pieceIndex++) {
            int[] piece = pieces.get(pieceIndex);
            // A piece with no stored height entry is shown as a ground piece.
            int floorHeight = pieceIndex < pieceHeights.length ? pieceHeights[pieceIndex] : PlotWandItem.GROUND_PIECE_HEIGHT;
            StringBuilder line = new StringBuilder("  piece ").append(pieceIndex + 1)
                    .append(floorHeight == PlotWandItem.GROUND_PIECE_HEIGHT ? " (ground)"
                            : " (floor " + floorHeight + " high)").append(": ");
            // Example: piece {0,0,5,0,5,5} prints "(0,0) -> (5,0) -> (5,5)".
            for (int v = 0; v < piece.length / 2; v++) {
                if (v > 0) line.append(" -> ");
                line.append("(").append(piece[v * 2]).append(",")
                    .append(piece[v * 2 + 1]).append(")");
            }
            admin.m_6352_(
                    new TextComponent(line.toString()).m_130940_(ChatFormatting.GRAY),
                    admin.m_142081_());
        }
        // The current piece is listed only when it holds at least one full x,z pair.
        if (currentPiece.length >= 2) {
            StringBuilder line = new StringBuilder("  current: ");
            for (int v = 0; v < currentPiece.length / 2; v++) {
                if (v > 0) line.append(" -> ");
                line.append("(").append(currentPiece[v * 2]).append(",")
                    .append(currentPiece[v * 2 + 1]).append(")");
            }
            admin.m_6352_(
                    new TextComponent(line.toString()).m_130940_(ChatFormatting.AQUA),
                    admin.m_142081_());
        }
        return 1;
    }

    private static int executeReload(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().m_81375_();
        // Re-reads the interaction whitelist and recompiles its matchers.
        InteractionWhitelist.reload();
        ChatNotice.send(admin, "Config reloaded. Interaction whitelist recompiled.", ChatFormatting.GREEN);
        return 1;
    }
}
