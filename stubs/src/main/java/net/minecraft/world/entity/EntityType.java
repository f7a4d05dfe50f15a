// Stand-in for Minecraft's EntityType: a type, known by its registry id.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
