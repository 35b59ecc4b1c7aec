package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.StandinServer;

/**
 * The stand-in server run in-process in a fresh folder, with the plug-in loaded from target/classes
 * as from its jar. Replies are awaited among the lines printed since the last console line.
 */
class ServerHarness implements AutoCloseable {
    final StandinServer server;
    private int mark;

    ServerHarness(Path root, String... flags) {
        List<String> args = new ArrayList<>(List.of(flags));
        args.add(new File("target/classes").getAbsolutePath());
        server = new StandinServer(root.toFile(), args.toArray(new String[0]));
    }

    ServerHarness run(String... lines) {
        for (String line : lines) {
            mark = server.output.size();
            server.run(line);
        }
        return this;
    }

    /** Waits up to ten seconds for a line since the last console line that contains text. */
    String await(String text) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            List<String> since = since();
            for (String line : since) {
                if (line.contains(text)) return line;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        return fail("No line with '" + text + "' in " + since());
    }

    List<String> since() {
        synchronized (server.output) {
            return List.copyOf(server.output.subList(mark, server.output.size()));
        }
    }

    boolean printed(String text) {
        synchronized (server.output) {
            return server.output.stream().anyMatch(line -> line.contains(text));
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
