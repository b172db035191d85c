/*
 * Registers the mod's blocks, armor materials, items, entity types, particle types and one sound
 * event through deferred registers, fills several creative tabs, and runs the server-side gameplay
 * hooks. The constructor attaches every register to the mod event bus and subscribes the game-bus
 * handlers: damage halving, death cancelling, a dimension-travel hook and a per-tick heartbeat.
 * Each server tick first advances the grimoire and world managers, then plays a cinematic around
 * any dying Ender Dragon while players are in the End, then, for each player, runs portal and
 * armor checks, a one-time first-join prologue and End-return tracking. Static maps keyed by
 * player UUID carry that per-player state from tick to tick, and onBossDefeated drains the saved
 * return points by teleporting those players home.
 */
package com.example;

import com.example.block.AstralInscriptionAltarBlock;
import com.example.block.RiftBeaconBlock;
import com.example.client.ExampleModClient;
import com.example.entity.AstralSpecterEntity;
import com.example.entity.OmegaBossEntity;
import com.example.entity.RiftGolemEntity;
import com.example.entity.RiftVfxEntity;
import com.example.item.AstralArmorHelper;
import com.example.item.AstralCodexItem;
import com.example.item.EmpoweredVoidCoreItem;
import com.example.item.GrimoireItem;
import com.example.item.GrimoireSpells;
import com.example.item.OmegaCoreItem;
import com.example.item.SimpleTooltipItem;
import com.example.item.UnstableRiftFragmentItem;
import com.example.item.VoidfangScytheItem;
import com.example.world.AstralEchoManager;
import com.example.world.CrimsonColosseumManager;
import com.example.world.RiftConvergenceManager;
import com.example.world.ShatteredSanctumManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod loader instantiates this once and passes the mod event bus to the constructor.
 * Everything else is static, so other classes reach the registered objects through the public
 * holders.
 */
@Mod(ExampleMod.MOD_ID)
public class ExampleMod {
    public static final String MOD_ID = "modid";

    /**
     * Deferred registers only collect suppliers. The objects are built when the register is
     * attached to the mod bus in the constructor, so calling get() on a holder before registration
     * has run fails.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    /**
     * Hardness 6 and blast resistance 1200. The block drops only when mined with the proper tool,
     * and every state emits light level 12.
     */
    public static final DeferredBlock<Block> ASTRAL_INSCRIPTION_ALTAR = BLOCKS.register("astral_inscription_altar",
            () -> new AstralInscriptionAltarBlock(BlockBehaviour.Properties.of().strength(6.0f, 1200f).requiresCorrectToolForDrops().lightLevel(s -> 12)));

    /**
     * Harder than the altar (8) and lit at 15, the maximum light level.
     */
    public static final DeferredBlock<Block> RIFT_BEACON = BLOCKS.register("rift_beacon",
            () -> new RiftBeaconBlock(BlockBehaviour.Properties.of().strength(8.0f, 1200f).requiresCorrectToolForDrops().lightLevel(s -> 15)));
    /**
     * Shared factory for the plain arena blocks. Each one gets blast resistance 1200 plus the
     * given hardness and sound. The Block is only constructed inside the supplier, when the
     * registry fires.
     */
    private static DeferredBlock<Block> registerColosseumBlock(String id, float hardness, SoundType soundType, int luminance) {
        return BLOCKS.register(id, () -> {
            BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                    .strength(hardness, 1200f)
                    .sound(soundType);
            // Light is set only for a positive luminance, so 0 keeps the default of no light. The
            // lambda captures the parameter, which is why it must stay effectively final.
            if (luminance > 0) props = props.lightLevel(s -> luminance);
            return new Block(props);
        });
    }

    /**
     * The building blocks differ only in these arguments: hardness 4.5 to 6.0, and only the
     * congealed blood block (2) and the brazier (15) give off light.
     */
    public static final DeferredBlock<Block> CRIMSON_ARENA_STONE = registerColosseumBlock("crimson_arena_stone", 4.5f, SoundType.STONE, 0);
    public static final DeferredBlock<Block> BLOOD_STAINED_STONE = registerColosseumBlock("blood_stained_stone", 4.5f, SoundType.STONE, 0);
    public static final DeferredBlock<Block> BLOOD_SOAKED_BRICKS = registerColosseumBlock("blood_soaked_bricks", 5.5f, SoundType.STONE, 0);
    public static final DeferredBlock<Block> CRIMSON_PILLAR = registerColosseumBlock("crimson_pillar", 5.5f, SoundType.STONE, 0);
    public static final DeferredBlock<Block> CONGEALED_BLOOD_BLOCK = registerColosseumBlock("congealed_blood_block", 2.5f, SoundType.NETHER_WART, 2);
    public static final DeferredBlock<Block> GILDED_BLOODSTONE = registerColosseumBlock("gilded_bloodstone", 6.0f, SoundType.GILDED_BLACKSTONE, 0);
    public static final DeferredBlock<Block> CRIMSON_BRAZIER = registerColosseumBlock("crimson_brazier", 5.0f, SoundType.METAL, 15);
    /**
     * Armor materials are registry objects in this game version, so the armor items below take
     * these holders rather than plain material instances.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(BuiltInRegistries.ARMOR_MATERIAL, MOD_ID);

    /**
     * Arguments in order: defense per slot, enchantability 20, equip sound, repair ingredient, one
     * texture layer named after the material, toughness 4.0 and knockback resistance 0.15. BODY is
     * the value used by animal body armor. Map.of throws on a duplicate key, so each slot may
     * appear only once.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ASTRAL_SOVEREIGN_MATERIAL = ARMOR_MATERIALS.register("astral_sovereign", () -> new ArmorMaterial(
            Map.of(
                    ArmorItem.Type.BOOTS, 4,
                    ArmorItem.Type.LEGGINGS, 7,
                    ArmorItem.Type.CHESTPLATE, 9,
                    ArmorItem.Type.HELMET, 4,
                    ArmorItem.Type.BODY, 12
            ),
            20,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(Items.NETHERITE_INGOT),
            java.util.List.of(
                    new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "astral_sovereign"))
            ),
            4.0f,
            0.15f
    ));

    /**
     * Same layout with lower defense, toughness 3.5, knockback resistance 0.10 and higher
     * enchantability 25. In this class only the crown helmet uses it.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> RIFTWALKER_CROWN_MATERIAL = ARMOR_MATERIALS.register("riftwalker_crown", () -> new ArmorMaterial(
            Map.of(
                    ArmorItem.Type.HELMET, 4,
                    ArmorItem.Type.BOOTS, 3,
                    ArmorItem.Type.LEGGINGS, 6,
                    ArmorItem.Type.CHESTPLATE, 8,
                    ArmorItem.Type.BODY, 11
            ),
            25,
            SoundEvents.ARMOR_EQUIP_GOLD,
            () -> Ingredient.of(Items.NETHERITE_INGOT),
            java.util.List.of(
                    new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "riftwalker_crown"))
            ),
            3.5f,
            0.10f
    ));

    /**
     * registerItem hands the given Properties to the item factory. registerSimpleBlockItem wraps a
     * block holder in a plain BlockItem under the id it is given.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    public static final DeferredItem<Item> OMEGA_CORE = ITEMS.registerItem("omega_core", OmegaCoreItem::new, new Item.Properties().stacksTo(1));

    /**
     * The registry id differs from the field name, so data files and commands use
     * grimoire_of_the_void. fireResistant stops the dropped item from burning in fire or lava.
     */
    public static final DeferredItem<Item> GRIMOIRE = ITEMS.registerItem("grimoire_of_the_void", GrimoireItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    /**
     * Block items reuse their block's id. Rarity only changes the colour of the item name.
     */
    public static final DeferredItem<BlockItem> ASTRAL_INSCRIPTION_ALTAR_ITEM = ITEMS.registerSimpleBlockItem("astral_inscription_altar", ASTRAL_INSCRIPTION_ALTAR, new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredItem<BlockItem> RIFT_BEACON_ITEM = ITEMS.registerSimpleBlockItem("rift_beacon", RIFT_BEACON, new Item.Properties().rarity(Rarity.EPIC));
    /**
     * The arena blocks' items use default properties: stack size 64 and common rarity.
     */
    public static final DeferredItem<BlockItem> CRIMSON_ARENA_STONE_ITEM = ITEMS.registerSimpleBlockItem("crimson_arena_stone", CRIMSON_ARENA_STONE, new Item.Properties());
    public static final DeferredItem<BlockItem> BLOOD_STAINED_STONE_ITEM = ITEMS.registerSimpleBlockItem("blood_stained_stone", BLOOD_STAINED_STONE, new Item.Properties());
    public static final DeferredItem<BlockItem> BLOOD_SOAKED_BRICKS_ITEM = ITEMS.registerSimpleBlockItem("blood_soaked_bricks", BLOOD_SOAKED_BRICKS, new Item.Properties());
    public static final DeferredItem<BlockItem> CRIMSON_PILLAR_ITEM = ITEMS.registerSimpleBlockItem("crimson_pillar", CRIMSON_PILLAR, new Item.Properties());
    public static final DeferredItem<BlockItem> CONGEALED_BLOOD_BLOCK_ITEM = ITEMS.registerSimpleBlockItem("congealed_blood_block", CONGEALED_BLOOD_BLOCK, new Item.Properties());
    public static final DeferredItem<BlockItem> GILDED_BLOODSTONE_ITEM = ITEMS.registerSimpleBlockItem("gilded_bloodstone", GILDED_BLOODSTONE, new Item.Properties());
    public static final DeferredItem<BlockItem> CRIMSON_BRAZIER_ITEM = ITEMS.registerSimpleBlockItem("crimson_brazier", CRIMSON_BRAZIER, new Item.Properties());
    /**
     * The § sequences are the game's colour and style codes inside the tooltip lines.
     */
    public static final DeferredItem<Item> ASTRAL_STARDUST = ITEMS.register("astral_stardust", () -> new SimpleTooltipItem(new Item.Properties().rarity(Rarity.RARE), true,
            "§bCelestial Reagent • Rift Convergence Drop",
            "§7• Use at §bAstral Inscription Altar §7to unlock §eSupernova Ray",
            "§7• Crafts Astral Sovereign gear, Runes & Empowered Void Core"));
    public static final DeferredItem<Item> UNSTABLE_RIFT_FRAGMENT = ITEMS.registerItem("unstable_rift_fragment", UnstableRiftFragmentItem::new, new Item.Properties().rarity(Rarity.EPIC));
    // Grimoire inscription runes
    public static final DeferredItem<Item> CLUSTER_RUNE = ITEMS.register("cluster_rune", () -> new SimpleTooltipItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE), true,
            "§6Grimoire Inscription Rune", "§7Use on an §bAstral Inscription Altar §7to upgrade §6Meteor Call§7:",
            "§7Impact spawns 3 homing mini-comets!"));
    /**
     * Every rune stacks to 16 and carries the same kind of three-line tooltip, differing only in
     * text.
     */
    public static final DeferredItem<Item> PHASING_RUNE = ITEMS.register("phasing_rune", () -> new SimpleTooltipItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE), true,
            "§bGrimoire Inscription Rune", "§7Use on an §bAstral Inscription Altar §7to upgrade §5Void Blink§7:",
            "§7Grants 1.5s invulnerability, resets fall speed & dual decoys!"));
    public static final DeferredItem<Item> EVENT_HORIZON_RUNE = ITEMS.register("event_horizon_rune", () -> new SimpleTooltipItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE), true,
            "§dGrimoire Inscription Rune", "§7Use on an §bAstral Inscription Altar §7to upgrade §9Singularity§7:",
            "§7Triggers a massive gravitational collapse detonation!"));

    // Astral Sovereign Set: 4-piece armor
    public static final DeferredItem<Item> ASTRAL_SOVEREIGN_HELMET = ITEMS.register("astral_sovereign_helmet", () -> new AstralArmorHelper(ASTRAL_SOVEREIGN_MATERIAL, ArmorItem.Type.HELMET, new Item.Properties()
            .durability(ArmorItem.Type.HELMET.getDurability(45)).rarity(Rarity.EPIC).fireResistant(),
            false));
    /**
     * getDurability multiplies the slot's vanilla base value by 45. The chestplate gets 16 × 45 =
     * 720, the leggings 15 × 45 = 675, the boots 13 × 45 = 585 and the helmet above 11 × 45 = 495.
     * The crown's factor of 50 gives 550.
     */
    public static final DeferredItem<Item> ASTRAL_SOVEREIGN_CHESTPLATE = ITEMS.register("astral_sovereign_chestplate", () -> new AstralArmorHelper(ASTRAL_SOVEREIGN_MATERIAL, ArmorItem.Type.CHESTPLATE, new Item.Properties()
            .durability(ArmorItem.Type.CHESTPLATE.getDurability(45)).rarity(Rarity.EPIC).fireResistant(),
            false));
    public static final DeferredItem<Item> ASTRAL_SOVEREIGN_LEGGINGS = ITEMS.register("astral_sovereign_leggings", () -> new AstralArmorHelper(ASTRAL_SOVEREIGN_MATERIAL, ArmorItem.Type.LEGGINGS, new Item.Properties()
            .durability(ArmorItem.Type.LEGGINGS.getDurability(45)).rarity(Rarity.EPIC).fireResistant(),
            false));
    public static final DeferredItem<Item> ASTRAL_SOVEREIGN_BOOTS = ITEMS.register("astral_sovereign_boots", () -> new AstralArmorHelper(ASTRAL_SOVEREIGN_MATERIAL, ArmorItem.Type.BOOTS, new Item.Properties()
            .durability(ArmorItem.Type.BOOTS.getDurability(45)).rarity(Rarity.EPIC).fireResistant(),
            false));

    // Voidfang Scythe: melee weapon
    public static final DeferredItem<Item> VOIDFANG_SCYTHE = ITEMS.register("voidfang_scythe", () -> new VoidfangScytheItem(new Item.Properties()
            .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -2.2f))
            .rarity(Rarity.EPIC).fireResistant()));

    /**
     * Single stack, epic rarity and fire resistant, like the other endgame items.
     */
    public static final DeferredItem<Item> EMPOWERED_VOID_CORE = ITEMS.registerItem("empowered_void_core", EmpoweredVoidCoreItem::new, new Item.Properties()
            .stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    
    // Crown of the Riftwalker: helmet
    public static final DeferredItem<Item> CROWN_OF_THE_RIFTWALKER = ITEMS.register("crown_of_the_riftwalker", () -> new AstralArmorHelper(RIFTWALKER_CROWN_MATERIAL, ArmorItem.Type.HELMET, new Item.Properties()
            .durability(ArmorItem.Type.HELMET.getDurability(50)).rarity(Rarity.EPIC).fireResistant(),
            true));

    // Mini Riftwalker Charm: Visual Trophy and Pet Companion
    public static final DeferredItem<Item> MINI_RIFTWALKER_CHARM = ITEMS.register("mini_riftwalker_charm", () -> new SimpleTooltipItem(new Item.Properties()
            .stacksTo(1).rarity(Rarity.EPIC).fireResistant(),
            true,
            "§6§lAscended Companion Trophy",
            "§dKeep in your hotbar or offhand to summon an",
            "§danimated Miniature Riftwalker pet beside your shoulder!",
            "§7Emotes & spins whenever you attack or cast spells."));

    /**
     * Single-stack rare item. It is offered in the ingredients tab below.
     */
    public static final DeferredItem<Item> ASTRAL_CODEX = ITEMS.registerItem("astral_codex", AstralCodexItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));


    // --- Entity registration ---
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);

    /**
     * sized sets the hitbox width and height in blocks, here 1.4 wide and 4.2 tall. build takes
     * the type's id string, which matches the registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OmegaBossEntity>> OMEGA_BOSS = ENTITY_TYPES.register("omega_boss",
            () -> EntityType.Builder.of(OmegaBossEntity::new, MobCategory.MONSTER)
                    .sized(1.4f, 4.2f)
                    .build("omega_boss"));

    /**
     * Roughly player-sized hitbox: 0.75 wide and 1.95 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AstralSpecterEntity>> ASTRAL_SPECTER = ENTITY_TYPES.register("astral_specter",
            () -> EntityType.Builder.of(AstralSpecterEntity::new, MobCategory.MONSTER)
                    .sized(0.75f, 1.95f)
                    .build("astral_specter"));

    /**
     * 1.35 wide and 2.75 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RiftGolemEntity>> RIFT_GOLEM = ENTITY_TYPES.register("rift_golem",
            () -> EntityType.Builder.of(RiftGolemEntity::new, MobCategory.MONSTER)
                    .sized(1.35f, 2.75f)
                    .build("rift_golem"));
    /**
     * MISC category, so it never counts toward monster spawn caps. clientTrackingRange is measured
     * in chunks, and updateInterval(1) sends its position to tracking clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RiftVfxEntity>> RIFT_VFX = ENTITY_TYPES.register("rift_vfx",
            () -> EntityType.Builder.<RiftVfxEntity>of(
                    RiftVfxEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)               // small hitbox anchor
                    .clientTrackingRange(12).updateInterval(1).build("rift_vfx"));
    // Spawn Eggs
    public static final DeferredItem<Item> OMEGA_BOSS_SPAWN_EGG = ITEMS.registerItem("omega_boss_spawn_egg",
            props -> new DeferredSpawnEggItem(OMEGA_BOSS, 0x0A0A28, 0x00E5FF, props));

    /**
     * DeferredSpawnEggItem takes the entity holder instead of the EntityType, so the egg can be
     * built before the entity register has run. The two ints are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> ASTRAL_SPECTER_SPAWN_EGG = ITEMS.registerItem("astral_specter_spawn_egg",
            props -> new DeferredSpawnEggItem(ASTRAL_SPECTER, 0x1A0B3B, 0x40EEFF, props));

    public static final DeferredItem<Item> RIFT_GOLEM_SPAWN_EGG = ITEMS.registerItem("rift_golem_spawn_egg",
            props -> new DeferredSpawnEggItem(RIFT_GOLEM, 0x161224, 0xD866FF, props));
    /**
     * Every type here passes true for its override-limiter flag. Client-side providers for them
     * are hooked up through ExampleModClient.registerParticles in the constructor.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, MOD_ID);

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOID_RUNE =
            PARTICLES.register("void_rune", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRAGON_FIRE =
            PARTICLES.register("dragon_fire", () -> new SimpleParticleType(true));
    // Mana spark particle
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MANA_SPARK =
            PARTICLES.register("mana_spark", () -> new SimpleParticleType(true));
    // Cosmic shard particle
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> COSMIC_SHARD =
            PARTICLES.register("cosmic_shard", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPELL_CIRCLE =
            PARTICLES.register("spell_circle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOUL_FROST =
            PARTICLES.register("soul_frost", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPAWN_AURA =
            PARTICLES.register("spawn_aura", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOID_RIFT =
            PARTICLES.register("void_rift", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MANA_SURGE =
            PARTICLES.register("mana_surge", () -> new SimpleParticleType(true));

    // --- Sound Events ---
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(
                    BuiltInRegistries.SOUND_EVENT, MOD_ID);
    /**
     * createVariableRangeEvent makes audible distance scale with volume. The id must match the
     * entry in the client's sound definitions.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DRAGONS_SOUL_MUSIC =
            SOUND_EVENTS.register("music.dragons_soul", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "music.dragons_soul")));
    /**
     * These particle entries are declared after the sound register but still go into PARTICLES.
     * Placement does not matter because every supplier is collected before registration.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> METEOR_SIGIL =
            PARTICLES.register("meteor_sigil", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> COSMIC_EMBER =
            PARTICLES.register("cosmic_ember", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ASTRAL_BLAST =
            PARTICLES.register("astral_blast", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GLACIAL_FROST =
            PARTICLES.register("glacial_frost", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ICE_SHARD =
            PARTICLES.register("ice_shard", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ARCANE_LENS =
            PARTICLES.register("arcane_lens", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHAOS_BEAM =
            PARTICLES.register("chaos_beam", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RIFT_SHADOW =
            PARTICLES.register("rift_shadow", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WARP_FLASH =
            PARTICLES.register("warp_flash", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VORTEX_SWIRL =
            PARTICLES.register("vortex_swirl", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLADE_GLINT =
            PARTICLES.register("blade_glint", () -> new SimpleParticleType(true));
    // Respawn point saved when a player comes back from the End
    public record PlayerSpawnLocation(ResourceKey<Level> dimension, BlockPos pos, float angle) {}
    /**
     * UUIDs of players seen in the End and not yet seen back in the Overworld. These maps live
     * only in memory, and nothing in this class writes them to disk.
     */
    private static final Set<UUID> playersInEnd = new HashSet<>();
    /**
     * Respawn points captured when a player returns from the End. onBossDefeated drains and clears
     * them all.
     */
    private static final Map<UUID, PlayerSpawnLocation> pendingSpawnReturns = new HashMap<>();
    /**
     * Overworld ticks counted before the prologue starts. A player's entry is removed when the
     * count reaches 65.
     */
    private static final Map<UUID, Integer> joinWaitTicks = new HashMap<>();
    /**
     * Current prologue tick per player. A key being present means that player's prologue is
     * running.
     */
    private static final Map<UUID, Integer> backstoryTicks = new HashMap<>();
    /**
     * The marker spawned for each running prologue, kept so it can be moved every tick and
     * discarded at the end.
     */
    private static final Map<UUID, ArmorStand> backstoryMarkers = new HashMap<>();
    /**
     * Added to the player as an entity tag, which is saved with player data. Unlike the maps
     * above, it survives restarts and stops a second prologue.
     */
    private static final String BACKSTORY_SEEN_TAG = "dragons_soul_backstory_seen";

    /**
     * Runs once at mod construction, which is why every deferred register is attached here before
     * the registry events fire.
     */
    public ExampleMod(IEventBus modEventBus) {
        // Wire up entity attributes creation
        modEventBus.addListener(ExampleMod::onAttributeCreate);

        // Register all deferred assets
        BLOCKS.register(modEventBus);
        ARMOR_MATERIALS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        PARTICLES.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        // Game-bus handlers below are instance method references bound to this single mod
        // instance.
        modEventBus.addListener(this::addCreative);

        // Register server tick heartbeat
        NeoForge.EVENT_BUS.addListener(this::onServerTick);

        // Aegis damage reduction and Cosmic Defiance death hook
        NeoForge.EVENT_BUS.addListener(this::onLivingDamage);
        // Runs for every living entity's death, but acts only on server players.
        NeoForge.EVENT_BUS.addListener(this::onLivingDeath);

        // End Gatekeeper dimension travel hook
        NeoForge.EVENT_BUS.addListener(EndGatekeeper::onTravelToDimension);

        // Client-side listeners
        if (FMLEnvironment.dist.isClient()) {
            // Behind the dist check so the client-only classes are never loaded on a dedicated
            // server.
            modEventBus.addListener(ExampleModClient::registerDimensionEffects);
            modEventBus.addListener(ExampleModClient::registerRenderers);
            modEventBus.addListener(ExampleModClient::registerParticles);
            modEventBus.addListener(ExampleModClient::registerPlayerLayers);
        }
    }

    // Aegis: halves all incoming damage for players while the spell is active
    private void onLivingDamage(LivingIncomingDamageEvent event) {
        // Only server players taking a positive amount are affected. For example, an incoming 10
        // becomes 5 while Aegis is active, and zero amounts pass through unchanged.
        if (event.getEntity() instanceof ServerPlayer sp && event.getAmount() > 0) {
            if (GrimoireSpells.isAegisActive(sp)) {
                event.setAmount(event.getAmount() * 0.5f);
            }
        }
    }

    // Astral Sovereign: Cosmic Defiance trigger on player death
    private void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (AstralArmorHelper.tryCosmicDefiance(sp)) {
                // Cancelling the death event keeps the player alive. This happens only when
                // tryCosmicDefiance returns true.
                event.setCanceled(true);
            }
        }
    }

    /**
     * Called once for each creative tab. Each key check adds its entries, in the listed order, to
     * that tab alone.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(OMEGA_BOSS_SPAWN_EGG);
            event.accept(ASTRAL_SPECTER_SPAWN_EGG);
            event.accept(RIFT_GOLEM_SPAWN_EGG);
        }
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(OMEGA_CORE);
            event.accept(GRIMOIRE);
            event.accept(VOIDFANG_SCYTHE);
            event.accept(ASTRAL_SOVEREIGN_HELMET);
            event.accept(ASTRAL_SOVEREIGN_CHESTPLATE);
            event.accept(ASTRAL_SOVEREIGN_LEGGINGS);
            event.accept(ASTRAL_SOVEREIGN_BOOTS);
            event.accept(CROWN_OF_THE_RIFTWALKER);
            event.accept(MINI_RIFTWALKER_CHARM);
        }
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ASTRAL_INSCRIPTION_ALTAR_ITEM);
            event.accept(RIFT_BEACON_ITEM);
        }
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(CRIMSON_ARENA_STONE_ITEM);
            event.accept(BLOOD_STAINED_STONE_ITEM);
            event.accept(BLOOD_SOAKED_BRICKS_ITEM);
            event.accept(CRIMSON_PILLAR_ITEM);
            event.accept(CONGEALED_BLOOD_BLOCK_ITEM);
            event.accept(GILDED_BLOODSTONE_ITEM);
            event.accept(CRIMSON_BRAZIER_ITEM);
        }
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(ASTRAL_STARDUST);
            event.accept(UNSTABLE_RIFT_FRAGMENT);
            event.accept(CLUSTER_RUNE);
            event.accept(PHASING_RUNE);
            event.accept(EVENT_HORIZON_RUNE);
            event.accept(EMPOWERED_VOID_CORE);
            event.accept(ASTRAL_CODEX);
        }
    }

    /**
     * Uses the Post phase, so this runs after the server has ticked its levels for the current
     * tick.
     */
    private void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        // --- Grimoire and world systems ---
        GrimoireSpells.tick(server);
        // The managers tick before the overworld check, so they still run on a tick where the
        // return below skips the rest.
        RiftConvergenceManager.tick(server);
        ShatteredSanctumManager.tick(server);
        CrimsonColosseumManager.tick(server);
        AstralEchoManager.tick(server);

        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        // getLevel returns null when the End is not loaded, and the null check below covers that
        // case.
        ServerLevel endWorld = server.getLevel(Level.END);

        // ── Ender Dragon Defeated Cinematic (only while players are in the End) ──
        if (endWorld != null && !endWorld.players().isEmpty()) {
            // A dragonDeathTime above zero means the dragon is in its death animation. The box
            // spans x and z from -250 to 250 and y from 0 to 256, so a dragon outside it gets no
            // cinematic. Checking for End players first skips this query when nobody is there.
            List<EnderDragon> dragons =
                    endWorld.getEntitiesOfClass(EnderDragon.class,
                            new AABB(-250, 0, -250, 250, 256, 250),
                            d -> d.dragonDeathTime > 0);
            for (EnderDragon dragon : dragons) {
                // Vanilla advances dragonDeathTime by one each tick up to 200, so its value serves
                // as the cinematic's clock and every exact-tick beat fires once per dragon.
                tickEnderDragonDefeatedCutscene(endWorld, dragon, dragon.dragonDeathTime);
            }
        }

        // ── Per-player logic ─────────────────────────────────────────────────────
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {

            // Portal proximity check (EndGatekeeper)
            EndGatekeeper.checkPlayerPortal(player);

            // Astral armor tick
            AstralArmorHelper.tickPlayerArmor(player);

            // ── First-join prologue tick ──
            handleFirstJoinBackstory(player);

            // Track End visits; on return to the Overworld, save the respawn point and start the ambush
            ResourceKey<Level> currentDim = player.level().dimension();
            // Players are marked on every tick spent in the End. The return branch needs a marked
            // player seen in the Overworld, so going from the End to the Nether keeps the mark
            // until the player later reaches the Overworld.
            if (currentDim == Level.END) {
                playersInEnd.add(player.getUUID());
            } else if (playersInEnd.contains(player.getUUID()) && currentDim == Level.OVERWORLD) {
                // Unmarking before the capture means the capture and the ambush run once per
                // return, not on every tick afterwards.
                playersInEnd.remove(player.getUUID());

                // Grab player spawn coordinates
                BlockPos bedPos = player.getRespawnPosition();
                // getRespawnPosition can be null when no bed or anchor is set. onBossDefeated then
                // falls back to the world spawn of the stored dimension.
                ResourceKey<Level> bedDim = player.getRespawnDimension();
                float bedAngle = player.getRespawnAngle();
                
                // A second return before any boss defeat overwrites the earlier entry for the same
                // UUID.
                pendingSpawnReturns.put(player.getUUID(), new PlayerSpawnLocation(bedDim, bedPos, bedAngle));
                // Called right after the return point is saved, so the point records where the
                // player respawned before the colosseum moves them.
                CrimsonColosseumManager.enterColosseumForAmbush(player);
            }
        }
    }

    // ── First Player Join Backstory ──
    // After a short wait in the Overworld, plays a one-time titled prologue with particles and sounds.
    private static void handleFirstJoinBackstory(ServerPlayer player) {
        // Dead or spectating players pause both the wait and any running prologue, because neither
        // counter advances while this returns early.
        if (player == null || !player.isAlive() || player.isSpectator()) return;

        UUID id = player.getUUID();
        // Start branch: taken only by players who lack the tag and have no prologue running.
        if (!player.getTags().contains(BACKSTORY_SEEN_TAG) && !backstoryTicks.containsKey(id)) {
            // Ticks spent outside the Overworld do not count, but the count already reached is
            // kept.
            if (player.level().dimension() != Level.OVERWORLD) return;

            int waited = joinWaitTicks.getOrDefault(id, 0) + 1;
            joinWaitTicks.put(id, waited);
            // For example, the counter reaches 65 on the 65th Overworld tick, about 3.25 seconds
            // at 20 ticks per second.
            if (waited < 65) return;

            joinWaitTicks.remove(id);
            // The tag is set when the prologue starts rather than when it ends, so a player who
            // logs out partway through is not shown it again.
            player.addTag(BACKSTORY_SEEN_TAG);
            // Starting at 0 and falling through means the code below runs on this same tick with t
            // = 1.
            backstoryTicks.put(id, 0);

            ServerLevel w = player.serverLevel();
            // Invisible, invulnerable, gravity-free marker kept 10 blocks above the player and
            // moved with them each tick. It is discarded when the prologue reaches tick 260 and is
            // never saved, so a prologue cut short by a logout leaves none in the world.
            ArmorStand marker = new ArmorStand(w, player.getX(), player.getY() + 10.0, player.getZ()) {
                @Override public boolean shouldBeSaved() { return false; }
            };
            marker.setInvisible(true);
            marker.setInvulnerable(true);
            marker.setNoGravity(true);
            marker.setCustomName(Component.literal("§0__ds_prologue__"));
            marker.setCustomNameVisible(false);
            // The marker is spawned into the player's current level. Only the Overworld reaches
            // this line, because of the dimension check above.
            w.addFreshEntity(marker);
            backstoryMarkers.put(id, marker);
        }

        Integer tObj = backstoryTicks.get(id);
        // No running prologue, so nothing more to do this tick.
        if (tObj == null) return;

        int t = tObj + 1;
        backstoryTicks.put(id, t);
        ServerLevel w = player.serverLevel();

        ArmorStand marker = backstoryMarkers.get(id);
        if (marker != null && marker.isAlive()) {
            marker.setPos(player.getX(), player.getY() + 10.0, player.getZ());
        }

        // Both effects are re-applied every tick with durations longer than one tick, so they
        // never lapse mid-prologue and fade out shortly after it ends. Amplifier 4 is Resistance
        // V, which blocks all damage in vanilla, and amplifier 3 is Slowness IV. The false flags
        // hide the effect particles and icon.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 30, 4, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 3, false, false));

        double px = player.getX(), py = player.getY(), pz = player.getZ();

        // Rotating rune ring around the player
        double ringAng = t * 0.14;
        // Four runes 90 degrees apart turn 0.14 rad per tick on a radius breathing between 2.8 and
        // 3.6. Their height climbs 0.08 per tick in a 30-tick cycle, from 0.2 up to 2.52 above the
        // feet. The mana sparks circle the opposite way at 70 percent of that radius.
        for (int i = 0; i < 4; i++) {
            double a = ringAng + i * Math.PI * 0.5;
            double r = 3.2 + Math.sin(t * 0.05) * 0.4;
            w.sendParticles(ExampleMod.VOID_RUNE.get(), px + Math.cos(a) * r, py + 0.2 + (t % 30) * 0.08,
                    pz + Math.sin(a) * r, 1, 0.0, 0.02, 0.0, 0.0);
            w.sendParticles(ExampleMod.MANA_SPARK.get(), px + Math.cos(-a) * (r * 0.7),
                    py + 1.2 + Math.sin(t * 0.1 + i) * 0.5, pz + Math.sin(-a) * (r * 0.7), 1, 0.0, 0.01, 0.0, 0.0);
        }
        // Fires at t = 10, 20, … 260, which is 26 circles at the player's feet over the full
        // prologue.
        if (t % 10 == 0) {
            w.sendParticles(ExampleMod.SPELL_CIRCLE.get(), px, py + 0.08, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Four beats, 65 ticks apart, at t = 5, 70, 135 and 200. Each title fades in for 10, stays
        // 50 and fades out for 10 ticks, 70 in all, so the next beat replaces it during the last 5
        // ticks of its fade.
        if (t == 5) {
            // A null player argument sends the sound to everyone near the position, the prologue
            // player included.
            w.playSound(null, px, py, pz, SoundEvents.PORTAL_TRIGGER, SoundSource.MASTER, 0.9f, 0.6f);
            w.playSound(null, px, py, pz, SoundEvents.BELL_RESONATE, SoundSource.MASTER, 1.5f, 0.6f);
            // The timing packet goes first so the title text that follows uses these durations.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§5§l✦ AN ANCIENT WHISPER ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§dA cold tremor ripples through the skies of this world...")));
        } else if (t == 70) {
            w.playSound(null, px, py, pz, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 0.8f, 0.55f);
            w.playSound(null, px, py, pz, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.MASTER, 2.0f, 0.7f);
            w.sendParticles(ExampleMod.VOID_RIFT.get(), px, py + 2.2, pz, 18, 1.8, 1.0, 1.8, 0.02);
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§9§l✦ THE SHADOW AT THE EDGE ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§fIn the dark expanse, a sovereign shape glides in isolation.")));
        } else if (t == 135) {
            w.playSound(null, px, py, pz, SoundEvents.WARDEN_HEARTBEAT, SoundSource.MASTER, 1.8f, 0.7f);
            w.playSound(null, px, py, pz, SoundEvents.BEACON_ACTIVATE, SoundSource.MASTER, 1.4f, 0.6f);
            w.sendParticles(ExampleMod.MANA_SURGE.get(), px, py + 1.5, pz, 24, 1.6, 1.2, 1.6, 0.04);
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§d§l✦ AN UNBROKEN SEAL ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§bSomething vast watches in silence behind the veil.")));
        } else if (t == 200) {
            w.playSound(null, px, py, pz, SoundEvents.END_PORTAL_SPAWN, SoundSource.MASTER, 0.9f, 0.7f);
            w.sendParticles(ExampleMod.ASTRAL_BLAST.get(), px, py + 1.5, pz, 12, 1.4, 0.8, 1.4, 0.05);
            // The last title gets a longer 15-tick fade-out, since nothing follows it.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§6§l✦ AN OMEN RECEDES ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§eWalk carefully, traveler. What sleeps beyond may soon awaken.")));
        }

        // After the last title at t = 200 the ring keeps running for 60 more ticks. Removing the
        // tick entry ends the prologue for good, because the tag blocks a restart.
        if (t >= 260) {
            backstoryTicks.remove(id);
            ArmorStand m = backstoryMarkers.remove(id);
            if (m != null && m.isAlive()) {
                // Only a marker that is still alive is discarded. The removal from the map above
                // happens either way.
                m.discard();
            }
        }
    }

    // ── Ender Dragon Defeated Cinematic ──────────────────────────────────────────
    // Driven by dragonDeathTime: spectral pillars and a rising soul stream every tick,
    // titles at ticks 10, 75 and 140, and a final burst at tick 190.
    private static void tickEnderDragonDefeatedCutscene(ServerLevel endWorld,
                                                        EnderDragon dragon,
                                                        int dt) {
        // All effects are centred 2.5 blocks above the dragon's current position, which moves as
        // the death animation drifts it.
        double dx = dragon.getX(), dy = dragon.getY() + 2.5, dz = dragon.getZ();

        // Every tick: towering spectral pillars around the death position
        for (int s = 0; s < 6; s++) {
            // Six spokes 60 degrees apart rotate 0.04 rad per tick. Their radii step by 0.35, from
            // 2.0 to 3.75.
            double ang = s * Math.PI / 3 + dt * 0.04;
            double r   = 2.0 + s * 0.35;
            double sx  = dx + Math.cos(ang) * r, sz = dz + Math.sin(ang) * r;
            for (int h = 0; h < 6; h++) {
                // Six layers spaced 3.5 apart reach 17.5 above the base. The dt % 10 term lifts
                // every layer by up to 2.7 and snaps back every 10 ticks, which makes the pillars
                // look like they rise.
                double sy = dy + h * 3.5 + (dt % 10) * 0.3;
                endWorld.sendParticles(ExampleMod.VOID_RIFT.get(), sx, sy, sz, 1, 0.08, 0.20, 0.08, 0.0);
                // Only layers 0, 2 and 4 get sparks, so each tick sends 36 rift particles and 18
                // sparks.
                if (h % 2 == 0)
                    endWorld.sendParticles(ExampleMod.MANA_SPARK.get(), sx, sy, sz, 1, 0.05, 0.10, 0.05, 0.01);
            }
        }

        // Soul stream travelling from the dragon's position toward the world centre
        double prog = Math.min(1.0, dt / 190.0);
        // The stream moves in a straight line from the dragon toward x 0.5, y 68, z 0.5 and arcs
        // up by sin(prog·π)·8. For example, at dt 95, prog is 0.5 and the stream sits midway, 8
        // blocks above the line. From dt 190 on it stays at the centre.
        double streamX = dx + (0.5 - dx) * prog;
        double streamY = dy + (68.0 - dy) * prog + Math.sin(prog * Math.PI) * 8.0;
        double streamZ = dz + (0.5 - dz) * prog;
        endWorld.sendParticles(ExampleMod.MANA_SURGE.get(),  streamX, streamY, streamZ, 4, 0.40, 0.40, 0.40, 0.02);
        endWorld.sendParticles(ExampleMod.COSMIC_EMBER.get(), streamX, streamY, streamZ, 3, 0.30, 0.30, 0.30, 0.03);

        // Beats at dt 10, 75 and 140 carry titles, and dt 190 carries the final burst. They are
        // compared for equality, so each fires on a single tick.
        if (dt == 10) {
            // RESPAWN_ANCHOR_DEPLETE and GENERIC_EXPLODE are holders here, so value() unwraps
            // them, while the other constants are plain sound events.
            endWorld.playSound(null, dx, dy, dz, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 4.0f, 0.6f);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 4.0f, 0.6f);
            // Titles go to every player in the End, not only to those near the dragon.
            for (ServerPlayer p : endWorld.players()) {
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§5§l✦ THE CROWN FALLS ✦")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§dThe monarch collapses... yet a strange resonance fills the sky.")));
            }
        } else if (dt == 75) {
            endWorld.playSound(null, dx, dy, dz, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 4.0f, 0.5f);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.CONDUIT_ACTIVATE, SoundSource.HOSTILE, 4.0f, 0.6f);
            endWorld.sendParticles(ExampleMod.ASTRAL_BLAST.get(), dx, dy + 2.0, dz, 25, 2.5, 2.0, 2.5, 0.08);
            for (ServerPlayer p : endWorld.players()) {
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§9§l✦ AN AWAKENING UNBOUND ✦")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§bThe released essence does not perish... it coalesces into the rift.")));
            }
        } else if (dt == 140) {
            endWorld.playSound(null, dx, dy, dz, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 4.0f, 0.5f);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.BELL_RESONATE, SoundSource.HOSTILE, 4.0f, 0.5f);
            for (ServerPlayer p : endWorld.players()) {
                // This title stays 60 ticks instead of 50 and fades out over 15.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 15));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§c§l✦ THE RIFT STIRS ✦")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§eA distant gaze turns toward the waking world. Step through when ready...")));
            }
        } else if (dt == 190) {
            // Only particles and a sound here, with no title. The wider spread and higher speed
            // make it the largest burst.
            endWorld.sendParticles(ExampleMod.ASTRAL_BLAST.get(), dx, dy + 1.0, dz, 40, 3.5, 2.5, 3.5, 0.15);
            endWorld.sendParticles(ExampleMod.WARP_FLASH.get(),  dx, dy + 1.0, dz, 30, 3.0, 2.0, 3.0, 0.10);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0f, 0.5f);
        }
    }


    /**
     * Sends every player recorded on return from the End back to the saved respawn point, shows a
     * title, then forgets every record.
     */
    public static void onBossDefeated(ServerLevel bossWorld) {
        // A null level or server makes this a no-op, and the records are kept for a later call.
        if (bossWorld == null || bossWorld.getServer() == null) return;
        
        ServerLevel overworld = bossWorld.getServer().overworld();

        // Iterate players waiting in the pending queue, extracting saved spawn coordinates
        for (java.util.Map.Entry<UUID, PlayerSpawnLocation> entry : pendingSpawnReturns.entrySet()) {
            // getPlayer returns null for a UUID that is not online.
            ServerPlayer player = bossWorld.getServer().getPlayerList().getPlayer(entry.getKey());
            // Offline or dead players are skipped here, and their entries are still removed by the
            // clear that follows, so they are not teleported later.
            if (player != null && player.isAlive()) {
                PlayerSpawnLocation loc = entry.getValue();
                // A null dimension, or one the server has no level for, falls back to the
                // Overworld. For example, a respawn point in an unloaded custom dimension sends
                // the player to the Overworld.
                ServerLevel targetWorld = (loc.dimension() != null)
                        ? bossWorld.getServer().getLevel(loc.dimension())
                        : overworld;
                if (targetWorld == null) targetWorld = overworld;

                if (loc.pos() != null) {
                    // The +0.5 offsets centre the player on the block and +0.1 lifts them just off
                    // it. The empty relative-flag set makes every coordinate absolute, the saved
                    // angle becomes the yaw, and pitch resets to 0.
                    player.teleportTo(targetWorld, loc.pos().getX() + 0.5, loc.pos().getY() + 0.1, loc.pos().getZ() + 0.5, java.util.Set.of(), loc.angle(), 0.0f);
                } else {
                    // Fallback to world default spawn if no bed exists
                    BlockPos worldSpawn = targetWorld.getSharedSpawnPos();
                    // Without a saved position the player lands one block above the target level's
                    // shared spawn, facing yaw 0.
                    player.teleportTo(targetWorld, worldSpawn.getX() + 0.5, worldSpawn.getY() + 1.0, worldSpawn.getZ() + 0.5, java.util.Set.of(), 0.0f, 0.0f);
                }

                // Clearing fall distance after the teleport keeps a fall that was in progress from
                // being turned into damage at the new spot.
                player.fallDistance = 0.0f;
                
                // Show return title
                player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
                // Each returning player gets their own title with a longer 70-tick stay and a
                // 20-tick fade-out.
                player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§6§l✦ SAFE AT LAST ✦")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§aThe dragon's spirit rests. You return to your sanctuary.")));
            }
        }
        
        // Reset map for future rounds
        pendingSpawnReturns.clear();
    }

    /**
     * Takes effect through the addListener call on the mod bus in the constructor.
     */
    @SubscribeEvent
    public static void onAttributeCreate(EntityAttributeCreationEvent event) {
        // A living entity type with no attribute set registered here cannot be spawned, so each
        // new mob type needs its own put call.
        event.put(OMEGA_BOSS.get(), OmegaBossEntity.createOmegaBossAttributes().build());
        event.put(ASTRAL_SPECTER.get(), AstralSpecterEntity.createAttributes().build());
        event.put(RIFT_GOLEM.get(), RiftGolemEntity.createAttributes().build());
    }
}
