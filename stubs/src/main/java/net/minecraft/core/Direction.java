// Stand-in for Minecraft's Direction: a type only.
package net.minecraft.core;

public enum Direction {
}
