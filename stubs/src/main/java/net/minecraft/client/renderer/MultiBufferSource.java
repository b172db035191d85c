// Stand-in for Minecraft's MultiBufferSource: only the members this mod calls; BufferSource keeps one recording buffer per RenderType; fetching another type ends the last type's batch, as the game's shared buffer does.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private RenderType last;
        @Override public BufferBuilder getBuffer(RenderType type) {
            if (last != null && last != type) buffers.get(last).building = false;
            last = type;
            BufferBuilder builder = buffers.computeIfAbsent(type, t -> new BufferBuilder(VertexFormat.Mode.QUADS, t.format()));
            builder.building = true;
            return builder;
        }
    }
}
