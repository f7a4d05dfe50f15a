/*
 * Reconciles PlayerRevive's downed state with JujutsuCraft's Mechamaru puppet and extra-life
 * effects for server-side players. It reaches PlayerRevive only through reflection, and
 * JujutsuCraft only through registry ids, persistent data keys and a reflected capability. Each
 * player tick reads three flags, counts down the exit and extra-life windows, spends an extra life
 * for a downed player, tracks puppet entry and exit, snapshots the main body's health, and pins a
 * downed player at low health with capped motion. Damage, death, heal, command and interaction
 * handlers read the same per-UUID static maps, so a window opened by the tick path is honored by
 * the event path and the reverse.
 */
package net.mcreator.jjcplayerrevivecompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the Forge event bus, so each static method marked as a subscriber receives game
 * events without an instance; the private constructor keeps the class uninstantiated.
 */
@Mod.EventBusSubscriber(modid = "jjcplayerrevivecompat", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JJCPlayerReviveCompatManager {

    /**
     * Duration of the cancel and cooldown effects re-added on every downed tick; with 20 ticks
     * they are refreshed long before they run out.
     */
    private static final int EFFECT_DURATION_TICKS = 20;

    /**
     * Length of the extra-life window: for this many player ticks after a life is spent, the
     * player is kept cleared of bleeding, fully healed and immune to incoming hits.
     */
    private static final int EXTRA_LIFE_RECOVERY_TICKS_AMOUNT = 20;

    /**
     * Number of ticks after leaving the puppet during which the snapshot stats are re-applied;
     * this count only goes down on ticks where the player is not downed.
     */
    private static final int MECHAMARU_RESTORE_TICKS_AMOUNT = 16;

    /**
     * Exit-protection window in ticks; while its entry exists, lethal damage is absorbed, zero
     * health is lifted, deaths are cancelled and no new snapshot is taken.
     */
    private static final int MECHAMARU_EXIT_PROTECTION_TICKS_AMOUNT = 10;

    /**
     * Health a downed player is held at each tick; higher values are lowered to it and
     * non-positive values raised to it unless the player has bled out.
     */
    private static final float DOWNED_HEALTH = 1.0F;

    /**
     * Horizontal speed cap per tick while downed; faster motion is scaled down along its own
     * direction rather than clipped per axis.
     */
    private static final double MAX_HORIZONTAL_SPEED = 0.045D;

    /**
     * Lowest vertical velocity allowed while downed; any faster fall is clamped to this value.
     */
    private static final double MAX_FALL_SPEED = -0.200D;

    /**
     * Technique id compared with the value read from the JujutsuCraft capability, kept as a double
     * because that reading is converted to double before the comparison.
     */
    private static final double PANDA_TECHNIQUE_ID = 125.0D;

    /**
     * PlayerRevive server class resolved by name at runtime; lookups happen only after ModList
     * reports playerrevive as loaded, except inside isPlayerBledOut, which goes through
     * getBleedingObject's check.
     */
    private static final String PLAYERREVIVE_CLASS = "team.creative.playerrevive.server.PlayerReviveServer";

    /**
     * Cached reflective handle, set on the first successful lookup; if the lookup throws, it stays
     * null and is tried again on the next call.
     */
    private static Method isBleedingMethod;

    private static Method getBleedingMethod;

    /**
     * These effect ids are resolved through the Forge registry each time they are used; an id that
     * is not registered is skipped without error.
     */
    private static final ResourceLocation CANCEL_CURSED_TECHNIQUE_ID =
            new ResourceLocation("jujutsucraft", "cancel_cursed_technique");

    private static final ResourceLocation COOLDOWN_TIME_ID =
            new ResourceLocation("jujutsucraft", "cooldown_time");

    private static final ResourceLocation COOLDOWN_BACKSTEP_ID =
            new ResourceLocation("jujutsucraft", "cooldown_time_back_step");

    private static final ResourceLocation REVERSE_CURSED_TECHNIQUE_ID =
            new ResourceLocation("jujutsucraft", "reverse_cursed_technique");

    private static final ResourceLocation FLY_EFFECT_ID =
            new ResourceLocation("jujutsucraft", "fly_effect");

    private static final ResourceLocation CURSED_TECHNIQUE_ID =
            new ResourceLocation("jujutsucraft", "cursed_technique");

    private static final ResourceLocation DOMAIN_EXPANSION_ID =
            new ResourceLocation("jujutsucraft", "domain_expansion");

    private static final ResourceLocation DOMAIN_AMPLIFICATION_ID =
            new ResourceLocation("jujutsucraft", "domain_amplification");

    private static final ResourceLocation SIMPLE_DOMAIN_ID =
            new ResourceLocation("jujutsucraft", "simple_domain");

    /**
     * Each puppet, luck and panda effect is listed under both namespaces; getEffect returns the
     * first one registered, so the jujutsucrafts id wins when both exist.
     */
    private static final ResourceLocation JJSK_MECHAMARU_EFFECT_ID_A =
            new ResourceLocation("jujutsucrafts", "mechamarueffect");

    private static final ResourceLocation JJSK_MECHAMARU_EFFECT_ID_B =
            new ResourceLocation("jujutsucraft", "mechamarueffect");

    private static final ResourceLocation JJSK_LUCK_ID_A =
            new ResourceLocation("jujutsucrafts", "luck");

    private static final ResourceLocation JJSK_LUCK_ID_B =
            new ResourceLocation("jujutsucraft", "luck");

    private static final ResourceLocation JJSK_PANDA_GORILLA_ID_A =
            new ResourceLocation("jujutsucrafts", "effect_panda_gorilla");

    private static final ResourceLocation JJSK_PANDA_GORILLA_ID_B =
            new ResourceLocation("jujutsucraft", "effect_panda_gorilla");

    /**
     * Two spellings of the triceratops id, each in both namespaces, are tried in A-to-D order.
     */
    private static final ResourceLocation JJSK_PANDA_TRICE_ID_A =
            new ResourceLocation("jujutsucrafts", "effect_panda_triceceratops");

    private static final ResourceLocation JJSK_PANDA_TRICE_ID_B =
            new ResourceLocation("jujutsucraft", "effect_panda_triceceratops");

    private static final ResourceLocation JJSK_PANDA_TRICE_ID_C =
            new ResourceLocation("jujutsucrafts", "effect_panda_triceratops");

    private static final ResourceLocation JJSK_PANDA_TRICE_ID_D =
            new ResourceLocation("jujutsucraft", "effect_panda_triceratops");

    /**
     * Snapshot of main-body health by player UUID, clamped when stored and read when restoring
     * after the puppet; respawn, clone and logout leave this map and the max-health map in place.
     */
    private static final Map<UUID, Float> LAST_MAIN_BODY_HEALTH = new HashMap<>();

    /**
     * Snapshot of the base max-health attribute value, which excludes modifiers; written only
     * together with the health snapshot.
     */
    private static final Map<UUID, Double> LAST_MAIN_BODY_MAX_HEALTH = new HashMap<>();

    /**
     * Whether the puppet effect was active on the previous tick; the true-to-false edge is what
     * starts the exit windows.
     */
    private static final Map<UUID, Boolean> WAS_MECHAMARU = new HashMap<>();

    /**
     * Remaining ticks of repeated stat restoration after a puppet exit; the entry is removed on
     * the tick its value reaches 1.
     */
    private static final Map<UUID, Integer> MECHAMARU_RESTORE_TICKS = new HashMap<>();

    private static final Map<UUID, Integer> MECHAMARU_EXIT_PROTECTION_TICKS = new HashMap<>();

    /**
     * Remaining ticks of the extra-life window; the presence of a key, not its value, makes the
     * attack, hurt and damage handlers drop incoming damage.
     */
    private static final Map<UUID, Integer> EXTRA_LIFE_RECOVERY_TICKS = new HashMap<>();

    /**
     * Set by the highest-priority death handler and removed by the lowest-priority one during the
     * same death event, carrying the extra-life decision from one handler to the other.
     */
    private static final Map<UUID, Boolean> EXTRA_LIFE_DEATH_ATTEMPT = new HashMap<>();

    private JJCPlayerReviveCompatManager() {
    }

    /**
     * Lowest priority and the END phase make this run after other handlers have finished with the
     * player for this tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Only server players are handled; calls for other player instances stop here.
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // The three states are read once, before any step changes them, so later steps use values
        // from the start of the tick even after a restore or an extra life.
        boolean downed = isPlayerDowned(player);
        boolean bledOut = isPlayerBledOut(player);
        boolean mechamaru = isMechamaruControlActive(player);

        // The exit countdowns run first, including on ticks that the recovery window or an extra
        // life ends early.
        handleMechamaruExitProtection(player, downed);

        // While the extra-life window is open, it replaces the rest of the tick: no extra-life
        // spend, puppet tracking, snapshot or downed lock happens.
        if (handleExtraLifeRecovery(player)) {
            return;
        }

        // Bled-out players are excluded, so this branch does not turn a final PlayerRevive death
        // into an extra life.
        if (downed && !bledOut && hasJjskExtraLifeAvailable(player)) {
            consumeJjskExtraLife(player);
            recoverFromJjskExtraLife(player, "Extra life consumed.");
            return;
        }

        handleMechamaruState(player, mechamaru, downed);

        // The snapshot is only taken outside the puppet, outside the exit window and while
        // the player is alive. This keeps puppet-body or mid-restore values out of
        // LAST_MAIN_BODY_HEALTH and LAST_MAIN_BODY_MAX_HEALTH.
        if (!downed && !mechamaru && player.m_6084_() && !MECHAMARU_EXIT_PROTECTION_TICKS.containsKey(player.m_20148_())) {
            rememberMainBodyState(player);
        }

        // Runs every tick while downed and not bled out; the snapshot step above skips downed
        // players, so the pinned health of 1 is never stored.
        if (downed && !bledOut) {
            lockPlayerSoft(player);
            forceDownedHealth(player);
        }
    }

    /**
     * At highest priority, the cancellation happens before lower-priority death handlers see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beforeLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();

        // Any of three puppet signals counts: the effect itself, the flag from the last tick, or
        // an open exit window; the player is sent back to the main body instead of dying.
        if (isMechamaruControlActive(player)
                || WAS_MECHAMARU.getOrDefault(id, false)
                || MECHAMARU_EXIT_PROTECTION_TICKS.containsKey(id)) {
            if (event.isCancelable()) {
                event.setCanceled(true);
            }

            returnPlayerFromMechamaruSafely(player, "Mechamaru puppet ended. Returned to main body.");
            return;
        }

        // Remember the attempt so the lowest-priority handler can still spend an extra life.
        if (!isMechamaruControlActive(player) && hasJjskExtraLifeAvailable(player)) {
            EXTRA_LIFE_DEATH_ATTEMPT.put(id, true);
        }
    }

    /**
     * receiveCanceled lets this run even when another handler cancelled the death, so the attempt
     * entry is removed whenever a server player's death event reaches this point.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void afterLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();

        // remove returns the stored value or null, and Boolean.TRUE.equals maps null to false, so
        // the entry is read and cleared in one step.
        boolean wasExtraLifeDeath = Boolean.TRUE.equals(EXTRA_LIFE_DEATH_ATTEMPT.remove(id));

        if (!wasExtraLifeDeath) {
            return;
        }

        // A death from PlayerRevive bleeding out, or of a bled-out player, goes ahead; its attempt
        // entry is already gone.
        if (!isPlayerReviveFinalDeath(player, event.getSource())) {
            if (event.isCancelable()) {
                event.setCanceled(true);
            }

            consumeJjskExtraLife(player);
            recoverFromJjskExtraLife(player, "Extra life consumed.");
        }
    }

    /**
     * Cancelling at the attack stage stops the hit before the hurt and damage events are raised.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The recovery window blocks every attack, including ones PlayerRevive itself would treat
        // as final.
        if (EXTRA_LIFE_RECOVERY_TICKS.containsKey(player.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        // A downed player ignores all attacks except the ones that PlayerRevive counts as final.
        if (isPlayerDowned(player) && !isPlayerReviveFinalDeath(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    /**
     * Checks run in a fixed order: extra-life window, exit protection, then downed. Each branch
     * both cancels and zeroes the amount. The extra life and the puppet's lethal hit wait for
     * onLivingDamage, since armor and absorption still lower the amount after this event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();

        // The extra-life window absorbs every hurt, final or not, before the other checks run.
        if (EXTRA_LIFE_RECOVERY_TICKS.containsKey(id)) {
            event.setCanceled(true);
            event.setAmount(0.0F);
            return;
        }

        // Inside the exit window, a lethal hit triggers another restore from the snapshot;
        // non-lethal hits fall through to the downed check.
        if (MECHAMARU_EXIT_PROTECTION_TICKS.containsKey(id) && wouldBecomeLethal(player, event.getAmount())) {
            event.setCanceled(true);
            event.setAmount(0.0F);

            restoreMainBodyStats(player);
            clearMechamaruVisualCooldowns(player);
            return;
        }

        if (isPlayerDowned(player) && !isPlayerReviveFinalDeath(player, event.getSource())) {
            event.setCanceled(true);
            event.setAmount(0.0F);
        }
    }

    /**
     * Checks run in a fixed order: extra-life window, exit protection, extra life outside the
     * puppet, puppet lethal hit, then downed, on the amount left after armor and absorption. The
     * extra-life branch excludes the puppet, so lethal puppet damage never spends a life. Here the
     * amount is only zeroed, never cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();

        if (EXTRA_LIFE_RECOVERY_TICKS.containsKey(id)) {
            event.setAmount(0.0F);
            return;
        }

        // Same exit-window rule as the hurt stage, checked again on the reduced amount.
        if (MECHAMARU_EXIT_PROTECTION_TICKS.containsKey(id) && wouldBecomeLethal(player, event.getAmount())) {
            event.setAmount(0.0F);
            restoreMainBodyStats(player);
            clearMechamaruVisualCooldowns(player);
            return;
        }

        if (!isMechamaruControlActive(player)
                && wouldBecomeLethal(player, event.getAmount())
                && hasJjskExtraLifeAvailable(player)) {
            event.setAmount(0.0F);
            consumeJjskExtraLife(player);
            recoverFromJjskExtraLife(player, "Extra life consumed.");
            return;
        }

        // Lethal damage while the puppet effect is active is absorbed and ends the puppet;
        // returnPlayerFromMechamaruSafely also opens both exit windows.
        if (isMechamaruControlActive(player) && wouldBecomeLethal(player, event.getAmount())) {
            event.setAmount(0.0F);
            returnPlayerFromMechamaruSafely(player, "Mechamaru puppet destroyed. Returned to main body.");
            return;
        }

        if (isPlayerDowned(player) && !isPlayerReviveFinalDeath(player, event.getSource())) {
            event.setAmount(0.0F);
        }
    }

    /**
     * Blocks all healing while downed, so the health pinned by forceDownedHealth does not climb
     * between ticks.
     */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Only commands sent by a downed player are checked. Example: raw "/JJC_Heal 5" becomes
     * "jjc_heal 5" after trimming, lowercasing and dropping one slash, and is cancelled;
     * "jjc_healer" matches neither test and runs.
     */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();

        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return;
        }

        if (!isPlayerDowned(player)) {
            return;
        }

        String raw = event.getParseResults().getReader().getString();
        // A null command string becomes empty and matches nothing.
        String lowered = raw == null ? "" : raw.trim().toLowerCase();

        if (lowered.startsWith("/")) {
            lowered = lowered.substring(1);
        }

        if (lowered.equals("jjc_heal") || lowered.startsWith("jjc_heal ")) {
            event.setCanceled(true);
            player.m_213846_(errorMessage("You cannot use Reverse Cursed Technique while downed."));
        }
    }

    /**
     * Each interaction handler from here to onAttackEntity cancels the action for a downed player
     * and leaves it alone otherwise.
     */
    @SubscribeEvent
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Respawn and clone both reset the transient maps and the forced pose; the health snapshots
     * are kept.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        clearTransientState(player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        clearTransientState(player);
    }

    /**
     * Login only clears the forced pose; the transient maps were already cleared at logout.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        player.setForcedPose(null);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        clearTransientState(player);
    }

    /**
     * Drops every countdown and flag for the player and clears the forced pose;
     * LAST_MAIN_BODY_HEALTH and LAST_MAIN_BODY_MAX_HEALTH are not removed here.
     */
    private static void clearTransientState(ServerPlayer player) {
        UUID id = player.m_20148_();

        WAS_MECHAMARU.remove(id);
        MECHAMARU_RESTORE_TICKS.remove(id);
        MECHAMARU_EXIT_PROTECTION_TICKS.remove(id);
        EXTRA_LIFE_RECOVERY_TICKS.remove(id);
        EXTRA_LIFE_DEATH_ATTEMPT.remove(id);

        player.setForcedPose(null);
    }

    /**
     * While the puppet is active, a snapshot is taken only if none exists, then oldHealth and the
     * base max health are forced back to snapshot values each tick. On the first tick after it
     * ends, both exit windows start and stats are restored.
     */
    private static void handleMechamaruState(ServerPlayer player, boolean mechamaru, boolean downed) {
        UUID id = player.m_20148_();

        boolean wasMechamaru = WAS_MECHAMARU.getOrDefault(id, false);

        if (mechamaru) {
            if (!LAST_MAIN_BODY_HEALTH.containsKey(id)) {
                rememberMainBodyState(player);
            }

            forceJjskOldHealthToRealBodyHealth(player);
            removeMechamaruExtraHealth(player);

            WAS_MECHAMARU.put(id, true);
            return;
        }

        // If the player is downed on the tick the puppet ends, this branch is skipped and the flag
        // is cleared below, so no exit window opens and no restore runs.
        if (wasMechamaru && !downed) {
            WAS_MECHAMARU.put(id, false);

            MECHAMARU_RESTORE_TICKS.put(id, MECHAMARU_RESTORE_TICKS_AMOUNT);
            MECHAMARU_EXIT_PROTECTION_TICKS.put(id, MECHAMARU_EXIT_PROTECTION_TICKS_AMOUNT);

            restoreMainBodyStats(player);
            clearMechamaruVisualCooldowns(player);
            player.setForcedPose(null);
            return;
        }

        WAS_MECHAMARU.put(id, false);
    }

    /**
     * Counts down the two exit windows independently, neither while downed, so a downed player
     * keeps the remaining ticks for later. Example: the restore window starts at 16 and, with no
     * downed ticks, restores on 16 consecutive ticks before its entry is removed.
     */
    private static void handleMechamaruExitProtection(ServerPlayer player, boolean downed) {
        UUID id = player.m_20148_();
        Integer restoreTicks = MECHAMARU_RESTORE_TICKS.get(id);

        if (restoreTicks != null && restoreTicks > 0 && !downed) {
            restoreMainBodyStats(player);
            clearMechamaruVisualCooldowns(player);
            player.setForcedPose(null);

            if (restoreTicks <= 1) {
                MECHAMARU_RESTORE_TICKS.remove(id);
            } else {
                MECHAMARU_RESTORE_TICKS.put(id, restoreTicks - 1);
            }
        }

        Integer protectionTicks = MECHAMARU_EXIT_PROTECTION_TICKS.get(id);

        if (protectionTicks != null && protectionTicks > 0 && !downed) {
            // Zero or negative health inside the protection window is first lifted from the
            // snapshot and, if that still leaves it at zero or below, set to 1.
            if (player.m_21223_() <= 0.0F) {
                restoreMainBodyStats(player);

                if (player.m_21223_() <= 0.0F) {
                    player.m_21153_(1.0F);
                }
            }

            if (protectionTicks <= 1) {
                MECHAMARU_EXIT_PROTECTION_TICKS.remove(id);
            } else {
                MECHAMARU_EXIT_PROTECTION_TICKS.put(id, protectionTicks - 1);
            }
        }
    }

    /**
     * Returns false when PlayerRevive is absent or any reflective step throws, so every downed
     * check falls back to not downed.
     */
    private static boolean isPlayerDowned(ServerPlayer player) {
        if (!ModList.get().isLoaded("playerrevive")) {
            return false;
        }

        try {
            if (isBleedingMethod == null) {
                Class<?> clazz = Class.forName(PLAYERREVIVE_CLASS);
                isBleedingMethod = clazz.getMethod("isBleeding", Player.class);
            }

            Object value = isBleedingMethod.invoke(null, player);
            // A null or non-Boolean result reads as not downed.
            return value instanceof Boolean && (Boolean) value;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Looks up bledOut on the runtime class of the bleeding object on every call, with no caching;
     * any failure reads as false.
     */
    private static boolean isPlayerBledOut(ServerPlayer player) {
        try {
            Object bleeding = getBleedingObject(player);

            if (bleeding == null) {
                return false;
            }

            Method method = bleeding.getClass().getMethod("bledOut");
            Object value = method.invoke(bleeding);

            return value instanceof Boolean && (Boolean) value;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns PlayerRevive's bleeding object for the player, or null when the mod is absent or the
     * call throws.
     */
    private static Object getBleedingObject(ServerPlayer player) {
        if (!ModList.get().isLoaded("playerrevive")) {
            return null;
        }

        try {
            if (getBleedingMethod == null) {
                Class<?> clazz = Class.forName(PLAYERREVIVE_CLASS);
                getBleedingMethod = clazz.getMethod("getBleeding", Player.class);
            }

            return getBleedingMethod.invoke(null, player);
        } catch (Exception ex) {
            return null;
        }
    }

    // Treats bleed-out damage from PlayerRevive as a real death that must not be intercepted.
    private static boolean isPlayerReviveFinalDeath(ServerPlayer player, DamageSource source) {
        if (source != null) {
            // Plain substring match on both the toString() form and the message id. Any
            // source whose text contains one of these words counts as final, whatever its origin.
            // A null source falls through to the bled-out check.
            String text = source.toString().toLowerCase();
            // A null message id becomes the empty string so contains can run on it.
            String msg = source.m_19385_() == null ? "" : source.m_19385_().toLowerCase();

            if (text.contains("playerrevive")
                    || text.contains("bled_to_death")
                    || msg.contains("playerrevive")
                    || msg.contains("bled_to_death")) {
                return true;
            }
        }

        return isPlayerBledOut(player);
    }

    // Tries every known PlayerRevive entry point, since the API differs between versions.
    private static void forceClearPlayerRevive(ServerPlayer player) {
        // The static path stops at the first listed name that accepts the player, taken in the
        // order getMethods returns them, not the order written here.
        invokePlayerReviveStatic(player,
                "revive",
                "stopBleeding",
                "removeBleeding",
                "cancelBleeding",
                "clearBleeding"
        );

        Object bleeding = getBleedingObject(player);

        if (bleeding != null) {
            // Unlike the static path, every matching no-arg method on the bleeding object is
            // called, each inside its own try, so one failure does not stop the rest.
            invokeNoArgMethod(bleeding,
                    "revive",
                    "stop",
                    "remove",
                    "clear",
                    "cancel",
                    "setRevived"
            );

            // Empties the list of players reviving this one when the object exposes it as a List.
            try {
                Method method = bleeding.getClass().getMethod("revivingPlayers");
                Object value = method.invoke(bleeding);

                if (value instanceof List<?>) {
                    ((List<?>) value).clear();
                }
            } catch (Exception ignored) {
            }
        }

        // Removes several possible bleeding keys from persistent data; removing an absent key
        // leaves the tag unchanged.
        CompoundTag data = player.getPersistentData();
        data.m_128473_("playerrevive:bleeding");
        data.m_128473_("playerrevive_bleeding");
        data.m_128473_("Bleeding");
        data.m_128473_("bleeding");

        player.setForcedPose(null);

        // The sync calls come last, so any update they send reflects the cleared state and pose.
        invokePlayerReviveStatic(player,
                "sendUpdatePacket",
                "sync",
                "syncToClient",
                "update"
        );
    }

    /**
     * Scans the PlayerRevive class's public methods for a listed name with one parameter that
     * accepts this player or is a Player type, invokes it statically and returns true; a thrown
     * exception ends the scan with false.
     */
    private static boolean invokePlayerReviveStatic(ServerPlayer player, String... methodNames) {
        if (!ModList.get().isLoaded("playerrevive")) {
            return false;
        }

        try {
            Class<?> clazz = Class.forName(PLAYERREVIVE_CLASS);

            for (Method method : clazz.getMethods()) {
                if (!matchesName(method.getName(), methodNames)) {
                    continue;
                }

                Class<?>[] params = method.getParameterTypes();

                if (params.length == 1 && params[0].isAssignableFrom(player.getClass())) {
                    method.invoke(null, player);
                    return true;
                }

                if (params.length == 1 && Player.class.isAssignableFrom(params[0])) {
                    method.invoke(null, player);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    private static void invokeNoArgMethod(Object target, String... methodNames) {
        for (Method method : target.getClass().getMethods()) {
            if (!matchesName(method.getName(), methodNames)) {
                continue;
            }

            if (method.getParameterCount() != 0) {
                continue;
            }

            try {
                method.invoke(target);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Exact, case-sensitive comparison against each candidate name.
     */
    private static boolean matchesName(String name, String... methodNames) {
        for (String methodName : methodNames) {
            if (name.equals(methodName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when a JujutsuCraft namespace is loaded, a puppet effect id is registered and the
     * player has that effect.
     */
    private static boolean isMechamaruControlActive(ServerPlayer player) {
        if (!isJjskLoaded()) {
            return false;
        }

        MobEffect effect = getEffect(JJSK_MECHAMARU_EFFECT_ID_A, JJSK_MECHAMARU_EFFECT_ID_B);
        return effect != null && player.m_21023_(effect);
    }

    /**
     * Damage equal to the current health counts as lethal. At 4.0, a hit of 4.0 qualifies and
     * 3.9 does not.
     */
    private static boolean wouldBecomeLethal(ServerPlayer player, float damage) {
        return damage >= player.m_21223_();
    }

    /**
     * Nothing is stored when either value is zero or below, so a dying state never becomes the
     * snapshot. The stored value is clamped to [1, max health]. Example: 25 with a cap of 20
     * stores 20, and 0.5 stores 1.
     */
    private static void rememberMainBodyState(ServerPlayer player) {
        float health = player.m_21223_();
        double maxHealth = getBaseMaxHealth(player);

        if (health <= 0.0F || maxHealth <= 0.0D) {
            return;
        }

        LAST_MAIN_BODY_HEALTH.put(player.m_20148_(), Math.max(1.0F, Math.min(health, player.m_21233_())));
        LAST_MAIN_BODY_MAX_HEALTH.put(player.m_20148_(), maxHealth);
    }

    /**
     * Writes the snapshot health into the oldHealth key as a double; skipped when there is no
     * positive snapshot.
     */
    private static void forceJjskOldHealthToRealBodyHealth(ServerPlayer player) {
        Float storedHealth = LAST_MAIN_BODY_HEALTH.get(player.m_20148_());

        if (storedHealth == null || !(storedHealth > 0.0F)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        data.m_128347_("oldHealth", storedHealth);
    }

    /**
     * Restores the snapshot max first, then clamps health down to the resulting max health.
     */
    private static void removeMechamaruExtraHealth(ServerPlayer player) {
        Double storedMax = LAST_MAIN_BODY_MAX_HEALTH.get(player.m_20148_());

        if (storedMax != null && storedMax > 0.0D) {
            setBaseMaxHealth(player, storedMax);
        }

        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Ends the puppet: writes oldHealth, removes the effect, zeroes motion and fall distance,
     * restores the snapshot, opens both exit windows and messages the player.
     */
    private static void returnPlayerFromMechamaruSafely(ServerPlayer player, String message) {
        forceJjskOldHealthToRealBodyHealth(player);

        MobEffect mechamaruEffect = getEffect(JJSK_MECHAMARU_EFFECT_ID_A, JJSK_MECHAMARU_EFFECT_ID_B);

        if (mechamaruEffect != null && player.m_21023_(mechamaruEffect)) {
            player.m_21195_(mechamaruEffect);
        }

        CompoundTag data = player.getPersistentData();

        // The teleport needs all three coordinate keys; with any one missing, the player stays
        // where the puppet ended, and the current yaw and pitch are kept either way.
        if (data.m_128441_("MechaX") && data.m_128441_("MechaY") && data.m_128441_("MechaZ")) {
            player.f_8906_.m_9774_(
                    data.m_128459_("MechaX"),
                    data.m_128459_("MechaY"),
                    data.m_128459_("MechaZ"),
                    player.m_146908_(),
                    player.m_146909_()
            );
        }

        player.m_8127_();
        player.m_20153_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.setForcedPose(null);

        restoreMainBodyStats(player);
        clearMechamaruVisualCooldowns(player);

        UUID id = player.m_20148_();
        // Setting the flag to false here keeps the next tick from seeing a true-to-false edge and
        // starting the windows a second time.
        WAS_MECHAMARU.put(id, false);
        MECHAMARU_RESTORE_TICKS.put(id, MECHAMARU_RESTORE_TICKS_AMOUNT);
        MECHAMARU_EXIT_PROTECTION_TICKS.put(id, MECHAMARU_EXIT_PROTECTION_TICKS_AMOUNT);

        player.m_213846_(infoMessage(message));
    }

    /**
     * The max is restored before the stored value is applied, so the clamp uses the restored max.
     * Example: stored 30 with the restored max health of 20 results in 20. The final
     * floor keeps the result at 1.0 or more.
     */
    private static void restoreMainBodyStats(ServerPlayer player) {
        UUID id = player.m_20148_();

        Double storedMax = LAST_MAIN_BODY_MAX_HEALTH.get(id);

        if (storedMax != null && storedMax > 0.0D) {
            setBaseMaxHealth(player, storedMax);
        }

        Float storedHealth = LAST_MAIN_BODY_HEALTH.get(id);

        if (storedHealth != null && storedHealth > 0.0F) {
            player.m_21153_(Math.max(1.0F, Math.min(storedHealth, player.m_21233_())));
        } else if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }

        if (player.m_21223_() <= 0.0F) {
            player.m_21153_(1.0F);
        }
    }

    /**
     * Falls back to the max health when the attribute is missing.
     */
    private static double getBaseMaxHealth(ServerPlayer player) {
        // Reads the base value of the max-health attribute, so snapshots exclude modifiers.
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);

        if (attribute == null) {
            return player.m_21233_();
        }

        return attribute.m_22115_();
    }

    /**
     * Sets the base value with a floor of 1, then clamps current health to the new max. Example: a
     * value of 0.4 becomes 1. A missing attribute leaves everything unchanged.
     */
    private static void setBaseMaxHealth(ServerPlayer player, double value) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);

        if (attribute == null) {
            return;
        }

        attribute.m_22100_(Math.max(1.0D, value));

        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Health above 1 is lowered to 1, and health at or below 0 is raised to 1 unless PlayerRevive
     * reports bled out. Example: 7.5 becomes 1.0, while 0.5 is left alone.
     */
    private static void forceDownedHealth(ServerPlayer player) {
        if (player.m_21223_() > DOWNED_HEALTH) {
            player.m_21153_(DOWNED_HEALTH);
        }

        if (player.m_21223_() <= 0.0F && !isPlayerBledOut(player)) {
            player.m_21153_(DOWNED_HEALTH);
        }
    }

    /**
     * Checks the sources in the same order consumeJjskExtraLife spends them: luck effect, luck
     * data, gorilla effect, triceratops effect, then the Panda technique.
     */
    private static boolean hasJjskExtraLifeAvailable(ServerPlayer player) {
        if (!isJjskLoaded()) {
            return false;
        }

        CompoundTag data = player.getPersistentData();

        MobEffect luck = getEffect(JJSK_LUCK_ID_A, JJSK_LUCK_ID_B);

        if (luck != null && player.m_21023_(luck)) {
            return true;
        }

        if (data.m_128459_("LuckLevel") > 0.0D || data.m_128459_("LuckRemainTicks") > 0.0D) {
            return true;
        }

        MobEffect pandaGorilla = getEffect(JJSK_PANDA_GORILLA_ID_A, JJSK_PANDA_GORILLA_ID_B);

        if (pandaGorilla != null && player.m_21023_(pandaGorilla)) {
            return true;
        }

        MobEffect pandaTrice = getEffect(
                JJSK_PANDA_TRICE_ID_A,
                JJSK_PANDA_TRICE_ID_B,
                JJSK_PANDA_TRICE_ID_C,
                JJSK_PANDA_TRICE_ID_D
        );

        if (pandaTrice != null && player.m_21023_(pandaTrice)) {
            return true;
        }

        // The Panda technique counts while at least one of the two broken flags is unset; missing
        // keys read as false.
        return getJujutsuPlayerTechnique(player) == PANDA_TECHNIQUE_ID
                && (!data.m_128471_("Panda2Broken") || !data.m_128471_("Panda1Broken"));
    }

    /**
     * Spends one life from the first available source. Example: a luck effect at amplifier 2 with
     * 300 ticks is removed and re-added at amplifier 1 for 300 ticks, with LuckLevel 1 and
     * LuckRemainTicks 300. At amplifier 0 the effect is removed and both keys are zeroed.
     */
    private static void consumeJjskExtraLife(ServerPlayer player) {
        if (!isJjskLoaded()) {
            return;
        }

        CompoundTag data = player.getPersistentData();

        MobEffect luck = getEffect(JJSK_LUCK_ID_A, JJSK_LUCK_ID_B);

        if (luck != null && player.m_21023_(luck)) {
            MobEffectInstance instance = player.m_21124_(luck);

            int oldAmplifier = instance == null ? 0 : instance.m_19564_();
            int oldDuration = instance == null ? 0 : instance.m_19557_();

            player.m_21195_(luck);

            if (oldAmplifier > 0) {
                player.m_7292_(new MobEffectInstance(
                        luck,
                        oldDuration,
                        oldAmplifier - 1,
                        false,
                        false,
                        false
                ));

                data.m_128347_("LuckLevel", oldAmplifier - 1);
                data.m_128347_("LuckRemainTicks", oldDuration);
            } else {
                data.m_128347_("LuckLevel", 0.0D);
                data.m_128347_("LuckRemainTicks", 0.0D);
            }

            return;
        }

        // Without the effect, LuckLevel drops by one with a floor of 0, and LuckRemainTicks is
        // zeroed once the level is 0. Example: level 0 with ticks left stays 0 and clears the
        // ticks.
        if (data.m_128459_("LuckLevel") > 0.0D || data.m_128459_("LuckRemainTicks") > 0.0D) {
            double newLevel = Math.max(0.0D, data.m_128459_("LuckLevel") - 1.0D);
            data.m_128347_("LuckLevel", newLevel);

            if (newLevel <= 0.0D) {
                data.m_128347_("LuckRemainTicks", 0.0D);
            }

            return;
        }

        MobEffect pandaGorilla = getEffect(JJSK_PANDA_GORILLA_ID_A, JJSK_PANDA_GORILLA_ID_B);

        if (pandaGorilla != null && player.m_21023_(pandaGorilla)) {
            player.m_21195_(pandaGorilla);
            data.m_128379_("Panda1Broken", true);
            return;
        }

        MobEffect pandaTrice = getEffect(
                JJSK_PANDA_TRICE_ID_A,
                JJSK_PANDA_TRICE_ID_B,
                JJSK_PANDA_TRICE_ID_C,
                JJSK_PANDA_TRICE_ID_D
        );

        if (pandaTrice != null && player.m_21023_(pandaTrice)) {
            player.m_21195_(pandaTrice);
            data.m_128379_("Panda2Broken", true);
            return;
        }

        // Technique cores break Panda2 first, then Panda1 on the next use.
        if (getJujutsuPlayerTechnique(player) == PANDA_TECHNIQUE_ID) {
            if (!data.m_128471_("Panda2Broken")) {
                data.m_128379_("Panda2Broken", true);
                return;
            }

            if (!data.m_128471_("Panda1Broken")) {
                data.m_128379_("Panda1Broken", true);
            }
        }
    }

    /**
     * Restarts the window at 20 ticks even if one is open, then clears PlayerRevive and heals at
     * once; the chat message is sent only when no window was already open, so repeated calls
     * inside one window send one message.
     */
    private static void recoverFromJjskExtraLife(ServerPlayer player, String message) {
        UUID id = player.m_20148_();
        boolean alreadyRecovering = EXTRA_LIFE_RECOVERY_TICKS.containsKey(id);

        EXTRA_LIFE_RECOVERY_TICKS.put(id, EXTRA_LIFE_RECOVERY_TICKS_AMOUNT);

        forceClearPlayerRevive(player);
        fullHealExtraLife(player);

        if (!alreadyRecovering) {
            player.m_213846_(infoMessage(message));
        }
    }

    /**
     * Returns true while a window is open; each call clears PlayerRevive, heals fully and counts
     * down, so a fresh 20-tick window repeats this on 20 ticks before the entry is removed.
     */
    private static boolean handleExtraLifeRecovery(ServerPlayer player) {
        UUID id = player.m_20148_();
        Integer ticks = EXTRA_LIFE_RECOVERY_TICKS.get(id);

        if (ticks == null) {
            return false;
        }

        forceClearPlayerRevive(player);
        fullHealExtraLife(player);

        if (ticks <= 1) {
            EXTRA_LIFE_RECOVERY_TICKS.remove(id);
        } else {
            EXTRA_LIFE_RECOVERY_TICKS.put(id, ticks - 1);
        }

        return true;
    }

    /**
     * Ends with health set to max health, after motion and fall distance are zeroed.
     */
    private static void fullHealExtraLife(ServerPlayer player) {
        player.m_20095_();
        player.m_7311_(0);

        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        player.setForcedPose(null);
        player.m_21153_(player.m_21233_());
    }

    // Reads the player's technique id from the JujutsuCraft capability via reflection; -1 if unavailable.
    private static double getJujutsuPlayerTechnique(ServerPlayer player) {
        // Tries the jujutsucraft variables class first, then the jujutsucrafts one; the first that
        // loads is used.
        Class<?> variablesClass = null;

        try {
            variablesClass = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
        } catch (Exception ignored) {
        }

        if (variablesClass == null) {
            try {
                variablesClass = Class.forName("net.mcreator.jujutsucrafts.network.JujutsucraftsModVariables");
            } catch (Exception ignored) {
            }
        }

        if (variablesClass == null) {
            return -1.0D;
        }

        try {
            Object capabilityObject = variablesClass.getField("PLAYER_VARIABLES_CAPABILITY").get(null);

            // Each step that fails, from the capability field to the value being a Number, returns
            // -1, which never equals the Panda id.
            if (!(capabilityObject instanceof Capability<?> capability)) {
                return -1.0D;
            }

            Optional<?> resolved = player.getCapability(capability, null).resolve();

            if (resolved.isEmpty()) {
                return -1.0D;
            }

            Object variables = resolved.get();

            Field techniqueField = variables.getClass().getField("PlayerCurseTechnique");
            Object value = techniqueField.get(variables);

            if (!(value instanceof Number)) {
                return -1.0D;
            }

            return ((Number) value).doubleValue();
        } catch (Exception ex) {
            return -1.0D;
        }
    }

    /**
     * Both steps run on every downed tick that is not bled out.
     */
    private static void lockPlayerSoft(ServerPlayer player) {
        clearJujutsuCraftState(player);
        applyMovementCap(player);
    }

    /**
     * Runs every tick while downed. It resets the input and counter keys and re-adds the cancel
     * and cooldown effects for EFFECT_DURATION_TICKS. It also removes active technique and domain
     * effects. The flying and may-fly flags are written back and the abilities are synced only
     * when one of them was set.
     */
    private static void clearJujutsuCraftState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();

        data.m_128379_("PRESS_S", false);
        data.m_128379_("PRESS_SPACE", false);
        data.m_128379_("PRESS_Z", false);

        data.m_128347_("skill", 0.0D);

        data.m_128347_("cnt1", 0.0D);
        data.m_128347_("cnt2", 0.0D);
        data.m_128347_("cnt3", 0.0D);
        data.m_128347_("cnt4", 0.0D);
        data.m_128347_("cnt5", 0.0D);
        data.m_128347_("cnt6", 0.0D);
        data.m_128347_("cnt7", 0.0D);
        data.m_128347_("cnt8", 0.0D);
        data.m_128347_("cnt9", 0.0D);

        // Re-adding these effects on each tick with a 20-tick duration keeps them on the player
        // for as long as the player stays downed.
        addEffectIfPresent(player, CANCEL_CURSED_TECHNIQUE_ID, 0);
        addEffectIfPresent(player, COOLDOWN_TIME_ID, 4);
        addEffectIfPresent(player, COOLDOWN_BACKSTEP_ID, 4);

        removeEffectIfPresent(player, REVERSE_CURSED_TECHNIQUE_ID);
        removeEffectIfPresent(player, FLY_EFFECT_ID);
        removeEffectIfPresent(player, CURSED_TECHNIQUE_ID);

        removeEffectIfPresent(player, DOMAIN_EXPANSION_ID);
        removeEffectIfPresent(player, DOMAIN_AMPLIFICATION_ID);
        removeEffectIfPresent(player, SIMPLE_DOMAIN_ID);

        if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }
    }

    /**
     * Example: motion (0.03, -0.5, 0.04) has a horizontal speed of 0.05, above 0.045, so x and z
     * are scaled by 0.9 to 0.027 and 0.036, and y is raised to -0.2.
     */
    private static void applyMovementCap(ServerPlayer player) {
        Vec3 motion = player.m_20184_();

        double x = motion.f_82479_;
        double y = motion.f_82480_;
        double z = motion.f_82481_;

        double horizontalSpeed = Math.sqrt(x * x + z * z);

        if (horizontalSpeed > MAX_HORIZONTAL_SPEED && horizontalSpeed > 0.0D) {
            double scale = MAX_HORIZONTAL_SPEED / horizontalSpeed;
            x *= scale;
            z *= scale;
        }

        if (y < MAX_FALL_SPEED) {
            y = MAX_FALL_SPEED;
        }

        player.m_20334_(x, y, z);
        // Fall distance is reset on every downed tick, so the capped fall never builds up into
        // fall damage.
        player.f_19789_ = 0.0F;
        player.m_6858_(false);

        if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }
    }

    /**
     * Removes the cancel and cooldown effects that the downed lock adds; called each time the main
     * body is restored after the puppet.
     */
    private static void clearMechamaruVisualCooldowns(ServerPlayer player) {
        removeEffectIfPresent(player, COOLDOWN_TIME_ID);
        removeEffectIfPresent(player, COOLDOWN_BACKSTEP_ID);
        removeEffectIfPresent(player, CANCEL_CURSED_TECHNIQUE_ID);
    }

    /**
     * Added with the ambient, particle and icon flags all false; an unregistered id adds nothing.
     */
    private static void addEffectIfPresent(ServerPlayer player, ResourceLocation effectId, int amplifier) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);

        if (effect != null) {
            player.m_7292_(new MobEffectInstance(
                    effect,
                    EFFECT_DURATION_TICKS,
                    amplifier,
                    false,
                    false,
                    false
            ));
        }
    }

    private static void removeEffectIfPresent(ServerPlayer player, ResourceLocation effectId) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);

        if (effect != null && player.m_21023_(effect)) {
            player.m_21195_(effect);
        }
    }

    /**
     * Returns the first id in argument order whose registry lookup is non-null, or null if none
     * is; callers pass the jujutsucrafts id before the jujutsucraft one.
     */
    private static MobEffect getEffect(ResourceLocation... ids) {
        for (ResourceLocation id : ids) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);

            if (effect != null) {
                return effect;
            }
        }

        return null;
    }

    /**
     * True when either namespace's mod is loaded.
     */
    private static boolean isJjskLoaded() {
        return ModList.get().isLoaded("jujutsucraft") || ModList.get().isLoaded("jujutsucrafts");
    }

    /**
     * Builds the chat prefix "[JJCCompat] " with dark gray brackets and bold aqua text;
     * errorMessage appends red text and infoMessage appends yellow text.
     */
    private static MutableComponent prefix() {
        return Component.m_237113_("[")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("JJCCompat").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static MutableComponent errorMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
    }

    private static MutableComponent infoMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
    }
}
