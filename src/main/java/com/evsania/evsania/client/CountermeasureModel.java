package com.evsania.evsania.client;

import com.evsania.evsania.entity.CountermeasureEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Model of a countermeasure: a small canister with a cap on top.
 * Texture: 16x16.
 */
public class CountermeasureModel extends HierarchicalModel<CountermeasureEntity> {

    /**
     * The body is kept as a field because setupAnim spins it.
     */
    private final ModelPart root;
    private final ModelPart body;

    public CountermeasureModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
    }

    /**
     * The canister stands along Y from y -3 to +2, 5 px tall, centred on the axis. The cap is a
     * child of the body, so it spins with it.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Canister: 3x4x3 px (y -2 to +2)
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.5F, -2.0F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.ZERO);

        // Cap: 2x1x2 px on top (y -3 to -2)
        body.addOrReplaceChild("cap", CubeListBuilder.create()
                .texOffs(0, 7)
                .addBox(-1.0F, -3.0F, -1.0F, 2.0F, 1.0F, 2.0F),
                PartPose.ZERO);

        // Texture offsets reach (0, 7); the canister's unwrap is 12x7 and the cap's 8x3, which fit
        // a 16x16 sheet.
        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void setupAnim(CountermeasureEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root().getAllParts().forEach(ModelPart::resetPose);
        // 0.3 rad per tick of age: a full turn about every 21 ticks.
        body.yRot = ageInTicks * 0.3F;
    }

    public ModelPart root() {
        return root;
    }
}
