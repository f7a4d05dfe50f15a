// Stand-in for Minecraft's ServerPlayer: its connection, and the chat lines it was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** The connection. */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);

    /** The chat lines sent to the player, for the host. */
    public final List<Component> chat = new ArrayList<>();

    public ServerPlayer(Level level) {
        super(level);
    }

    /** Sends a chat line. */
    public void m_213846_(Component message) {
        chat.add(message);
    }
}
