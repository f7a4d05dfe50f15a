// Stand-in for Minecraft's AttributeInstance: a base value, which is also the value (no modifiers).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public double m_22115_() {
        return base;
    }

    public void m_22100_(double value) {
        base = value;
    }
}
