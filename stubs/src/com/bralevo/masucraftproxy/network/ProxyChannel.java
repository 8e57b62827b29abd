// Stand-in for com.bralevo.masucraftproxy.network.ProxyChannel (not served by any registry): only the members the mod calls.
package com.bralevo.masucraftproxy.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This server's link to the proxy. Outbound packets wait in a bounded queue (dropped when it is
 * full) until a transport takes them with pollOutbound; a transport reports the link with
 * onConnected/onDisconnected and passes inbound packets to receive.
 */
public final class ProxyChannel {
    private static final int QUEUE_CAPACITY = 1024;
    private static final BlockingQueue<byte[]> OUTBOUND = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private static final List<Runnable> CONNECTION_CALLBACKS = new CopyOnWriteArrayList<>();
    private static volatile boolean connected = false;
    private static volatile boolean initialConnectionDone = false;

    private ProxyChannel() {}

    /** Queues a packet for the proxy; returns false when it was dropped because the queue is full. */
    public static boolean sendToProxy(byte[] packet) {
        return packet != null && OUTBOUND.offer(packet.clone());
    }

    /** True once the first connection to the proxy has been made. */
    public static boolean isInitialConnectionDone() {
        return initialConnectionDone;
    }

    public static boolean isConnected() {
        return connected;
    }

    /** Runs after every (re)connection to the proxy. */
    public static void addConnectionCallback(Runnable callback) {
        CONNECTION_CALLBACKS.add(callback);
    }

    // ---- transport side ----

    /** The next queued outbound packet, or null. */
    public static byte[] pollOutbound() {
        return OUTBOUND.poll();
    }

    /** All queued outbound packets, in order. */
    public static List<byte[]> drainOutbound() {
        List<byte[]> out = new ArrayList<>();
        OUTBOUND.drainTo(out);
        return out;
    }

    public static void onConnected() {
        connected = true;
        initialConnectionDone = true;
        for (Runnable callback : CONNECTION_CALLBACKS) {
            callback.run();
        }
    }

    public static void onDisconnected() {
        connected = false;
    }

    /** An inbound packet from the proxy. */
    public static void receive(byte[] packet) {
        PacketHandler.handleRawPacket(packet);
    }
}
