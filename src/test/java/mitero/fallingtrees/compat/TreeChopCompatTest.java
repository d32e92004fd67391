/*
 * With treechop loaded, a player's break event on a log no longer makes a body; the tree falls
 * only when TreeChop's BeforeFellEvent is posted.
 */
package mitero.fallingtrees.compat;

import static mitero.fallingtrees.TestHost.subLevels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ht.treechop.api.ChopEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

import mitero.fallingtrees.TestHost;
import mitero.fallingtrees.example.ExampleServer;

/**
 * Runs in a JVM of its own (surefire reuseForks=false), so treechop is loaded before Fallingtrees.
 */
class TreeChopCompatTest {
    @Test
    void treeChopFellsWhatAPlayersBreakNoLongerDoes() {
        ServerLevel level = TestHost.start("treechop");
        BlockPos log = new BlockPos(0, 1, 0);
        ExampleServer.plantTree(level, log, 4);
        Player player = new Player(level, -2.5, 0.5, false);

        // Posted without removing the log, as the game would before TreeChop acts.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, log, player));
        assertTrue(subLevels(level).isEmpty());

        NeoForge.EVENT_BUS.post(new ChopEvent.BeforeFellEvent(level, player, log, level.getBlockState(log)));
        assertEquals(1, subLevels(level).size());
        // The 28 blocks are the 3 logs and 25 leaves above the chopped log, which itself stays
        // out.
        assertEquals(28, subLevels(level).get(0).blocks.size());
    }
}
