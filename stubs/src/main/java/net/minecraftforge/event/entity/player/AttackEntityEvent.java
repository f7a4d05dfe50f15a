// Stand-in for Forge's AttackEntityEvent: a player attacking an entity; cancelling stops it.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
