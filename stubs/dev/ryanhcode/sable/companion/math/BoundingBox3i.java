// Stand-in for Sable's BoundingBox3i (Sable is not to be had here): an inclusive box of block positions.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class BoundingBox3i {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    public BoundingBox3i(BoundingBox box) {
        set(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }

    public void set(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }
}
