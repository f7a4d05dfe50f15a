// Stand-in for Minecraft's Level: the entities in it, no world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    /** The entities in the level, for the host. */
    public final List<Entity> entities = new ArrayList<>();

    /** The entities whose box intersects box, but except. */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return entities.stream().filter(e -> e != except && e.m_20191_().intersects(box)).toList();
    }
}
