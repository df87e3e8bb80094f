/* Part of the stand-in server (not Paper): its console. */
package standin;

import org.bukkit.Server;

/** One console line at a time: a server command, run as the console; then one tick passes. */
public class Console {
    private final Server server;

    public Console(Server server) { this.server = server; }

    public void handle(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
        server.advance(1);
    }
}
