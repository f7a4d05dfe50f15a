// Stand-in for Minecraft's Pose: the pose a mod may force on a player.
package net.minecraft.world.entity;

public enum Pose {
    SWIMMING
}
