/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values by dotted path; nested maps are sections, while maps inside lists stay plain maps. A
 * getter without a default falls back to the defaults section where one is set; one with a default
 * returns that default instead.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    /** Copies a plain map in, turning nested maps into sections. */
    protected void fill(Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map<?, ?> m) {
                // Child sections made here get no defaults, so a getter on a child never reaches
                // the root's defaults, unlike Bukkit, which looks them up at the full path.
                MemorySection s = new MemorySection();
                s.fill(m);
                v = s;
            }
            map.put(String.valueOf(e.getKey()), v);
        }
    }

    /**
     * An empty path gives null here, unlike Bukkit, where it returns the section itself.
     */
    private Object find(String path) {
        Object node = this;
        for (String part : path.split("\\.")) {
            if (!(node instanceof MemorySection s)) return null;
            node = s.map.get(part);
        }
        return node;
    }

    public Object get(String path) {
        Object v = find(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    public Object get(String path, Object def) {
        Object v = find(path);
        return v == null ? def : v;
    }

    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        MemorySection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = s.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                next = new MemorySection();
                s.map.put(parts[i], next);
            }
            s = (MemorySection) next;
        }
        if (value == null) s.map.remove(parts[parts.length - 1]);
        else s.map.put(parts[parts.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection s) {
                for (Map.Entry<String, Object> n : s.getValues(true).entrySet()) out.put(e.getKey() + "." + n.getKey(), n.getValue());
            }
        }
        return out;
    }

    public String getString(String path) { Object v = get(path); return v == null ? null : v.toString(); }
    public String getString(String path, String def) { Object v = get(path, def); return v == null ? null : v.toString(); }
    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }
    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }
}
