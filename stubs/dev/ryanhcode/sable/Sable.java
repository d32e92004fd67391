// Stand-in for the Sable physics mod (Sable is not to be had here): keeps the sub-levels assembled in each level.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

public class Sable {
    public static final Sable HELPER = new Sable();

    private final Map<Level, List<ServerSubLevel>> subLevels = new HashMap<>();

    public List<ServerSubLevel> getSubLevels(Level level) {
        return subLevels.computeIfAbsent(level, key -> new ArrayList<>());
    }

    /** The sub-level holding the block at pos, else null. */
    public ServerSubLevel getContaining(Level level, Vec3i pos) {
        return getSubLevels(level).stream().filter(subLevel -> subLevel.blocks.containsKey(pos)).findFirst().orElse(null);
    }
}
