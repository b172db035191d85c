// Stand-in for Minecraft's Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    T get(ResourceLocation name);
    Set<ResourceLocation> keySet();
    Holder.Reference<T> add(ResourceLocation name, T value);
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation name, T value) { registry.add(name, value); return value; }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation name, T value) { return registry.add(name, value); }
}
