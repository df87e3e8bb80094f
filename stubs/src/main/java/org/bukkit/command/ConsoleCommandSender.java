/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.command;

import java.util.function.Consumer;

/** The server console: holds every permission and prints what it is told. */
public class ConsoleCommandSender implements CommandSender {
    private final Consumer<String> out;

    public ConsoleCommandSender(Consumer<String> out) { this.out = out; }

    public void sendMessage(String message) { out.accept(message); }
    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String permission) { return true; }
    public boolean isOp() { return true; }
}
