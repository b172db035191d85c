// Stand-in for Minecraft's ItemCooldowns: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;
    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0f) > 0f; }
    public float getCooldownPercent(Item item, float partialTick) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0f;
        float total = c[1] - c[0], left = c[1] - (tickCount + partialTick);
        return Math.max(0f, Math.min(1f, left / total));
    }
    public void addCooldown(Item item, int ticks) { cooldowns.put(item, new int[] { tickCount, tickCount + ticks }); }
    public void tick() { tickCount++; cooldowns.values().removeIf(c -> c[1] <= tickCount); }
}
