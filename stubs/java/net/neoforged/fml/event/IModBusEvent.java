// Stand-in for NeoForge 21.1's net.neoforged.fml.event.IModBusEvent (only what the mod and the stand-in host use).
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}
