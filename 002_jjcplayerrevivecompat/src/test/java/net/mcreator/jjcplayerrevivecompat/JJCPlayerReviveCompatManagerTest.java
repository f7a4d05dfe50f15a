/*
 * Drives the lighter compat manager through the same kind of harness: a fresh ServerPlayer per
 * test, mods loaded once, and post() returning whether an event ended cancelled. It has no extra
 * lives. Instead, these tests check a per-downing ceiling on the value m_21223_ returns, a
 * ten-tick grace revive after leaving the puppet, a teleport that needs all three Mecha
 * coordinates, and the discarding of the player's own nearby main-body entities. The interaction
 * and jjc_heal blocks are checked as in the fuller manager.
 */
package net.mcreator.jjcplayerrevivecompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import team.creative.playerrevive.server.PlayerReviveServer;

/**
 * The jobs of the lighter version, driven as the game drives them: the mods loaded from their mods.toml,
 * then the host's damage, deaths, heals and ticks, or a posted Forge event.
 */
class JJCPlayerReviveCompatManagerTest {
    private static final DamageSource GENERIC = new DamageSource(new ResourceLocation("minecraft:generic"));
    private static final String MECHAMARU = "jujutsucrafts:mechamarueffect";

    private ServerPlayer player;
    private CompoundTag data;

    @BeforeAll
    static void loadMods() {
        ModLoader.load();
    }

    @BeforeEach
    void newPlayer() {
        player = new ServerPlayer(new Level());
        data = player.getPersistentData();
    }

    private static MobEffect effect(String id) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id));
    }

    /**
     * A 30-point hit downs a fresh player; the assert stops any test that relies on the downed
     * state.
     */
    private void down() {
        player.hurt(GENERIC, 30.0F);
        assertTrue(PlayerReviveServer.isBleeding(player));
    }

    /**
     * Adds the effect without ticking, so no snapshot is taken. Tests that need oldHealth write it
     * into NBT themselves.
     */
    private void enterPuppet() {
        player.m_7292_(new MobEffectInstance(effect(MECHAMARU), 600, 0, false, true, true));
    }

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private List<String> chat() {
        return player.chat.stream().map(Component::getString).toList();
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.tick();
        }
    }

    /**
     * Only x is set, so the discard distance is measured along one axis from the player at 0. The
     * entity is added to the level's list, so a discard shows up as its removal from that list.
     */
    private Entity spawn(EntityType<?> type, double x, String owner) {
        Entity entity = new Entity(type, player.m_9236_());
        entity.x = x;
        entity.getPersistentData().putString("OWNER_UUID", owner);
        player.m_9236_().entities.add(entity);
        return entity;
    }

    @Test
    void downedTickLocksJujutsuCraftStateAndMovement() {
        down();
        data.m_128379_("PRESS_SPACE", true);
        data.m_128347_("cnt1", 5.0D);
        player.m_7292_(new MobEffectInstance(effect("jujutsucraft:simple_domain"), 600, 0, false, true, true));
        player.m_150110_().f_35935_ = true;
        player.m_6858_(true);
        // Worked example: the horizontal 0.09 is halved to the 0.045 cap, and the downward -0.5 is
        // limited to -0.2.
        player.m_20334_(0.09D, -0.5D, 0.0D);

        player.tick();

        assertFalse(data.m_128471_("PRESS_SPACE"));
        assertEquals(0.0D, data.m_128459_("cnt1"));
        assertEquals(4, player.m_21124_(effect("jujutsucraft:cooldown_time")).m_19564_());
        assertFalse(player.m_21023_(effect("jujutsucraft:simple_domain")));
        assertFalse(player.m_150110_().f_35935_ || player.sprinting);
        assertEquals(0.045D, player.m_20184_().f_82479_, 1e-9);
        assertEquals(-0.2D, player.m_20184_().f_82480_, 1e-9);
    }

    @Test
    void healthCannotRiseAboveTheLowestSeenInThisDowning() {
        down();
        // The ceiling is the lowest value seen in this downing: 6 then 8 gives 6, and 4 then 6
        // gives 4.
        player.m_21153_(6.0F);
        player.tick();
        player.m_21153_(8.0F);
        player.tick();
        assertEquals(6.0F, player.m_21223_());
        player.m_21153_(4.0F);
        player.tick();
        player.m_21153_(6.0F);
        player.tick();
        assertEquals(4.0F, player.m_21223_());

        // After a revive, the next death and a set to 9 keep 9, so the ceiling of 4 does not carry
        // over.
        PlayerReviveServer.revive(player);
        player.tick();
        player.die(GENERIC);
        player.m_21153_(9.0F);
        player.tick();
        assertEquals(9.0F, player.m_21223_());
    }

    @Test
    void downedPlayerTakesNoDamageAndDoesNotDie() {
        down();
        // hurt reports true and both events come back with a zero amount. A death with the value
        // at 0 is cancelled, leaves 1 and keeps the player bleeding.
        assertTrue(player.hurt(GENERIC, 5.0F));
        LivingHurtEvent hurt = new LivingHurtEvent(player, GENERIC, 5.0F);
        assertTrue(post(hurt));
        assertEquals(0.0F, hurt.getAmount());
        LivingDamageEvent damage = new LivingDamageEvent(player, GENERIC, 5.0F);
        post(damage);
        assertEquals(0.0F, damage.getAmount());
        player.m_21153_(0.0F);
        assertTrue(player.die(GENERIC));
        assertEquals(1.0F, player.m_21223_());
        assertTrue(PlayerReviveServer.isBleeding(player));

        // A forced bleed-out is not cancelled and ends with m_6084_ false.
        assertFalse(PlayerReviveServer.bleedOut(player));
        assertFalse(player.m_6084_());
    }

    @Test
    void finalDeathIsTheDamageTypeTheTextOrBledOut() {
        down();
        ResourceLocation bledToDeath = new ResourceLocation("playerrevive:bled_to_death");
        // The damage type id playerrevive:bled_to_death passes whatever the message id is. Any
        // source whose id path is bled_to_death also passes, while GENERIC stays blocked.
        assertFalse(post(new LivingAttackEvent(player,
                new DamageSource(ResourceKey.m_135785_(Registries.f_268580_, bledToDeath), "fell"))));
        assertFalse(post(new LivingAttackEvent(player, new DamageSource(new ResourceLocation("x:bled_to_death")))));
        assertTrue(post(new LivingAttackEvent(player, GENERIC)));

        PlayerReviveServer.getBleeding(player).runOut();
        // After runOut, the death is no longer cancelled.
        assertFalse(player.die(GENERIC));
    }

    @Test
    void downedPlayerCannotHeal() {
        down();
        assertTrue(player.heal(4.0F));
        assertEquals(1.0F, player.m_21223_());
    }

    @Test
    void downedPlayerIsRefusedJjcHeal() {
        down();
        // Matching ignores case and the leading slash, and the trailing argument does not matter.
        assertTrue(post(new CommandEvent(new ParseResults<>(new CommandContextBuilder<>(new CommandSourceStack(player)),
                new StringReader("/JJC_Heal 5")))));
        assertEquals(List.of("[JJCCompat] You cannot use Reverse Cursed Technique while downed."), chat());
    }

    @Test
    void downedPlayerCannotInteract() {
        // Not cancelled before downing.
        assertFalse(post(new PlayerInteractEvent.LeftClickBlock(player)));
        down();
        assertTrue(post(new BlockEvent.BreakEvent(player)));
        assertTrue(post(new PlayerInteractEvent.LeftClickBlock(player)));
        assertTrue(post(new PlayerInteractEvent.RightClickBlock(player)));
        assertTrue(post(new PlayerInteractEvent.RightClickItem(player)));
        assertTrue(post(new AttackEntityEvent(player)));
    }

    @Test
    void lethalHitInThePuppetReturnsToTheMainBody() {
        player.m_21153_(12.0F);
        enterPuppet();
        // The seeded oldHealth of 30 comes back as 20 after the lethal hit below, so the restore
        // is capped.
        data.m_128347_("oldHealth", 30.0D);
        data.m_128347_("MechaX", 10.0D);
        data.m_128347_("MechaY", 70.0D);
        data.m_128347_("MechaZ", 5.0D);
        player.startRiding(new Entity(null, player.m_9236_()));
        player.m_20334_(1.0D, 1.0D, 1.0D);
        player.setAbsorption(10.0F);
        // 10 absorption soaks 10 of the 15 points, so 12 drops to 7 and the puppet survives.
        player.hurt(GENERIC, 15.0F);
        assertTrue(player.m_21023_(effect(MECHAMARU)));
        assertEquals(7.0F, player.m_21223_());

        assertFalse(player.hurt(GENERIC, 100.0F));

        assertEquals(20.0F, player.m_21223_());
        assertFalse(player.m_21023_(effect(MECHAMARU)));
        assertEquals(List.of(10.0D, 70.0D, 5.0D), List.of(player.x, player.y, player.z));
        assertNull(player.vehicle());
        assertEquals(Vec3.f_82478_, player.m_20184_());
        assertEquals(List.of("[JJCCompat] Mechamaru puppet destroyed. Returned to main body."), chat());
    }

    @Test
    void restoredHealthComesFromCurrentHealthWithoutOldHealth() {
        player.m_21153_(7.0F);
        enterPuppet();
        // Without oldHealth, the lethal damage is zeroed and the current 7 is kept.
        LivingDamageEvent damage = new LivingDamageEvent(player, GENERIC, 100.0F);
        post(damage);
        assertEquals(0.0F, damage.getAmount());
        assertEquals(7.0F, player.m_21223_());

        player.m_21153_(0.0F);
        enterPuppet();
        // A death at 0 in the puppet is cancelled, comes back at 1 and does not down the player.
        assertTrue(player.die(GENERIC));
        assertEquals(1.0F, player.m_21223_());
        assertFalse(PlayerReviveServer.isBleeding(player));
    }

    @Test
    void teleportNeedsAllThreeCoordinates() {
        enterPuppet();
        // MechaZ is missing, so the player stays at the origin.
        data.m_128347_("MechaX", 10.0D);
        data.m_128347_("MechaY", 70.0D);
        player.hurt(GENERIC, 100.0F);
        assertEquals(List.of(0.0D, 0.0D, 0.0D), List.of(player.x, player.y, player.z));
    }

    @Test
    void onlyThePlayersOwnMainBodiesNearbyAreDiscarded() {
        EntityType<?> mainBody = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsucrafts:mechamaru_main_body"));
        // The own body at x 200 is discarded, while the one at 300, the one with another owner and
        // the one of another type all stay. The remaining list keeps its order.
        Entity own = spawn(mainBody, 200.0D, player.m_20149_());
        Entity far = spawn(mainBody, 300.0D, player.m_20149_());
        Entity others = spawn(mainBody, 5.0D, "someone else");
        Entity otherType = spawn(new EntityType<>(), 5.0D, player.m_20149_());
        enterPuppet();
        player.hurt(GENERIC, 100.0F);
        assertFalse(own.m_6084_());
        assertEquals(List.of(far, others, otherType), player.m_9236_().entities);
    }

    @Test
    void graceRevivesADownedPlayerForTenTicks() {
        enterPuppet();
        data.m_128347_("oldHealth", 15.0D);
        player.hurt(GENERIC, 100.0F);
        // The death after the return downs the player, but the next tick revives it at the
        // oldHealth of 15.
        player.die(GENERIC);
        assertTrue(PlayerReviveServer.isBleeding(player));
        player.tick();
        assertFalse(PlayerReviveServer.isBleeding(player));
        assertEquals(15.0F, player.m_21223_());

        // Ten ticks after the return, the grace is over: a death at 3 downs the player and it
        // stays down at 1.
        tick(9);
        player.m_21153_(3.0F);
        player.die(GENERIC);
        player.tick();
        assertTrue(PlayerReviveServer.isBleeding(player));
        assertEquals(1.0F, player.m_21223_());
    }
}
