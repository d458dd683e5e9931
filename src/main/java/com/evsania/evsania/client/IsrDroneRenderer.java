package com.evsania.evsania.client;

import com.evsania.evsania.entity.IsrDroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class IsrDroneRenderer extends EntityRenderer<IsrDroneEntity> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("evsania", "isr_drone"), "main");
	private static final ResourceLocation TEXTURE = ResourceLocation
			.fromNamespaceAndPath("evsania", "textures/entity/isr_drone.png");

	private final IsrDroneModel model;

	public IsrDroneRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new IsrDroneModel(context.bakeLayer(LAYER_LOCATION));
		this.shadowRadius = 0.6F;
	}

	@Override
	public void render(IsrDroneEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		poseStack.pushPose();

		// Lifts the model, whose propeller reaches 5 px either side of the axis, into the 0.8-high
		// hitbox. The model is built Y down with its nose along -Z; the X flip turns it upright
		// with the nose along +Z, which yaw 0 faces, and the yaw turn points it where it flies.
		poseStack.translate(0.0D, 0.35D, 0.0D);
		poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));

		float ageInTicks = entity.tickCount + partialTick;
		this.model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
		VertexConsumer buffer = bufferSource.getBuffer(this.model.renderType(TEXTURE));
		this.model.renderToBuffer(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

		poseStack.popPose();
		super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(IsrDroneEntity entity) {
		return TEXTURE;
	}
}
