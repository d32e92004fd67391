// Stand-in for Minecraft's LivingEntity (the game is not to be had here): a mob.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level, double x, double z) {
        super(level, x, z);
    }
}
