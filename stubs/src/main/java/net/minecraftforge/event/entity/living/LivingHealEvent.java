// Stand-in for Forge's LivingHealEvent: a living entity about to heal; cancelling stops it.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingHealEvent extends LivingEvent {
    private final float amount;

    public LivingHealEvent(LivingEntity entity, float amount) {
        super(entity);
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
