// Stand-in for Minecraft's Level (the game is not to be had here): block states by position, air where none is set.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps block states in a map and drops air entries; destroyBlock drops each block's own item,
 * whereas Minecraft rolls loot tables and plays break effects.
 */
public class Level implements LevelAccessor {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Items dropped into the level, in order. */
    public final List<ItemStack> poppedItems = new ArrayList<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.getBlock() == Blocks.AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (dropBlock) {
            poppedItems.addAll(state.getDrops(null));
        }
        return removeBlock(pos, false);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return blocks.remove(pos) != null;
    }
}
