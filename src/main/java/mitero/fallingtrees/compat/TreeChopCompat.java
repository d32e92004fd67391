package mitero.fallingtrees.compat;

import ht.treechop.api.ChopEvent;

import net.neoforged.bus.api.SubscribeEvent;

import mitero.fallingtrees.BreakingBlockHandler;

/**
 * Registered only when treechop is loaded. Survival players' log breaks are left to TreeChop, and
 * the tree it is about to fell falls as a body instead.
 */
public class TreeChopCompat {
    @SubscribeEvent
    public static void onBeforeFell(ChopEvent.BeforeFellEvent event) {
        BreakingBlockHandler.handleBlockBroken(event.getChoppedBlockPos(), event.getPlayer(), BreakingBlockHandler::TreeDetection);
    }
}
