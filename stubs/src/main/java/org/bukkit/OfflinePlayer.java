/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
