// Stand-in for Minecraft's MappedRegistry: only the members this mod calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }
    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public T get(ResourceLocation name) { Holder.Reference<T> h = byName.get(name); return h == null ? null : h.value(); }
    @Override public Set<ResourceLocation> keySet() { return byName.keySet(); }
    @Override public Iterator<T> iterator() { return byName.values().stream().map(Holder::value).toList().iterator(); }
    /**
     * This stub never freezes, so adds are accepted at any time, while Minecraft's registry throws
     * once frozen.
     */
    @Override public Holder.Reference<T> add(ResourceLocation name, T value) {
        if (byName.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + key.location());
        Holder.Reference<T> h = new Holder.Reference<>(value);
        byName.put(name, h); byValue.put(value, name); return h;
    }
}
