// Stand-in for Minecraft's Player (the game is not to be had here).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final boolean creative;

    public Player(Level level, double x, double z, boolean creative) {
        super(level, x, z);
        this.creative = creative;
    }

    public boolean isCreative() {
        return creative;
    }
}
