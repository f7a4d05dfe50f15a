// Stand-in for Minecraft's Entity, with Forge's additions: position, motion, riding, data and capabilities.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Vec3 motion = Vec3.f_82478_;
    private boolean removed;

    /** Position, rotation, sprinting and fire, for the host. */
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float xRot;
    public boolean sprinting;
    public int fireTicks;

    /** Fall distance. */
    public float f_19789_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_20334_(double x, double y, double z) {
        motion = new Vec3(x, y, z);
    }

    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Clears fire. */
    public void m_20095_() {
        fireTicks = 0;
    }

    public void m_7311_(int ticks) {
        fireTicks = ticks;
    }

    /** Host: rides vehicle. */
    public void startRiding(Entity vehicle) {
        // Unlike Minecraft's startRiding, this neither leaves a current vehicle first nor checks
        // the ride, and it returns nothing.
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    public Entity vehicle() {
        return vehicle;
    }

    /** Stops riding. */
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** Ejects the passengers. */
    public void m_20153_() {
        passengers.forEach(passenger -> passenger.vehicle = null);
        passengers.clear();
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    /** Is alive. */
    public boolean m_6084_() {
        return !removed;
    }

    /** The bounding box: 0.6 wide, 1.8 high, standing on the position. */
    public AABB m_20191_() {
        // Every entity gets this size here, whatever its type, whereas in Minecraft the box
        // follows the type's dimensions.
        return new AABB(x - 0.3D, y, z - 0.3D, x + 0.3D, y + 1.8D, z + 0.3D);
    }

    public Level m_9236_() {
        return level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    /** Discards the entity from its level. */
    public void m_146870_() {
        removed = true;
        // Minecraft only flags the entity for the level to drop later, but here it leaves the list
        // at once.
        level.entities.remove(this);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Host: attaches a capability, as Forge's AttachCapabilitiesEvent would. */
    public <T> void attach(Capability<T> capability, T value) {
        capabilities.put(capability, value);
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        return LazyOptional.of((T) capabilities.get(capability));
    }
}
