// Stand-in for Minecraft's MobEffectInstance: an effect with its amplifier and remaining duration.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int amplifier;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** The effect, for the host. */
    public MobEffect getEffect() {
        return effect;
    }

    public int m_19564_() {
        return amplifier;
    }

    public int m_19557_() {
        return duration;
    }

    /** Counts one tick down, for the host; false once the effect has run out. */
    public boolean tickDown() {
        return --duration > 0;
    }
}
