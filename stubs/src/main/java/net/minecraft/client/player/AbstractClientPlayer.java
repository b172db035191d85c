// Stand-in for Minecraft's AbstractClientPlayer: only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Every player gets this fixed wide skin; the game takes the skin from the player's profile
     * info.
     */
    private final PlayerSkin skin = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);
    public GameType gameMode = GameType.SURVIVAL;
    public AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }
    public PlayerSkin getSkin() { return skin; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
}
