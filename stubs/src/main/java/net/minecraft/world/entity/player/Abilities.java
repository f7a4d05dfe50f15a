// Stand-in for Minecraft's Abilities: the flying flags.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Flying. */
    public boolean f_35935_;
    /** May fly. */
    public boolean f_35936_;
}
