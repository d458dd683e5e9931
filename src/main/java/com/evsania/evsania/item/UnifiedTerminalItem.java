/*
 * Prints a status report to the player on use. The report covers the remaining tick budget and
 * dropped-work summary, counts of active missiles, countermeasures and orbital payloads, the
 * number of POIs in the player's dimension, and a threat line. Access is checked against the
 * TERMINAL_CONTROL permission at the player's own position. The item only sends chat messages
 * built from runtime queries and changes nothing on the stack.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.aam.CountermeasureRuntime;
import com.evsania.evsania.orbital.OrbitalStrikeRuntime;
import com.evsania.evsania.performance.TacticalOverlayRuntime;
import com.evsania.evsania.performance.TickBudgetRuntime;
import com.evsania.evsania.poi.PoiRuntime;
import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UnifiedTerminalItem extends Item {
    public UnifiedTerminalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Both checks are needed: the handler runs only for a server player on a server level, and
        // every other call reports success silently.
        if (!(player instanceof ServerPlayer serverPlayer) || level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        // The position checked is where the player stands, because this item is used in the air,
        // not on a block.
        if (!SecurityRuntime.isActionAllowed(serverPlayer, WarfareAction.TERMINAL_CONTROL, serverPlayer.blockPosition())) {
            serverPlayer.sendSystemMessage(Component.literal("Unified terminal access denied."));
            return InteractionResultHolder.fail(stack);
        }

        Map<String, Integer> dropped = TickBudgetRuntime.droppedSummary();
        // An empty summary prints as "none". Otherwise the map's own toString is used, for example
        // "{aam=3}".
        String droppedText = dropped.isEmpty() ? "none" : dropped.toString();
        serverPlayer.sendSystemMessage(Component.literal("=== Unified Terminal ==="));
        serverPlayer.sendSystemMessage(Component.literal("Tick budget: remaining=" + TickBudgetRuntime.remainingBudget() + " dropped=" + droppedText));
        serverPlayer.sendSystemMessage(Component.literal("Active AAMs=" + AamRuntime.activeMissileCount()
                + " countermeasures=" + CountermeasureRuntime.activeCountermeasureCount()
                + " orbital_payloads=" + OrbitalStrikeRuntime.activePayloadCount()));
        // Only POIs in the player's current dimension are counted.
        serverPlayer.sendSystemMessage(Component.literal("POIs in dimension=" + PoiRuntime.listForDimension(serverPlayer.level().dimension()).size()));
        serverPlayer.sendSystemMessage(Component.literal("Threat: " + TacticalOverlayRuntime.threatText(serverPlayer)));

        // Consume is returned only after the full report has been sent; a denial returns fail
        // instead.
        return InteractionResultHolder.consume(stack);
    }
}
