// Stand-in for Minecraft's ChatFormatting: the chat styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, AQUA, BOLD, RED, YELLOW
}
