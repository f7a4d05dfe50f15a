// Example console: the host's part for one player in a level, one action a line on standard input.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import team.creative.playerrevive.server.PlayerReviveServer;

/**
 * Runs a text loop that drives one ServerPlayer in a new Level, starting at y 64 with JujutsuCraft
 * player variables attached, after ModLoader.load. Each nonblank line from standard input is split
 * on whitespace and passed to act, which does one of three things: calls a host method on the
 * player (tick, hurt, die, heal, respawn, login), posts a Forge event built from the player and
 * returns whether it ended cancelled, or sets effects, data, attributes or spawned entities
 * directly. state then prints one line with health, downed and bled-out status, position, flags,
 * effects, persistent data and entities. Bad numbers and unknown actions or effects print a
 * message instead. Chat sent to the player is echoed and cleared after every line.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        ModLoader.load();
        ServerPlayer player = new ServerPlayer(new Level());
        player.y = 64.0D;
        player.attach(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, new JujutsucraftModVariables.PlayerVariables());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                System.out.println(state(player, act(player, words, line.trim())));
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                System.out.println("a number is missing or bad: " + line.trim());
            } catch (IllegalArgumentException ex) {
                System.out.println(ex.getMessage());
            }
            player.chat.forEach(message -> System.out.println("chat: " + message.getString()));
            player.chat.clear();
        }
    }

    /** Does one action; returns whether the event it posted ended cancelled. */
    private static boolean act(ServerPlayer player, String[] words, String line) {
        return switch (words[0]) {
            case "tick" -> {
                for (int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1; ticks > 0; ticks--) {
                    player.tick();
                }
                yield false;
            }
            case "hurt" -> player.hurt(source(words, 2), Float.parseFloat(words[1]));
            case "die" -> player.die(source(words, 1));
            case "heal" -> player.heal(Float.parseFloat(words[1]));
            case "bleedout" -> PlayerReviveServer.bleedOut(player);
            case "command" -> MinecraftForge.EVENT_BUS.post(new CommandEvent(new ParseResults<>(
                    new CommandContextBuilder<>(new CommandSourceStack(player)), new StringReader(line.substring(7).trim()))));
            case "break" -> MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player));
            case "leftclick" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player));
            case "rightclick" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player));
            case "useitem" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
            case "attack" -> MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player));
            case "effect" -> {
                player.m_7292_(new MobEffectInstance(effect(words[1]), words.length > 3 ? Integer.parseInt(words[3]) : 600,
                        words.length > 2 ? Integer.parseInt(words[2]) : 0, false, true, true));
                yield false;
            }
            case "removeeffect" -> {
                player.m_21195_(effect(words[1]));
                yield false;
            }
            case "nbt" -> {
                if (words[2].equals("true") || words[2].equals("false")) {
                    player.getPersistentData().m_128379_(words[1], Boolean.parseBoolean(words[2]));
                } else if (words[2].matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?")) {
                    player.getPersistentData().m_128347_(words[1], Double.parseDouble(words[2]));
                } else {
                    player.getPersistentData().putString(words[1], words[2]);
                }
                yield false;
            }
            case "technique" -> {
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve()
                        .orElseThrow().PlayerCurseTechnique = Double.parseDouble(words[1]);
                yield false;
            }
            case "maxhealth" -> {
                player.m_21051_(Attributes.f_22276_).m_22100_(Double.parseDouble(words[1]));
                yield false;
            }
            case "motion" -> {
                player.m_20334_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                yield false;
            }
            case "fly" -> {
                player.m_150110_().f_35935_ = true;
                player.m_150110_().f_35936_ = true;
                yield false;
            }
            case "spawn" -> {
                spawn(player, words);
                yield false;
            }
            case "respawn" -> {
                player.respawn();
                yield false;
            }
            case "login" -> {
                player.logIn();
                yield false;
            }
            case "logout" -> {
                player.logOut();
                yield false;
            }
            default -> throw new IllegalArgumentException("unknown action: " + words[0]);
        };
    }

    /** Puts an entity of the type in the level, owned by the player unless another owner is given. */
    private static void spawn(ServerPlayer player, String[] words) {
        ResourceLocation id = new ResourceLocation(words[1]);
        if (ForgeRegistries.ENTITY_TYPES.getValue(id) == null) {
            ForgeRegistries.ENTITY_TYPES.register(id, new EntityType<>());
        }
        Entity entity = new Entity(ForgeRegistries.ENTITY_TYPES.getValue(id), player.m_9236_());
        entity.x = Double.parseDouble(words[2]);
        entity.y = Double.parseDouble(words[3]);
        entity.z = Double.parseDouble(words[4]);
        entity.getPersistentData().putString("OWNER_UUID", words.length > 5 ? words[5] : player.m_20149_());
        player.m_9236_().entities.add(entity);
    }

    private static DamageSource source(String[] words, int index) {
        return new DamageSource(new ResourceLocation(words.length > index ? words[index] : "minecraft:generic"));
    }

    private static MobEffect effect(String id) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id));
        if (effect == null) {
            throw new IllegalArgumentException("unknown effect: " + id);
        }
        return effect;
    }

    private static String state(ServerPlayer player, boolean cancelled) {
        PlayerReviveServer.Bleeding bleeding = PlayerReviveServer.getBleeding(player);
        List<String> effects = new ArrayList<>();
        player.activeEffects().forEach((effect, instance) -> effects.add(ForgeRegistries.MOB_EFFECTS.getKey(effect)
                + " " + instance.m_19564_() + " " + instance.m_19557_()));
        List<String> entities = player.m_9236_().entities.stream().map(entity -> ForgeRegistries.ENTITY_TYPES
                .getKey(entity.m_6095_()) + " at " + position(entity) + " owner " + entity.getPersistentData()
                .m_128461_("OWNER_UUID")).toList();
        return "health " + player.m_21223_() + "/" + player.m_21233_() + " | downed " + (bleeding != null)
                + " | bled out " + (bleeding != null && bleeding.bledOut()) + " | alive " + player.m_6084_()
                + " | position " + position(player) + " | motion " + player.m_20184_() + " | fall " + player.f_19789_
                + " | flying " + player.m_150110_().f_35935_ + " | may fly " + player.m_150110_().f_35936_
                + " | sprinting " + player.sprinting + " | effects " + effects + " | data " + player.getPersistentData()
                + " | entities " + entities + " | cancelled " + cancelled;
    }

    private static Vec3 position(Entity entity) {
        return new Vec3(entity.x, entity.y, entity.z);
    }
}
