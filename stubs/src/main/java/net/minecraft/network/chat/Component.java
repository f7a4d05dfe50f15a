// Stand-in for Minecraft's chat Component: text the host reads as plain text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, siblings included. */
    String getString();

    /** A literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}
