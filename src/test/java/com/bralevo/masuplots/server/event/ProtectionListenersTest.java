/*
 * Drives the plot protection rules end to end through a single HostRun shared by every test. The
 * @BeforeAll script builds two plots, has the owner buy the first and trust a second player, and
 * places the players. Each test then sends command lines through run.play and asserts on the
 * host's result lines. Blocks, entities, config edits and flags persist between tests, so scripts
 * that move players or change flags put them back.
 */
package com.bralevo.masuplots.server.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.HostRun;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The protection listeners driven through the host: PlotA (x, z 0..7, y 60..105) owned by Bob with Carol
 * trusted, PlotB (x 20..27) for sale, Dave a stranger standing between them, Alice an op.
 */
class ProtectionListenersTest {
    static HostRun run;

    /** The lines that make the two plots, buy PlotA as Bob and trust Carol. */
    static final String[] PLOTS = {
        "join Alice op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
        "use 0 64 0", "use 7 64 0", "use 7 64 7", "use 0 64 7", "/plot admin finalize_piece", "/plot admin commit PlotA 0 0",
        "use 20 64 0", "use 27 64 0", "use 27 64 7", "use 20 64 7", "/plot admin finalize_piece", "/plot admin commit PlotB 0 0",
        "join Carol", "join Dave", "join Bob", "tp 3 65 3 masuplots:hub",
        "/masuplots browse PlotA", "click Buy", "close", "/plot", "click Manage plot", "click Trust", "type Carol", "click Add", "close",
        "as Carol", "tp 4 65 4 masuplots:hub", "as Dave", "tp 12 65 3 masuplots:hub"};

    @BeforeAll
    static void start(@TempDir Path dir) {
        run = HostRun.start(dir);
        // Checking the purchase and trust messages first means a later failure is not caused by a
        // broken setup.
        String out = run.play(PLOTS);
        assertTrue(out.contains("You bought PlotA") && out.contains("Trusted Carol."), out);
    }

    @AfterAll
    static void stop() {
        run.close();
    }

    /**
     * Finds "spawn <what>: spawned id N" and returns N as text. The what argument goes into the
     * regex unescaped, which works for the plain words and numbers passed here.
     */
    static String spawned(String out, String what) {
        Matcher m = Pattern.compile("spawn " + what + ": spawned id (\\d+)").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void breakingAndPlacingFollowOwnerTrustAndPlotBounds() {
        // The op places stone inside the first plot and at 10 70 10 between the plots. The owner
        // tests the plot's top, y 105: a door at y 104 fills 104 and 105, while one at y 105 would
        // reach 106. Then the trusted player, the stranger and the overworld each act.
        String out = run.play("as Alice", "place 1 70 1 stone", "place 2 70 1 stone", "place 10 70 10 stone",
                "as Bob", "break 1 70 1", "place 5 104 5 hopper", "place 5 105 5 hopper", "placetall 1 104 1 oak_door", "placetall 1 105 2 oak_door",
                "as Carol", "break 2 70 1", "place 2 70 2 stone",
                "as Dave", "break 2 70 2", "place 1 70 2 stone", "break 10 70 10",
                "tp 12 65 3 minecraft:overworld", "place 12 70 12 stone", "break 12 70 12", "tp 12 65 3 masuplots:hub");
        assertTrue(out.contains("break 1 70 1: broken"), out);
        assertTrue(out.contains("place 5 104 5: placed hopper"), out);
        // A hopper at the plot's top would pull from above the plot.
        assertTrue(out.contains("place 5 105 5: cancelled"), out);
        assertTrue(out.contains("placetall 1 104 1: placed"), out);
        assertTrue(out.contains("placetall 1 105 2: cancelled"), out);
        assertTrue(out.contains("break 2 70 1: broken") && out.contains("place 2 70 2: placed stone"), out);
        assertTrue(out.contains("break 2 70 2: cancelled") && out.contains("place 1 70 2: cancelled"), out);
        // Ground between the plots is refused to the stranger as well.
        assertTrue(out.contains("break 10 70 10: cancelled"), out);
        // In the overworld no protection applies.
        assertTrue(out.contains("place 12 70 12: placed") && out.contains("break 12 70 12: broken"), out);
    }

    @Test
    void usingBlocksIsRefusedToStrangersButForWhitelistedBlocks() throws IOException {
        // The admin edits the whitelists in the config file, the game sees it changed and loads it, the admin runs reload.
        Path file = run.runFolder().resolve("config/masuplots-server.toml");
        // Inserts an entry at the start of each whitelist by matching its exact "= [" text. If
        // that text changes, replace does nothing and the asserts below fail.
        Files.writeString(file, Files.readString(file)
                .replace("visitor_interactable_blocks = [", "visitor_interactable_blocks = [\"minecraft:lectern\", ")
                .replace("public_interactable_blocks = [", "public_interactable_blocks = [\"minecraft:jukebox\", "));
        // Chests go inside the plot at 2 66 6 and outside it at 12 66 12. The lectern (visitor
        // list) goes inside, one jukebox (public list) outside and one inside. The stranger uses
        // each, then the owner uses the chest.
        String out = run.play("as Alice", "/plot admin reload", "place 2 66 6 chest", "place 12 66 12 chest", "place 3 66 6 lectern",
                "place 13 66 12 jukebox", "place 4 66 6 jukebox",
                "as Dave", "use 2 66 6", "use 12 66 12", "use 3 66 6", "use 13 66 12", "use 4 66 6", "as Bob", "use 2 66 6");
        assertTrue(out.contains("use 2 66 6: cancelled (FAIL)") && out.contains("use 12 66 12: cancelled (FAIL)"), out);
        // These uses were not cancelled; the host only reports the stranger's empty hand.
        assertTrue(out.contains("use 3 66 6: nothing held") && out.contains("use 13 66 12: nothing held"), out);
        // A public block inside a plot is not a visitor block there.
        assertTrue(out.contains("use 4 66 6: cancelled (FAIL)"), out);
        assertTrue(out.contains("use 2 66 6: nothing held"), out);
    }

    @Test
    void bucketsActOnlyWhereThePlayerMayBuild() {
        // The fluid lands on the block above the clicked one: clicking 5 80 5 fills 5 81 5, and
        // clicking 6 105 6 would fill 6 106 6.
        String out = run.play("as Bob", "bucket 5 80 5 water", "bucket 5 81 5 empty", "bucket 6 105 6 water",
                "as Dave", "bucket 5 80 5 water", "bucket 12 80 12 lava", "as Carol", "bucket 5 80 5 lava");
        assertTrue(out.contains("bucket 5 80 5 water: water placed at 5 81 5"), out);
        assertTrue(out.contains("bucket 5 81 5 empty: picked up minecraft:water"), out);
        // The fluid would land at y 106, above the plot.
        assertTrue(out.contains("bucket 6 105 6 water: cancelled"), out);
        assertTrue(out.contains("bucket 5 80 5 water: cancelled") && out.contains("bucket 12 80 12 lava: cancelled"), out);
        // The trusted player may place fluid where the owner can.
        assertTrue(out.contains("bucket 5 80 5 lava: lava placed at 5 81 5"), out);
    }

    @Test
    void pistonsMoveBlocksOnlyWithinOneOwner() {
        // The first piston pushes the stone at x 7 out to x 8, past the plot's edge, so it is
        // cancelled. The second moves stone from x 3 to x 4 inside the plot. The sticky piston at
        // x 9 would pull the plot's stone at x 7 out to x 8, while the one at x 12 pulls stone
        // from x 14 to x 13 with neither block in a plot.
        String out = run.play("as Alice", "place 6 70 3 piston", "place 7 70 3 stone", "piston 6 70 3 east",
                "place 2 71 4 piston", "place 3 71 4 stone", "piston 2 71 4 east",
                "place 9 74 3 sticky_piston", "place 7 74 3 stone", "piston 9 74 3 west retract",
                "place 12 74 3 sticky_piston", "place 14 74 3 stone", "piston 12 74 3 east retract", "piston 12 80 12 east");
        assertTrue(out.contains("piston 6 70 3 extend: cancelled"), out);
        assertTrue(out.contains("piston 2 71 4 extend: moved 1"), out);
        assertTrue(out.contains("piston 9 74 3 retract: cancelled"), out);
        assertTrue(out.contains("piston 12 74 3 retract: moved 1"), out);
        assertTrue(out.contains("refused: no piston at 12 80 12"), out);
    }

    @Test
    void explosionsInTheHubDestroyOnlyWhatTheIgniterMayBreak() {
        // The same stone survives an explosion with no igniter and one lit by the stranger, then
        // breaks under the owner's. The overworld explosion shows no hub rule applies there.
        String out = run.play("as Alice", "place 6 76 6 stone", "explode 6 76 6 1", "explode 6 76 6 1 Dave", "explode 6 76 6 1 Bob",
                "tp 0 65 0 minecraft:overworld", "place 0 76 0 stone", "explode 0 76 0 1", "tp 0 65 0 masuplots:hub");
        assertTrue(out.contains("explode 6 76 6 r1.0: 0 of 1 blocks destroyed"), out);
        // Two different positions for the same text prove that both the no-igniter and the
        // stranger explosions destroyed nothing.
        assertTrue(out.indexOf("explode 6 76 6 r1.0: 0 of 1") != out.lastIndexOf("explode 6 76 6 r1.0: 0 of 1"), out);
        assertTrue(out.contains("explode 6 76 6 r1.0: 1 of 1 blocks destroyed"), out);
        assertTrue(out.contains("explode 0 76 0 r1.0: 1 of 1 blocks destroyed"), out);
    }

    @Test
    void plantsGrowOnlyWithinOneOwner() {
        // Saplings are tested in the plot's middle and near its corner. Wheat is tested below and
        // at the top y 105. Bamboo is tested in an open column and boxed by stone at y 86 and 88,
        // and a stem near x 7 and a tall stalk near the top.
        String out = run.play("as Alice", "place 3 80 3 oak_sapling", "grow 3 80 3", "place 1 90 1 oak_sapling", "grow 1 90 1",
                "place 4 95 4 wheat", "grow 4 95 4", "place 4 105 4 wheat", "grow 4 105 4",
                "place 6 95 6 bamboo", "bonemeal 6 95 6", "place 6 86 6 stone", "place 6 87 6 bamboo", "place 6 88 6 stone", "bonemeal 6 87 6",
                "place 7 95 3 melon_stem", "grow 7 95 3", "place 2 103 6 bamboo", "place 2 104 6 bamboo", "bonemeal 2 103 6");
        assertTrue(out.contains("grow 3 80 3: grew a tree"), out);
        assertTrue(out.contains("grow 1 90 1: tree denied"), out);
        assertTrue(out.contains("grow 4 95 4: minecraft:wheat grew"), out);
        assertTrue(out.contains("grow 4 105 4: denied"), out);
        // The open column above reaches past the plot's top.
        assertTrue(out.contains("bonemeal 6 95 6: cancelled"), out);
        assertTrue(out.contains("bonemeal 6 87 6: minecraft:bamboo grew"), out);
        // A stem's fruit may land beside it, outside the plot; a stalk grows from its top.
        assertTrue(out.contains("grow 7 95 3: denied"), out);
        assertTrue(out.contains("bonemeal 2 103 6: cancelled"), out);
    }

    @Test
    void farmlandPortalsAndNeighbourUpdates() {
        // Farmland goes inside the first plot and outside both plots, with a cow beside the outer
        // block as a mob trampler.
        String spawn = run.play("as Alice", "place 2 64 6 farmland", "place 13 64 13 farmland", "spawn cow 13 65 13");
        String cow = spawned(spawn, "cow 13 65 13");
        // The stranger and the cow trample first, then the owner tramples, lights a portal and
        // updates neighbours at x 3 and x 7. The overworld steps show the same actions allowed
        // there.
        String out = run.play("as Dave", "trample 2 64 6", "trample 13 64 13 " + cow, "as Bob", "trample 2 64 6",
                "portal 2 66 6", "notify 3 64 3", "notify 7 64 3",
                "tp 3 65 3 minecraft:overworld", "place 3 64 3 farmland", "trample 3 64 3", "portal 3 66 3", "tp 3 65 3 masuplots:hub");
        assertTrue(out.contains("trample 2 64 6: cancelled") && out.contains("trample 13 64 13: cancelled"), out);
        assertTrue(out.contains("trample 2 64 6: farmland turned to dirt"), out);
        assertTrue(out.contains("portal 2 66 6: cancelled"), out);
        assertTrue(out.contains("notify 3 64 3: neighbours updated"), out);
        // The east neighbour of x 7 lies outside the plot.
        assertTrue(out.contains("notify 7 64 3: cancelled"), out);
        assertTrue(out.contains("trample 3 64 3: farmland turned to dirt") && out.contains("portal 3 66 3: portal lit"), out);
    }

    @Test
    void attackingAndUsingEntitiesFollowPlotRights() {
        // A cow inside and one outside the plot, an armor stand outside, and a hopper minecart
        // inside, each identified by its spawned id.
        String spawn = run.play("as Alice", "spawn cow 3 65 5", "spawn cow 13 65 5", "spawn armor_stand 13 65 6", "spawn hopper_minecart 5 65 6");
        String cowIn = spawned(spawn, "cow 3 65 5"), cowOut = spawned(spawn, "cow 13 65 5");
        String stand = spawned(spawn, "armor_stand 13 65 6"), cart = spawned(spawn, "hopper_minecart 5 65 6");
        String out = run.play("as Dave", "attack " + cowIn, "attack " + cowOut, "attack " + stand, "attack " + cart,
                "interact " + cowIn, "interact " + cowOut, "interact " + stand,
                "as Carol", "attack " + cart, "interact " + cowIn);
        assertTrue(out.contains("attack " + cowIn + ": cancelled"), out);
        assertTrue(out.contains("attack " + cowOut + ": hit"), out);
        // The armor stand outside any plot is still protected from the stranger.
        assertTrue(out.contains("attack " + stand + ": cancelled") && out.contains("attack " + cart + ": cancelled"), out);
        assertTrue(out.contains("interact " + cowIn + ": cancelled (FAIL)") && out.contains("interact " + stand + ": cancelled (FAIL)"), out);
        assertTrue(out.contains("interact " + cowOut + ": PASS"), out);
        assertTrue(out.contains("attack " + cart + ": hit") && out.contains("interact " + cowIn + ": PASS"), out);
    }

    @Test
    void refusedArrowsAreRemovedAndReturnedToTheShooter() {
        String spawn = run.play("as Alice", "spawn cow 2 65 1", "spawn cow 15 65 1");
        String cowIn = spawned(spawn, "cow 2 65 1"), cowOut = spawned(spawn, "cow 15 65 1");
        // The stranger shoots at the cow inside, a block inside and the cow outside, then throws a
        // pearl to 15 64 1. Each refused arrow is returned, so the count rises from 1 to 2.
        String out = run.play("as Dave", "shoot " + cowIn, "shoot 2 60 2", "shoot " + cowOut, "pearl 15 64 1",
                "as Bob", "shoot 2 60 2", "shoot " + cowIn);
        assertTrue(out.contains("shoot entity " + cowIn + ": impact cancelled, arrow removed, Dave has 1 arrow(s)"), out);
        assertTrue(out.contains("shoot 2 60 2: impact cancelled, arrow removed, Dave has 2 arrow(s)"), out);
        assertTrue(out.contains("shoot entity " + cowOut + ": hit"), out);
        assertTrue(out.contains("pearl 15 64 1: Dave teleported"), out);
        assertTrue(out.contains("shoot 2 60 2: arrow stuck") && out.contains("shoot entity " + cowIn + ": hit"), out);
        // The pearl moved the stranger, so he is put back between the plots for later tests.
        run.play("as Dave", "tp 12 65 3");
    }

    @Test
    void hubMobsAreDeniedSpawningAndGriefing() {
        // Zombies are denied inside and outside plots, as are a bat and a squid, while the cow and
        // the overworld zombie spawn.
        String out = run.play("as Alice", "spawn zombie 3 65 2", "spawn zombie 14 65 14", "spawn bat 3 70 2", "spawn squid 3 70 2",
                "spawn cow 3 65 2", "tp 0 65 0 minecraft:overworld", "spawn zombie 0 65 0");
        assertTrue(out.contains("spawn zombie 3 65 2: denied") && out.contains("spawn zombie 14 65 14: denied"), out);
        assertTrue(out.contains("spawn bat 3 70 2: denied") && out.contains("spawn squid 3 70 2: denied"), out);
        String cow = spawned(out, "cow 3 65 2"), zombie = spawned(out, "zombie 0 65 0");
        // The overworld zombie keeps default mob griefing; the hub cow is denied.
        out = run.play("griefing " + zombie, "tp 0 65 0 masuplots:hub", "griefing " + cow);
        assertTrue(out.contains("griefing " + zombie + ": default"), out);
        assertTrue(out.contains("griefing " + cow + ": denied"), out);
    }

    @Test
    void hubDamageSparesPlayersInTheirPlotAndOutsidePlots() {
        // Damage is checked for the owner standing in his plot, the stranger standing between the
        // plots, and the trusted player hit by the owner.
        String out = run.play("as Alice", "hurt Bob Dave", "hurt Bob fall", "hurt Dave fall", "hurt Dave void", "hurt Carol Bob");
        assertTrue(out.contains("hurt Bob by Dave: no damage (cancelled)"), out);
        assertTrue(out.contains("hurt Bob by fall: hit"), out);
        assertTrue(out.contains("hurt Dave by fall: no damage (cancelled)"), out);
        // Void damage still applies to the stranger between the plots.
        assertTrue(out.contains("hurt Dave by void: hit"), out);
        // PvP between owner and trusted player needs the plot's PvP flag.
        assertTrue(out.contains("hurt Carol by Bob: no damage (cancelled)"), out);
    }

    @Test
    void plotFlagsLetStakeholdersFightAndMobsSpawnThere() {
        // Clicking Flags toggles PvP and Mob spawning. Running it twice sets both and then clears
        // them, which leaves the shared plot as it was.
        String flags = "/plot\nclick Manage plot\nclick Flags\nclick PvP\nclick Mob spawning\nclose";
        // Joined with newlines and split back so the flags block can be embedded twice in one
        // script.
        String out = run.play(("as Bob\n" + flags + "\nhurt Carol Bob\nhurt Bob Dave\nspawn zombie 5 65 2\nspawn zombie 14 65 2\n"
                + flags + "\nhurt Carol Bob\nspawn zombie 5 66 2").split("\n"));
        assertTrue(out.contains("hurt Carol by Bob: hit"), out);
        assertTrue(out.contains("hurt Bob by Dave: no damage (cancelled)"), out);
        // The plot's mob flag allows a zombie at 5 65 2 inside it but not at 14 65 2 outside.
        assertTrue(out.contains("spawn zombie 5 65 2: spawned") && out.contains("spawn zombie 14 65 2: denied"), out);
        // After the second toggle both flags are off again.
        assertTrue(out.contains("hurt Carol by Bob: no damage (cancelled)") && out.contains("spawn zombie 5 66 2: denied"), out);
    }

    @Test
    void enteringAPlotAnnouncesItsOwnerOrGreeting() {
        // Each tick 20 lets the entry check run; the trusted player leaves the plot and comes back
        // so the entry is seen again.
        String out = run.play("as Dave", "pearl 2 64 2", "tick 20", "as Carol", "tp 12 65 3", "tick 20", "tp 4 65 4", "tick 20");
        assertTrue(out.contains("pearl 2 64 2: Dave teleported"), out);
        assertTrue(out.contains("[Dave actionbar] PlotA (Bob's)"), out);
        assertTrue(out.contains("[Carol actionbar] PlotA (trusted)"), out);
        // TAB moves from the greeting title field to the subtitle field before saving. The
        // stranger then leaves and enters again to get the new greeting.
        out = run.play("as Bob", "/plot", "click Manage plot", "click Greeting", "type Welcome", "key TAB", "type Bob's shop", "click Save", "close",
                "as Dave", "tp 12 65 3", "tick 20", "tp 3 65 3", "tick 20", "tp 12 65 3");
        assertTrue(out.contains("[Dave] title: Welcome") && out.contains("[Dave] subtitle: Bob's shop"), out);
        // No step of the greeting script may report an error.
        assertFalse(out.contains("error:"), out);
    }
}
