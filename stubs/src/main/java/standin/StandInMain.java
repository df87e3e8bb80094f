/* Part of the stand-in server (not Paper): its start and its console. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;
import org.bukkit.Server;

/**
 * Starts the stand-in server in the current folder: loads every jar in plugins/, then reads
 * console lines from standard input until "stop" or the end of the input.
 */
public final class StandInMain {
    private StandInMain() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        server.getLogger().info("Starting the stand-in server");
        File[] jars = new File("plugins").listFiles(f -> f.getName().endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    server.loadPlugin(jar);
                } catch (Exception e) {
                    server.getLogger().log(Level.SEVERE, "Could not load " + jar, e);
                }
            }
        }
        server.getLogger().info("Done! Type a command, or stop.");
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank() && !line.trim().startsWith("#")) console.handle(line.trim());
        }
        server.stop();
    }
}
