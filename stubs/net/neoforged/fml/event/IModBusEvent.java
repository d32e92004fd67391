// Stand-in for FML's IModBusEvent (NeoForge is not to be had here): marks the events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
