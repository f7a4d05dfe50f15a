// Stand-in for PlayerRevive: who is bleeding (downed), the death that downs a player, and bleeding out.
package team.creative.playerrevive.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("playerrevive")
@Mod.EventBusSubscriber(modid = "playerrevive")
public class PlayerReviveServer {
    private static final Map<UUID, Bleeding> BLEEDING = new HashMap<>();

    public static boolean isBleeding(Player player) {
        return BLEEDING.containsKey(player.m_20148_());
    }

    /** Null when the player is not bleeding. */
    public static Bleeding getBleeding(Player player) {
        return BLEEDING.get(player.m_20148_());
    }

    /** The bleeding ends. */
    public static void revive(Player player) {
        BLEEDING.remove(player.m_20148_());
    }

    /**
     * Host side: the bleeding runs out, then the player takes the final damage. Returns whether a posted
     * event ended cancelled; false when the player was not bleeding.
     */
    public static boolean bleedOut(Player player) {
        Bleeding bleeding = getBleeding(player);
        if (bleeding == null) {
            return false;
        }
        bleeding.runOut();
        return player.hurt(new DamageSource(new ResourceLocation("playerrevive", "bled_to_death")), Float.MAX_VALUE);
    }

    /** A player who is not bleeding is downed instead of dying; a bleeding player's death stands. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (isBleeding(player)) {
            revive(player);
            return;
        }
        event.setCanceled(true);
        BLEEDING.put(player.m_20148_(), new Bleeding());
        player.m_21153_(1.0F);
    }

    public static class Bleeding {
        private final List<Player> revivingPlayers = new ArrayList<>();
        private boolean bledOut;

        public boolean bledOut() {
            return bledOut;
        }

        public List<Player> revivingPlayers() {
            return revivingPlayers;
        }

        /** Host side: the bleeding time is over. */
        public void runOut() {
            bledOut = true;
        }
    }
}
