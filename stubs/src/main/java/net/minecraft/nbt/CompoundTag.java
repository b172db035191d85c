// Stand-in for Minecraft's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new HashMap<>();
    private Number num(String key) { return tags.get(key) instanceof Number n ? n : 0; }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public void putInt(String key, int v) { tags.put(key, v); }
    public void putLong(String key, long v) { tags.put(key, v); }
    public void putFloat(String key, float v) { tags.put(key, v); }
    public void putDouble(String key, double v) { tags.put(key, v); }
    public void putBoolean(String key, boolean v) { tags.put(key, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { tags.put(key, v); }
    /**
     * Stores the UUID object itself, while Minecraft stores it as an array of four ints.
     */
    public void putUUID(String key, UUID v) { tags.put(key, v); }
    public Tag put(String key, Tag v) { tags.put(key, v); return v; }
    public int getInt(String key) { return num(key).intValue(); }
    public long getLong(String key) { return num(key).longValue(); }
    public float getFloat(String key) { return num(key).floatValue(); }
    public double getDouble(String key) { return num(key).doubleValue(); }
    public boolean getBoolean(String key) { return num(key).byteValue() != 0; }
    public String getString(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public UUID getUUID(String key) { return (UUID) tags.get(key); }
    public boolean hasUUID(String key) { return tags.get(key) instanceof UUID; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    @Override public CompoundTag copy() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v instanceof Tag t ? t.copy() : v)); return c; }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the Java map form, key=value, not the SNBT text Minecraft's tag prints.
     */
    @Override public String toString() { return tags.toString(); }
}
