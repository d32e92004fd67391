// Stand-in for Sable's ServerSubLevel (Sable is not to be had here): blocks moved out of a level into a body of their own.
package dev.ryanhcode.sable.sublevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

public class ServerSubLevel {
    /** The blocks it holds, by the position they had in the level. */
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The impulses it has received, added up. */
    public final Vector3d linearImpulse = new Vector3d();
    public final Vector3d angularImpulse = new Vector3d();

    /** Each block weighs 1. */
    public MassTracker getMassTracker() {
        return blocks::size;
    }

    public interface MassTracker {
        double getMass();
    }
}
