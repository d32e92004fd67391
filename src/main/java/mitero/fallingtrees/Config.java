/*
 * Declares the mod's common config through one shared builder and turns the string lists for logs,
 * leaves, attachments, stems and caps into block sets. Each list entry is either a block ID or,
 * with a leading "#", a block tag. rebuildCaches clears the seven public sets and refills them
 * from the current registry and tag state. The event handlers read the public value handles
 * directly and test blocks against the sets, so the sets must be rebuilt after the config loads
 * and whenever tags change.
 */
package mitero.fallingtrees;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Each define call on this builder adds an entry to the spec in declaration order, so every
     * value must be declared before SPEC calls build further down.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue BREAK_FORCE_MULTIPLIER = BUILDER
            .comment("Multiplier for the force applied when a player or mob breaks a tree")
            .defineInRange("breakForceMultiplier", 1.0, 0.01, 100.0);

    public static final ModConfigSpec.DoubleValue EXPLOSION_FORCE_MULTIPLIER = BUILDER
            .comment("Multiplier for the force applied when an explosion breaks a tree")
            .defineInRange("explosionForceMultiplier", 1.0, 0.01, 100.0);

    public static final ModConfigSpec.IntValue MAX_BLOCKS_FOR_TREE = BUILDER
            .comment("Maximum number of blocks that can be broken in a single tree fall")
            .defineInRange("maxBlocksForTree", 650, 1, 10000);

    public static final ModConfigSpec.BooleanValue DESTROY_LEAVES = BUILDER
            .comment("Whether leaves should be destroyed when a tree falls")
            .define("destroyLeaves", false);

    /**
     * Read in onBlockBreak for creative players only; when false, a creative break returns before
     * any handling, so mushroom falls are suppressed as well as tree falls.
     */
    public static final ModConfigSpec.BooleanValue TREE_FALL_IN_CREATIVE = BUILDER
            .comment("Whether trees should fall in creative mode (only for breaking them yourself)")
            .define("treeFallInCreative", true);

    public static final ModConfigSpec.BooleanValue TREE_FALL_ONE_BLOCK_BREAK = BUILDER
            .comment("Whether trees should fall when a block is broken, even if it still has ground support")
            .define("treeFallOneBlockBreak", false);

    /**
     * Switches the neighbour search in onBlockBreak, onLivingDestroyBlock and onBlockUpdate from
     * the side offsets to the set that also includes the diagonal positions in the layer above.
     */
    public static final ModConfigSpec.BooleanValue DO_CORNER_DETECTION = BUILDER
            .comment("Whether to include corners when checking trees. Sable won't attach those blocks, but some mods have trees that do that")
            .define("doCornerDetection", false);

    public static final ModConfigSpec.BooleanValue DO_DIAGONAL_LEAF_DETECTION = BUILDER
            .comment("Whether to include diagonal blocks when checking for leaves, on default trees this is not needed")
            .define("doDiagonalLeafDetection", false);

    public static final ModConfigSpec.BooleanValue DO_CORNER_LEAF_DETECTION = BUILDER
            .comment("Whether to include corner blocks when checking for leaves, on default trees this is not needed")
            .define("doCornerLeafDetection", false);

    /**
     * In onBlockUpdate this adds the side offsets to the stem search; with neither this nor the
     * corner stem flag set, only the block straight above the updated position is checked for a
     * stem.
     */
    public static final ModConfigSpec.BooleanValue DO_DIAGONAL_STEM_DETECTION = BUILDER
            .comment("Whether to include diagonal blocks when checking for stems, on default mushrooms this is not needed")
            .define("doDiagonalStemDetection", false);

    /**
     * Besides adding stem offsets in onBlockUpdate, this also widens onBlockBreak to the diagonal
     * offset set for every break, log breaks included.
     */
    public static final ModConfigSpec.BooleanValue DO_CORNER_STEM_DETECTION = BUILDER
            .comment("Whether to include corner blocks when checking for stems, on default mushrooms this is not needed")
            .define("doCornerStemDetection", false);

    public static final ModConfigSpec.BooleanValue DO_DIAGONAL_CAP_DETECTION = BUILDER
            .comment("Whether to include diagonal blocks when checking for caps")
            .define("doDiagonalCapDetection", true);

    public static final ModConfigSpec.BooleanValue DO_CORNER_CAP_DETECTION = BUILDER
            .comment("Whether to include corner blocks when checking for caps, on default mushrooms this is not needed")
            .define("doCornerCapDetection", false);

    /**
     * Gates every stem and cap path in the event handlers: player breaks, explosions, mob block
     * destruction and neighbour-update checks.
     */
    public static final ModConfigSpec.BooleanValue DO_MUSHROOM_FALL = BUILDER
            .comment("Whether mushrooms should fall when broken")
            .define("doMushroomFall", true);

    /**
     * When false, onBlockUpdate returns at once, so it queues nothing in pendingBlockChecks.
     */
    public static final ModConfigSpec.BooleanValue DO_BLOCK_UPDATE_FALL_CHECK = BUILDER
            .comment("Whether to check if a tree should fall on block updates. This would allow pistons,fire, and other things to fell trees, but it has a larger performance impact")
            .define("doBlockUpdateFallCheck", false);

    public static final ModConfigSpec.BooleanValue ALWAYS_MANUAL_LEAF_DISTANCE_CHECK = BUILDER
            .comment("Whether to always check leaf distance manually, this is a lot more expensive to do than the default, but some mods have some weird trees that don't work with the default detection")
            .define("alwaysManualLeafDistanceCheck", false);

    public static final ModConfigSpec.IntValue MAX_BLOCKS_FOR_MUSHROOM = BUILDER
            .comment("Maximum number of blocks that can be broken in a single mushroom fall")
            .defineInRange("maxBlocksForMushroom", 200, 1, 10000);

    /**
     * Raw strings only; the event handlers test blocks against the resolved STEMS set, which
     * reflects this list only after rebuildCaches runs.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> STEMS_ = BUILDER
            .comment("List of stem blocks to be considered as mushroom stems")
            .defineList("stems", List.of( "minecraft:mushroom_stem" ), Config::validateItemName);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> CAPS_ = BUILDER
            .comment("List of cap blocks to be considered as mushroom caps")
            .defineList("caps", List.of( "minecraft:brown_mushroom_block", "minecraft:red_mushroom_block" ), Config::validateItemName);

    /**
     * Accepts every element, so the spec never rejects a list entry; malformed IDs and unknown
     * blocks or tags are instead dropped silently in resolveBlocks.
     */
    private static boolean validateItemName(final Object obj) {
        return true;
    }

    /**
     * The default is one tag reference, so the resolved log set holds whatever blocks that tag
     * contains at the time rebuildCaches runs.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> LOGS_ = BUILDER
            .comment("List of logs to be considered as tree logs")
            .defineList("logs", List.of( "#minecraft:logs" ), Config::validateItemName);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> LEAVES_ = BUILDER
            .comment("List of leaves to be considered as tree leaves")
            .defineList("leaves", List.of( "#minecraft:leaves" ), Config::validateItemName);

    /**
     * Some defaults carry namespaces of other mods; when no block is registered under such an ID,
     * getOptional is empty and the entry adds nothing.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> SIDE_ATTACH_ = BUILDER
            .comment("List of blocks that can be attached to tree logs on the side e.g. Cocoa")
            .defineList("sideAttach", List.of( "minecraft:cocoa", "nomansland:shelf_mushroom", "nomansland:shelf_mushroom_block",
                    "nomansland:icicles", "nomansland:beard_moss", "environmental:pinecone", "minecraft:resin_clump", "minecraft:creaking_heart", "minecraft:pale_hanging_moss" ), Config::validateItemName);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> TOP_ATTACH_ = BUILDER
            .comment("List of blocks that can be attached to a tree on the top e.g. Snow")
            .defineList("topAttach", List.of( "minecraft:moss_carpet", "minecraft:snow", "#minecraft:wool_carpets", "minecraft:leaf_litter" ), Config::validateItemName);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> SIDE_HANG_ = BUILDER
            .comment("List of blocks that can hang from a tree on the side e.g. Vine (Vanilla is always included)")
            .defineList("sideHang", List.of( "minecraft:vine", "nomansland:cut_vine" ), Config::validateItemName);

    // Resolved caches - rebuilt on config reload or tag change
    public static final Set<Block> LOGS = new ObjectOpenHashSet<>();
    public static final Set<Block> LEAVES = new ObjectOpenHashSet<>();
    public static final Set<Block> SIDE_ATTACH = new ObjectOpenHashSet<>();
    public static final Set<Block> TOP_ATTACH = new ObjectOpenHashSet<>();
    public static final Set<Block> SIDE_HANG = new ObjectOpenHashSet<>();
    public static final Set<Block> STEMS = new ObjectOpenHashSet<>();
    public static final Set<Block> CAPS = new ObjectOpenHashSet<>();

    /**
     * Built after every define call because static fields initialise in textual order; a value
     * declared below this line would be left out of the spec. The mod constructor registers it as
     * a COMMON config.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Rebuilds all block sets from config values and current registry state.
     * Called on config load/reload and tag update.
     */
    public static void rebuildCaches() {
        // Clearing first drops blocks that were removed from a list or a tag since the last build;
        // each set stays empty until its resolveBlocks call below refills it.
        LOGS.clear();
        LEAVES.clear();
        SIDE_ATTACH.clear();
        TOP_ATTACH.clear();
        SIDE_HANG.clear();
        STEMS.clear();
        CAPS.clear();

        // Each list fills only its own set, so a block named in two lists ends up in both sets.
        resolveBlocks(LOGS_.get(), LOGS);
        resolveBlocks(LEAVES_.get(), LEAVES);
        resolveBlocks(SIDE_ATTACH_.get(), SIDE_ATTACH);
        resolveBlocks(TOP_ATTACH_.get(), TOP_ATTACH);
        resolveBlocks(SIDE_HANG_.get(), SIDE_HANG);
        resolveBlocks(STEMS_.get(), STEMS);
        resolveBlocks(CAPS_.get(), CAPS);
    }

    /**
     * Resolves a list of config entries (block IDs and/or tag references) into a set of Blocks.
     * Supports "minecraft:stone" for single blocks and "#minecraft:logs" for block tags.
     */
    private static void resolveBlocks(List<? extends String> entries, Set<Block> output) {
        // Tags are looked up through the built-in block registry, so their contents reflect
        // whatever tag bindings exist at call time, which is why a tag update triggers a rebuild.
        var registry = BuiltInRegistries.BLOCK;
        for (String entry : entries) {
            // Example: "#minecraft:logs" drops the "#", parses to the tag ID minecraft:logs and
            // adds every block bound to that tag, while "minecraft:cocoa" takes the else branch
            // and adds one block.
            if (entry.startsWith("#")) {
                // Tag reference: resolve all blocks in the tag
                ResourceLocation tagId = ResourceLocation.tryParse(entry.substring(1));
                // tryParse returns null for a malformed ID, which skips the entry instead of
                // throwing.
                if (tagId != null) {
                    TagKey<Block> tag = TagKey.create(Registries.BLOCK, tagId);
                    // An unknown or unbound tag gives an empty Optional and adds nothing; a block
                    // reached through several entries is stored once because the output is a set.
                    registry.getTag(tag).ifPresent(holders -> {
                        for (var holder : holders) {
                            output.add(holder.value());
                        }
                    });
                }
            } else {
                // Single block ID
                ResourceLocation blockId = ResourceLocation.tryParse(entry);
                if (blockId != null) {
                    // getOptional is empty when no block is registered under the ID, so such
                    // entries are dropped without error.
                    registry.getOptional(blockId).ifPresent(output::add);
                }
            }
        }
    }
}
