/*
 * Runs BlockProtection's world-facing checks against one live host started for the whole class,
 * with two plots committed by wand clicks in the hub. Helpers spawn entities through the host's
 * command script and look them up by the printed id. Several checks are repeated in the overworld,
 * where the same call allows what the hub refuses. The tests share one world, so each places its
 * entities and blocks at its own coordinates.
 */
package com.bralevo.masuplots.common.protection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.MasuPlots;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.HostRun;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The block and entity rules behind the listeners and the mixins (fluids, hopper minecarts, falling
 * blocks, dispensers, vines, hoppers, minecarts), on a hub with PlotA (x, z 0..7, y 60..105) and PlotB
 * (x 20..27) for sale, Dave a plain player and Alice an op.
 */
class BlockProtectionTest {
    /**
     * Shared by every test: the run is opened in start and closed in stop, and the levels are read
     * once the plots exist.
     */
    static HostRun run;
    static ServerLevel hub;
    static ServerLevel overworld;

    @BeforeAll
    static void start(@TempDir Path dir) {
        run = HostRun.start(dir);
        // Alice clicks four corners per plot and commits them, PlotA over x, z 0..7 and PlotB over
        // x 20..27, then Dave joins standing in the hub gap at x 12.
        run.play("join Alice op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
                "use 0 64 0", "use 7 64 0", "use 7 64 7", "use 0 64 7", "/plot admin finalize_piece", "/plot admin commit PlotA 0 0",
                "use 20 64 0", "use 27 64 0", "use 27 64 7", "use 20 64 7", "/plot admin finalize_piece", "/plot admin commit PlotB 0 0",
                "join Dave", "tp 12 65 3 masuplots:hub");
        hub = MasuPlots.getInstance().getHubLevel();
        overworld = run.host().server().m_129783_();
    }

    @AfterAll
    static void stop() {
        run.close();
    }

    static Entity spawn(String kind, int x, int y, int z) {
        // Spawns as Alice and reads the id the host prints; if none is printed the test fails
        // showing the host output.
        String out = run.play("as Alice", "spawn " + kind + " " + x + " " + y + " " + z);
        Matcher m = Pattern.compile("spawned id (\\d+)").matcher(out);
        assertTrue(m.find(), out);
        return hub.m_6815_(Integer.parseInt(m.group(1)));
    }

    static ServerPlayer player(String name) {
        return run.host().server().m_6846_().m_11255_(name);
    }

    @Test
    void fluidsFlowOnlyWithinOneOwner() {
        assertTrue(BlockProtection.mayFluidFlow(hub, new BlockPos(3, 70, 3), new BlockPos(4, 70, 3)));
        // x 7 is PlotA's last column and x 8 is hub, so this flow crosses owners.
        assertFalse(BlockProtection.mayFluidFlow(hub, new BlockPos(7, 70, 3), new BlockPos(8, 70, 3)));
        // y 60 is PlotA's floor; flowing down to 59 leaves the plot.
        assertFalse(BlockProtection.mayFluidFlow(hub, new BlockPos(3, 60, 3), new BlockPos(3, 59, 3)));
        assertFalse(BlockProtection.mayFluidFlow(hub, new BlockPos(19, 70, 3), new BlockPos(20, 70, 3)));
        assertTrue(BlockProtection.mayFluidFlow(hub, new BlockPos(12, 70, 3), new BlockPos(13, 70, 3)));
        assertTrue(BlockProtection.mayFluidFlow(overworld, new BlockPos(7, 70, 3), new BlockPos(8, 70, 3)));
    }

    /** The position the hopper minecart mixin asks about: the block above the cart's pull point. */
    static boolean mayPullFromAbove(MinecartHopper cart) {
        return BlockProtection.mayHopperMinecartPull(cart, cart.m_6343_(), cart.m_6358_() + 1.0D, cart.m_6446_());
    }

    @Test
    void hopperMinecartsPullOnlyAtHomeFromTheirHomeRegion() {
        MinecartHopper cart = (MinecartHopper) spawn("hopper_minecart", 3, 70, 3);
        assertTrue(mayPullFromAbove(cart));
        cart.m_6021_(3.5, 105, 3.5);
        // At the plot's top the block above lies outside the plot.
        assertFalse(mayPullFromAbove(cart));
        cart.m_6021_(12.5, 70, 3.5);
        // Leaving home marks the cart lost, so it pulls nothing even back home.
        assertFalse(mayPullFromAbove(cart));
        cart.m_6021_(3.5, 70, 3.5);
        assertFalse(mayPullFromAbove(cart));

        // A cart spawned in the hub may pull there but not once it stands inside PlotA.
        MinecartHopper hubCart = (MinecartHopper) spawn("hopper_minecart", 12, 70, 12);
        assertTrue(mayPullFromAbove(hubCart));
        hubCart.m_6021_(3.5, 70, 3.5);
        assertFalse(mayPullFromAbove(hubCart));
    }

    @Test
    void hoppersPullFromStorageMinecartsOfTheirOwnRegion() {
        Entity cart = spawn("hopper_minecart", 5, 70, 5);
        // The hopper at y 69 pulls from y 70, both in PlotA; at y 105 it would pull from y 106,
        // above the plot.
        assertTrue(BlockProtection.mayHopperPullFrom(hub, new BlockPos(5, 69, 5), new BlockPos(5, 70, 5)));
        assertFalse(BlockProtection.mayHopperPullFrom(hub, new BlockPos(5, 105, 5), new BlockPos(5, 106, 5)));
        MinecartHopper hopperOutside = (MinecartHopper) spawn("hopper_minecart", 12, 70, 5);
        // A hopper minecart in the hub at x 12 may not take from the cart spawned in PlotA.
        assertFalse(BlockProtection.mayHopperPullFromEntity(hub, hopperOutside, cart));
        // The cart's home, not where it stands, decides.
        cart.m_6021_(12.5, 71, 5.5);
        assertFalse(BlockProtection.mayHopperPullFromEntity(hub, hopperOutside, cart));
        // Asked with the overworld as the level, the same pair is allowed.
        assertTrue(BlockProtection.mayHopperPullFromEntity(overworld, hopperOutside, cart));
    }

    @Test
    void storageMinecartsAreHurtOnlyByBuildersOfTheirHome() {
        Entity cart = spawn("hopper_minecart", 6, 70, 6);
        MinecartHopper minecart = (MinecartHopper) cart;
        // Dave has no stake in PlotA, so his hits are refused, and so is cactus damage with no
        // attacker; hits by Alice, the op, and out-of-world damage pass.
        assertFalse(BlockProtection.mayDamageMinecart(minecart, DamageSource.byEntity(player("Dave"))));
        assertFalse(BlockProtection.mayDamageMinecart(minecart, new DamageSource("cactus", null, false)));
        assertTrue(BlockProtection.mayDamageMinecart(minecart, DamageSource.byEntity(player("Alice"))));
        assertTrue(BlockProtection.mayDamageMinecart(minecart, DamageSource.outOfWorld()));
        Entity cow = spawn("cow", 6, 70, 6);
        // The cow stands in PlotA, but x, z 12, 12 is hub ground, so it may not change blocks
        // there.
        assertFalse(BlockProtection.canEntityModifyAt(cow, new BlockPos(12, 70, 12)));
        assertTrue(BlockProtection.canEntityModifyAt(player("Alice"), new BlockPos(6, 70, 6)));
    }

    @Test
    void fallingBlocksStopBeforeEnteringAnotherRegion() {
        // Straight down inside the plot, and down onto stone at the plot's floor.
        assertFalse(BlockProtection.mustStopFallingBlock(hub, new BlockPos(3, 70, 3), new BlockPos(3, 70, 3), new Vec3(3.5, 69.5, 3.5)));
        // Falling from y 61 to 58.5 crosses PlotA's floor at y 60, so it stops; once stone fills
        // (2, 60, 2) the block lands on it inside the plot and need not stop.
        assertTrue(BlockProtection.mustStopFallingBlock(hub, new BlockPos(2, 61, 2), new BlockPos(2, 61, 2), new Vec3(2.5, 58.5, 2.5)));
        hub.m_7731_(new BlockPos(2, 60, 2), Blocks.STONE.m_49966_(), 3);
        assertFalse(BlockProtection.mustStopFallingBlock(hub, new BlockPos(2, 61, 2), new BlockPos(2, 61, 2), new Vec3(2.5, 58.5, 2.5)));
        // Sliding sideways out of the plot.
        assertTrue(BlockProtection.mustStopFallingBlock(hub, new BlockPos(7, 80, 3), new BlockPos(7, 80, 3), new Vec3(8.2, 79.9, 3.5)));
        // In the hub, x 8.2 lies in column 8, one past PlotA's edge; the overworld call with the
        // same positions does not stop.
        assertFalse(BlockProtection.mustStopFallingBlock(overworld, new BlockPos(7, 80, 3), new BlockPos(7, 80, 3), new Vec3(8.2, 79.9, 3.5)));
    }

    @Test
    void dispensersAndVinesActOnlyWithinOneOwner() {
        BlockPos dispenser = new BlockPos(7, 66, 5);
        // The dispenser sits on PlotA's east column x 7; facing east its front is hub column 8,
        // facing west it is inside the plot.
        hub.m_7731_(dispenser, Blocks.DISPENSER.m_49966_().m_61124_(DispenserBlock.f_52659_, Direction.EAST), 3);
        assertFalse(BlockProtection.mayDispenseFrom(hub, dispenser));
        hub.m_7731_(dispenser, Blocks.DISPENSER.m_49966_().m_61124_(DispenserBlock.f_52659_, Direction.WEST), 3);
        assertTrue(BlockProtection.mayDispenseFrom(hub, dispenser));
        // A non-dispenser block at the same position is allowed too.
        hub.m_7731_(dispenser, Blocks.STONE.m_49966_(), 3);
        assertTrue(BlockProtection.mayDispenseFrom(hub, dispenser));

        BlockPos vine = new BlockPos(3, 90, 3);
        // Above, below and east of (3, 90, 3) all lie inside PlotA.
        List<BlockPos> around = List.of(vine.m_7494_(), vine.m_7495_(), vine.m_142300_(Direction.EAST));
        assertTrue(BlockProtection.mayGrowAcross(hub, vine, around));
        BlockPos edge = new BlockPos(7, 90, 3);
        // From x 7 the east neighbour is hub column 8.
        assertFalse(BlockProtection.mayGrowAcross(hub, edge, List.of(edge.m_142300_(Direction.EAST))));
        assertTrue(BlockProtection.mayGrowAcross(overworld, edge, List.of(edge.m_142300_(Direction.EAST))));
    }
}
