/*
 * Deploys an ISR drone on the block above the clicked one, on the server side only. In order, it
 * checks the config switch, then the runtime's limit and cooldown, then takes the item cost. The
 * drone is built with the config orbit radius and altitude, and it is registered with the runtime
 * only after the world accepts it.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.IsrDroneEntity;
import com.evsania.evsania.isr.IsrDroneRuntime;
import com.evsania.evsania.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class IsrDroneDeployerItem extends Item {
    public IsrDroneDeployerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.getPlayer();
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        if (!BackendServerConfig.isrDronesEnabled()) {
            serverPlayer.sendSystemMessage(Component.literal("ISR drones are disabled in server config."));
            return InteractionResult.FAIL;
        }

        if (!IsrDroneRuntime.canDeploy(serverPlayer)) {
            serverPlayer.sendSystemMessage(Component.literal("ISR deploy limit/cooldown reached."));
            return InteractionResult.FAIL;
        }

        // The cost is taken here, before the drone is built or added to the world.
        if (!IsrDroneRuntime.consumeDeployRequirements(serverPlayer)) {
            serverPlayer.sendSystemMessage(Component.literal("Deployment requires 4 redstone and 1 phantom membrane."));
            return InteractionResult.FAIL;
        }

        BlockPos basePos = context.getClickedPos().above();
        IsrDroneEntity drone = new IsrDroneEntity(ModEntities.ISR_DRONE.get(), level);
        // The block above the click is passed twice, so the drone's two position arguments start
        // out equal.
        drone.initializeForDeployment(
                serverPlayer.getUUID(),
                basePos,
                basePos,
                BackendServerConfig.isrOrbitRadius(),
                BackendServerConfig.isrAltitude()
        );

        if (!level.addFreshEntity(drone)) {
            serverPlayer.sendSystemMessage(Component.literal("Failed to deploy ISR drone."));
            return InteractionResult.FAIL;
        }

        // Registration follows a successful add, so the runtime never tracks a drone the world
        // rejected.
        IsrDroneRuntime.registerDrone(serverPlayer, drone);
        serverPlayer.sendSystemMessage(Component.literal("ISR drone deployed."));
        return InteractionResult.CONSUME;
    }
}
