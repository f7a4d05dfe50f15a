// Stand-in for Forge's IForgeRegistry: entries by id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Host: the mod that owns the entry registers it. */
    void register(ResourceLocation key, V value);

    /** The entry, or null when absent. */
    V getValue(ResourceLocation key);

    /** The entry's id, or null when absent. */
    ResourceLocation getKey(V value);
}
