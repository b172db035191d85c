// Stand-in for Mojang's GlStateManager: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor { ONE, SRC_ALPHA }
    public enum DestFactor { ONE, ZERO, ONE_MINUS_SRC_ALPHA }
}
