// Stand-in for Minecraft's Camera: only the members this mod calls (the mod only passes it through).
package net.minecraft.client;

public class Camera {}
