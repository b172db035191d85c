// Stand-in for Minecraft's Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    public ItemStack getSelected() { return items.get(selected); }
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) return c.get(slot); slot -= c.size(); }
        return ItemStack.EMPTY;
    }
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) { c.set(slot, stack); return; } slot -= c.size(); }
    }
    /**
     * Fills matching stacks in main-slot order, then the first empty slot; Minecraft tops up the
     * selected and offhand stacks first.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack s : items) {
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n); stack.shrink(n);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) { items.set(i, stack.copyAndClear()); return true; }
        return false;
    }
}
