/*
 * Draws the missile entity with an AamMissileModel built from the baked LAYER_LOCATION layer. Each
 * frame it places the model with pose-stack moves and turns, passes the entity's age to setupAnim
 * for animation, and renders the model with the fixed texture. It then calls the base renderer
 * after restoring the pose stack.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.entity.AamMissileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class AamMissileRenderer extends EntityRenderer<AamMissileEntity> {
	/**
	 * Key for the layer baked in the constructor, with the same namespace as TEXTURE.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("evsania", "aam_missile"), "main");
	private static final ResourceLocation TEXTURE = ResourceLocation
			.fromNamespaceAndPath("evsania", "textures/entity/aam_missile.png");

	private final AamMissileModel model;

	public AamMissileRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new AamMissileModel(context.bakeLayer(LAYER_LOCATION));
		// Shadow radius in blocks, kept small for a thin missile.
		this.shadowRadius = 0.15F;
	}

	@Override
	public void render(AamMissileEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// Paired with popPose, so these transforms do not leak into the base render or into other
		// entities.
		poseStack.pushPose();

		// Centres the model in the 0.4-high hitbox. After the X flip the nose points along +Z,
		// which yaw 0 faces; the pitch turn tips it down for a positive XRot (a diving missile).
		poseStack.translate(0.0D, 0.2D, 0.0D);
		// Rotations stack, so vertices get the 180° flip first, then the pitch, then the yaw.
		// Reordering them would pitch the model about the wrong axis.
		poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
		poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));

		// Adds the partial tick for smooth motion between ticks: tick 10 at half a tick gives
		// 10.5.
		float ageInTicks = entity.tickCount + partialTick;
		this.model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
		VertexConsumer buffer = bufferSource.getBuffer(this.model.renderType(TEXTURE));
		// The all-ones colour is an opaque white tint, so the texture's own colours come through
		// unchanged.
		this.model.renderToBuffer(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

		poseStack.popPose();
		// Called after popPose, so the base renderer works from the entity's untransformed origin.
		super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(AamMissileEntity entity) {
		return TEXTURE;
	}
}
