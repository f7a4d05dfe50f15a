// Stand-in for JujutsuCraft: registers the effects the compat mod looks up by id.
package net.mcreator.jujutsucraft;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("jujutsucraft")
public class JujutsucraftMod {
    private static final String[] EFFECTS = {"cancel_cursed_technique", "cooldown_time", "cooldown_time_back_step",
        "reverse_cursed_technique", "fly_effect", "cursed_technique", "domain_expansion", "domain_amplification",
        "simple_domain"};

    public JujutsucraftMod() {
        for (String effect : EFFECTS) {
            // Minecraft's MobEffect takes a category and a colour, but these bare effects have
            // neither.
            ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("jujutsucraft", effect), new MobEffect());
        }
    }
}
