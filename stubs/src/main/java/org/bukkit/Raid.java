/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit;

/** A raid on a village, as far as its events need one. */
public class Raid {
    private final Location location;

    public Raid(Location location) { this.location = location; }

    public Location getLocation() { return location.clone(); }
}
