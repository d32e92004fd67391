// Stand-in for Minecraft's BuiltInRegistries (the game is not to be had here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // The game registers its blocks before any mod reads the registry.
        Blocks.bootstrap();
    }
}
