/*
 * Spawns a countermeasure entity in front of the player on the server side. The policy check at
 * the player's own block runs first, then the global spawn cap. The type follows the player's
 * movement state, and an audit record is written only once the entity has really entered the
 * world.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.aam.CountermeasureRuntime;
import com.evsania.evsania.aam.CountermeasureType;
import com.evsania.evsania.entity.CountermeasureEntity;
import com.evsania.evsania.registry.ModEntities;
import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CountermeasurePodItem extends Item {
    public CountermeasurePodItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(player instanceof ServerPlayer serverPlayer) || level.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }

        if (!SecurityRuntime.isActionAllowed(serverPlayer, WarfareAction.COUNTERMEASURE_DEPLOY, serverPlayer.blockPosition())) {
            serverPlayer.sendSystemMessage(Component.literal("Countermeasure deploy denied by role/claims policy."));
            return InteractionResultHolder.fail(stack);
        }

        // The cap is checked before any entity is created, so a full cap builds nothing.
        if (!CountermeasureRuntime.canSpawn()) {
            serverPlayer.sendSystemMessage(Component.literal("Countermeasure cap reached."));
            return InteractionResultHolder.fail(stack);
        }

        // Sneaking wins over sprinting: sneaking gives CHAFF, sprinting alone gives ECM_POD, and
        // neither gives FLARE.
        CountermeasureType type = player.isShiftKeyDown()
                ? CountermeasureType.CHAFF
                : player.isSprinting() ? CountermeasureType.ECM_POD : CountermeasureType.FLARE;

        CountermeasureEntity entity = new CountermeasureEntity(ModEntities.COUNTERMEASURE.get(), level);
        Vec3 look = player.getLookAngle();
        // The spawn point is one block from the player's feet along the look vector. Launch
        // velocity is 0.4 along the look plus 0.1 upward, so looking level gives (0.4, 0.1, 0)
        // when facing +X.
        Vec3 spawn = player.position().add(look.scale(1.0));
        Vec3 velocity = look.scale(0.4).add(0.0, 0.1, 0.0);
        entity.setPos(spawn);
        entity.initialize(type, player.getUUID(), velocity);
        // When the world refuses the entity, the use fails with no message and no audit.
        if (!level.addFreshEntity(entity)) {
            return InteractionResultHolder.fail(stack);
        }

        SecurityRuntime.audit("countermeasure_deploy", serverPlayer.getUUID(), "type=" + type.name());
        serverPlayer.sendSystemMessage(Component.literal("Countermeasure deployed: " + type));
        return InteractionResultHolder.consume(stack);
    }

}
