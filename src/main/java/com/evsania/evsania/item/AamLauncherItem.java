/*
 * Fires an AAM at the closest living entity ahead of the player, on the server side only. It picks
 * a guidance mode from the player's movement state, checks the security policy at the target's
 * position, and asks the runtime to launch. An audit record is written whether the runtime accepts
 * or rejects the launch; the stack is consumed only on success.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.aam.GuidanceType;
import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;

import java.util.Comparator;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AamLauncherItem extends Item {
    public AamLauncherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns success with no effect, so every check and launch happens on the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer) || level.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }

        // Targeting runs before the guidance and policy checks, because both need a concrete
        // target.
        Entity target = findTarget(serverPlayer);
        if (target == null) {
            serverPlayer.sendSystemMessage(Component.literal("AAM launcher: no lockable target."));
            return InteractionResultHolder.fail(stack);
        }

        // Sneaking takes priority: sneaking and sprinting together still yields IR_GUIDED, while
        // neither yields RADAR_GUIDED.
        GuidanceType guidance = player.isShiftKeyDown()
                ? GuidanceType.IR_GUIDED
                : player.isSprinting() ? GuidanceType.COMMAND_GUIDED : GuidanceType.RADAR_GUIDED;

        // The policy is evaluated at the target's block, not at the shooter's.
        if (!SecurityRuntime.isActionAllowed(serverPlayer, WarfareAction.AAM_LAUNCH, target.blockPosition())) {
            serverPlayer.sendSystemMessage(Component.literal("AAM launcher: access denied by role/claims policy."));
            return InteractionResultHolder.fail(stack);
        }

        boolean launched = AamRuntime.launch(serverPlayer.serverLevel(), serverPlayer, target, guidance, serverPlayer.getUUID());
        if (!launched) {
            serverPlayer.sendSystemMessage(Component.literal("AAM launcher: launch rejected by safety/cap rules."));
            // A runtime rejection is audited under its own event name, but a policy denial is not
            // audited here.
            SecurityRuntime.audit("aam_launch_failed", serverPlayer.getUUID(), "guidance=" + guidance + " target=" + target.getUUID());
            return InteractionResultHolder.fail(stack);
        }

        SecurityRuntime.audit("aam_launch", serverPlayer.getUUID(), "guidance=" + guidance + " target=" + target.getUUID());

        serverPlayer.sendSystemMessage(Component.literal("AAM launched: " + guidance + " -> " + target.getName().getString()));
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Looks within 96 blocks of the player's box and skips dead entities, the player, and anything
     * within 4 blocks (squared distance 16). A candidate also has to lie within 60 degrees of the
     * look direction, measured from the eye to the candidate's feet. The nearest one wins, or null
     * when none qualifies.
     */
    private static Entity findTarget(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        AABB search = player.getBoundingBox().inflate(96.0);

        return player.serverLevel().getEntities((Entity) null, search, entity ->
                        entity.isAlive()
                                && entity != player
                                && entity.distanceToSqr(player) > 16.0
                ).stream()
                .filter(candidate -> {
                    Vec3 toTarget = candidate.position().subtract(eye).normalize();
                    // A dot product of two unit vectors is the cosine of the angle between them,
                    // so 0.5 is 60 degrees; a target straight ahead gives 1.0 and passes.
                    return look.dot(toTarget) > 0.5;
                })
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }
}
