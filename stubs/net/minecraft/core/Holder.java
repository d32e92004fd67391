// Stand-in for Minecraft's Holder (the game is not to be had here): a registered value.
package net.minecraft.core;

public record Holder<T>(T value) {
}
