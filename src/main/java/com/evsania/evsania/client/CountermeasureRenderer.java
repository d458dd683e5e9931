/*
 * Draws the countermeasure entity with a CountermeasureModel baked from LAYER_LOCATION. Each frame
 * it lifts and flips the model, passes the entity's age so the body spins, and renders with the
 * fixed texture. The pose stack is pushed and popped around this work, and the base renderer is
 * called afterwards.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.entity.CountermeasureEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class CountermeasureRenderer extends EntityRenderer<CountermeasureEntity> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("evsania", "countermeasure"), "main");
	private static final ResourceLocation TEXTURE = ResourceLocation
			.fromNamespaceAndPath("evsania", "textures/entity/countermeasure.png");

	private final CountermeasureModel model;

	public CountermeasureRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new CountermeasureModel(context.bakeLayer(LAYER_LOCATION));
		// Shadow radius in blocks, matching the small canister.
		this.shadowRadius = 0.1F;
	}

	@Override
	public void render(CountermeasureEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// Paired with popPose, so the lift and flip do not affect the base render.
		poseStack.pushPose();

		// Lifts the model into the 0.35-high hitbox and turns it upright (models are built Y down).
		poseStack.translate(0.0D, 0.15D, 0.0D);
		poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));

		// Includes the partial tick so the spin is smooth between ticks. At tick 20 with a partial
		// tick of 0.25, the age is 20.25 and the body turn is 6.075 rad.
		float ageInTicks = entity.tickCount + partialTick;
		this.model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
		VertexConsumer buffer = bufferSource.getBuffer(this.model.renderType(TEXTURE));
		// The all-ones colour tint leaves the texture unchanged.
		this.model.renderToBuffer(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

		poseStack.popPose();
		// Runs on the restored stack, at the entity's own origin.
		super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(CountermeasureEntity entity) {
		return TEXTURE;
	}
}
