// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one and its box size; registered under its id. */
public class EntityType<T extends Entity> {
    /**
     * Only these types are registered here, each with the vanilla box size but with eyes always at
     * 85% of its height. In Minecraft several types, such as the spider, set their own eye height,
     * and the slime's box grows with its size.
     */
    public static final EntityType<Allay> ALLAY = register("allay", Allay::new, 0.35F, 0.6F);
    public static final EntityType<Axolotl> AXOLOTL = register("axolotl", Axolotl::new, 0.75F, 0.42F);
    public static final EntityType<Bat> BAT = register("bat", Bat::new, 0.5F, 0.9F);
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, 1.375F, 0.5625F);
    public static final EntityType<Camel> CAMEL = register("camel", Camel::new, 1.7F, 2.375F);
    public static final EntityType<Cat> CAT = register("cat", Cat::new, 0.6F, 0.7F);
    public static final EntityType<ChestBoat> CHEST_BOAT = register("chest_boat", ChestBoat::new, 1.375F, 0.5625F);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6F, 1.7F);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", EnderMan::new, 0.6F, 2.9F);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, 0.25F, 0.25F);
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, 0.25F, 0.25F);
    public static final EntityType<Fox> FOX = register("fox", Fox::new, 0.6F, 0.7F);
    public static final EntityType<Frog> FROG = register("frog", Frog::new, 0.5F, 0.5F);
    public static final EntityType<Ghast> GHAST = register("ghast", Ghast::new, 4.0F, 4.0F);
    public static final EntityType<Goat> GOAT = register("goat", Goat::new, 0.9F, 1.3F);
    public static final EntityType<Hoglin> HOGLIN = register("hoglin", Hoglin::new, 1.3965F, 1.4F);
    public static final EntityType<Horse> HORSE = register("horse", Horse::new, 1.3965F, 1.6F);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4F, 2.7F);
    public static final EntityType<Llama> LLAMA = register("llama", Llama::new, 0.9F, 1.87F);
    public static final EntityType<MushroomCow> MOOSHROOM = register("mooshroom", MushroomCow::new, 0.9F, 1.4F);
    public static final EntityType<Mule> MULE = register("mule", Mule::new, 1.3965F, 1.6F);
    public static final EntityType<Panda> PANDA = register("panda", Panda::new, 1.3F, 1.25F);
    public static final EntityType<Parrot> PARROT = register("parrot", Parrot::new, 0.5F, 0.9F);
    public static final EntityType<Phantom> PHANTOM = register("phantom", Phantom::new, 0.9F, 0.5F);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, 0.9F, 0.9F);
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, 0.6F, 1.95F);
    public static final EntityType<PolarBear> POLAR_BEAR = register("polar_bear", PolarBear::new, 1.4F, 1.4F);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, 0.4F, 0.5F);
    public static final EntityType<Ravager> RAVAGER = register("ravager", Ravager::new, 1.95F, 2.2F);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, 0.9F, 1.3F);
    public static final EntityType<Shulker> SHULKER = register("shulker", Shulker::new, 1.0F, 1.0F);
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, 0.6F, 1.99F);
    public static final EntityType<SkeletonHorse> SKELETON_HORSE = register("skeleton_horse", SkeletonHorse::new, 1.3965F, 1.6F);
    public static final EntityType<Slime> SLIME = register("slime", Slime::new, 0.52F, 0.52F);
    public static final EntityType<Sniffer> SNIFFER = register("sniffer", Sniffer::new, 1.9F, 1.75F);
    public static final EntityType<SnowGolem> SNOW_GOLEM = register("snow_golem", SnowGolem::new, 0.7F, 1.9F);
    public static final EntityType<Spider> SPIDER = register("spider", Spider::new, 1.4F, 0.9F);
    public static final EntityType<Squid> SQUID = register("squid", Squid::new, 0.8F, 0.8F);
    public static final EntityType<Strider> STRIDER = register("strider", Strider::new, 0.9F, 1.7F);
    public static final EntityType<Vex> VEX = register("vex", Vex::new, 0.4F, 0.8F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9F, 2.9F);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<ZombieHorse> ZOMBIE_HORSE = register("zombie_horse", ZombieHorse::new, 1.3965F, 1.6F);
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager", ZombieVillager::new, 0.6F, 1.95F);
    /** Players are made by the client, not by their type. */
    public static final EntityType<Player> PLAYER = Registry.register(BuiltInRegistries.ENTITY_TYPE, "player",
            new EntityType<Player>(null, 0.6F, 1.8F, 1.62F));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;

    public EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** Eyes at 85% of the height, as for most vanilla types. */
    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory, width, height, height * 0.85F));
    }

    /** A new entity of this type in the level, or null for a type that cannot be made this way. */
    public T create(Level level) {
        // Minecraft also returns null when the type is not enabled by the level's feature flags;
        // this stub skips that check.
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
