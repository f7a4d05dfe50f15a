/*
 * Restricts what a player can do while the playerrevive mod reports them as bleeding out, and
 * handles lethal damage taken while the jujutsucrafts puppet-control effect is active. Forge event
 * handlers on the game bus first ask whether the player is downed, through reflective static calls
 * into the playerrevive server class. If so, they cancel attacks, non-final damage and death,
 * healing, block and item interaction, entity attacks and one command. For a downed player, each
 * end-of-tick pass also resets jujutsucraft tags and effects, caps motion and keeps health from
 * rising. Lethal damage during puppet control instead teleports the player to stored coordinates
 * and starts a ten-tick grace countdown, which the tick handler consumes through three static maps
 * keyed by player UUID.
 */
package net.mcreator.jjcplayerrevivecompat;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jjcplayerrevivecompat", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JJCPlayerReviveCompatManager {
    /**
     * Duration of every effect added here. While a player is downed, clearJujutsuCraftState
     * re-adds the effects each tick, so they stay active throughout and run out about 20 ticks
     * after the last refresh.
     */
    private static final int EFFECT_DURATION_TICKS = 20;
    /**
     * Largest horizontal speed per tick for a downed player. applyMovementCap scales x and z
     * together so their combined length is at most this value.
     */
    private static final double MAX_HORIZONTAL_SPEED = 0.045D;
    /**
     * Lowest vertical velocity allowed: a downward speed such as -0.5 is raised to -0.2, and
     * upward motion is left alone.
     */
    private static final double MAX_FALL_SPEED = -0.2D;

    /**
     * Loaded with Class.forName only when the playerrevive mod is present. Its methods are invoked
     * as static methods, with a null receiver.
     */
    private static final String PLAYERREVIVE_CLASS = "team.creative.playerrevive.server.PlayerReviveServer";
    // PlayerRevive methods resolved lazily via reflection so the mod stays an optional dependency
    private static Method isBleedingMethod;
    /**
     * Cached after the first successful lookup. If a lookup throws, the field stays null and the
     * next call tries again.
     */
    private static Method reviveMethod;
    private static Method getBleedingMethod;


    /**
     * Damage type of the playerrevive bleed-out death. A source with this type counts as a final
     * death and is never blocked.
     */
    private static final ResourceKey<DamageType> PLAYERREVIVE_BLED_TO_DEATH =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("playerrevive", "bled_to_death"));
    /**
     * Effect ids are resolved in the Forge registry when used. An unregistered id is skipped
     * rather than causing an error.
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
     * Uses the jujutsucrafts namespace, not jujutsucraft. Holding this effect is what marks a
     * player as controlling the puppet.
     */
    private static final ResourceLocation JJSK_MECHAMARU_EFFECT_ID =
            new ResourceLocation("jujutsucrafts", "mechamarueffect");

    /**
     * Lowest health seen for each downed player, used by preventHealingByClamp. An entry is
     * dropped on any tick where that player is not downed.
     */
    private static final Map<UUID, Float> LAST_ALLOWED_HEALTH = new HashMap<>();
    // Remaining ticks during which a player returning from a destroyed puppet is kept alive and still
    private static final Map<UUID, Integer> MECHAMARU_RETURN_GRACE = new HashMap<>();
    /**
     * Health to reapply during the grace window. It is written and removed together with
     * MECHAMARU_RETURN_GRACE.
     */
    private static final Map<UUID, Float> MECHAMARU_RESTORE_HEALTH = new HashMap<>();

    /**
     * Not instantiable; all behaviour is in static event handlers.
     */
    private JJCPlayerReviveCompatManager() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both START and END phases, and the work here runs once, at END.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Client-side player instances are skipped, so the reflection calls and state maps are
        // used only for server players.
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Runs before the downed check so a player inside the grace window is revived and held
        // still whether or not they are downed.
        handleMechamaruReturnGrace(player);

        if (!isPlayerDowned(player)) {
            // Dropping the baseline means the next downed period starts from the health at that
            // moment, not from an old low value.
            LAST_ALLOWED_HEALTH.remove(player.m_20148_());
            return;
        }

        lockPlayerSoft(player);
        preventHealingByClamp(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Final-death sources pass through so the playerrevive bleed-out can still kill the
        // player.
        if (isPlayerDowned(player) && !isPlayerReviveFinalDeath(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isPlayerDowned(player) && !isPlayerReviveFinalDeath(player, event.getSource())) {
            event.setCanceled(true);
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Damage that would drop health to zero or below while controlling the puppet is
        // swallowed. The player is sent back instead of being downed. Checked here, not in
        // LivingHurtEvent, because armor and absorption lower the amount before this stage.
        if (isMechamaruControlActive(player) && wouldBecomeLethal(player, event.getAmount())) {
            event.setAmount(0.0F);
            // Return here so the downed check below does not also run for this hit.
            returnPlayerFromDestroyedMechamaruPuppet(player);
            return;
        }

        // Non-final damage to a downed player is reduced to nothing instead of being canceled.
        if (isPlayerDowned(player) && !isPlayerReviveFinalDeath(player, event.getSource())) {
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Death during puppet control that is not a playerrevive final death is canceled. Health
        // is raised to at least 1 (0 becomes 1, 3 stays 3) before the return.
        if (isMechamaruControlActive(player) && !isPlayerReviveFinalDeath(player, event.getSource())) {
            event.setCanceled(true);
            player.m_21153_(Math.max(1.0F, player.m_21223_()));
            returnPlayerFromDestroyedMechamaruPuppet(player);
            return;
        }

        // Neither controlling the puppet nor downed: the death proceeds normally.
        if (!isPlayerDowned(player)) {
            return;
        }

        if (isPlayerReviveFinalDeath(player, event.getSource())) {
            return;
        }

        // A downed player can only be killed by a final-death source; any other death is canceled
        // and health is kept at 1 or more.
        event.setCanceled(true);
        player.m_21153_(Math.max(1.0F, player.m_21223_()));
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Every heal is canceled while downed; preventHealingByClamp also undoes any increase that
        // arrives by other paths.
        if (isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Only commands whose source is a server player are checked; other sources are not
        // affected.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return;
        }
        if (!isPlayerDowned(player)) {
            return;
        }

        // The input is trimmed, lower-cased and stripped of one leading slash. For example,
        // "/JJC_Heal 5" becomes "jjc_heal 5" and is blocked, while "jjc_healer" matches neither
        // test.
        String raw = event.getParseResults().getReader().getString();
        String lowered = raw == null ? "" : raw.trim().toLowerCase();
        if (lowered.startsWith("/")) {
            lowered = lowered.substring(1);
        }

        if (lowered.equals("jjc_heal") || lowered.startsWith("jjc_heal ")) {
            event.setCanceled(true);
            player.m_213846_(errorMessage("You cannot use Reverse Cursed Technique while downed."));
        }
    }

    @SubscribeEvent
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isPlayerDowned(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Every handler depends on this check. When the mod is absent, the lookup or call throws, or
     * the result is not a Boolean, it returns false and the player is treated as not downed.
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
            Object result = isBleedingMethod.invoke(null, player);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Calls getBleeding(Player), then bledOut() on the returned object. That second method is
     * looked up on each call, not cached. A null bleeding object or any exception gives false.
     */
    private static boolean isPlayerBledOut(ServerPlayer player) {
        if (!ModList.get().isLoaded("playerrevive")) {
            return false;
        }
        try {
            if (getBleedingMethod == null) {
                Class<?> clazz = Class.forName(PLAYERREVIVE_CLASS);
                getBleedingMethod = clazz.getMethod("getBleeding", Player.class);
            }
            Object bleeding = getBleedingMethod.invoke(null, player);
            if (bleeding == null) {
                return false;
            }
            Method bledOutMethod = bleeding.getClass().getMethod("bledOut");
            Object result = bledOutMethod.invoke(bleeding);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Invokes revive only for a downed player. Exceptions are swallowed, so the grace countdown
     * simply tries again on its next tick.
     */
    private static void revivePlayerIfNeeded(ServerPlayer player) {
        if (!isPlayerDowned(player)) {
            return;
        }
        try {
            if (reviveMethod == null) {
                Class<?> clazz = Class.forName(PLAYERREVIVE_CLASS);
                reviveMethod = clazz.getMethod("revive", Player.class);
            }
            reviveMethod.invoke(null, player);
        } catch (Exception ignored) {
        }
    }

    private static boolean isPlayerReviveFinalDeath(ServerPlayer player, DamageSource source) {
        // Final death is detected in three ways: by the registered damage type, by a
        // "playerrevive" or "bled_to_death" substring in the source text or message id,
        // and by PlayerRevive's own bled-out state. A null source falls through to the bled-out
        // check.
        if (source != null && source.m_276093_(PLAYERREVIVE_BLED_TO_DEATH)) {
            return true;
        }
        if (source != null) {
            // Both strings are lower-cased, so the substring match ignores case. A null message id
            // is treated as empty.
            String text = source.toString().toLowerCase();
            String msg = source.m_19385_() == null ? "" : source.m_19385_().toLowerCase();
            if (text.contains("playerrevive") || text.contains("bled_to_death")
                    || msg.contains("playerrevive") || msg.contains("bled_to_death")) {
                return true;
            }
        }
        return isPlayerBledOut(player);
    }

    /**
     * Returns false when jujutsucrafts is not loaded or its effect is not registered, which turns
     * off every puppet branch.
     */
    private static boolean isMechamaruControlActive(ServerPlayer player) {
        if (!ModList.get().isLoaded("jujutsucrafts")) {
            return false;
        }
        MobEffect mechamaruEffect = ForgeRegistries.MOB_EFFECTS.getValue(JJSK_MECHAMARU_EFFECT_ID);
        return mechamaruEffect != null && player.m_21023_(mechamaruEffect);
    }

    /**
     * Compares the amount left after armor and absorption with current health, and equality counts
     * as lethal: 5 damage at 5 health is lethal, 4.9 is not.
     */
    private static boolean wouldBecomeLethal(ServerPlayer player, float damage) {
        return damage >= player.m_21223_();
    }

    private static void returnPlayerFromDestroyedMechamaruPuppet(ServerPlayer player) {
        UUID id = player.m_20148_();
        CompoundTag data = player.getPersistentData();

        // The restore value and grace counter are stored before anything else, so the next END
        // tick can reapply them.
        float restoredHealth = getMechamaruRestoreHealth(player);
        MECHAMARU_RESTORE_HEALTH.put(id, restoredHealth);
        // Ten grace passes, one per END tick, counted down in handleMechamaruReturnGrace.
        MECHAMARU_RETURN_GRACE.put(id, 10);

        MobEffect mechamaruEffect = ForgeRegistries.MOB_EFFECTS.getValue(JJSK_MECHAMARU_EFFECT_ID);
        // Removing the effect makes isMechamaruControlActive false, so later hits go through the
        // normal downed logic.
        if (mechamaruEffect != null && player.m_21023_(mechamaruEffect)) {
            player.m_21195_(mechamaruEffect);
        }

        // Teleport back to the stored main-body position
        if (data.m_128441_("MechaX") && data.m_128441_("MechaY") && data.m_128441_("MechaZ")) {
            // Reads the three stored coordinates as doubles. If any of them is missing, the player
            // stays where they are.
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
        // Velocity and fall distance are cleared so the move carries no leftover motion.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        // Health becomes the restore value with a floor of 1; for example, 0.4 becomes 1.
        player.m_21153_(Math.max(1.0F, restoredHealth));
        // Discards main-body entities owned by this player within range, after the teleport.
        removeOwnedMechamaruMainBodies(player);

        player.m_213846_(infoMessage("Mechamaru puppet destroyed. Returned to main body."));
    }

    private static float getMechamaruRestoreHealth(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // oldHealth is used only when it is positive, and it is capped by max health. For example,
        // oldHealth 30 with a cap of 20 gives 20. Otherwise the current health is used, with a
        // floor of 1.
        if (data.m_128441_("oldHealth")) {
            // Stored as a double and narrowed to float.
            float oldHealth = (float) data.m_128459_("oldHealth");
            if (oldHealth > 0.0F) {
                return Math.min(oldHealth, player.m_21233_());
            }
        }
        return Math.max(1.0F, player.m_21223_());
    }

    /**
     * Each END tick while a counter exists, this revives the player if downed, reapplies the
     * restore health and zeroes motion. Starting from 10, the counter goes down to 2 and is
     * removed on the pass that reads 1, so there are ten passes.
     */
    private static void handleMechamaruReturnGrace(ServerPlayer player) {
        UUID id = player.m_20148_();
        Integer ticks = MECHAMARU_RETURN_GRACE.get(id);
        if (ticks == null) {
            return;
        }

        Float restoreHealth = MECHAMARU_RESTORE_HEALTH.get(id);
        if (isPlayerDowned(player)) {
            revivePlayerIfNeeded(player);
        }
        if (restoreHealth != null) {
            // Clamped to the range from 1 to max health, checked on each pass: a restore of 30
            // with max 20 gives 20, and 0.5 gives 1.
            player.m_21153_(Math.max(1.0F, Math.min(restoreHealth, player.m_21233_())));
        }

        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;

        if (ticks <= 1) {
            MECHAMARU_RETURN_GRACE.remove(id);
            MECHAMARU_RESTORE_HEALTH.remove(id);
        } else {
            MECHAMARU_RETURN_GRACE.put(id, ticks - 1);
        }
    }

    private static void removeOwnedMechamaruMainBodies(ServerPlayer player) {
        // Search box built around the player's bounding box with 250.0. Main bodies outside it are
        // left in the world.
        AABB box = player.m_20191_().m_82400_(250.0D);
        String ownerId = player.m_20149_();

        // The player itself is excluded from the entity query.
        for (Entity entity : player.m_9236_().m_45933_(player, box)) {
            if (!isMechamaruMainBodyEntity(entity)) {
                continue;
            }

            CompoundTag entityData = entity.getPersistentData();
            String owner = entityData.m_128461_("OWNER_UUID");
            // Compared as strings, so an entity is removed only when its OWNER_UUID tag equals
            // this player's id text.
            if (ownerId.equals(owner)) {
                entity.m_146870_();
            }
        }
    }

    private static boolean isMechamaruMainBodyEntity(Entity entity) {
        if (entity == null) {
            return false;
        }

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Falls back to the entity type's own text when the registry has no key for it. Both forms
        // are lower-cased before matching.
        String typeText = key == null ? entity.m_6095_().toString().toLowerCase() : key.toString().toLowerCase();
        String className = entity.getClass().getName().toLowerCase();

        return typeText.contains("jujutsucrafts:mechamaru_main_body")
                || className.contains("mechamarumainbody");
    }

    /**
     * Called every tick while downed: first jujutsucraft state is cleared, then motion is capped.
     */
    private static void lockPlayerSoft(ServerPlayer player) {
        clearJujutsuCraftState(player);
        applyMovementCap(player);
    }

    private static void clearJujutsuCraftState(ServerPlayer player) {
        // Zeroing the key flags, skill and cnt1 to cnt9 on each tick resets any technique state
        // that jujutsucraft keeps in these tags.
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

        // The cancel effect is added at amplifier 0 and both cooldowns at amplifier 4. They are
        // re-added every tick, so they never lapse while the player is downed.
        addEffectIfPresent(player, CANCEL_CURSED_TECHNIQUE_ID, 0);
        addEffectIfPresent(player, COOLDOWN_TIME_ID, 4);
        addEffectIfPresent(player, COOLDOWN_BACKSTEP_ID, 4);

        removeEffectIfPresent(player, REVERSE_CURSED_TECHNIQUE_ID);
        removeEffectIfPresent(player, FLY_EFFECT_ID);
        removeEffectIfPresent(player, CURSED_TECHNIQUE_ID);
        removeEffectIfPresent(player, DOMAIN_EXPANSION_ID);
        removeEffectIfPresent(player, DOMAIN_AMPLIFICATION_ID);
        removeEffectIfPresent(player, SIMPLE_DOMAIN_ID);

        // The two ability flags are cleared, and m_6885_ is called only if either was set, so
        // nothing extra is sent on ticks with no change.
        if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }
    }

    private static void applyMovementCap(ServerPlayer player) {
        Vec3 motion = player.m_20184_();
        double x = motion.f_82479_;
        double y = motion.f_82480_;
        double z = motion.f_82481_;

        // Example: x 0.3 and z 0.4 give a speed of 0.5 and a scale of 0.09, so x becomes 0.027 and
        // z 0.036, a combined speed of exactly 0.045.
        double horizontalSpeed = Math.sqrt((x * x) + (z * z));
        if (horizontalSpeed > MAX_HORIZONTAL_SPEED && horizontalSpeed > 0.0D) {
            double scale = MAX_HORIZONTAL_SPEED / horizontalSpeed;
            x *= scale;
            z *= scale;
        }

        if (y < MAX_FALL_SPEED) {
            y = MAX_FALL_SPEED;
        }

        player.m_20334_(x, y, z);
        // Fall distance is reset every tick, so a slowed descent builds up none.
        player.f_19789_ = 0.0F;
        player.m_6858_(false);

        if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }
    }

    // Keeps health from rising above the lowest value seen while downed
    private static void preventHealingByClamp(ServerPlayer player) {
        UUID id = player.m_20148_();
        float currentHealth = player.m_21223_();
        Float lastHealth = LAST_ALLOWED_HEALTH.get(id);

        // On the first downed tick the current health becomes the baseline and is left unchanged.
        if (lastHealth == null) {
            LAST_ALLOWED_HEALTH.put(id, currentHealth);
            return;
        }

        // Example: baseline 6 and health 8 sets health back to 6; health 4 lowers the baseline to
        // 4.
        if (currentHealth > lastHealth) {
            player.m_21153_(lastHealth);
        } else {
            LAST_ALLOWED_HEALTH.put(id, currentHealth);
        }
    }

    /**
     * Does nothing if jujutsucraft is not loaded or the id is unregistered.
     */
    private static void addEffectIfPresent(ServerPlayer player, ResourceLocation effectId, int amplifier) {
        if (!ModList.get().isLoaded("jujutsucraft")) {
            return;
        }
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
        if (effect != null) {
            player.m_7292_(new MobEffectInstance(effect, EFFECT_DURATION_TICKS, amplifier, false, false, false));
        }
    }

    private static void removeEffectIfPresent(ServerPlayer player, ResourceLocation effectId) {
        if (!ModList.get().isLoaded("jujutsucraft")) {
            return;
        }
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
        if (effect != null && player.m_21023_(effect)) {
            player.m_21195_(effect);
        }
    }

    /**
     * Builds "[JJCCompat] " with dark gray brackets and a bold aqua name, shared by both message
     * styles.
     */
    private static MutableComponent prefix() {
        return Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("JJCCompat").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Red text after the prefix, used for blocked actions.
     */
    private static MutableComponent errorMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
    }

    /**
     * Yellow text after the prefix, used for status notices.
     */
    private static MutableComponent infoMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
    }
}
