// Stand-in for Minecraft's Heightmap: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        /**
         * NO_LEAVES shares MOTION_BLOCKING's test; Minecraft's also excludes leaves.
         */
        MOTION_BLOCKING(s -> !s.getCollisionShape(null, null).isEmpty() || !s.getFluidState().isEmpty()), MOTION_BLOCKING_NO_LEAVES(MOTION_BLOCKING.isOpaque);
        private final Predicate<BlockState> isOpaque;
        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }
        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }
}
