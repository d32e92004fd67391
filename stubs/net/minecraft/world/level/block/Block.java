// Stand-in for Minecraft's Block (the game is not to be had here).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final boolean hasCollision;
    private final BlockState defaultState;

    public Block(boolean hasCollision) {
        this(hasCollision, Map.of());
    }

    protected Block(boolean hasCollision, Map<Property<?>, Comparable<?>> defaultValues) {
        this.hasCollision = hasCollision;
        this.defaultState = new BlockState(this, defaultValues);
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Drops the stack into the level at pos. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        level.poppedItems.add(stack);
    }
}
