// Stand-in for the jujutsucrafts add-on: registers its puppet and extra-life effects and the main-body entity.
package net.mcreator.jujutsucrafts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("jujutsucrafts")
public class JujutsucraftsMod {
    private static final String[] EFFECTS = {"mechamarueffect", "luck", "effect_panda_gorilla",
        "effect_panda_triceratops"};

    public JujutsucraftsMod() {
        for (String effect : EFFECTS) {
            ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("jujutsucrafts", effect), new MobEffect());
        }
        // Minecraft's EntityType needs a factory, a category and a size, but this bare one has
        // none.
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("jujutsucrafts", "mechamaru_main_body"),
                new EntityType<>());
    }
}
