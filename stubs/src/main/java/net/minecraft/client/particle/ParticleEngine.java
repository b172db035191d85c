// Stand-in for Minecraft's ParticleEngine: only the members this mod calls; sprite sets come from assets/<ns>/particles/<id>.json as the resource load reads them.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    private static final Pattern TEXTURES = Pattern.compile("\"textures\"\\s*:\\s*\\[([^\\]]*)\\]"), NAME = Pattern.compile("\"([a-z0-9_.-]+):([a-z0-9_./-]+)\"");
    public final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /**
     * Reads the particle JSON from the classpath at registration and fails at once if it is
     * missing or lists no textures; the game fills sprite sets during resource reload.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Particle " + id + " has no definition at " + path);
            Matcher list = TEXTURES.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Matcher m = NAME.matcher(list.find() ? list.group(1) : ""); m.find(); ) sprites.add(new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2))));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read " + path, e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("No textures listed for particle " + id + " in " + path);
        providers.put(type, registration.create(random -> sprites.get(random.nextInt(sprites.size()))));
    }
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) add(particle);
        return particle;
    }
    /**
     * Unbounded list; the game keeps a capped queue per render type that drops the oldest
     * particle.
     */
    public void add(Particle particle) { particles.add(particle); }
    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
