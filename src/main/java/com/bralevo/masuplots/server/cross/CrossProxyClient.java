package com.bralevo.masuplots.server.cross;

import com.bralevo.masucraftproxy.network.MessageType;
import com.bralevo.masucraftproxy.network.PacketHandler;
import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.cross.CrossProxyPayloads;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Sends and receives MasuPlots cross-proxy payloads over masucraftproxy
 * raw packets (STORES_REQUEST, STORES_RESPONSE, PLOTS_SNAPSHOT,
 * WARES_SNAPSHOT, VISIT_INTENT and VISIT_INTENT_RESULT).
 * <p>
 * {@link #isLoaded()} only reports the result of {@link #initialize()};
 * everything that touches masucraftproxy classes lives in {@link Impl}
 * and is only reached once the mod has been detected.
 */
public final class CrossProxyClient {

    /**
     * Volatile because it is read outside the synchronized methods, including from send paths on
     * other threads.
     */
    private static volatile boolean detectedLoaded = false;
    private static volatile boolean listenersRegistered = false;

    /**
     * Background executor used to serialize cross-proxy
     * {@link com.bralevo.masucraftproxy.network.ProxyChannel#sendToProxy(byte[])}
     * calls, so sends don't block the server thread. A single thread
     * keeps sends in submission order. Created and torn down by
     * {@link #startSendWorker()} and {@link #shutdown()}.
     */
    private static volatile ExecutorService sendExecutor = null;

    /**
     * Set by the masucraftproxy reconnect callback. The next call to
     * {@link #consumeReconnectFlag()} returns {@code true} once and then
     * clears the flag, so multiple reconnects between calls collapse into one.
     */
    private static final AtomicBoolean reconnectArmed = new AtomicBoolean(false);

    /**
     * Timeout for a STORES_REQUEST whose response has not arrived. If the proxy
     * never replies, a later request must not be swallowed forever.
     */
    private static final long STORES_REQUEST_TIMEOUT_MILLIS = 5_000L;
    /**
     * Holds the wall-clock millis when the current request was sent, or 0 when none is pending.
     */
    private static final AtomicLong storesRequestInFlightSinceMillis = new AtomicLong(0L);

    /**
     * Handlers set by feature code so packet callbacks can dispatch into
     * the right subsystem. Defaults are no-ops so the helper is safe to
     * call before handlers are set.
     */
    private static volatile Runnable onReconnectCallback = () -> {};
    private static volatile Consumer<CrossProxyPayloads.StoresResponse> onStoresResponse
            = r -> {};
    private static volatile Consumer<CrossProxyPayloads.PlotsDelta> onPlotsDelta
            = d -> {};
    private static volatile Consumer<CrossProxyPayloads.WaresDelta> onWaresDelta
            = d -> {};
    /** Hub-side: a visit intent was consumed; payload is the player UUID. */
    private static volatile Consumer<java.util.UUID> onVisitIntentConsumed = id -> {};
    /** Spoke-side: hub answered a VisitIntent on the backchannel; payload is the JSON body. */
    private static volatile Consumer<String> onVisitIntentResultJson = body -> {};

    private CrossProxyClient() {}

    /**
     * Probes ModList for {@code masucraftproxy} and, the first time it is
     * found, registers the packet listeners and the reconnect callback.
     * A masucraftproxy that is too old disables the cross-proxy path.
     */
    public static synchronized void initialize() {
        // This is recomputed on every call, while the guard below keeps listeners and the
        // reconnect callback from being added more than once.
        detectedLoaded = ModList.get().isLoaded("masucraftproxy");
        if (!detectedLoaded) {
            MasuPlots.LOGGER.info("CrossProxyClient: masucraftproxy not detected; cross-proxy /stores disabled.");
            return;
        }
        if (!listenersRegistered) {
            try {
                // The wire check runs before anything is registered, so an incompatible proxy gets
                // no listeners or callback.
                Impl.verifyWireProtocol();
                Impl.registerListeners();
                Impl.registerReconnectCallback();
            } catch (Throwable incompatibleProxyMod) {
                // listenersRegistered stays false here, so a later initialize call repeats the
                // check and registration.
                detectedLoaded = false;
                MasuPlots.LOGGER.error("CrossProxyClient: masucraftproxy is too old for MasuPlots cross-proxy /stores "
                        + "(needs 4.0.3 or newer); cross-proxy disabled.", incompatibleProxyMod);
                return;
            }
            listenersRegistered = true;
        }
        MasuPlots.LOGGER.info("CrossProxyClient: masucraftproxy detected; cross-proxy wire enabled.");
    }

    /**
     * Starts the background single-thread executor that serializes
     * outbound cross-proxy packets. Does nothing when the proxy isn't
     * loaded or the worker is already running; can be called again after
     * {@link #shutdown()}.
     */
    public static synchronized void startSendWorker() {
        if (!detectedLoaded) return;
        // This guard stops a second call from replacing, and leaking, a running executor.
        if (sendExecutor != null) return;
        sendExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "MasuPlots-CrossProxySender");
            // The daemon thread keeps a stuck send from holding the JVM open at exit.
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Drains and shuts down the send worker and clears the in-flight and
     * reconnect state.
     */
    public static synchronized void shutdown() {
        if (sendExecutor != null) {
            sendExecutor.shutdown();
            try {
                // Queued sends get up to 2 seconds to drain. After that, shutdownNow interrupts
                // the worker and pending packets are discarded.
                if (!sendExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                    sendExecutor.shutdownNow();
                }
            } catch (InterruptedException ie) {
                // The interrupt status is restored for the caller before forcing shutdown.
                Thread.currentThread().interrupt();
                sendExecutor.shutdownNow();
            }
            sendExecutor = null;
        }
        // Zeroing the latch lets the first request after a restart go out immediately. Clearing
        // the flag keeps a reconnect from before shutdown from being reported later.
        storesRequestInFlightSinceMillis.set(0L);
        reconnectArmed.set(false);
    }

    /**
     * @return true when masucraftproxy was detected and is compatible.
     * Never touches proxy classes.
     */
    public static boolean isLoaded() {
        return detectedLoaded;
    }

    /**
     * Returns true when this server's MasuCraftProxy ProxyChannel has
     * finished its initial connection. Always false when the proxy isn't
     * loaded.
     */
    public static boolean isLinked() {
        // The check comes first so Impl, and with it the masucraftproxy classes, is never loaded
        // when the mod is absent or incompatible.
        if (!detectedLoaded) return false;
        return Impl.isLinked();
    }

    /** Register the consumer for inbound STORES_RESPONSE packets. */
    public static void setStoresResponseHandler(Consumer<CrossProxyPayloads.StoresResponse> handler) {
        // Null resets to a no-op so listeners can always call accept without checking.
        onStoresResponse = handler == null ? r -> {} : handler;
    }

    /** Register the consumer for inbound PLOTS_SNAPSHOT deltas. */
    public static void setPlotsDeltaHandler(Consumer<CrossProxyPayloads.PlotsDelta> handler) {
        onPlotsDelta = handler == null ? d -> {} : handler;
    }

    /** Register the consumer for inbound WARES_SNAPSHOT deltas. */
    public static void setWaresDeltaHandler(Consumer<CrossProxyPayloads.WaresDelta> handler) {
        onWaresDelta = handler == null ? d -> {} : handler;
    }

    /** Register the consumer for consumed visit intents (hub side). */
    public static void setVisitIntentConsumedHandler(Consumer<java.util.UUID> handler) {
        onVisitIntentConsumed = handler == null ? id -> {} : handler;
    }

    /**
     * Register the consumer for the backchannel reply to a previously sent
     * VISIT_INTENT (spoke side). The handler receives the raw JSON body.
     */
    public static void setVisitIntentResultHandler(Consumer<String> handler) {
        onVisitIntentResultJson = handler == null ? (body -> {}) : handler;
    }

    /**
     * Sends a plots delta to the proxy as a PLOTS_SNAPSHOT packet. No-op
     * when the proxy isn't loaded.
     * <p>
     * <strong>Threading:</strong> the actual
     * {@link com.bralevo.masucraftproxy.network.ProxyChannel#sendToProxy(byte[])}
     * call is dispatched onto {@link #sendExecutor} so this method
     * returns immediately. Order relative to other {@code send*} calls is
     * kept because the worker thread is single.
     */
    public static void sendPlotsDelta(CrossProxyPayloads.PlotsDelta delta) {
        if (!detectedLoaded) return;
        submitSend(() -> Impl.sendPlotsDelta(delta));
    }

    /**
     * Sends a wares delta as a WARES_SNAPSHOT packet. Same dispatch
     * semantics as {@link #sendPlotsDelta(CrossProxyPayloads.PlotsDelta)}.
     */
    public static void sendWaresDelta(CrossProxyPayloads.WaresDelta delta) {
        if (!detectedLoaded) return;
        submitSend(() -> Impl.sendWaresDelta(delta));
    }

    /**
     * Forward a STORES_REQUEST to the proxy. Only one request is in flight
     * at a time; another is allowed once a response arrives or the timeout
     * has passed. Same off-thread dispatch as the delta packets.
     */
    public static void requestStores(UUID requesterUuid,
                                     CrossProxyPayloads.RequestKind kind) {
        if (!detectedLoaded) return;
        long now = System.currentTimeMillis();
        long inFlightSince = storesRequestInFlightSinceMillis.get();
        // Zero means no request is in flight. Worked example: a request sent at t=1000 blocks one
        // at t=3000 (2000 < 5000), but one at t=6500 goes out (5500 >= 5000) even if no response
        // ever arrived.
        if (inFlightSince != 0L && now - inFlightSince < STORES_REQUEST_TIMEOUT_MILLIS) {
            return;
        }
        // The compare-and-set against the value read above lets only one of several racing callers
        // claim the slot. The others drop their request rather than double-sending.
        if (!storesRequestInFlightSinceMillis.compareAndSet(inFlightSince, now)) {
            return;
        }
        // If submitSend drops this task, the latch still holds now. Further requests then wait out
        // the timeout before another is sent.
        submitSend(() -> Impl.requestStores(requesterUuid, kind));
    }

    /**
     * Sends a VISIT_INTENT for {@code plotId} towards {@code hubServerName}
     * using the contextual visit mode. The send runs off-thread like the
     * delta path.
     */
    public static void setVisitIntentAndTravel(ServerPlayer player, UUID plotId, String hubServerName) {
        setVisitIntentAndTravel(player, plotId, hubServerName,
                com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitMode.CONTEXTUAL);
    }

    /**
     * Mode-aware variant of {@link #setVisitIntentAndTravel(net.minecraft.server.level.ServerPlayer, java.util.UUID, String)}.
     * A {@code null} mode falls back to
     * {@link com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitMode#CONTEXTUAL}.
     */
    public static void setVisitIntentAndTravel(ServerPlayer player, UUID plotId,
                                               String hubServerName,
                                               com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitMode mode) {
        if (!detectedLoaded) return;
        // The UUID is read on the calling thread, so the queued task captures only plain values
        // and never touches the player object.
        final UUID playerUuid = player.m_142081_();
        final com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitMode m =
                mode == null ? com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitMode.CONTEXTUAL : mode;
        submitSend(() -> Impl.setVisitIntentAndTravel(playerUuid, plotId, hubServerName, m));
    }

    /**
     * Common submit helper: enqueue the supplied runnable on
     * {@link #sendExecutor}; when the executor isn't running the packet
     * is dropped with a debug log.
     */
    private static void submitSend(Runnable task) {
        ExecutorService exec = sendExecutor;
        // A null or shut-down executor means startSendWorker has not run or shutdown has. The
        // packet is dropped, not queued.
        if (exec == null || exec.isShutdown()) {
            MasuPlots.LOGGER.debug("CrossProxyClient: send executor unavailable; dropping packet.");
            return;
        }
        try {
            // With a single-thread executor, an exception from one send ends only that task, and
            // later sends run on a replacement worker.
            exec.execute(task);
        } catch (RejectedExecutionException rex) {
            // Executor refused the submission (e.g. shutting down).
            MasuPlots.LOGGER.debug("CrossProxyClient: send rejected (executor shutting down): {}",
                    rex.toString());
        }
    }

    // -------- Package-private accessors --------
    //
    // Each returns the current consumer/callback field, read by Impl's
    // listeners at dispatch time.

    static Runnable reconnectCallback() { return onReconnectCallback; }

    /** Consume-once reconnect flag. Returns true if a proxy reconnect
     *  happened since the last call. */
    public static boolean consumeReconnectFlag() {
        // getAndSet reads and clears in one atomic step, so a reconnect landing between a separate
        // check and clear cannot be lost.
        return reconnectArmed.getAndSet(false);
    }

    static Consumer<CrossProxyPayloads.StoresResponse> storesResponseHandler() { return onStoresResponse; }
    static Consumer<CrossProxyPayloads.PlotsDelta> plotsDeltaHandler() { return onPlotsDelta; }
    static Consumer<CrossProxyPayloads.WaresDelta> waresDeltaHandler() { return onWaresDelta; }
    static Consumer<java.util.UUID> visitIntentConsumedHandler() { return onVisitIntentConsumed; }
    static Consumer<String> visitIntentResultHandler() { return onVisitIntentResultJson; }

    // -------- Actual proxy interaction (gated by detectedLoaded upstream) --------
    //
    // Everything that references com.bralevo.masucraftproxy.* classes
    // directly lives in Impl.

    private static final class Impl {

        /**
         * Throws when the installed masucraftproxy lacks the
         * {@code VISIT_INTENT_RESULT} message type, which
         * {@link CrossProxyClient#initialize} treats as an incompatible
         * version.
         */
        static void verifyWireProtocol() {
            // valueOf throws IllegalArgumentException when the constant is missing. The returned
            // value is not used.
            MessageType.valueOf("VISIT_INTENT_RESULT");
        }

        static void registerListeners() {
            // Handlers are fetched through the accessors on each packet, so a handler set after
            // registration is still used.
            PacketHandler.addRawPacketListener((type, data) -> {
                if (type == MessageType.STORES_RESPONSE) {
                    // Response arrived: clear the in-flight latch so
                    // another request can be sent.
                    storesRequestInFlightSinceMillis.set(0L);
                    String json = readSingleString(data);
                    if (json == null) return;
                    try {
                        CrossProxyPayloads.StoresResponse resp =
                                CrossProxyPayloads.StoresResponse.decode(json);
                        storesResponseHandler().accept(resp);
                    } catch (Exception e) {
                        MasuPlots.LOGGER.warn("CrossProxyClient: bad STORES_RESPONSE payload: {}", e.toString());
                    }
                } else if (type == MessageType.PLOTS_SNAPSHOT) {
                    String json = readSingleString(data);
                    if (json == null) return;
                    try {
                        CrossProxyPayloads.PlotsDelta delta =
                                CrossProxyPayloads.PlotsDelta.decode(json);
                        plotsDeltaHandler().accept(delta);
                    } catch (Exception e) {
                        MasuPlots.LOGGER.warn("CrossProxyClient: bad PLOTS_SNAPSHOT delta payload: {}", e.toString());
                    }
                } else if (type == MessageType.WARES_SNAPSHOT) {
                    String json = readSingleString(data);
                    if (json == null) return;
                    try {
                        CrossProxyPayloads.WaresDelta delta =
                                CrossProxyPayloads.WaresDelta.decode(json);
                        waresDeltaHandler().accept(delta);
                    } catch (Exception e) {
                        MasuPlots.LOGGER.warn("CrossProxyClient: bad WARES_SNAPSHOT delta payload: {}", e.toString());
                    }
                } else if (type == MessageType.VISIT_INTENT_RESULT) {
                    // Backchannel reply from the hub for a VisitIntent we
                    // previously sent; passed on as raw JSON.
                    String json = readSingleString(data);
                    if (json == null) return;
                    // Unlike the other types, this body is passed on undecoded and without a try
                    // block. Parsing and its errors belong to the handler.
                    visitIntentResultHandler().accept(json);
                }
                // Other MessageType variants are ignored here.
            });
        }

        static void sendPlotsDelta(CrossProxyPayloads.PlotsDelta delta) {
            byte[] packet = com.bralevo.masucraftproxy.network.PacketCodec
                    .create(MessageType.PLOTS_SNAPSHOT)
                    .writeString(delta.encode())
                    .toByteArray();
            com.bralevo.masucraftproxy.network.ProxyChannel.sendToProxy(packet);
        }

        static void sendWaresDelta(CrossProxyPayloads.WaresDelta delta) {
            byte[] packet = com.bralevo.masucraftproxy.network.PacketCodec
                    .create(MessageType.WARES_SNAPSHOT)
                    .writeString(delta.encode())
                    .toByteArray();
            com.bralevo.masucraftproxy.network.ProxyChannel.sendToProxy(packet);
        }

        static void requestStores(UUID requesterUuid,
                                  CrossProxyPayloads.RequestKind kind) {
            CrossProxyPayloads.StoresRequest req =
                    new CrossProxyPayloads.StoresRequest(requesterUuid, kind);
            byte[] packet = com.bralevo.masucraftproxy.network.PacketCodec
                    .create(MessageType.STORES_REQUEST)
                    .writeString(req.encode())
                    .toByteArray();
            com.bralevo.masucraftproxy.network.ProxyChannel.sendToProxy(packet);
        }

        static void setVisitIntentAndTravel(UUID playerUuid, UUID plotId,
                                            String hubServerName,
                                            com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitMode mode) {
            com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitIntent intent =
                    new com.bralevo.masuplots.common.cross.CrossProxyPayloads.VisitIntent(
                            playerUuid, plotId, hubServerName,
                            System.currentTimeMillis(), mode);
            byte[] packet = com.bralevo.masucraftproxy.network.PacketCodec
                    .create(MessageType.VISIT_INTENT)
                    .writeString(intent.encode())
                    .toByteArray();
            com.bralevo.masucraftproxy.network.ProxyChannel.sendToProxy(packet);
        }

        static boolean isLinked() {
            return com.bralevo.masucraftproxy.network.ProxyChannel.isInitialConnectionDone();
        }

        static void registerReconnectCallback() {
            com.bralevo.masucraftproxy.network.ProxyChannel.addConnectionCallback(() -> {
                // The flag is set before the callback runs, so consumeReconnectFlag still reports
                // the reconnect even if the callback throws.
                reconnectArmed.set(true);
                try {
                    reconnectCallback().run();
                } catch (Exception ex) {
                    MasuPlots.LOGGER.warn("CrossProxyClient: reconnect callback threw: {}", ex.toString());
                }
            });
        }

        /**
         * Skips the 5-byte packet header and reads one {@code i32 len || utf8[len]}
         * string. Returns {@code null} when the data is truncated or malformed.
         */
        private static String readSingleString(byte[] data) {
            // At least 5 header bytes plus the 4-byte length prefix are required before anything
            // is read.
            if (data == null || data.length < 5 + 4) return null;
            try {
                java.io.DataInputStream in = new java.io.DataInputStream(
                        new java.io.ByteArrayInputStream(data, 5, data.length - 5));
                int len = in.readInt();
                // The length must fit in what follows the header and the length field. For
                // example, a 20-byte array leaves 11 bytes, so len 12 is rejected. A negative len
                // is rejected before any allocation.
                if (len < 0 || len > data.length - 5 - 4) return null;
                byte[] strBytes = new byte[len];
                in.readFully(strBytes);
                // The String constructor replaces malformed UTF-8 with replacement characters
                // instead of throwing.
                return new String(strBytes, java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                return null;
            }
        }
    }
}
