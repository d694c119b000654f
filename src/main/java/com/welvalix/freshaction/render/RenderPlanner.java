/*
 * Turns an entity definition's render controllers into a new list of render passes on the entity
 * state every frame. Each controller that passes the id filters and its condition has its geometry
 * and texture keys resolved through Molang. Per-bone material, UV animation and visibility arrays
 * are then filled by matching the controller's name patterns against the bones, with the
 * bone-to-pattern match cached per geometry. Colour, overlay, bindings and UV offset and scale are
 * evaluated into the pass while the environment holds the controller's arrays. A controller with
 * no geometry or texture adds no pass.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.AnimData;
import com.welvalix.freshaction.data.EntityDef;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.data.MaterialKind;
import com.welvalix.freshaction.data.RenderControllerDef;
import com.welvalix.freshaction.molang.Env;
import com.welvalix.freshaction.molang.Expr;
import com.welvalix.freshaction.molang.VarStore;
import com.welvalix.freshaction.runtime.EntityState;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.DyeColor;

/**
 * Builds an entity's render passes each frame from its render controllers.
 */
public final class RenderPlanner {
    private RenderPlanner() {}

    /** Lower-cased key behind a geometry/texture/material reference, with the prefix stripped. */
    static String resKey(Expr x, Env e, String prefix) {
        if (x == null) return null;
        var o = x.evalObj(e);
        if (o instanceof String s) {
            s = s.toLowerCase(java.util.Locale.ROOT);
            return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
        }
        return null;
    }

    /** Truthiness of a Molang value: non-zero numbers, non-empty strings, other non-null values. */
    static boolean truthy(Object o) {
        // Only Double is tested numerically; any other non-null object counts as true, whatever
        // its type.
        if (o instanceof Double d) return d != 0;
        if (o instanceof String s) return !s.isEmpty();
        return o != null;
    }

    /**
     * Evaluates a numeric expression as a float, returning def when the expression is absent.
     */
    static float num(Expr x, Env e, float def) { return x == null ? def : (float) x.eval(e); }

    public static void plan(Env e, EntityState st, EntityRenderer<?> renderer) {
        // Passes are rebuilt from scratch on each call, so a controller that no longer applies
        // leaves no old pass behind.
        st.passes.clear();
        AnimData.Loaded data = AnimData.get();
        EntityDef def = st.def;

        // First-person controllers are only used in first person.
        int fpId = VarStore.id("is_first_person");
        // An attached environment never counts as first person, and an undefined variable counts
        // as third person.
        boolean firstPerson = !e.attached && e.context.isDefined(fpId) && e.context.getNum(fpId) != 0;

        for (EntityDef.RcRef ref : def.renderControllers) {
            String rcId = ref.id();
            if (!firstPerson && rcId.contains("first_person")) continue;
            // Map and cape controllers are always skipped, whatever the view.
            if (rcId.endsWith(".map") || rcId.contains("cape")) continue;
            if (ref.condition() != null && !truthy(ref.condition().evalObj(e))) continue;
            RenderControllerDef rc = data.renderControllers.get(rcId);
            if (rc == null) continue;

            // Expressions can see the controller's arrays only inside this try; the finally clears
            // them on every continue as well as on normal exit.
            e.arrays = rc.arrays;
            try {
                String gKey = resKey(rc.geometry, e, "geometry.");
                String gId = gKey == null ? null : def.geometry.get(gKey);
                if (gId == null) continue;
                // A player with a slim skin gets the slim variant of the custom humanoid geometry;
                // if that variant is not loaded, the controller adds no pass.
                if (gId.equals("geometry.humanoid.custom") && e.entity instanceof AbstractClientPlayer pl
                        && pl.getSkin().model() == PlayerSkin.Model.SLIM)
                    gId = "geometry.humanoid.customslim";
                var geo = data.geometry.get(gId);
                if (geo == null) continue;

                // Only the first texture expression is used; no expression or a non-string result
                // falls back to the key "default". The last argument tells the resolver whether no
                // pass has been added yet.
                String tKey = rc.textures.length > 0 ? resKey(rc.textures[0], e, "texture.") : "default";
                if (tKey == null) tKey = "default";
                ResourceLocation tex = TextureResolver.resolve(
                        def.textures.get(tKey), tKey, e.entity, renderer, st.passes.isEmpty());
                if (tex == null) continue; // no texture, no pass

                var pass = new EntityState.RenderPass();
                pass.geometry = geo;
                pass.texture = tex;
                int n = geo.bones.length;

                // materials: per-bone match over the controller's pattern list
                var patKinds = new MaterialKind[rc.materials.length];
                var patUv = new boolean[rc.materials.length];
                for (int i = 0; i < patKinds.length; i++) {
                    String mk = resKey(rc.materials[i].value(), e, "material.");
                    // A missing or unknown material falls back to CUTOUT, and UV animation applies
                    // only to materials listed in uvAnimMaterials.
                    patKinds[i] = mk == null ? MaterialKind.CUTOUT
                            : def.materials.getOrDefault(mk, MaterialKind.CUTOUT);
                    patUv[i] = mk != null && def.uvAnimMaterials.contains(mk);
                }
                // Which pattern owns each bone does not depend on the pose, so it is decided
                // once per controller and geometry instead of bone by bone every frame.
                var mMatch = rc.materialMatchCache.computeIfAbsent(geo.id, k -> match(rc.materials, geo));
                pass.boneMaterial = new MaterialKind[n];
                pass.boneUvAnim = new boolean[n];
                for (int b = 0; b < n; b++) {
                    // Bones that no pattern matches (-1) get CUTOUT and no UV animation.
                    pass.boneMaterial[b] = mMatch[b] < 0 ? MaterialKind.CUTOUT : patKinds[mMatch[b]];
                    pass.boneUvAnim[b] = mMatch[b] >= 0 && patUv[mMatch[b]];
                }

                // visibility: condition value per pattern, matched as the material
                var patVis = new boolean[rc.visibility.length];
                for (int i = 0; i < patVis.length; i++)
                    patVis[i] = truthy(rc.visibility[i].value().evalObj(e));
                var vMatch = rc.visibilityMatchCache.computeIfAbsent(geo.id, k -> match(rc.visibility, geo));
                pass.boneVisible = new boolean[n];
                // Unmatched bones stay visible; a matched bone takes its pattern's condition,
                // which is evaluated once per pattern this frame.
                for (int b = 0; b < n; b++)
                    pass.boneVisible[b] = vMatch[b] < 0 || patVis[vMatch[b]];

                // Skin layers the player turned off stay hidden.
                if (e.entity instanceof AbstractClientPlayer pl && gId.startsWith("geometry.humanoid.custom")) {
                    hideIfOff(pass, geo, "hat",        pl, PlayerModelPart.HAT);
                    hideIfOff(pass, geo, "jacket",     pl, PlayerModelPart.JACKET);
                    hideIfOff(pass, geo, "leftsleeve", pl, PlayerModelPart.LEFT_SLEEVE);
                    hideIfOff(pass, geo, "rightsleeve", pl, PlayerModelPart.RIGHT_SLEEVE);
                    hideIfOff(pass, geo, "leftpants",  pl, PlayerModelPart.LEFT_PANTS_LEG);
                    hideIfOff(pass, geo, "rightpants", pl, PlayerModelPart.RIGHT_PANTS_LEG);
                }

                // Hurt and fire colors are evaluated only for their side effects.
                if (rc.hurtColor != null && e.entity.hurtTime > 0) for (var x : rc.hurtColor) x.evalObj(e);
                if (rc.fireColor != null && e.entity.isOnFire()) for (var x : rc.fireColor) x.evalObj(e);
                // thisValue is set to each field's default before that field is evaluated: 1 for
                // colour and UV scale, 0 for UV offset.
                e.thisValue = 1;
                if (rc.color != null) {
                    pass.r = num(rc.color[0], e, 1); pass.g = num(rc.color[1], e, 1);
                    pass.b = num(rc.color[2], e, 1); pass.a = num(rc.color[3], e, 1);
                }
                e.thisValue = 0;
                // The overlay moves each channel toward the overlay colour by its clamped alpha:
                // with r = 1, or = 0.5 and oa = 0.5, r becomes 1 * (1 + (0.5 - 1) * 0.5) = 0.75.
                // Missing overlay channels default to 0, and controllers that ignore lighting skip
                // the overlay.
                if (rc.overlayColor != null && !rc.ignoreLighting) {
                    float oa = Math.max(0, Math.min(1, num(rc.overlayColor[3], e, 0)));
                    if (oa > 0) {
                        float or = num(rc.overlayColor[0], e, 0), og = num(rc.overlayColor[1], e, 0), ob = num(rc.overlayColor[2], e, 0);
                        pass.r *= 1 + (or - 1) * oa;
                        pass.g *= 1 + (og - 1) * oa;
                        pass.b *= 1 + (ob - 1) * oa;
                    }
                }
                pass.fullbright = rc.ignoreLighting;
                pass.changeColor = changeColor(e.entity);
                // Bone bindings resolve to lower-cased target names.
                for (int b = 0; b < n; b++) if (geo.bones[b].binding != null) {
                    if (pass.bindTargets == null) pass.bindTargets = new String[n];
                    var t = geo.bones[b].binding.evalObj(e);
                    if (t instanceof String s) pass.bindTargets[b] = s.toLowerCase(java.util.Locale.ROOT);
                }
                // Glint textures replace every bone's material with GLINT, overriding the
                // pattern-based materials set above.
                if (pass.texture.getPath().contains("enchanted_item_glint")
                        || pass.texture.getPath().contains("enchanted_glint"))
                    java.util.Arrays.fill(pass.boneMaterial, MaterialKind.GLINT);

                e.thisValue = 0;
                if (rc.uvOffset != null) { pass.uOff = num(rc.uvOffset[0], e, 0); pass.vOff = num(rc.uvOffset[1], e, 0); }
                e.thisValue = 1;
                if (rc.uvScale != null) { pass.uScale = num(rc.uvScale[0], e, 1); pass.vScale = num(rc.uvScale[1], e, 1); }
                st.passes.add(pass);
            } finally {
                e.arrays = null;
            }
        }
    }

    /**
     * Dye tint for sheep wool (cycling for a sheep named "jeb_") and for tame wolf and cat
     * collars, or -1 for none.
     */
    static int changeColor(LivingEntity en) {
        // For a jeb_ sheep, tickCount 100 and id 3 give index 100 / 25 + 3 = 7, so the colour
        // steps every 25 ticks and the entity id offsets sheep from one another. The mask keeps
        // the low 24 RGB bits.
        if (en instanceof Sheep s) {
            if (s.hasCustomName() && "jeb_".equals(s.getName().getString())) {
                var all = DyeColor.values();
                return all[(s.tickCount / 25 + s.getId()) % all.length].getTextureDiffuseColor() & 0xFFFFFF;
            }
            return s.getColor().getTextureDiffuseColor() & 0xFFFFFF;
        }
        if (en instanceof net.minecraft.world.entity.animal.Wolf w && w.isTame())
            return w.getCollarColor().getTextureDiffuseColor() & 0xFFFFFF;
        if (en instanceof net.minecraft.world.entity.animal.Cat c && c.isTame())
            return c.getCollarColor().getTextureDiffuseColor() & 0xFFFFFF;
        return -1;
    }

    /**
     * Hides a skin layer bone when the player has that model part turned off. Only ever hides:
     * bones the controller hid stay hidden.
     */
    static void hideIfOff(EntityState.RenderPass pass, GeometryDef geo, String bone,
                                  AbstractClientPlayer pl, PlayerModelPart part) {
        Integer i = geo.index.get(bone);
        if (i != null && !pl.isModelPartShown(part)) pass.boneVisible[i] = false;
    }

    /** Bone ownership by pattern: the last matching pattern in declaration order wins, -1 for none. */
    static int[] match(RenderControllerDef.Pattern[] pats, GeometryDef geo) {
        // Each bone scans all patterns, so a later match overwrites an earlier one: if patterns 0
        // and 2 both match a bone, it gets 2.
        int[] r = new int[geo.bones.length];
        for (int b = 0; b < r.length; b++) {
            r[b] = -1;
            for (int i = 0; i < pats.length; i++)
                if (pats[i].matches(geo.bones[b].name)) r[b] = i;
        }
        return r;
    }
}
