// Stand-in for Minecraft's Registries: the registry keys the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class Registries {
    /** The damage type registry. */
    public static final ResourceKey<Registry<DamageType>> f_268580_ =
            new ResourceKey<>(new ResourceLocation("minecraft", "root"), new ResourceLocation("minecraft", "damage_type"));

    private Registries() {
    }
}
