// Stand-in for Minecraft's VoxelShape: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box;
    VoxelShape(AABB box) { this.box = box; }
    public boolean isEmpty() { return box == null; }
    public double max(Direction.Axis axis) { return box == null ? Double.NEGATIVE_INFINITY : axis.choose(box.maxX, box.maxY, box.maxZ); }
    public AABB bounds() { return box; }
}
