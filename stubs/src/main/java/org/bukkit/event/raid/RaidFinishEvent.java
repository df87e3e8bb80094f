/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.raid;

import java.util.List;
import org.bukkit.Raid;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class RaidFinishEvent extends Event {
    private final Raid raid;
    private final World world;
    private final List<Player> winners;

    public RaidFinishEvent(Raid raid, World world, List<Player> winners) {
        this.raid = raid;
        this.world = world;
        this.winners = winners;
    }

    public Raid getRaid() { return raid; }
    public World getWorld() { return world; }
    public List<Player> getWinners() { return winners; }
}
