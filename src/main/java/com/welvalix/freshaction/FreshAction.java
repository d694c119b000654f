/*
 * Client-only mod entry point: it loads the shared config when the mod is constructed, links the
 * mod list's config button to the item-rules screen, registers the animation data as a client
 * resource reload listener, and on client setup adds an item property to both lanterns. That
 * property follows LanternSwing.enabled() each time it is read.
 */
package com.welvalix.freshaction;

import com.welvalix.freshaction.client.ItemRulesScreen;
import com.welvalix.freshaction.data.AnimData;
import com.welvalix.freshaction.render.LanternSwing;

import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With dist CLIENT, the class is only loaded on a client.
 */
@Mod(value = FreshAction.MODID, dist = Dist.CLIENT)
public final class FreshAction {
    public static final String MODID = "freshaction";
    public static final Logger LOGGER = LoggerFactory.getLogger("FreshAction");

    public FreshAction(IEventBus modBus, ModContainer container) {
        // Loading the config here means AnimConfig.get() is ready before setup, reload listeners
        // or the config screen use it.
        AnimConfig.load();
        // "Config" button in the mod list -> our item-rules screen.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mc, parent) -> new ItemRulesScreen(parent));
        // Animation data is loaded as a client resource reload listener.
        modBus.addListener(FreshAction::onRegisterReloadListeners);
        // Item property that switches the lanterns to their 3D model when enabled.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(() -> {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MODID, "lantern_3d");
            // The property is checked each time it is read, so changing the setting takes effect
            // without registering again.
            ClampedItemPropertyFunction f = (stack, level, entity, seed) -> LanternSwing.enabled() ? 1.0f : 0.0f;
            ItemProperties.register(Items.LANTERN, id, f);
            // Both lanterns share one property id and function.
            ItemProperties.register(Items.SOUL_LANTERN, id, f);
        }));
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The same AnimData instance is registered, so it reloads whenever client resources
        // reload.
        event.registerReloadListener(AnimData.INSTANCE);
    }
}
