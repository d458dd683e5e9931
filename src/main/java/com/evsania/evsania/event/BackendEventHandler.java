/*
 * Wires the mod's server-side behaviour into NeoForge events. It registers the six command trees,
 * drives item snapshot and restore in BackendItemProvider, runs machine items, and schedules each
 * subsystem's per-tick work. It also cleans player state on permission loss or logout. Item
 * restore happens in two phases: a right click captures a hand snapshot and a craft prepares a
 * restore, then the end-of-tick player handler applies both, while TNT placement applies the hand
 * restore at once. Handlers that deal with players return early unless the entity is a
 * ServerPlayer, so client-side firings of the same events do nothing.
 */
package com.evsania.evsania.event;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.aam.CountermeasureRuntime;
import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.backend.BackendItemProvider;
import com.evsania.evsania.backend.MachineHooks;
import com.evsania.evsania.command.AddonApiCommand;
import com.evsania.evsania.command.BackendCommand;
import com.evsania.evsania.command.PoiCommand;
import com.evsania.evsania.command.RadioCommand;
import com.evsania.evsania.command.ReplayCommand;
import com.evsania.evsania.command.WarfareCommand;
import com.evsania.evsania.defense.OrbitalDefenseRuntime;
import com.evsania.evsania.entity.IsrDroneEntity;
import com.evsania.evsania.ew.JammingRuntime;
import com.evsania.evsania.isr.IsrDroneRuntime;
import com.evsania.evsania.item.IsrBindingToolItem;
import com.evsania.evsania.orbital.OrbitalStrikeRuntime;
import com.evsania.evsania.performance.TacticalOverlayRuntime;
import com.evsania.evsania.performance.TickBudgetRuntime;
import com.evsania.evsania.radiation.RadiationRuntime;
import com.evsania.evsania.radio.RadioRuntime;
import com.evsania.evsania.registry.ModItems;
import com.evsania.evsania.replay.ReplayAutoCaptureRuntime;
import com.evsania.evsania.replay.ReplayManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PermissionsChangedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BackendEventHandler {
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        BackendCommand.register(event.getDispatcher());
        AddonApiCommand.register(event.getDispatcher());
        ReplayCommand.register(event.getDispatcher());
        RadioCommand.register(event.getDispatcher());
        PoiCommand.register(event.getDispatcher());
        WarfareCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Crafting also fires on the client; only the server copy goes on, together with the
        // crafting inventory the event carries.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        BackendItemProvider.prepareCraftRestore(serverPlayer, event.getInventory());
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // A block right click only takes the snapshot; the restore waits for TNT placement or for
        // the player's end-of-tick handler.
        BackendItemProvider.captureHandSnapshot(serverPlayer, event.getHand(), event.getItemStack());
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // The snapshot is taken before the machine checks, so every right-clicked item is
        // captured, machines included.
        BackendItemProvider.captureHandSnapshot(serverPlayer, event.getHand(), event.getItemStack());
        if (event.getItemStack().is(ModItems.AMMO_PRESS.get())) {
            MachineHooks.runAmmoPress(serverPlayer);
            // Cancelling with SUCCESS reports the click as handled and stops the item's own use;
            // the return keeps the circuit builder check from running.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        if (event.getItemStack().is(ModItems.CIRCUIT_BUILDER.get())) {
            MachineHooks.runCircuitBuilder(serverPlayer);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Only TNT placement triggers an immediate hand restore; every other block leaves it to
        // the next player tick.
        if (event.getPlacedBlock().is(Blocks.TNT)) {
            BackendItemProvider.applyPendingHandRestore(serverPlayer);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Post runs after the player's tick, so the craft restore comes before the hand restore,
        // and both are attempted every tick for every server player.
        BackendItemProvider.applyPendingCraftRestore(serverPlayer);
        BackendItemProvider.applyPendingHandRestore(serverPlayer);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // beginServerTick comes first so that each tick's consume calls start from a fresh state.
        // Each subsystem runs only when consume returns true for its label and number. Labels are
        // asked in this fixed order, and a subsystem refused by consume does no work that tick.
        TickBudgetRuntime.beginServerTick(event.getServer());
        if (TickBudgetRuntime.consume("orbital_strike", 260)) {
            OrbitalStrikeRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("orbital_defense", 220)) {
            OrbitalDefenseRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("isr_runtime", 240)) {
            IsrDroneRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("replay_capture", 170)) {
            ReplayAutoCaptureRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("replay_runtime", 170)) {
            ReplayManager.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("jamming", 140)) {
            JammingRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("radiation", 200)) {
            RadiationRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("radio", 140)) {
            RadioRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("aam", 200)) {
            AamRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("countermeasures", 120)) {
            CountermeasureRuntime.serverTick(event.getServer());
        }
        if (TickBudgetRuntime.consume("tactical_overlay", 170)) {
            TacticalOverlayRuntime.serverTick(event.getServer());
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Only the orbital strike runtime is told the server is stopping; the other runtimes keep
        // their static state.
        OrbitalStrikeRuntime.serverStopping(event.getServer());
    }

    @SubscribeEvent
    public void onPermissionsChanged(PermissionsChangedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // A player who is still authorized keeps everything; one who lost authorization has
        // infinite mode turned off and their item provider state dropped.
        if (!BackendAccess.isAuthorized(serverPlayer)) {
            BackendAccess.setInfinite(serverPlayer, false);
            BackendItemProvider.clearPlayer(serverPlayer);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Logout clears access and item state, then handlePlayerLogout discards the player's
        // drones and removes their deploy cooldown.
        BackendAccess.clearPlayer(serverPlayer);
        BackendItemProvider.clearPlayer(serverPlayer);
        IsrDroneRuntime.handlePlayerLogout(serverPlayer);
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!(event.getTarget() instanceof IsrDroneEntity drone)) {
            return;
        }
        // The tool is read from the hand that made the interaction, so holding it in the other
        // hand does not bind.
        ItemStack stack = serverPlayer.getItemInHand(event.getHand());
        if (!stack.is(ModItems.ISR_BINDING_TOOL.get())) {
            return;
        }

        IsrBindingToolItem.bindDrone(stack, drone);
        // After the tool records the drone, the drone's operator becomes this player, replacing
        // any earlier operator.
        drone.setOperatorId(serverPlayer.getUUID());
        serverPlayer.sendSystemMessage(Component.literal("ISR Binding Tool: drone bound."));
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Cancelling stops the drone's own interaction from also handling this click.
        event.setCanceled(true);
    }
}
