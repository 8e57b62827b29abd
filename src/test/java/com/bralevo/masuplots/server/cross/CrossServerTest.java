/*
 * Runs the proxy in this JVM on a free port and two Host processes that connect to it, each with
 * its own copy of a server config. The hub is scripted to mark out, sell and stock a plot. The
 * test then searches the proxy's captured log for the relayed plot id, polls the second host's
 * stores screen until the mirrored shop appears, and sends a visit that the proxy hands to the
 * hub. Each Host collects its process output on a background thread, and await only looks at text
 * printed after its lines were sent.
 */
package com.bralevo.masuplots.server.cross;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masucraftproxy.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in proxy and two host processes on loopback: a trade hub and a second server. */
class CrossServerTest {
    /**
     * JUnit supplies a fresh directory, and each host gets its own subfolder so their run folders
     * and configs stay apart.
     */
    @TempDir
    Path tmp;

    /**
     * The 120-second limit covers the whole run; each single wait below has its own 30-second
     * limit.
     */
    @Test
    @Timeout(value = 120, unit = TimeUnit.SECONDS)
    void secondServerMirrorsTheHubAndSendsVisitsToIt() throws Exception {
        // The proxy's output is kept in memory so awaitText can search it, and autoflush makes
        // each line visible as soon as it is printed.
        ByteArrayOutputStream proxyLog = new ByteArrayOutputStream();
        // Port 0 lets the proxy pick a free port, which both hosts receive through proxy.port().
        // Resources close in reverse order: the second host, then the hub, then the proxy.
        try (ProxyServer proxy = new ProxyServer(0, new PrintStream(proxyLog, true, StandardCharsets.UTF_8));
             Host hub = new Host(tmp.resolve("hub"), "run/config", proxy.port());
             Host other = new Host(tmp.resolve("server2"), "run/server2/config", proxy.port())) {
            // The script is sent only after both hosts report their proxy link.
            hub.await("proxy: connected", "proxy wait");
            other.await("proxy: connected", "proxy wait");
            // One batch selects a 10 by 10 piece with the wand's four corner clicks, commits it as
            // Stall, has a second player buy it, place a vending machine with an emerald trade,
            // set shop text and list it in stores, then ticks so the hub publishes.
            hub.await("tick 600:", "join Admin op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
                    "use 0 64 0", "use 9 64 0", "use 9 64 9", "use 0 64 9", "/plot admin finalize_piece",
                    "/plot admin commit \"Stall\" 150 10",
                    "join Bob", "tp 4 65 4 masuplots:hub", "wallet coin_gold 2", "/masuplots browse Stall", "click Buy",
                    "place 3 64 3 lightmanscurrency:vending_machine", "trade 3 64 3 sale minecraft:emerald 2 30 5",
                    "/plot", "click Manage plot", "click Shop text", "type Fresh emeralds", "click Save",
                    "click Listed in stores", "leave Bob", "leave Admin", "tick 600");
            // The whole log so far is returned, not just the matching line, and the regex below
            // scans all of it.
            String relayed = awaitText(proxyLog, "keeping 1 wares");
            // Thirty-six hex digits and hyphens is the text form of a UUID, and the id is captured
            // as group 1.
            Matcher id = Pattern.compile("plot Stall ([0-9a-f-]{36})").matcher(relayed);
            // find() must succeed before group(1) is used for the visit command.
            assertTrue(id.find(), relayed);

            // The second server's /stores lists the hub's shop and its wares from the mirror.
            String stores = "";
            // Polls up to 50 times because the mirror can arrive later than the proxy's log line.
            // The first pass joins the visitor, and later passes close the previous screen before
            // reopening /stores.
            for (int i = 0; i < 50 && !stores.contains("\"Stall\""); i++) {
                Thread.sleep(100);
                // Each pass returns only what was printed since that send, so stores always holds
                // the latest screen dump.
                stores = other.await("screen:", i == 0 ? "join Carol" : "close", "/stores", "screen");
            }
            assertTrue(stores.contains("\"Stall\"") && stores.contains("\"Bob\""), stores);
            // Clicks a fixed screen position on the stores screen and waits for the teleport label
            // before the ware listing is checked.
            String wares = other.await("Teleport to shop", "clickat 351 37", "screen");
            assertTrue(wares.contains("\"1 item\"") && wares.contains("\"Emerald\""), wares);

            // An unknown plot is refused there; the hub's plot goes to the hub as a visit intent.
            String unknown = other.await("does not exist", "close", "/masuplots visit 00000000-0000-0000-0000-000000000009");
            assertTrue(unknown.contains("[Carol] [MasuPlots] That plot does not exist on the trade hub."), unknown);
            // Sent without waiting on the host; the proxy log shows whether the intent arrived.
            other.send("/masuplots visit " + id.group(1));
            awaitText(proxyLog, ": handed to the hub");
            // Leaves the hub time to take the handed intent before the visitor joins it.
            Thread.sleep(500);
            // Carol arrives on the hub (in the hub dimension): she is placed at the plot, Stores open on it.
            String arrived = hub.await("\"Carol\" at", "join Carol masuplots:hub", "entities");
            assertTrue(arrived.contains("[Carol actionbar] Stall (Bob's)") && arrived.contains("screen: Stores opened"), arrived);
            // The exact coordinates confirm that the player was placed at the plot and not just
            // joined.
            assertTrue(arrived.contains("\"Carol\" at 5.5 66.0 5.5"), arrived);
        }
    }

    /**
     * Polls every 20 ms for up to 30 seconds. Because the search covers the whole log, text
     * printed by an earlier step also counts.
     */
    private static String awaitText(ByteArrayOutputStream log, String text) throws InterruptedException {
        long until = System.currentTimeMillis() + 30_000;
        String s = log.toString(StandardCharsets.UTF_8);
        while (!s.contains(text) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            s = log.toString(StandardCharsets.UTF_8);
        }
        // On timeout the message carries the full log.
        assertTrue(s.contains(text), "proxy never printed \"" + text + "\":\n" + s);
        return s;
    }

    /** A host example in its own JVM, with the proxy port as a system property. */
    private static final class Host implements AutoCloseable {
        /**
         * Output is a StringBuffer because the reader thread appends to it while the test thread
         * calls indexOf and substring, and its methods are synchronized.
         */
        private final Process process;
        private final Writer in;
        private final StringBuffer out = new StringBuffer();

        /**
         * The config path is relative to the working directory, so the run must start in the
         * project root. Files.copy fails if the target already exists.
         */
        Host(Path run, String config, int port) throws IOException {
            Files.createDirectories(run.resolve("config"));
            Files.copy(Path.of(config, "masuplots-server.toml"), run.resolve("config/masuplots-server.toml"));
            // Starts the same java executable as this JVM, with host.GameHost as the main class
            // and the run folder as its argument. Merging stderr into stdout puts all output into
            // one stream for the reader.
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", classPath(), "-Dmasucraftproxy.port=" + port,
                    "host.GameHost", run.toString()).redirectErrorStream(true).start();
            in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            // Drains stdout until the process closes it, so the child cannot block on a full pipe.
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
                } catch (IOException ignored) {
                    // process ended
                }
            });
            // As a daemon, the reader does not keep the test JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        /** This JVM's class path, with the entries of a launcher's own class loader (the JUnit console's -cp). */
        private static String classPath() {
            // Starts from java.class.path and appends the context loader's URLs only when that
            // loader is a URLClassLoader, otherwise the path is unchanged.
            StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
            if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader urls) {
                for (URL url : urls.getURLs()) {
                    try {
                        cp.append(File.pathSeparator).append(Path.of(url.toURI()));
                    } catch (URISyntaxException ignored) {
                        // not a file
                    }
                }
            }
            return cp.toString();
        }

        /**
         * Each line ends with a newline, and one flush after the loop delivers the whole batch.
         */
        void send(String... lines) throws IOException {
            for (String line : lines) in.write(line + "\n");
            in.flush();
        }

        /** Sends the lines and returns what the host printed from then until text appeared. */
        String await(String text, String... lines) throws IOException, InterruptedException {
            // Recording the length before sending means an earlier occurrence of text cannot
            // satisfy this wait.
            int from = out.length();
            send(lines);
            long until = System.currentTimeMillis() + 30_000;
            while (out.indexOf(text, from) < 0 && System.currentTimeMillis() < until) Thread.sleep(20);
            String printed = out.substring(from);
            // The failure message holds the host's entire output, not just the new part.
            assertTrue(printed.contains(text), "host never printed \"" + text + "\":\n" + out);
            return printed;
        }

        @Override
        public void close() throws Exception {
            try {
                // An IOException here means the input pipe is already closed.
                send("stop");
            } catch (IOException ignored) {
                // already gone
            }
            // Waits up to 15 seconds for a normal exit, then kills the process and waits up to 5
            // more.
            if (!process.waitFor(15, TimeUnit.SECONDS)) process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
    }
}
