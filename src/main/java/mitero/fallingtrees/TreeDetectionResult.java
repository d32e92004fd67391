package mitero.fallingtrees;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Pairs a ServerSubLevel with a list of log positions, both stored by reference.
 */
public class TreeDetectionResult {
    ServerSubLevel subLevel;
    List<BlockPos> logs;

    TreeDetectionResult(ServerSubLevel subLevel, List<BlockPos> logs) {
        this.subLevel = subLevel;
        this.logs = logs;
    }
}
