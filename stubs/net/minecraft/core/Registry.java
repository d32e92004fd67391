// Stand-in for Minecraft's registry (the game is not to be had here): values by id, and tags of values.
package net.minecraft.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        return value;
    }

    /** Sets what a tag holds, as a tag reload does. */
    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        tags.put(tag, Arrays.stream(values).map(Holder::new).toList());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<List<Holder<T>>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }
}
