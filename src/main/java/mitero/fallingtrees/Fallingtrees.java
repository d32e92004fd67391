/*
 * Registers the common config and, when the mod with ID treechop is loaded, its compat handlers;
 * the nested game-bus subscriber does the rest. Player breaks, explosions and block destruction by
 * living entities look for a configured log or stem above the affected position and hand matches
 * to BreakingBlockHandler. Neighbour updates are not handled at once but queued in the shared
 * pendingBlockChecks list, which onServerTick drains together with pendingImpulses, scaling each
 * impulse by a physics sub-level's mass. Config reloads and tag updates both rebuild the block
 * sets in Config.
 */
package mitero.fallingtrees;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

import mitero.fallingtrees.compat.TreeChopCompat;

@Mod(Fallingtrees.MODID)
public class Fallingtrees {

    public static final String MODID = "fallingtrees";
    /**
     * Checked once at class load; when true, survival log breaks are left to the compat handlers
     * and onBlockBreak only handles mushrooms for non-creative players.
     */
    private static final boolean TreeChopPresent = ModList.get().isLoaded("treechop");

    /**
     * Static list shared by all levels; onServerTick applies every entry each tick and removes it
     * once its counter passes zero.
     */
    public static List<ImpulseData> pendingImpulses = new ArrayList<>();
    /**
     * Filled by onBlockUpdate and drained in onServerTick; an entry queued with ticksToCheck 1 is
     * handled on two consecutive ticks before it is removed.
     */
    public static List<BlockCheckData> pendingBlockChecks = new ArrayList<>();

    public Fallingtrees(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        if (TreeChopPresent) {
            // Registered on the game event bus only when that mod is loaded.
            NeoForge.EVENT_BUS.register(TreeChopCompat.class);
        }
    }

    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.GAME)
    public static class BlockEventHandler {

        /**
         * Each pair is an (x, z) offset; the callers here fix y at 1, so the set covers the block
         * directly above a position and its four side neighbours.
         */
        private static int[][] blockOffsets = new int[][]{
                {0, 0},
                {1, 0},
                {-1, 0},
                {0, 1},
                {0, -1},
        };

        /**
         * Same as blockOffsets plus the four diagonal neighbours in that upper layer, nine
         * positions in all.
         */
        private static int[][] blockOffsetsDiagonal = new int[][]{
                {0, 0},
                {1, 0},
                {-1, 0},
                {0, 1},
                {0, -1},
                {1, 1},
                {1, -1},
                {-1, 1},
                {-1, -1},
        };

        /**
         * Scans the layer above the broken block and hands the event to one breaking handler on
         * the first log or stem found, then stops; if nothing matches, the break proceeds
         * untouched.
         */
        @SubscribeEvent
        public static void onBlockBreak(BlockEvent.BreakEvent event) {

            // Get the correct block offsets depending on config options
            int[][] localBlockOffsets = (!Config.DO_CORNER_DETECTION.get() && !Config.DO_CORNER_STEM_DETECTION.get()) ? blockOffsets : blockOffsetsDiagonal;

            for (int[] offset : localBlockOffsets) {
                BlockState state = event.getLevel().getBlockState(event.getPos().offset(offset[0], 1, offset[1]));
                // The creative test sits inside the loop, so with creative falls disabled the
                // method returns on the first offset before examining any block.
                if (event.getPlayer().isCreative()) {
                    // If the player is on creative
                    if (!Config.TREE_FALL_IN_CREATIVE.get()) {
                        // And the config option to make trees fall in creative is disabled
                        // Stop the method here
                        return;
                    }
                    if (Config.LOGS.contains(state.getBlock())) {
                        // If the player on creative is trying to break a tree
                        BreakingBlockHandler.handleBreakingTreeBlock(event);
                        return;
                    } else if (Config.DO_MUSHROOM_FALL.get() && Config.STEMS.contains(state.getBlock())) {
                        // or the player is trying to break a mushroom
                        BreakingBlockHandler.handleBreakingMushroomBlock(event);
                        return;
                    }
                } else {
                    // if the player is in not the creative mode
                    if (!TreeChopPresent && Config.LOGS.contains(state.getBlock())) {
                        // If the player is trying to break a tree and treechop is not installed
                        BreakingBlockHandler.handleBreakingTreeBlock(event);
                        return;
                    } else if (Config.DO_MUSHROOM_FALL.get() && Config.STEMS.contains(state.getBlock())) {
                        // Or if the player is trying to break a mushroom
                        BreakingBlockHandler.handleBreakingMushroomBlock(event);
                        return;
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
            // Copied so that filtering leaves the explosion's own affected-block list unchanged.
            List<BlockPos> validTreeBlocks = new ArrayList<>(event.getAffectedBlocks());

            // Get the blocks that can be tree blocks, like trunk or branch
            validTreeBlocks.removeIf(blockPos -> {
                BlockState state = event.getLevel().getBlockState(blockPos.above());
                BlockState ownState = event.getLevel().getBlockState(blockPos);
                // Keeps a position if it holds a log or sits directly under one; for example, a
                // dirt block right below a trunk stays in the list.
                return !Config.LOGS.contains(state.getBlock()) && !Config.LOGS.contains(ownState.getBlock());
            });

            // Called even when the filtered list is empty, with the explosion centre passed along
            // as the origin.
            BreakingBlockHandler.handleTreeExplosion(event.getLevel(), validTreeBlocks, event.getExplosion().center());

            // if mushroom falling is enabled in the config
            if (Config.DO_MUSHROOM_FALL.get()) {
                List<BlockPos> validMushroomBlocks = new ArrayList<>(event.getAffectedBlocks());

                // Get the blocks that can be stem or cap blocks, like stem or cap
                validMushroomBlocks.removeIf(blockPos -> {
                    BlockState state = event.getLevel().getBlockState(blockPos.above());
                    BlockState ownState = event.getLevel().getBlockState(blockPos);
                    // A position stays only if a stem is directly above it or the position itself
                    // holds a cap.
                    return !Config.STEMS.contains(state.getBlock()) && !Config.CAPS.contains(ownState.getBlock());
                });

                BreakingBlockHandler.handleMushroomExplosion(event.getLevel(), validMushroomBlocks, event.getExplosion().center());
            }
        }

        /**
         * Runs the same upward scan as onBlockBreak for living entities, but with no creative or
         * treechop checks and no early return, so a handler runs once for each matching offset;
         * the offset set here depends only on corner detection.
         */
        @SubscribeEvent
        public static void onLivingDestroyBlock(final LivingDestroyBlockEvent event) {

            // Get the correct block offsets depending on config options
            int[][] localBlockOffsets = Config.DO_CORNER_DETECTION.get() ? blockOffsetsDiagonal : blockOffsets;

            for (int[] offset : localBlockOffsets) {
                BlockState state = event.getEntity().level().getBlockState(event.getPos().offset(offset[0], 1, offset[1]));

                if (Config.LOGS.contains(state.getBlock())) {
                    BreakingBlockHandler.handleLivingBreakingTreeBlock(event);
                } else if (Config.DO_MUSHROOM_FALL.get() && Config.STEMS.contains(state.getBlock())) {
                    BreakingBlockHandler.handleLivingBreakingMushroomBlock(event);
                }
            }

        }

        /**
         * Queues deferred checks for onServerTick instead of evaluating the update immediately.
         */
        @SubscribeEvent
        public static void onBlockUpdate(BlockEvent.NeighborNotifyEvent event) {
            if (!Config.DO_BLOCK_UPDATE_FALL_CHECK.get()) {
                return;
            }

            // disable check on the client
            if (event.getLevel().isClientSide()) {
                return;
            }

            // Starts with the straight-up offset, then appends BreakingBlockHandler's offset
            // arrays, the diagonal one only when corner detection is on.
            int[][] TreeOffsets = {{0, 0}};
            BlockPos pos = event.getPos();
            TreeOffsets = Stream.concat(Arrays.stream(TreeOffsets), Arrays.stream(BreakingBlockHandler.blockOffsets)).toArray(int[][]::new);
            if (Config.DO_CORNER_DETECTION.get()) {
                TreeOffsets = Stream.concat(Arrays.stream(TreeOffsets), Arrays.stream(BreakingBlockHandler.blockOffsetsDiagonal)).toArray(int[][]::new);
            }
            for (int[] offset : TreeOffsets) {
                BlockPos newPos = pos.offset(offset[0], 1, offset[1]);
                BlockState state = event.getLevel().getBlockState(newPos);
                if (Config.LOGS.contains(state.getBlock())) {
                    // Queued with ticksToCheck 1, keeping the level reference so the later check
                    // runs against the same level.
                    pendingBlockChecks.add(new BlockCheckData(BlockCheckData.BlockCheckType.TREE, newPos, event.getLevel(), 1));
                }
            }

            if(Config.DO_MUSHROOM_FALL.get()){
                // With neither stem flag set, only the block directly above the updated position
                // is checked.
                int[][] MushroomOffsets = {{0, 0},};
                if (Config.DO_DIAGONAL_STEM_DETECTION.get()) {
                    MushroomOffsets = Stream.concat(Arrays.stream(MushroomOffsets), Arrays.stream(BreakingBlockHandler.blockOffsets)).toArray(int[][]::new);
                }
                if (Config.DO_CORNER_STEM_DETECTION.get()) {
                    MushroomOffsets = Stream.concat(Arrays.stream(MushroomOffsets), Arrays.stream(BreakingBlockHandler.blockOffsetsDiagonal)).toArray(int[][]::new);
                }
                for (int[] offset : MushroomOffsets) {
                    BlockState state = event.getLevel().getBlockState(pos.offset(offset[0], 1, offset[1]));
                    if (Config.STEMS.contains(state.getBlock())) {
                        pendingBlockChecks.add(new BlockCheckData(BlockCheckData.BlockCheckType.MUSHROOM, pos.offset(offset[0], 1, offset[1]), event.getLevel(), 1));
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onServerTick(final ServerTickEvent.Post event) {
            // Applied on every tick while queued; mul writes into a new vector, so the stored
            // impulses stay unchanged and each application starts from the same base values.
            for (ImpulseData sub : pendingImpulses) {
                // The square root of the mass is the scale factor: a mass of 16 multiplies both
                // impulses by 4.
                double mass = Math.sqrt(sub.subLevelToImpulse.getMassTracker().getMass());
                RigidBodyHandle.of(sub.subLevelToImpulse).applyLinearAndAngularImpulse(sub.linearImpulse.mul(mass, new Vector3d()), sub.angularImpulse.mul(mass, new Vector3d()), true);
            }
            // The size is taken once, so entries appended while checks are handled wait until the
            // next tick.
            final int pendingAmount = pendingBlockChecks.size();
            for (int i = 0; i < pendingAmount; i++) {
                BlockCheckData checkData = pendingBlockChecks.get(i);
                if (checkData.type == BlockCheckData.BlockCheckType.TREE) {
                    BreakingBlockHandler.handleUpdateBrokeTree(checkData.level, checkData.pos);
                } else if (checkData.type == BlockCheckData.BlockCheckType.MUSHROOM) {
                    BreakingBlockHandler.handleUpdateBrokeMushroom(checkData.level, checkData.pos);
                }
            }
            // The post-decrement compares the old value: an entry at 1 survives this tick as 0 and
            // is removed on the next, so it is processed on two ticks; pending checks expire the
            // same way.
            pendingImpulses.removeIf(impulse -> (impulse.ticksToImpulse--) <= 0);
            pendingBlockChecks.removeIf(check -> (check.ticksToCheck--) <= 0);
        }

        @SubscribeEvent
        public static void onConfigReload(final ModConfigEvent event) {
            // The spec comparison skips events for any other config.
            if (event.getConfig().getSpec() == Config.SPEC) {
                Config.rebuildCaches();
            }
        }

        @SubscribeEvent
        public static void onTagsUpdated(final TagsUpdatedEvent event) {
            // Tag entries resolve through the current tag bindings, so every tag reload rebuilds
            // all the sets.
            Config.rebuildCaches();
        }
    }
}
