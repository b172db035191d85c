// Stand-in for Minecraft's RelativeMovement: only the members this mod calls.
package net.minecraft.world.entity;

public enum RelativeMovement { X, Y, Z, Y_ROT, X_ROT }
