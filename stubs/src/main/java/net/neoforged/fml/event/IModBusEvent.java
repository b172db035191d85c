// Stand-in for FML's IModBusEvent: only the members this mod calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
