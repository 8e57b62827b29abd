/*
 * Bootstraps the mod and owns its per-server state. The constructor wires registries, config specs
 * and Forge listeners, and the setup events then register packet handlers, compat hooks and
 * keybinds. On each server start, onServerStarting reads the config to choose the hub dimension
 * and creates the snapshot store and an empty plot index. onServerStarted then fills the index
 * from saved plot data and picks a cross-proxy role: a publisher plus a visit-intent service on
 * the trade hub, or a mirror on other backends. onServerStopping undoes this and clears session
 * state, so the nullable fields are only meaningful between those events.
 */
package com.bralevo.masuplots;

import com.bralevo.masuplots.client.event.ClientKeybinds;
import com.bralevo.masuplots.client.event.ClientPacketHandlers;
import com.bralevo.masuplots.client.event.ClientTickListeners;
import com.bralevo.masuplots.client.render.BoundaryRenderer;
import com.bralevo.masuplots.common.config.MasuPlotsClientConfig;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.cross.CrossProxyPayloads;
import com.bralevo.masuplots.common.integration.LightmansCompat;
import com.bralevo.masuplots.common.integration.MasuHologramsCompat;
import com.bralevo.masuplots.common.integration.TaterzensCompat;
import com.bralevo.masuplots.common.integration.VaultHuntersCompat;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.RequestRateLimiter;
import com.bralevo.masuplots.common.permission.PermissionHelper;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.persistence.SnapshotStore;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.protection.GamemodeController;
import com.bralevo.masuplots.common.protection.InteractionWhitelist;
import com.bralevo.masuplots.common.spatial.PlotIndex;
import com.bralevo.masuplots.server.command.MasuPlotsCommand;
import com.bralevo.masuplots.server.cross.CrossProxyClient;
import com.bralevo.masuplots.server.cross.SnapshotMirror;
import com.bralevo.masuplots.server.cross.SnapshotPublisher;
import com.bralevo.masuplots.server.cross.VisitIntentService;
import com.bralevo.masuplots.server.event.DeathListeners;
import com.bralevo.masuplots.server.event.HubDamageListeners;
import com.bralevo.masuplots.server.event.MovementListeners;
import com.bralevo.masuplots.server.event.PlantGrowthListeners;
import com.bralevo.masuplots.server.event.ProtectionListeners;
import com.bralevo.masuplots.server.event.WorldLifecycleListeners;
import com.bralevo.masuplots.server.gui.OwnerGuiService;
import com.bralevo.masuplots.server.net.ServerPacketHandlers;
import com.bralevo.masuplots.server.preview.PreviewService;
import com.bralevo.masuplots.server.purchase.PurchaseService;
import com.bralevo.masuplots.server.registry.ModEntities;
import com.bralevo.masuplots.server.registry.ModItems;
import com.bralevo.masuplots.server.transfer.TransferService;
import com.bralevo.masuplots.server.upkeep.UpkeepCycler;
import com.bralevo.masuplots.server.upkeep.UpkeepReminderService;
import com.bralevo.masuplots.server.wand.WandCommitService;
import com.bralevo.masuplots.server.wand.WandParticleHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mod entrypoint. Hosts the {@link PlotIndex} mutable state and accessible services.
 * <p>
 * The index is rebuilt on {@link ServerStartedEvent} from {@link PlotSavedData} when on the trade
 * hub.
 */
@Mod(MasuPlots.MOD_ID)
public class MasuPlots {

    public static final String MOD_ID = "masuplots";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    /**
     * Assigned in the constructor and never reset, so getInstance stays null only until the mod is
     * constructed.
     */
    private static MasuPlots instance;
    /**
     * Set at the very start of onServerStarting, even when the mod is disabled, and cleared at the
     * end of onServerStopping; getServer and getHubLevel read it.
     */
    private static MinecraftServer server;

    /** Set in constructor; for static helpers. */
    public static MasuPlots getInstance() {
        return instance;
    }

    /**
     * These services are built once at mod construction and outlive server sessions; their
     * per-session state is dropped by the clear() calls in onServerStopping rather than by
     * recreating them.
     */
    private final PurchaseService purchaseService = new PurchaseService();
    private final PreviewService previewService = new PreviewService();
    private final TransferService transferService = new TransferService();
    private final WandCommitService wandCommitService = new WandCommitService();
    private final GamemodeController gamemodeController = new GamemodeController();
    private final UpkeepReminderService upkeepReminders = new UpkeepReminderService();
    /**
     * Field initializers run top to bottom, so upkeepReminders must stay declared above this line;
     * the cycler and the getter then share that same reminder instance.
     */
    private final UpkeepCycler upkeepCycler = new UpkeepCycler(upkeepReminders);
    private final ProtectionListeners protectionListeners = new ProtectionListeners();
    private final PlantGrowthListeners plantGrowthListeners = new PlantGrowthListeners();
    private final MovementListeners movementListeners = new MovementListeners();
    private final WorldLifecycleListeners worldLifecycleListeners = new WorldLifecycleListeners();
    private final DeathListeners deathListeners = new DeathListeners();
    private final HubDamageListeners hubDamageListeners = new HubDamageListeners();
    /**
     * The limiter is given wall-clock milliseconds, so its windows follow real time rather than
     * server ticks.
     */
    private final RequestRateLimiter requestRateLimiter = new RequestRateLimiter(System::currentTimeMillis);
    private final WandParticleHandler wandParticleHandler = new WandParticleHandler();

    // In-memory spatial index; rebuilt from saved data on the hub.
    private PlotIndex plotIndex;
    // Created on server start; tied to the server.
    private SnapshotStore snapshotStore;

    /**
     * Null when the mod is disabled, when this server is not the trade hub, and after stopping;
     * getHubLevel returns null in all of those cases.
     */
    private ResourceKey<Level> hubDimensionKey;

    // Non-null only on the trade hub.
    private SnapshotPublisher snapshotPublisher;

    // Non-null only on non-hub backends.
    private SnapshotMirror snapshotMirror;

    // Trade hub only.
    private VisitIntentService visitIntentService;

    public MasuPlots() {
        instance = this;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // These listeners go on the mod bus, not the Forge bus, because the setup events are fired
        // there.
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onClientSetup);

        ModItems.register(modBus);
        ModEntities.register(modBus);

        // The SERVER spec holds ENABLED, IS_TRADE_HUB and HUB_DIMENSION_KEY, which this class
        // reads only inside the server lifecycle handlers.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, MasuPlotsConfig.SPEC, "masuplots-server.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, MasuPlotsClientConfig.SPEC, "masuplots-client.toml");

        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // Registering this instance is what activates the @SubscribeEvent methods below; every
        // registration here is unconditional, and the ENABLED flag is checked later.
        forgeBus.register(this);
        forgeBus.register(gamemodeController);
        forgeBus.register(upkeepCycler);
        forgeBus.register(transferService);
        forgeBus.register(protectionListeners);
        forgeBus.register(plantGrowthListeners);
        forgeBus.register(movementListeners);
        forgeBus.register(worldLifecycleListeners);
        forgeBus.register(deathListeners);
        forgeBus.register(hubDamageListeners);
        forgeBus.register(wandParticleHandler);
        forgeBus.register(previewService);
        forgeBus.register(OwnerGuiService.DeferredRefreshTicker.INSTANCE);
        forgeBus.addListener(PermissionHelper::onGatherNodes);
        // DistExecutor keeps the renderer and client tick classes from being loaded at all on a
        // dedicated server; the nested suppliers defer even the constructor reference.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> forgeBus.register(new BoundaryRenderer()));
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> forgeBus.register(new ClientTickListeners()));

        LOGGER.info("MasuPlots constructed.");
    }

    /**
     * Common setup; register packet handlers and run cross-mod compat init.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the block on the main thread after the parallel setup phase, so these
        // static initializers run one after another in the listed order.
        event.enqueueWork(() -> {
            ServerPacketHandlers.registerAll();
            MasuPlotsChannel.register();
            LightmansCompat.initialize();
            VaultHuntersCompat.initialize();
            TaterzensCompat.initialize();
            MasuHologramsCompat.initialize();
            CrossProxyClient.initialize();
        });
    }

    /**
     * Client-side setup; register the client packet handlers and keybinds.
     */
    private void onClientSetup(FMLClientSetupEvent event) {
        // Client packet handlers are queued the same way, while keybind registration runs straight
        // away through DistExecutor.
        event.enqueueWork(ClientPacketHandlers::register);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientKeybinds::registerAll);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The server is stored before the ENABLED check, so getServer works even when every other
        // feature is off.
        server = event.getServer();
        if (!MasuPlotsConfig.ENABLED.get()) {
            // Disabled: no hub dimension.
            this.hubDimensionKey = null;
            LOGGER.info("MasuPlots is DISABLED in config. All features inactive.");
            // Returning here skips the store, the index and the send worker; with hubDimensionKey
            // null, onServerStarted then skips both the rebuild and role setup.
            return;
        }
        this.snapshotStore = new SnapshotStore(server);
        // A bad hub_dim throws here instead of being ignored.
        this.hubDimensionKey = MasuPlotsConfig.IS_TRADE_HUB.get()
                ? parseHubDimension(MasuPlotsConfig.HUB_DIMENSION_KEY.get())
                : null;
        InteractionWhitelist.reload();
        CrossProxyClient.startSendWorker();
        // A fresh, empty index is created on each enabled start and is filled only in
        // onServerStarted, once the levels exist.
        this.plotIndex = new PlotIndex();
        LOGGER.info("MasuPlots starting; trade hub={}, hub dimension key={}",
                MasuPlotsConfig.IS_TRADE_HUB.get(), hubDimensionKey);
    }

    /**
     * Parse a 'masuplots:hub' style string into a dim ResourceKey; throws on invalid value.
     */
    private static ResourceKey<Level> parseHubDimension(String value) {
        // If the parsed id is null, the configured text is put into the exception so the bad
        // config value is visible; otherwise it becomes the key at the next return.
        ResourceLocation dimId = ResourceLocation.m_135820_(value);
        if (dimId == null) {
            throw new IllegalStateException(
                    "masuplots-server.toml hub_dim '" + value + "' is not a valid dimension id");
        }
        return ResourceKey.m_135785_(Registry.f_122819_, dimId);
    }

    /**
     * Remove plot holograms whose plot is gone or has hologramEnabled=false; runs after rebuild so it sees the loaded set.
     */
    private static void removeOrphanPlotHolograms(Collection<Plot> plots) {
        // Only plots with holograms enabled go into the set; the compat layer removes every plot
        // hologram whose id is not in it. With plot A enabled and plot B disabled, the set is {A},
        // so holograms for B or for a deleted plot are cleared.
        Set<UUID> showingPlotIds = new HashSet<>();
        for (Plot plot : plots) {
            if (plot.isHologramEnabled()) {
                showingPlotIds.add(plot.getPlotId());
            }
        }
        int cleared = MasuHologramsCompat.removeOrphanPlotHolograms(showingPlotIds);
        // The return value is a count of removed holograms, and nothing is logged when it is zero.
        if (cleared > 0) {
            LOGGER.info("MasuPlots removed {} plot holograms whose plot is gone or hidden.", cleared);
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Rebuild the index from SavedData when the hub is already loaded.
        ServerLevel hub = getHubLevel();
        // The hub is null unless this enabled server is the trade hub and the level lookup
        // succeeds; the plotIndex check covers an index that was never created.
        if (hub != null && plotIndex != null) {
            PlotSavedData data = PlotSavedData.get(hub);
            // The same saved plot collection feeds the rebuild and then the hologram cleanup, so
            // the cleanup sees exactly the plots that were just indexed.
            plotIndex.rebuild(data.getAllPlots());
            LOGGER.info("MasuPlots loaded {} plots from saved data.", data.getAllPlots().size());
            removeOrphanPlotHolograms(data.getAllPlots());
        } else if (MasuPlotsConfig.ENABLED.get() && MasuPlotsConfig.IS_TRADE_HUB.get()) {
            LOGGER.warn("MasuPlots: hub level {} not available at ServerStartedEvent; index will be built lazily on world load.",
                    hubDimensionKey);
        }
        // Role selection is done separately from the rebuild, so the publisher starts even when
        // the hub level was unavailable above.
        if (MasuPlotsConfig.ENABLED.get() && MasuPlotsConfig.IS_TRADE_HUB.get()) {
            this.snapshotPublisher = new SnapshotPublisher();
            MinecraftForge.EVENT_BUS.register(snapshotPublisher);
            // Visit-intent service; runs only on the hub.
            this.visitIntentService = new VisitIntentService();
            MinecraftForge.EVENT_BUS.register(visitIntentService);
            // Visit-intent results arriving over the cross proxy are routed to the service that
            // was just registered.
            CrossProxyClient.setVisitIntentResultHandler(visitIntentService::onVisitIntentResult);
            // Run a first snapshot cycle right away.
            snapshotPublisher.runSnapshotCycle();
            LOGGER.info("MasuPlots: SnapshotPublisher + VisitIntentService initialized (trade hub).");
        } else if (MasuPlotsConfig.ENABLED.get()) {
            // Non-hub backends mirror the hub's snapshots.
            this.snapshotMirror = new SnapshotMirror();
            // The three response handlers are installed before requestStores, so the reply to the
            // initial request already has somewhere to go.
            CrossProxyClient.setStoresResponseHandler(snapshotMirror::replaceFromResponse);
            CrossProxyClient.setPlotsDeltaHandler(snapshotMirror::applyPlotsDelta);
            CrossProxyClient.setWaresDeltaHandler(snapshotMirror::applyWaresDelta);
            // Initial fill of the mirror.
            CrossProxyClient.requestStores(
                    new UUID(0L, 0L),
                    CrossProxyPayloads.RequestKind.BOTH);
            LOGGER.info("MasuPlots: SnapshotMirror initialized (non-hub backend).");
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands are registered whether or not the mod is enabled.
        MasuPlotsCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        LOGGER.info("MasuPlots stopping.");
        // The index is emptied but kept, and a later enabled start replaces it anyway.
        if (plotIndex != null) plotIndex.clear();
        if (snapshotPublisher != null) {
            snapshotPublisher.reset();
            // The publisher and the visit-intent service are unregistered and nulled so the next
            // session builds fresh ones; the mirror was never put on the bus, so resetting and
            // nulling it is enough.
            MinecraftForge.EVENT_BUS.unregister(snapshotPublisher);
            snapshotPublisher = null;
        }
        if (snapshotMirror != null) {
            snapshotMirror.reset();
            snapshotMirror = null;
        }
        if (visitIntentService != null) {
            MinecraftForge.EVENT_BUS.unregister(visitIntentService);
            visitIntentService = null;
        }
        // Stop the cross-proxy client and release session-scoped state.
        CrossProxyClient.shutdown();
        gamemodeController.clear();
        upkeepCycler.clear();
        transferService.clear();
        upkeepReminders.clear();
        requestRateLimiter.clear();
        OwnerGuiService.clearSessionState();
        // The hub key and the server are nulled last, so getHubLevel and getServer return null
        // from here until the next start.
        hubDimensionKey = null;
        server = null;
    }

    public static MinecraftServer getServer() {
        // Null outside a running session.
        return server;
    }

    public ResourceKey<Level> getHubDimensionKey() {
        return hubDimensionKey;
    }

    public ServerLevel getHubLevel() {
        // For example, on a backend with IS_TRADE_HUB false the key is null, so this returns null
        // even while the server runs; otherwise the result is whatever the server lookup gives for
        // the key.
        if (server == null || hubDimensionKey == null) return null;
        return server.m_129880_(hubDimensionKey);
    }

    public PlotIndex getPlotIndex() {
        // Null until the first enabled start, and cleared rather than nulled when the server
        // stops.
        return plotIndex;
    }

    public SnapshotStore getSnapshotStore() {
        // Assigned only on an enabled start; a disabled start leaves the field unchanged.
        return snapshotStore;
    }

    public PurchaseService getPurchaseService() {
        // The getters from here on return final fields created at construction, so they are never
        // null.
        return purchaseService;
    }

    public PreviewService getPreviewService() {
        return previewService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public WandCommitService getWandCommitService() {
        return wandCommitService;
    }

    public UpkeepCycler getUpkeepCycler() {
        return upkeepCycler;
    }

    public UpkeepReminderService getUpkeepReminders() {
        return upkeepReminders;
    }

    public GamemodeController getGamemodeController() {
        return gamemodeController;
    }

    public RequestRateLimiter getRequestRateLimiter() {
        return requestRateLimiter;
    }

    /**
     * Trade-hub-only snapshot publisher accessor; null on non-hub backends.
     */
    public SnapshotPublisher getSnapshotPublisher() {
        // Also null before ServerStartedEvent and after stopping.
        return snapshotPublisher;
    }

    /**
     * Non-hub-backend snapshot mirror accessor; null on the trade hub.
     */
    public SnapshotMirror getSnapshotMirror() {
        // Also null before ServerStartedEvent, after stopping, and whenever the mod is disabled.
        return snapshotMirror;
    }
}
