package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** A started host example on a copy of the example run folder's config; tests play lines and read what it printed. */
public final class HostRun implements AutoCloseable {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);
    private final Path run;
    private GameHost host;

    private HostRun(Path run) {
        this.run = run;
        this.host = GameHost.start(run, out);
    }

    /** Starts the host in {@code dir}/run with the example config and no world. */
    public static HostRun start(Path dir) {
        Path run = dir.resolve("run");
        try {
            Files.createDirectories(run.resolve("config"));
            Files.copy(Path.of("run/config/masuplots-server.toml"), run.resolve("config/masuplots-server.toml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new HostRun(run);
    }

    /** Runs the lines and returns what the host printed while running them. */
    public String play(String... lines) {
        printed.reset();
        for (String line : lines) host.line(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Stops (saving the world) and starts again on the same run folder. */
    public void restart() {
        host.stop();
        host = GameHost.start(run, out);
    }

    public Path runFolder() {
        return run;
    }

    public GameHost host() {
        return host;
    }

    @Override
    public void close() {
        if (!host.isStopped()) host.stop();
    }
}
