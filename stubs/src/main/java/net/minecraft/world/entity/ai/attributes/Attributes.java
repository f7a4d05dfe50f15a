// Stand-in for Minecraft's Attributes: the one attribute the mod reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** Max health. */
    public static final Attribute f_22276_ = new Attribute();

    private Attributes() {
    }
}
