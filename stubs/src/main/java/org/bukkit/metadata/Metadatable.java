/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Blocks and entities keep metadata by key, one value per owning plugin. */
public abstract class Metadatable {
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }
}
