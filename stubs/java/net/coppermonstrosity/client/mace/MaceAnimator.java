// Stand-in for the optional Copper Monstrosity mod's net.coppermonstrosity.client.mace.MaceAnimator (only what FreshAction reflects on, plus the mod's command).
package net.coppermonstrosity.client.mace;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.coppermonstrosity.pollinator.PollinatorAnimator;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Animates a player wielding the copper mace: held ready, previewing a slam, or slamming. */
public final class MaceAnimator {
    public static final Item COPPER_MACE = Registry.register(BuiltInRegistries.ITEM, "coppermonstrosity:copper_mace",
            new Item(new Item.Properties()));
    private static final Map<Entity, State> STATES = new WeakHashMap<>();
    /** The right and left arm poses this mod gave each entity's model: its layers draw from them. */
    private static final Map<Entity, PartPose[]> ARMS = new WeakHashMap<>();

    private MaceAnimator() {
    }

    static final class State {
        /** The running action, null while the mace is only held. */
        private Object action;
        /** The action is only shown ahead, not performed. */
        private boolean preview;
    }

    public static Boolean animates(Player player) {
        return STATES.containsKey(player);
    }

    static State state(Entity entity) {
        return STATES.get(entity);
    }

    /** The right arm and body from the mace's state; the pollinator's arm from its own. */
    public static void pose(LivingEntity entity, net.minecraft.client.model.HumanoidModel<?> m) {
        State s = STATES.get(entity);
        if (s != null) {
            boolean slam = s.action != null;
            m.rightArm.xRot = slam ? -2.6F : -1.2F;
            m.body.xRot = slam && !s.preview ? 0.4F : 0F;
        }
        if (entity instanceof Player p && PollinatorAnimator.animates(p)) m.leftArm.xRot = -1.4F;
        ARMS.put(entity, new PartPose[]{m.rightArm.storePose(), m.leftArm.storePose()});
    }

    /** The mod's command: {@code mace [attack|preview]}, {@code pollinator}, or {@code stop}. */
    public static String command(LivingEntity entity, String[] args) {
        STATES.remove(entity);
        PollinatorAnimator.hold(entity, false);
        switch (args[0]) {
            case "mace" -> {
                State s = new State();
                if (args.length > 1) s.action = "slam";
                s.preview = args.length > 1 && args[1].equals("preview");
                STATES.put(entity, s);
            }
            case "pollinator" -> PollinatorAnimator.hold(entity, true);
            default -> {
                return "copper weapons lowered";
            }
        }
        return "copper " + String.join(" ", args);
    }

    /** Draws the weapon in the hand of the arm pose its animator set, while it animates the player. */
    public static class Layer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
        private final HumanoidArm arm;
        private final Item weapon;

        public Layer(RenderLayerParent<T, M> parent) {
            this(parent, HumanoidArm.RIGHT, COPPER_MACE);
        }

        protected Layer(RenderLayerParent<T, M> parent, HumanoidArm arm, Item weapon) {
            super(parent);
            this.arm = arm;
            this.weapon = weapon;
        }

        protected boolean animates(Player player) {
            return MaceAnimator.animates(player);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int light, T entity, float limbSwing,
                           float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            PartPose[] arms = ARMS.get(entity);
            if (!(entity instanceof Player p) || !animates(p) || arms == null) return;
            poseStack.pushPose();
            ModelPart own = new ModelPart(List.of(), Map.of());
            own.loadPose(arms[arm == HumanoidArm.RIGHT ? 0 : 1]);
            own.translateAndRotate(poseStack);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            Minecraft.getInstance().getItemRenderer().renderStatic(entity, new ItemStack(weapon),
                    arm == HumanoidArm.RIGHT ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    arm == HumanoidArm.LEFT, poseStack, buffer, entity.level(), light, OverlayTexture.NO_OVERLAY, entity.getId());
            poseStack.popPose();
        }
    }
}
