// Part of the host example, which stands in for the game. Host verbs for world happenings the mod's protection listens for (pistons, buckets, growth, trampling, portals, neighbour updates, mobs, projectiles, damage, pearls): each posts the event the game would post and applies the result unless cancelled or denied.
package host;

import static host.GameHost.fmt;
import static host.GameHost.pos;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BambooBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.PistonEvent;
import net.minecraftforge.event.world.SaplingGrowTreeEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Verbs: {@code placetall X Y Z BLOCK} (a two-block-high block: door, tall grass), {@code piston X Y Z DIR [retract]}, {@code bucket X Y Z water|lava|empty},
 * {@code bonemeal X Y Z}, {@code grow X Y Z} (random-tick growth of a sapling or crop),
 * {@code trample X Y Z [ID]}, {@code portal X Y Z}, {@code notify X Y Z} (a block updating its
 * neighbours), {@code griefing ID}, {@code spawn KIND X Y Z} (zombie, cow, bat, squid: natural
 * spawns; armor_stand, hopper_minecart: placed), {@code shoot ID | shoot X Y Z} (an arrow from
 * the current player), {@code hurt NAME [fall|void|PLAYER|ID]}, {@code pearl X Y Z}.
 */
final class WorldVerbs {
    /**
     * Each verb builds the Forge event the game would post and posts it on the Forge bus, then
     * applies a simpler result itself, so the world changes here are coarser than the game's.
     */
    static final String VERBS = "placetall piston bucket bonemeal grow trample portal notify griefing spawn shoot hurt pearl";
    private static final IEventBus FORGE = MinecraftForge.EVENT_BUS;

    static final Item ARROW = new Item(new Item.Properties()).setRegistryName(new ResourceLocation("minecraft", "arrow"));
    private static final Map<String, Fluid> BUCKET_FLUIDS = Map.of("empty", Fluids.f_76191_, "water", Fluids.f_76193_, "lava", Fluids.f_76195_);
    private static final Map<Fluid, Item> BUCKETS = Map.of(
            Fluids.f_76191_, bucket(Fluids.f_76191_, "bucket"),
            Fluids.f_76193_, bucket(Fluids.f_76193_, "water_bucket"),
            Fluids.f_76195_, bucket(Fluids.f_76195_, "lava_bucket"));
    private static final Map<String, EntityType<?>> KINDS = Map.of(
            "zombie", type(Zombie::new, MobCategory.MONSTER, "zombie"),
            "cow", type(Cow::new, MobCategory.CREATURE, "cow"),
            "bat", type(Bat::new, MobCategory.AMBIENT, "bat"),
            "squid", type(Squid::new, MobCategory.WATER_CREATURE, "squid"),
            "armor_stand", type(ArmorStand::new, MobCategory.MISC, "armor_stand"),
            "hopper_minecart", type(MinecartHopper::new, MobCategory.MISC, "hopper_minecart"));
    private static final EntityType<Arrow> ARROW_TYPE = type(Arrow::new, MobCategory.MISC, "arrow");
    private static final EntityType<Pearl> PEARL_TYPE = type(Pearl::new, MobCategory.MISC, "ender_pearl");

    private final ServerPlayer me;
    private final ServerLevel level;
    private final Function<String, ServerPlayer> players;
    private final PrintStream out;

    private WorldVerbs(ServerPlayer me, Function<String, ServerPlayer> players, PrintStream out) {
        this.me = me;
        this.level = me.m_183503_();
        this.players = players;
        this.out = out;
    }

    static void run(String[] a, ServerPlayer me, Function<String, ServerPlayer> players, PrintStream out) {
        WorldVerbs v = new WorldVerbs(me, players, out);
        switch (a[0]) {
            case "placetall" -> v.placeTall(pos(a, 1), a[4]);
            case "piston" -> v.piston(pos(a, 1), Direction.valueOf(a[4].toUpperCase()), a.length < 6 || !a[5].equals("retract"));
            case "bucket" -> v.bucket(pos(a, 1), a[4]);
            case "bonemeal" -> v.bonemeal(pos(a, 1));
            case "grow" -> v.grow(pos(a, 1));
            case "trample" -> v.trample(pos(a, 1), a.length > 4 ? v.entity(a[4]) : me);
            case "portal" -> v.portal(pos(a, 1));
            case "notify" -> v.notifyNeighbours(pos(a, 1));
            case "griefing" -> v.griefing(v.entity(a[1]));
            case "spawn" -> v.spawn(a[1], pos(a, 2));
            case "shoot" -> v.shoot(a.length > 3 ? null : v.entity(a[1]), a.length > 3 ? pos(a, 1) : null);
            case "hurt" -> v.hurt(players.apply(a[1]), a.length > 2 ? a[2] : "fall");
            case "pearl" -> v.pearl(pos(a, 1));
            default -> throw new GameHost.Refused("not a world verb: " + a[0]);
        }
    }

    // ---------------------------------------------------------------- blocks

    /** The current player places a two-block-high block: one placement changing pos and the block above. */
    private void placeTall(BlockPos pos, String blockId) {
        Block block = Block.byId(new ResourceLocation(blockId));
        if (block == null) throw new GameHost.Refused("unknown block " + blockId);
        List<BlockSnapshot> snapshots = List.of(new BlockSnapshot(level, pos, level.m_8055_(pos)),
                new BlockSnapshot(level, pos.m_7494_(), level.m_8055_(pos.m_7494_())));
        // Both halves get the block's default state and are set before the event is posted, unlike
        // the game, which gives a door or tall plant distinct lower and upper halves; a cancel
        // puts the replaced states back.
        for (BlockSnapshot snap : snapshots) level.m_7731_(snap.getPos(), block.m_49966_(), 3);
        if (FORGE.post(new BlockEvent.EntityMultiPlaceEvent(level, snapshots, block.m_49966_(), level.m_8055_(pos.m_7495_()), me))) {
            for (BlockSnapshot snap : snapshots) level.m_7731_(snap.getPos(), snap.getReplacedBlock(), 3);
            out.println("placetall " + fmt(pos) + ": cancelled");
        } else {
            out.println("placetall " + fmt(pos) + ": placed " + blockId + " at " + fmt(pos) + " and " + fmt(pos.m_7494_()));
        }
    }

    private void piston(BlockPos pos, Direction facing, boolean extend) {
        Block base = level.m_8055_(pos).m_60734_();
        if (base != Blocks.PISTON && base != Blocks.f_50032_) throw new GameHost.Refused("no piston at " + fmt(pos));
        String what = "piston " + fmt(pos) + (extend ? " extend" : " retract");
        PistonStructureResolver structure = new PistonStructureResolver(level, pos, facing, extend);
        PistonEvent.PistonMoveType type = extend ? PistonEvent.PistonMoveType.EXTEND : PistonEvent.PistonMoveType.RETRACT;
        if (FORGE.post(new PistonEvent.Pre(level, pos, facing, type, structure))) {
            out.println(what + ": cancelled");
            return;
        }
        if (!extend && base != Blocks.f_50032_) {
            out.println(what + ": nothing pulled (not sticky)");
            return;
        }
        if (!structure.m_60422_()) {
            out.println(what + ": too many blocks");
            return;
        }
        List<BlockPos> moved = structure.m_60436_();
        List<BlockState> states = new ArrayList<>();
        for (BlockPos p : moved) states.add(level.m_8055_(p));
        for (BlockPos p : structure.m_60437_()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        for (BlockPos p : moved) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        for (int i = 0; i < moved.size(); i++) level.m_7731_(moved.get(i).m_142300_(structure.m_155942_()), states.get(i), 3);
        out.println(what + ": moved " + moved.size() + ", destroyed " + structure.m_60437_().size());
    }

    private void bucket(BlockPos pos, String kind) {
        Fluid fluid = BUCKET_FLUIDS.get(kind);
        if (fluid == null) throw new GameHost.Refused("bucket kind: water, lava or empty");
        String what = "bucket " + fmt(pos) + " " + kind;
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        FillBucketEvent event = new FillBucketEvent(me, new ItemStack(BUCKETS.get(fluid)), level, hit);
        if (FORGE.post(event)) {
            out.println(what + ": cancelled");
            return;
        }
        if (event.getResult() == Event.Result.ALLOW) {
            out.println(what + ": handled by a listener");
            return;
        }
        if (fluid == Fluids.f_76191_) {
            Block there = level.m_8055_(pos).m_60734_();
            boolean fluidThere = there == Blocks.WATER || there == Blocks.LAVA;
            // Any water or lava block is picked up here, unlike the game, where only a source
            // block fills the bucket.
            if (fluidThere) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            out.println(what + ": " + (fluidThere ? "picked up " + there.getRegistryName() : "nothing to pick up"));
        } else {
            BlockPos target = pos.m_142300_(Direction.UP);
            level.m_7731_(target, fluid.legacyBlock().m_49966_(), 3);
            out.println(what + ": " + kind + " placed at " + fmt(target));
        }
    }

    private void bonemeal(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        String what = "bonemeal " + fmt(pos);
        BonemealEvent event = new BonemealEvent(me, level, pos, state, me.m_21205_());
        if (FORGE.post(event)) {
            out.println(what + ": cancelled");
        } else if (event.getResult() == Event.Result.ALLOW) {
            out.println(what + ": handled by a listener");
        } else if (state.m_60713_(Blocks.OAK_SAPLING)) {
            growTree(pos, what);
        } else {
            growPlant(pos, state, what);
        }
    }

    /** A random tick growing the plant at pos: saplings post SaplingGrowTreeEvent, other plants CropGrowEvent.Pre. */
    private void grow(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        String what = "grow " + fmt(pos);
        if (state.m_60795_()) throw new GameHost.Refused("nothing to grow at " + fmt(pos));
        if (state.m_60713_(Blocks.OAK_SAPLING)) {
            growTree(pos, what);
            return;
        }
        BlockEvent.CropGrowEvent.Pre event = new BlockEvent.CropGrowEvent.Pre(level, pos, state);
        FORGE.post(event);
        if (event.getResult() == Event.Result.DENY) {
            out.println(what + ": denied");
        } else {
            growPlant(pos, state, what);
        }
    }

    private void growTree(BlockPos sapling, String what) {
        SaplingGrowTreeEvent event = new SaplingGrowTreeEvent(level, new Random(), sapling);
        FORGE.post(event);
        if (event.getResult() == Event.Result.DENY) {
            out.println(what + ": tree denied");
            return;
        }
        // The tree is always a five-log column with leaves filling air in a 5 by 3 by 5 box from
        // four to six blocks up, unlike the game, whose oak trees vary in height and leaf shape.
        for (int y = 0; y < 5; y++) level.m_7731_(sapling.m_142082_(0, y, 0), Blocks.OAK_LOG.m_49966_(), 3);
        for (BlockPos p : BlockPos.m_121940_(sapling.m_142082_(-2, 4, -2), sapling.m_142082_(2, 6, 2))) {
            if (level.m_8055_(p).m_60795_()) level.m_7731_(p.m_7949_(), Blocks.OAK_LEAVES.m_49966_(), 3);
        }
        out.println(what + ": grew a tree");
    }

    /** Plants that grow in height (bamboo, kelp) add a block above; others just ripen. */
    private void growPlant(BlockPos pos, BlockState state, String what) {
        Block block = state.m_60734_();
        boolean tall = block instanceof BambooBlock || block instanceof BambooSaplingBlock || block instanceof GrowingPlantHeadBlock;
        BlockPos above = pos.m_7494_();
        if (tall && level.m_8055_(above).m_60795_()) {
            level.m_7731_(above, (block instanceof BambooSaplingBlock ? Blocks.BAMBOO : block).m_49966_(), 3);
            out.println(what + ": grew to " + fmt(above));
        } else {
            // A plant that does not grow in height keeps its block state here, where the game
            // would raise a crop's age.
            out.println(what + ": " + block.getRegistryName() + " grew");
        }
    }

    private void trample(BlockPos pos, Entity by) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(Blocks.FARMLAND)) throw new GameHost.Refused("no farmland at " + fmt(pos));
        // The fall distance is fixed at 1.5, where the game passes the entity's actual fall
        // distance.
        if (FORGE.post(new BlockEvent.FarmlandTrampleEvent(level, pos, state, 1.5F, by))) {
            out.println("trample " + fmt(pos) + ": cancelled");
            return;
        }
        level.m_7731_(pos, Blocks.DIRT.m_49966_(), 3);
        out.println("trample " + fmt(pos) + ": farmland turned to dirt");
    }

    private void portal(BlockPos pos) {
        boolean cancelled = FORGE.post(new BlockEvent.PortalSpawnEvent(level, pos, level.m_8055_(pos)));
        // Only the event is posted and no portal blocks are placed, unlike the game, which fills
        // the frame when lighting succeeds.
        out.println("portal " + fmt(pos) + ": " + (cancelled ? "cancelled" : "portal lit"));
    }

    private void notifyNeighbours(BlockPos pos) {
        // No neighbour is actually updated; only the event is posted.
        boolean cancelled = FORGE.post(new BlockEvent.NeighborNotifyEvent(level, pos, level.m_8055_(pos), EnumSet.allOf(Direction.class), false));
        out.println("notify " + fmt(pos) + ": " + (cancelled ? "cancelled" : "neighbours updated"));
    }

    // ---------------------------------------------------------------- entities

    private Entity entity(String id) {
        Entity e = level.m_6815_(Integer.parseInt(id));
        if (e == null) throw new GameHost.Refused("no entity " + id + " in this level");
        return e;
    }

    private void griefing(Entity mob) {
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(mob);
        FORGE.post(event);
        String result = switch (event.getResult()) {
            case DENY -> "denied";
            case ALLOW -> "allowed";
            default -> "default (game rule decides)";
        };
        out.println("griefing " + mob.m_142049_() + ": " + result);
    }

    private void spawn(String kind, BlockPos pos) {
        EntityType<?> type = KINDS.get(kind);
        if (type == null) throw new GameHost.Refused("spawn kinds: " + String.join(", ", KINDS.keySet()));
        Entity e = type.m_20615_(level);
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_(), z = pos.m_123343_() + 0.5;
        e.m_7678_(x, y, z, 0, 0);
        if (e instanceof Mob mob) {
            LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn(mob, level, x, y, z);
            FORGE.post(check);
            if (check.getResult() == Event.Result.DENY) {
                out.println("spawn " + kind + " " + fmt(pos) + ": denied");
                return;
            }
        }
        level.m_7967_(e);
        // This is posted after the entity is already added, and a cancel is ignored, unlike Forge,
        // where adding the entity posts this event and a cancel keeps the entity out.
        FORGE.post(new EntityJoinWorldEvent(e, level));
        out.println("spawn " + kind + " " + fmt(pos) + ": spawned id " + e.m_142049_());
    }

    /** An arrow shot by the current player hits the entity, or the block at pos. */
    private void shoot(Entity target, BlockPos pos) {
        Arrow arrow = ARROW_TYPE.m_20615_(level);
        arrow.setOwner(me);
        arrow.f_36705_ = AbstractArrow.Pickup.ALLOWED;
        arrow.setPickupItem(new ItemStack(ARROW));
        Vec3 at = target != null ? target.m_20182_() : new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        arrow.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(arrow);
        HitResult hit = target != null ? new EntityHitResult(target, at) : new BlockHitResult(at, Direction.UP, pos, false);
        String what = "shoot " + (target != null ? "entity " + target.m_142049_() : fmt(pos));
        if (FORGE.post(new ProjectileImpactEvent(arrow, hit))) {
            out.println(what + ": impact cancelled" + (arrow.isRemoved() ? ", arrow removed" : "")
                    + ", " + me.m_36316_().getName() + " has " + count(ARROW) + " arrow(s)");
            return;
        }
        if (target instanceof LivingEntity living) {
            // The damage is fixed at 2, where the game's arrow damage depends on its speed.
            damage(living, new DamageSource("arrow", me, false), 2.0F, what);
        } else {
            out.println(what + ": arrow stuck");
        }
    }

    private void hurt(ServerPlayer victim, String cause) {
        DamageSource source = switch (cause) {
            case "fall" -> new DamageSource("fall", null, false);
            case "void" -> DamageSource.outOfWorld();
            default -> DamageSource.byEntity(cause.chars().allMatch(Character::isDigit) ? entity(cause) : players.apply(cause));
        };
        damage(victim, source, 1.0F, "hurt " + victim.m_36316_().getName() + " by " + cause);
    }

    private void damage(LivingEntity victim, DamageSource source, float amount, String what) {
        if (FORGE.post(new LivingAttackEvent(victim, source, amount))) {
            out.println(what + ": no damage (cancelled)");
            return;
        }
        // Health drops by the full amount with no armour reduction, and LivingAttackEvent is the
        // only event posted, unlike the game, which also posts the hurt and damage events.
        victim.setHealth(victim.getHealth() - amount);
        out.println(what + ": hit, health " + victim.getHealth());
    }

    /** The current player throws an ender pearl that lands on the block at pos and teleports them there. */
    private void pearl(BlockPos pos) {
        Pearl pearl = PEARL_TYPE.m_20615_(level);
        pearl.setOwner(me);
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        pearl.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        String what = "pearl " + fmt(pos);
        if (FORGE.post(new ProjectileImpactEvent(pearl, new BlockHitResult(at, Direction.UP, pos, false)))) {
            out.println(what + ": impact cancelled");
            return;
        }
        // The base EntityTeleportEvent is posted and the thrower takes no damage, unlike the game,
        // which posts the EnderPearl subtype and hurts the thrower on landing.
        if (FORGE.post(new EntityTeleportEvent(me, at.f_82479_, at.f_82480_, at.f_82481_))) {
            out.println(what + ": teleport cancelled");
            return;
        }
        me.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        out.println(what + ": " + me.m_36316_().getName() + " teleported");
    }

    private int count(Item item) {
        int n = 0;
        for (ItemStack s : me.m_150109_().f_35974_) if (s.m_41720_() == item) n += s.m_41613_();
        return n;
    }

    // ---------------------------------------------------------------- the game's things

    private static Item bucket(Fluid fluid, String id) {
        return new BucketItem(fluid, new Item.Properties().m_41487_(fluid == Fluids.f_76191_ ? 16 : 1))
                .setRegistryName(new ResourceLocation("minecraft", id));
    }

    private static <T extends Entity> EntityType<T> type(EntityType.EntityFactory<T> factory, MobCategory category, String name) {
        EntityType<T> type = EntityType.Builder.m_20704_(factory, category).m_20712_(name);
        ForgeRegistries.ENTITIES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** The game's zombie: a hostile mob. */
    static final class Zombie extends Mob implements Enemy {
        Zombie(EntityType<? extends Zombie> type, Level level) {
            super(type, level);
        }
    }

    /** The game's cow: a peaceful creature. */
    static final class Cow extends Mob {
        Cow(EntityType<? extends Cow> type, Level level) {
            super(type, level);
        }
    }

    /** The game's bat: an ambient creature. */
    static final class Bat extends AmbientCreature {
        Bat(EntityType<? extends Bat> type, Level level) {
            super(type, level);
        }
    }

    /** The game's squid: a water animal. */
    static final class Squid extends WaterAnimal {
        Squid(EntityType<? extends Squid> type, Level level) {
            super(type, level);
        }
    }

    /** The game's arrow shot from a bow. */
    static final class Arrow extends AbstractArrow {
        Arrow(EntityType<? extends Arrow> type, Level level) {
            super(type, level);
        }
    }

    /** The game's thrown ender pearl. */
    static final class Pearl extends ThrownEnderpearl {
        Pearl(EntityType<? extends Pearl> type, Level level) {
            super(type, level);
        }
    }
}
