// Host example: stands in for the game (Minecraft + Forge, single player: integrated server and client in one JVM).
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.bralevo.masuholograms.api.MasuHologramsAPI;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.permission.PermissionAPI;

import org.lwjgl.glfw.GLFW;

/**
 * Plays the game's part for the mod, as a single-player game does. The mod is found and loaded
 * once per JVM (as the game client loads mods once); each start() opens a world from a run folder
 * (config/, world/) with a fresh integrated server, and stop() closes it, so a JVM may start again.
 * Packets on the mod's SimpleChannel are delivered right away (the forge stand-in's loopback).
 */
public final class GameHost {
    private static final IEventBus FORGE = MinecraftForge.EVENT_BUS;
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUB_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    // Stand-in mods of stubs/: mod id -> package folder that marks it present.
    private static final Map<String, String> STAND_IN_MODS = Map.of(
            "lightmanscurrency", "io/github/lightman314/lightmanscurrency",
            "masuholograms", "com/bralevo/masuholograms",
            "masucraftproxy", "com/bralevo/masucraftproxy",
            "masugui", "com/bralevo/masugui");
    private static boolean modLoaded;
    private static GameHost running;

    private final Path runDir;
    private final PrintStream out;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /** Particle packets sent to each player since the last tick line (printed as a count). */
    private final Map<String, Integer> particles = new LinkedHashMap<>();
    /** Each online player's game mode when last looked at, to print changes. */
    private final Map<String, GameType> gameModes = new HashMap<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /** Each config file's modification time when last loaded. */
    private final Map<ModConfig, FileTime> configTimes = new HashMap<>();
    private MinecraftServer server;
    private ServerPlayer current;
    private Screen shownScreen;
    private int toastsShown;
    private boolean stopped;

    private GameHost(Path runDir, PrintStream out) {
        this.runDir = runDir.toAbsolutePath();
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        GameHost host = start(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.line(line);
        }
        host.stop();
    }

    // ---------------------------------------------------------------- start and stop

    /** Loads the mod (first time in this JVM), then opens the world in runDir. */
    public static GameHost start(Path runDir, PrintStream out) {
        if (running != null) throw new IllegalStateException("A game is already running; stop it first");
        GameHost host = new GameHost(runDir, out);
        running = host;
        try {
            host.installSinks();
            if (!modLoaded) {
                loadMods(host.runDir.resolve("config"));
                modLoaded = true;
            }
            host.startServer();
        } catch (RuntimeException | Error e) {
            running = null;
            throw e;
        }
        return host;
    }

    private void installSinks() {
        ServerPlayer.chatSink = (p, msg, actionBar) -> out.println("[" + p.m_36316_().getName()
                + (actionBar ? " actionbar" : "") + "] " + msg.getString());
        CommandSourceStack.consoleSink = out::println;
        ServerGamePacketListenerImpl.packetSink = (p, packet) -> {
            String who = "[" + p.m_36316_().getName() + "] ";
            if (packet instanceof ClientboundSetTitleTextPacket t) out.println(who + "title: " + t.getText().getString());
            if (packet instanceof ClientboundSetSubtitleTextPacket t) out.println(who + "subtitle: " + t.getText().getString());
            if (packet instanceof ClientboundLevelParticlesPacket) particles.merge(p.m_36316_().getName(), 1, Integer::sum);
        };
        SimpleChannel.setLocalPlayer(() -> current);
    }

    /** Finds the @Mod class, constructs it, registers its subscribers and runs the mod-bus setup. */
    private static void loadMods(Path configDir) {
        FMLEnvironment.dist = Dist.CLIENT;
        ClassLoader loader = GameHost.class.getClassLoader();
        Map<String, Path> classes = new LinkedHashMap<>();
        for (Path root : classpathRoots()) scan(root, classes);
        Class<?> modClass = null;
        Path modRoot = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Map.Entry<String, Path> e : classes.entrySet()) {
            Class<?> c = loadQuietly(e.getKey(), loader);
            if (c == null) continue;
            if (c.isAnnotationPresent(Mod.class)) {
                // Only one @Mod class may exist. Forge loads every @Mod class it finds, one per
                // mod, whereas here a second one stops loading.
                if (modClass != null) throw new IllegalStateException("Two @Mod classes: " + modClass + ", " + c);
                modClass = c;
                modRoot = e.getValue();
            }
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class found on the classpath");
        String modId = modClass.getAnnotation(Mod.class).value();
        ModList.get().addMod(modId, modRoot);
        for (Map.Entry<String, String> m : STAND_IN_MODS.entrySet()) {
            if (loader.getResource(m.getValue()) != null) ModList.get().addMod(m.getKey(), modRoot);
        }
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause() != null ? e.getCause() : e);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : FORGE).register(c);
        }
        modBus.post(new RegisterEvent());
        TraderVerbs.register();
        ModVerbs.register();
        Items.bootstrap();
        if (ForgeRegistries.ITEMS.getKeys().stream().anyMatch(k -> k.m_135827_().equals("the_vault"))
                || Item.all().keySet().stream().anyMatch(k -> k.startsWith("the_vault:"))) {
            ModList.get().addMod("the_vault", modRoot);
        }
        modBus.post(new EntityAttributeCreationEvent(new HashMap<>()));
        // CLIENT and COMMON configs load with the mod; SERVER configs load with each world.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() != ModConfig.Type.SERVER) config.load(configDir);
        }
        postSetup(modBus, new FMLCommonSetupEvent());
        postSetup(modBus, new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES));
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
    }

    private static void postSetup(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runEnqueuedWork();
    }

    private static List<Path> classpathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            roots.add(Path.of(GameHost.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: rely on the class path below
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Path.of(entry).toAbsolutePath());
        }
        if (GameHost.class.getClassLoader() instanceof URLClassLoader urls) {
            for (URL url : urls.getURLs()) {
                try {
                    roots.add(Path.of(url.toURI()));
                } catch (Exception ignored) {
                    // not a file URL
                }
            }
        }
        return new ArrayList<>(roots);
    }

    /** Adds the classes under root (a folder, or a jar with META-INF/mods.toml) that carry @Mod or @EventBusSubscriber. */
    private static void scan(Path root, Map<String, Path> found) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        if (marked(Files.readAllBytes(f))) {
                            String name = root.relativize(f).toString().replace(File.separatorChar, '.');
                            found.put(name.substring(0, name.length() - 6), root);
                        }
                    }
                }
            } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    if (jar.getEntry("META-INF/mods.toml") == null) return;
                    for (var e : (Iterable<java.util.jar.JarEntry>) jar.stream()::iterator) {
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            if (marked(in.readAllBytes())) {
                                String name = e.getName().replace('/', '.');
                                found.put(name.substring(0, name.length() - 6), root);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Scanning " + root + " failed", e);
        }
    }

    /**
     * A class counts when its raw bytes, read as ISO-8859-1, contain either annotation descriptor
     * as a substring. Forge instead reads the annotations themselves with a class-file scanner.
     */
    private static boolean marked(byte[] classFile) {
        String text = new String(classFile, StandardCharsets.ISO_8859_1);
        return text.contains(MOD_DESC) || text.contains(SUB_DESC);
    }

    private static Class<?> loadQuietly(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private void startServer() {
        Path configDir = runDir.resolve("config");
        String hubDim = null;
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            // Every config, SERVER ones included, is read from runDir/config each time a world
            // opens. Forge reads a world's SERVER configs from that world's serverconfig folder.
            config.load(configDir);
            configTimes.put(config, modified(configDir.resolve(config.getFileName())));
            if (config.getType() == ModConfig.Type.SERVER) {
                Config toml = new TomlParser().parse(configDir.resolve(config.getFileName()), FileNotFoundAction.READ_NOTHING);
                Object dim = toml.get("hub.hub_dim");
                if (dim != null) hubDim = dim.toString();
            }
        }
        Path worldDir = runDir.resolve("world");
        try {
            Files.createDirectories(worldDir.resolve("data"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server = new MinecraftServer(worldDir);
        server.addLevel(new ServerLevel(server, dimension("minecraft:overworld")));
        if (hubDim != null && !hubDim.equals("minecraft:overworld")) server.addLevel(new ServerLevel(server, dimension(hubDim)));
        server.setDimensionChangeListener((p, from, to) -> {
            FORGE.post(new EntityJoinWorldEvent(p, to));
            FORGE.post(new PlayerEvent.PlayerChangedDimensionEvent(p, from.m_46472_(), to.m_46472_()));
            if (p == current) followCurrent();
        });
        for (ServerLevel level : server.getAllLevels()) FORGE.post(new WorldEvent.Load(level));
        PermissionAPI.initializePermissionAPI();
        // The masuholograms library keeps its holograms in its own file on the server, beside config/.
        MasuHologramsAPI.get().getHologramManager().load(hologramsFile(), id -> server.m_129880_(dimension(id)));
        FORGE.post(new ServerStartingEvent(server));
        FORGE.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        FORGE.post(new ServerStartedEvent(server));
        FORGE.post(new RegisterClientCommandsEvent(clientCommands));
        out.println("started: world " + worldDir + ", levels " + server.getAllLevels());
        checkClient();
    }

    private Path hologramsFile() {
        return runDir.resolve("masuholograms/holograms.json");
    }

    /** As Forge watches the config files: one changed since it was loaded is loaded again. */
    private void reloadChangedConfigs() {
        Path configDir = runDir.resolve("config");
        for (Map.Entry<ModConfig, FileTime> e : configTimes.entrySet()) {
            Path file = configDir.resolve(e.getKey().getFileName());
            FileTime time = modified(file);
            if (time.equals(e.getValue())) continue;
            e.getKey().load(configDir);
            e.setValue(time);
            out.println("config reloaded: " + file.getFileName());
        }
    }

    private static FileTime modified(Path file) {
        try {
            return Files.getLastModifiedTime(file);
        } catch (IOException e) {
            return FileTime.fromMillis(0);
        }
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(id));
    }

    /** Closes the world: players leave, ServerStoppingEvent, save, levels unload. Safe to call twice. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ != null) mc.m_91152_(null);
            if (mc.f_91074_ != null) FORGE.post(new ClientPlayerNetworkEvent.LoggedOutEvent());
            for (ServerPlayer p : new ArrayList<>(players.values())) leave(p);
            FORGE.post(new ServerStoppingEvent(server));
            server.runPendingTasks();
            server.saveAll();
            MasuHologramsAPI.get().getHologramManager().save(hologramsFile());
            for (ServerLevel level : server.getAllLevels()) FORGE.post(new WorldEvent.Unload(level));
            mc.f_91074_ = null;
            mc.f_91073_ = null;
            mc.m_91118_(null);
            mc.m_91300_().added.clear();
            Font.DRAWN.clear();
            out.println("stopped: saved " + server.getWorldDir());
        } finally {
            SimpleChannel.setLocalPlayer(() -> null);
            running = null;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public MinecraftServer server() {
        return server;
    }

    // ---------------------------------------------------------------- input lines

    /** Runs one input line; errors are printed, not thrown. */
    public void line(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#") || stopped) return;
        try {
            reloadChangedConfigs();
            dispatch(line);
        } catch (Refused | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            out.println("refused: " + (e instanceof Refused ? e.getMessage() : "bad arguments (" + e.getMessage() + ")"));
        } catch (RuntimeException e) {
            out.println("error: " + e);
            e.printStackTrace(out);
        }
        if (!stopped) {
            checkClient();
            checkGameModes();
        }
    }

    /** A line the host cannot carry out (unknown player, no screen...): printed without a trace. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private void dispatch(String line) {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).strip();
        switch (a[0]) {
            case "join" -> join(a[1], a.length > 2 && a[2].equals("op"), a[a.length - 1].contains(":") ? a[a.length - 1] : null);
            case "as" -> switchTo(a[1]);
            case "leave" -> leave(player(a[1]));
            case "tp" -> teleport(a);
            case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "hold" -> {
                me().m_150109_().f_35977_ = Integer.parseInt(a[1]);
                out.println("hold " + a[1] + ": " + me().m_21205_());
            }
            case "gamemode" -> {
                if (a.length > 1) me().m_143403_(GameType.valueOf(a[1].toUpperCase()));
                out.println("gamemode: " + me().m_36316_().getName() + " is " + me().f_8941_.m_9290_().m_46405_());
                gameModes.put(me().m_36316_().getName(), me().f_8941_.m_9290_());
            }
            case "sneak" -> {
                me().setShiftKeyDown(a[1].equals("on"));
                out.println("sneak " + a[1]);
            }
            case "break" -> breakBlock(pos(a, 1));
            case "place" -> place(pos(a, 1), a[4]);
            case "use" -> use(pos(a, 1));
            case "useitem" -> useItem();
            case "interact" -> interact(entity(a[1]));
            case "attack" -> attack(entity(a[1]));
            case "entities" -> entities();
            case "explode" -> explode(pos(a, 1), Float.parseFloat(a[4]), a.length > 5 ? player(a[5]) : null);
            case "placetall", "piston", "bucket", "bonemeal", "grow", "trample", "portal", "notify", "griefing", "spawn", "shoot", "hurt", "pearl" -> WorldVerbs.run(a, me(), this::player, out);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "screen" -> printScreen();
            case "click" -> click(rest);
            case "clickat" -> clickAt(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "type" -> {
                Screen s = screen();
                for (char c : rest.toCharArray()) s.m_5534_(c, 0);
                out.println("typed \"" + rest + "\"");
            }
            case "key" -> key(a[1]);
            case "close" -> {
                screen().m_7379_();
                out.println("close");
            }
            case "trade" -> out.println(TraderVerbs.trade(me(), a));
            case "wallet", "pouch", "inv", "holograms", "holoclick", "proxy" -> ModVerbs.run(a, current, out);
            case "render" -> render();
            case "fill" -> fill(pos(a, 1), a[4], a.length > 5 ? Integer.parseInt(a[5]) : 1);
            case "complete" -> complete(rest.length() > 1 && rest.startsWith("\"") && rest.endsWith("\"") ? rest.substring(1, rest.length() - 1) : rest);
            case "stop" -> stop();
            default -> out.println("unknown verb: " + a[0]
                    + " (/cmd join as leave tp give hold sneak break place use useitem interact attack entities explode trade gamemode fill complete " + WorldVerbs.VERBS + " " + ModVerbs.VERBS + " tick render screen click clickat type key close stop)");
        }
    }

    /** Tab completion: the server dispatcher's suggestions for the typed text, its last word completed (quote it to keep a trailing space). */
    private void complete(String typed) {
        String text = typed.startsWith("/") ? typed.substring(1) : typed;
        CommandSourceStack source = current != null ? current.m_20203_() : new CommandSourceStack(null, server.m_129783_(), server, 4);
        out.println("complete \"" + text + "\": " + server.m_129892_().m_82094_().getCompletionSuggestions(text, source).join().getList());
    }

    private void command(String text) {
        CommandSourceStack source = current != null ? current.m_20203_()
                : new CommandSourceStack(null, server.m_129783_(), server, 4);
        String root = text.split(" ", 2)[0];
        CommandNode<CommandSourceStack> clientNode = clientCommands.getRoot().getChild(root);
        if (clientNode != null && server.m_129892_().m_82094_().getRoot().getChild(root) == null) {
            try {
                clientCommands.execute(text, source);
            } catch (Exception e) {
                out.println("client command failed: " + e.getMessage());
            }
            return;
        }
        server.m_129892_().m_82117_(source, text);
    }

    // ---------------------------------------------------------------- players

    /** Joins in the overworld, or in dim (where the player last was, as the game remembers). */
    private void join(String name, boolean op, String dim) {
        if (players.containsKey(name.toLowerCase())) {
            out.println(name + " is already online");
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = dim == null ? server.m_129783_() : server.m_129880_(dimension(dim));
        if (level == null) throw new Refused("no level " + dim);
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(id, name));
        // Every joining player is placed at 0.5, 64, 0.5 of its level, whatever the dimension. The
        // game puts a new player at the world spawn and a returning one where it left.
        p.m_7678_(0.5, 64, 0.5, 0, 0);
        if (op) server.m_6846_().setOp(id, true);
        server.m_6846_().addPlayer(p);
        players.put(name.toLowerCase(), p);
        out.println(name + " joined" + (op ? " (op)" : "") + " in " + p.m_183503_().m_46472_().m_135782_());
        current = p;
        followCurrent();
        FORGE.post(new EntityJoinWorldEvent(p, p.m_183503_()));
        FORGE.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void switchTo(String name) {
        current = player(name);
        followCurrent();
        out.println("now playing as " + current.m_36316_().getName());
    }

    private void leave(ServerPlayer p) {
        if (p == current) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ != null) mc.m_91152_(null);
            FORGE.post(new ClientPlayerNetworkEvent.LoggedOutEvent());
        }
        FORGE.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().removePlayer(p);
        players.remove(p.m_36316_().getName().toLowerCase());
        out.println(p.m_36316_().getName() + " left");
        if (p == current) {
            current = players.values().stream().findFirst().orElse(null);
            followCurrent();
        }
    }

    /** The client's local player and level mirror the current server player. */
    private void followCurrent() {
        Minecraft mc = Minecraft.m_91087_();
        if (current == null) {
            mc.f_91074_ = null;
            mc.f_91073_ = null;
            return;
        }
        ServerLevel level = current.m_183503_();
        boolean otherPlayer = mc.f_91074_ == null || !mc.f_91074_.m_142081_().equals(current.m_142081_());
        // Another player is another client: its screen does not carry over.
        if (otherPlayer && mc.f_91080_ != null) mc.m_91152_(null);
        if (otherPlayer || mc.f_91074_.f_19853_ != level) {
            mc.f_91074_ = new ClientPlayer(level, current.m_36316_(), out);
            // The client level wraps the server level and looks entities up through it directly.
            // In the game the client keeps its own entity copies, updated by packets.
            mc.f_91073_ = new ClientLevel(level, level::m_6815_);
            mc.m_91118_(null); // a new client player is also the camera, as when the game makes one
        }
        mc.f_91074_.m_7678_(current.m_20185_(), current.m_20186_(), current.m_20189_(), current.m_146908_(), current.m_146909_());
        mc.f_91074_.setShiftKeyDown(current.m_6144_());
    }

    /** The client-side player: chat it receives is printed like server chat. */
    static final class ClientPlayer extends LocalPlayer {
        private final PrintStream out;

        ClientPlayer(Level level, GameProfile profile, PrintStream out) {
            super(level, profile);
            this.out = out;
        }

        @Override
        public void m_6352_(Component message, UUID sender) {
            out.println("[" + m_36316_().getName() + "] " + message.getString());
        }

        @Override
        public void m_5661_(Component message, boolean actionBar) {
            out.println("[" + m_36316_().getName() + (actionBar ? " actionbar" : "") + "] " + message.getString());
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = players.get(name.toLowerCase());
        if (p == null) throw new Refused("no player " + name + " online");
        return p;
    }

    private ServerPlayer me() {
        if (current == null) throw new Refused("no player: join one first");
        return current;
    }

    // ---------------------------------------------------------------- world actions

    static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private void teleport(String[] a) {
        ServerPlayer p = me();
        ServerLevel level = p.m_183503_();
        if (a.length > 4) {
            level = server.m_129880_(dimension(a[4]));
            if (level == null) throw new Refused("no level " + a[4]);
        }
        p.m_8999_(level, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), p.m_146908_(), p.m_146909_());
        followCurrent();
        out.println("tp: " + p.m_36316_().getName() + " at " + fmt(p.m_20182_()) + " in " + level.m_46472_().m_135782_());
    }

    private void give(String id, int count) {
        Item item = Item.byId(new ResourceLocation(id));
        if (item == null || item == Items.f_41852_) throw new Refused("unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        boolean added = me().m_150109_().m_36054_(stack);
        out.println("give " + count + " " + id + (added ? ": given" : ": inventory full"));
    }

    private void breakBlock(BlockPos pos) {
        ServerPlayer p = me();
        ServerLevel level = p.m_183503_();
        String where = "break " + fmt(pos);
        // The click always names the top face, while the game passes the face the player actually
        // hit.
        PlayerInteractEvent.LeftClickBlock click = new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP);
        if (FORGE.post(click)) {
            out.println(where + ": cancelled (left click)");
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (FORGE.post(new BlockEvent.BreakEvent(level, pos, state, p))) {
            out.println(where + ": cancelled");
            return;
        }
        // The block just becomes air, with no drops, tool check or break time. The game also drops
        // the block's loot when a survival player breaks it.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        out.println(where + ": broken (" + state.m_60734_().getRegistryName() + ")");
    }

    private void place(BlockPos pos, String blockId) {
        ServerPlayer p = me();
        ServerLevel level = p.m_183503_();
        Block block = Block.byId(new ResourceLocation(blockId));
        if (block == null) throw new Refused("unknown block " + blockId);
        BlockState old = level.m_8055_(pos);
        BlockState placed = block.m_49966_();
        level.m_7731_(pos, placed, 3);
        if (FORGE.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, level.m_8055_(pos.m_7495_()), p))) {
            level.m_7731_(pos, old, 3);
            out.println("place " + fmt(pos) + ": cancelled");
        } else {
            out.println("place " + fmt(pos) + ": placed " + blockId);
        }
    }

    private void use(BlockPos pos) {
        ServerPlayer p = me();
        ServerLevel level = p.m_183503_();
        String where = "use " + fmt(pos);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit);
        if (FORGE.post(event)) {
            out.println(where + ": cancelled (" + event.getCancellationResult() + ")");
            return;
        }
        ItemStack held = p.m_21205_();
        if (held.m_41619_() || event.getUseItem() == Event.Result.DENY) {
            out.println(where + ": " + (held.m_41619_() ? "nothing held" : "item use denied"));
            return;
        }
        // Only the held item's useOn runs. The game first lets the clicked block's own use handle
        // the click, unless the player sneaks while holding an item; that step is skipped here.
        InteractionResult result = held.m_41720_().m_6225_(new UseOnContext(level, p, InteractionHand.MAIN_HAND, held, pos));
        out.println(where + ": " + result);
    }

    /** Puts items into the container block entity at pos (as a player would through its menu). */
    private void fill(BlockPos pos, String id, int count) {
        if (!(me().m_183503_().m_7702_(pos) instanceof Container c)) throw new Refused("no container at " + fmt(pos));
        Item item = Item.byId(new ResourceLocation(id));
        if (item == null || item == Items.f_41852_) throw new Refused("unknown item " + id);
        for (int i = 0; i < c.m_6643_(); i++) {
            if (c.m_8020_(i).m_41619_()) {
                // Only the first empty slot takes the stack. Moving items through the menu in the
                // game would first top up partial stacks of the same item.
                c.m_6836_(i, new ItemStack(item, count));
                c.m_6596_();
                out.println("fill " + fmt(pos) + ": " + count + " " + id + " in slot " + i);
                return;
            }
        }
        out.println("fill " + fmt(pos) + ": container full");
    }

    private void useItem() {
        ServerPlayer p = me();
        ItemStack held = p.m_21205_();
        if (held.m_41619_()) {
            out.println("useitem: nothing held");
            return;
        }
        out.println("useitem: " + held.m_41720_().m_7203_(p.m_183503_(), p, InteractionHand.MAIN_HAND).getResult());
    }

    private Entity entity(String id) {
        Entity e = me().m_183503_().m_6815_(Integer.parseInt(id));
        if (e == null) throw new Refused("no entity " + id + " in this level");
        return e;
    }

    private void interact(Entity target) {
        ServerPlayer p = me();
        String what = "interact " + target.m_142049_();
        // The hit spot on the target is always 0, 0, 0, while the game passes where on the entity
        // the player's aim landed.
        var specific = new PlayerInteractEvent.EntityInteractSpecific(p, InteractionHand.MAIN_HAND, target, new Vec3(0, 0, 0));
        if (FORGE.post(specific)) {
            out.println(what + ": cancelled (" + specific.getCancellationResult() + ")");
            return;
        }
        var event = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target);
        if (FORGE.post(event)) {
            out.println(what + ": cancelled (" + event.getCancellationResult() + ")");
            return;
        }
        out.println(what + ": " + target.interact(p, InteractionHand.MAIN_HAND));
    }

    private void attack(Entity target) {
        ServerPlayer p = me();
        String what = "attack " + target.m_142049_();
        if (FORGE.post(new AttackEntityEvent(p, target))) {
            out.println(what + ": cancelled");
            return;
        }
        if (target instanceof LivingEntity living) {
            if (FORGE.post(new LivingAttackEvent(living, DamageSource.byEntity(p), 1.0F))) {
                out.println(what + ": no damage (LivingAttackEvent cancelled)");
                return;
            }
            if (living.isInvulnerable()) {
                out.println(what + ": no damage (invulnerable)");
                return;
            }
            // A hit always takes exactly 1 health. There is no attack damage, cooldown, armour,
            // hurt-invulnerability time or death handling, all of which the game's attack applies.
            living.setHealth(living.getHealth() - 1.0F);
            out.println(what + ": hit, health " + living.getHealth());
        } else {
            out.println(what + ": hit");
        }
    }

    private void entities() {
        ServerPlayer p = me();
        AABB box = new AABB(p.m_20185_() - 32, p.m_20186_() - 32, p.m_20189_() - 32, p.m_20185_() + 32, p.m_20186_() + 32, p.m_20189_() + 32);
        List<Entity> list = p.m_183503_().m_6249_(null, box, e -> true);
        out.println("entities: " + list.size());
        for (Entity e : list) {
            String type = e.getType() != null ? String.valueOf(ForgeRegistries.ENTITIES.getKey(e.getType())) : e.getClass().getSimpleName();
            String name = e.getCustomName() != null ? e.getCustomName().getString() : e.m_6302_();
            out.println("  " + e.m_142049_() + " " + type + " \"" + name + "\" at " + fmt(e.m_20182_()));
        }
    }

    /** An explosion; igniter (or null) is the player who lit it, as a primed TNT's owner. */
    private void explode(BlockPos center, float radius, ServerPlayer igniter) {
        ServerLevel level = me().m_183503_();
        Explosion explosion = new Explosion(level, igniter, center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5, radius);
        int r = (int) Math.ceil(radius);
        List<BlockPos> blocks = explosion.m_46081_();
        // Every non-air block within radius of the centre is listed by a plain distance test. The
        // game's explosion casts rays whose power fades with distance and block blast resistance,
        // so it can spare sturdy or shielded blocks.
        for (BlockPos bp : BlockPos.m_121940_(center.m_142082_(-r, -r, -r), center.m_142082_(r, r, r))) {
            double dx = bp.m_123341_() - center.m_123341_(), dy = bp.m_123342_() - center.m_123342_(), dz = bp.m_123343_() - center.m_123343_();
            if (dx * dx + dy * dy + dz * dz <= radius * radius && !level.m_8055_(bp).m_60795_()) blocks.add(new BlockPos(bp.m_123341_(), bp.m_123342_(), bp.m_123343_()));
        }
        AABB box = new AABB(center.m_123341_() - 2 * radius, center.m_123342_() - 2 * radius, center.m_123343_() - 2 * radius,
                center.m_123341_() + 2 * radius, center.m_123342_() + 2 * radius, center.m_123343_() + 2 * radius);
        List<Entity> hitEntities = new ArrayList<>(level.m_6249_(null, box, e -> true));
        int before = blocks.size();
        FORGE.post(new ExplosionEvent.Detonate(level, explosion, blocks, hitEntities));
        // Only blocks are removed and nothing drops; the listed entities are counted but not
        // damaged or pushed. The game's explosion drops blocks and hurts and pushes entities.
        for (BlockPos bp : blocks) level.m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
        out.println("explode " + fmt(center) + " r" + radius + ": " + blocks.size() + " of " + before + " blocks destroyed, "
                + hitEntities.size() + " entities hit");
    }

    /**
     * Server and client ticks run in turn on the calling thread, server first. In the game the
     * integrated server ticks on its own thread, so the two are not ordered like this.
     */
    private void tick(int n) {
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < n; i++) {
            reloadChangedConfigs();
            FORGE.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            for (ServerPlayer p : new ArrayList<>(server.getPlayers())) FORGE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            server.tickServer();
            for (ServerPlayer p : new ArrayList<>(server.getPlayers())) FORGE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            FORGE.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            followCurrent();
            if (mc.f_91073_ != null) mc.f_91073_.tick();
            if (mc.f_91080_ != null) mc.f_91080_.m_96624_();
            FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            checkClient();
        }
        out.println("tick " + n + ": server tick " + server.m_129921_());
        particles.forEach((who, count) -> out.println("[" + who + "] particles: " + count));
        particles.clear();
    }

    /** One frame of the world render: the level-stage event from the camera's view, and the vertices the mod emitted. */
    private void render() {
        Minecraft mc = Minecraft.m_91087_();
        me();
        Entity view = mc.m_91288_() != null ? mc.m_91288_() : mc.f_91074_;
        Camera camera = new Camera();
        camera.setPosition(view.m_20182_());
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        long before = buffers.flushedVertices() + buffers.pendingVertices();
        // Only the AFTER_TRANSLUCENT_BLOCKS stage is posted, with a new PoseStack and partial tick
        // 0. The game posts every stage each frame, with the camera's rotation already applied to
        // the pose stack.
        FORGE.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), 0.0F, camera));
        out.println("render: camera " + (view == mc.f_91074_ ? "player" : "entity " + view.m_142049_()) + " at " + fmt(view.m_20182_())
                + ", " + (buffers.flushedVertices() + buffers.pendingVertices() - before) + " vertices");
    }

    // ---------------------------------------------------------------- the client screen

    private Screen screen() {
        Screen s = Minecraft.m_91087_().f_91080_;
        if (s == null) throw new Refused("no screen open");
        // The game draws a frame between inputs, so a layout the last input asked for is in place.
        drawn(() -> s.m_6305_(new PoseStack(), -1, -1, 0.0F));
        return s;
    }

    /** Prints each game mode change the server made since the last look. */
    private void checkGameModes() {
        for (ServerPlayer p : players.values()) {
            GameType mode = p.f_8941_.m_9290_();
            GameType was = gameModes.put(p.m_36316_().getName(), mode);
            if (was != null && was != mode) out.println("[" + p.m_36316_().getName() + "] game mode: " + mode.m_46405_());
        }
    }

    /** Prints screen opens/closes and new toasts since the last look. */
    private void checkClient() {
        Minecraft mc = Minecraft.m_91087_();
        Screen s = mc.f_91080_;
        if (s != shownScreen) {
            if (s == null) out.println("screen closed");
            else out.println("screen: " + title(s) + " opened (" + s.getClass().getSimpleName() + ")");
            shownScreen = s;
        }
        List<Toast> toasts = mc.m_91300_().added;
        if (toastsShown > toasts.size()) toastsShown = 0;
        while (toastsShown < toasts.size()) {
            Toast toast = toasts.get(toastsShown++);
            List<String> texts = new ArrayList<>();
            drawn(() -> toast.m_7172_(new PoseStack(), mc.m_91300_(), 0L)).forEach(d -> texts.add(d.text()));
            out.println("toast: " + String.join(" | ", texts));
        }
    }

    private static String title(Screen s) {
        return s.m_96636_() == null ? "" : s.m_96636_().getString();
    }

    private static List<Font.Drawn> drawn(Runnable render) {
        Font.DRAWN.clear();
        render.run();
        List<Font.Drawn> result = new ArrayList<>(Font.DRAWN);
        Font.DRAWN.clear();
        return result;
    }

    private void printScreen() {
        Screen s = Minecraft.m_91087_().f_91080_;
        if (s == null) {
            out.println("screen: none");
            return;
        }
        out.println("screen: " + title(s) + " (" + s.getClass().getSimpleName() + ", " + s.f_96543_ + "x" + s.f_96544_ + ")");
        for (Font.Drawn d : drawn(() -> s.m_6305_(new PoseStack(), -1, -1, 0.0F))) {
            out.println("  text " + d.x() + "," + d.y() + " \"" + d.text() + "\"");
        }
        for (GuiEventListener child : s.m_6702_()) {
            if (child instanceof AbstractWidget w) {
                String label = w instanceof EditBox box ? "\"" + box.m_94155_() + "\"" + (box.m_93696_() ? " focused" : "")
                        : "\"" + w.m_6035_().getString() + "\"";
                // What the narrator reads for the widget, when it tells more than the label (a switch's state).
                StringBuilder narration = new StringBuilder();
                w.m_142291_((type, text) -> narration.append(text.getString()));
                out.println("  " + w.getClass().getSimpleName() + " " + label + " at " + w.f_93620_ + "," + w.f_93621_
                        + " " + w.m_5711_() + "x" + w.m_93694_() + (w.f_93623_ ? "" : " inactive") + (w.f_93624_ ? "" : " hidden")
                        + (narration.toString().equals(w.m_6035_().getString()) ? "" : " [" + narration + "]"));
            } else {
                out.println("  " + child.getClass().getSimpleName());
            }
        }
    }

    private void click(String text) {
        Screen s = screen();
        for (GuiEventListener child : s.m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().contains(text)) {
                clickAt(w.f_93620_ + w.m_5711_() / 2.0, w.f_93621_ + w.m_93694_() / 2.0, 0);
                return;
            }
        }
        out.println("click \"" + text + "\": no such widget");
    }

    /** Clicks with a mouse button (0 left, 1 right), pressed and released at x, y. */
    private void clickAt(double x, double y, int button) {
        Screen s = screen();
        boolean handled = s.m_6375_(x, y, button);
        s.m_6348_(x, y, button);
        out.println("click " + (int) x + "," + (int) y + ": " + (handled ? "handled" : "nothing there"));
    }

    private void key(String name) {
        // A key mapping's name (key.masuplots.open_stores) presses whatever key the player bound to it.
        boolean mapping = name.startsWith("key.");
        int code = mapping ? -1 : switch (name.toUpperCase()) {
            case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            default -> {
                if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) yield Character.toUpperCase(name.charAt(0));
                throw new Refused("unknown key " + name);
            }
        };
        Minecraft mc = Minecraft.m_91087_();
        List<KeyMapping> pressed = new ArrayList<>();
        if (mc.f_91080_ != null) {
            if (!mapping) mc.f_91080_.m_7933_(code, 0, 0);
        } else {
            for (KeyMapping k : mc.f_91066_.keyMappings) {
                if (mapping ? k.m_90860_().equals(name) : k.getKeyCode() == code) {
                    k.press();
                    pressed.add(k);
                }
            }
        }
        // For a key.* name the event carries key code -1. In the game it carries the physical key
        // that was pressed.
        FORGE.post(new InputEvent.KeyInputEvent(code, 0, GLFW.GLFW_PRESS, 0));
        pressed.forEach(KeyMapping::release);
        out.println("key " + name + (pressed.isEmpty() ? "" : ": " + pressed.stream().map(KeyMapping::m_90860_).toList()));
    }

    static String fmt(BlockPos p) {
        return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
    }

    private static String fmt(Vec3 v) {
        return String.format("%.1f %.1f %.1f", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** Lets a test or embedding program post an event on the game bus. */
    public void post(Event event) {
        FORGE.post(event);
    }
}
