package com.welvalix.freshaction.molang;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.mixin.CooldownInstanceAccessor;
import com.welvalix.freshaction.mixin.FireworkRocketAccessor;
import com.welvalix.freshaction.mixin.ItemCooldownsAccessor;
import com.welvalix.freshaction.render.InteractionPoses;
import com.welvalix.freshaction.render.LanternSwing;
import com.welvalix.freshaction.runtime.EntityStates;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.TamableAnimal;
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
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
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
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinArmPose;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.FoodOnAStickItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * {@code q.*} and {@code query.*} implementations, answered from Minecraft
 * state. Queries without a counterpart here read a neutral constant so
 * expressions gated on them still resolve.
 */
public final class Queries {
    /**
     * A holder of static members only, so it is never instantiated.
     */
    private Queries() {
    }

    /**
     * Query names already reported as unsupported. resolve uses Set.add returning false to log
     * each unknown name only once per run.
     */
    private static final Set<String> WARNED = new HashSet<>();

    /**
     * Evaluates argument i as a number, reading a missing argument as 0. For example, q.position
     * with no argument reads axis 0.
     */
    static double arg(Env e, Expr[] a, int i) {
        return i < a.length ? a[i].eval(e) : 0;
    }

    /** A query argument as a string: string literals as-is, numbers unwrapped. */
    static String argString(Env e, Expr[] a, int i) {
        // A missing argument reads as an empty string, and callers treat that as "no name" rather
        // than as an error.
        if (i >= a.length) return "";
        Object o = a[i].evalObj(e);
        if (o instanceof String s) return s;
        double d = Nodes.num(o);
        // Whole numbers print without a decimal part, so a slot written as 0 or 0.0 becomes "0"
        // and matches the string slot cases. 2.5 stays "2.5".
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static double flag(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * The fraction of a tick since the last game tick. It is used to interpolate between the
     * previous-tick values (the fields ending in O) and the current values.
     */
    static float partial(Env e) {
        return e.partialTick;
    }

    // ==== Helpers ====
    static String typeId(Entity en) {
        // The registry id of the entity type with its namespace, for example a pig gives
        // "minecraft:pig".
        return BuiltInRegistries.ENTITY_TYPE.getKey(en.getType()).toString();
    }

    /** {@link #typeId}, but modded mounts map to the vanilla id of the type they extend. */
    static String rideTypeId(Entity v) {
        String id = typeId(v);
        // Vanilla mounts keep their own id, and only ids from other namespaces fall through to the
        // class checks below.
        if (id.startsWith("minecraft:")) return id;
        // The order of these checks matters. Llama and Mule subclass AbstractChestedHorse, and
        // Camel subclasses AbstractHorse, so they must match before the broader donkey and horse
        // branches catch them.
        if (v instanceof Llama) return "minecraft:llama";
        if (v instanceof Camel) return "minecraft:camel";
        if (v instanceof SkeletonHorse) return "minecraft:skeleton_horse";
        if (v instanceof ZombieHorse) return "minecraft:zombie_horse";
        if (v instanceof Mule) return "minecraft:mule";
        if (v instanceof AbstractChestedHorse) return "minecraft:donkey";
        if (v instanceof AbstractHorse) {
            // A modded horse that fits no narrower class is guessed from its id path. For example
            // "somemod:bone_steed_skeleton" contains "skeleton" and becomes
            // "minecraft:skeleton_horse", while a path with none of the keywords becomes
            // "minecraft:horse".
            String path = id.substring(id.indexOf(':') + 1);
            if (path.contains("skeleton")) return "minecraft:skeleton_horse";
            if (path.contains("zombie")) return "minecraft:zombie_horse";
            if (path.contains("mule")) return "minecraft:mule";
            if (path.contains("donkey")) return "minecraft:donkey";
            return "minecraft:horse";
        }
        if (v instanceof Strider) return "minecraft:strider";
        if (v instanceof Pig) return "minecraft:pig";
        // Every Boat subclass collapses to the two generic boat ids, and chest boats are told
        // apart by class.
        if (v instanceof Boat b) return b instanceof ChestBoat ? "minecraft:chest_boat" : "minecraft:boat";
        if (v instanceof AbstractMinecart) return "minecraft:minecart";
        return id;
    }

    /**
     * Adds the minecraft namespace when none is given, so "pig" becomes "minecraft:pig" and
     * "mymod:x" stays as it is.
     */
    static String withNs(String s) {
        return s.indexOf(':') < 0 ? "minecraft:" + s : s;
    }

    /**
     * The stack shown in {@code en}'s {@code slot}, resolved through item
     * aliases. A hand slot reads empty while the other hand aims a bow or
     * crossbow and this one does not.
     */
    static ItemStack slot(LivingEntity en, String slot) {
        // Slot names compare case-insensitively. Each hand has four spellings, and the number
        // strings come from argString.
        String sl = slot.toLowerCase();
        boolean main = sl.equals("slot.weapon.mainhand") || sl.equals("main_hand")
                || sl.equals("mainhand") || sl.equals("0");
        boolean off = sl.equals("slot.weapon.offhand") || sl.equals("off_hand")
                || sl.equals("offhand") || sl.equals("1");
        // Reads the real stack first, because the aiming check below has to see the unaliased
        // stack in both hands.
        ItemStack raw = rawSlot(en, slot);
        if ((main || off) && !raw.isEmpty()) {
            // The other hand goes through mainHand for the main hand, so an armour piece being
            // equipped counts as empty there as well.
            ItemStack other = main ? en.getOffhandItem() : mainHand(en);
            // Hides the idle hand's item while the other hand draws a bow or holds a charged
            // crossbow. For example, with a sword in the main hand and a drawn bow in the off
            // hand, the main hand reads empty. If both hands aim, both stay visible.
            if (aiming(en, other) && !aiming(en, raw)) return ItemStack.EMPTY;
        }
        return alias(en, raw);
    }

    /** Is this stack being drawn, or (as a crossbow, aliased or not) charged? */
    static boolean aiming(LivingEntity en, ItemStack raw) {
        // Empty stacks never aim, which also keeps alias and the registry lookups away from empty
        // input.
        if (raw.isEmpty()) return false;
        ItemStack aliased = alias(en, raw);
        // Identity comparison: only this exact stack object counts as in use, so an equal copy in
        // the other hand does not.
        boolean using = en.isUsingItem() && en.getUseItem() == raw;
        // A crossbow counts as aiming while it is loading or once loaded. An item aliased to
        // "crossbow#charged" reads as charged through its placeholder stack even when it is not in
        // use.
        if (aliased.getItem() instanceof CrossbowItem) return using || CrossbowItem.isCharged(aliased);
        return aliased.getItem() instanceof BowItem && using;
    }

    /** Materialised placeholder stacks for the configured item aliases. */
    private static final Map<String, ItemStack> ALIAS_STACKS = new HashMap<>();

    /**
     * Is {@code s} the item {@code en} is using right now? An item without a
     * use animation also counts while it is the mainhand during an attack swing.
     */
    static boolean inUse(LivingEntity en, ItemStack s) {
        // The entity may be null when isSpear(ItemStack) calls through aliasTarget, and then
        // nothing counts as in use.
        if (en == null || s.isEmpty()) return false;
        // Compares identity with the stack in the hand that is being used, so a duplicate stack in
        // the other hand is not reported.
        if (en.isUsingItem()) return en.getItemInHand(en.getUsedItemHand()) == s;
        // Items that have their own use animation, such as food or bows, count only through real
        // use and never through a swing.
        if (s.getUseAnimation() != UseAnim.NONE) return false;
        // Tool-like items count as "in use" during the attack window that attacking keeps, so
        // item_use_aliases also apply to them while they swing.
        return s == en.getMainHandItem() && attacking(en);
    }

    // Per-entity mainhand attack swing: [start ns, last swingTime].
    private static final Map<LivingEntity, long[]> ATTACKS = new WeakHashMap<>();

    /** True while {@code en} swings its main hand, and for 0.8s after that swing started. */
    static boolean attacking(LivingEntity en) {
        // Uses wall-clock nanoseconds rather than game ticks, so the 0.8s window runs even while
        // the game is paused.
        long now = System.nanoTime();
        long[] times = ATTACKS.get(en);
        // Only main-hand swings are tracked. An off-hand swing leaves the record alone and just
        // reads out the remaining window.
        if (en.swinging && en.swingingArm == InteractionHand.MAIN_HAND) {
            // A fresh record starts on first sight, when swingTime drops (a new swing began), or
            // when a stale record meets a swing at time 0. This keeps a held-down attack from
            // stretching one old start time forever.
            if (times == null || en.swingTime < times[1]
                    || (now - times[0] > 800_000_000L && en.swingTime == 0)) {
                ATTACKS.put(en, times = new long[]{now, en.swingTime});
            }
            // Remembers the current swingTime so that the next call can notice it dropping.
            times[1] = en.swingTime;
            return true;
        }
        // After the swing ends, stays true until 800ms after it started. A swing starting at t
        // reads true up to t+0.8s, then false.
        return times != null && now - times[0] < 800_000_000L;
    }

    /**
     * Resolves {@code s} through the configured item aliases to a placeholder
     * stack of the target item; without a usable alias, {@code s} itself.
     */
    static ItemStack alias(LivingEntity en, ItemStack s) {
        // Null and empty targets both mean "no alias", so the stack keeps its own identity and is
        // returned unchanged.
        String to = aliasTarget(en, s);
        if (to == null || to.isEmpty()) return s;
        // One placeholder stack is cached per target id and shared by every caller and entity.
        // Unknown ids cache EMPTY, so they are parsed only once.
        ItemStack a = ALIAS_STACKS.computeIfAbsent(to, t -> {
            // "#charged" = the target item loaded with an arrow.
            boolean charged = t.endsWith("#charged");
            // Strips the 8-character "#charged" suffix before parsing, so
            // "minecraft:crossbow#charged" looks up "minecraft:crossbow".
            ResourceLocation rl = ResourceLocation.tryParse(charged ? t.substring(0, t.length() - 8) : t);
            if (rl != null && BuiltInRegistries.ITEM.containsKey(rl)) {
                ItemStack st = new ItemStack(BuiltInRegistries.ITEM.get(rl));
                if (charged)st.set(DataComponents.CHARGED_PROJECTILES,
                        ChargedProjectiles.of(new ItemStack(Items.ARROW)));
                return st;
            }
            // An unparseable or unregistered target caches EMPTY, and the check below then falls
            // back to the original stack.
            return ItemStack.EMPTY;
        });
        // A cached EMPTY means the alias could not be resolved, so the caller gets the real stack
        // rather than an empty hand.
        return a.isEmpty() ? s : a;
    }

    /**
     * The alias target id for {@code s} held by {@code en}, or null. While the
     * item is in use, {@code item_use_aliases} applies first; then
     * {@code item_aliases}, the built-in rules and, with 3D lanterns, the torch.
     */
    public static String aliasTarget(LivingEntity en, ItemStack s) {
        // Empty stacks never alias, so empty hands resolve to EMPTY unchanged.
        if (s.isEmpty()) return null;
        AnimConfig cfg = AnimConfig.get();
        String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
        // item_use_aliases win only while inUse holds, which includes the attack-swing window for
        // items with no use animation.
        if (inUse(en, s)) {
            String u = cfg.item_use_aliases.get(id);
            if (u != null && !u.isEmpty()) return u;
        }
        // A config entry, even an empty one, shadows the built-in rule. An empty string there
        // turns a built-in alias off, because the return below maps empty to null.
        String h = cfg.item_aliases.get(id);
        if (h == null) h = BUILTIN_RULES.get(id);
        // A lantern animates like a torch when 3D lanterns are on.
        if (h == null && cfg.lantern_3d && LanternSwing.isLantern(s)) return "minecraft:torch";
        // Normalises empty strings to null, so callers only ever see null or a non-empty id.
        return h != null && !h.isEmpty() ? h : null;
    }

    /**
     * Built-in alias pairs for modded items; an entry in {@link AnimConfig}'s
     * {@code item_aliases} takes precedence. A {@code #charged} suffix aliases to
     * the target item loaded with an arrow.
     */
    static final Map<String, String> BUILTIN_RULES = Map.of(
            "netherexp:treacherous_torch", "minecraft:torch",
            "netherexp:shotgun_fist", "minecraft:crossbow#charged",
            "netherexp:pump_charge_shotgun", "minecraft:crossbow#charged",
            "cold_sweat:soulspring_lamp", "minecraft:torch");

    /** Per-entity snapshot of the four armour slots: [signature, pieces worn, last equip ns]. */
    private static final Map<LivingEntity, Object[]> ARMOR_SEEN = new WeakHashMap<>();

    /**
     * Time of the last armour change for {@code en} that added or replaced a
     * piece (removing one does not count); {@link Long#MIN_VALUE} if none seen.
     */
    static long lastArmorEquip(LivingEntity en) {
        // The signature joins the four armour ids with "|", using "-" for an empty slot. For
        // example, a lone iron helmet gives "minecraft:iron_helmet|-|-|-|".
        StringBuilder sig = new StringBuilder();
        int worn = 0;
        for (EquipmentSlot es : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = en.getItemBySlot(es);
            if (!piece.isEmpty()) worn++;
            sig.append(piece.isEmpty() ? "-" : BuiltInRegistries.ITEM.getKey(piece.getItem()).toString()).append('|');
        }
        // The snapshot holds [signature String, worn Integer, last-equip Long], so the casts below
        // depend on this exact layout.
        Object[] seen = ARMOR_SEEN.get(en);
        if (seen == null) {
            // The first sighting records the current armour without stamping a time, so armour an
            // entity already wears when first drawn never counts as just equipped.
            ARMOR_SEEN.put(en, new Object[]{sig.toString(), worn, Long.MIN_VALUE});
            return Long.MIN_VALUE;
        }
        // Only a changed signature updates the snapshot. Calling every frame with unchanged armour
        // keeps the old timestamp.
        if (!seen[0].equals(sig.toString())) {
            // Stamps the time only when the piece count stayed equal or grew. Swapping iron for a
            // diamond chestplate (2 to 2) stamps, but taking the helmet off (2 to 1) only updates
            // the snapshot.
            if (worn >= (Integer) seen[1]) seen[2] = System.nanoTime();
            seen[0] = sig.toString();
            seen[1] = worn;
        }
        return (Long) seen[2];
    }

    /** True when {@code en}'s armour added/replaced a piece within the last {@code withinNanos}. */
    static boolean armorJustEquipped(LivingEntity en, long withinNanos) {
        long t = lastArmorEquip(en);
        // MIN_VALUE is checked first so that the subtraction never overflows on the "never seen"
        // marker.
        return t != Long.MIN_VALUE && System.nanoTime() - t < withinNanos;
    }

    /**
     * {@code en}'s mainhand, or {@link ItemStack#EMPTY} when it holds a piece of
     * humanoid armour and armour was equipped within the last 0.9s.
     */
    static ItemStack mainHand(LivingEntity en) {
        ItemStack h = en.getMainHandItem();
        // Calling armorJustEquipped also refreshes the armour snapshot. An armour piece still held
        // in the hand right after an equip reads empty, which hides it during the equip gesture.
        if (armorJustEquipped(en, 900_000_000L)
                && h.getItem() instanceof net.minecraft.world.item.Equipable eb
                && eb.getEquipmentSlot().getType() == EquipmentSlot.Type.HUMANOID_ARMOR)
            return ItemStack.EMPTY;
        return h;
    }

    /** REAL (unaliased) stack in a slot — {@link #slot} resolves aliases on top. */
    static ItemStack rawSlot(LivingEntity en, String slot) {
        // Lowercases before matching, so "Slot.Armor.Head" works. Any name not listed gives EMPTY
        // rather than an error.
        return switch (slot.toLowerCase()) {
            case "slot.weapon.mainhand", "main_hand", "mainhand", "0" -> mainHand(en);
            case "slot.weapon.offhand", "off_hand", "offhand", "1" -> en.getOffhandItem();
            case "slot.armor.head" -> en.getItemBySlot(EquipmentSlot.HEAD);
            case "slot.armor.chest" -> en.getItemBySlot(EquipmentSlot.CHEST);
            case "slot.armor.legs" -> en.getItemBySlot(EquipmentSlot.LEGS);
            case "slot.armor.feet" -> en.getItemBySlot(EquipmentSlot.FEET);
            case "slot.armor.body", "slot.armor" -> en.getItemBySlot(EquipmentSlot.BODY);
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * The full namespaced id of the real item, or "" for an empty stack. is_item_name_any relies
     * on "" to match empty-string arguments.
     */
    static String itemId(ItemStack s) {
        return s.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    /**
     * Linear pitch interpolation, because pitch never wraps past ±90°.
     */
    static double interpPitch(Env e) {
        return Mth.lerp(partial(e), e.entity.xRotO, e.entity.getXRot());
    }

    /**
     * rotLerp takes the short way around the circle, so going from 179° to -179° passes through
     * 180° instead of through 0°.
     */
    static double bodyYaw(Env e) {
        return Mth.rotLerp(partial(e), e.entity.yBodyRotO, e.entity.yBodyRot);
    }

    static double headYawRel(Env e) {
        float head = Mth.rotLerp(partial(e), e.entity.yHeadRotO, e.entity.yHeadRot);
        // Head yaw relative to the body, wrapped to -180..180. For example, head 170° and body
        // -170° give wrapDegrees(340) = -20.
        float rel = Mth.wrapDegrees(head - (float) bodyYaw(e));
        // A player riding a minecart keeps the head within 80° of the body,
        // except when drawn in a GUI.
        if (e.entity instanceof Player && e.entity.getVehicle() instanceof AbstractMinecart
                && !EntityStates.inGui()) rel = Mth.clamp(rel, -80f, 80f);
        return rel;
    }

    /**
     * The entity position interpolated by the partial tick, so queries follow smooth render motion
     * rather than tick steps.
     */
    static Vec3 pos(Env e) {
        return e.entity.getPosition(partial(e));
    }

    /**
     * The main render camera, shared by every entity this frame.
     */
    static net.minecraft.client.Camera camera() {
        return Minecraft.getInstance().gameRenderer.getMainCamera();
    }

    /** Tagged-item predicates. Unmapped tags fall back to a real item-tag
     *  lookup (covers mod tags), else false. */
    private static final Map<String, Predicate<ItemStack>> ITEM_TAGS = new HashMap<>();

    static {
        // These tag-based predicates are reused below for the combined is_tool check.
        Predicate<ItemStack> sword = s -> s.is(ItemTags.SWORDS);
        Predicate<ItemStack> axe = s -> s.is(ItemTags.AXES);
        Predicate<ItemStack> pick = s -> s.is(ItemTags.PICKAXES);
        Predicate<ItemStack> shovel = s -> s.is(ItemTags.SHOVELS);
        Predicate<ItemStack> hoe = s -> s.is(ItemTags.HOES);
        Predicate<ItemStack> trident = s -> s.is(Items.TRIDENT);
        // The same queries answer under both the minecraft and freshaction namespaces. Either
        // prefix maps to the same predicate instance.
        for (String ns : new String[]{"minecraft:", "freshaction:"}) {
            ITEM_TAGS.put(ns + "is_sword", sword);
            ITEM_TAGS.put(ns + "is_axe", axe);
            ITEM_TAGS.put(ns + "is_pickaxe", pick);
            ITEM_TAGS.put(ns + "is_shovel", shovel);
            ITEM_TAGS.put(ns + "is_hoe", hoe);
            ITEM_TAGS.put(ns + "is_trident", trident);
            // The method reference defers the alias lookup to test time, so config changes after
            // class load still apply.
            ITEM_TAGS.put(ns + "is_spear", Queries::isSpear); // incl. alias-mapped modded spears
        }
        // is_tool uses the real tags only, so an item that is only alias-mapped is not a tool
        // here.
        ITEM_TAGS.put("minecraft:is_tool", sword.or(axe).or(pick).or(shovel).or(hoe));
        ITEM_TAGS.put("minecraft:is_food", s -> s.has(DataComponents.FOOD));
        ITEM_TAGS.put("minecraft:is_armor", s -> s.getItem() instanceof ArmorItem);
        ITEM_TAGS.put("minecraft:sign", s -> s.is(ItemTags.SIGNS));
        ITEM_TAGS.put("minecraft:hanging_sign", s -> s.is(ItemTags.HANGING_SIGNS));
        ITEM_TAGS.put("minecraft:trim_materials", s -> s.is(ItemTags.TRIM_MATERIALS));
        ITEM_TAGS.put("minecraft:music_disc", s -> s.has(DataComponents.JUKEBOX_PLAYABLE));
        ITEM_TAGS.put("freshaction:is_shield", s -> s.getItem() instanceof ShieldItem);
        ITEM_TAGS.put("freshaction:is_crossbow", s -> s.getItem() instanceof CrossbowItem);
        ITEM_TAGS.put("freshaction:is_bow", s -> s.getItem() instanceof BowItem);
        ITEM_TAGS.put("freshaction:is_fishing_rod", s -> s.getItem() instanceof FishingRodItem);
        ITEM_TAGS.put("freshaction:is_on_a_stick", s -> s.getItem() instanceof FoodOnAStickItem);
        ITEM_TAGS.put("freshaction:is_mace", s -> s.is(Items.MACE));
        ITEM_TAGS.put("freshaction:is_flint_and_steel", s -> s.getItem() instanceof FlintAndSteelItem);
        ITEM_TAGS.put("freshaction:is_shears", s -> s.getItem() instanceof ShearsItem);
        ITEM_TAGS.put("freshaction:is_rod", s -> s.is(Items.BLAZE_ROD) || s.is(Items.BREEZE_ROD)
                || s.is(Items.STICK) || s.is(Items.BONE));
        ITEM_TAGS.put("freshaction:is_throwable", s -> s.is(Items.SNOWBALL) || s.is(Items.EGG)
                || s.is(Items.ENDER_PEARL) || s.is(Items.SPLASH_POTION)
                || s.is(Items.LINGERING_POTION) || s.is(Items.EXPERIENCE_BOTTLE)
                || s.is(Items.WIND_CHARGE) || s.is(Items.ENDER_EYE));
        ITEM_TAGS.put("freshaction:is_potion", s -> s.getItem() instanceof PotionItem);
        ITEM_TAGS.put("freshaction:is_drink", s -> s.getItem() instanceof PotionItem
                || s.is(Items.MILK_BUCKET) || s.is(Items.HONEY_BOTTLE) || s.is(Items.OMINOUS_BOTTLE));
        ITEM_TAGS.put("freshaction:is_milk", s -> s.is(Items.MILK_BUCKET));
        ITEM_TAGS.put("freshaction:is_soup", s -> s.is(Items.MUSHROOM_STEW) || s.is(Items.RABBIT_STEW)
                || s.is(Items.BEETROOT_SOUP) || s.is(Items.SUSPICIOUS_STEW));
        ITEM_TAGS.put("freshaction:is_readable", s -> s.is(Items.BOOK) || s.is(Items.WRITABLE_BOOK)
                || s.is(Items.WRITTEN_BOOK) || s.is(Items.ENCHANTED_BOOK) || s.is(Items.KNOWLEDGE_BOOK));
        ITEM_TAGS.put("freshaction:is_torch", s -> s.is(Items.TORCH) || s.is(Items.SOUL_TORCH)
                || s.is(Items.REDSTONE_TORCH));
        ITEM_TAGS.put("freshaction:is_seeds", s -> s.is(Items.WHEAT_SEEDS) || s.is(Items.BEETROOT_SEEDS)
                || s.is(Items.MELON_SEEDS) || s.is(Items.PUMPKIN_SEEDS)
                || s.is(Items.TORCHFLOWER_SEEDS) || s.is(Items.PITCHER_POD));
        ITEM_TAGS.put("freshaction:is_petals", s -> s.is(Items.PINK_PETALS));
        ITEM_TAGS.put("freshaction:is_brush", s -> s.is(Items.BRUSH));
        ITEM_TAGS.put("freshaction:is_spyglass", s -> s.is(Items.SPYGLASS));
        ITEM_TAGS.put("freshaction:is_horn", s -> s.is(Items.GOAT_HORN));
        // Tool tiers are matched by Tier identity and armour tiers by material value. The iron
        // through netherite names accept either form.
        ITEM_TAGS.put("minecraft:wooden_tier", tier(net.minecraft.world.item.Tiers.WOOD));
        ITEM_TAGS.put("minecraft:stone_tier", tier(net.minecraft.world.item.Tiers.STONE));
        ITEM_TAGS.put("minecraft:iron_tier", tier(net.minecraft.world.item.Tiers.IRON)
                .or(armor(ArmorMaterials.IRON)));
        ITEM_TAGS.put("minecraft:golden_tier", tier(net.minecraft.world.item.Tiers.GOLD)
                .or(armor(ArmorMaterials.GOLD)));
        ITEM_TAGS.put("minecraft:diamond_tier", tier(net.minecraft.world.item.Tiers.DIAMOND)
                .or(armor(ArmorMaterials.DIAMOND)));
        ITEM_TAGS.put("minecraft:netherite_tier", tier(net.minecraft.world.item.Tiers.NETHERITE)
                .or(armor(ArmorMaterials.NETHERITE)));
        ITEM_TAGS.put("minecraft:leather_tier", armor(ArmorMaterials.LEATHER));
        ITEM_TAGS.put("minecraft:chainmail_tier", armor(ArmorMaterials.CHAIN));
        // copper_tier always answers false here instead of falling through to a real tag lookup.
        ITEM_TAGS.put("minecraft:copper_tier", s -> false);
    }

    /**
     * Matches only TieredItem instances whose tier is exactly t. Items of other classes never
     * match.
     */
    private static Predicate<ItemStack> tier(Tier t) {
        return s -> s.getItem() instanceof TieredItem ti && ti.getTier() == t;
    }

    /**
     * Compares the unwrapped material values, so two different holders that point at the same
     * material still match.
     */
    private static Predicate<ItemStack> armor(net.minecraft.core.Holder<ArmorMaterial> m) {
        return s -> s.getItem() instanceof ArmorItem ai && ai.getMaterial().value() == m.value();
    }

    // ==== q.cooldown_time / q.cooldown_time_remaining ====

    /**
     * Cooldown in seconds of the mainhand item (or of the slot named by the first
     * argument): the total length, or the time remaining.
     */
    static double cooldown(Env e, Expr[] args, boolean remaining) {
        // Only players have an item cooldown tracker, so other entities always read 0.
        if (!(e.entity instanceof Player p)) return 0;
        // With a slot argument, the lookup goes through slot, so aliases and the aiming rule
        // apply. Without one, the raw main-hand stack is used.
        ItemStack s = args.length > 0 ? slot(e.entity, argString(e, args, 0)) : p.getMainHandItem();
        if (s.isEmpty()) return 0;
        try {
            // Reads the cooldown map through the mixin accessor, keyed by Item. Any stack of the
            // same item shares one cooldown.
            var inst = ((ItemCooldownsAccessor) p.getCooldowns()).freshaction$cooldowns().get(s.getItem());
            if (inst == null) return 0;
            var c = (CooldownInstanceAccessor) inst;
            // The total length is the end tick minus the start tick, divided by 20 ticks per
            // second. For example, start 100 and end 140 give 2.0s.
            if (!remaining) return (c.freshaction$endTime() - c.freshaction$startTime()) / 20.0;
            // The current tick plus the partial tick, for a smooth countdown. For example, tick
            // 120 with partial 0.5 and end 140 give (140-120.5)/20 = 0.975s, floored at 0.
            double now = ((ItemCooldownsAccessor) p.getCooldowns()).freshaction$tickCount() + partial(e);
            return Math.max(0, (c.freshaction$endTime() - now) / 20.0);
        } catch (Throwable t) { // accessor unavailable — fall back to the cooldown percent
            // When the accessors fail, the vanilla 0..1 fraction stands in. Remaining reads that
            // fraction directly, and total reads 1 while any cooldown runs.
            float f = p.getCooldowns().getCooldownPercent(s.getItem(), partial(e));
            return remaining ? f : (f > 0 ? 1 : 0);
        }
    }

    // ==== q.attack_time ====

    /** Per-entity state of the current swing. */
    private static final class SwingRec {
        /**
         * The main-hand item when the swing began. A different item later in the swing zeroes
         * attack_time.
         */
        Item item;
        /**
         * The last swingTime seen. A drop in it marks the start of a new swing.
         */
        int lastSwingTime;
        /**
         * Set when the record is built, so it marks when this swing was first observed.
         */
        final long start = System.nanoTime();
        /**
         * Sticky for the whole swing: once set, attack_time stays 0 until the next record.
         */
        boolean muted;
    }

    /**
     * Weak keys let unloaded entities drop out without explicit cleanup.
     */
    private static final Map<LivingEntity, SwingRec> SWINGS = new WeakHashMap<>();

    /**
     * Attack swing progress from {@link LivingEntity#getAttackAnim(float)}, 0
     * when not swinging. A swing reads 0 when armour was equipped as it began,
     * when {@link InteractionPoses#quietSwing} says so, or once the mainhand item
     * differs from the one the swing started with.
     */
    static double attackTime(LivingEntity en, float partialTick) {
        // Drops the record when the swing ends, so the next swing always starts fresh.
        if (!en.swinging) {
            SWINGS.remove(en);
            return 0;
        }
        // Reads the raw main-hand item with no alias and no armour masking, for the identity check
        // at the end.
        Item now = en.getMainHandItem().getItem();
        SwingRec r = SWINGS.get(en);
        // A swingTime lower than the last one seen means a new swing started while the entity was
        // still marked as swinging.
        if (r == null || en.swingTime < r.lastSwingTime) {
            r = new SwingRec();
            r.item = now;
            SWINGS.put(en, r);
        }
        // Updated before the equip checks, so the next call compares against this frame.
        r.lastSwingTime = en.swingTime;
        // A swing that starts right after equipping armour is the equip gesture.
        if (!r.muted && armorJustEquipped(en, 500_000_000L) && System.nanoTime() - r.start < 500_000_000L)
            r.muted = true;
        // Swings that InteractionPoses calls quiet are also muted for their whole duration.
        if (!r.muted && InteractionPoses.quietSwing(en)) r.muted = true;
        if (r.muted) return 0;
        // Compares Item identity, so swapping to another stack of the same item keeps the swing
        // visible.
        return r.item == now ? en.getAttackAnim(partialTick) : 0;
    }

    /**
     * Is {@code en} using a non-shield, non-spear item tagged for
     * SwordBlockingMechanics' sword blocking?
     */
    public static boolean swordBlocking(LivingEntity en) {
        // Only active use can be sword blocking. Holding a tagged sword without using it never
        // counts.
        if (!en.isUsingItem()) return false;
        ItemStack s = en.getUseItem();
        // Shields and spears are excluded even when tagged, so they keep their own poses.
        return !s.isEmpty() && !(s.getItem() instanceof ShieldItem) && !isSpear(s)
                && s.is(SWORD_BLOCKING);
    }

    /** The items SwordBlockingMechanics lets block. */
    private static final TagKey<Item> SWORD_BLOCKING = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("swordblockingmechanics", "can_perform_sword_blocking"));

    /** {@link #swordBlocking} for one stack: it must be the item in use. */
    static boolean swordBlockingStack(LivingEntity en, ItemStack s) {
        // Identity against the use item makes only the stack actually raised count, even if both
        // hands hold tagged swords.
        return !s.isEmpty() && s == en.getUseItem() && swordBlocking(en);
    }

    /** Item use, not counting {@link #swordBlocking}. */
    static boolean using(LivingEntity en) {
        // is_using_item and the use-duration query read through this, so sword blocking looks like
        // no item use to animations.
        return en.isUsingItem() && !swordBlocking(en);
    }

    /** {@link #isSpear(LivingEntity, ItemStack)} without an entity. */
    public static boolean isSpear(ItemStack s) {
        // Passes a null entity, so only item_aliases and the built-in rules apply, never use-time
        // aliases.
        return isSpear(null, s);
    }

    /**
     * Spear check on the ALIASED item (follows {@link #aliasTarget}); otherwise
     * the {@code spears} item tag or an id path ending in {@code _spear}.
     */
    public static boolean isSpear(LivingEntity en, ItemStack s) {
        // Empty stacks are never spears.
        if (s.isEmpty()) return false;
        // Aliased: answer from the target's id.
        String to = aliasTarget(en, s);
        // Once an alias exists, the target id alone decides, and the item's own tag and id are
        // ignored. For example, "netherexp:shotgun_fist" aliases to "minecraft:crossbow#charged"
        // and is not a spear.
        if (to != null) return to.endsWith("_spear");
        // Looks in the minecraft namespace "spears" item tag, then falls back to the id path
        // suffix.
        if (s.is(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("spears")))) return true;
        return BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().endsWith("_spear");
    }

    /** Does the stack match {@code tag}: a built-in predicate, else a real item tag. */
    static boolean itemHasTag(ItemStack s, String tag) {
        if (s.isEmpty()) return false;
        // Built-in names win over real tags with the same id. For example, "minecraft:sign" uses
        // the predicate, not a tag lookup.
        Predicate<ItemStack> p = ITEM_TAGS.get(tag);
        if (p != null) return p.test(s);
        // tryParse gives null for malformed ids, and those match nothing.
        ResourceLocation rl = ResourceLocation.tryParse(tag);
        return rl != null && s.is(TagKey.create(Registries.ITEM, rl));
    }

    /** Block tag names mapped onto vanilla tags and checks; anything else is a real block-tag lookup. */
    static boolean blockHasTag(BlockState st, String tag) {
        // Exact, case-sensitive names. Unnamespaced names such as "stone" or "water" are shorthand
        // checks that never reach the real tag lookup.
        return switch (tag) {
            case "minecraft:is_pickaxe_item_destructible" -> st.is(BlockTags.MINEABLE_WITH_PICKAXE);
            case "minecraft:is_axe_item_destructible" -> st.is(BlockTags.MINEABLE_WITH_AXE);
            case "minecraft:is_shovel_item_destructible" -> st.is(BlockTags.MINEABLE_WITH_SHOVEL);
            case "minecraft:is_hoe_item_destructible" -> st.is(BlockTags.MINEABLE_WITH_HOE);
            case "minecraft:is_shears_item_destructible" -> st.is(BlockTags.LEAVES) || st.is(BlockTags.WOOL);
            case "minecraft:stone_tier_destructible" -> st.is(BlockTags.NEEDS_STONE_TOOL);
            case "minecraft:iron_tier_destructible" -> st.is(BlockTags.NEEDS_IRON_TOOL);
            case "fertilize_area" -> st.is(BlockTags.FLOWERS) || st.is(BlockTags.DIRT);
            case "one_way_collidable" -> st.is(Blocks.SCAFFOLDING);
            // A solid obstacle: not air and not replaceable the way grass or snow layers are.
            case "not_feature_replaceable" -> !st.isAir() && !st.canBeReplaced();
            case "metal" -> st.is(BlockTags.ANVIL);
            case "trapdoors" -> st.is(BlockTags.TRAPDOORS);
            case "wood", "log" -> st.is(BlockTags.LOGS) || st.is(BlockTags.PLANKS) || st.is(Blocks.LADDER)
                    || st.is(BlockTags.WOODEN_TRAPDOORS) || st.is(BlockTags.WOODEN_DOORS)
                    || st.is(BlockTags.WOODEN_SLABS) || st.is(BlockTags.WOODEN_STAIRS) || st.is(BlockTags.WOODEN_FENCES);
            case "stone" -> st.is(BlockTags.BASE_STONE_OVERWORLD) || st.is(BlockTags.BASE_STONE_NETHER);
            case "dirt", "grass" -> st.is(BlockTags.DIRT);
            case "sand" -> st.is(BlockTags.SAND);
            case "snow" -> st.is(BlockTags.SNOW);
            case "rail" -> st.is(BlockTags.RAILS);
            case "lava" -> st.getFluidState().is(FluidTags.LAVA);
            case "water" -> st.getFluidState().is(FluidTags.WATER);
            // A name without a namespace that is not listed parses into the minecraft namespace
            // for the tag lookup.
            default -> { // a real block-tag lookup covers mod-namespaced ones
                ResourceLocation rl = ResourceLocation.tryParse(tag);
                yield rl != null && st.is(TagKey.create(Registries.BLOCK, rl));
            }
        };
    }

    /** Eye height 1.62 for players, 0 for everything else. */
    static double sourceYOffset(Env e) {
        // A fixed eye height, not the entity's real eye height, so crouching or swimming players
        // still offset by 1.62.
        return e.entity instanceof Player ? 1.62 : 0;
    }

    /** q.relative_block_has_any_tag / has_all_tags for the block at eye + (x, y, z). */
    static double relBlockTags(Env e, Expr[] args, boolean all) {
        // The reference point is the interpolated position lifted by sourceYOffset. For a player
        // at y=64 this is 65.62.
        Vec3 p = pos(e).add(0, sourceYOffset(e), 0);
        // The offsets are added before flooring. For example, y 65.62 with offset -1 gives 64.62,
        // which is the block at y=64.
        BlockPos bp = BlockPos.containing(p.x + arg(e, args, 0), p.y + arg(e, args, 1), p.z + arg(e, args, 2));
        BlockState st = e.entity.level().getBlockState(bp);
        // Fences, gates and walls only count where the point lies inside their shape.
        if (st.getBlock() instanceof net.minecraft.world.level.block.FenceBlock
                || st.getBlock() instanceof net.minecraft.world.level.block.FenceGateBlock
                || st.getBlock() instanceof net.minecraft.world.level.block.WallBlock) {
            // The query point in block-local coordinates (0..1 inside the block) for testing
            // against the block's collision boxes.
            double qx = p.x + arg(e, args, 0) - bp.getX(), qy = p.y + arg(e, args, 1) - bp.getY(), qz = p.z + arg(e, args, 2) - bp.getZ();
            boolean inside = false;
            // Each box is inflated by 0.001 so that points lying exactly on a face still count as
            // inside.
            for (net.minecraft.world.phys.AABB box : st.getShape(e.entity.level(), bp).toAabbs())
                if (box.inflate(0.001).contains(qx, qy, qz)) inside = true;
            // A point in the empty part of a fence, gate or wall cell is treated as air, so it
            // matches only tags that air has.
            if (!inside) st = Blocks.AIR.defaultBlockState();
        }
        boolean any = false;
        // Tag names start at argument index 3, after the three offsets.
        for (int i = 3; i < args.length; i++) {
            boolean has = blockHasTag(st, argString(e, args, i));
            if (all && !has) return 0;
            any |= has;
        }
        // has_all_tags with no tag arguments gives 0 rather than a vacuous 1.
        return flag(all ? args.length > 3 : any);
    }

    /** Legacy vanilla biome ids mapped to their current names. */
    private static final Map<String, String> BIOME_RENAME = Map.ofEntries(
            Map.entry("minecraft:cold_beach", "minecraft:snowy_beach"),
            Map.entry("minecraft:cold_taiga", "minecraft:snowy_taiga"),
            Map.entry("minecraft:cold_taiga_hills", "minecraft:snowy_taiga"),
            Map.entry("minecraft:cold_taiga_mutated", "minecraft:snowy_taiga"),
            Map.entry("minecraft:ice_plains", "minecraft:snowy_plains"),
            Map.entry("minecraft:ice_plains_spikes", "minecraft:ice_spikes"),
            Map.entry("minecraft:ice_mountains", "minecraft:snowy_slopes"),
            Map.entry("minecraft:legacy_frozen_ocean", "minecraft:frozen_ocean"),
            Map.entry("minecraft:extreme_hills", "minecraft:windswept_hills"),
            Map.entry("minecraft:extreme_hills_plus_trees", "minecraft:windswept_forest"),
            Map.entry("minecraft:extreme_hills_mutated", "minecraft:windswept_gravelly_hills"),
            Map.entry("minecraft:mega_taiga", "minecraft:old_growth_pine_taiga"),
            Map.entry("minecraft:redwood_taiga_mutated", "minecraft:old_growth_spruce_taiga"),
            Map.entry("minecraft:roofed_forest", "minecraft:dark_forest"),
            Map.entry("minecraft:mesa", "minecraft:badlands"),
            Map.entry("minecraft:mesa_plateau_stone", "minecraft:wooded_badlands"),
            Map.entry("minecraft:mesa_bryce", "minecraft:eroded_badlands"),
            Map.entry("minecraft:swampland", "minecraft:swamp"),
            Map.entry("minecraft:mushroom_island", "minecraft:mushroom_fields"),
            Map.entry("minecraft:mushroom_island_shore", "minecraft:mushroom_fields"),
            Map.entry("minecraft:stone_beach", "minecraft:stony_shore"),
            Map.entry("minecraft:jungle_edge", "minecraft:sparse_jungle"),
            Map.entry("minecraft:birch_forest_mutated", "minecraft:old_growth_birch_forest"),
            Map.entry("minecraft:hell", "minecraft:nether_wastes"),
            Map.entry("minecraft:savanna_mutated", "minecraft:windswept_savanna"));

    /**
     * Adds the namespace before renaming, so "hell" becomes "minecraft:hell" and then
     * "minecraft:nether_wastes".
     */
    static boolean biomeIs(Env e, String id) {
        id = withNs(id);
        id = BIOME_RENAME.getOrDefault(id, id);
        // Samples the biome at the entity's block position, not at the interpolated position.
        var h = e.entity.level().getBiome(e.entity.blockPosition());
        final String finalId = id;
        // Biome holders without a registry key compare as false. The copy into finalId is needed
        // because the lambda can capture only an effectively final value.
        return h.unwrapKey().map(k -> k.location().toString().equals(finalId)).orElse(false);
    }

    /** Numeric q.variant of an entity (0 when it has none). */
    static double variant(LivingEntity en) {
        // Any exception here gives 0, so an entity with an odd variant state never breaks
        // evaluation.
        try {
            // For a slime, q.variant reads its size, not a colour or pattern.
            if (en instanceof Slime s) return s.getSize(); // q.variant doubles as the slime SIZE
            // An undyed shulker has a null colour and reads 16, one past the sixteen dye ids.
            if (en instanceof Shulker sh) return sh.getColor() == null ? 16 : sh.getColor().getId();
            if (en instanceof Horse h) return h.getVariant().getId();
            if (en instanceof Llama l) return l.getVariant().getId();
            if (en instanceof Rabbit r) return r.getVariant().id();
            if (en instanceof Parrot p) return p.getVariant().getId();
            if (en instanceof Axolotl a) return a.getVariant().getId();
            if (en instanceof Fox f) return f.getVariant().getId();
            if (en instanceof MushroomCow m) return m.getVariant().ordinal();
            if (en instanceof Panda p) return p.getMainGene().getId();
            if (en instanceof Phantom p) return p.getPhantomSize();
            if (en instanceof Sheep s) return s.getColor().getId();
            // Cats map their registry path to a fixed index. Unknown or missing keys fall back to
            // 8, the same as tabby.
            if (en instanceof Cat c) return switch (c.getVariant().unwrapKey().map(x -> x.location().getPath()).orElse("tabby")) {
                case "white" -> 0; case "black" -> 1; case "red" -> 2; case "siamese" -> 3;
                case "british_shorthair" -> 4; case "calico" -> 5; case "persian" -> 6;
                case "ragdoll" -> 7; case "tabby" -> 8; case "all_black" -> 9; case "jellie" -> 10;
                default -> 8;
            };
            // Frogs read 0 for temperate or unknown variants, 1 for cold and 2 for warm.
            if (en instanceof Frog f) return switch (f.getVariant().unwrapKey().map(x -> x.location().getPath()).orElse("temperate")) {
                case "cold" -> 1; case "warm" -> 2; default -> 0;
            };
            if (en instanceof Wolf w) return switch (w.getVariant().unwrapKey().map(x -> x.location().getPath()).orElse("pale")) {
                case "pale" -> 0; case "ashen" -> 1; case "black" -> 2; case "chestnut" -> 3;
                case "rusty" -> 4; case "snowy" -> 5; case "spotted" -> 6; case "striped" -> 7;
                case "woods" -> 8; default -> 0;
            };
            // The profession number comes from professionIndex, so "none" and modded professions
            // both read 0.
            if (en instanceof Villager v) return professionIndex(BuiltInRegistries.VILLAGER_PROFESSION
                    .getKey(v.getVillagerData().getProfession()).getPath());
            if (en instanceof ZombieVillager v) return professionIndex(BuiltInRegistries.VILLAGER_PROFESSION
                    .getKey(v.getVillagerData().getProfession()).getPath());
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /** q.mark_variant — the horse MARKING / villager BIOME-TYPE numeric
     *  (0 = the default marking/none). */
    static double markVariant(LivingEntity en) {
        // Horse markings by id, or the villager type number. Everything else reads 0.
        try {
            if (en instanceof Horse h) return h.getMarkings().getId();
            if (en instanceof Villager v) return villagerType(BuiltInRegistries.VILLAGER_TYPE
                    .getKey(v.getVillagerData().getType()).getPath());
            if (en instanceof ZombieVillager v) return villagerType(BuiltInRegistries.VILLAGER_TYPE
                    .getKey(v.getVillagerData().getType()).getPath());
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /** Stable villager-profession numeric for q.variant matching. */
    static int professionIndex(String p) {
        // The numbering is fixed here rather than taken from registry order, so it stays the same
        // when other professions are registered.
        return switch (p) {
            case "farmer" -> 1;
            case "fisherman" -> 2;
            case "shepherd" -> 3;
            case "fletcher" -> 4;
            case "librarian" -> 5;
            case "cartographer" -> 6;
            case "cleric" -> 7;
            case "armorer" -> 8;
            case "weaponsmith" -> 9;
            case "toolsmith" -> 10;
            case "butcher" -> 11;
            case "leatherworker" -> 12;
            case "mason" -> 13;
            case "nitwit" -> 14;
            default -> 0; // none + unknown
        };
    }

    /** Stable villager-biome-type numeric for q.mark_variant matching. */
    static int villagerType(String t) {
        // Plains and any modded type share 0.
        return switch (t) {
            case "desert" -> 1;
            case "jungle" -> 2;
            case "savanna" -> 3;
            case "snow" -> 4;
            case "swamp" -> 5;
            case "taiga" -> 6;
            default -> 0; // plains + unknown
        };
    }

    /** q.is_shaking: fully frozen, converting to another mob, or a suffocating strider. */
    static boolean isShaking(LivingEntity en) {
        // The conversion checks run in order, and the first true one answers. Any other entity
        // type falls through to false.
        if (en.isFullyFrozen()) return true; // powder snow
        if (en instanceof Zombie z && z.isUnderWaterConverting()) return true;
        if (en instanceof ZombieVillager z && z.isConverting()) return true;
        if (en instanceof AbstractPiglin p && p.isConverting()) return true;
        if (en instanceof net.minecraft.world.entity.monster.hoglin.Hoglin h && h.isConverting()) return true;
        if (en instanceof net.minecraft.world.entity.monster.Skeleton s && s.isFreezeConverting()) return true;
        if (en instanceof Strider s && s.isSuffocating()) return true;
        return false;
    }

    // ==== q.get_animation_frame ====

    /** The mainhand item's model frame: fishing rod 0/1, crossbow 0..4 (4 = charged),
     *  bow 0..3 by draw progress; else 0. */
    static double itemFrame(Env e) {
        // Reads the raw main hand, not slot, so the aiming and armour rules do not apply to the
        // frame.
        LivingEntity en = e.entity;
        ItemStack main = en.getMainHandItem();
        // A non-crossbow aliased to a charged crossbow shows the charged frame.
        if (!(main.getItem() instanceof CrossbowItem) && alias(en, main).getItem() instanceof CrossbowItem
                && CrossbowItem.isCharged(alias(en, main))) return 4;
        if (main.getItem() instanceof FishingRodItem) {
            // Frame 1 = line cast, frame 0 = idle.
            return (en instanceof Player p && p.fishing != null) ? 1 : 0;
        }
        if (main.getItem() instanceof CrossbowItem) {
            if (CrossbowItem.isCharged(main)) return 4;
            if (en.isUsingItem() && en.getUseItem() == main) {
                // Draw fraction. For example, with a charge duration of 25 ticks, 10 ticks in use
                // and partial 0 give 0.4, which is frame 2.
                float pull = (en.getTicksUsingItem() + partial(e)) / CrossbowItem.getChargeDuration(main, en);
                // The thresholds split the draw into thirds. Reaching 1.0 before the crossbow
                // reports charged already shows frame 4.
                return pull < 0.33f ? 1 : pull < 0.66f ? 2 : pull < 1.0f ? 3 : 4;
            }
            return 0;
        }
        if (main.getItem() instanceof BowItem && en.isUsingItem() && en.getUseItem() == main) {
            // The bow draw is measured against a fixed 20 ticks. 15 ticks give 0.75, which is
            // frame 2, and 18 or more ticks give frame 3.
            float pull = (en.getTicksUsingItem() + partial(e)) / 20f;
            return pull < 0.65f ? 1 : pull < 0.9f ? 2 : 3;
        }
        return 0;
    }

    /**
     * The straight-line distance from the camera to the interpolated entity position, at its feet
     * rather than its eyes.
     */
    static double cameraDistance(Env e) {
        return camera().getPosition().distanceTo(pos(e));
    }

    /**
     * Runs once per query name when an expression is built, and each node then evaluates the
     * returned function each frame. The call flag does not change the result.
     */
    public static Expr resolve(String name, Expr[] args, boolean call) {
        // String-returning queries route through the object-valued node so name
        // compares (== / in) stay exact; everything else is numeric.
        Nodes.ObjFn sfn = stringQuery(name);
        // String queries are checked first, so a name present in both switches always resolves as
        // a string.
        if (sfn != null) return new Nodes.ObjCall(sfn, args);
        Nodes.NumFn fn = numQuery(name);
        if (fn == null) {
            // Unknown names are logged at debug level only once, through WARNED, and then read as
            // the constant 0 node.
            if (WARNED.add(name)) com.welvalix.freshaction.FreshAction.LOGGER.debug("Unsupported Molang query q.{} -> 0", name);
            return Expr.ZERO;
        }
        return new Nodes.Call(fn, args);
    }

    /** Queries that produce a STRING (name compares, slot names, etc.). */
    private static Nodes.ObjFn stringQuery(String name) {
        // Returns null for names not listed here, which sends resolve on to the numeric queries.
        return switch (name) {
            // Entities without a custom name give "", and type names are never returned.
            case "get_name" -> (e, a) -> e.entity.hasCustomName() ? e.entity.getCustomName().getString() : "";
            case "get_equipped_item_name" -> (e, a) -> {
                String s = a.length > 0 ? argString(e, a, 0) : "main_hand";
                // Numeric slot arguments are mapped to the hand names here. The result is only the
                // id path, without a namespace, for example "diamond_sword".
                ItemStack st = slot(e.entity, s.equals("0") ? "main_hand" : s.equals("1") ? "off_hand" : s);
                return st.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(st.getItem()).getPath();
            };
            case "owner_identifier" -> (e, a) -> typeId(e.entity);
            case "item_slot_to_bone_name" -> (e, a) -> {
                String slot = argString(e, a, 0);
                boolean rightMain = e.entity.getMainArm() == HumanoidArm.RIGHT;
                // Follows the entity's handedness: for a left-handed entity the main hand maps to
                // "leftitem".
                if (slot.equals("main_hand")) return rightMain ? "rightitem" : "leftitem";
                if (slot.equals("off_hand")) return rightMain ? "leftitem" : "rightitem";
                return slot.equals("torso") ? "body" : "rightitem";
            };
            // The named bone's origin as the entity state reports it.
            case "bone_origin" -> (e, a) -> e.state.boneOrigin(argString(e, a, 0));
            default -> null;
        };
    }

    /**
     * Each lambda receives the Env and the raw argument nodes and evaluates only the arguments it
     * needs.
     */
    private static Nodes.NumFn numQuery(String name) {
        return switch (name) {
            case "anim_time" -> (e, a) -> e.animTime;
            case "state_time" -> (e, a) -> e.stateTime;
            case "delta_time" -> (e, a) -> e.deltaTime;
            // Seconds since the entity spawned, smoothed by the partial tick. For example, 100
            // ticks with partial 0.5 give 5.025.
            case "life_time" -> (e, a) -> (e.entity.tickCount + partial(e)) / 20.0;
            case "time_stamp" -> (e, a) -> e.entity.level().getGameTime();
            case "frame_alpha" -> (e, a) -> partial(e);
            // A day of 24000 ticks shifted by a quarter. For example, dayTime 6000 gives 0.25+0.25
            // = 0.5, and dayTime 18000 gives 1.0, which wraps to 0.
            case "time_of_day" -> (e, a) -> (e.entity.level().getDayTime() % 24000L / 24000.0 + 0.25) % 1.0;
            case "moon_phase" -> (e, a) -> e.entity.level().getMoonPhase();
            case "any_animation_finished" -> (e, a) -> flag(e.anyFinished);
            case "all_animations_finished" -> (e, a) -> flag(e.allFinished);
            case "get_animation_frame" -> (e, a) -> itemFrame(e);
            case "texture_frame_index" -> (e, a) -> 0;
            // Compares the first argument with each later one. Numbers match within 1e-9, strings
            // match exactly, and a number never matches a string.
            case "any" -> (e, a) -> {
                if (a.length < 2) return 0;
                Object v = a[0].evalObj(e);
                for (int i = 1; i < a.length; i++) {
                    Object o = a[i].evalObj(e);
                    if (v instanceof Double d && o instanceof Double d2 && Math.abs(d - d2) < 1e-9) return 1;
                    if (v instanceof String s && o instanceof String s2 && s.equals(s2)) return 1;
                }
                return 0;
            };
            case "all" -> (e, a) -> {
                if (a.length < 2) return 0;
                double v = arg(e, a, 0);
                // Numeric only: every argument must equal the first within 1e-9. String arguments
                // go through arg, which evaluates them as numbers.
                for (int i = 1; i < a.length; i++) if (Math.abs(arg(e, a, i) - v) > 1e-9) return 0;
                return 1;
            };
            // Both bounds are inclusive: 5 lies in [5, 10], and a missing bound reads as 0.
            case "in_range" -> (e, a) -> {
                double v = arg(e, a, 0);
                return flag(v >= arg(e, a, 1) && v <= arg(e, a, 2));
            };
            case "approx_eq" -> (e, a) -> flag(Math.abs(arg(e, a, 0) - arg(e, a, 1)) < 1e-6);
            case "is_pack_setting_selected" -> (e, a) -> flag(AnimConfig.get().isSettingSelected(argString(e, a, 0), argString(e, a, 1)));
            case "is_pack_setting_enabled" -> (e, a) -> flag(AnimConfig.get().isSettingEnabled(argString(e, a, 0)));
            case "graphics_mode_is_any" -> (e, a) -> {
                var g = Minecraft.getInstance().options.graphicsMode().get();
                // Only FAST maps to "simple", so every other graphics mode answers as "fancy". The
                // argument match ignores case.
                String mode = g == GraphicsStatus.FAST ? "simple" : "fancy";
                for (int i = 0; i < a.length; i++) if (argString(e, a, i).equalsIgnoreCase(mode)) return 1;
                return 0;
            };
            case "is_attached" -> (e, a) -> flag(e.attached);
            // Queries with no counterpart here: always 0.
            case "is_in_ui", "is_attached_to_entity", "is_emoting", "is_persona_or_premium_skin", "is_ghost",
                    "skin_id", "has_property", "property", "bone_orientation_trs", "get_root_locator_offset",
                    "surface_particle_color", "surface_particle_texture_coordinate",
                    "surface_particle_texture_size", "armor_texture_slot", "armor_color_slot", "hurt_direction",
                    "is_avoiding_block", "is_avoiding_mobs", "is_searching", "is_eating_mob",
                    "is_delayed_attacking", "is_jump_goal_jumping", "structural_integrity",
                    "time_since_last_vibration_detection", "heartbeat_phase", "has_dash_cooldown",
                    "ticks_since_last_kinetic_weapon_hit", "is_shield_powered", "life_span", "trade_experience",
                    "has_any_leashed_entity_of_type", "roll_counter" -> (e, a) -> 0;
            // Always 1, whatever the entity's position relative to the view.
            case "is_on_screen" -> (e, a) -> 1; // always treated as on screen
            case "is_entity_biome_has_any_tags", "entity_biome_has_any_tags" -> (e, a) -> 0; // biome tags not supported
            // True when any argument names the current biome. Legacy names are renamed before
            // comparing.
            case "entity_biome_has_any_identifier" -> (e, a) -> {
                for (int i = 0; i < a.length; i++) if (biomeIs(e, argString(e, a, i))) return 1;
                return 0;
            };
            case "relative_block_has_any_tag" -> (e, a) -> relBlockTags(e, a, false);
            case "relative_block_has_all_tags" -> (e, a) -> relBlockTags(e, a, true);
            case "block_has_any_tag" -> (e, a) -> {
                // Absolute world coordinates, unlike relative_block_has_any_tag, and with no
                // fence-shape test.
                BlockPos bp = BlockPos.containing(arg(e, a, 0), arg(e, a, 1), arg(e, a, 2));
                BlockState st = e.entity.level().getBlockState(bp);
                for (int i = 3; i < a.length; i++) if (blockHasTag(st, argString(e, a, i))) return 1;
                return 0;
            };
            // Entities without a custom name never match, not even an empty-string argument.
            case "is_name_any" -> (e, a) -> {
                if (!e.entity.hasCustomName()) return 0;
                String n = e.entity.getCustomName().getString();
                for (int i = 0; i < a.length; i++) if (n.equals(argString(e, a, i))) return 1;
                return 0;
            };
            case "is_owner_identifier_any" -> (e, a) -> {
                String id = typeId(e.entity);
                // Arguments without a namespace get "minecraft:", so "zombie" matches
                // "minecraft:zombie".
                for (int i = 0; i < a.length; i++) if (id.equals(withNs(argString(e, a, i)))) return 1;
                return 0;
            };
            case "is_local_player" -> (e, a) -> flag(e.entity == Minecraft.getInstance().player);
            case "variant" -> (e, a) -> variant(e.entity);
            case "mark_variant" -> (e, a) -> markVariant(e.entity);
            // Villager levels start at 1, so a novice reads 0. Non-villagers also read 0.
            case "trade_tier" -> (e, a) -> e.entity instanceof Villager v ? v.getVillagerData().getLevel() - 1 : 0;
            case "model_scale" -> (e, a) -> e.state.engineScale;
            case "is_baby" -> (e, a) -> flag(e.entity.isBaby());
            // Needs both the alive flag and health above 0, so a dying entity with 0 health reads
            // 0.
            case "is_alive" -> (e, a) -> flag(e.entity.isAlive() && e.entity.getHealth() > 0);
            case "death_ticks" -> (e, a) -> e.entity.deathTime;
            case "health" -> (e, a) -> e.entity.getHealth();
            case "max_health" -> (e, a) -> e.entity.getMaxHealth();
            case "hurt_time" -> (e, a) -> e.entity.hurtTime;
            // A wither reports its own invulnerability ticks, and other entities report the
            // generic invulnerable time.
            case "invulnerable_ticks" -> (e, a) -> e.entity instanceof WitherBoss w ? w.getInvulnerableTicks() : e.entity.invulnerableTime;
            case "is_on_ground" -> (e, a) -> flag(e.entity.onGround());
            case "is_in_water" -> (e, a) -> flag(e.entity.isInWater());
            case "head_is_in_water" -> (e, a) -> flag(e.entity.isEyeInFluid(FluidTags.WATER));
            case "is_in_water_or_rain", "is_in_contact_with_water" -> (e, a) -> flag(e.entity.isInWaterRainOrBubble());
            case "is_in_lava" -> (e, a) -> flag(e.entity.isInLava());
            case "is_on_fire" -> (e, a) -> flag(e.entity.isOnFire());
            case "is_riding" -> (e, a) -> flag(e.entity.isPassenger());
            case "has_rider" -> (e, a) -> flag(e.entity.isVehicle());
            case "has_player_rider" -> (e, a) -> flag(e.entity.getPassengers().stream().anyMatch(p -> p instanceof Player));
            case "is_riding_any_entity_of_type" -> (e, a) -> {
                // Exact type match; "boat" also covers every non-chest boat and
                // "chest_boat" every chest boat.
                if (e.entity.getVehicle() == null) return 0;
                // Uses rideTypeId, so a modded mount matches the vanilla type it extends.
                String id = rideTypeId(e.entity.getVehicle());
                for (int i = 0; i < a.length; i++) {
                    String want = withNs(argString(e, a, i));
                    if (id.equals(want)) return 1;
                    // For example, a vehicle id "minecraft:oak_boat" matches the argument "boat",
                    // while "minecraft:oak_chest_boat" matches only "chest_boat".
                    if (want.equals("minecraft:boat") && id.endsWith("_boat") && !id.endsWith("chest_boat")) return 1;
                    if (want.equals("minecraft:chest_boat") && id.endsWith("chest_boat")) return 1;
                }
                return 0;
            };
            case "is_leashed" -> (e, a) -> flag(e.entity instanceof Mob m && m.isLeashed());
            case "is_gliding" -> (e, a) -> flag(e.entity.isFallFlying());
            case "is_sneaking" -> (e, a) -> flag(e.entity.isCrouching());
            case "is_sprinting" -> (e, a) -> flag(e.entity.isSprinting());
            case "is_swimming" -> (e, a) -> flag(e.entity.isSwimming() || e.entity.isVisuallySwimming());
            case "is_crawling" -> (e, a) -> flag(e.entity.isVisuallyCrawling());
            case "is_sleeping" -> (e, a) -> flag(e.entity.isSleeping() || (e.entity instanceof Fox f && f.isSleeping()));
            case "is_spectator" -> (e, a) -> flag(e.entity.isSpectator());
            case "is_invisible" -> (e, a) -> flag(e.entity.isInvisible());
            // Horizontal only: falling straight down counts as not moving. The 1e-6 threshold is
            // on squared speed.
            case "is_moving" -> (e, a) -> flag(e.entity.getDeltaMovement().horizontalDistanceSqr() > 1.0E-6);
            // Any upward velocity while airborne counts, so being knocked upward also reads as
            // jumping.
            case "is_jumping" -> (e, a) -> flag(!e.entity.onGround() && e.entity.getDeltaMovement().y > 0);
            case "is_wall_climbing" -> (e, a) -> flag(e.entity instanceof Spider s ? s.isClimbing() : e.entity.onClimbable());
            case "modified_move_speed" -> (e, a) -> e.entity.walkAnimation.speed(partial(e));
            case "modified_distance_moved" -> (e, a) -> e.entity.walkAnimation.position(partial(e));
            case "walk_distance" -> (e, a) -> e.entity.walkDist;
            // Horizontal speed in blocks per second.
            case "ground_speed" -> (e, a) -> {
                // Displacement since the last tick times 20 ticks per second. For example, dx 0.3
                // and dz 0.4 give 0.5 × 20 = 10.
                double dx = e.entity.getX() - e.entity.xo, dz = e.entity.getZ() - e.entity.zo;
                return Math.sqrt(dx * dx + dz * dz) * 20.0;
            };
            // Vertical speed in blocks per second.
            case "vertical_speed" -> (e, a) -> (e.entity.getY() - e.entity.yo) * 20.0;
            // Body-yaw change in degrees per second; a player riding a horse reads the horse's.
            case "yaw_speed" -> (e, a) -> (e.entity instanceof Player && e.entity.getVehicle() instanceof AbstractHorse h)
                    ? Mth.wrapDegrees(h.yBodyRot - h.yBodyRotO) * 20.0
                    : Mth.wrapDegrees(e.entity.yBodyRot - e.entity.yBodyRotO) * 20.0;
            case "position" -> (e, a) -> {
                int ax = (int) arg(e, a, 0);
                // Axis 0 is x and axis 1 is y, with the 1.62 player offset, and every other value
                // reads z. These are current values, not interpolated ones.
                return ax == 0 ? e.entity.getX() : ax == 1 ? e.entity.getY() + sourceYOffset(e) : e.entity.getZ();
            };
            case "position_delta" -> (e, a) -> {
                // Movement over the last tick in blocks, with the same axis mapping as position
                // but without the eye offset.
                int ax = (int) arg(e, a, 0);
                return ax == 0 ? e.entity.getX() - e.entity.xo : ax == 1 ? e.entity.getY() - e.entity.yo : e.entity.getZ() - e.entity.zo;
            };
            // Unit movement direction along an axis (0=x,1=y,2=z).
            case "movement_direction" -> (e, a) -> {
                Vec3 d = e.entity.getDeltaMovement();
                double l = d.length();
                // Returns 0 when nearly still, so the division below never divides by zero.
                if (l < 1e-6) return 0;
                int ax = (int) arg(e, a, 0);
                return (ax == 0 ? d.x : ax == 1 ? d.y : d.z) / l;
            };
            case "target_x_rotation", "head_x_rotation" -> (e, a) -> interpPitch(e);
            case "target_y_rotation" -> (e, a) -> headYawRel(e); // head yaw relative to the body (see headYawRel)
            case "head_y_rotation" -> (e, a) -> Mth.rotLerp(partial(e), e.entity.yHeadRotO, e.entity.yHeadRot);
            case "body_y_rotation" -> (e, a) -> bodyYaw(e);
            // A squid reports its body pitch, everything else its look pitch.
            case "body_x_rotation" -> (e, a) -> e.entity instanceof Squid s
                    ? Mth.lerp(partial(e), s.xBodyRotO, s.xBodyRot) : interpPitch(e);
            // The living vehicle's body yaw, else the entity's own.
            case "ride_body_y_rotation" -> (e, a) -> {
                Entity v = e.entity.getVehicle();
                return v instanceof LivingEntity lv ? Mth.rotLerp(partial(e), lv.yBodyRotO, lv.yBodyRot) : bodyYaw(e);
            };
            // Axis 0 gives the camera pitch, and any other value gives the camera yaw.
            case "camera_rotation" -> (e, a) -> (int) arg(e, a, 0) == 0 ? camera().getXRot() : camera().getYRot();
            case "rotation_to_camera" -> (e, a) -> {
                // Measured from the entity's real eye height, not the fixed player offset used
                // elsewhere.
                Vec3 c = camera().getPosition(), p = pos(e).add(0, e.entity.getEyeHeight(), 0);
                double dx = c.x - p.x, dy = c.y - p.y, dz = c.z - p.z;
                if ((int) arg(e, a, 0) == 0) {
                    double horiz = Math.sqrt(dx * dx + dz * dz);
                    // Pitch toward the camera, negative when it is above the eyes.
                    return -Math.toDegrees(Math.atan2(dy, horiz));
                }
                // Yaw toward the camera in the same convention as entity yaw. A camera due south
                // (+z) gives 0, and one due west (-x) gives 90.
                return Math.toDegrees(Math.atan2(-dx, dz));
            };
            case "distance_from_camera" -> (e, a) -> cameraDistance(e);
            case "camera_distance_range_lerp" -> (e, a) -> {
                double lo = arg(e, a, 0), hi = arg(e, a, 1), d = cameraDistance(e);
                // Maps distance onto 0..1. For example, lo 4, hi 12 and distance 8 give 0.5, and
                // equal bounds give 0 to avoid dividing by zero.
                return hi == lo ? 0 : Mth.clamp((d - lo) / (hi - lo), 0, 1);
            };
            // The query version also counts an aggressive mob without a target, unlike the
            // has_target engine variable.
            case "has_target" -> (e, a) -> flag(e.entity instanceof Mob m && (m.getTarget() != null || m.isAggressive()));
            // Besides ghasts and vexes, any aggressive mob that is using an item counts, such as
            // one drawing a bow.
            case "is_charging" -> (e, a) -> flag(e.entity instanceof Ghast g && g.isCharging()
                    || e.entity instanceof Vex v && v.isCharging()
                    || (e.entity instanceof Mob m && m.isAggressive() && e.entity.isUsingItem()));
            case "facing_target_to_range_attack" -> (e, a) -> flag(e.entity instanceof Ghast g && g.isCharging());
            case "is_casting" -> (e, a) -> flag(e.entity instanceof SpellcasterIllager s && s.isCastingSpell());
            case "blocking" -> (e, a) -> flag(e.entity.isBlocking() || swordBlocking(e.entity));
            // Item use, not counting sword blocking.
            case "is_using_item" -> (e, a) -> flag(using(e.entity));
            // Remaining use ticks, never below 0.001 while using.
            case "main_hand_item_use_duration" -> (e, a) -> using(e.entity)
                    ? Math.max(0.001, e.entity.getUseItemRemainingTicks() - partial(e)) : 0;
            // Total use duration of the item in use, else of the mainhand item.
            case "main_hand_item_max_duration" -> (e, a) -> {
                // Falls back to the raw main hand when nothing is in use, so the result is the
                // duration the item would have.
                ItemStack s = e.entity.isUsingItem() ? e.entity.getUseItem() : e.entity.getMainHandItem();
                return s.isEmpty() ? 0 : s.getUseDuration(e.entity);
            };
            // A charged crossbow in the main hand, else in the off hand.
            case "item_is_charged" -> (e, a) -> {
                // Reads through slot, so aliased charged crossbows count, and a hand hidden by the
                // aiming rule is skipped.
                ItemStack s = slot(e.entity, "main_hand");
                if (!(s.getItem() instanceof CrossbowItem)) s = slot(e.entity, "off_hand");
                return flag(s.getItem() instanceof CrossbowItem && CrossbowItem.isCharged(s));
            };
            // Fixed swing length in seconds.
            case "base_swing_duration", "modified_swing_duration" -> (e, a) -> 0.3;
            // Item cooldown in seconds: total, or remaining.
            case "cooldown_time" -> (e, a) -> cooldown(e, a, false);
            case "cooldown_time_remaining" -> (e, a) -> cooldown(e, a, true);
            case "is_item_name_any" -> (e, a) -> {
                // (slot, name...); a second argument that is not a string is skipped.
                if (a.length < 2) return 0;
                // The first argument names the slot, so the stack is aliased and subject to the
                // aiming and armour rules.
                ItemStack s = slot(e.entity, argString(e, a, 0));
                // A sword being used for blocking reports itself as a shield, so shield animations
                // pick it up.
                String id = swordBlockingStack(e.entity, s) ? "minecraft:shield" : itemId(s);
                int start = 1;
                // When argument 1 is a stringy node that is not a plain number, names start at 1.
                // Otherwise argument 1 is skipped and names start at 2.
                boolean sec = a[1].isStringy() && !(a[1] instanceof Nodes.Num);
                if (!sec) start = 2;
                // An empty slot matches only an empty-string argument, because withNs would
                // otherwise turn "" into "minecraft:".
                if (id.isEmpty()) {
                    for (int i = start; i < a.length; i++) if (argString(e, a, i).isEmpty()) return 1;
                    return 0;
                }
                for (int i = start; i < a.length; i++) if (id.equals(withNs(argString(e, a, i)))) return 1;
                return 0;
            };
            case "equipped_item_any_tag" -> (e, a) -> {
                if (a.length < 2) return 0;
                ItemStack s = slot(e.entity, argString(e, a, 0));
                // Computed once, before the tag loop, because it does not depend on the tag being
                // tested.
                boolean asShield = swordBlockingStack(e.entity, s); // the block pose USES it as a shield
                for (int i = 1; i < a.length; i++) {
                    String t = argString(e, a, i);
                    // Matches the shield tag under any namespace, for example
                    // "minecraft:is_shield" or "freshaction:is_shield".
                    if (asShield && t.endsWith(":is_shield")) return 1;
                    if (itemHasTag(s, t)) return 1;
                }
                return 0;
            };
            case "is_item_equipped" -> (e, a) -> {
                // 1 means the off hand, and every other value means the main hand. These are raw
                // hands, not aliased and not masked.
                int h = (int) arg(e, a, 0);
                return flag(!(h == 1 ? e.entity.getOffhandItem() : e.entity.getMainHandItem()).isEmpty());
            };
            case "has_head_gear" -> (e, a) -> flag(!e.entity.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
            case "has_armor_slot" -> (e, a) -> {
                int s = (int) arg(e, a, 0);
                // 0 to 3 are head to feet, and any other number reads the body slot.
                EquipmentSlot sl = switch (s) {
                    case 0 -> EquipmentSlot.HEAD;
                    case 1 -> EquipmentSlot.CHEST;
                    case 2 -> EquipmentSlot.LEGS;
                    case 3 -> EquipmentSlot.FEET;
                    default -> EquipmentSlot.BODY;
                };
                return flag(!e.entity.getItemBySlot(sl).isEmpty());
            };
            case "equipment_count" -> (e, a) -> {
                // Counts only the four humanoid armour slots, never the body slot, so the result
                // is 0 to 4.
                int n = 0;
                for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                    if (!e.entity.getItemBySlot(s).isEmpty()) n++;
                return n;
            };
            // Needs a loaded cape texture and the cape model part enabled. Non-client-player
            // entities always read 0.
            case "has_cape" -> (e, a) -> flag(e.entity instanceof AbstractClientPlayer p
                    && p.getSkin().capeTexture() != null
                    && p.isModelPartShown(PlayerModelPart.CAPE));
            case "is_shaking" -> (e, a) -> flag(isShaking(e.entity));
            // q.is_shaking_wetness: a wet wolf.
            case "is_shaking_wetness" -> (e, a) -> flag(e.entity instanceof Wolf w && w.isWet());
            case "swell_amount" -> (e, a) -> e.entity instanceof Creeper c ? c.getSwelling(partial(e)) : 0;
            case "swelling_dir" -> (e, a) -> e.entity instanceof Creeper c ? c.getSwellDir() : 0;
            // The swelling fraction scaled to 30 ticks. For example, swelling 0.5 gives 15.
            case "fuse_time" -> (e, a) -> e.entity instanceof Creeper c ? c.getSwelling(partial(e)) * 30 : 0;
            case "is_powered", "is_charged" -> (e, a) -> flag((e.entity instanceof Creeper c && c.isPowered())
                    || (e.entity instanceof WitherBoss w && w.isPowered()));
            case "is_sitting" -> (e, a) -> flag((e.entity instanceof TamableAnimal t && t.isInSittingPose())
                    || (e.entity instanceof Fox f && f.isSitting())
                    || (e.entity instanceof Panda p && p.isSitting())
                    || (e.entity instanceof Camel c && c.isCamelSitting())
                    || e.entity.hasPose(Pose.SITTING));
            // Panda sit amount 0..1.
            case "sit_amount" -> (e, a) -> e.entity instanceof Panda p ? p.getSitAmount(partial(e)) : 0;
            // Cat lie-down amount 0..1.
            case "lie_amount" -> (e, a) -> e.entity instanceof Cat c ? c.getLieDownAmount(partial(e)) : 0;
            case "is_resting" -> (e, a) -> flag(e.entity instanceof Bat bat && bat.isResting());
            case "is_tamed" -> (e, a) -> flag((e.entity instanceof TamableAnimal t && t.isTame())
                    || (e.entity instanceof AbstractHorse h && h.isTamed()));
            case "is_saddled" -> (e, a) -> flag(e.entity instanceof Saddleable s && s.isSaddled());
            case "is_chested" -> (e, a) -> flag(e.entity instanceof AbstractChestedHorse h && h.hasChest());
            case "is_sheared" -> (e, a) -> flag((e.entity instanceof Sheep s && s.isSheared())
                    || (e.entity instanceof SnowGolem g && !g.hasPumpkin()));
            case "is_angry" -> (e, a) -> flag(e.entity instanceof NeutralMob n && n.isAngry());
            case "is_interested" -> (e, a) -> flag(e.entity instanceof Wolf w && w.isInterested());
            case "tail_angle" -> (e, a) -> e.entity instanceof Wolf w ? Math.toDegrees(w.getTailAngle()) : 0;
            case "is_carrying_block" -> (e, a) -> flag(e.entity instanceof EnderMan en && en.getCarriedBlock() != null);
            case "is_roaring" -> (e, a) -> flag(e.entity.hasPose(Pose.ROARING) || (e.entity instanceof Ravager r && r.getRoarTick() > 0));
            case "is_stunned" -> (e, a) -> flag(e.entity instanceof Ravager r && r.getStunnedTick() > 0);
            case "is_sonic_boom" -> (e, a) -> flag(e.entity instanceof Warden w && w.sonicBoomAnimationState.isStarted());
            case "is_emerging" -> (e, a) -> flag(e.entity.hasPose(Pose.EMERGING));
            case "is_digging" -> (e, a) -> flag(e.entity.hasPose(Pose.DIGGING) || (e.entity instanceof Sniffer s && s.diggingAnimationState.isStarted()));
            case "is_sniffing" -> (e, a) -> flag(e.entity.hasPose(Pose.SNIFFING) || (e.entity instanceof Sniffer s && s.sniffingAnimationState.isStarted()));
            case "is_croaking" -> (e, a) -> flag(e.entity.hasPose(Pose.CROAKING));
            case "is_dancing" -> (e, a) -> flag((e.entity instanceof Piglin p && p.isDancing())
                    || (e.entity instanceof Allay al && al.isDancing())
                    || (e.entity instanceof Parrot pa && pa.isPartyParrot()));
            case "is_admiring" -> (e, a) -> flag(e.entity instanceof Piglin p && p.getArmPose() == PiglinArmPose.ADMIRING_ITEM);
            case "is_playing_dead" -> (e, a) -> flag(e.entity instanceof Axolotl ax && ax.isPlayingDead());
            // A crouching fox.
            case "is_stalking" -> (e, a) -> flag(e.entity instanceof Fox f && f.isCrouching());
            case "is_grazing", "is_eating" -> (e, a) -> flag((e.entity instanceof AbstractHorse h && h.isEating())
                    || (e.entity instanceof Panda p && p.isEating()));
            case "sneeze_counter" -> (e, a) -> e.entity instanceof Panda p ? p.getSneezeCounter() : 0;
            // Polar bear standing amount.
            case "standing_scale" -> (e, a) -> e.entity instanceof PolarBear p
                    ? p.getStandingAnimationScale(partial(e)) : 0;
            default -> null;
        };
    }

    // ==== Engine variables ====

    /** Is {@code en} gliding with an attached firework rocket within 2.5 blocks of its bounding box? */
    static boolean rocketBoosting(LivingEntity en) {
        // Returns false without scanning when the entity is not gliding, which avoids an entity
        // search for entities on the ground.
        if (!en.isFallFlying()) return false;
        // Searches for rockets within 2.5 blocks of the bounding box. Any rocket there that
        // reports being attached to an entity counts.
        for (var r : en.level().getEntitiesOfClass(net.minecraft.world.entity.projectile.FireworkRocketEntity.class,
                en.getBoundingBox().inflate(2.5)))
            if (((FireworkRocketAccessor) r).freshaction$isAttachedToEntity()) return true;
        return false;
    }

    /**
     * v.gliding_speed_value: an eased 0..1 boost fraction from elytra speed
     * (between the configured slow and fast speeds, at least 0.85 with a rocket
     * attached), capped at 0.97 and returned as {@code 1 / (0.6 * (1 - b))};
     * 1 when there is no boost.
     */
    static double glidingSpeedValue(LivingEntity en) {
        // Per-entity state holds [eased fraction, last update time in ns], created at 0 on first
        // use.
        double[] s = BOOST.get(en);
        long now = System.nanoTime();
        if (s == null) BOOST.put(en, s = new double[]{0, now});
        // The time step is capped at 0.1s, so a long gap between frames cannot jump the eased
        // value all at once.
        double dt = Math.min(0.1, (now - s[1]) / 1e9);
        s[1] = now;
        double want = 0;
        if (en.isFallFlying()) {
            double dx = en.getX() - en.xo, dy = en.getY() - en.yo, dz = en.getZ() - en.zo;
            double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
            var cfg = AnimConfig.get();
            // Speed per tick, mapped linearly from the configured slow speed to the fast speed and
            // clamped to 0..1. The divisor is floored at 0.01 so equal settings cannot divide by
            // zero.
            double u = Mth.clamp((speed - cfg.elytra_slow_speed)
                    / Math.max(0.01, cfg.elytra_fast_speed - cfg.elytra_slow_speed), 0, 1);
            // Smoothstep easing. For example, u 0.5 gives 0.5 and u 0.25 gives 0.156.
            want = u * u * (3 - 2 * u);
            // An attached rocket lifts the target to at least 0.85 whatever the measured speed.
            if (rocketBoosting(en)) want = Math.max(want, 0.85);
        }
        // Exponential easing at a rate of 4 per second. With dt 0.05s the gap closes by 1-e^-0.2 ≈
        // 18% this frame.
        s[0] += (want - s[0]) * (1 - Math.exp(-dt * 4.0));
        // Capped at 0.97 to keep the divisor positive. A value of 0.5 gives 1/(0.6×0.5) ≈ 3.33,
        // and the cap gives about 55.6.
        double b = Math.min(s[0], 0.97);
        return b <= 1e-3 ? 1.0 : 1 / (0.6 * (1 - b));
    }

    /**
     * Declared after its only user, but a static field is initialised before any static method can
     * run, so glidingSpeedValue always sees it.
     */
    private static final Map<LivingEntity, double[]> BOOST = new WeakHashMap<>(); // [eased fraction, lastNs]

    /** Push the engine-input variables into {@code st} for this entity's frame. */
    public static void setEngineVariables(Env e) {
        // Writes go to this entity state's variable store, which the animation expressions then
        // read as v.* values.
        var en = e.entity;
        var v = e.state.vars;
        // attackTime runs every frame and also keeps SWINGS and the armour snapshot up to date.
        v.setNum(VarStore.id("attack_time"), attackTime(en, partial(e)));
        // is_first_person comes from the evaluation context when defined, else 0.
        int fp = VarStore.id("is_first_person");
        // Copies the context's value only when it is defined, so a missing first-person flag reads
        // 0 rather than something left over.
        v.setNum(fp, e.context.isDefined(fp) ? e.context.getNum(fp) : 0);
        v.setNum(VarStore.id("is_paperdoll"), EntityStates.inGui() ? 1 : 0);
        v.setNum(VarStore.id("gliding_speed_value"), glidingSpeedValue(en));
        // Always 0.
        v.setNum(VarStore.id("map_face_icon"), 0);
        // Interpolated pitch.
        v.setNum(VarStore.id("player_x_rotation"), interpPitch(e));
        // Set while the mob has an AI target.
        v.setNum(VarStore.id("has_target"),
                flag(en instanceof Mob m && m.getTarget() != null));
        // Remaining hurt ticks.
        v.setNum(VarStore.id("hurt"), en.hurtTime);
        // Held- and used-item flags.
        v.setNum(VarStore.id("is_holding_right"), flag(!en.getMainHandItem().isEmpty()));
        // The raw off-hand item, without the aiming and armour masks that slot applies.
        v.setNum(VarStore.id("is_holding_left"), flag(!en.getOffhandItem().isEmpty()));
        v.setNum(VarStore.id("is_holding_spyglass"),
                flag(en.isUsingItem() && en.getUseItem().is(Items.SPYGLASS)));
        v.setNum(VarStore.id("is_tooting_goat_horn"),
                flag(en.isUsingItem() && en.getUseItem().is(Items.GOAT_HORN)));
        v.setNum(VarStore.id("is_using_brush"),
                flag(en.isUsingItem() && en.getUseItem().is(Items.BRUSH)));
        // Mainhand item has an enchantment glint.
        v.setNum(VarStore.id("is_enchanted"), flag(en.getMainHandItem().hasFoil()));
        // Using a crossbow.
        v.setNum(VarStore.id("ischarging"),
                flag(en.isUsingItem() && en.getUseItem().getItem() instanceof CrossbowItem));
        // Which horns the goat still has.
        if (en instanceof Goat g) {
            // Set only for goats. Other entity types never have these variables written here.
            v.setNum(VarStore.id("goat_has_left_horn"), flag(g.hasLeftHorn()));
            v.setNum(VarStore.id("goat_has_right_horn"), flag(g.hasRightHorn()));
        }
        // Iron golem flower-offer and attack animation ticks.
        if (en instanceof IronGolem g) {
            v.setNum(VarStore.id("offer_flower_tick"), g.getOfferFlowerTick());
            v.setNum(VarStore.id("attack_animation_tick"), g.getAttackAnimationTick());
        }
        // Cat lie-down amount now and slightly earlier, and whether it is lying.
        if (en instanceof Cat c) {
            v.setNum(VarStore.id("liedownamount"), c.getLieDownAmount(partial(e)));
            // Samples the cat 0.05 ticks earlier, floored at partial 0, so the animation can
            // compare the two readings.
            v.setNum(VarStore.id("liedownamountprev"), c.getLieDownAmount(Math.max(0, partial(e) - 0.05f)));
            v.setNum(VarStore.id("lieonplayer"), flag(c.isLying()));
        }
        // Villagers bow their head while unhappy.
        if (en instanceof net.minecraft.world.entity.npc.AbstractVillager av) {
            v.setNum(VarStore.id("should_bow_head"), flag(av.getUnhappyCounter() > 0));
        }
        // Horse rearing amount.
        if (en instanceof AbstractHorse h) {
            v.setNum(VarStore.id("stand_anim"), h.getStandAnim(partial(e)));
        }
        // Aggressive mobs raise their arms.
        if (en instanceof Mob m && m.isAggressive()) {
            // Written on both branches, so the flag resets to 0 once the mob stops being
            // aggressive.
            v.setNum(VarStore.id("raise_arms"), 1);
        } else {
            v.setNum(VarStore.id("raise_arms"), 0);
        }
    }
}
