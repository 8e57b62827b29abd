// Stand-in for the masucraftproxy proxy (the program between the game servers): a small relay of the raw packets MasuPlots sends, on loopback.
package com.bralevo.masucraftproxy.proxy;

import com.bralevo.masucraftproxy.network.MessageType;
import com.bralevo.masucraftproxy.network.PacketCodec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 at the port given as the first argument (or the system property
 * masucraftproxy.port). Each game server connects with its ProxyChannel and sends packets framed
 * as PacketCodec builds them (type byte, body length, body; the body is one length-prefixed
 * UTF-8 JSON string). The relay:
 * <ul>
 *   <li>PLOTS_SNAPSHOT / WARES_SNAPSHOT: the sender is the hub; the deltas are applied to the kept
 *       plots (by plotId) and wares (by wareId), a fullSync clearing first, and forwarded as they
 *       are to every other server;</li>
 *   <li>STORES_REQUEST: answered to the sender with a STORES_RESPONSE of the kept plots and wares;</li>
 *   <li>VISIT_INTENT: handed to the hub as VISIT_INTENT_RESULT with the same body (held until a
 *       hub has sent a snapshot).</li>
 * </ul>
 * Each connection makes the server's ProxyChannel fire its connection callbacks.
 */
public final class ProxyServer implements AutoCloseable {
    private final ServerSocket socket;
    private final PrintStream log;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> plots = new LinkedHashMap<>();
    private final Map<String, JsonObject> wares = new LinkedHashMap<>();
    private final List<byte[]> heldIntents = new ArrayList<>();
    private Link hub;
    private long version;
    private long snapshotEpochMillis;
    private int nextId = 1;

    public ProxyServer(int port, PrintStream log) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.log = log;
        Thread accept = new Thread(this::acceptLoop, "proxy-accept");
        accept.setDaemon(true);
        accept.start();
        log.println("proxy: listening on 127.0.0.1:" + socket.getLocalPort());
    }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : System.getProperty("masucraftproxy.port", "25590");
        try (ProxyServer proxy = new ProxyServer(Integer.parseInt(port), System.out)) {
            // Runs until stdin ends or a "stop" line.
            var in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.strip().equals("stop")) {
                // nothing else to type
            }
        }
        System.out.println("proxy: stopped");
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
        for (Link link : links) link.socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Link link;
                synchronized (this) {
                    link = new Link(nextId++, s);
                }
                links.add(link);
                log.println("proxy: server #" + link.id + " connected");
                Thread t = new Thread(() -> readLoop(link), "proxy-link-" + link.id);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Link link) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(link.socket.getInputStream()))) {
            while (true) {
                int type = in.readUnsignedByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                handle(link, MessageType.byId(type), body);
            }
        } catch (IOException | RuntimeException e) {
            // link closed
        }
        links.remove(link);
        synchronized (this) {
            if (hub == link) hub = null;
        }
        log.println("proxy: server #" + link.id + " disconnected");
    }

    private synchronized void handle(Link from, MessageType type, byte[] body) throws IOException {
        if (type == null) return;
        String json = readString(body);
        switch (type) {
            case PLOTS_SNAPSHOT, WARES_SNAPSHOT -> {
                if (hub != from) {
                    hub = from;
                    log.println("proxy: server #" + from.id + " is the hub");
                    for (byte[] held : heldIntents) from.send(held);
                    heldIntents.clear();
                }
                boolean isPlots = type == MessageType.PLOTS_SNAPSHOT;
                applyDelta(JsonParser.parseString(json).getAsJsonObject(), isPlots ? plots : wares, isPlots ? "plotId" : "wareId");
                version++;
                snapshotEpochMillis = System.currentTimeMillis();
                int forwarded = 0;
                for (Link link : links) {
                    if (link != from) {
                        link.send(packet(type, json));
                        forwarded++;
                    }
                }
                log.println("proxy: " + type + " from #" + from.id + ": keeping " + (isPlots ? plots.size() + " plots" : wares.size() + " wares")
                        + ", forwarded to " + forwarded + " server(s)");
                if (isPlots) {
                    for (JsonObject p : plots.values()) log.println("proxy:   plot " + p.get("name").getAsString() + " " + p.get("plotId").getAsString());
                }
            }
            case STORES_REQUEST -> {
                JsonObject request = JsonParser.parseString(json).getAsJsonObject();
                String kind = request.has("kind") ? request.get("kind").getAsString() : "BOTH";
                JsonObject response = new JsonObject();
                response.add("requesterUuid", request.get("requesterUuid"));
                response.addProperty("version", version);
                response.addProperty("snapshotEpochMillis", snapshotEpochMillis);
                if (snapshotEpochMillis > 0) response.addProperty("snapshotAgeMillis", System.currentTimeMillis() - snapshotEpochMillis);
                response.add("plots", kind.equals("WARES") ? new JsonArray() : array(plots));
                response.add("wares", kind.equals("PLOTS") ? new JsonArray() : array(wares));
                from.send(packet(MessageType.STORES_RESPONSE, response.toString()));
                log.println("proxy: STORES_REQUEST from #" + from.id + ": answered with " + plots.size() + " plots, " + wares.size() + " wares");
            }
            case VISIT_INTENT -> {
                byte[] result = packet(MessageType.VISIT_INTENT_RESULT, json);
                if (hub != null) {
                    hub.send(result);
                    log.println("proxy: VISIT_INTENT from #" + from.id + ": handed to the hub #" + hub.id);
                } else {
                    heldIntents.add(result);
                    log.println("proxy: VISIT_INTENT from #" + from.id + ": held until a hub connects");
                }
            }
            default -> log.println("proxy: " + type + " from #" + from.id + ": not relayed");
        }
    }

    private static void applyDelta(JsonObject delta, Map<String, JsonObject> kept, String idKey) {
        if (delta.has("fullSync") && delta.get("fullSync").getAsBoolean()) kept.clear();
        if (delta.has("addedOrUpdated")) {
            for (JsonElement e : delta.getAsJsonArray("addedOrUpdated")) {
                JsonObject o = e.getAsJsonObject();
                kept.put(o.get(idKey).getAsString(), o);
            }
        }
        if (delta.has("removed")) {
            for (JsonElement e : delta.getAsJsonArray("removed")) kept.remove(e.getAsString());
        }
    }

    private static JsonArray array(Map<String, JsonObject> kept) {
        JsonArray a = new JsonArray();
        kept.values().forEach(a::add);
        return a;
    }

    private static String readString(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] packet(MessageType type, String json) {
        return PacketCodec.create(type).writeString(json).toByteArray();
    }

    private static final class Link {
        final int id;
        final Socket socket;
        private final DataOutputStream out;

        Link(int id, Socket socket) throws IOException {
            this.id = id;
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(byte[] packet) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                // the reader notices the closed link
            }
        }
    }
}
