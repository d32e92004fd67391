// Stand-in for Minecraft's Blocks (the game is not to be had here): the few vanilla blocks and tags this mod and its example use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;

public class Blocks {
    public static final Block AIR = register("air", new Block(false));
    public static final Block DIRT = register("dirt", new Block(true));
    public static final Block OAK_LOG = register("oak_log", new Block(true));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock());
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(true));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(true));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(true));
    public static final Block VINE = register("vine", new Block(false));
    public static final Block COCOA = register("cocoa", new Block(true));
    public static final Block SNOW = register("snow", new Block(false));
    public static final Block WHITE_CARPET = register("white_carpet", new Block(true));

    static {
        BuiltInRegistries.BLOCK.bindTag(BlockTags.AIR, AIR);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, OAK_LOG);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LEAVES, OAK_LEAVES);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.WOOL_CARPETS, WHITE_CARPET);
    }

    /** Loads this class, so that its blocks are registered. */
    public static void bootstrap() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.tryParse(name), block);
    }
}
