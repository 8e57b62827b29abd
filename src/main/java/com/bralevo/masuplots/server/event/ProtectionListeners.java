package com.bralevo.masuplots.server.event;

import com.bralevo.masuplots.common.inventory.PlayerInventoryInsertion;
import com.bralevo.masuplots.common.permission.PermissionHelper;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.protection.BlockProtection;
import com.bralevo.masuplots.common.protection.InteractionWhitelist;
import com.bralevo.masuplots.common.protection.ProtectionRules;
import com.bralevo.masuplots.common.protection.StorageMinecartHome;
import com.bralevo.masuplots.mixin.AbstractArrowAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.event.world.PistonEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge event handlers that enforce plot protection: block edits, block and
 * entity interaction, fluids, explosions, pistons, neighbour updates, attacks
 * and projectiles are cancelled when the acting player or entity may not
 * perform them.
 */
public final class ProtectionListeners {

    // ------------------------------------------------------------- minecart home

    /**
     * Stamps any storage minecart joining the hub dimension on the server with
     * its home, unless it already carries one.
     */
    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // The client-side level, a non-minecart entity or a level outside the hub each return
        // early, so only storage minecarts joining the hub get a home.
        if (event.getWorld().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractMinecartContainer minecart)) {
            return;
        }
        if (!BlockProtection.isHubDimension(event.getWorld())) {
            return;
        }
        // A minecart that already has a home keeps it, so re-joining the world does not move it.
        StorageMinecartHome.stampIfAbsent(minecart);
    }

    // ------------------------------------------------------------------ blocks

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Every break is checked, whoever breaks it; a refused break is cancelled outright.
        if (!BlockProtection.canModify(event.getPlayer(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // A placement with no entity is never cancelled here.
        Entity placer = event.getEntity();
        BlockPos placedAt = event.getPos();

        // Players are checked against their own modify rights; other entities
        // against the entity rule.
        if (placer instanceof Player player) {
            // A hopper or a chest half may also not be placed where it would
            // connect to another owner's blocks.
            if (!BlockProtection.canModify(player, placedAt)
                    || isHopperUnderAnotherOwner(player, event)
                    || isChestPairedAcrossOwners(player, event)) {
                event.setCanceled(true);
            }
        } else if (placer != null && !BlockProtection.canEntityModifyAt(placer, placedAt)) {
            event.setCanceled(true);
        }
    }

    /**
     * Whether the placed block is a hopper that may not pull from the block
     * above it.
     *
     * <p>Only server players are checked; players carrying
     * {@link com.bralevo.masuplots.common.permission.PermissionHelper#BYPASS_PROTECTION}
     * are exempt.</p>
     */
    private static boolean isHopperUnderAnotherOwner(Player player, BlockEvent.EntityPlaceEvent event) {
        if (!(event.getPlacedBlock().m_60734_() instanceof HopperBlock)) {
            return false;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (PermissionHelper.hasPermission(serverPlayer, PermissionHelper.BYPASS_PROTECTION)) {
            return false;
        }
        // The position checked is the block directly above the placed hopper, as the method
        // comment describes.
        return !BlockProtection.mayHopperPullFrom(
                event.getWorld(), event.getPos(), event.getPos().m_7494_());
    }

    /**
     * Whether the placed block is half of a double chest whose partner half
     * lies under a different owner key.
     *
     * <p>Only server players are checked; players carrying the bypass
     * permission are exempt.</p>
     */
    private static boolean isChestPairedAcrossOwners(Player player, BlockEvent.EntityPlaceEvent event) {
        BlockState placed = event.getPlacedBlock();
        if (!(placed.m_60734_() instanceof ChestBlock)) {
            return false;
        }
        // A single chest has no partner half, so there is nothing to compare.
        if (placed.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) {
            return false;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (PermissionHelper.hasPermission(serverPlayer, PermissionHelper.BYPASS_PROTECTION)) {
            return false;
        }
        // The partner position is derived from the placed state, so it is only meaningful for
        // non-single chest types.
        BlockPos partner = event.getPos().m_142300_(ChestBlock.m_51584_(placed));
        return !BlockProtection.sameOwnerKey(event.getWorld(), event.getPos(), partner);
    }

    @SubscribeEvent
    public void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        // Multi-block placements by non-player entities are never checked here.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        for (BlockSnapshot snap : event.getReplacedBlockSnapshots()) {
            // One refused position cancels the whole placement, even if every other position is
            // allowed.
            if (!BlockProtection.canModify(player, snap.getPos())) {
                event.setCanceled(true);
                return;
            }
        }
    }

    // ---------------------------------------------------- block interaction I/O

    /**
     * Right-clicks on blocks the player may not modify are refused, except for
     * blocks visitors may use and for block items placed against a face that
     * lands in a position the player may modify (the block itself is then not
     * used).
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();
        BlockPos pos = event.getPos();
        // The player's own modify rights are checked first; the visitor and placement exceptions
        // only apply after that check fails.
        if (BlockProtection.canModify(player, pos)) {
            return;
        }
        if (isVisitorInteractable(player, pos, event.getWorld())) {
            return;
        }
        if (isPlacingIntoOwnPlot(player, event)) {
            // Only the clicked block's use is denied, so the held block item can still be placed.
            // That placement then goes through onBlockPlace and its own checks.
            event.setUseBlock(Event.Result.DENY);
            return;
        }
        // FAIL is set as the result so the click reports failure instead of passing through.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    private static boolean isPlacingIntoOwnPlot(Player player, PlayerInteractEvent.RightClickBlock event) {
        Direction face = event.getFace();
        // With no face there is no adjacent target, and non-block items place nothing, so both
        // fall through to the refusal.
        if (face == null || !(event.getItemStack().m_41720_() instanceof BlockItem)) {
            return false;
        }
        // The target is the position next to the clicked face, where the block item would land.
        return BlockProtection.canModify(player, event.getPos().m_142300_(face));
    }

    /**
     * Whether a server player in the hub may use the block anyway: public
     * blocks outside any plot, and whitelisted blocks inside owned or grace
     * plots.
     */
    private static boolean isVisitorInteractable(Player player, BlockPos pos, Level level) {
        if (!(player instanceof ServerPlayer)) {
            return false;
        }
        if (!BlockProtection.isHubDimension(level)) {
            return false;
        }
        Block block = level.m_8055_(pos).m_60734_();
        Plot plot = BlockProtection.findPlotAt(pos);
        // Outside every plot, only public blocks may be used.
        if (plot == null) {
            return InteractionWhitelist.isPublicBlock(block);
        }
        PlotState state = plot.getState();
        // Any plot state other than OWNED or GRACE refuses visitor use, even for whitelisted
        // blocks.
        if (state != PlotState.OWNED && state != PlotState.GRACE) {
            return false;
        }
        return InteractionWhitelist.isBlockWhitelisted(block);
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!BlockProtection.canModify(event.getPlayer(), event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Buckets may only act on blocks the player may modify; a bucket that
     * places fluid must also be allowed at the position next to the hit face.
     */
    @SubscribeEvent
    public void onFillBucket(FillBucketEvent event) {
        // A miss, or a target that is not a block, has no position to check and is left alone.
        if (!(event.getTarget() instanceof BlockHitResult hit)
                || hit.m_6662_() == HitResult.Type.MISS) {
            return;
        }
        Player player = event.getPlayer();
        BlockPos pos = hit.m_82425_();

        // The hit block itself is checked for every bucket, both filling and emptying.
        if (!BlockProtection.canModify(player, pos)) {
            event.setCanceled(true);
            return;
        }
        // A bucket whose fluid is the empty fluid only picks up, so only the hit block matters.
        if (!placesFluid(event.getEmptyBucket())) {
            return;
        }
        // Placed fluid lands next to the hit face, so that position must be modifiable too.
        if (!BlockProtection.canModify(player, pos.m_142300_(hit.m_82434_()))) {
            event.setCanceled(true);
        }
    }

    private static boolean placesFluid(ItemStack bucketStack) {
        return bucketStack.m_41720_() instanceof BucketItem bucket && bucket.getFluid() != Fluids.f_76191_;
    }

    // -------------------------------------------------------------- environment

    @SubscribeEvent
    public void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        Entity entity = event.getEntity();
        // Players follow the normal modify rule; any other entity may not
        // trample farmland in the hub.
        if (entity instanceof Player player) {
            if (!BlockProtection.canModify(player, event.getPos())) {
                event.setCanceled(true);
            }
        } else if (entity != null && BlockProtection.isHubDimension(entity.f_19853_)) {
            // A null entity is never cancelled.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        // Every portal spawn in the hub is cancelled, wherever it is and whoever lit it.
        if (BlockProtection.isHubDimension(event.getWorld())) {
            event.setCanceled(true);
        }
    }

    /**
     * Mob griefing is denied for every entity in the hub.
     */
    @SubscribeEvent
    public void onMobGriefing(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        if (entity != null && BlockProtection.isHubDimension(entity.f_19853_)) {
            // This event is decided through its result rather than cancellation, so DENY is set
            // instead of cancelling.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!BlockProtection.isHubDimension(event.getWorld())) {
            return;
        }
        // A player-ignited blast only destroys blocks the igniter may modify;
        // a blast without a player igniter destroys no blocks at all. Affected
        // entities are filtered through mayHarmEntity.
        Explosion explosion = event.getExplosion();
        // The igniter is null whenever the blast is not attributed to a server player.
        ServerPlayer igniter = explosion.m_46079_() instanceof ServerPlayer sp ? sp : null;
        event.getAffectedBlocks().removeIf(pos ->
                igniter == null ? true : !BlockProtection.canModifyInHub(igniter, pos));
        // The igniter may be null here, and mayHarmEntity decides what a blast without a player
        // may harm.
        event.getAffectedEntities().removeIf(entity -> !BlockProtection.mayHarmEntity(igniter, entity));
    }

    @SubscribeEvent
    public void onPistonPre(PistonEvent.Pre event) {
        // Only worlds that are full Level instances in the hub are checked; any other accessor
        // passes.
        if (!(event.getWorld() instanceof Level level) || !BlockProtection.isHubDimension(level)) {
            return;
        }

        // Retractions are only checked when the base block is the one that
        // drags blocks back.
        if (event.getPistonMoveType() == PistonEvent.PistonMoveType.RETRACT
                && !level.m_8055_(event.getPos()).m_60713_(Blocks.f_50032_)) {
            return;
        }

        PistonStructureResolver structure = event.getStructureHelper();
        // Without a structure, or when the m_60422_ call returns false, nothing is cancelled.
        if (structure == null || !structure.m_60422_()) {
            return;
        }

        Direction facing = structure.m_155942_();
        // The list may hold repeated keys; every entry must still match the mover.
        List<UUID> participants = new ArrayList<>();
        for (BlockPos pos : structure.m_60436_()) {
            participants.add(BlockProtection.ownerKeyAt(pos));
            // A pushed block's destination counts too, so a block can't be
            // shoved into another owner's plot.
            participants.add(BlockProtection.ownerKeyAt(pos.m_142300_(facing)));
        }
        // Positions from this second list count only where they stand, with no destination added.
        for (BlockPos pos : structure.m_60437_()) {
            participants.add(BlockProtection.ownerKeyAt(pos));
        }
        // The owner key at the piston base is what every participant is compared against.
        UUID mover = BlockProtection.ownerKeyAt(event.getPos());
        if (!ProtectionRules.allOwnedBy(mover, participants)) {
            event.setCanceled(true);
        }
    }

    /**
     * Neighbour updates in the hub are cancelled when any notified side lies
     * under a different owner key than the source block.
     */
    @SubscribeEvent
    public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!BlockProtection.isHubDimension(event.getWorld())) {
            return;
        }
        BlockPos source = event.getPos();
        // sourceOwner is dereferenced below, so ownerKeyAt has to return a key for every hub
        // position, unowned ones included.
        UUID sourceOwner = BlockProtection.ownerKeyAt(source);
        for (Direction direction : event.getNotifiedSides()) {
            if (!sourceOwner.equals(BlockProtection.ownerKeyAt(source.m_142300_(direction)))) {
                // The first mismatched side cancels the whole notification, including sides that
                // match.
                event.setCanceled(true);
                return;
            }
        }
    }

    // --------------------------------------------------------------- entities

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Both interact events use the same rule, so neither path gets round the other.
        if (isEntityInteractionDenied(event.getPlayer(), event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (isEntityInteractionDenied(event.getPlayer(), event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static boolean isEntityInteractionDenied(Player player, Entity target) {
        // Non-server players and a null target are never refused.
        if (!(player instanceof ServerPlayer serverPlayer) || target == null) {
            return false;
        }
        if (!BlockProtection.isHubDimension(target.f_19853_)) {
            // Entity interaction is only restricted inside the hub.
            return false;
        }
        return !BlockProtection.mayInteractWithEntity(serverPlayer, target);
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        // Only attacks by server players on entities in the hub are checked.
        if (!(event.getPlayer() instanceof ServerPlayer attacker)) {
            return;
        }
        if (event.getTarget() == null) {
            return;
        }
        if (!BlockProtection.isHubDimension(event.getTarget().f_19853_)) {
            return;
        }
        // The hub check uses the target's level, not the attacker's.
        if (!BlockProtection.mayHarmEntity(attacker, event.getTarget())) {
            event.setCanceled(true);
        }
    }

    /**
     * Damage from a server player to a non-player entity in the hub is
     * cancelled when the attacker may not harm it.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntityLiving();
        // Player victims are never cancelled here, whoever the attacker is.
        if (victim instanceof Player || !BlockProtection.isHubDimension(victim.f_19853_)) {
            return;
        }
        // Damage whose source entity is not a server player, such as mob damage, always passes.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }
        if (!BlockProtection.mayHarmEntity(attacker, victim)) {
            event.setCanceled(true);
        }
    }

    // ------------------------------------------------------------- projectiles

    /**
     * Projectiles shot by server players in the hub may only hit blocks the
     * shooter may modify and entities the shooter may harm. A refused
     * projectile is removed and its pickup item returned to the shooter.
     * Ender pearls are not checked.
     */
    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();

        // Ender pearls are let through before any hub or shooter check.
        if (projectile instanceof ThrownEnderpearl) {
            return;
        }
        if (!BlockProtection.isHubDimension(projectile.f_19853_)) {
            return;
        }
        if (!(projectile.m_37282_() instanceof ServerPlayer shooter)) {
            return;
        }

        HitResult hit = event.getRayTraceResult();

        boolean allowed;
        // A BlockHitResult of type MISS falls through to the final branch and is allowed.
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            allowed = BlockProtection.canModifyInHub(shooter, blockHit.m_82425_());
        } else if (hit instanceof EntityHitResult entityHit) {
            allowed = BlockProtection.mayHarmEntity(shooter, entityHit.m_82443_());
        } else {
            // Misses and any other hit kind are allowed.
            allowed = true;
        }

        if (!allowed) {
            event.setCanceled(true);
            // The pickup is returned before the projectile is removed, while the arrow still holds
            // its pickup item.
            returnPickupToShooter(projectile, shooter);
            // Remove the projectile so it doesn't persist at the refused hit.
            projectile.m_146870_();
        }
    }

    /**
     * Gives the pickup item of a refused arrow back to the shooter, dropping
     * whatever does not fit into the inventory.
     */
    private static void returnPickupToShooter(Projectile projectile, ServerPlayer shooter) {
        if (!(projectile instanceof AbstractArrow arrow)) {
            return;
        }
        // Arrows whose pickup is not ALLOWED return nothing, so a refused hit never yields an item
        // that could not have been picked up.
        if (arrow.f_36705_ != AbstractArrow.Pickup.ALLOWED) {
            return;
        }
        ItemStack pickup = ((AbstractArrowAccessor) arrow).masuplots$getPickupItem();
        ItemStack leftover = PlayerInventoryInsertion.insertReturningRemainder(shooter, pickup);
        // An empty leftover means everything fit into the inventory.
        if (!leftover.m_41619_()) {
            shooter.m_36176_(leftover, false);
        }
    }
}
