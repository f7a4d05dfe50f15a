package net.mcreator.jjcplayerrevivecompat;

import net.minecraftforge.fml.common.Mod;

/**
 * The mod's main class. Forge registers JJCPlayerReviveCompatManager through the manager's
 * {@code @Mod.EventBusSubscriber}, so nothing is registered here.
 */
@Mod("jjcplayerrevivecompat")
public final class JJCPlayerReviveCompatMod {
}
