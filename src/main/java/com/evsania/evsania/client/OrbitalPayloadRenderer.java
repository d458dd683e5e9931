/*
 * Draws the orbital payload entity as a baked model that spins about the vertical axis and rocks
 * slightly, with both motions driven by the entity's age, so they stay smooth between ticks. The
 * model is drawn twice in the same pose: first solid with the entity's light, then again slightly
 * scaled through an eyes-type layer at partial alpha, which gives it a pulsing glow. The model is
 * baked once in the constructor and shared by every payload this renderer draws.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.entity.OrbitalPayloadEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class OrbitalPayloadRenderer extends EntityRenderer<OrbitalPayloadEntity> {
	/**
	 * The model layer definition must be registered under this same key before renderers are
	 * created, because the constructor bakes its model from it.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("evsania", "orbital_payload"), "main");
	private static final ResourceLocation TEXTURE = ResourceLocation
			.fromNamespaceAndPath("evsania", "textures/entity/orbital_payload.png");

	private final OrbitalPayloadModel model;

	public OrbitalPayloadRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new OrbitalPayloadModel(context.bakeLayer(LAYER_LOCATION));
		this.shadowRadius = 0.45F;
	}

	@Override
	public void render(OrbitalPayloadEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		poseStack.pushPose();

		// Adding partialTick gives a fractional age, so motion is smooth between ticks; halfway
		// through tick 10 the age is 10.5, which gives a spin of 84 degrees.
		float ageInTicks = entity.tickCount + partialTick;
		float spin = ageInTicks * 8.0F;
		// The wobble swings between -2 and +2 degrees, repeating about every 28.6 ticks (2π /
		// 0.22).
		float wobble = Mth.sin(ageInTicks * 0.22F) * 2.0F;

		// Pose steps compose in order, so the spin and wobble turn the model about the point
		// lowered 1.45 blocks, and the 180-degree X flip is applied inside that already turned
		// frame.
		poseStack.translate(0.0D, -1.45D, 0.0D);
		poseStack.mulPose(Axis.YP.rotationDegrees(spin));
		poseStack.mulPose(Axis.ZP.rotationDegrees(wobble));
		poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));

		this.model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
		VertexConsumer solid = bufferSource.getBuffer(this.model.renderType(TEXTURE));
		this.model.renderToBuffer(poseStack, solid, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

		// The scale is applied only after the solid pass, so only the glow copy breathes, between
		// 0.92 and 1.08 of full size.
		float glowScale = 1.0F + Mth.sin(ageInTicks * 0.5F) * 0.08F;
		poseStack.scale(glowScale, glowScale, glowScale);
		VertexConsumer emissive = bufferSource.getBuffer(RenderType.eyes(TEXTURE));
		// The color is ARGB: white with alpha 0x66 (102 of 255, about 40%), so the glow pass is
		// translucent over the solid one.
		this.model.renderToBuffer(poseStack, emissive, packedLight, OverlayTexture.NO_OVERLAY, 0x66FFFFFF);

		poseStack.popPose();
		// The base call comes after popPose, so whatever it draws uses the entity's untransformed
		// pose.
		super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(OrbitalPayloadEntity entity) {
		return TEXTURE;
	}
}
