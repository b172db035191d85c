// Stand-in for Minecraft's Minecraft: only the members this mod calls; tasks told to it run at the next client tick.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> pendingRunnables = new ArrayDeque<>();
    /**
     * Mojang's getInstance returns the instance its constructor stored. Here the first call
     * creates one, whose level and player stay null until they are set.
     */
    public static Minecraft getInstance() { if (instance == null) instance = new Minecraft(); return instance; }
    public SoundManager getSoundManager() { return soundManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public void tell(Runnable task) { pendingRunnables.add(task); }
    public void runAllTasks() { for (Runnable task; (task = pendingRunnables.poll()) != null; ) task.run(); }
}
