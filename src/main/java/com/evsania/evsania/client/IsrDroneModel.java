package com.evsania.evsania.client;

import com.evsania.evsania.entity.IsrDroneEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Model of the ISR drone: fuselage, nose, cross-shaped propeller, two wings and a tail.
 * Texture: 64x64.
 */
public class IsrDroneModel extends HierarchicalModel<IsrDroneEntity> {
    /**
     * The propeller and both wings are kept as fields because setupAnim rotates them.
     */
    private final ModelPart root;
    private final ModelPart propeller;
    private final ModelPart wingLeft;
    private final ModelPart wingRight;

    public IsrDroneModel(ModelPart root) {
        this.root = root;
        this.propeller = root.getChild("propeller");
        this.wingLeft  = root.getChild("wing_left");
        this.wingRight = root.getChild("wing_right");
    }

    /**
     * The drone points along -Z. The nose reaches z -10, the propeller sits just ahead at -10.4 to
     * -10.0, and the tail sits at z 5.5 to 7.1. The wingspan is 27 px, from x -13.5 to +13.5.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Fuselage: 16 px long (-8 to +8)
        root.addOrReplaceChild("fuselage", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.5F, -1.5F, -8.0F, 3.0F, 3.0F, 16.0F),
                PartPose.ZERO);

        // Nose: 2 px ahead of the fuselage (-10 to -8)
        root.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(0, 19)
                .addBox(-1.0F, -1.0F, -10.0F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);

        // Propeller: two crossed blades in front of the nose.
        root.addOrReplaceChild("propeller", CubeListBuilder.create()
                .texOffs(0, 23)
                .addBox(-0.2F, -5.0F, -10.4F, 0.4F, 10.0F, 0.4F)
                .addBox(-5.0F, -0.2F, -10.4F, 10.0F, 0.4F, 0.4F),
                PartPose.ZERO);

        // Left wing
        root.addOrReplaceChild("wing_left", CubeListBuilder.create()
                .texOffs(22, 0)
                .addBox(1.5F, -0.3F, -5.0F, 12.0F, 1.0F, 10.0F),
                PartPose.ZERO);

        // Right wing, mirrored
        root.addOrReplaceChild("wing_right", CubeListBuilder.create()
                .texOffs(22, 11)
                .addBox(-13.5F, -0.3F, -5.0F, 12.0F, 1.0F, 10.0F),
                PartPose.ZERO);

        // Vertical tail
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 27)
                .addBox(-0.8F, -4.5F, 5.5F, 1.6F, 5.0F, 1.6F),
                PartPose.ZERO);

        // Texture offsets go up to (22, 11) on a 64x64 sheet.
        return LayerDefinition.create(mesh, 64, 64);
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(IsrDroneEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root().getAllParts().forEach(ModelPart::resetPose);

        // Propeller spins faster while the drone has a target.
        float propSpeed = entity.hasTarget() ? 1.8F : 0.6F;
        // Speed is in radians per tick of age. At 1.8 a full turn takes about 3.5 ticks, and at
        // 0.6 about 10.5 ticks.
        propeller.zRot = ageInTicks * propSpeed;

        // Bank angle in degrees converted to radians and clamped to ±0.7 rad.
        float bank = Mth.clamp(entity.bankAngle() * Mth.DEG_TO_RAD, -0.7F, 0.7F);
        // For example, 30° gives 0.524 rad, and 60° gives 1.047, which is clamped to 0.7. Each
        // wing takes a quarter of that, at most 0.175 rad, with the same sign so both roll together.
        wingLeft.zRot  = bank * 0.25F;
        wingRight.zRot = bank * 0.25F;
    }
}
