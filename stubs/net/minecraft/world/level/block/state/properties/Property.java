// Stand-in for Minecraft's block state Property (the game is not to be had here): a name and the values it allows.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public boolean allows(Comparable<?> value) {
        return values.contains(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
