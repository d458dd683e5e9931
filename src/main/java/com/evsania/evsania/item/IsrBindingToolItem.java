/*
 * Links surveillance parts through data stored on the tool stack. Right-clicking a monitor block
 * entity links the monitor from the stack. Clicking any other block records it as the target, with
 * the stack's orbit radius and altitude or the config defaults. If the stack names a drone that is
 * loaded in any level, the target is also pushed to that drone. The tooltip shows the same stored
 * fields, and bindDrone is the entry point that puts a drone's UUID onto the stack.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.blockentity.SurveillanceMonitorBlockEntity;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.IsrDroneEntity;
import com.evsania.evsania.isr.IsrBindingData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class IsrBindingToolItem extends Item {
	public IsrBindingToolItem(Item.Properties properties) {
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

		ItemStack stack = context.getItemInHand();
		// The clicked position is turned into an immutable copy before it is stored on the stack
		// or handed to a drone.
		BlockPos clickedPos = context.getClickedPos().immutable();
		// A monitor click returns early, so it never overwrites the stored target.
		if (level.getBlockEntity(clickedPos) instanceof SurveillanceMonitorBlockEntity monitor) {
			monitor.bindFromTool(stack, serverPlayer);
			serverPlayer.sendSystemMessage(Component.literal("ISR Binding Tool: monitor linked."));
			return InteractionResult.CONSUME;
		}

		// Stored values are reused, so retargeting keeps a custom radius or altitude.
		int orbitRadius = IsrBindingData.readOrbitRadius(stack, BackendServerConfig.isrOrbitRadius());
		int altitude = IsrBindingData.readAltitude(stack, BackendServerConfig.isrAltitude());
		// The target is written before the drone lookup, so the stack keeps it even when the drone
		// is unloaded or gone.
		IsrBindingData.writeTarget(stack, clickedPos, orbitRadius, altitude);
		serverPlayer.sendSystemMessage(Component.literal(
				String.format("ISR Binding Tool: target set to %d %d %d.", clickedPos.getX(), clickedPos.getY(),
						clickedPos.getZ())));

		Optional<UUID> droneId = IsrBindingData.readDroneId(stack);
		if (droneId.isPresent()) {
			Entity entity = findEntity(serverPlayer.server, droneId.get());
			// Anything that is not an IsrDroneEntity, or not found at all, is skipped without a
			// message.
			if (entity instanceof IsrDroneEntity drone) {
				drone.setSurveillanceTarget(clickedPos, orbitRadius, altitude);
				// Whoever pushes the target becomes the drone's operator.
				drone.setOperatorId(serverPlayer.getUUID());
				serverPlayer.sendSystemMessage(Component.literal("ISR Binding Tool: target pushed to bound drone."));
			}
		}

		return InteractionResult.CONSUME;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
			TooltipFlag tooltipFlag) {
		Optional<UUID> droneId = IsrBindingData.readDroneId(stack);
		Optional<BlockPos> target = IsrBindingData.readTarget(stack);
		int orbitRadius = IsrBindingData.readOrbitRadius(stack, BackendServerConfig.isrOrbitRadius());
		int altitude = IsrBindingData.readAltitude(stack, BackendServerConfig.isrAltitude());
		tooltip.add(Component.literal("Drone: " + droneId.map(UUID::toString).orElse("unbound"))
				.withStyle(ChatFormatting.AQUA));
		tooltip.add(Component.literal("Target: " + target.map(IsrBindingToolItem::formatPos).orElse("unset"))
				.withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.literal("Orbit Radius: " + orbitRadius).withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("Altitude: " + altitude).withStyle(ChatFormatting.GRAY));
	}

	/**
	 * Only the drone UUID is written; the target, radius and altitude on the stack stay as they
	 * were.
	 */
	public static void bindDrone(ItemStack stack, IsrDroneEntity drone) {
		IsrBindingData.writeDrone(stack, drone.getUUID());
	}

	private static String formatPos(BlockPos pos) {
		return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
	}

	/**
	 * Returns null for a null server; otherwise it checks every level in turn and returns the
	 * first entity with that UUID.
	 */
	private static Entity findEntity(MinecraftServer server, UUID id) {
		if (server == null) {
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
