/*
 * Holds a list of block positions plus two corner positions, Min and Max, all stored by reference.
 */
package mitero.fallingtrees;

import java.util.List;

import net.minecraft.core.BlockPos;

public class BFSResult {
    List<BlockPos> poses;
    BlockPos Min;
    BlockPos Max;

    BFSResult(List<BlockPos> poses, BlockPos Min, BlockPos Max) {
        this.poses = poses;
        this.Min = Min;
        this.Max = Max;
    }
}
