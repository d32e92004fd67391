// Stand-in for Minecraft's ItemStack (the game is not to be had here): the item of one block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public record ItemStack(Block block) {
    public static final ItemStack EMPTY = new ItemStack(null);
}
