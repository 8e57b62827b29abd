// Stand-in for com.bralevo.masucraftproxy.network.ProxyChannel (not served by any registry): only the members the mod calls.
package com.bralevo.masucraftproxy.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * This server's link to the proxy. Outbound packets wait in a bounded queue (dropped when it is
 * full) until a transport takes them with pollOutbound; a transport reports the link with
 * onConnected/onDisconnected and passes inbound packets to receive.
 * <p>
 * The transport: when the system property {@code masucraftproxy.port} is set, a daemon thread
 * connects over TCP to the proxy ({@code masucraftproxy.host}, default 127.0.0.1), reconnecting
 * every half second while the link is down. Packets go both ways as they are built by PacketCodec
 * (5-byte header, then the body). Without the property there is no proxy and nothing connects.
 */
public final class ProxyChannel {
    private static final int QUEUE_CAPACITY = 1024;
    private static final BlockingQueue<byte[]> OUTBOUND = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private static final List<Runnable> CONNECTION_CALLBACKS = new CopyOnWriteArrayList<>();
    private static volatile boolean connected = false;
    private static volatile boolean initialConnectionDone = false;

    static {
        String port = System.getProperty("masucraftproxy.port");
        if (port != null && !port.isBlank()) {
            Thread link = new Thread(() -> linkLoop(System.getProperty("masucraftproxy.host", "127.0.0.1"),
                    Integer.parseInt(port.trim())), "masucraftproxy-link");
            link.setDaemon(true);
            link.start();
        }
    }

    private ProxyChannel() {}

    /** Connects, reads inbound packets until the link drops, then tries again. */
    private static void linkLoop(String host, int port) {
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 2_000);
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                Thread writer = new Thread(() -> writeLoop(socket, out), "masucraftproxy-send");
                writer.setDaemon(true);
                writer.start();
                onConnected();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte type = in.readByte();
                    int length = in.readInt();
                    byte[] packet = new byte[PacketCodec.HEADER_SIZE + length];
                    ByteBuffer.wrap(packet).put(type).putInt(length);
                    in.readFully(packet, PacketCodec.HEADER_SIZE, length);
                    receive(packet);
                }
            } catch (IOException | RuntimeException e) {
                // connection refused or dropped: try again shortly
            }
            if (connected) onDisconnected();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends queued packets while the socket is open. */
    private static void writeLoop(Socket socket, DataOutputStream out) {
        try {
            while (!socket.isClosed()) {
                byte[] packet = OUTBOUND.poll(100, TimeUnit.MILLISECONDS);
                if (packet == null) continue;
                out.write(packet);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the reader notices the closed link and reconnects
        }
    }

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
