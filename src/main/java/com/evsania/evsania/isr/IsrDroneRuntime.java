/*
 * Tracks deployed ISR drones, which player owns each one, and each player's next allowed deploy
 * tick. New deployments are gated on a config switch, a global drone cap and a cooldown. canDeploy
 * checks no items and registerDrone is what starts the cooldown, so checking, paying and
 * registering are separate calls. Players with infinite backend access skip the cap, items and
 * cooldown when the override config is on. serverTick forgets drones whose entity is found in no
 * level, and logout discards an owner's drones outright.
 */
package com.evsania.evsania.isr;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.backend.BackendItemProvider;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.IsrDroneEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;

public final class IsrDroneRuntime {
    /**
     * Cooldown in ticks, started when a drone is registered.
     */
    private static final int NORMAL_DEPLOY_COOLDOWN = 400;
    private static final Set<UUID> ACTIVE_DRONES = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Set<UUID>> OWNER_DRONES = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> NEXT_DEPLOY_TICK = new ConcurrentHashMap<>();

    private IsrDroneRuntime() {
    }

    public static boolean canDeploy(ServerPlayer player) {
        if (!BackendServerConfig.isrDronesEnabled()) {
            return false;
        }
        // The override skips the cap and the cooldown, but not the isrDronesEnabled switch checked
        // above.
        boolean backendOverride = BackendServerConfig.backendOverrideDefense()
                && BackendAccess.hasInfinite(player);
        if (backendOverride) {
            return true;
        }

        // The cap counts all active drones on the server, not per player.
        if (ACTIVE_DRONES.size() >= BackendServerConfig.maxIsrDrones()) {
            return false;
        }

        // A player with no entry defaults to tick 0 and may deploy at once.
        long nextTick = NEXT_DEPLOY_TICK.getOrDefault(player.getUUID(), 0L);
        return player.serverLevel().getGameTime() >= nextTick;
    }

    public static boolean consumeDeployRequirements(ServerPlayer player) {
        boolean backendOverride = BackendServerConfig.backendOverrideDefense()
                && BackendAccess.hasInfinite(player);
        if (backendOverride) {
            return true;
        }
        // Both ingredients are checked before either is taken, so a player short on one loses
        // nothing.
        if (!BackendItemProvider.hasIngredient(player, Items.REDSTONE, 4)
                || !BackendItemProvider.hasIngredient(player, Items.PHANTOM_MEMBRANE, 1)) {
            return false;
        }
        BackendItemProvider.consumeIngredient(player, Items.REDSTONE, 4);
        BackendItemProvider.consumeIngredient(player, Items.PHANTOM_MEMBRANE, 1);
        return true;
    }

    public static void registerDrone(ServerPlayer owner, IsrDroneEntity drone) {
        ACTIVE_DRONES.add(drone.getUUID());
        OWNER_DRONES.computeIfAbsent(owner.getUUID(), ignored -> ConcurrentHashMap.newKeySet()).add(drone.getUUID());
        boolean backendOverride = BackendServerConfig.backendOverrideDefense()
                && BackendAccess.hasInfinite(owner);
        if (!backendOverride) {
            // At game time 1000 this stores 1400, so canDeploy refuses this player until tick
            // 1400.
            NEXT_DEPLOY_TICK.put(owner.getUUID(), owner.serverLevel().getGameTime() + NORMAL_DEPLOY_COOLDOWN);
        }
    }

    public static void unregisterDrone(UUID droneId) {
        ACTIVE_DRONES.remove(droneId);
        // Owner sets left empty here are pruned by serverTick.
        for (Set<UUID> drones : OWNER_DRONES.values()) {
            drones.remove(droneId);
        }
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Data store cleanup runs on overworld game time before the entity scan.
        IsrDataStore.cleanup(server.overworld().getGameTime());
        Iterator<UUID> iterator = ACTIVE_DRONES.iterator();
        while (iterator.hasNext()) {
            UUID droneId = iterator.next();
            // A drone whose entity is found in no level is dropped from the active set and its ISR
            // data is removed.
            if (findEntity(server, droneId) == null) {
                iterator.remove();
                IsrDataStore.removeDrone(droneId);
            }
        }
        OWNER_DRONES.entrySet().removeIf(entry -> {
            entry.getValue().removeIf(id -> !ACTIVE_DRONES.contains(id));
            return entry.getValue().isEmpty();
        });
    }

    public static void handlePlayerLogout(ServerPlayer player) {
        // The owner entry is removed first, and its drones are then walked over a copy of the set.
        Set<UUID> drones = OWNER_DRONES.remove(player.getUUID());
        if (drones == null || drones.isEmpty()) {
            NEXT_DEPLOY_TICK.remove(player.getUUID());
            return;
        }

        MinecraftServer server = player.server;
        for (UUID droneId : new HashSet<>(drones)) {
            Entity entity = findEntity(server, droneId);
            if (entity != null) {
                entity.discard();
            }
            ACTIVE_DRONES.remove(droneId);
            IsrDataStore.removeDrone(droneId);
        }
        // The cooldown entry is dropped on logout, so a returning player is not held back by it.
        NEXT_DEPLOY_TICK.remove(player.getUUID());
        IsrDataStore.clearOperator(player.getUUID());
    }

    /**
     * Searches every level in turn and returns the first match, or null when the server or id is
     * null or no level has the entity.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        if (server == null || id == null) {
            return null;
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }
}
