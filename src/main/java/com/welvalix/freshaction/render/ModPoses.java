/*
 * Lets the model take poses from other mods, found by reflection: emotes, a camera item, Player
 * Animator, a mount mod, a riding mod and a glider mod. Each lookup runs once and caches its
 * Method or Field, or a null or sentinel when the mod is absent, so later frames skip the search.
 * apply() is the per-frame entry point. It turns each detected source into a six-bit part mask
 * (body, head, right arm, left arm, right leg, left leg as bits 1 to 32), converts that into blend
 * weights for several PartBlend layers, and reports whether anything was posed. seatCorrection and
 * hipMove reposition a rider using the riding mod's static state and motion records passed in
 * through keepRiderMotion.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.runtime.BonePose;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * Posa il modello dalle animazioni di altri mod (emote, fotocamera, librerie di
 * animazione, cavalcature e monta), lette per riflessione: senza quei mod le
 * ricerche falliscono una volta e restano silenti.
 */
public final class ModPoses {
    /**
     * Static utility holder; the private constructor stops instantiation.
     */
    private ModPoses() {
    }

    /**
     * Bit i of every mask in this class refers to PARTS[i], so for example 14 (2|4|8) means head
     * plus both arms, and 0x3F means all six parts.
     */
    private static final String[] PARTS = {"body", "head", "rightarm", "leftarm", "rightleg", "leftleg"};
    /**
     * Per-class cache for getActiveExposureCamera, filled by find().
     */
    private static final Map<Class<?>, Method> CAMERA = new HashMap<>();
    /**
     * Per-class cache for playerAnimator_getAnimation, filled by find().
     */
    private static final Map<Class<?>, Method> ANIM = new HashMap<>();
    /**
     * Any real Method object works as the marker; hashCode is used only because Object always has
     * it, so NONE is never null in practice.
     */
    private static final Method NONE; // sentinella: classe senza quel metodo

    static {
        Method m = null;
        try {
            // The catch branch cannot be reached for a public Object method, but it is required by
            // the checked exception.
            m = Object.class.getMethod("hashCode");
        } catch (NoSuchMethodException ignored) {
        }
        NONE = m;
    }

    // ---- cache riflessione per classe: il metodo mancante resta memorizzato come NONE ----
    private static Method find(Map<Class<?>, Method> cache, Class<?> c, String name) {
        // A cached NONE is non-null, so a class already found to lack the method is never searched
        // again.
        Method m = cache.get(c);
        if (m == null) {
            // Stored as the default, so a failed lookup of any kind is also cached as "missing".
            m = NONE;
            try {
                // getMethod only finds public methods, including inherited ones, and only with no
                // parameters.
                Method found = c.getMethod(name);
                found.setAccessible(true);
                m = found;
            } catch (Throwable ignored) {
            }
            // One entry per concrete entity class, so subclasses of the same player type are each
            // looked up once.
            cache.put(c, m);
        }
        // Callers see null both for "never had it" and for a failed lookup.
        return m == NONE ? null : m;
    }

    // ---- emote: solo il flag isPoseModified ----

    private static final Map<Class<?>, Method> EMOTE = new HashMap<>();

    /** Vero se il mod delle emote segnala la posa modificata. */
    static boolean emoteMod(LivingEntity e) {
        // A missing method, a thrown call or a non-Boolean result all count as "not modified".
        Method m = find(EMOTE, e.getClass(), "isPoseModified");
        if (m == null) return false;
        try {
            // Boolean.TRUE.equals also treats a null result as false.
            return Boolean.TRUE.equals(m.invoke(e));
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- oggetti in mano che richiedono la posa java (da configurazione) ----

    static int javaPoseItems(LivingEntity e) {
        // The config list holds registry ids as strings, compared against the held item's id.
        List<String> ids = AnimConfig.get().java_pose_items;
        // With no configured ids the hands are not inspected at all.
        if (ids.isEmpty()) return 0;
        int m = 0;
        // Each physical arm maps to main or off hand by the entity's main arm. For a left-handed
        // entity, LEFT reads the main-hand item and RIGHT reads the off-hand.
        for (HumanoidArm arm : HumanoidArm.values()) {
            ItemStack s = arm == e.getMainArm() ? e.getMainHandItem() : e.getOffhandItem();
            if (s.isEmpty()) continue;
            if (ids.contains(BuiltInRegistries.ITEM.getKey(s.getItem()).toString())) {
                // Right arm is bit 4 and left arm bit 8; both set gives 12.
                m |= arm == HumanoidArm.RIGHT ? 4 : 8;
            }
        }
        return m;
    }

    // ---- fotocamera: getActiveExposureCamera() ----

    /** Parti mosse dalla fotocamera: in selfie il braccio che la tiene (4/8), altrimenti testa e braccia (14). */
    static int cameraMask(LivingEntity e) {
        // The lookup is by the entity's runtime class, so only entity classes that expose this
        // method are considered.
        Method m = find(CAMERA, e.getClass(), "getActiveExposureCamera");
        if (m == null) {
            return 0;
        }
        try {
            // A null camera means no exposure camera is active this frame, so no parts are
            // claimed.
            Object cam = m.invoke(e);
            if (cam == null) {
                return 0;
            }
            try {
                // From here on, any reflective failure falls to the inner catch and claims head
                // and arms rather than nothing, because a camera is known to be active.
                Object st = cam.getClass().getMethod("getItemStack").invoke(cam);
                if (!(st instanceof ItemStack stack)) return 14; // forma sconosciuta: testa e braccia
                Object item = stack.getItem();
                // isInSelfieMode is looked up on the item's class with an ItemStack parameter, and
                // the stack is passed back in.
                Method selfie = item.getClass().getMethod("isInSelfieMode", ItemStack.class);
                if (!Boolean.TRUE.equals(selfie.invoke(item, stack))) return 14; // non in selfie

                // Defaults to the main hand when getHand is missing or throws.
                boolean off = false;
                try {
                    off = cam.getClass().getMethod("getHand").invoke(cam) == InteractionHand.OFF_HAND;
                } catch (Throwable ignored) {
                    // metodo non trovato: mano principale
                }
                // Off hand maps to the arm opposite the main arm, so a right-handed entity holding
                // the camera in its off hand gets the left arm.
                HumanoidArm arm = off ? e.getMainArm().getOpposite() : e.getMainArm();
                // In selfie mode only the holding arm is claimed: 4 for right, 8 for left.
                return arm == HumanoidArm.RIGHT ? 4 : 8;
            } catch (Throwable ignored) {
                return 14; // API diversa: testa e braccia
            }
        } catch (Throwable t) {
            // Reached only when calling getActiveExposureCamera itself throws.
            return 0;
        }
    }

    /** Una libreria di animazioni o un mod a corpo intero sta già muovendo il personaggio. */
    public static boolean externalAnimation(LivingEntity e) {
        // Short-circuits, so the whole-body checks run only when Player Animator is not active.
        return playerAnimatorActive(e) || wholeBodyMod(e);
    }

    // ---- Player Animator: AnimationApplier dell'entità, letto per riflessione ----

    private static Object playerAnimator(LivingEntity e) {
        // The returned object is the animation applier; its isActive and get3DTransform are
        // reached through further reflection.
        Method m = find(ANIM, e.getClass(), "playerAnimator_getAnimation");
        if (m == null) return null;
        try {
            return m.invoke(e);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Cheaper check than playerAnimatorMask: it only asks isActive and does no per-part probing.
     */
    static boolean playerAnimatorActive(LivingEntity e) {
        Object applier = playerAnimator(e);
        if (applier == null) return false;
        try {
            // isActive is looked up on every call rather than cached.
            return Boolean.TRUE.equals(applier.getClass().getMethod("isActive").invoke(applier));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Set once the Player Animator types have been looked up, whether or not the lookup succeeded.
     */
    private static boolean paLooked;
    /**
     * paTransform doubles as the success flag: null after a failed lookup or a later reflective
     * error makes playerAnimatorMask return 0x3F.
     */
    private static Method paTransform, paX, paY, paZ;
    /**
     * Enum constants for rotation and position transform types.
     */
    private static Object paRot, paPos;
    /**
     * Constructor of the library's three-float vector, used to build the probe default value.
     */
    private static Constructor<?> paVec;
    /**
     * Same order as PARTS, so bit i of the returned mask lines up with the rest of the class.
     */
    private static final String[] PA_PARTS = {"torso", "head", "rightArm", "leftArm", "rightLeg", "leftLeg"};

    /** Bit delle parti che l'animazione di Player Animator muove davvero (rotazione
     *  o posizione); 63 se la riflessione non coincide. */
    static int playerAnimatorMask(LivingEntity e) {
        // An absent or inactive applier gives 0; only an active one with unreadable API gives
        // 0x3F.
        Object applier = playerAnimator(e);
        if (applier == null) return 0;
        try {
            // This check comes before the one-time lookup, so the library types are resolved only
            // once an animation is actually active.
            if (!Boolean.TRUE.equals(applier.getClass().getMethod("isActive").invoke(applier))) return 0;
            // Runs once; any exception inside leaves paLooked true and paTransform null through
            // the catch below, so every later call with an active animation returns 0x3F.
            if (!paLooked) {
                paLooked = true;
                // Classes are resolved through the applier's own class loader, so they match the
                // instance that will be passed to them.
                ClassLoader cl = applier.getClass().getClassLoader();
                Class<?> tt = Class.forName("dev.kosmx.playerAnim.api.TransformType", false, cl);
                Class<?> vec = Class.forName("dev.kosmx.playerAnim.core.util.Vec3f", false, cl);
                // Unchecked raw cast needed because the enum type is only known at run time.
                paRot = Enum.valueOf((Class<Enum>) tt, "ROTATION");
                paPos = Enum.valueOf((Class<Enum>) tt, "POSITION");
                paVec = vec.getConstructor(float.class, float.class, float.class);
                // get3DTransform(part, type, default) is expected to return the default unchanged
                // for parts the animation does not touch; the probe below relies on that.
                paTransform = applier.getClass().getMethod("get3DTransform", String.class, tt, vec);
                paX = vec.getMethod("getX");
                paY = vec.getMethod("getY");
                paZ = vec.getMethod("getZ");
            }
            // Reached when an earlier call failed; all parts are then treated as animated.
            if (paTransform == null) {
                return 0x3F;
            }
            // Sonda con valori improbabili: se il risultato differisce, la parte è animata.
            Object probe = paVec.newInstance(1234.5f, -2345.5f, 3456.5f);
            // For each part, rotation is tried first and position only if rotation matched the
            // probe. Either difference sets that part's bit; for example, only the head moving
            // gives 2.
            int m = 0;
            for (int i = 0; i < PA_PARTS.length; i++) {
                if (moved(paTransform.invoke(applier, PA_PARTS[i], paRot, probe))
                        || moved(paTransform.invoke(applier, PA_PARTS[i], paPos, probe))) {
                    m |= 1 << i;
                }
            }
            // May be 0 even while the animation is active, if no part differs from the probe.
            return m;
        } catch (Throwable t) {
            // Clearing the method makes all later active frames return 0x3F without retrying.
            paTransform = null; // API diversa: tutte le parti
            return 0x3F;
        }
    }

    private static boolean moved(Object v) throws ReflectiveOperationException {
        // A null result is treated as "not moved".
        if (v == null) return false;
        float x = ((Number) paX.invoke(v)).floatValue();
        float y = ((Number) paY.invoke(v)).floatValue();
        float z = ((Number) paZ.invoke(v)).floatValue();
        // The probe values are compared with a 0.001 tolerance. The y check adds 2345.5 because
        // the probe's y is negative; any axis off by more than that counts as animated.
        return Math.abs(x - 1234.5f) > 0.001f || Math.abs(y + 2345.5f) > 0.001f
                || Math.abs(z - 3456.5f) > 0.001f;
    }

    /** Metodo statico isGlidingWithActiveGlider del mod dei deltaplani, cercato una volta. */
    private static Method gliding;
    /**
     * Set after the first glider lookup so a missing glider mod is not searched again.
     */
    private static boolean glidingLooked;

    /** Posa del mod di cavalcatura attiva, con l'opzione riding_mod_pose accesa. */
    public static boolean ridingModPose(LivingEntity e) {
        // Gated by the riding_mod_pose option and by actually riding something.
        if (!AnimConfig.get().riding_mod_pose || e.getVehicle() == null) return false;
        // seatLooked and riderState are shared with ridingModRider and seatCorrection; whichever
        // runs first does the lookup for all three.
        if (!seatLooked) {
            seatLooked = true;
            try {
                riderState = Class.forName("dev.horsingaround.client.render.LegacyRenderState")
                        .getMethod("riderState");
            } catch (Throwable ignored) {
            }
        }
        if (riderState == null) return false;
        try {
            // riderState is static and takes no arguments; a non-null result means the riding mod
            // currently holds rider state.
            return riderState.invoke(null) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Il mod di cavalcatura ha uno stato del cavaliere, indipendentemente dall'opzione. */
    static boolean ridingModRider(LivingEntity e) {
        // Same test as ridingModPose minus the config option, so it can be true while the option
        // is off.
        if (e.getVehicle() == null) return false;
        if (!seatLooked) {
            seatLooked = true;
            try {
                riderState = Class.forName("dev.horsingaround.client.render.LegacyRenderState")
                        .getMethod("riderState");
            } catch (Throwable ignored) {
            }
        }
        if (riderState == null) return false;
        try {
            return riderState.invoke(null) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    // stato del cavaliere del mod di cavalcatura e campi della sella
    private static boolean seatLooked;
    /**
     * Static no-argument method of the riding mod's render state; null when that mod is absent.
     */
    private static Method riderState;
    /**
     * Field suffixes read from the rider state: t* is the seat translation, q* a quaternion (x, y,
     * z, w) and p* the rotation pivot, in that index order (0-2, 3-6, 7-9).
     */
    private static final String[] SEAT = {"tx", "ty", "tz", "qx", "qy", "qz", "qw", "px", "py", "pz"};
    /**
     * Boolean field that says whether the seat transform was applied this frame; the seat fields
     * are read only when it is true.
     */
    private static Field seatPosed;
    /**
     * Resolved once from the first class in the state's hierarchy that declares all ten fields.
     */
    private static Field[] seatFields;
    /** Diagnostica opt-in dei dati grezzi che muovono il player a cavallo. */
    public static String dbgRide = "";
    /** Trasformazione del sedile letta dal mod di cavalcatura. */
    public static String dbgSeat = "";
    /** Movimento del modello del cavallo applicato al cavaliere. */
    public static String dbgModel = "";

    /** Ultimo movimento del modello per id di cavallo, con l'istante in cui è arrivato. */
    private static final Map<Integer, Object> MODEL_MOVE = new HashMap<>();
    /**
     * Arrival time in System.nanoTime units for each entry of MODEL_MOVE; entries older than 0.5 s
     * are ignored.
     */
    private static final Map<Integer, Long> MODEL_MOVE_AT = new HashMap<>();
    // metodi del record del movimento, cercati alla prima lettura
    private static boolean moveLooked;
    /**
     * Accessors of the motion record, plus its static get(int) and isRest; resolved from the first
     * record seen.
     */
    private static Method mRight, mUp, mForward, mPitch, mRoll, mGet, mRest;

    // campi di RidePoser e SaddleMotion del mod di cavalcatura
    private static boolean horseLooked;
    /**
     * Static fields of the riding mod's RidePoser and SaddleMotion, read with null as the
     * instance.
     */
    private static Field hShiftX, hShiftZ, hLift, hRotation, hSaddle, sLift, sSynthetic;

    /** Riporta il cavaliere dalla sella posata dal mod a quella del modello animato,
     *  più il sollevamento configurato. */
    public static void seatCorrection(LivingEntity e, PoseStack stack) {
        // A rider with no vehicle gets neither the seat fix nor the configured lift.
        if (e.getVehicle() == null) return;
        if (!seatLooked) {
            seatLooked = true;
            try {
                riderState = Class.forName("dev.horsingaround.client.render.LegacyRenderState")
                        .getMethod("riderState");
            } catch (Throwable ignored) {
            }
        }
        // Without the riding mod nothing is changed, not even the lift.
        if (riderState == null) return;
        try {
            // A null state means the riding mod is not posing this rider now; return before any
            // translation.
            Object st = riderState.invoke(null);
            if (st == null) return;
            // Read before the seat branch so it is applied in both cases below.
            float extra = AnimConfig.get().rider_seat_lift;
            // The seat fix runs only when the riding mod's own pose is not used and rider_seat_fix
            // is on.
            if (!AnimConfig.get().riding_mod_pose && AnimConfig.get().rider_seat_fix) {
                // If no class declares the fields, seatFields stays null and the search repeats on
                // later calls.
                if (seatFields == null) {
                    // i campi possono stare in una superclasse dello stato
                    for (Class<?> c = st.getClass(); c != null && seatFields == null; c = c.getSuperclass()) {
                        try {
                            // Fields are collected into a temporary array so a class missing any
                            // one of them leaves seatFields untouched.
                            Field[] fs = new Field[SEAT.length];
                            for (int i = 0; i < SEAT.length; i++) {
                                // The field names carry a "horsingaround$" prefix on each SEAT
                                // suffix.
                                fs[i] = c.getDeclaredField("horsingaround$" + SEAT[i]);
                                fs[i].setAccessible(true);
                            }
                            seatPosed = c.getDeclaredField("horsingaround$posed");
                            seatPosed.setAccessible(true);
                            // Assigned last, after seatPosed, so seatPosed is always set whenever
                            // seatFields is non-null.
                            seatFields = fs;
                        } catch (NoSuchFieldException ignored) {
                        }
                    }
                }
                // When the mod has not posed the seat this frame, no seat correction is done.
                if (seatFields != null && seatPosed.getBoolean(st)) {
                    float[] v = new float[SEAT.length];
                    for (int i = 0; i < SEAT.length; i++) {
                        v[i] = seatFields[i].getFloat(st);
                    }
                    // Debug text is built only for the local player with debug_interactions on.
                    if (AnimConfig.get().debug_interactions && e == Minecraft.getInstance().player) {
                        dbgSeat = String.format(Locale.ROOT,
                                "sella HA t=(%.2f,%.2f,%.2f) q=(%.2f,%.2f,%.2f,%.2f) p=(%.2f,%.2f,%.2f)",
                                v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
                    }
                    // The pivot p (v[7..9]) is passed so hipMove can rotate it with the horse;
                    // null means the mod's fields are unavailable, and the seat is left as the mod
                    // placed it.
                    Vector3f d = hipMove(e, v[7], v[8], v[9]);
                    if (d != null) {
                        // annulla la trasformazione del sedile attorno al pivot, poi applica quella corretta
                        Quaternionf q = new Quaternionf(v[3], v[4], v[5], v[6]);
                        // A near-zero quaternion cannot be normalized, so the rotation steps are
                        // skipped and only the translation is replaced.
                        boolean turn = q.lengthSquared() > 1.0e-6F;
                        if (turn) {
                            // Inverse seat rotation about the same pivot, applied to a copy so q
                            // stays unnormalized for the matching step below.
                            stack.rotateAround(new Quaternionf(q).normalize().conjugate(), v[7], v[8], v[9]);
                        }
                        // Removes the mod's seat translation before the replacement offsets are
                        // added.
                        stack.translate(-v[0], -v[1], -v[2]);
                        // Adds the horse model's own bob, pitch and roll, if a fresh record exists
                        // for this horse.
                        horseModelMove(e, stack);
                        // d is the hip displacement computed by hipMove, in the same frame as the
                        // removed translation.
                        stack.translate(d.x, d.y, d.z);
                        if (turn) {
                            // Puts the seat rotation back around the pivot, so only the
                            // translation part ends up replaced.
                            stack.rotateAround(q.normalize(), v[7], v[8], v[9]);
                        }
                    }
                }
            }
            // The configured lift is added whenever rider state exists, even when the seat fix is
            // off. For example, 0.1 raises the rider a tenth of a block.
            if (extra != 0f) {
                stack.translate(0f, extra, 0f);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Memorizza il movimento del modello di un cavallo; oltre 256 voci la cache si svuota. */
    public static void keepRiderMotion(int horseId, Object motion) {
        // A null motion leaves any earlier entry for that horse in place.
        if (motion == null) {
            return;
        }
        // Keyed by entity id; a newer record replaces the previous one for the same horse.
        MODEL_MOVE.put(horseId, motion);
        // Timestamp checked by horseModelMove against a 500 ms limit.
        MODEL_MOVE_AT.put(horseId, System.nanoTime());
        // Both maps are cleared together so no timestamp outlives its record. The entry just added
        // is lost too, until the next call refills it.
        if (MODEL_MOVE.size() > 256) { // niente crescita senza limite
            MODEL_MOVE.clear();
            MODEL_MOVE_AT.clear();
        }
    }

    /**
     * Applies the cached horse model motion to the rider's pose stack; it is only called from
     * seatCorrection, between removing and re-adding the seat transform.
     */
    private static void horseModelMove(LivingEntity e, PoseStack stack) {
        dbgModel = "";
        // Only living vehicles have body yaw and an id entry here.
        if (!(e.getVehicle() instanceof LivingEntity horse)) return;
        // Record and timestamp come from keepRiderMotion, keyed by the horse's entity id.
        Object m = MODEL_MOVE.get(horse.getId());
        Long at = MODEL_MOVE_AT.get(horse.getId());
        // movimento scaduto dopo mezzo secondo
        if (m == null || at == null || System.nanoTime() - at > 500_000_000L) return;
        try {
            // Methods are taken from the first record's class and reused for all later records.
            if (!moveLooked) {
                moveLooked = true;
                Class<?> c = m.getClass();
                mRight = c.getMethod("right");
                mUp = c.getMethod("up");
                mForward = c.getMethod("forward");
                mPitch = c.getMethod("pitch");
                mRoll = c.getMethod("roll");
                mRest = c.getMethod("isRest");
                mGet = c.getMethod("get", int.class);
            }
            // A failed lookup or read sets mGet to null, which disables this compensation from
            // then on.
            if (mGet == null) return;
            // il cavallo ha un proprio movimento non a riposo: niente da compensare
            Object own = mGet.invoke(null, horse.getId());
            // If the horse has its own motion that is not at rest, the rider is not compensated.
            if (own != null && !(Boolean) mRest.invoke(own)) return;
            float right = (float) mRight.invoke(m);
            float up = (float) mUp.invoke(m);
            float forward = (float) mForward.invoke(m);
            float pitch = (float) mPitch.invoke(m);
            float roll = (float) mRoll.invoke(m);
            // Summing the five values lets one check catch any NaN or infinity.
            if (!Float.isFinite(right + up + forward + pitch + roll)) return;
            float pt = RenderHook.partialTick(e);
            // Uses the horse's interpolated drawn body yaw, not its tick yaw, so the offset
            // matches what is rendered.
            float yaw = Mth.rotLerp(pt, horse.yBodyRotO, horse.yBodyRot);
            // Example: at yaw 0, cos is 1 and sin 0, so the translate below is (-right, up,
            // forward). At yaw 90 it becomes (-forward, up, -right).
            float rad = yaw * Mth.DEG_TO_RAD;
            float cos = Mth.cos(rad);
            float sin = Mth.sin(rad);
            // spostamento nel sistema del corpo del cavallo…
            stack.translate(right * -cos + forward * -sin, up, right * -sin + forward * cos);
            // …poi beccheggio e rollio attorno all'asse del corpo
            stack.mulPose(Axis.YP.rotationDegrees(180F - yaw));
            // The YP rotations before and after bracket pitch and roll, so pitch and roll act
            // around the horse's own axes and the frame is restored afterwards.
            stack.mulPose(Axis.XP.rotation(-pitch));
            stack.mulPose(Axis.ZP.rotation(roll));
            stack.mulPose(Axis.YP.rotationDegrees(yaw - 180F));
            // Debug values show pitch and roll converted from radians to degrees.
            if (AnimConfig.get().debug_interactions
                    && e == Minecraft.getInstance().player) {
                dbgModel = String.format(Locale.ROOT,
                        "modello cavallo r=%.2f u=%.2f f=%.2f pitch=%.1f roll=%.1f",
                        right, up, forward, Math.toDegrees(pitch), Math.toDegrees(roll));
            }
        } catch (Throwable ignored) {
            // API diversa: lettura sospesa
            mGet = null;
        }
    }

    /** Spostamento delle anche dovuto a rotazione, sollevamento e spostamento del cavallo
     *  nel mod di cavalcatura; null se non disponibile. */
    private static Vector3f hipMove(LivingEntity e, float px, float py, float pz) throws ReflectiveOperationException {
        // The lookup runs once; on any failure hRotation is set to null, which makes every later
        // call return null.
        if (!horseLooked) {
            horseLooked = true;
            try {
                Class<?> rp = Class.forName("dev.horsingaround.client.render.RidePoser");
                hShiftX = rp.getDeclaredField("shiftX");
                hShiftZ = rp.getDeclaredField("shiftZ");
                hLift = rp.getDeclaredField("bodyLift");
                hRotation = rp.getDeclaredField("HORSE_ROTATION");
                hSaddle = rp.getDeclaredField("SADDLE");
                for (Field f : new Field[]{hShiftX, hShiftZ, hLift, hRotation, hSaddle}) {
                    f.setAccessible(true);
                }
                Class<?> sm = Class.forName("dev.horsingaround.client.render.SaddleMotion");
                sLift = sm.getField("lift");
                sSynthetic = sm.getField("synthetic");
            } catch (Throwable ignored) {
                hRotation = null;
            }
        }
        // hRotation is the flag for a successful lookup; a non-living vehicle also gives null.
        if (hRotation == null || !(e.getVehicle() instanceof LivingEntity horse)) {
            return null;
        }
        float pt = RenderHook.partialTick(e);
        // Tick yaw at this and the previous tick turns the rider's world offset into the horse's
        // local frame at each tick.
        double tickYaw = Math.toRadians(horse.getYRot());
        double drawnYaw = Math.toRadians(Mth.rotLerp(pt, horse.yBodyRotO, horse.yBodyRot));
        // Current rider position relative to the horse, rotated by the current tick yaw.
        Vec3 localNow = e.position().subtract(horse.position()).yRot((float) tickYaw);
        // Same offset from the previous tick, rotated by the previous yaw, so the two can be
        // interpolated.
        Vec3 localOld = new Vec3(e.xo - horse.xo, e.yo - horse.yo, e.zo - horse.zo)
                .yRot((float) Math.toRadians(horse.yRotO));
        // posizione locale interpolata, salvo salti tra due tick
        Vec3 local = localOld.distanceToSqr(localNow) < 1.0D ? localOld.lerp(localNow, pt) : localNow;
        // sedile ruotato con lo yaw disegnato del cavallo; oltre due blocchi di scarto
        // (smontaggio o teletrasporto) nessuna correzione
        Vec3 seat = horse.getPosition(pt).add(local.yRot((float) -drawnYaw));
        // Difference between where the seat is drawn and where the rider is drawn. For example,
        // seat at x=10.3 with the rider at x=10.0 gives a fix of 0.3 on x.
        Vec3 fix = seat.subtract(e.getPosition(pt));
        // A squared length of 4 equals 2 blocks; larger gaps are treated as dismount or teleport
        // and get no correction.
        if (fix.lengthSqr() >= 4.0D) {
            fix = Vec3.ZERO;
        }
        // Horse origin seen from the rider, with the seat fix taken out, so the pivot can be
        // rotated around the horse.
        Vec3 h = horse.getPosition(pt).subtract(e.getPosition(pt)).subtract(fix);
        // il sollevamento sintetico della sella è già in bodyLift: va tolto
        Object saddle = hSaddle.get(null);
        // When the saddle is synthetic its lift is already part of bodyLift and is subtracted. For
        // example, bodyLift 0.20 with a synthetic saddle lift of 0.05 leaves 0.15.
        float lift = hLift.getFloat(null)
                - (saddle != null && sSynthetic.getBoolean(saddle) ? sLift.getFloat(saddle) : 0.0f);
        // Copied into a new quaternion so normalize below does not change the mod's shared object.
        Quaternionf q = new Quaternionf((Quaternionfc) hRotation.get(null));
        // Any NaN or infinity in rotation or lift gives null, so seatCorrection leaves the seat as
        // the mod placed it.
        if (!Float.isFinite(q.x + q.y + q.z + q.w + lift)) {
            return null;
        }
        // A near-zero rotation is taken as no rotation instead of being normalized.
        if (q.lengthSquared() > 1.0e-6F) {
            q.normalize();
        } else {
            q.identity();
        }
        // Pivot position relative to the horse origin, which is the point the horse rotation turns
        // about.
        Vector3f rel = new Vector3f((float) (px - h.x), (float) (py - h.y), (float) (pz - h.z));
        // Rotates the pivot with the horse in place. With the identity rotation and zero shift,
        // lift and fix, moved equals the pivot and the result is (0,0,0).
        q.transform(rel);
        // anche ruotate attorno al cavallo, più spostamento e sollevamento del mod
        Vector3f moved = new Vector3f(
                (float) (h.x + rel.x + hShiftX.getFloat(null) + fix.x),
                (float) (h.y + rel.y + lift + fix.y),
                (float) (h.z + rel.z + hShiftZ.getFloat(null) + fix.z));
        // Debug line for the local player only; the Euler angles are converted to degrees.
        if (AnimConfig.get().debug_interactions
                && e == Minecraft.getInstance().player) {
            Vector3f eu = q.getEulerAnglesZYX(new Vector3f());
            dbgRide = String.format(Locale.ROOT,
                    "cavallo yRot=%.1f yBody=%.1f stand=%.2f fix=(%.2f,%.2f,%.2f) lift=%.3f "
                            + "shift=(%.2f,%.2f) rot=(%.1f,%.1f,%.1f) fianchi=(%.2f,%.2f,%.2f)",
                    horse.getYRot(), horse.yBodyRot,
                    horse instanceof AbstractHorse ah ? ah.getStandAnim(pt) : 0,
                    fix.x, fix.y, fix.z, lift, hShiftX.getFloat(null), hShiftZ.getFloat(null),
                    Math.toDegrees(eu.x), Math.toDegrees(eu.y), Math.toDegrees(eu.z),
                    moved.x - px, moved.y - py, moved.z - pz);
        }
        // Returns the displacement from the pivot, which seatCorrection applies as a translation.
        return moved.sub(px, py, pz);
    }

    /** Animazioni a corpo intero: monta, posa del mod di cavalcatura o deltaplano. */
    static boolean wholeBodyMod(LivingEntity e) {
        // Checked in order: mount animation, riding mod pose (which needs its option), then
        // glider; the first match wins.
        if (mountAnimation(e)) {
            return true;
        }
        // Also triggers the shared riderState lookup if it has not run yet.
        if (ridingModPose(e)) return true;
        // The glider lookup runs once; a missing mod leaves gliding null for good.
        if (!glidingLooked) {
            glidingLooked = true;
            try {
                gliding = Class.forName("net.venturecraft.gliders.util.GliderUtil")
                        .getMethod("isGlidingWithActiveGlider", LivingEntity.class);
            } catch (Throwable ignored) {
            }
        }
        // The glider method is static and takes the entity as its only argument.
        if (gliding != null) {
            try {
                return Boolean.TRUE.equals(gliding.invoke(null, e));
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    // stato di animazione del mod di monta
    private static Class<?> mountState;
    /**
     * Looked up from the mount mod's animation state type, which entity instances are checked
     * against with isInstance.
     */
    private static Method mountStopped, mountIndex;

    /**
     * Tilts the whole pose stack toward an edge when mod poses are on and VertigoPoses reports a
     * positive lean.
     */
    public static void edgeTip(AbstractClientPlayer player,
            PoseStack stack, float ageInTicks, float bodyYaw, float pt) {
        // lean is asked here as well as inside apply, so the tip does not depend on apply having
        // run.
        if (AnimConfig.get().mod_poses && VertigoPoses.lean(player) > 0f) {
            VertigoPoses.tip(player, stack, ageInTicks, bodyYaw, pt);
        }
    }

    /** Pesi unione (max) di due vettori di parte; null se entrambi assenti. */
    private static double[] maxWeights(double[] a, double[] b) {
        // When one side is null the other array itself is returned, not a copy.
        if (a == null) return b;
        if (b == null) return a;
        // Assumes both arrays have a's length; entries take the larger weight part by part, for
        // example [0.2,1] and [0.5,0] give [0.5,1].
        double[] m = new double[a.length];
        for (int i = 0; i < a.length; i++) m[i] = Math.max(a[i], b[i]);
        return m;
    }

    /** Il mod di monta sta riproducendo una sequenza (non fermo, indice valido). */
    static boolean mountAnimation(LivingEntity e) {
        // Shared one-time lookup; on failure mountState is null and every call returns false.
        if (!mountLooked) {
            mountLooked = true;
            try {
                mountState = Class.forName(
                        "com.enderium.smoothmount.client.model.animation.entity.PlayerAnimationState");
                // The method name carries the mount mod's own prefix, so this only matches that
                // mod's state type.
                mountStopped = mountState.getMethod("smoothMount$IsStopped");
                mountIndex = mountState.getMethod("getIndex");
            } catch (Throwable ignored) {
                mountState = null;
            }
        }
        // Entities that do not implement the mount state type are never treated as mounted.
        if (mountState == null || !mountState.isInstance(e)) {
            return false;
        }
        try {
            // Playing means not stopped and an index other than -1.
            return !Boolean.TRUE.equals(mountStopped.invoke(e))
                    && (int) mountIndex.invoke(e) != -1;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Guards the one-time mount lookup in mountAnimation.
     */
    private static boolean mountLooked;
    /**
     * Mount yaw getter, used only by mountDebug; a failed lookup stays null and is retried next
     * call.
     */
    private static Method mountYawGet;

    /** Riga di diagnostica dello stato del mod di monta. */
    static String mountDebug(LivingEntity e) {
        // Called only to make sure the mount lookup has run before mountState is read.
        mountAnimation(e);
        // "-" means not applicable, and "?" below means the state could not be read.
        if (mountState == null || !mountState.isInstance(e)) return "-";
        try {
            if (mountYawGet == null) {
                mountYawGet = Class.forName("com.enderium.smoothmount.state.MountYawHolder")
                        .getMethod("smoothMount$mountYaw");
            }
            return String.format(Locale.ROOT, "fermo=%s indice=%s yaw=%.1f",
                    mountStopped.invoke(e), mountIndex.invoke(e), (float) mountYawGet.invoke(e));
        } catch (Throwable t) {
            return "?";
        }
    }

    /** Interpolazione tra due angoli in gradi per la via più breve. */
    static double lerpAngle(double a, double b, double t) {
        // Wraps the difference into [-180, 180). For example, a=350 and b=10: (10-350)%360 = -340,
        // plus 540 is 200, mod 360 is 200, minus 180 gives 20, so the angle moves +20 instead of
        // -340.
        double d = ((b - a) % 360.0 + 540.0) % 360.0 - 180.0;
        return a + d * t;
    }

    // matrice extra che il mod delle emote aggiunge ai ModelPart (getExtra)
    private static Method extraGetter;
    private static Method[] mat4Getters;
    /**
     * Guards the one-time lookup of getExtra on ModelPart.
     */
    private static boolean extraLooked;

    /** Matrice extra del ModelPart; null se il getter non esiste o non c'è matrice. */
    static Matrix4f emoteExtra(ModelPart part) {
        // getExtra is not part of ModelPart itself; it is searched as a public method added to
        // that class at run time.
        if (!extraLooked) {
            extraLooked = true;
            try {
                extraGetter = ModelPart.class.getMethod("getExtra");
            } catch (Throwable ignored) {
            }
        }
        // Without the getter no part ever has an extra matrix.
        if (extraGetter == null) {
            return null;
        }
        try {
            Object m = extraGetter.invoke(part);
            if (m == null) {
                return null;
            }
            // The sixteen getters are taken from the first matrix's class and reused for every
            // part.
            if (mat4Getters == null) {
                Method[] g = new Method[16];
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        // Names follow getM<row><column>, filled row by row into g, so index r*4+c
                        // is row r, column c.
                        g[r * 4 + c] = m.getClass().getMethod("getM" + r + c);
                    }
                }
                mat4Getters = g;
            }
            // Values are read into a row-major array before reordering.
            float[] v = new float[16];
            for (int i = 0; i < 16; i++) {
                v[i] = ((Number) mat4Getters[i].invoke(m)).floatValue();
            }
            // valori letti per righe: il costruttore JOML li vuole per colonne
            return new Matrix4f(v[0], v[4], v[8], v[12], v[1], v[5], v[9], v[13],
                    v[2], v[6], v[10], v[14], v[3], v[7], v[11], v[15]);
        } catch (Throwable t) {
            // Any failure disables the extra matrix for all later parts.
            extraGetter = null;
            return null;
        }
    }

    /** Copia la trasformazione applicata al ModelPart Java in coordinate locali del bone. */
    static boolean copy(ModelPart part, String boneName, GeometryDef geo, Map<String, BonePose> pose) {
        // Unknown bone names are rejected before javaMatrix runs, so no reflection happens for
        // them.
        if (!geo.index.containsKey(boneName)) return false;
        // Puts the matrix built from the Java part onto the named bone.
        return place(javaMatrix(part), boneName, geo, pose);
    }

    /** La matrice finale di ModelPart.render, con la stessa convenzione Y verso il basso. */
    static Matrix4f javaMatrix(ModelPart part) {
        // The initial pose is the rest offset; it is undone at the end so the result holds
        // movement relative to rest.
        PartPose init = part.getInitialPose();
        // Translation then Z, Y, X rotation, in the order ModelPart applies its own transform.
        Matrix4f want = new Matrix4f().translate(part.x, part.y, part.z)
                .rotateZYX(part.zRot, part.yRot, part.xRot);
        // Multiplied after the rotation, so the emote matrix acts in the part's rotated frame.
        Matrix4f extra = emoteExtra(part); // null senza il mod delle emote
        if (extra != null) {
            want.mul(extra);
        }
        // The final translate by minus the rest offset takes the part's rest position out of the
        // result.
        return want.translate(-init.x, -init.y, -init.z);
    }

    /** Scrive in pose rotazione e traslazione del bone che ne riproducono la matrice voluta. */
    static boolean place(Matrix4f want, String boneName, GeometryDef geo, Map<String, BonePose> pose) {
        // Null for bones not in this geometry; the pose map is then left untouched.
        Integer idx = geo.index.get(boneName);
        if (idx == null) return false;
        GeometryDef.Bone b = geo.bones[idx];
        // Root bones use the identity as their parent matrix.
        Matrix4f parent = new Matrix4f();
        if (b.parent >= 0) {
            // The parent matrix is computed from the pose map as it is now, so a parent bone must
            // already hold its new pose before a child is placed.
            parent = AnimModelRenderer.boneMatrices(geo, pose)[b.parent];
        }
        // trasformazione locale rispetto al genitore, attorno al pivot del bone
        Matrix4f q = new Matrix4f(parent).invert().mul(want).translate(b.px, b.py, b.pz);
        // q = parent⁻¹ · want · T(pivot) is the bone's local transform seen from its pivot. Taking
        // the pivot back off its translation leaves the bone's own offset.
        Vector3f t = q.getTranslation(new Vector3f()).sub(b.px, b.py, b.pz);
        // normalize3x3 removes any scale before the Euler angles are taken, in the same ZYX order
        // javaMatrix used.
        Vector3f eul = q.normalize3x3(new Matrix3f()).getEulerAnglesZYX(new Vector3f());
        // Checked before the pose is reset, so a NaN result leaves the previous bone pose intact.
        if (!Float.isFinite(t.x + t.y + t.z + eul.x + eul.y + eul.z)) return false;
        // The pose entry is created on first use and fully reset, so no earlier animation values
        // mix in.
        BonePose p = pose.computeIfAbsent(b.name, k -> new BonePose());
        // Clears every field of the bone pose so only the values written below apply.
        p.reset();
        // Stored as degrees relative to the bone's rest rotation. For example, 30 degrees measured
        // on a bone that rests at 10 stores 20.
        p.rx = Math.toDegrees(eul.x) - b.rx;
        p.ry = Math.toDegrees(eul.y) - b.ry;
        p.rz = Math.toDegrees(eul.z) - b.rz;
        p.px = t.x;
        // The Java model has Y pointing down, so vertical offsets flip sign for the bone.
        p.py = -t.y; // Y invertita rispetto al modello Java
        p.pz = t.z;
        return true;
    }

    /** Pose note (emote, librerie di animazione, fotocamera, oggetti java). */
    private static final PartBlend KNOWN = new PartBlend(0.15);
    /** Pose relative del rame con l'arma. */
    private static final PartBlend COPPER = new PartBlend(0.15, CopperPoses.RELATIVE);
    /** Pose relative di Player Animator durante la posa d'arma di Better Combat. */
    private static final PartBlend COMBAT = new PartBlend(0.15, RelativePoses.SOURCE);
    /** Azione del rame: tutte le parti. */
    private static final PartBlend COPPER_ACTION = new PartBlend(0.15);

    /** Ultima emote vista per entità: tiene la posa per un breve intervallo dopo la fine. */
    private static final Map<LivingEntity, long[]> EMOTE_SEEN = new WeakHashMap<>();
    /**
     * For 150 ms after an emote ends, its parts keep full weight so the pose does not snap back.
     */
    private static final long EMOTE_GRACE_NS = 150_000_000L; // 150 ms

    /** Diagnostica opt-in dei supporti accettati. */
    public static String dbgKnown = "";

    /** Applica al modello le pose dei mod riconosciuti; true se ha posato qualcosa. */
    public static boolean apply(LivingEntity e, HumanoidModel<?> h, GeometryDef geo, Map<String, BonePose> pose) {
        // Disabled by the mod_poses option or when there is no geometry; nothing is posed or
        // recorded.
        if (!AnimConfig.get().mod_poses || geo == null) return false;
        // Debug text is only collected for the local player.
        boolean dbg = AnimConfig.get().debug_interactions
                && e == Minecraft.getInstance().player;
        // who stays null when not debugging, which skips all the text building below.
        StringBuilder who = dbg ? new StringBuilder() : null;
        // One weight per PARTS entry; 1.0 asks the KNOWN layer to follow the Java model for that
        // part.
        double[] want = new double[PARTS.length];
        // Accumulates the bits of parts taken over by known sources.
        int mask = 0;
        boolean emote = false;
        // Bits of parts Player Animator really moves, or 0x3F if its API could not be probed.
        int pa = playerAnimatorMask(e);
        // stato di Better Combat: 1 posa d'arma, 2 attacco
        int combat = pa != 0 ? BetterCombatPoses.state(e) : 0;
        // in posa d'arma torso, testa e braccia di Player Animator vanno in forma relativa
        int paRelative = combat == 1 ? pa & 0xF : 0;
        // A combat state of 1 keeps Player Animator's bits out of the absolute mask; those parts
        // are blended through COMBAT instead.
        if (pa != 0) {
            // In the weapon pose the Player Animator bits are left out of the absolute mask.
            if (combat != 1) {
                mask |= pa;
            }
            if (who != null) who.append("libreria animazioni(")
                    .append(PartBlend.names(pa))
                    .append(combat == 1 ? ", posa arma" : combat == 2 ? ", attacco" : "").append(") ");
        }
        // A whole-body mod or an emote replaces the mask with all six parts, dropping the Player
        // Animator bits added above.
        if (wholeBodyMod(e)) {
            mask = 0x3F;
            if (who != null) who.append("corpo intero ");
        } else if (emoteMod(e)) {
            mask = 0x3F;
            emote = true;
            if (who != null) who.append("emote ");
        }
        // Camera and configured held items add their parts on top of whatever is already set. For
        // example, a selfie camera in the right arm adds 4.
        int cam = cameraMask(e);
        if (cam != 0 && who != null) who.append("fotocamera ");
        // javaPoseItems adds 4 or 8 per hand that holds a configured item.
        mask |= cam | javaPoseItems(e);
        // Each set bit becomes a full weight; the other parts stay at 0.
        for (int i = 0; i < PARTS.length; i++) {
            if ((mask & (1 << i)) != 0) {
                want[i] = 1.0;
            }
        }
        // Queried before the claim mask, since an active copper pose claims every part.
        boolean copper = CopperPoses.active(e);
        if (copper && who != null) who.append("rame ");
        // parti reclamate dalle altre pose: il bordo prende tutto tranne il torso, il rame tutto
        float lean = VertigoPoses.lean(e);
        // Parts GenericPoses must leave alone: the known mask, all Player Animator parts (even
        // relative ones), everything but the body when leaning (0x3E), and everything for copper.
        int claimed = mask | pa | (lean > 0f ? 0x3E : 0) | (copper ? 0x3F : 0);
        if (lean > 0f && who != null) who.append(String.format(Locale.ROOT, "bordo(%.2f) ", lean));
        // Runs before the KNOWN layer, and only on parts not in claimed.
        boolean generic = GenericPoses.apply(e, h, geo, pose, claimed);
        // One timestamp is shared by the emote record and the grace check.
        long now = System.nanoTime();
        // Read before the possible update, so a new emote overwrites the entry and seen points to
        // the new array.
        long[] seen = EMOTE_SEEN.get(e);
        // The record holds the time and the mask of the emote frame, refreshed every frame the
        // emote is active.
        if (emote) {
            EMOTE_SEEN.put(e, seen = new long[]{now, mask});
        }
        boolean hold = false;
        // Grace applies only when no other source claims anything this frame.
        if (mask == 0 && seen != null) {
            if (now - seen[0] < EMOTE_GRACE_NS) {
                hold = true;                        // emote appena finita:
                want = PartBlend.of((int) seen[1]); // tiene le sue parti
            } else {
                EMOTE_SEEN.remove(e);
            }
        }
        // hold is passed on so the layer knows the weights come from a finished emote rather than
        // a live source.
        boolean known = KNOWN.apply(e, h, geo, pose, want, hold);
        // RelativePoses reads currentEntity during the COMBAT blend; the finally block clears it
        // even when the blend throws.
        RelativePoses.currentEntity = e;
        // Tells the caller whether the COMBAT layer posed anything.
        boolean held;
        try {
            // paRelative is 0 outside the weapon pose, so COMBAT gets zero weights then.
            held = COMBAT.apply(e, h, geo, pose, PartBlend.of(paRelative), false);
        } finally {
            RelativePoses.currentEntity = null;
        }
        // in azione il rame passa alla posa completa
        boolean action = copper && CopperPoses.attacking(e);
        // Called every frame with the copper flag, whether copper is active or not.
        CopperPoses.keepArms(e, h, copper);
        // Set again for the COPPER layer and cleared in finally, the same as for COMBAT.
        RelativePoses.currentEntity = e;
        boolean weapon;
        try {
            // While copper is not attacking, its relative weights come from CopperPoses.WANT.
            // Otherwise zeros are passed so this layer hands over to COPPER_ACTION.
            weapon = COPPER.apply(e, h, geo, pose,
                    copper && !action ? CopperPoses.WANT : new double[PARTS.length], false);
        } finally {
            RelativePoses.currentEntity = null;
        }
        // During a copper attack every part is blended absolutely; otherwise this layer gets zero
        // weights.
        weapon |= COPPER_ACTION.apply(e, h, geo, pose, PartBlend.of(action ? 0x3F : 0), false);
        if (action && who != null) who.append("(azione) ");
        // The edge pose gets the largest current weight of the four layers for each part, so it
        // can respect parts already posed by them.
        boolean edge = lean > 0f && VertigoPoses.apply(e, geo, pose, lean, maxWeights(
                maxWeights(maxWeights(KNOWN.weights(e), COMBAT.weights(e)),
                        COPPER.weights(e)), COPPER_ACTION.weights(e)));
        // The debug line is rebuilt each frame for the local player and emptied when no source is
        // active.
        if (who != null) {
            double[] w = KNOWN.weights(e);
            double[] cw = COPPER.weights(e);
            // Empty when no source was named and neither KNOWN nor COPPER has weights for this
            // entity.
            dbgKnown = who.length() == 0 && w == null && cw == null ? "" : "supporti: "
                    + who.toString().trim() + " peso=" + PartBlend.weights(w)
                    + (cw != null ? " arma=" + PartBlend.weights(cw) : "");
        }
        // true if any layer, the generic poses or the edge pose placed a bone this frame.
        return generic || known || held || weapon || edge;
    }
}
