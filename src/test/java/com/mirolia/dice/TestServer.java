package com.mirolia.dice;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Boots the stand-in server in a folder and loads the plugin from the build output through its
 * plugin.yml, the way the server loads a jar.
 */
public final class TestServer {

    public final File root;
    public final Server server;
    public final MiroLia plugin;

    private TestServer(File root) throws Exception {
        this.root = root;
        this.server = new Server(root, System.out::println);
        this.plugin = (MiroLia) server.loadPlugin(new File("target/classes"));
    }

    public static TestServer boot(File root) throws Exception {
        return new TestServer(root);
    }

    /** Stops this server and boots a new one on the same folder. */
    public TestServer restart() throws Exception {
        server.stop();
        return boot(root);
    }

    /** Joins and lets the stats load. */
    public Player join(String name) {
        Player player = server.join(name);
        server.advance(1);
        return player;
    }

    public void advance(long ticks) {
        server.advance(ticks);
    }

    public void stop() {
        server.stop();
    }
}
