/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command from plugin.yml; its executor answers, and a false answer shows the usage. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled() || !testPermission(sender)) return false;
        if (executor == null) return false;
        boolean ok = executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return ok;
    }
}
