/*
 * Client-only mod-bus handlers that tie each entity, block entity and menu type to its renderer,
 * model layer or screen. NeoForge calls them during client setup. The layer definitions registered
 * here supply the baked parts that each renderer's model reads through its LAYER_LOCATION.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.registry.ModEntities;
import com.evsania.evsania.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "evsania", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Only holds static event handlers and is never instantiated.
     */
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Pairs each renderer's layer location with its model's mesh factory; a renderer whose
        // layer is missing here has no baked parts to build its model from.
        event.registerLayerDefinition(OrbitalPayloadRenderer.LAYER_LOCATION, OrbitalPayloadModel::createBodyLayer);
        event.registerLayerDefinition(IsrDroneRenderer.LAYER_LOCATION, IsrDroneModel::createBodyLayer);
        event.registerLayerDefinition(AamMissileRenderer.LAYER_LOCATION, AamMissileModel::createBodyLayer);
        event.registerLayerDefinition(CountermeasureRenderer.LAYER_LOCATION, CountermeasureModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ORBITAL_PAYLOAD.get(), OrbitalPayloadRenderer::new);
        event.registerEntityRenderer(ModEntities.ISR_DRONE.get(), IsrDroneRenderer::new);
        event.registerEntityRenderer(ModEntities.AAM_MISSILE.get(), AamMissileRenderer::new);
        event.registerEntityRenderer(ModEntities.COUNTERMEASURE.get(), CountermeasureRenderer::new);
        // The surveillance monitor is the only block entity given a renderer here.
        event.registerBlockEntityRenderer(ModBlockEntities.SURVEILLANCE_MONITOR.get(), SurveillanceMonitorRenderer::new);
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Maps the terminal menu type to the screen factory that opens when the server opens that
        // menu.
        event.register(
                ModMenus.ORBITAL_PAYLOAD_TERMINAL.get(),
                (menu, inventory, title) -> new OrbitalPayloadTerminalScreen(menu, inventory, title)
        );
    }
}
