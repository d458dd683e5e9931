/*
 * Entry point NeoForge constructs when the mod loads, wiring the content registries, the server
 * config, the terminal packet handler and a game-bus event handler in one pass; nothing here runs
 * again after construction.
 */
package com.evsania.evsania;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.event.BackendEventHandler;
import com.evsania.evsania.network.OrbitalTerminalConfigPacket;
import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModCreativeTabs;
import com.evsania.evsania.registry.ModEntities;
import com.evsania.evsania.registry.ModItems;
import com.evsania.evsania.registry.ModMenus;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(EvsaNia.MOD_ID)
public final class EvsaNia {
    public static final String MOD_ID = "evsania";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge passes the mod event bus and container; each DeferredRegister must be attached to
     * that bus here so its entries are created when the registry events fire.
     */
    public EvsaNia(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);

        // Registered as SERVER type, so its values belong to the running server rather than to
        // client settings.
        modContainer.registerConfig(ModConfig.Type.SERVER, BackendServerConfig.SPEC);
        // The terminal screen's config packet is sent client to server and handled there.
        modEventBus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("1")
                .playToServer(OrbitalTerminalConfigPacket.TYPE, OrbitalTerminalConfigPacket.STREAM_CODEC, OrbitalTerminalConfigPacket::handle));
        // Game events go to NeoForge.EVENT_BUS, which is separate from the mod bus used above.
        NeoForge.EVENT_BUS.register(new BackendEventHandler());

        LOGGER.info("{} initialized", MOD_ID);
    }
}
