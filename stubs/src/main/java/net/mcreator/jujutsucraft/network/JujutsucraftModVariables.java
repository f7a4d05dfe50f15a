// Stand-in for JujutsuCraft's player variables: the capability that holds a player's technique.
package net.mcreator.jujutsucraft.network;

import net.minecraftforge.common.capabilities.Capability;

public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>();

    public static class PlayerVariables {
        public double PlayerCurseTechnique;
    }
}
