// Stand-in for Minecraft's LevelAccessor (the game is not to be had here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);

    boolean isClientSide();

    boolean destroyBlock(BlockPos pos, boolean dropBlock);

    boolean removeBlock(BlockPos pos, boolean isMoving);
}
