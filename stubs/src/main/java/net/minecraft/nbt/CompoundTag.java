// Stand-in for Minecraft's CompoundTag: named values; booleans are kept as bytes, as in the game.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;

public class CompoundTag {
    private final Map<String, Object> tags = new TreeMap<>();

    public void m_128379_(String key, boolean value) {
        tags.put(key, (byte) (value ? 1 : 0));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, value);
    }

    /** putString, for the host. */
    public void putString(String key, String value) {
        tags.put(key, value);
    }

    /** getDouble: 0 when absent or not a number. */
    public double m_128459_(String key) {
        return tags.get(key) instanceof Number number ? number.doubleValue() : 0.0D;
    }

    /** getBoolean: false when absent or not a number. */
    public boolean m_128471_(String key) {
        return m_128459_(key) != 0.0D;
    }

    /** getString: "" when absent or not text. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof String text ? text : "";
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
