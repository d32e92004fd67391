// Stand-in for Minecraft's Explosion (the game is not to be had here).
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public record Explosion(Vec3 center) {
}
