// Stand-in for Minecraft's Player: abilities, the forced pose, and the host's tick, respawn and log in/out.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private Pose forcedPose;

    public Player(Level level) {
        super(new EntityType<>(), level);
    }

    public Abilities m_150110_() {
        return abilities;
    }

    /** Syncs the abilities to the client: there is none here. */
    public void m_6885_() {
    }

    public void setForcedPose(Pose pose) {
        forcedPose = pose;
    }

    public Pose getForcedPose() {
        return forcedPose;
    }

    /** Host: one player tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        tickEffects();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host: health back to max, effects cleared, then the clone and respawn events. */
    public void respawn() {
        m_21153_(m_21233_());
        activeEffects().clear();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this));
    }

    public void logIn() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(this));
    }

    public void logOut() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(this));
    }
}
