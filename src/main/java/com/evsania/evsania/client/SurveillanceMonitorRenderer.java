/*
 * Draws a flat display on the top face of a surveillance block entity. It paints a dark base
 * panel, tinted by whether the feed is online, and a frame, then one of three views chosen by the
 * mode value: a live scan, a grid map, or coordinate bars. The live and map views share the
 * drone's offset from the target, scaled 1/256 and clamped to the panel. All geometry is
 * untextured colored quads and lines, built in a local plane at z = 0 through one shared pose
 * matrix.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.blockentity.SurveillanceMonitorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SurveillanceMonitorRenderer implements BlockEntityRenderer<SurveillanceMonitorBlockEntity> {
	public SurveillanceMonitorRenderer(BlockEntityRendererProvider.Context ignored) {
	}

	@Override
	public void render(SurveillanceMonitorBlockEntity blockEntity, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		poseStack.pushPose();

		// Render flat on the top face of the block.
		poseStack.translate(0.5D, 1.001D, 0.5D);
		// The 90-degree turn about X lays the local XY plane flat, with local +y pointing along
		// world +Z, so offsets in world X and Z can be drawn directly as x and y; the 1.001 height
		// keeps the display just above the block face so the two don't flicker.
		poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
		// Scaling only x and y shrinks the panel from ±0.48 × ±0.30 to about 0.91 × 0.57 of a
		// block.
		poseStack.scale(0.95F, 0.95F, 1.0F);

		// The pose is not changed after this point, so every helper draws with this one matrix.
		Matrix4f matrix = poseStack.last().pose();
		// Asking the game's shared buffer source for another render type ends the batch before it,
		// so each buffer is fetched right before it is drawn into.
		VertexConsumer quads = bufferSource.getBuffer(RenderType.debugQuads());
		boolean online = blockEntity.feedOnline();

		// Online tints the base a dark blue, and offline a dark red.
		float baseR = online ? 0.02F : 0.06F;
		float baseG = online ? 0.07F : 0.02F;
		float baseB = online ? 0.10F : 0.02F;
		drawQuad(quads, matrix, -0.48F, -0.30F, 0.48F, 0.30F, 0.0F, baseR, baseG, baseB, 0.95F);
		drawFrame(bufferSource.getBuffer(RenderType.lines()), matrix);

		// A null level makes time count from 0, so the animation still runs on partialTick alone;
		// at game time 100, time is 6.0.
		float time = ((blockEntity.getLevel() == null ? 0L : blockEntity.getLevel().getGameTime()) + partialTick) * 0.06F;
		// For example, a drone 64 blocks east of the target gives 0.25, while 128 blocks would
		// give 0.5, which is clamped to 0.38 so the marker stays inside the ±0.48 frame; the Z
		// limit of 0.24 likewise keeps it inside ±0.30.
		float droneX = Mth.clamp((blockEntity.dronePos().getX() - blockEntity.targetPos().getX()) / 256.0F, -0.38F, 0.38F);
		float droneY = Mth.clamp((blockEntity.dronePos().getZ() - blockEntity.targetPos().getZ()) / 256.0F, -0.24F, 0.24F);

		// Any mode other than 0 or 1, including negative values, shows the coordinates view.
		switch (blockEntity.mode()) {
			case 0 -> renderLiveMode(bufferSource, matrix, time, droneX, droneY, online);
			case 1 -> renderMapMode(bufferSource, matrix, droneX, droneY, online);
			default -> renderCoordinatesMode(bufferSource, matrix, blockEntity, time, online);
		}

		poseStack.popPose();
	}

	private static void renderLiveMode(MultiBufferSource bufferSource, Matrix4f matrix, float time,
			float droneX, float droneY, boolean online) {
		// The scan line sweeps x within ±0.44, just inside the frame edges at ±0.48.
		float scanX = Mth.sin(time) * 0.44F;
		float glow = online ? 0.8F : 0.2F;
		drawLine(bufferSource.getBuffer(RenderType.lines()), matrix, scanX, -0.26F, scanX, 0.26F, 0.0F, 0.2F, glow, 1.0F, 0.9F);

		VertexConsumer quads = bufferSource.getBuffer(RenderType.debugQuads());
		// The target marker is fixed at the panel center; the drone marker drops to half alpha
		// when the feed is offline.
		drawMarker(quads, matrix, 0.0F, 0.0F, 0.018F, 1.0F, 0.2F, 0.2F, 1.0F);
		drawMarker(quads, matrix, droneX, droneY, 0.014F, 0.2F, 1.0F, 0.45F, online ? 1.0F : 0.5F);
	}

	private static void renderMapMode(MultiBufferSource bufferSource, Matrix4f matrix, float droneX,
			float droneY, boolean online) {
		VertexConsumer lines = bufferSource.getBuffer(RenderType.lines());
		// This draws 9 vertical lines from x = −0.40 to 0.40 and 7 horizontal lines from y = −0.24
		// to 0.24; the drone's clamp limits (±0.38, ±0.24) keep its marker on the grid.
		for (int i = -4; i <= 4; i++) {
			float x = i * 0.10F;
			drawLine(lines, matrix, x, -0.24F, x, 0.24F, 0.0F, 0.13F, 0.2F, 0.3F, 0.6F);
		}
		for (int i = -3; i <= 3; i++) {
			float y = i * 0.08F;
			drawLine(lines, matrix, -0.40F, y, 0.40F, y, 0.0F, 0.13F, 0.2F, 0.3F, 0.6F);
		}

		VertexConsumer quads = bufferSource.getBuffer(RenderType.debugQuads());
		drawMarker(quads, matrix, 0.0F, 0.0F, 0.019F, 1.0F, 0.3F, 0.3F, 1.0F);
		drawMarker(quads, matrix, droneX, droneY, 0.015F, 0.2F, 0.9F, 1.0F, online ? 1.0F : 0.5F);
	}

	private static void renderCoordinatesMode(MultiBufferSource bufferSource, Matrix4f matrix,
			SurveillanceMonitorBlockEntity blockEntity, float time, boolean online) {
		// Taking the absolute value modulo 2000 gives a fraction that repeats every 2000 blocks,
		// and the bar grows from −0.39 by up to 0.78; X = −4500 gives 500 / 2000 = 0.25, so the
		// bar is 0.195 long.
		float xBar = Mth.clamp((Math.abs(blockEntity.targetPos().getX()) % 2000) / 2000.0F, 0.0F, 1.0F) * 0.78F;
		float zBar = Mth.clamp((Math.abs(blockEntity.targetPos().getZ()) % 2000) / 2000.0F, 0.0F, 1.0F) * 0.78F;
		// Y is not wrapped: negative heights give an empty bar, and heights of 512 or more a full
		// one; Y = 128 gives 0.25 × 0.42 = 0.105.
		float yBar = Mth.clamp(blockEntity.targetPos().getY() / 512.0F, 0.0F, 1.0F) * 0.42F;

		VertexConsumer quads = bufferSource.getBuffer(RenderType.debugQuads());
		drawQuad(quads, matrix, -0.39F, -0.20F, -0.39F + xBar, -0.15F, 0.0F, 0.95F, 0.2F, 0.2F, 0.9F);
		drawQuad(quads, matrix, -0.39F, -0.11F, -0.39F + zBar, -0.06F, 0.0F, 0.25F, 0.95F, 0.25F, 0.9F);
		drawQuad(quads, matrix, -0.39F, -0.02F, -0.39F + yBar, 0.03F, 0.0F, 0.2F, 0.4F, 0.95F, 0.9F);

		// The pulse runs from 0 to 1, so when online the line's blue channel varies between 0.8
		// and 1.0.
		float pulse = (Mth.sin(time * 1.8F) + 1.0F) * 0.5F;
		drawLine(bufferSource.getBuffer(RenderType.lines()), matrix, -0.40F, 0.18F, 0.40F, 0.18F, 0.0F, 0.2F, 0.2F, online ? (0.8F + pulse * 0.2F) : 0.2F, 0.9F);
	}

	private static void drawFrame(VertexConsumer lines, Matrix4f matrix) {
		// The four edges trace the same ±0.48 × ±0.30 rectangle as the base quad.
		drawLine(lines, matrix, -0.48F, -0.30F, 0.48F, -0.30F, 0.0F, 0.4F, 0.5F, 0.6F, 1.0F);
		drawLine(lines, matrix, 0.48F, -0.30F, 0.48F, 0.30F, 0.0F, 0.4F, 0.5F, 0.6F, 1.0F);
		drawLine(lines, matrix, 0.48F, 0.30F, -0.48F, 0.30F, 0.0F, 0.4F, 0.5F, 0.6F, 1.0F);
		drawLine(lines, matrix, -0.48F, 0.30F, -0.48F, -0.30F, 0.0F, 0.4F, 0.5F, 0.6F, 1.0F);
	}

	private static void drawMarker(VertexConsumer quads, Matrix4f matrix, float centerX, float centerY, float size,
			float r, float g, float b, float a) {
		// The marker is a square with sides of twice size, centered on the given point.
		drawQuad(quads, matrix, centerX - size, centerY - size, centerX + size, centerY + size, 0.0F, r, g, b, a);
	}

	private static void drawLine(VertexConsumer lines, Matrix4f matrix, float x1, float y1, float x2, float y2, float z,
			float r, float g, float b, float a) {
		// The line format takes a normal too: the line's direction, turned by the pose like its ends.
		Vector3f normal = matrix.transformDirection(x2 - x1, y2 - y1, 0.0F, new Vector3f()).normalize();
		lines.addVertex(matrix, x1, y1, z).setColor(r, g, b, a).setNormal(normal.x(), normal.y(), normal.z());
		lines.addVertex(matrix, x2, y2, z).setColor(r, g, b, a).setNormal(normal.x(), normal.y(), normal.z());
	}

	private static void drawQuad(VertexConsumer quads, Matrix4f matrix, float minX, float minY, float maxX, float maxY,
			float z, float r, float g, float b, float a) {
		// The corners go in order around the rectangle, as quad mode takes each four vertices as
		// one face; this format needs only position and color per vertex.
		quads.addVertex(matrix, minX, minY, z).setColor(r, g, b, a);
		quads.addVertex(matrix, maxX, minY, z).setColor(r, g, b, a);
		quads.addVertex(matrix, maxX, maxY, z).setColor(r, g, b, a);
		quads.addVertex(matrix, minX, maxY, z).setColor(r, g, b, a);
	}
}
