// Stand-in for Forge's PlayerInteractEvent: a player clicking a block or using an item; cancelling stops it.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Keeps only the player; Forge's versions also carry the hand and a position.
     */
    public PlayerInteractEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player) {
            super(player);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player) {
            super(player);
        }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) {
            super(player);
        }
    }
}
