// Stand-in for Minecraft's LeavesBlock (the game is not to be had here).
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class LeavesBlock extends Block {
    /** Steps to the nearest log, 1 to 7; 7 means too far, and the leaf decays. */
    public static final Property<Integer> DISTANCE = new Property<>("distance", List.of(1, 2, 3, 4, 5, 6, 7));
    /** Set on leaves a player placed: they never decay. */
    public static final Property<Boolean> PERSISTENT = new Property<>("persistent", List.of(false, true));

    public LeavesBlock() {
        super(true, Map.of(DISTANCE, 7, PERSISTENT, false));
    }
}
