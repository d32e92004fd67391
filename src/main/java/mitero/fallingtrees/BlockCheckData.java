/*
 * Records one deferred fall check: the structure kind to test, its position and level, and a tick
 * counter that onServerTick decrements until the entry expires.
 */
package mitero.fallingtrees;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public class BlockCheckData {
    public BlockCheckType type;
    public BlockPos pos;
    public LevelAccessor level;
    public int ticksToCheck;

    public BlockCheckData(BlockCheckType type, BlockPos pos, LevelAccessor level, int ticksToCheck) {
        this.type = type;
        this.pos = pos;
        this.level = level;
        this.ticksToCheck = ticksToCheck;
    }

    public static enum BlockCheckType {
        TREE, MUSHROOM;
    }
}
