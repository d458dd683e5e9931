/*
 * Container screen for a payload terminal, with four buttons: cycle payload type, step strike
 * height, step delay and toggle safety. A click changes a local copy of the value, clamps it, and
 * sends all four values in one packet tagged with the menu's container id, then relabels the
 * buttons. On every container tick the local copy is overwritten from the menu, so the labels
 * follow the menu's synced values rather than the last click. Holding Shift turns the height and
 * delay steps into decreases.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.menu.OrbitalPayloadTerminalMenu;
import com.evsania.evsania.network.OrbitalTerminalConfigPacket;
import com.evsania.evsania.orbital.OrbitalPayloadType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class OrbitalPayloadTerminalScreen extends AbstractContainerScreen<OrbitalPayloadTerminalMenu> {
	private Button payloadButton;
	private Button strikeHeightButton;
	private Button delayButton;
	private Button safetyButton;

	private int localPayloadId;
	private int localStrikeHeight;
	private int localDelayTicks;
	private boolean localSafety;

	public OrbitalPayloadTerminalScreen(OrbitalPayloadTerminalMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// Frame size in pixels; super.init derives leftPos and topPos from these, and all the
		// buttons are placed relative to them.
		this.imageWidth = 176;
		this.imageHeight = 166;
		// This fills the local fields before init runs, so the first refreshLabels already shows
		// the menu's values.
		syncFromMenu();
	}

	@Override
	protected void init() {
		super.init();
		int x = leftPos;
		int y = topPos;

		payloadButton = addRenderableWidget(Button.builder(Component.empty(), b -> cyclePayload())
				.bounds(x + 8, y + 20, 160, 20)
				.build());
		// hasShiftDown is read when the click happens, so one button both raises and lowers the
		// value.
		strikeHeightButton = addRenderableWidget(Button.builder(Component.empty(), b -> adjustStrikeHeight(hasShiftDown() ? -5 : 5))
				.bounds(x + 8, y + 46, 160, 20)
				.build());
		delayButton = addRenderableWidget(Button.builder(Component.empty(), b -> adjustDelay(hasShiftDown() ? -20 : 20))
				.bounds(x + 8, y + 72, 160, 20)
				.build());
		safetyButton = addRenderableWidget(Button.builder(Component.empty(), b -> toggleSafety())
				.bounds(x + 8, y + 98, 160, 20)
				.build());

		// init runs again when the window is resized and rebuilds all four buttons with empty
		// text, so their labels must be set here again.
		refreshLabels();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// A click's value stays on screen only until this tick; if the menu still holds the old
		// value, the label goes back to it.
		localPayloadId = menu.payloadType().id();
		localStrikeHeight = menu.strikeHeight();
		localDelayTicks = menu.delayTicks();
		localSafety = menu.safetyConfirmed();
		refreshLabels();
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		// A gradient is used instead of a background texture; the inner fill spans y 16 to 122,
		// behind the buttons, which cover y 20 to 118.
		guiGraphics.fillGradient(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF12151A, 0xFF0A0D11);
		guiGraphics.fill(leftPos + 4, topPos + 16, leftPos + imageWidth - 4, topPos + 122, 0x77242833);
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(guiGraphics, mouseX, mouseY, partialTick);
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		// The hint is drawn at y 128, below the inner panel.
		guiGraphics.drawCenteredString(font, Component.literal("SHIFT + Click = Decrease"), leftPos + imageWidth / 2, topPos + 128, 0xB3BCC9);
		renderTooltip(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		guiGraphics.drawString(font, title, 8, 6, 0xE3EBFF, false);
	}

	private void cyclePayload() {
		// The id wraps to 0 after the last type; with three types, 2 steps to 0.
		localPayloadId = (localPayloadId + 1) % OrbitalPayloadType.values().length;
		sendConfig();
		refreshLabels();
	}

	private void adjustStrikeHeight(int delta) {
		// The height is clamped to 16–120; for example, 118 + 5 gives 120, and 18 − 5 gives 16.
		localStrikeHeight = Mth.clamp(localStrikeHeight + delta, 16, 120);
		sendConfig();
		refreshLabels();
	}

	private void adjustDelay(int delta) {
		// The delay is clamped to 0–6000 ticks, which is five minutes at 20 ticks per second.
		localDelayTicks = Mth.clamp(localDelayTicks + delta, 0, 6000);
		sendConfig();
		refreshLabels();
	}

	private void toggleSafety() {
		localSafety = !localSafety;
		sendConfig();
		refreshLabels();
	}

	private void sendConfig() {
		// The packet always carries all four values, including those the click did not change.
		PacketDistributor.sendToServer(new OrbitalTerminalConfigPacket(menu.containerId, localPayloadId, localStrikeHeight, localDelayTicks, localSafety));
	}

	private void syncFromMenu() {
		localPayloadId = menu.payloadType().id();
		localStrikeHeight = menu.strikeHeight();
		localDelayTicks = menu.delayTicks();
		localSafety = menu.safetyConfirmed();
	}

	private void refreshLabels() {
		// Only the first button is checked because init assigns all four together; before init,
		// none of them exist.
		if (payloadButton == null) {
			return;
		}

		OrbitalPayloadType payloadType = OrbitalPayloadType.byId(localPayloadId);
		payloadButton.setMessage(Component.literal("Payload: " + payloadType.serializedName()));
		strikeHeightButton.setMessage(Component.literal("Strike Height: " + localStrikeHeight));
		delayButton.setMessage(Component.literal("Delay (ticks): " + localDelayTicks));
		safetyButton.setMessage(Component.literal("Safety Confirmation: " + (localSafety ? "ENABLED" : "DISABLED")));
	}
}
