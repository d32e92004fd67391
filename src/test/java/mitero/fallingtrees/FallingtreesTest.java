/*
 * Drives the mod only through posted game events on a fresh flat level per test, then reads the
 * outcome from the Sable helper's sub-levels, the blocks left in the level and the mod's static
 * queues. A test passes when the right blocks moved into exactly one body with the right summed
 * impulses, or when nothing moved and nothing stayed queued. The mod loads once per JVM, so every
 * config change is wrapped in withConfig to be set back afterwards, and every static registry tag
 * a test rebinds is restored in a finally block.
 */
package mitero.fallingtrees;

import static mitero.fallingtrees.TestHost.subLevels;
import static mitero.fallingtrees.TestHost.withConfig;
import static mitero.fallingtrees.example.ExampleServer.breakBlock;
import static mitero.fallingtrees.example.ExampleServer.plantMushroom;
import static mitero.fallingtrees.example.ExampleServer.plantTree;
import static mitero.fallingtrees.example.ExampleServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FallingtreesTest {
    /**
     * The bottom log of the test tree, one block above the dirt floor at y 0.
     */
    private static final BlockPos BASE = new BlockPos(0, 1, 0);

    /**
     * Both are replaced by each setUp call, including the calls made in the middle of a test; the
     * player at x -2.5 stands west of the trunk at x 0.
     */
    private ServerLevel level;
    private Player player;
    /** A tree of 4 logs and 25 leaves on BASE, and what falls when BASE breaks. */
    private Set<BlockPos> aboveBase;

    /**
     * TestHost.start empties the static queues that a previous test or case may have left, then
     * gives a new level; plantTree returns 4 logs plus 25 leaves (8 + 8 around the top two logs
     * and 9 above), so removing BASE leaves 28 positions.
     */
    @BeforeEach
    void setUp() {
        level = TestHost.start();
        player = new Player(level, -2.5, 0.5, false);
        aboveBase = new HashSet<>(plantTree(level, BASE, 4));
        aboveBase.remove(BASE);
    }

    /**
     * Asserting the count first makes a second, unexpected body fail here instead of being
     * silently ignored by get(0).
     */
    private ServerSubLevel onlySubLevel() {
        assertEquals(1, subLevels(level).size());
        return subLevels(level).get(0);
    }

    /**
     * The key set must match exactly, since sub-levels key blocks by the position they had in the
     * level, and each of those positions must now be air.
     */
    private void assertTreeFell() {
        assertEquals(aboveBase, onlySubLevel().blocks.keySet());
        aboveBase.forEach(pos -> assertEquals(Blocks.AIR, level.getBlockState(pos).getBlock()));
    }

    /**
     * Takes its own level so that it can also check the separate leafless and client levels; the
     * pending impulse queue is static and is shared by all levels.
     */
    private void assertNothingFell(Level level) {
        assertTrue(subLevels(level).isEmpty());
        assertTrue(Fallingtrees.pendingImpulses.isEmpty());
    }

    /**
     * With the default config, logs resolve to oak alone, stems to the mushroom stem, and the
     * blocks that may sit on top include snow and a carpet.
     */
    @Test
    @SuppressWarnings("unchecked")
    void configLoadResolvesIdsAndTags() throws ReflectiveOperationException {
        assertEquals(Set.of(Blocks.OAK_LOG), Config.LOGS);
        assertEquals(Set.of(Blocks.MUSHROOM_STEM), Config.STEMS);
        assertTrue(Config.TOP_ATTACH.containsAll(List.of(Blocks.SNOW, Blocks.WHITE_CARPET)));

        // The raw list of ids is private, so reflection is the only way to reach it and change it.
        Field field = Config.class.getDeclaredField("LOGS_");
        field.setAccessible(true);
        ModConfigSpec.ConfigValue<List<? extends String>> logs = (ModConfigSpec.ConfigValue<List<? extends String>>) field.get(null);
        // Holds one valid id, a malformed id, an unknown tag and an unknown block; after a reload
        // only dirt survives, so each bad entry is dropped rather than failing the load.
        withConfig(logs, List.of("minecraft:dirt", "Not An Id", "#minecraft:no_such_tag", "minecraft:no_such_block"), () -> {
            // A config event for a different spec must leave the resolved logs alone; only the
            // event for Config.SPEC re-resolves them.
            TestHost.modBus.post(new ModConfigEvent(new ModConfig(new ModConfigSpec.Builder().build())));
            assertEquals(Set.of(Blocks.OAK_LOG), Config.LOGS);
            TestHost.modBus.post(new ModConfigEvent(new ModConfig(Config.SPEC)));
            assertEquals(Set.of(Blocks.DIRT), Config.LOGS);
        });

        try {
            // Rebinding the logs tag and posting TagsUpdatedEvent re-resolves the logs setting
            // through the tag; the finally block restores the tag in the static registry, which
            // later tests also read.
            BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, Blocks.OAK_LOG, Blocks.MUSHROOM_STEM);
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
            assertEquals(Set.of(Blocks.OAK_LOG, Blocks.MUSHROOM_STEM), Config.LOGS);
        } finally {
            BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, Blocks.OAK_LOG);
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        }
    }

    /**
     * The impulses are only checked after tick(2), because the break queues them rather than
     * applying them at once.
     */
    @Test
    void playerBreakingTheBottomLogFellsTheTreeAwayFromThePlayer() {
        breakBlock(level, player, BASE);
        tick(2);
        assertTreeFell();
        ServerSubLevel tree = onlySubLevel();
        // queued (2, 0, 0) and (0, 0, -2): a player to the west, break multiplier 1
        double twice = 2 * Math.sqrt(tree.getMassTracker().getMass());
        assertEquals(new Vector3d(2, 0, 0).mul(twice), tree.linearImpulse);
        assertEquals(new Vector3d(0, 0, -2).mul(twice), tree.angularImpulse);

        // A third tick adds nothing and leaves the queue empty, so the push stops after the second
        // tick.
        tick(1);
        assertEquals(new Vector3d(2, 0, 0).mul(twice), tree.linearImpulse);
        assertTrue(Fallingtrees.pendingImpulses.isEmpty());
    }

    /**
     * Breaking the bottom of a 3-block stem moves the 2 stems above it and the 9 blocks of the
     * cap.
     */
    @Test
    void playerBreakingAStemFellsTheMushroomButAStemWithoutCapStays() {
        BlockPos stem = new BlockPos(5, 1, 0);
        plantMushroom(level, stem, 3);
        breakBlock(level, player, stem);
        assertEquals(2 + 9, subLevels(level).get(0).blocks.size());

        // This column at z 2 is outside the cap, which spans z -1 to 1, so it has no cap; breaking
        // its lower block must add no second body and leave the upper stem in place.
        BlockPos bare = new BlockPos(5, 1, 2);
        level.setBlock(bare, Blocks.MUSHROOM_STEM.defaultBlockState());
        level.setBlock(bare.above(), Blocks.MUSHROOM_STEM.defaultBlockState());
        breakBlock(level, player, bare);
        assertEquals(1, subLevels(level).size());
        assertEquals(Blocks.MUSHROOM_STEM, level.getBlockState(bare.above()).getBlock());
    }

    /**
     * The blast centre's z of 0.5 matches the trunk's centre, so the push must have no z part,
     * while its x and y parts point east and up, away from the centre.
     */
    @Test
    void explosionUnderTheTrunkPushesTheTreeAwayAndUp() {
        Explosion explosion = new Explosion(new Vec3(-2.5, 1.5, 0.5));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, List.of(BASE, BASE.below())));
        tick(2);
        assertTreeFell();
        Vector3d push = onlySubLevel().linearImpulse;
        assertTrue(push.x > 0 && push.y > 0 && push.z == 0, push.toString());
    }

    /**
     * The tree falls during the event itself, with no ticks run.
     */
    @Test
    void mobDestroyingTheBottomLogFellsTheTree() {
        NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(new LivingEntity(level, -2.5, 0.5), BASE));
        assertTreeFell();
    }

    /**
     * BASE is removed without a break event; with the check off by default, a neighbour
     * notification queues no block check and nothing falls.
     */
    @Test
    void blockUpdateUnderTheTrunkFellsTheTreeOnlyWhenEnabled() {
        level.removeBlock(BASE, false);
        NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, BASE));
        tick(2);
        assertNothingFell(level);
        assertTrue(Fallingtrees.pendingBlockChecks.isEmpty());

        // Once the check is on, one tick fells the tree; a second tick adds no second body and
        // leaves the linear impulse at zero, so a fall caused by a block update gets no push.
        withConfig(Config.DO_BLOCK_UPDATE_FALL_CHECK, true, () -> {
            NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, BASE));
            tick(1);
            assertTreeFell();
            tick(1);
            assertEquals(1, subLevels(level).size());
            assertEquals(new Vector3d(), onlySubLevel().linearImpulse);
        });
    }

    /**
     * The extra log at (1, 1, 0) stands under the leaf at (1, 2, 0), and with that support nothing
     * falls.
     */
    @Test
    void nothingFallsWhenSupportedLeaflessOrTooBig() {
        level.setBlock(new BlockPos(1, 1, 0), Blocks.OAK_LOG.defaultBlockState());
        breakBlock(level, player, BASE);
        assertNothingFell(level);

        // A separate level holds a 4-log trunk with no leaves, which must not fall.
        ServerLevel bare = TestHost.start();
        for (int y = 1; y <= 4; y++) {
            bare.setBlock(new BlockPos(0, y, 0), Blocks.OAK_LOG.defaultBlockState());
        }
        breakBlock(bare, new Player(bare, -2.5, 0.5, false), BASE);
        assertNothingFell(bare);

        // setUp replaces level and player, so the lambdas below act on the new tree; with a limit
        // of 27, which is one below the 28 blocks, nothing falls.
        setUp();
        withConfig(Config.MAX_BLOCKS_FOR_TREE, aboveBase.size() - 1, () -> breakBlock(level, player, BASE));
        assertNothingFell(level);
        // each block counts once, so one over its size lets the tree fall
        setUp();
        withConfig(Config.MAX_BLOCKS_FOR_TREE, aboveBase.size() + 1, () -> breakBlock(level, player, BASE));
        assertTreeFell();

        setUp();
        BlockPos stem = new BlockPos(5, 1, 0);
        plantMushroom(level, stem, 3);
        // The mushroom moves 11 blocks, so a limit of 10 keeps it standing.
        withConfig(Config.MAX_BLOCKS_FOR_MUSHROOM, 2 + 9 - 1, () -> breakBlock(level, player, stem));
        assertNothingFell(level);
    }

    /**
     * The default setting lets creative players fell trees; only turning the setting off stops
     * them.
     */
    @Test
    void creativePlayersFellTreesOnlyWithTreeFallInCreative() {
        Player creative = new Player(level, -2.5, 0.5, true);
        withConfig(Config.TREE_FALL_IN_CREATIVE, false, () -> breakBlock(level, creative, BASE));
        assertNothingFell(level);

        setUp();
        breakBlock(level, new Player(level, -2.5, 0.5, true), BASE);
        assertTreeFell();
    }

    /**
     * The 3 logs above BASE fall; the 25 leaves drop as oak leaf items, and every position above
     * BASE, leaves included, ends up as air.
     */
    @Test
    void destroyLeavesDropsTheLeavesAndOnlyTheLogsFall() {
        withConfig(Config.DESTROY_LEAVES, true, () -> breakBlock(level, player, BASE));
        assertEquals(Set.of(new BlockPos(0, 2, 0), new BlockPos(0, 3, 0), new BlockPos(0, 4, 0)), onlySubLevel().blocks.keySet());
        assertEquals(25, level.poppedItems.size());
        assertTrue(level.poppedItems.stream().map(ItemStack::block).allMatch(Blocks.OAK_LEAVES::equals));
        aboveBase.forEach(pos -> assertEquals(Blocks.AIR, level.getBlockState(pos).getBlock()));
    }

    /**
     * The vine at (2, 3, 0) hangs beside the leaf at (1, 3, 0), the second vine hangs below that
     * vine, and the snow sits on the top leaf at y 5; the persistent leaf at (-1, 3, 0) must stay
     * in the level.
     */
    @Test
    void vinesBelowAndSnowOnTopGoAlongButPersistentLeavesStay() {
        BlockPos persistent = new BlockPos(-1, 3, 0);
        level.setBlock(persistent, level.getBlockState(persistent).setValue(LeavesBlock.PERSISTENT, true));
        List<BlockPos> attached = List.of(new BlockPos(2, 3, 0), new BlockPos(2, 2, 0), new BlockPos(0, 6, 0));
        level.setBlock(attached.get(0), Blocks.VINE.defaultBlockState());
        level.setBlock(attached.get(1), Blocks.VINE.defaultBlockState());
        level.setBlock(attached.get(2), Blocks.SNOW.defaultBlockState());

        breakBlock(level, player, BASE);
        Set<BlockPos> fell = onlySubLevel().blocks.keySet();
        assertTrue(fell.containsAll(attached));
        assertTrue(!fell.contains(persistent) && level.getBlockState(persistent).getBlock() == Blocks.OAK_LEAVES);
    }

    /**
     * A level built with true takes no part: no body, no queued impulse, and the log above BASE
     * stays where it was.
     */
    @Test
    void aClientSideLevelDoesNothing() {
        Level client = new Level(true);
        plantTree(client, BASE, 4);
        breakBlock(client, new Player(client, -2.5, 0.5, false), BASE);
        assertNothingFell(client);
        assertEquals(Blocks.OAK_LOG, client.getBlockState(BASE.above()).getBlock());
    }
}
