/*
 * Client-side code that runs camera cutscenes, draws HUD overlays, shakes the view and plays boss
 * music, along with helpers that register renderers, particles, sky effects and a player layer.
 * Each client tick, onClientTick scans around the local player for prologue marker armor stands,
 * dying ender dragons and the first OmegaBossEntity. It updates static flags and tick counters
 * from what it finds, and renderHud reads those same fields each frame to pick the letterbox and
 * text to draw. The camera is moved by placing the local player with moveCameraSmooth, and the
 * saved start positions put the player back when a boss cutscene ends. Shake and music state carry
 * across ticks in static fields.
 */
package com.example.client;

import com.example.ExampleMod;
import com.example.client.particle.AttackParticle;
import com.example.client.particle.CosmicShardParticle;
import com.example.client.particle.DragonFireParticle;
import com.example.client.particle.ManaSparkParticle;
import com.example.client.particle.SoulFrostParticle;
import com.example.client.particle.SpellCircleParticle;
import com.example.client.particle.VoidRuneParticle;
import com.example.entity.OmegaBossEntity;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * All state is static and shared between the tick handler and the render handler, and only the
 * end-of-cutscene branches in onClientTick reset it.
 */
@EventBusSubscriber(modid = "modid", value = Dist.CLIENT)
public class ExampleModClient {
    /**
     * True while the boss intro cutscene runs. It also hides the prologue and dragon overlays and
     * turns off footstep shake.
     */
    private static boolean inCutscene = false;
    private static boolean inDeathCutscene = false;
    /**
     * Copied from the boss each tick, and renderHud picks a stanza by the thresholds 65, 110 and
     * 155.
     */
    private static int deathCutsceneTickClient = 0;
    private static boolean inPrologueCutscene = false;
    /**
     * Counts ticks since prologue markers were first seen. It is reset on entry and on exit, and
     * it drives both the sway and the act thresholds 70, 135 and 200.
     */
    private static int prologueTickClient = 0;
    /**
     * Yaw at the moment the prologue began, and the sway swings 14 degrees either side of it.
     */
    private static float prologueBaseYaw = 0f;
    private static boolean inDragonDefeatCutscene = false;
    /**
     * Mirrors dragonDeathTime of the dying dragon, selecting act text at 65 and 130 and the shake
     * ticks.
     */
    private static int dragonDefeatTickClient = 0;
    /**
     * Player position when the intro began, where the dive phase ends and where the exit branch
     * teleports back to. It is nulled after the restore.
     */
    private static Vec3 initialPlayerPos = null;
    /**
     * Player position when the death cutscene began, used as the orbit's starting bearing and
     * restored on exit.
     */
    private static Vec3 deathInitialPlayerPos = null;
    private static Vec3 orbitExitPos = null;

    /**
     * Each flag marks that a phase's first tick has already snapped the camera, so the view cuts
     * into the phase instead of sweeping across the map. Both are cleared on entry and on exit.
     */
    private static boolean moonCutDone = false;
    private static boolean diveCutDone = false;
    /**
     * Same snap-once flag for the death cutscene.
     */
    private static boolean deathCutSnapped = false;

    /**
     * Clamps t to 0..1 and returns 3c² - 2c³, which has zero slope at both ends, so moves ease in
     * and out. For example, t 0.25 gives 0.15625 and t 0.5 gives 0.5. Inputs past the range hold
     * at 0 or 1, so a phase that runs longer stays at its end point.
     */
    private static double smoothStep(double t) {
        double c = Math.max(0.0, Math.min(1.0, t));
        return c * c * (3.0 - 2.0 * c);
    }

    /**
     * Places the player, which is the camera, at the given point and zeroes velocity so movement
     * code does not push it away. With snapPrev, the previous position and rotation equal the new
     * ones, so a frame never interpolates a streak across a cut. Otherwise the previous fields
     * keep the old pose, the frame blends from old to new, and rotation covers only rotLerp of the
     * remaining angle.
     */
    private static void moveCameraSmooth(Player player, double px, double py, double pz, float targetYaw,
                                         float targetPitch, boolean snapPrev, float rotLerp) {
        if (snapPrev) {
            player.xo = px; player.yo = py; player.zo = pz;
            player.setPos(px, py, pz);
            player.setDeltaMovement(0.0, 0.0, 0.0);
            player.yRotO = targetYaw; player.xRotO = targetPitch;
            player.setYRot(targetYaw); player.setXRot(targetPitch);
        } else {
            double oldX = player.getX();
            double oldY = player.getY();
            double oldZ = player.getZ();
            float oldYaw = player.getYRot();
            float oldPitch = player.getXRot();

            player.xo = oldX; player.yo = oldY; player.zo = oldZ;
            player.setPos(px, py, pz);
            player.setDeltaMovement(0.0, 0.0, 0.0);

            // wrapDegrees takes the short way round. From 170 toward -170 the difference wraps to
            // 20, so at 0.45 the next yaw is 179 instead of swinging back through 0. Pitch lerps
            // without wrapping.
            float nextYaw = oldYaw + Mth.wrapDegrees(targetYaw - oldYaw) * rotLerp;
            float nextPitch = oldPitch + (targetPitch - oldPitch) * rotLerp;

            // Setting the previous rotation to the old values lets rendering interpolate from the
            // old angle to the new one.
            player.yRotO = oldYaw;
            player.xRotO = oldPitch;
            player.setYRot(nextYaw);
            player.setXRot(nextPitch);
        }
    }
    /**
     * The single boss track instance, replaced when it has stopped or the phase changes and nulled
     * when music should stop.
     */
    private static SoundInstance bossMusicInstance = null;
    /**
     * Countdown for view jitter. A new trigger overwrites both the count and the intensity rather
     * than adding to them.
     */
    private static int shakeTicks = 0;
    private static float shakeIntensity = 0;
    /**
     * Last footstep index seen. Starting at -1 means the first non-negative index counts as a
     * change.
     */
    private static int lastStep = -1;
    private static boolean soundListenerRegistered = false;
    /**
     * Phase flag the current track was started with, and a mismatch restarts it at the other
     * pitch.
     */
    private static boolean lastMusicPhase3 = false;

    /**
     * Draws full-width bars barHeight tall at the top and bottom, each with a one-pixel accent row
     * on its inner edge: the top bar's last row and the bottom bar's first row.
     */
    private static void renderCinemaLetterbox(GuiGraphics guiGraphics, int screenW, int screenH, int barHeight, int accentColor) {
        guiGraphics.fill(0, 0, screenW, barHeight, 0xE605020A);
        guiGraphics.fill(0, barHeight - 1, screenW, barHeight, accentColor);

        guiGraphics.fill(0, screenH - barHeight, screenW, screenH, 0xE605020A);
        guiGraphics.fill(0, screenH - barHeight, screenW, screenH - barHeight + 1, accentColor);
    }

    /**
     * Draws a box centred horizontally near the bottom of the screen. Its top is at baseY - 6 and
     * its bottom at baseY + 50, with text rows at offsets 0, 10, 23, 34 and 44. With screenH 240,
     * baseY is 164 and the box spans 158 to 214.
     */
    private static void renderNarrativeBox(GuiGraphics guiGraphics, Minecraft client, int screenW, int screenH, Component header, Component line1, Component line2) {
        Component border = Component.literal("\u00a75\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u00a7r \u00a7b\u2726 \u00a79\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

        int titleW = client.font.width(header);
        int l1W = client.font.width(line1);
        int l2W = client.font.width(line2);
        int bW = client.font.width(border);

        // The border's width is included, so the box is never narrower than the rule lines.
        int maxTextW = Math.max(Math.max(titleW, l1W), Math.max(l2W, bW));

        int baseY = screenH - 76;

        // Padding is 14 on each side. With screenW 427 and maxTextW 300, integer division gives
        // left 49 and right 377.
        guiGraphics.fill((screenW - maxTextW - 28) / 2, baseY - 6, (screenW + maxTextW + 28) / 2, baseY + 50, 0xB8060312);

        guiGraphics.drawString(client.font, border, (screenW - bW) / 2, baseY, 0x00E5FF, true);
        guiGraphics.drawString(client.font, header, (screenW - titleW) / 2, baseY + 10, 0xFFFFFF, true);
        guiGraphics.drawString(client.font, line1, (screenW - l1W) / 2, baseY + 23, 0xFFFFFF, true);
        guiGraphics.drawString(client.font, line2, (screenW - l2W) / 2, baseY + 34, 0xFFFFFF, true);
        guiGraphics.drawString(client.font, border, (screenW - bW) / 2, baseY + 44, 0x00E5FF, true);
    }

    /**
     * Registers the sky renderer under this key, which must equal the effects id named in the
     * dimension type data.
     */
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ResourceLocation.fromNamespaceAndPath("modid", "crimson_colosseum"), new CrimsonColosseumSkyRenderer());
    }

    /**
     * Each holder is resolved with get() here, so the entity types must already be registered when
     * this runs.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ExampleMod.OMEGA_BOSS.get(), OmegaBossRenderer::new);
        event.registerEntityRenderer(ExampleMod.ASTRAL_SPECTER.get(), AstralMobRenderers.AstralSpecterRenderer::new);
        event.registerEntityRenderer(ExampleMod.RIFT_GOLEM.get(), AstralMobRenderers.RiftGolemRenderer::new);
        event.registerEntityRenderer(ExampleMod.RIFT_VFX.get(), RiftVfxRenderer::new);
    }

    /**
     * The first six types use their own factory classes. The rest share GenericFactory and differ
     * only in the numeric and boolean arguments, while the last argument is the same for all of
     * them.
     */
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ExampleMod.VOID_RUNE.get(), VoidRuneParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.DRAGON_FIRE.get(), DragonFireParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.MANA_SPARK.get(), ManaSparkParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.COSMIC_SHARD.get(), CosmicShardParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.SPELL_CIRCLE.get(), SpellCircleParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.SOUL_FROST.get(), SoulFrostParticle.Factory::new);

        event.registerSpriteSet(ExampleMod.SPAWN_AURA.get(), sp ->
                new AttackParticle.GenericFactory(sp, 2.2f, 40, 0.02f, true, true, 0xF000F0));
        event.registerSpriteSet(ExampleMod.VOID_RIFT.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.6f, 25, 0.0f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.MANA_SURGE.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.3f, 25, 0.03f, true, true, 0xF000F0));
        event.registerSpriteSet(ExampleMod.METEOR_SIGIL.get(), sp ->
                new AttackParticle.GenericFactory(sp, 3.2f, 45, 0.01f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.COSMIC_EMBER.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.5f, 25, 0.04f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.ASTRAL_BLAST.get(), sp ->
                new AttackParticle.GenericFactory(sp, 2.2f, 20, 0.06f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.GLACIAL_FROST.get(), sp ->
                new AttackParticle.GenericFactory(sp, 2.0f, 30, 0.02f, true, true, 0xF000F0));
        event.registerSpriteSet(ExampleMod.ICE_SHARD.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.5f, 25, 0.1f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.ARCANE_LENS.get(), sp ->
                new AttackParticle.GenericFactory(sp, 2.8f, 25, 0.03f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.CHAOS_BEAM.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.6f, 15, 0.0f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.RIFT_SHADOW.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.6f, 35, 0.01f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.WARP_FLASH.get(), sp ->
                new AttackParticle.GenericFactory(sp, 2.2f, 15, 0.06f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.VORTEX_SWIRL.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.5f, 30, 0.08f, false, true, 0xF000F0));
        event.registerSpriteSet(ExampleMod.BLADE_GLINT.get(), sp ->
                new AttackParticle.GenericFactory(sp, 1.1f, 20, 0.04f, true, true, 0xF000F0));
    }

    /**
     * Adds the grimoire layer to each player skin model's renderer, and the instanceof check skips
     * any renderer that is not a PlayerRenderer.
     */
    public static void registerPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends Player> renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.addLayer(new GrimoireFeatureRenderer(playerRenderer));
            }
        }
    }

    /**
     * Runs after the GUI is drawn and returns early with no world or player. Intro and death
     * overlays can draw together, while the prologue and dragon overlays are skipped whenever
     * either boss cutscene is active but can overlap each other.
     */
    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        GuiGraphics guiGraphics = event.getGuiGraphics();
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        int screenW = guiGraphics.guiWidth();
        int screenH = guiGraphics.guiHeight();

        // The intro title sits under the 26-pixel top bar, with rows at 28, 39, 52 and 63, each
        // centred by (screenW - width) / 2.
        if (inCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 26, 0xAA00E5FF);

            Component borderTop = Component.literal("\u00a79\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u00a7r \u00a7b\u25c6 \u00a75\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
            Component title = Component.literal("§b§l✦   §d§lD  R  A  G  O  N  S  '   S  O  U  L   §b§l✦");
            Component subtitle = Component.literal("§3§o—  THE CORRUPTED RIFTWALKER  —");
            Component borderBot = Component.literal("\u00a75\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u00a7r \u00a7b\u25c6 \u00a79\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

            int topW = client.font.width(borderTop);
            int titleW = client.font.width(title);
            int subW = client.font.width(subtitle);
            int botW = client.font.width(borderBot);

            guiGraphics.drawString(client.font, borderTop, (screenW - topW) / 2, 28, 0x00E5FF, true);
            guiGraphics.drawString(client.font, title, (screenW - titleW) / 2, 39, 0xFFFFFF, true);
            guiGraphics.drawString(client.font, subtitle, (screenW - subW) / 2, 52, 0xAA00FF, true);
            guiGraphics.drawString(client.font, borderBot, (screenW - botW) / 2, 63, 0x00E5FF, true);
        }

        if (inDeathCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 24, 0xAA9D4EDD);

            Component stanzaTitle, line1, line2;
            // Ticks 0–64 show the first stanza, 65–109 the second, 110–154 the third and 155
            // onward the last. Tick 120, for example, shows the third.
            if (deathCutsceneTickClient < 65) {
                stanzaTitle = Component.literal("§5§l✦  T H E   D R A G O N ' S   L A M E N T  ✦");
                line1 = Component.literal("§d\"You pierced the void, you slew the skies,");
                line2 = Component.literal("§7Where solitary monarchs rise...\"");
            } else if (deathCutsceneTickClient < 110) {
                stanzaTitle = Component.literal("§9§l✦  S T O L E N   R E A L M S  ✦");
                line1 = Component.literal("§b\"You chained our realm of obsidian spires,");
                line2 = Component.literal("§3And stole the spark of ancient fires...\"");
            } else if (deathCutsceneTickClient < 155) {
                stanzaTitle = Component.literal("§c§l✦  V E N G E F U L   G R I E F  ✦");
                line1 = Component.literal("§f\"A shattered soul, in wrathful grief,");
                line2 = Component.literal("§dSought in your world its grim relief...\"");
            } else {
                stanzaTitle = Component.literal("§a§l✦  T H E   S O U L   R E S T S  ✦");
                line1 = Component.literal("§e\"Now fade the scars... the rift grows still;");
                line2 = Component.literal("§aThe dragon sleeps upon the hill.\"");
            }
            renderNarrativeBox(guiGraphics, client, screenW, screenH, stanzaTitle, line1, line2);
        }

        // Acts change at prologue ticks 70, 135 and 200.
        if (inPrologueCutscene && !inCutscene && !inDeathCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 24, 0xAA7B2CBF);

            Component actTitle, line1, line2;
            if (prologueTickClient < 70) {
                actTitle = Component.literal("§5§l✦  P R O L O G U E :   T H E   F A D I N G   E C H O  ✦");
                line1 = Component.literal("§d\"Beyond the borders of the waking world, obsidian spires pierce the dark,\"");
                line2 = Component.literal("§7\"where solitary silence masks a slumber older than time...\"");
            } else if (prologueTickClient < 135) {
                actTitle = Component.literal("§9§l✦  T H E   S O L I T A R Y   S O V E R E I G N  ✦");
                line1 = Component.literal("§b\"Folk speak of the beast that circles the eternal void,\"");
                line2 = Component.literal("§3\"yet unseen threads bind its wings to a purpose not its own...\"");
            } else if (prologueTickClient < 200) {
                actTitle = Component.literal("§d§l✦  B E H I N D   T H E   V E I L  ✦");
                line1 = Component.literal("§f\"Deep within the heart of that distant sky lies a hidden slumber,\"");
                line2 = Component.literal("§d\"waiting for a fateful blow to fracture its quiet prison.\"");
            } else {
                actTitle = Component.literal("§6§l✦  T H E   O M E N   P A S S E S  ✦");
                line1 = Component.literal("§e\"Prepare your strength for the frontiers beyond.\"");
                line2 = Component.literal("§c\"For should the monarch fall... the silence will shatter.\"");
            }
            renderNarrativeBox(guiGraphics, client, screenW, screenH, actTitle, line1, line2);
        }

        // Acts change at dragon death ticks 65 and 130, and the last act holds from then on.
        if (inDragonDefeatCutscene && !inCutscene && !inDeathCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 24, 0xAAFF4D6D);

            Component actTitle, line1, line2;
            if (dragonDefeatTickClient < 65) {
                actTitle = Component.literal("§d§l✦  T H E   S I L E N C E   B R O K E N  ✦");
                line1 = Component.literal("§7\"The great beast dissolves into starlight upon the bedrock fountain...\"");
                line2 = Component.literal("§5\"Spectral threads unravel and snap across the void!\"");
            } else if (dragonDefeatTickClient < 130) {
                actTitle = Component.literal("§b§l✦  U N S E E N   T R E M O R S  ✦");
                line1 = Component.literal("§b\"Freed from mortal scale and bone, a hidden consciousness stirs.\"");
                line2 = Component.literal("§3\"A surging vortex of essence descends through the exit portal...\"");
            } else {
                actTitle = Component.literal("§c§l✦  T H E   P A T H   H O M E  ✦");
                line1 = Component.literal("§e\"The gateway hums with unfamiliar energy under the starlit sky.\"");
                line2 = Component.literal("§d\"Whatever was held captive in the void now awaits on the other side.\"");
            }
            renderNarrativeBox(guiGraphics, client, screenW, screenH, actTitle, line1, line2);
        }
    }

    /**
     * Steps run in a fixed order: prologue, dragon, intro, death, footsteps, music, then shake.
     * Applying shake last adds jitter on top of whatever rotation the cutscene code set this tick.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        // The flag is static and set before adding, so the listener is added once per game run,
        // not once per world. It stops every sound whose path contains ender_dragon.death, as well
        // as the built-in dragon death sound. Listeners hear of a sound before it has a channel, so
        // the stop is queued to run after the sound has started.
        if (!soundListenerRegistered) {
            soundListenerRegistered = true;
            client.getSoundManager().addListener((sound, soundSet, range) -> {
                if (sound.getLocation().getPath().contains("ender_dragon.death") || sound.getLocation().equals(SoundEvents.ENDER_DRAGON_DEATH.getLocation())) {
                    client.tell(() -> client.getSoundManager().stop(sound));
                }
            });
        }

        // Looks within 36 blocks of the player's box for armor stands whose custom name equals the
        // marker string, and the null check skips unnamed stands. The prologue lasts as long as
        // any match stays in range.
        List<ArmorStand> prologueMarkers = client.level.getEntitiesOfClass(ArmorStand.class, client.player.getBoundingBox().inflate(36.0),
                marker -> marker.getCustomName() != null && "§0__ds_prologue__".equals(marker.getCustomName().getString()));

        if (!prologueMarkers.isEmpty()) {
            // The counter reset and base yaw capture happen only on entry, so the sway centres on
            // where the player was already looking.
            if (!inPrologueCutscene) {
                inPrologueCutscene = true;
                prologueTickClient = 0;
                prologueBaseYaw = client.player.getYRot();
            }
            prologueTickClient++;
            // Pitch stays between -16 and -4, and each tick rotates 15% of the way toward the
            // targets. At tick 63, sin(1.575) is about 1, so the yaw target is base + 14.
            float targetYaw = prologueBaseYaw + (float)Math.sin(prologueTickClient * 0.025F) * 14.0F;
            float targetPitch = -10.0F + (float)Math.cos(prologueTickClient * 0.02F) * 6.0F;
            client.player.setYRot(Mth.rotLerp(0.15F, client.player.getYRot(), targetYaw));
            client.player.setXRot(Mth.lerp(0.15F, client.player.getXRot(), targetPitch));
        } else {
            if (inPrologueCutscene) {
                inPrologueCutscene = false;
                prologueTickClient = 0;
            }
        }

        // Takes the first dragon within 220 blocks whose death timer has started. No entry reset
        // is needed because the counter is read from the dragon itself.
        List<EnderDragon> dyingDragons = client.level.getEntitiesOfClass(EnderDragon.class, client.player.getBoundingBox().inflate(220.0), d -> d.dragonDeathTime > 0);
        if (!dyingDragons.isEmpty()) {
            EnderDragon dyingDragon = dyingDragons.get(0);
            inDragonDefeatCutscene = true;
            dragonDefeatTickClient = dyingDragon.dragonDeathTime;

            double dx = dyingDragon.getX() - client.player.getX();
            double dy = dyingDragon.getY() + 3.0 - client.player.getEyeY();
            double dz = dyingDragon.getZ() - client.player.getZ();
            double hDist = Math.sqrt(dx * dx + dz * dz);

            if (hDist > 1.0) {
                // Subtracting 90 converts the atan2 angle into Minecraft yaw, where 0 faces +Z. A
                // dragon straight along +Z gives atan2 = 90 and yaw 0. Pitch is negated because
                // negative pitch looks up. The aim skips when the dragon is within 1 block
                // horizontally.
                float targetYaw = (float)Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
                float targetPitch = (float)-Math.toDegrees(Math.atan2(dy, hDist));
                client.player.setYRot(Mth.rotLerp(0.10f, client.player.getYRot(), targetYaw));
                // Pitch is clamped to -65..45 before the 10% lerp.
                client.player.setXRot(Mth.lerp(0.10f, client.player.getXRot(), Mth.clamp(targetPitch, -65.0f, 45.0f)));
            }

            // Death ticks 15, 70, 130 and 185 each start 12 ticks of shake at 0.85.
            if (dragonDefeatTickClient == 15 || dragonDefeatTickClient == 70 || dragonDefeatTickClient == 130 || dragonDefeatTickClient == 185) {
                shakeTicks = 12;
                shakeIntensity = 0.85f;
            }
        } else {
            if (inDragonDefeatCutscene) {
                inDragonDefeatCutscene = false;
                dragonDefeatTickClient = 0;
            }
        }

        // Only the first boss within 180 blocks is used, and any others are ignored.
        List<OmegaBossEntity> nearbyBosses = client.level.getEntitiesOfClass(OmegaBossEntity.class, client.player.getBoundingBox().inflate(180.0), e -> true);
        OmegaBossEntity activeBoss = nearbyBosses.isEmpty() ? null : nearbyBosses.get(0);

        // The boss's cutscene tick drives three phases: orbit for ticks 0–64, a high flight for
        // 65–122, and a dive from 123 on.
        if (activeBoss != null && activeBoss.isCutsceneActive()) {
            int cTicks = activeBoss.getCutsceneTicks();
            boolean snapOrbit = false;

            // On entry the start position is saved, the phase snaps are cleared, first person is
            // forced, and snapOrbit makes the first orbit frame a cut.
            if (!inCutscene) {
                inCutscene = true;
                moonCutDone = false;
                diveCutDone = false;
                snapOrbit = true;
                initialPlayerPos = client.player.position();
                client.options.setCameraType(CameraType.FIRST_PERSON);
            }

            double bossCenterX = activeBoss.getX();
            double bossCenterY = activeBoss.getY() + 3.2;
            double bossCenterZ = activeBoss.getZ();

            // Over 64 ticks the eased t sweeps the angle from 0 to 4.16 rad, shrinks the radius
            // from 11 to 8.5, and raises height from 1.4 to 4.0 with a 0.4 bob. At cTicks 32, t is
            // 0.5, the angle is 2.08, the radius is 9.75 and py is about boss y + 3.48.
            if (cTicks <= 64) {
                double t = smoothStep(cTicks / 64.0);
                double angle = t * 4.16;
                double orbitRadius = 11.0 - t * 2.5;

                double px = bossCenterX + Math.cos(angle) * orbitRadius;
                double pz = bossCenterZ + Math.sin(angle) * orbitRadius;
                double py = activeBoss.getY() + 1.4 + t * 2.6 + Math.sin(cTicks * 0.06) * 0.4;

                if (client.level != null) {
                    // Keeps the camera at least 1.6 above the top motion-blocking block in its
                    // column, so it never sinks into terrain.
                    int ground = client.level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int)Math.floor(px), (int)Math.floor(pz));
                    if (py < ground + 1.6) py = ground + 1.6;
                }

                // Set every tick, so the player passes through blocks along the path.
                client.player.noPhysics = true;

                double dx = bossCenterX - px;
                // The eye position, not the feet, is aimed at a point 3.2 above the boss's feet.
                double dy = bossCenterY - (py + client.player.getEyeHeight());
                double dz = bossCenterZ - pz;
                double hDist = Math.sqrt(dx * dx + dz * dz);
                float targetYaw = (float)Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
                float targetPitch = (float)-Math.toDegrees(Math.atan2(dy, hDist));

                moveCameraSmooth(client.player, px, py, pz, targetYaw, targetPitch, snapOrbit, 0.45f);
                orbitExitPos = new Vec3(px, py, pz);

            } else if (cTicks <= 122) {
                // The first tick of this phase snaps into place. The camera starts 34 up and 26
                // toward -Z from the boss, then flies 36 blocks along a line raised 24 degrees
                // toward -Z. The fixed yaw 180 and pitch -24 look along that same line, so the
                // view moves forward. At tick 122 the camera ends about 48.6 up and 58.9 toward
                // -Z.
                boolean snapMoon = !moonCutDone;
                moonCutDone = true;

                double elevRad = Math.toRadians(24.0);
                double moonDirY = Math.sin(elevRad);
                double moonDirZ = -Math.cos(elevRad);
                double flyT = smoothStep((cTicks - 65) / 57.0);

                double px = bossCenterX;
                double py = activeBoss.getY() + 34.0 + moonDirY * (36.0 * flyT);
                double pz = bossCenterZ - 26.0 + moonDirZ * (36.0 * flyT);

                client.player.noPhysics = true;
                moveCameraSmooth(client.player, px, py, pz, 180.0f, -24.0f, snapMoon, 0.25f);

            } else {
                // Falls back to the current position if no start was saved. Over ticks 123–140 the
                // camera eases from 4.5 up and 6 toward +Z down to the saved start, and smoothStep
                // then holds it there. At tick 131 the ease is about 0.456, leaving offsets of
                // roughly 2.45 and 3.26.
                Vec3 init = (initialPlayerPos != null) ? initialPlayerPos : client.player.position();
                boolean snapDive = !diveCutDone;
                diveCutDone = true;

                double diveT = smoothStep((cTicks - 123) / 17.0);
                double px = init.x;
                double py = init.y + (1.0 - diveT) * 4.5;
                double pz = init.z + (1.0 - diveT) * 6.0;

                // Collision returns from tick 139 on, so the player settles normally at the start
                // before the scene ends.
                client.player.noPhysics = cTicks < 139;

                double dx = bossCenterX - px;
                double dy = bossCenterY - (py + client.player.getEyeHeight());
                double dz = bossCenterZ - pz;
                double hDist = Math.sqrt(dx * dx + dz * dz);
                float targetYaw = (float)Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
                float targetPitch = (float)-Math.toDegrees(Math.atan2(dy, hDist));

                // Snap instantly to the dive start pose on the first frame
                moveCameraSmooth(client.player, px, py, pz, targetYaw, targetPitch, snapDive, snapDive ? 1.0f : 0.45f);
            }

        } else if (inCutscene) {
            // On exit collision is turned back on, and the player is placed at the saved start
            // with matching previous fields, so no interpolation streak is drawn.
            inCutscene = false;
            moonCutDone = false;
            diveCutDone = false;
            client.player.noPhysics = false;
            if (initialPlayerPos != null) {
                client.player.setPos(initialPlayerPos.x, initialPlayerPos.y, initialPlayerPos.z);
                client.player.xo = initialPlayerPos.x;
                client.player.yo = initialPlayerPos.y;
                client.player.zo = initialPlayerPos.z;
                client.player.setDeltaMovement(0.0, 0.0, 0.0);
                initialPlayerPos = null;
            }
        }

        // Checked separately from the intro, so both branches run if the boss reports both
        // cutscenes.
        if (activeBoss != null && activeBoss.isDeathCutsceneActive()) {
            deathCutsceneTickClient = activeBoss.getDeathCutsceneTicks();

            // On entry the start position is saved, a snap is queued and first person is forced.
            if (!inDeathCutscene) {
                inDeathCutscene = true;
                deathCutSnapped = false;
                deathInitialPlayerPos = client.player.position();

                client.options.setCameraType(CameraType.FIRST_PERSON);
            }

            double bossCenterX = activeBoss.getX();
            double bossCenterY = activeBoss.getY() + 2.5;
            double bossCenterZ = activeBoss.getZ();

            // The orbit begins at the player's starting bearing from the boss. Its radius is the
            // horizontal distance clamped to 10..18, so 25 becomes 18 and 5 becomes 10. Under
            // 0.01, when the player stands on the centre, 12 is used.
            Vec3 origin = (deathInitialPlayerPos != null) ? deathInitialPlayerPos : client.player.position();
            double dx = origin.x - bossCenterX;
            double dz = origin.z - bossCenterZ;
            double baseAngle = Math.atan2(dz, dx);

            double currentDist = Math.sqrt(dx * dx + dz * dz);
            if (currentDist < 0.01) currentDist = 12.0;
            double camDist = Math.max(10.0, Math.min(18.0, currentDist));

            // The angle advances 0.012 rad per tick. Height rises 0.018 per tick and caps at 2.8
            // after about 156 ticks.
            double slowOrbitAngle = baseAngle + (deathCutsceneTickClient * 0.012);
            double camX = bossCenterX + Math.cos(slowOrbitAngle) * camDist;
            double camZ = bossCenterZ + Math.sin(slowOrbitAngle) * camDist;
            double camY = origin.y + Math.min(2.8, deathCutsceneTickClient * 0.018);

            if (client.level != null) {
                int ground = client.level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int)Math.floor(camX), (int)Math.floor(camZ));
                if (camY < ground + 1.6) camY = ground + 1.6;
            }

            client.player.noPhysics = true;

            double lookDx = bossCenterX - camX;
            double lookDy = bossCenterY - (camY + client.player.getEyeHeight());
            double lookDz = bossCenterZ - camZ;
            double hDist = Math.sqrt(lookDx * lookDx + lookDz * lookDz);
            float targetYaw = (float)Math.toDegrees(Math.atan2(lookDz, lookDx)) - 90.0f;
            float targetPitch = (float)-Math.toDegrees(Math.atan2(lookDy, hDist));

            // Only the first tick snaps, and later ticks turn 35% of the way toward the boss.
            boolean snapDeath = !deathCutSnapped;
            deathCutSnapped = true;

            moveCameraSmooth(client.player, camX, camY, camZ, targetYaw, targetPitch, snapDeath, snapDeath ? 1.0f : 0.35f);

        } else if (inDeathCutscene) {
            // Restores the saved position with matching previous fields and clears it, as the
            // intro exit does.
            inDeathCutscene = false;
            deathCutSnapped = false;
            client.player.noPhysics = false;
            if (deathInitialPlayerPos != null) {
                client.player.setPos(deathInitialPlayerPos.x, deathInitialPlayerPos.y, deathInitialPlayerPos.z);
                client.player.xo = deathInitialPlayerPos.x;
                client.player.yo = deathInitialPlayerPos.y;
                client.player.zo = deathInitialPlayerPos.z;
                client.player.setDeltaMovement(0.0, 0.0, 0.0);
                deathInitialPlayerPos = null;
            }
        }

        // Footstep shake runs only outside both boss cutscenes and while the walk animation is
        // moving. The step index is the truncated position × 1.5, so position 2.6 gives 3 and 2.7
        // gives 4. lastStep updates even when the player is too far away to shake.
        if (activeBoss != null && !inCutscene && !inDeathCutscene && activeBoss.walkAnimation.isMoving()) {
            int currentStep = (int) (activeBoss.walkAnimation.position() * 1.5f);
            if (currentStep != lastStep) {
                lastStep = currentStep;
                double dist = client.player.distanceTo(activeBoss);
                if (dist < 32.0) {
                    shakeTicks = 6;
                    // Intensity falls off linearly with a floor of 0.2: distance 16 gives 0.5, and
                    // 28 gives 0.2.
                    shakeIntensity = (float) Math.max(0.2, 1.0 - dist / 32.0);
                }
            }
        }

        // Music plays only while the boss is alive, not dying, outside the death cutscene and
        // within 125 blocks.
        boolean shouldPlayMusic = activeBoss != null && activeBoss.isAlive() && !activeBoss.isDeadOrDying() && !inDeathCutscene && client.player.distanceTo(activeBoss) < 125.0;
        if (shouldPlayMusic) {
            boolean p3 = activeBoss.isPhase3();
            // A track that has ended is no longer active, so it is replayed, which makes the music
            // loop. forUI plays without a world position, with pitch 1.12 in phase 3.
            if (bossMusicInstance == null || !client.getSoundManager().isActive(bossMusicInstance) || p3 != lastMusicPhase3) {
                if (bossMusicInstance != null) client.getSoundManager().stop(bossMusicInstance);
                lastMusicPhase3 = p3;
                bossMusicInstance = SimpleSoundInstance.forUI(ExampleMod.DRAGONS_SOUL_MUSIC.get(), p3 ? 1.12f : 1.0f, 1.0f);
                client.getSoundManager().play(bossMusicInstance);
            }
        } else {
            // Resetting the phase flag means the next start compares against a fresh value.
            if (bossMusicInstance != null) {
                client.getSoundManager().stop(bossMusicInstance);
                bossMusicInstance = null;
                lastMusicPhase3 = false;
            }
        }

        // Each tick adds up to ±0.7 × intensity degrees of pitch and ±0.45 × intensity of yaw.
        // These offsets are never undone, so they stay in the view direction.
        if (shakeTicks > 0) {
            shakeTicks--;
            float offsetPitch = (float) ((Math.random() - 0.5) * 1.4 * shakeIntensity);
            float offsetYaw = (float) ((Math.random() - 0.5) * 0.9 * shakeIntensity);
            client.player.setXRot(client.player.getXRot() + offsetPitch);
            client.player.setYRot(client.player.getYRot() + offsetYaw);
        }
    }
}
