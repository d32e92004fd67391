// Stand-in for TreeChop's ChopEvent (TreeChop is not to be had here).
package ht.treechop.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ChopEvent extends Event {
    private final Level level;
    private final Player player;
    private final BlockPos choppedBlockPos;
    private final BlockState choppedBlockState;

    protected ChopEvent(Level level, Player player, BlockPos choppedBlockPos, BlockState choppedBlockState) {
        this.level = level;
        this.player = player;
        this.choppedBlockPos = choppedBlockPos;
        this.choppedBlockState = choppedBlockState;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getChoppedBlockPos() {
        return choppedBlockPos;
    }

    public BlockState getChoppedBlockState() {
        return choppedBlockState;
    }

    /** TreeChop is about to fell the tree that the chopped block holds up. */
    public static class BeforeFellEvent extends ChopEvent implements ICancellableEvent {
        public BeforeFellEvent(Level level, Player player, BlockPos choppedBlockPos, BlockState choppedBlockState) {
            super(level, player, choppedBlockPos, choppedBlockState);
        }
    }
}
