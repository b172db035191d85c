// Stand-in for Minecraft's ItemAttributeModifiers: only the members this mod calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static Builder builder() { return new Builder(); }
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier) {}
    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();
        /**
         * Takes no equipment slot group, which Minecraft's builder requires for each modifier.
         */
        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier) { entries.add(new Entry(attribute, modifier)); return this; }
        public ItemAttributeModifiers build() { return new ItemAttributeModifiers(List.copyOf(entries)); }
    }
}
