package mitero.fallingtrees;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Pairs a ServerSubLevel with the list of positions assembled into it, both stored by reference.
 */
public class TreeDetectionResult {
    ServerSubLevel subLevel;
    List<BlockPos> blocks;

    TreeDetectionResult(ServerSubLevel subLevel, List<BlockPos> blocks) {
        this.subLevel = subLevel;
        this.blocks = blocks;
    }
}
