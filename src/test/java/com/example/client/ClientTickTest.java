/*
 * Steps the server and the client together, tick by tick, to check client-side cutscene behaviour.
 * It covers the boss intro and death camera orbits with their HUD captions, the prologue camera
 * sway near its armor-stand marker, the ender dragon death camera and its shake beats, and the
 * boss music and footstep shake. The static fields hold the single host, the client and the
 * current local player shared by all tests. Each test calls join first to get a fresh player, and
 * hud and noHud inspect what the HUD draws into a 320 by 240 graphics buffer.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.ExampleHost;

class ClientTickTest {
    static ExampleHost host;
    static Minecraft mc;
    /**
     * Replaced on every join call; the distance and position helpers always read the latest
     * player.
     */
    static LocalPlayer player;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(Dist.CLIENT);
        mc = Minecraft.getInstance();
    }

    // A fresh client player, after any camera shake left by an earlier test has run out.
    static void join(ResourceKey<Level> dimension, double x, double y, double z, float yaw) {
        player = ClientHost.join(dimension, "Witness");
        for (int i = 0; i < 12; i++) ClientHost.tick();
        // Placing the player after the settling ticks keeps the exact coordinates and yaw that
        // later assertions compare against.
        player.moveTo(x, y, z, yaw, 0F);
        // Third person is set so the tests can see a cutscene switch the camera to first person.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The server ticks first in each step, so the client tick sees the state the server
            // just produced.
            host.server.tickServer();
            ClientHost.tick();
        }
    }

    // The HUD's text, after checking its letterbox bars and their accent lines.
    static String hud(int bar, int accent) {
        GuiGraphics g = ClientHost.renderHud(320, 240);
        // Each array is {x1, y1, x2, y2, color}: a top bar and its accent on the bar's last row,
        // then a bottom bar and its accent on that bar's first row. Example with bar 24: top 0 to
        // 24 with accent 23 to 24, bottom 216 to 240 with accent 216 to 217.
        for (int[] fill : List.of(new int[]{0, 0, 320, bar, 0xE605020A}, new int[]{0, bar - 1, 320, bar, accent}, new int[]{0, 240 - bar, 320, 240, 0xE605020A}, new int[]{0, 240 - bar, 320, 241 - bar, accent}))
            assertTrue(g.fills.stream().anyMatch(f -> Arrays.equals(f, fill)), "letterbox");
        // Joining with newlines lets contains match a caption on any line.
        return String.join("\n", g.strings);
    }

    static void noHud() {
        GuiGraphics g = ClientHost.renderHud(320, 240);
        // Outside a cutscene the HUD layer must draw neither fills nor text.
        assertTrue(g.fills.isEmpty() && g.strings.isEmpty());
    }

    /**
     * Horizontal distance only, so height differences during the orbit do not count.
     */
    static double distanceXZ(OmegaBossEntity boss) { return Math.hypot(player.getX() - boss.getX(), player.getZ() - boss.getZ()); }

    static List<Double> position() { return List.of(player.getX(), player.getY(), player.getZ()); }

    /**
     * Only instances of the mod's music sound are counted, so other playing sounds are ignored.
     */
    static List<SoundInstance> music() { return mc.getSoundManager().playing.stream().filter(s -> s.getLocation().equals(ExampleMod.DRAGONS_SOUL_MUSIC.get().getLocation())).toList(); }

    @Test
    void bossIntroAndDeathCutscenesMoveTheCameraAndShowTheirCaptions() {
        // The player starts 20 blocks east of where the boss will stand, facing yaw 90.
        join(Level.OVERWORLD, 20.5, 64, 0.5, 90F);
        ServerLevel level = host.server.overworld();
        OmegaBossEntity onServer = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), level);
        onServer.moveTo(0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(onServer);
        OmegaBossEntity boss = ClientHost.track(onServer);
        tick(30);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        assertTrue(player.noPhysics);
        // Expected orbit radius is 11 - 2.5 * 0.5 = 9.75 blocks, within a tolerance of one block.
        assertEquals(11.0 - 2.5 * 0.5, distanceXZ(boss), 1.0, "orbiting the boss");
        // A bar height of 26 and the cyan accent set the intro letterbox apart from the death,
        // prologue and dragon ones, which use 24.
        assertTrue(hud(26, 0xAA00E5FF).contains("§3§o—  THE CORRUPTED RIFTWALKER  —"));
        assertEquals(1F, music().get(0).getPitch());
        // 30 + 110 = 140 ticks after the boss was added, by which point the intro must be over.
        tick(110);
        assertFalse(boss.isCutsceneActive());
        assertEquals(List.of(20.5, 64.0, 0.5), position(), "back where the intro found the player");
        assertFalse(player.noPhysics);
        noHud();

        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // 5000 damage is far above the 900 maximum health checked in the registration test, so
        // this one hit kills the boss.
        onServer.hurt(level.damageSources().generic(), 5000F);
        tick(1);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        // The player was 20 blocks away, so the death orbit clamps the distance to 18.
        assertEquals(18.0, distanceXZ(boss), 0.01, "the death orbit keeps the player's distance, at most 18");
        assertTrue(music().isEmpty(), "the music stops when the boss dies");
        String[] stanzas = {"T H E   D R A G O N ' S   L A M E N T", "S T O L E N   R E A L M S", "V E N G E F U L   G R I E F", "T H E   S O U L   R E S T S"};
        for (int i = 0; i < 4; i++) {
            // Counting the tick above, the captions are checked at 61, 106, 151 and 196 ticks
            // after the killing hit.
            tick(i == 0 ? 60 : 45);
            assertTrue(hud(24, 0xAA9D4EDD).contains(stanzas[i]), stanzas[i] + " at death tick " + boss.getDeathCutsceneTicks());
        }
        // 236 ticks after the hit the boss must be gone and the player restored to the starting
        // spot.
        tick(40);
        assertTrue(boss.isRemoved());
        assertEquals(List.of(20.5, 64.0, 0.5), position());
        noHud();
    }

    @Test
    void prologueSwaysTheCameraWhileItsMarkerIsNear() {
        // The marker is looked up within 12 blocks of this server player, and the client player is
        // put at the same coordinates.
        ServerPlayer newcomer = host.join("Newcomer");
        join(Level.OVERWORLD, newcomer.getX(), newcomer.getY(), newcomer.getZ(), 30F);
        tick(65);
        ArmorStand marker = host.server.overworld().getEntitiesOfClass(ArmorStand.class, newcomer.getBoundingBox().inflate(12), a -> true).get(0);
        ClientHost.track(marker);
        String[] acts = {"P R O L O G U E", "S O L I T A R Y   S O V E R E I G N", "B E H I N D   T H E   V E I L", "T H E   O M E N   P A S S E S"};
        int[] at = {20, 100, 150, 210};
        // t holds the previous checkpoint, so each step advances by the gap between checkpoints:
        // 20, 80, 50 and 60 ticks, reaching 20, 100, 150 and 210 after the marker lookup.
        for (int i = 0, t = 0; i < 4; t = at[i++]) {
            tick(at[i] - t);
            assertTrue(hud(24, 0xAA7B2CBF).contains(acts[i]), acts[i]);
            // Yaw must stay within 14 degrees of the starting 30, and pitch between -16 and -2,
            // where negative pitch looks up.
            assertTrue(Math.abs(player.getYRot() - 30F) <= 14F && player.getXRot() < -2F && player.getXRot() > -16F, "sway around the starting yaw, looking up");
        }
        assertTrue(player.getYRot() != 30F);
        // 260 ticks after the lookup the marker must be removed and the HUD empty.
        tick(50);
        assertTrue(marker.isRemoved());
        noHud();
        float yaw = player.getYRot();
        // Five more ticks with an unchanged yaw show the sway has stopped.
        tick(5);
        assertEquals(yaw, player.getYRot(), "the camera is free again");
    }

    @Test
    void dyingDragonTurnsTheCameraAndShakesItOnItsBeats() {
        join(Level.END, 0.5, 64, 0.5, 0F);
        // Plays the vanilla dragon death sound directly and expects it to be gone after one client
        // tick.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ENDER_DRAGON_DEATH, 1F, 1F));
        ClientHost.tick();
        assertTrue(mc.getSoundManager().playing.isEmpty(), "the vanilla dragon death sound is silenced");
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(host.server.getLevel(Level.END));
        dragon.moveTo(0.5, 110, 0.5, 0, 0);
        dragon.level().addFreshEntity(dragon);
        ClientHost.track(dragon);
        tick(1);
        noHud();
        dragon.setHealth(0F);
        dragon.die(dragon.damageSources().generic());
        tick(15);
        assertTrue(hud(24, 0xAAFF4D6D).contains("T H E   S I L E N C E   B R O K E N"));
        // The dragon is straight above the player, so no aim is applied; with no shake yet, yaw
        // and pitch are still exactly zero.
        assertEquals(List.of(0F, 0F), List.of(player.getYRot(), player.getXRot()), "no aim with the dragon overhead, no shake before tick 15");
        tick(1);
        assertTrue(player.getYRot() != 0F || player.getXRot() != 0F, "shake at death tick 15");
        // Moves the dragon 40 blocks east and well above the player, so the camera should turn to
        // yaw -90, which faces positive X.
        dragon.setPos(40.5, 90, 0.5);
        tick(85);
        assertEquals(-90F, player.getYRot(), 3F, "facing the dragon to the east");
        assertEquals(-34.5F, player.getXRot(), 3F, "looking up at it");
        assertTrue(hud(24, 0xAAFF4D6D).contains("U N S E E N   T R E M O R S"));
        // 40 more ticks bring the last caption; discarding the dragon must then clear the HUD.
        tick(40);
        assertTrue(hud(24, 0xAAFF4D6D).contains("T H E   P A T H   H O M E"));
        dragon.discard();
        tick(1);
        noHud();
    }

    @Test
    void bossNearbyPlaysMusicAndShakesTheCameraWithItsFootsteps() {
        // The player stands 16 blocks west of the boss's spawn point, within the music range
        // checked below.
        join(Level.OVERWORLD, 0.5, 64, 0.5, 0F);
        OmegaBossEntity onServer = ExampleMod.OMEGA_BOSS.get().create(host.server.overworld());
        onServer.moveTo(16.5, 64, 0.5, 0, 0);
        onServer.setNoGravity(true);
        onServer.level().addFreshEntity(onServer);
        for (int i = 0; i < 141; i++) host.server.tickServer(); // past its intro, before the client sees it
        onServer.setNoAi(true);
        OmegaBossEntity boss = ClientHost.track(onServer);
        tick(5);
        assertEquals(1, music().size());
        assertEquals(1F, music().get(0).getPitch());
        // The boss has not moved yet, so the camera must be exactly level.
        assertEquals(List.of(0F, 0F), List.of(player.getYRot(), player.getXRot()), "no shake while the boss stands still");
        // Giving the boss horizontal velocity is what triggers the footstep shake.
        onServer.setDeltaMovement(0.3, 0, 0);
        tick(3);
        assertTrue(player.getYRot() != 0F || player.getXRot() != 0F, "footsteps shake the camera");

        // Saving, setting Phase3 and loading switches the boss's phase without dealing damage.
        CompoundTag saved = onServer.saveWithoutId(new CompoundTag());
        saved.putBoolean("Phase3", true);
        onServer.load(saved);
        tick(1);
        // Exactly one instance at pitch 1.12 shows the old track was stopped rather than layered.
        assertEquals(List.of(1.12F), music().stream().map(SoundInstance::getPitch).toList(), "phase 3 restarts the music faster");
        onServer.setDeltaMovement(0, 0, 0);
        tick(1);
        // 130 blocks away is past the 125-block cutoff; moving back to 100 blocks must start the
        // music again.
        player.moveTo(boss.getX() - 130, 64, 0.5, 0F, 0F);
        tick(1);
        assertTrue(music().isEmpty(), "stopped beyond 125 blocks");
        player.moveTo(boss.getX() - 100, 64, 0.5, 0F, 0F);
        tick(1);
        assertEquals(1, music().size());
        // Removing the boss must stop the music even while the player is in range.
        onServer.discard();
        tick(1);
        assertTrue(music().isEmpty());
    }
}
