// Stand-in for Minecraft's Entity (the game is not to be had here): an entity at a horizontal position in a level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Entity {
    private final Level level;
    private final double x;
    private final double z;

    protected Entity(Level level, double x, double z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }
}
