// Stand-in for Sable's SubLevelAssemblyHelper (Sable is not to be had here).
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class SubLevelAssemblyHelper {
    /** Moves the listed non-air blocks out of the level into a new sub-level. */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, List<BlockPos> blocks, BoundingBox3i bounds) {
        ServerSubLevel subLevel = new ServerSubLevel();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() != Blocks.AIR) {
                subLevel.blocks.put(pos, state);
                level.removeBlock(pos, true);
            }
        }
        Sable.HELPER.getSubLevels(level).add(subLevel);
        return subLevel;
    }
}
