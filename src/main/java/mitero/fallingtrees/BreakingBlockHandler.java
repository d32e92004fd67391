/*
 * Turns a broken tree or mushroom into a separate physics body. A player break, an entity breaking
 * a block, an explosion or a support-loss update picks a start block above the removed one. A
 * breadth-first search then collects the connected logs or stems with their leaves, caps and
 * attached blocks, and Sable's SubLevelAssemblyHelper moves them into a ServerSubLevel. Break and
 * explosion paths then queue an ImpulseData in Fallingtrees.pendingImpulses that pushes the body
 * away from the entity or blast and adds a spin. The searches read Config on every call and return
 * null to cancel the fall, for example when the structure rests on other solid ground, has no
 * leaves or cap, or exceeds its block limit.
 */
package mitero.fallingtrees;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class BreakingBlockHandler {
    /**
     * The four event entry points differ only in where the entity comes from and which search is
     * handed to handleBlockBroken.
     */
    public static void handleBreakingMushroomBlock(BlockEvent.BreakEvent event) {
        handleBlockBroken(event.getPos(), event.getPlayer(), BreakingBlockHandler::MushroomDetection);
    }
    public static void handleBreakingTreeBlock(BlockEvent.BreakEvent event) {
        handleBlockBroken(event.getPos(), event.getPlayer(), BreakingBlockHandler::TreeDetection);
    }
    public static void handleLivingBreakingMushroomBlock(LivingDestroyBlockEvent event) {
        handleBlockBroken(event.getPos(), event.getEntity(), BreakingBlockHandler::MushroomDetection);
    }
    /**
     * Horizontal (x, z) neighbours used to probe the layer below a start position for support;
     * blockOffsetsDiagonal holds the four corner columns.
     */
    public static int[][] blockOffsets = {
            {1, 0},
            {-1, 0},
            {0, 1},
            {0, -1}
    };
    public static int[][] blockOffsetsDiagonal = {
            {1, 1},
            {1, -1},
            {-1, 1},
            {-1, -1}
    };
    /**
     * Assembles the mushroom at EventPos only if none of the probed positions one layer below has
     * a collision shape. By default only the block straight below is probed; the stem detection
     * settings widen the probe to match the search shape, so with both on, all 9 positions in x
     * and z −1..1 are checked. No impulse is queued here.
     */
    public static void handleUpdateBrokeMushroom(LevelAccessor level, BlockPos EventPos) {

        int[][] offsets = new int[][]{{0,0}};
        if (Config.DO_DIAGONAL_STEM_DETECTION.get()) {
            offsets = Stream.concat(Arrays.stream(offsets), Arrays.stream(blockOffsets)).toArray(int[][]::new);
        }
        if (Config.DO_CORNER_STEM_DETECTION.get()) {
            offsets = Stream.concat(Arrays.stream(offsets), Arrays.stream(blockOffsetsDiagonal)).toArray(int[][]::new);
        }

        for (int[] offset : offsets) {
            BlockPos pos = EventPos.offset(offset[0],-1,offset[1]);
            BlockState state = level.getBlockState(pos);

            // Any collision shape counts as support, even a partial one such as a slab, and stops
            // the fall.
            if (!state.getCollisionShape(level, pos).isEmpty()){
                return;
            }
        }
        List<BlockPos> blocksToIgnore = new ArrayList<>();

        // Nothing is ignored here, unlike handleBlockBroken, which ignores the block being broken.
        MushroomDetection(EventPos, level, blocksToIgnore);
    }
    /**
     * Tree counterpart of handleUpdateBrokeMushroom: the four side columns are always probed and
     * the corners only with corner detection, so 5 or 9 positions below EventPos must lack a
     * collision shape before TreeDetection runs.
     */
    public static void handleUpdateBrokeTree(LevelAccessor level, BlockPos EventPos) {
        int[][] offsets = new int[][]{{0,0}};
        offsets = Stream.concat(Arrays.stream(offsets), Arrays.stream(blockOffsets)).toArray(int[][]::new);
        if (Config.DO_CORNER_DETECTION.get()) {
            offsets = Stream.concat(Arrays.stream(offsets), Arrays.stream(blockOffsetsDiagonal)).toArray(int[][]::new);
        }

        for (int[] offset : offsets) {
            BlockPos pos = EventPos.offset(offset[0],-1,offset[1]);
            BlockState state = level.getBlockState(pos);

            if (!state.getCollisionShape(level, pos).isEmpty()){
                return;
            }
        }
        List<BlockPos> blocksToIgnore = new ArrayList<>();
        TreeDetection(EventPos, level, blocksToIgnore);
    }
    public static void handleLivingBreakingTreeBlock(LivingDestroyBlockEvent event) {
        handleBlockBroken(event.getPos(), event.getEntity(), BreakingBlockHandler::TreeDetection);
    }
    /**
     * Shared signature of TreeDetection and MushroomDetection, so handleBlockBroken can run either
     * search through a method reference.
     */
    @FunctionalInterface
    public interface DetectionFunction {
        TreeDetectionResult detect(BlockPos pos, LevelAccessor level, List<BlockPos> blocksToIgnore);
    }
    /**
     * Horizontal push direction and spin axis from GetDirectionData; both vectors are scaled in
     * place when an impulse is built.
     */
    public static class TreeDirectionData {
        Vector3d treeDir;
        Vector3d angular;
        TreeDirectionData(Vector3d treeDir, Vector3d angular) {
            this.treeDir = treeDir;
            this.angular = angular;
        }
    }
    /**
     * Works only on the server. The search starts one block above the broken block and receives
     * the broken block as ignored, so that block is never collected into the body. A null result,
     * or one without a sub-level, queues nothing.
     */
    public static void handleBlockBroken(BlockPos blockPos, LivingEntity entity, DetectionFunction detection) {
        BlockPos pos = blockPos.above();

        LevelAccessor level = entity.level();
        if (level.isClientSide()) return;
        List<BlockPos> blocksToIgnore = new ArrayList<>();
        blocksToIgnore.add(blockPos);
        TreeDetectionResult result = detection.detect(pos, level, blocksToIgnore);
        if (result == null)return;
        ServerSubLevel subLevel = result.subLevel;
        if (subLevel == null) return;

        // Only the entity's x and z are used; the push points from the entity toward the trunk, so
        // the body moves away from whoever broke it.
        TreeDirectionData directionData = GetDirectionData(pos, new Vector3d(entity.getX(), 0, entity.getZ()));
        // treeDir is a unit vector and angular has the same length, so the linear and angular
        // impulses each have magnitude 2 × BREAK_FORCE_MULTIPLIER, for example 2.0 with a
        // multiplier of 1.
        Fallingtrees.pendingImpulses.add(new ImpulseData(subLevel, directionData.treeDir.mul(2d).mul(Config.BREAK_FORCE_MULTIPLIER.get()), directionData.angular.mul(2d).mul(Config.BREAK_FORCE_MULTIPLIER.get())));
    }

    /**
     * Works in the horizontal plane from the centre of treeLocation's column. Example: tree at
     * block (0, y, 0) and trigger at (0.5, 0, -2.5): the difference (0, 0, 3) normalizes to
     * treeDir (0, 0, 1), and angular becomes (1, 0, 0), a horizontal axis at right angles to the
     * push.
     */
    private static TreeDirectionData GetDirectionData(BlockPos treeLocation, Vector3d TriggerLocation) {
        Vector3d vec = new Vector3d(treeLocation.getX() + 0.5, 0, treeLocation.getZ() + 0.5);

        // JOML's sub and normalize change vec in place and return it, so treeDir is the same
        // object as vec.
        Vector3d treeDir = vec.sub(new Vector3d(TriggerLocation.x,0,TriggerLocation.z)).normalize();
        Vector3d angular = new Vector3d(treeDir.z, 0, -treeDir.x);
        return new TreeDirectionData(treeDir, angular);
    }

    /**
     * Returns null when the start already lies inside a Sable sub-level, when the search rejects
     * the structure, or when levelAc is not a Level.
     */
    public static TreeDetectionResult TreeDetection(BlockPos pos, LevelAccessor levelAc, List<BlockPos> blocksToIgnore) {
        if (levelAc instanceof Level level) {
            if (Sable.HELPER.getContaining(level, new Vec3i(pos.getX(), pos.getY(), pos.getZ())) != null) return null;
            BFSResult result = TreeBfs(level, pos, Config.MAX_BLOCKS_FOR_TREE.get(), blocksToIgnore);
            if (result == null) return null;
            List<BlockPos> blocks = result.poses;
            BoundingBox3i bounds = new BoundingBox3i(BoundingBox.fromCorners(pos, pos));
            // The box built from pos is only a holder; set replaces it with the search's min and
            // max. Example: blocks spanning x 10..12 give a box from 9 to 13.
            bounds.set(result.Min.getX() - 1, result.Min.getY() - 1, result.Min.getZ() - 1, result.Max.getX() + 1, result.Max.getY() + 1, result.Max.getZ() + 1); // add 1 block on all sides
            ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks((ServerLevel) level, pos, blocks , bounds);
            return new TreeDetectionResult(subLevel, blocks);
        }
        return null;
    }
    /**
     * Same steps as TreeDetection, but with the mushroom search and the mushroom block limit.
     */
    private static TreeDetectionResult MushroomDetection(BlockPos pos, LevelAccessor levelAc, List<BlockPos> blocksToIgnore) {
        if (levelAc instanceof Level level) {
            if (Sable.HELPER.getContaining(level, new Vec3i(pos.getX(), pos.getY(), pos.getZ())) != null) return null;
            BFSResult result = MushroomBfs(level, pos, Config.MAX_BLOCKS_FOR_MUSHROOM.get(), blocksToIgnore);
            if (result == null) return null;
            List<BlockPos> blocks = result.poses;
            BoundingBox3i bounds = new BoundingBox3i(BoundingBox.fromCorners(pos, pos));
            bounds.set(result.Min.getX() - 1, result.Min.getY() - 1, result.Min.getZ() - 1, result.Max.getX() + 1, result.Max.getY() + 1, result.Max.getZ() + 1); // add 1 block on all sides
            ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks((ServerLevel) level, pos, blocks , bounds);
            return new TreeDetectionResult(subLevel, blocks);
        }
        return null;
    }
    /**
     * The 6 face neighbours. diagonals holds the 12 edge neighbours and corners the 8 corner
     * neighbours; none is an empty set used when a setting leaves a group out of a direction list.
     */
    private static final int[][] directions = new int[][] {
            { 1, 0, 0 }, { -1, 0, 0 },
            { 0, 1, 0 }, { 0, -1, 0 },
            { 0, 0, 1 }, { 0, 0, -1 }
    };
    private static final int[][] corners = new int[][] {
            { 1, 1, 1 }, { -1, 1, 1 }, { 1, -1, 1 }, { -1, -1, 1 },
            { 1, 1, -1 }, { -1, 1, -1 }, { 1, -1, -1 }, { -1, -1, -1 }
    };
    private static final int[][] diagonals = new int[][] {
            { 1, 1, 0 }, { -1, 1, 0 },
            { 1, -1, 0 }, { -1, -1, 0 },
            { 1, 0, 1 }, { -1, 0, 1 },
            { 1, 0, -1 }, { -1, 0, -1 },
            { 0, 1, 1 }, { 0, -1, 1 },
            { 0, 1, -1 }, { 0, -1, -1 }
    };
    private static final int[][] none = new int[0][0];

    /**
     * Breadth-first search over stems and caps from start. Stems expand with stemDirections and
     * every other block with capDirections. Positions in blocksToIgnore are never enqueued or
     * collected. Returns null when a stem sits on solid ground outside the mushroom, when the
     * block limit is passed, or when no cap block is reached.
     */
    @Nullable
    static BFSResult MushroomBfs(LevelAccessor level, @NotNull BlockPos start, int MaxBlockCount, @NotNull List<BlockPos> blocksToIgnore) {
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new LinkedList<>();
        // Bounding box
        int minX = start.getX();
        int minY = start.getY();
        int minZ = start.getZ();
        int maxX = start.getX();
        int maxY = start.getY();
        int maxZ = start.getZ();

        // Face neighbours are always used; edge and corner neighbours follow the stem settings
        // here and the cap settings on the next line. With everything enabled, each list holds 6 +
        // 12 + 8 = 26 offsets.
        int[][] stemDirections = Stream.concat(Stream.concat(Arrays.stream(directions),Arrays.stream(Config.DO_DIAGONAL_STEM_DETECTION.get() ? diagonals : none)),Arrays.stream(Config.DO_CORNER_STEM_DETECTION.get() ? corners : none)).toArray(int[][]::new);
        int[][] capDirections = Stream.concat(Stream.concat(Arrays.stream(directions),Arrays.stream(Config.DO_DIAGONAL_CAP_DETECTION.get() ? diagonals : none)),Arrays.stream(Config.DO_CORNER_CAP_DETECTION.get() ? corners : none)).toArray(int[][]::new);
        int count = 1;
        boolean hasCap = false;
        queue.add(start);
        visited.add(start);

        // count starts at 1 for the start block. A mushroom of more than the configured maximum
        // is rejected as a whole instead of returning part of it.
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            BlockState lastBlockState = level.getBlockState(current);
            // Track bounds
            minX = Math.min(minX, current.getX());
            minY = Math.min(minY, current.getY());
            minZ = Math.min(minZ, current.getZ());
            maxX = Math.max(maxX, current.getX());
            maxY = Math.max(maxY, current.getY());
            maxZ = Math.max(maxZ, current.getZ());
            if (!blocksToIgnore.contains(current)) {
                result.add(current);

                // Example with a limit of 3: the first three collected blocks check 1, 2 and 3,
                // and the fourth checks 4 > 3 and aborts. Hanging and attached blocks added below
                // are not counted.
                if (count++ > Config.MAX_BLOCKS_FOR_MUSHROOM.get()) return null;
            }
            // The type of the current block picks the neighbour set, so stems and caps can reach
            // differently.
            int[][] nextDirection = (Config.STEMS.contains(lastBlockState.getBlock()) ? stemDirections : capDirections);
            for (int[] dir : nextDirection) {
                BlockPos next = current.offset(dir[0], dir[1], dir[2]);
                BlockState blockState = level.getBlockState(next);
                // With one-block breaking, stems never look downward, including the downward edges
                // and corners, which also skips the ground check below.
                if (Config.TREE_FALL_ONE_BLOCK_BREAK.get() && dir[1] == -1 && Config.STEMS.contains(lastBlockState.getBlock())) {
                    continue;
                }
                // A stem resting on a solid block that is not part of the mushroom keeps it
                // grounded, so nothing falls; already visited positions are exempt.
                if (Config.STEMS.contains(lastBlockState.getBlock()) && Arrays.equals(dir, new int[] {0, -1, 0})) {
                    boolean isSolidSupport = !blockState.getCollisionShape(level, next).isEmpty();

                    if (isSolidSupport && !visited.contains(next) && !Config.CAPS.contains(blockState.getBlock()) && !blockState.is(BlockTags.AIR) && !Config.STEMS.contains(blockState.getBlock())) {
                        return null;
                    }
                }


                // A hanging block starts a downward walk that takes the whole column below it
                // until the first non-hanging or visited block; these blocks are collected but not
                // searched further.
                if (!visited.contains(next) && Config.SIDE_HANG.contains(blockState.getBlock())){
                    BlockPos vinePos = next;
                    while (!visited.contains(vinePos) && Config.SIDE_HANG.contains(level.getBlockState(vinePos).getBlock())){
                        visited.add(vinePos);
                        result.add(vinePos);
                        vinePos = vinePos.below();
                    }
                }else if(Arrays.equals(dir, new int[] {0, 1, 0}) && Config.TOP_ATTACH.contains(blockState.getBlock())){
                    visited.add(next);
                    result.add(next);
                }else if (!visited.contains(next) && Config.SIDE_ATTACH.contains(blockState.getBlock()) && Config.LOGS.contains(lastBlockState.getBlock())) {
                    if (dir[1] == 0) {
                        visited.add(next);
                        result.add(next);
                    }
                }else if (!visited.contains(next) && !blocksToIgnore.contains(next)) {

                    // Reaching any cap marks the mushroom as valid; other block types end the
                    // search in that direction.
                    if (Config.CAPS.contains(blockState.getBlock())) {
                        hasCap = true;
                        visited.add(next);
                        queue.add(next);
                    }else if (Config.STEMS.contains(blockState.getBlock())){
                        visited.add(next);
                        queue.add(next);
                    }
                }

            }
        }
        // A stem column without a cap is not treated as a mushroom.
        if (!hasCap) return null;
        return new BFSResult(result, new BlockPos(minX, minY,minZ), new BlockPos(maxX, maxY,maxZ));
    }

    /**
     * Breadth-first search from start over logs and leaves. Ignored positions are marked visited
     * beforehand, so they are never entered and never count as ground. Logs expand with
     * logDirections and all other blocks with leafDirections. Leaves are followed only outward
     * from logs, judged by the DISTANCE property or by a distance counted in leafDistance. Returns
     * null when a log rests on other solid ground, when the block count reaches MaxBlockCount, or
     * when no leaves were reached.
     */
    @Nullable
    static BFSResult TreeBfs(LevelAccessor level, @NotNull BlockPos start, int MaxBlockCount, @NotNull List<BlockPos> blocksToIgnore) {
        // Logs always reach face and edge neighbours (18 offsets), plus the 8 corners with corner
        // detection (26).
        int[][] logDirections = Config.DO_CORNER_DETECTION.get() ? Stream.concat(Stream.concat(Arrays.stream(directions),Arrays.stream(diagonals)),Arrays.stream(corners)).toArray(int[][]::new) : Stream.concat(Arrays.stream(directions),Arrays.stream(diagonals)).toArray(int[][]::new);
        int[][] leafDirections = Stream.concat(Stream.concat(Arrays.stream(directions),Arrays.stream(Config.DO_DIAGONAL_LEAF_DETECTION.get() ? diagonals : none)),Arrays.stream(Config.DO_CORNER_LEAF_DETECTION.get() ? corners : none)).toArray(int[][]::new);
        List<BlockPos> result = new ArrayList<>();
        List<BlockPos> PendingRemoval = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new LinkedList<>();
        Map<BlockPos, Integer> leafDistance = new HashMap<>();

        // With DESTROY_LEAVES, leaves, hanging and top-attached blocks go to PendingRemoval and
        // are broken at the end; otherwise they join result and fall with the tree.
        List<BlockPos> mightRemove = Config.DESTROY_LEAVES.get() ? PendingRemoval : result;

        // Bounding box
        int minX = start.getX();
        int minY = start.getY();
        int minZ = start.getZ();
        int maxX = start.getX();
        int maxY = start.getY();
        int maxZ = start.getZ();
        int count = 1;
        boolean hasLeaves = false;
        // Marking these visited keeps the broken block, or a blast's blocks, out of the tree and
        // out of the ground check below logs.
        for (BlockPos blockPos : blocksToIgnore) {
            visited.add(blockPos);
        }
        queue.add(start);
        visited.add(start);

        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            BlockState lastBlockState = level.getBlockState(current);

            // Polled positions are the start or queued logs and leaves; only non-leaves go
            // straight into the falling body.
            if(Config.LEAVES.contains(lastBlockState.getBlock())){
                mightRemove.add(current);
            }else {
                result.add(current);
            }

            int[][] nextDirections;
            if (Config.LOGS.contains(lastBlockState.getBlock())){
                nextDirections = logDirections;
            }else {
                nextDirections = leafDirections;
            }
            for (int[] dir : nextDirections) {
                BlockPos next = new BlockPos(current.getX() + dir[0], current.getY() + dir[1], current.getZ() + dir[2]);
                BlockState blockState = level.getBlockState(next);
                // With one-block breaking, logs never look downward, which also skips their ground
                // check.
                if (Config.TREE_FALL_ONE_BLOCK_BREAK.get() && dir[1] == -1 && Config.LOGS.contains(lastBlockState.getBlock())) {
                    continue;
                }

                if (!visited.contains(next) && Config.SIDE_HANG.contains(blockState.getBlock())){
                    BlockPos vinePos = next;
                    while (!visited.contains(vinePos) && Config.SIDE_HANG.contains(level.getBlockState(vinePos).getBlock())){
                        visited.add(vinePos);
                        mightRemove.add(vinePos);
                        vinePos = vinePos.below();
                    }
                }else if(Arrays.equals(dir, new int[] {0, 1, 0}) && Config.TOP_ATTACH.contains(blockState.getBlock())){
                    visited.add(next);
                    mightRemove.add(next);
                }else {



                    // Persistent leaves are skipped in every direction, so they are never
                    // collected, walked through or treated as support.
                    if (blockState.hasProperty(LeavesBlock.PERSISTENT)) {
                        boolean persistent = blockState.getValue(LeavesBlock.PERSISTENT);
                        if (persistent) {
                            continue;
                        }
                    }


                    // A log standing on solid ground that is not leaves, air, a log or already
                    // visited keeps the tree rooted, and the whole search is abandoned.
                    if (Config.LOGS.contains(lastBlockState.getBlock()) && Arrays.equals(dir, new int[] {0, -1, 0})) {
                        boolean isSolidSupport = !blockState.getCollisionShape(level, next).isEmpty();

                        if (isSolidSupport && !visited.contains(next) && !Config.LEAVES.contains(blockState.getBlock()) && !blockState.is(BlockTags.AIR) && !Config.LOGS.contains(blockState.getBlock())) {
                            return null;
                        }
                    }

                    // Side attachments on the same layer as a log are collected and not searched
                    // further.
                    if (!visited.contains(next) && Config.SIDE_ATTACH.contains(blockState.getBlock()) && Config.LOGS.contains(lastBlockState.getBlock())) {
                        if (dir[1] == 0) {
                            visited.add(next);
                            result.add(next);
                        }
                    } else if (!visited.contains(next) && (Config.LOGS.contains(blockState.getBlock()) || Config.LEAVES.contains(blockState.getBlock()))) {

                        // Add leaf distance to map
                        if (!Config.ALWAYS_MANUAL_LEAF_DISTANCE_CHECK.get() && blockState.hasProperty(LeavesBlock.DISTANCE)) {
                            // A value above 6 means no log is within range. When stepping from
                            // leaf to leaf, only strictly larger distances are followed. Example:
                            // from a leaf at distance 2, a neighbour at 3 is taken, while one at 2
                            // or 1 is skipped because it leads back toward a log.
                            int distance = blockState.getValue(LeavesBlock.DISTANCE);
                            if (distance > 6) continue;
                            if (lastBlockState.hasProperty(LeavesBlock.DISTANCE)) {
                                int lastDistance = lastBlockState.getValue(LeavesBlock.DISTANCE);
                                if (lastDistance >= distance) continue;
                            }
                            hasLeaves = true;
                        } else if (Config.LEAVES.contains(blockState.getBlock())) {
                            if (leafDistance.containsKey(current)) {
                                int distance = leafDistance.get(current);
                                distance++;
                                int myDistance = leafDistance.getOrDefault(next, 6);
                                if (distance >= myDistance) continue;
                                leafDistance.put(next, distance);
                            } else {
                                leafDistance.put(next, 1);
                            }
                            hasLeaves = true;
                        }

                        //Leaves from other trees are touching this one
                        if (Config.LOGS.contains(blockState.getBlock()) && Config.LEAVES.contains(lastBlockState.getBlock())) {
                            if (blockState.hasProperty(LeavesBlock.DISTANCE)) { // Use the distance property from the other leaves or logs
                                int distance = lastBlockState.getValue(LeavesBlock.DISTANCE);
                                if (distance > 1) continue;
                            } else { // Use manual distance
                                if (leafDistance.containsKey(current)) {
                                    int distance = leafDistance.get(current);
                                    if (distance > 1) { // Leaves is not close enough
                                        handleOtherTreeLeafSpread(next, leafDistance, level, result, queue, leafDirections);
                                        continue;
                                    }
                                }
                            }
                        }

                        // Add block to the tree list
                        visited.add(next);
                        queue.add(next);
                        // Track bounds
                        minX = Math.min(minX, next.getX());
                        minY = Math.min(minY, next.getY());
                        minZ = Math.min(minZ, next.getZ());
                        maxX = Math.max(maxX, next.getX());
                        maxY = Math.max(maxY, next.getY());
                        maxZ = Math.max(maxZ, next.getZ());

                        // count starts at 1 for the start. Example with a limit of 3: the second
                        // block queued after the start raises count to 3 and returns null, so at
                        // most MaxBlockCount − 1 blocks are searched.
                        if (++count >= MaxBlockCount) {
                            return null;
                        }
                    }
                }
            }
        }
        // A structure without leaves, such as a bare log column, does not fall; no block has been
        // removed on any null path.
        if (!hasLeaves) return null;
        int removalCount = 0;
        // The break effect is shown for every n-th removal, with n = max(size / 20, 8). Example:
        // 100 leaves give n = 8, so 13 removals (0, 8, …, 96) use destroyBlock; 400 leaves give n
        // = 20.
        int removalParticleReduction = Math.max(PendingRemoval.size() / 20, 8);
        for(BlockPos pos : PendingRemoval) {
            // Drop loot, then remove; only every n-th removal shows break particles
            BlockState state = level.getBlockState(pos);
            // Drops are computed as if the block were broken without a tool or entity, then
            // spawned at its position.
            LootParams.Builder lootParams =
                    new LootParams.Builder((ServerLevel) level)
                            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                            .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                            .withOptionalParameter(LootContextParams.THIS_ENTITY, null);
            List<ItemStack> drops = state.getDrops(lootParams);

            for (ItemStack drop : drops) {
                Block.popResource((Level) level, pos, drop);
            }

            // destroyBlock with false shows the break effect without its own drops, since drops
            // were already spawned; removeBlock removes the block with no effect.
            if (removalCount % removalParticleReduction == 0) {
                level.destroyBlock(pos, false);
            } else {
                level.removeBlock(pos, false);
            }
            removalCount++;
        }
        return new BFSResult(result, new BlockPos(minX, minY,minZ), new BlockPos(maxX, maxY,maxZ));
    }

    /**
     * Layered walk over leaves from another tree's log at startPos, up to distance 5. A leaf
     * reached at layer d that is below its recorded distance (default 10) gets d, is removed from
     * the main result and queue, and is expanded in the next layer. The main search's manual
     * distance check then skips those leaves. Example: a leaf two steps from the foreign log but
     * recorded at 4 becomes 2 and leaves this tree.
     */
    private static void handleOtherTreeLeafSpread(BlockPos startPos, Map<BlockPos, Integer> leafDistance, LevelAccessor level, List<BlockPos> result, Queue<BlockPos> queue, int[][] leafDirections) {
        Set<BlockPos> Visited = new HashSet<>();
        Queue<BlockPos> NextBatch = new LinkedList<>();
        Queue<BlockPos> Remaining = new LinkedList<>();

        Remaining.add(startPos);
        Visited.add(startPos);
        // Remaining holds the current layer and NextBatch the layer being built.
        for (int logDistance = 1; logDistance < 6; logDistance++) {
            while (!Remaining.isEmpty()) {
                BlockPos next = Remaining.poll();
                for (int[] direction : leafDirections) {
                    BlockPos newPos = next.offset(direction[0], direction[1], direction[2]);
                    if (!Visited.contains(newPos)) {
                        if (Config.LEAVES.contains(level.getBlockState(newPos).getBlock())) {
                            int oldDist = leafDistance.getOrDefault(newPos, 10);
                            if (logDistance < oldDist) {
                                leafDistance.put(newPos, logDistance);
                                result.remove(newPos);
                                queue.remove(newPos);
                                NextBatch.add(newPos);
                            }
                        }
                        // Non-leaf neighbours are marked visited but never expanded, so the walk
                        // stays within connected leaves.
                        Visited.add(newPos);
                    }
                }
            }
            Remaining = NextBatch;
            NextBatch = new LinkedList<>();
        }
    }

    /**
     * Launches the trees standing on a blast. validBlocks, the exploded positions, is edited in
     * place: only positions whose block above was not exploded are kept, and each is shifted up
     * one to start at the block just above each exploded column. All exploded positions are
     * ignored by the search, so the hole does not count as ground. checkedPositions is then reused
     * so that a tree over several columns is assembled only once.
     */
    public static void handleTreeExplosion(Level level, List<BlockPos> validBlocks, Vec3 center) {
        Set<BlockPos> checkedPositions = new HashSet<>(validBlocks);
        List<BlockPos> blocksToIgnore = new ArrayList<>(validBlocks);

        validBlocks.removeIf(pos -> checkedPositions.contains(pos.above()));
        validBlocks = validBlocks.stream().map(BlockPos::above).toList();
        checkedPositions.clear();
        for (BlockPos pos : validBlocks) {
            if (checkedPositions.contains(pos)) continue;
            TreeDetectionResult result = TreeDetection(pos, level, blocksToIgnore);
            if (result == null) continue;
            checkedPositions.addAll(result.blocks);
            TreeDirectionData directionData = GetDirectionData(pos, new Vector3d(center.x,0, center.z));
            // The push gains an upward part before scaling, so a unit treeDir (x, 0, z) becomes
            // (6x, 2, 6z) × EXPLOSION_FORCE_MULTIPLIER. Example: a blast due west of the tree
            // gives treeDir (1, 0, 0), a push of (6, 2, 0) and a spin of (0, 0, -6) at multiplier
            // 1.
            Fallingtrees.pendingImpulses.add(new ImpulseData(result.subLevel, directionData.treeDir.add(0,0.33333,0).mul(6d).mul(Config.EXPLOSION_FORCE_MULTIPLIER.get()), directionData.angular.mul(6d).mul(Config.EXPLOSION_FORCE_MULTIPLIER.get())));

        }
    }

    /**
     * Same steps as handleTreeExplosion with the mushroom search, which keeps ignored positions
     * out of its queue and result rather than marking them visited.
     */
    public static void handleMushroomExplosion(Level level, List<BlockPos> validBlocks, Vec3 center) {
        Set<BlockPos> checkedPositions = new HashSet<>(validBlocks);
        List<BlockPos> blocksToIgnore = new ArrayList<>(validBlocks);

        validBlocks.removeIf(pos -> checkedPositions.contains(pos.above()));
        validBlocks = validBlocks.stream().map(BlockPos::above).toList();
        checkedPositions.clear();
        for (BlockPos pos : validBlocks) {
            if (checkedPositions.contains(pos)) continue;
            TreeDetectionResult result = MushroomDetection(pos, level, blocksToIgnore);
            if (result == null) continue;
            checkedPositions.addAll(result.blocks);
            TreeDirectionData directionData = GetDirectionData(pos, new Vector3d(center.x,0, center.z));
            Fallingtrees.pendingImpulses.add(new ImpulseData(result.subLevel, directionData.treeDir.add(0,0.33333,0).mul(6d).mul(Config.EXPLOSION_FORCE_MULTIPLIER.get()), directionData.angular.mul(6d).mul(Config.EXPLOSION_FORCE_MULTIPLIER.get())));

        }
    }
}
