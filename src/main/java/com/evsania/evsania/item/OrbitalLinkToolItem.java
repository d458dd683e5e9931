/*
 * Records a cannon binding, a payload profile or a strike target on the tool's own stack,
 * depending on the block the player uses it on, and shows these records in its tooltip. On the
 * server, useOn looks at the clicked block entity. A cannon uplink is bound to the tool and is
 * sent any plan the stack yields. A payload terminal has its settings copied onto the tool. Any
 * other block becomes the target. Each branch first asks SecurityRuntime for permission, and
 * appendHoverText reads the stored data back.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.blockentity.OrbitalCannonUplinkBlockEntity;
import com.evsania.evsania.blockentity.OrbitalPayloadTerminalBlockEntity;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.orbital.OrbitalLinkData;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.orbital.OrbitalStrikePlan;
import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class OrbitalLinkToolItem extends Item {
    public OrbitalLinkToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client only reports success; all stack writes, messages and audits happen on the
        // server pass.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // Permission checks and messages need a ServerPlayer, so any other user passes without
        // effect.
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        ItemStack tool = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        BlockEntity be = level.getBlockEntity(clicked);
        // True only when the config flag is on and the player has infinite backend access. It
        // later lets disallowed payloads through and marks safety as confirmed.
        boolean backendOverride = BackendServerConfig.backendOverrideIcbms() && BackendAccess.hasInfinite(player);

        if (be instanceof OrbitalCannonUplinkBlockEntity cannon) {
            if (!SecurityRuntime.isActionAllowed(player, WarfareAction.TERMINAL_CONTROL, clicked)) {
                player.sendSystemMessage(Component.literal("Orbital Link Tool: denied by role/claims policy."));
                return InteractionResult.FAIL;
            }
            // The binding is stored before any upload is tried, so it is kept even when no plan
            // exists or the cannon rejects it.
            OrbitalLinkData.writeCannon(tool, cannon.cannonId(), clicked.immutable());
            player.sendSystemMessage(Component.literal("Orbital Link Tool: cannon uplink bound."));
            // The upload happens only if readPlan yields a plan for this player's UUID; otherwise
            // the click just binds the cannon.
            Optional<OrbitalStrikePlan> linkedPlan = OrbitalLinkData.readPlan(tool, player.getUUID(), backendOverride);
            if (linkedPlan.isPresent()) {
                boolean uploaded = cannon.uploadPlan(linkedPlan.get(), player);
                player.sendSystemMessage(Component.literal(uploaded
                        ? "Orbital Link Tool: strike plan uploaded to cannon."
                        : "Orbital Link Tool: plan rejected by cannon safety checks."));
                // Both outcomes are audited with the cannon id, so rejected uploads are recorded
                // too.
                SecurityRuntime.audit(uploaded ? "orbital_plan_uploaded" : "orbital_plan_rejected", player.getUUID(),
                        "cannon=" + cannon.cannonId());
            }
            return InteractionResult.CONSUME;
        }

        if (be instanceof OrbitalPayloadTerminalBlockEntity payloadTerminal) {
            if (!SecurityRuntime.isActionAllowed(player, WarfareAction.TERMINAL_CONTROL, clicked)) {
                player.sendSystemMessage(Component.literal("Orbital Link Tool: denied by role/claims policy."));
                return InteractionResult.FAIL;
            }
            OrbitalPayloadType payload = payloadTerminal.payloadType();
            // Unless overridden, a disallowed payload type is stored as HE_PAYLOAD. The terminal's
            // strike height and delay are still copied unchanged.
            if (!payload.isAllowed() && !backendOverride) {
                payload = OrbitalPayloadType.HE_PAYLOAD;
            }
            // With the override, safety is recorded as confirmed whatever the terminal says.
            boolean safety = backendOverride || payloadTerminal.safetyConfirmed();
            OrbitalLinkData.writePayload(tool, payload, payloadTerminal.strikeHeight(), payloadTerminal.delayTicks(), safety);
            player.sendSystemMessage(Component.literal("Orbital Link Tool: payload profile captured."));
            return InteractionResult.CONSUME;
        }

        // Blocks other than the two terminals are treated as targets, so this branch checks the
        // ORBITAL_STRIKE permission instead of TERMINAL_CONTROL.
        if (!SecurityRuntime.isActionAllowed(player, WarfareAction.ORBITAL_STRIKE, clicked)) {
            player.sendSystemMessage(Component.literal("Orbital Link Tool: targeting denied by role/claims policy."));
            return InteractionResult.FAIL;
        }
        // Stored as an immutable copy so the saved target cannot follow later changes to the
        // context's position.
        OrbitalLinkData.writeTarget(tool, clicked.immutable());
        player.sendSystemMessage(Component.literal(String.format(
                "Orbital Link Tool: target set to %d %d %d.",
                clicked.getX(),
                clicked.getY(),
                clicked.getZ()
        )));
        SecurityRuntime.audit("orbital_target_set", player.getUUID(), "target=" + clicked.getX() + "," + clicked.getY() + "," + clicked.getZ());
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag tooltipFlag) {
        // Unset positions show as "unbound". When no height is stored, the height falls back to
        // the default for the stored payload type.
        Optional<BlockPos> cannon = OrbitalLinkData.readCannonPos(stack);
        Optional<BlockPos> target = OrbitalLinkData.readTargetPos(stack);
        OrbitalPayloadType payload = OrbitalLinkData.readPayloadType(stack);
        int height = OrbitalLinkData.readStrikeHeight(stack, payload.defaultHeight());
        int delay = OrbitalLinkData.readDelayTicks(stack);

        tooltip.add(Component.literal("Cannon: " + formatPos(cannon)).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Target: " + formatPos(target)).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Payload: " + payload.serializedName()).withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Strike Height: " + height).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Delay: " + delay + " ticks").withStyle(ChatFormatting.GRAY));
    }

    /**
     * For example, x=10, y=64, z=-3 becomes "10, 64, -3".
     */
    private static String formatPos(Optional<BlockPos> pos) {
        if (pos.isEmpty()) {
            return "unbound";
        }
        BlockPos value = pos.get();
        return value.getX() + ", " + value.getY() + ", " + value.getZ();
    }
}
