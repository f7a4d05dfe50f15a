// Stand-in for Minecraft's DamageSource: a damage type key and a message id.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final String msgId;

    public DamageSource(ResourceKey<DamageType> type, String msgId) {
        this.type = type;
        this.msgId = msgId;
    }

    /** A source of the given damage type, with the type's path as its message id. */
    public DamageSource(ResourceLocation typeId) {
        this(ResourceKey.m_135785_(Registries.f_268580_, typeId), typeId.path());
    }

    /** The message id. */
    public String m_19385_() {
        return msgId;
    }

    /** Whether the source is of that damage type. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
