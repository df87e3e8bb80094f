/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String permission;
    private String usage = "";

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage; return this; }

    public boolean testPermission(CommandSender sender) {
        // Unlike Bukkit, the whole string is checked as one permission, without splitting on
        // semicolons.
        if (permission == null || sender.hasPermission(permission)) return true;
        sender.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
