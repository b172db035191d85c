// Stand-in for Minecraft's Holder: only the members this mod calls.
package net.minecraft.core;

public interface Holder<T> {
    T value();
    class Reference<T> implements Holder<T> {
        private final T value;
        public Reference(T value) { this.value = value; }
        @Override public T value() { return value; }
    }
}
