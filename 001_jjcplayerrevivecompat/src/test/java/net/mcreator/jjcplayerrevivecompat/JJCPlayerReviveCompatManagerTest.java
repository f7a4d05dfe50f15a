/*
 * Drives the compat manager the way the game would, through hits, deaths, heals, ticks and posted
 * Forge events on one ServerPlayer. The mods load once for the class, and each test gets a fresh
 * player in a new Level. The player's persistent NBT is kept in data, so tests can seed
 * JujutsuCraft keys and read back what the manager wrote. Most tests start from down(), and post()
 * returns whether the event ended cancelled, so assertTrue(post(...)) means the manager blocked
 * that action.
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
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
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
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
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
 * The jobs of the fuller version, driven as the game drives them: the mods loaded from their mods.toml,
 * then the host's damage, deaths, heals and ticks, or a posted Forge event.
 */
class JJCPlayerReviveCompatManagerTest {
    /**
     * One shared source for ordinary hits. finalDeathSourcesReachTheDownedPlayer shows a plain
     * generic source stays blocked while downed, so hits with this one never end a downed player.
     */
    private static final DamageSource GENERIC = new DamageSource(new ResourceLocation("minecraft:generic"));
    private static final String MECHAMARU = "jujutsucrafts:mechamarueffect";
    /**
     * Its amplifier counts spare extra lives: a lethal hit drops it by one level, for example from
     * 2 to 1 in extraLifeSpendsOneLuckLevelAndOpensOneWindow.
     */
    private static final String LUCK = "jujutsucrafts:luck";

    private ServerPlayer player;
    private CompoundTag data;

    @BeforeAll
    static void loadMods() {
        // Runs once before every test, so effect lookups and the manager's listeners on
        // MinecraftForge.EVENT_BUS are shared by the whole class.
        ModLoader.load();
    }

    @BeforeEach
    void newPlayer() {
        // A new Level and player for each test keeps NBT, effects and bleeding state from leaking
        // between tests. snapshotIsClampedBetweenOneAndMax calls this again mid-test to start
        // over.
        player = new ServerPlayer(new Level());
        data = player.getPersistentData();
    }

    private static MobEffect effect(String id) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id));
    }

    private void give(String id, int amplifier) {
        // The duration is fixed at 600 and only the amplifier varies, so the luck assertions can
        // compare the amplifier after a spend.
        player.m_7292_(new MobEffectInstance(effect(id), 600, amplifier, false, true, true));
    }

    private boolean has(String id) {
        return player.m_21023_(effect(id));
    }

    private void down() {
        // A 30-point hit downs a fresh player here. The assert makes every test that builds on
        // down() fail at once if it does not.
        player.hurt(GENERIC, 30.0F);
        assertTrue(PlayerReviveServer.isBleeding(player));
    }

    private boolean command(String text) {
        // The player is the command source, which is how the manager finds whom to refuse. The
        // return value is whether the CommandEvent was cancelled.
        return post(new CommandEvent(new ParseResults<>(new CommandContextBuilder<>(new CommandSourceStack(player)),
                new StringReader(text))));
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

    @Test
    void downedTickLocksJujutsuCraftStateMovementAndHealth() {
        down();
        // These keys and effects are seeded so one tick can show each being cleared or reset.
        data.m_128379_("PRESS_Z", true);
        data.m_128347_("skill", 3.0D);
        data.m_128347_("cnt9", 2.0D);
        give("jujutsucraft:fly_effect", 0);
        give("jujutsucraft:domain_expansion", 0);
        player.m_150110_().f_35935_ = true;
        player.m_150110_().f_35936_ = true;
        player.m_6858_(true);
        player.f_19789_ = 4.0F;
        // Worked example for the cap: the horizontal part (0.3, 0.4) has length 0.5 and is scaled
        // to 0.045, a factor of 0.09, which gives 0.027 and 0.036. The downward -0.5 is limited to
        // -0.2.
        player.m_20334_(0.3D, -0.5D, 0.4D);
        // Set to 15, but one downed tick brings it to 1, as asserted below.
        player.m_21153_(15.0F);

        player.tick();

        assertFalse(data.m_128471_("PRESS_Z"));
        assertEquals(0.0D, data.m_128459_("skill"));
        assertEquals(0.0D, data.m_128459_("cnt9"));
        // The downed tick adds these effects rather than only clearing state:
        // cancel_cursed_technique lasts 20 ticks and cooldown_time_back_step has amplifier 4.
        assertEquals(20, player.m_21124_(effect("jujutsucraft:cancel_cursed_technique")).m_19557_());
        assertEquals(4, player.m_21124_(effect("jujutsucraft:cooldown_time_back_step")).m_19564_());
        assertFalse(has("jujutsucraft:fly_effect") || has("jujutsucraft:domain_expansion"));
        assertFalse(player.m_150110_().f_35935_ || player.m_150110_().f_35936_ || player.sprinting);
        assertEquals(0.0F, player.f_19789_);
        Vec3 motion = player.m_20184_();
        assertEquals(0.027D, motion.f_82479_, 1e-9);
        assertEquals(-0.2D, motion.f_82480_, 1e-9);
        assertEquals(0.036D, motion.f_82481_, 1e-9);
        assertEquals(1.0F, player.m_21223_());

        // The value of 1 holds from below too: setting 0 and ticking brings it back up to 1.
        player.m_21153_(0.0F);
        player.tick();
        assertEquals(1.0F, player.m_21223_());
    }

    @Test
    void movementCapLeavesUpwardAndSlowMotionAlone() {
        down();
        // The horizontal length 0.03 is under the 0.045 cap and 0.5 points up, so neither part is
        // touched.
        player.m_20334_(0.03D, 0.5D, 0.0D);
        player.tick();
        assertEquals(0.03D, player.m_20184_().f_82479_);
        assertEquals(0.5D, player.m_20184_().f_82480_);
    }

    @Test
    void downedPlayerTakesNoDamage() {
        down();
        // hurt reports true while the value stays at 1. The hurt event is cancelled with its
        // amount zeroed, while the damage event is not cancelled, yet its amount is still zeroed.
        assertTrue(player.hurt(GENERIC, 5.0F));
        assertEquals(1.0F, player.m_21223_());
        LivingHurtEvent hurt = new LivingHurtEvent(player, GENERIC, 5.0F);
        assertTrue(post(hurt));
        assertEquals(0.0F, hurt.getAmount());
        LivingDamageEvent damage = new LivingDamageEvent(player, GENERIC, 5.0F);
        assertFalse(post(damage));
        assertEquals(0.0F, damage.getAmount());
    }

    /** A source whose toString() and message id differ, as real sources' may. */
    private static DamageSource source(String text, String msgId) {
        return new DamageSource(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft:generic")), msgId) {
            @Override
            public String toString() {
                return text;
            }
        };
    }

    @Test
    void finalDeathSourcesReachTheDownedPlayer() {
        down();
        // Either a toString containing "PlayerRevive kill" or the message id "Bled_To_Death" gets
        // through uncancelled. The same hit with a generic id and other text stays blocked.
        assertFalse(post(new LivingAttackEvent(player, source("PlayerRevive kill", "generic"))));
        assertFalse(post(new LivingAttackEvent(player, source("a hit", "Bled_To_Death"))));
        assertTrue(post(new LivingAttackEvent(player, source("a hit", "generic"))));

        // Once the bleeding runs out, a hit is no longer absorbed and m_6084_ turns false.
        PlayerReviveServer.getBleeding(player).runOut();
        assertFalse(player.hurt(GENERIC, 5.0F));
        assertFalse(player.m_6084_());
    }

    @Test
    void downedPlayerCannotHeal() {
        down();
        // heal reports true, but the value stays pinned at 1.
        assertTrue(player.heal(4.0F));
        assertEquals(1.0F, player.m_21223_());
    }

    @Test
    void downedPlayerIsRefusedJjcHealOnly() {
        down();
        assertTrue(command("/jjc_heal 5"));
        assertEquals(List.of("[JJCCompat] You cannot use Reverse Cursed Technique while downed."), chat());
        // Other commands from a downed player are not cancelled.
        assertFalse(command("/help"));
    }

    @Test
    void jjcHealMatchingIgnoresCaseSlashAndArguments() {
        // Not downed yet, so even jjc_heal passes.
        assertFalse(command("jjc_heal"));
        down();
        assertTrue(command("JJC_HEAL"));
        // Matching ignores case, a leading slash, outer spaces and anything after the first word.
        // The first word itself must be exactly jjc_heal, so jjc_healer and jjc_healx are rejected
        // below.
        assertTrue(command("  /Jjc_Heal 5 "));
        assertFalse(command("/jjc_healer"));
        assertFalse(command("jjc_healx 5"));
    }

    @Test
    void downedPlayerCannotInteract() {
        // Not cancelled before downing, so the block depends on the downed state alone.
        assertFalse(post(new BlockEvent.BreakEvent(player)));
        down();
        assertTrue(post(new BlockEvent.BreakEvent(player)));
        assertTrue(post(new PlayerInteractEvent.LeftClickBlock(player)));
        assertTrue(post(new PlayerInteractEvent.RightClickBlock(player)));
        assertTrue(post(new PlayerInteractEvent.RightClickItem(player)));
        assertTrue(post(new AttackEntityEvent(player)));
    }

    @Test
    void puppetKeepsTheMainBodySnapshotAndRestoresItOnExit() {
        // The tick at 14 happens before the effect appears. The snapshot asserted as 14 below
        // therefore comes from the last tick outside the puppet, not from the 40 set afterwards.
        player.m_21153_(14.0F);
        player.tick();
        give(MECHAMARU, 0);
        player.m_21051_(Attributes.f_22276_).m_22100_(40.0D);
        player.m_21153_(40.0F);
        player.tick();
        assertEquals(14.0D, data.m_128459_("oldHealth"));
        // The puppet tick also puts the raised maximum of 40 back to 20, and the current value to
        // 20.
        assertEquals(20.0F, player.m_21233_());
        assertEquals(20.0F, player.m_21223_());
        player.m_21153_(3.0F);
        // Changes inside the puppet, here down to 3, never overwrite the snapshot.
        player.tick();
        assertEquals(14.0D, data.m_128459_("oldHealth"));

        player.m_21195_(effect(MECHAMARU));
        give("jujutsucraft:cooldown_time", 4);
        // Leaving the puppet restores the snapshot of 14 and removes cooldown_time.
        player.tick();
        assertEquals(14.0F, player.m_21223_());
        assertFalse(has("jujutsucraft:cooldown_time"));

        // Right after the return, a 50-point hit and a set to 5 are both undone for ten ticks. The
        // next lethal hit then downs the player normally.
        assertTrue(player.hurt(GENERIC, 50.0F));
        assertEquals(14.0F, player.m_21223_());
        player.m_21153_(5.0F);
        tick(10);
        assertEquals(14.0F, player.m_21223_());
        player.hurt(GENERIC, 50.0F);
        assertTrue(PlayerReviveServer.isBleeding(player));
    }

    @Test
    void snapshotIsClampedBetweenOneAndMax() {
        // A snapshot below 1 is raised to 1, and one above the maximum is lowered to it (the
        // second case uses a maximum of 10).
        player.m_21153_(0.5F);
        player.tick();
        give(MECHAMARU, 0);
        player.tick();
        assertEquals(1.0D, data.m_128459_("oldHealth"));

        newPlayer();
        player.m_21051_(Attributes.f_22276_).m_22100_(10.0D);
        player.tick();
        give(MECHAMARU, 0);
        player.tick();
        assertEquals(10.0D, data.m_128459_("oldHealth"));
    }

    @Test
    void lethalHitOrDeathInThePuppetReturnsToTheMainBody() {
        player.m_21153_(14.0F);
        player.tick();
        give(MECHAMARU, 0);
        data.m_128347_("MechaX", 10.0D);
        data.m_128347_("MechaY", 70.0D);
        data.m_128347_("MechaZ", 5.0D);
        player.startRiding(new Entity(null, player.m_9236_()));
        player.m_20334_(1.0D, 1.0D, 1.0D);
        player.setAbsorption(10.0F);
        // 10 absorption soaks half of the 20 points, so 14 drops to 4 and the puppet survives.
        player.hurt(GENERIC, 20.0F);
        assertTrue(has(MECHAMARU));
        assertEquals(4.0F, player.m_21223_());

        // The lethal hit reports false. It ends the puppet, moves the player to MechaX/Y/Z,
        // dismounts it, zeroes its motion and restores 14.
        assertFalse(player.hurt(GENERIC, 100.0F));

        assertFalse(has(MECHAMARU));
        assertEquals(List.of(10.0D, 70.0D, 5.0D), List.of(player.x, player.y, player.z));
        assertNull(player.vehicle());
        assertEquals(Vec3.f_82478_, player.m_20184_());
        assertEquals(14.0F, player.m_21223_());
        assertEquals(List.of("[JJCCompat] Mechamaru puppet destroyed. Returned to main body."), chat());

        player.chat.clear();
        give(MECHAMARU, 0);
        // A death in the puppet is cancelled without downing, and the chat message differs from
        // the lethal-hit case.
        assertTrue(player.die(GENERIC));
        assertFalse(PlayerReviveServer.isBleeding(player));
        assertEquals(List.of("[JJCCompat] Mechamaru puppet ended. Returned to main body."), chat());
    }

    @Test
    void extraLifeSpendsOneLuckLevelAndOpensOneWindow() {
        give(LUCK, 2);
        player.setAbsorption(10.0F);
        // Not lethal, so the luck amplifier stays at 2.
        player.hurt(GENERIC, 25.0F);
        assertEquals(2, player.m_21124_(effect(LUCK)).m_19564_());
        assertEquals(5.0F, player.m_21223_());

        // The lethal hit spends one level (2 to 1), refreshes the duration to 600, writes
        // LuckLevel 1 and LuckRemainTicks 600 to NBT, and sets the value to 20.
        assertFalse(player.hurt(GENERIC, 25.0F));
        assertEquals(1, player.m_21124_(effect(LUCK)).m_19564_());
        assertEquals(600, player.m_21124_(effect(LUCK)).m_19557_());
        assertEquals(1.0D, data.m_128459_("LuckLevel"));
        assertEquals(600.0D, data.m_128459_("LuckRemainTicks"));
        assertEquals(20.0F, player.m_21223_());

        assertTrue(player.hurt(GENERIC, 5.0F));
        // Inside the window, a hit and a death are both blocked. The death still lowers the
        // amplifier to 0, yet the chat holds a single message.
        assertTrue(player.die(GENERIC));
        assertEquals(0, player.m_21124_(effect(LUCK)).m_19564_());
        assertEquals(List.of("[JJCCompat] Extra life consumed."), chat());

        // After 20 ticks the window is over: a 5-point hit goes through, and 20 becomes 15.
        tick(20);
        assertFalse(player.hurt(GENERIC, 5.0F));
        assertEquals(15.0F, player.m_21223_());
    }

    @Test
    void extraLifeSourcesAreSpentInOrderOneADeath() {
        give(LUCK, 0);
        // The sources are spent in this order, one per death: the luck effect with its remaining
        // ticks, then LuckRemainTicks on its own, then the gorilla effect, then triceratops. After
        // that, with both effects gone, the two Broken flags are set one at a time. A seventh
        // death finally downs the player.
        data.m_128347_("LuckRemainTicks", 100.0D);
        give("jujutsucrafts:effect_panda_gorilla", 0);
        give("jujutsucrafts:effect_panda_triceratops", 0);
        player.attach(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, new JujutsucraftModVariables.PlayerVariables());
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow()
                .PlayerCurseTechnique = 125.0D;

        player.m_21153_(3.0F);
        assertTrue(player.die(GENERIC));
        assertFalse(PlayerReviveServer.isBleeding(player));
        assertEquals(20.0F, player.m_21223_());
        assertFalse(has(LUCK));
        assertEquals(0.0D, data.m_128459_("LuckRemainTicks"));
        assertTrue(has("jujutsucrafts:effect_panda_gorilla"));

        data.m_128347_("LuckRemainTicks", 100.0D);
        // No luck effect is left here, yet nonzero LuckRemainTicks alone still spends a life,
        // zeroing both luck keys.
        player.die(GENERIC);
        assertEquals(0.0D, data.m_128459_("LuckLevel"));
        assertEquals(0.0D, data.m_128459_("LuckRemainTicks"));
        assertTrue(has("jujutsucrafts:effect_panda_gorilla"));

        player.die(GENERIC);
        assertFalse(has("jujutsucrafts:effect_panda_gorilla"));
        assertTrue(data.m_128471_("Panda1Broken") && !data.m_128471_("Panda2Broken"));
        player.die(GENERIC);
        assertFalse(has("jujutsucrafts:effect_panda_triceratops"));
        assertTrue(data.m_128471_("Panda2Broken"));

        data.m_128473_("Panda1Broken");
        data.m_128473_("Panda2Broken");
        // With both effects already gone and the flags cleared, Panda2Broken is set first, then
        // Panda1Broken.
        player.die(GENERIC);
        assertTrue(data.m_128471_("Panda2Broken") && !data.m_128471_("Panda1Broken"));
        player.die(GENERIC);
        assertTrue(data.m_128471_("Panda1Broken"));
        player.die(GENERIC);
        assertTrue(PlayerReviveServer.isBleeding(player));
    }

    @Test
    void downedTickSpendsAnExtraLife() {
        down();
        give(LUCK, 0);
        // One downed tick is enough to spend a luck level and stand the player up at 20.
        player.tick();
        assertFalse(PlayerReviveServer.isBleeding(player));
        assertEquals(20.0F, player.m_21223_());
        assertEquals(List.of("[JJCCompat] Extra life consumed."), chat());
    }

    @Test
    void lifecycleDropsWindowsAndPoseButKeepsTheSnapshot() {
        // Clone, respawn and logout each clear the forced pose and any open extra-life window, so
        // the 1-point hit afterwards is not blocked.
        for (Event event : List.of(new PlayerEvent.Clone(player), new PlayerEvent.PlayerRespawnEvent(player),
                new PlayerEvent.PlayerLoggedOutEvent(player))) {
            give(LUCK, 0);
            player.hurt(GENERIC, 25.0F);
            player.setForcedPose(Pose.SWIMMING);
            post(event);
            assertNull(player.getForcedPose());
            assertFalse(player.hurt(GENERIC, 1.0F));
        }
        player.setForcedPose(Pose.SWIMMING);
        player.logIn();
        assertNull(player.getForcedPose());

        player.m_21153_(14.0F);
        player.tick();
        // Logging out keeps the snapshot of 14, so entering the puppet afterwards at 5 still reads
        // 14.
        player.logOut();
        player.m_21153_(5.0F);
        give(MECHAMARU, 0);
        player.tick();
        assertEquals(14.0D, data.m_128459_("oldHealth"));
    }
}
