// Stand-in for Minecraft's LivingEntity: health, max health, absorption, effects, and the host's damage, death and healing.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20.0D);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float absorption;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    public float m_21223_() {
        return health;
    }

    /** Sets health, clamped to [0, max]. */
    public void m_21153_(float value) {
        health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    public float m_21233_() {
        return (float) maxHealth.m_22115_();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attribute == Attributes.f_22276_ ? maxHealth : null;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public boolean m_7292_(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
        return true;
    }

    /** Host: absorption hearts, which take a hit after LivingHurtEvent and before health does. */
    public void setAbsorption(float value) {
        absorption = Math.max(0.0F, value);
    }

    /** The active effects, for the host. */
    public Map<MobEffect, MobEffectInstance> activeEffects() {
        return effects;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    /** Host: takes damage as the game does; returns whether a posted event ended cancelled. */
    public boolean hurt(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) {
            return true;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return true;
        }
        float afterAbsorption = Math.max(hurt.getAmount() - absorption, 0.0F);
        absorption -= hurt.getAmount() - afterAbsorption;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return true;
        }
        m_21153_(health - damage.getAmount());
        return health <= 0.0F && die(source);
    }

    /** Host: dies unless the death event is cancelled; returns whether it was. */
    public boolean die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return true;
        }
        m_21153_(0.0F);
        return false;
    }

    /** Host: heals unless the heal event is cancelled; returns whether it was. */
    public boolean heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return true;
        }
        m_21153_(health + event.getAmount());
        return false;
    }

    /** Host: every effect's duration counts down by one, and those that reach 0 go. */
    protected void tickEffects() {
        effects.values().removeIf(instance -> !instance.tickDown());
    }
}
