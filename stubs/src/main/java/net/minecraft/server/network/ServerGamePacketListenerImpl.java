// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, here only its teleport.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Teleports the player. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.x = x;
        player.y = y;
        player.z = z;
        player.yRot = yRot;
        player.xRot = xRot;
    }
}
