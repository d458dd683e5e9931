/*
 * Builds the missile mesh as seven boxes laid along the z axis on a 32x32 texture, and animates
 * only the four tail fins. createBodyLayer defines the parts. The constructor fetches the fins
 * from the baked root by name, and those names must match the ones in createBodyLayer. setupAnim
 * resets every part each frame, then applies a small wobble driven by entity age.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.entity.AamMissileEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Model of the air-to-air missile: nose, body, engine and four cruciform tail fins.
 * Texture: 32x32.
 */
public class AamMissileModel extends HierarchicalModel<AamMissileEntity> {

    private final ModelPart root;
    private final ModelPart finLeft;
    private final ModelPart finRight;
    private final ModelPart finTop;
    private final ModelPart finBottom;

    /**
     * Each getChild name must exist in createBodyLayer's mesh, or the lookup fails when the model
     * is baked.
     */
    public AamMissileModel(ModelPart root) {
        this.root      = root;
        this.finLeft   = root.getChild("fin_left");
        this.finRight  = root.getChild("fin_right");
        this.finTop    = root.getChild("fin_top");
        this.finBottom = root.getChild("fin_bottom");
    }

    /**
     * Nose, body and engine form a continuous run from z -8 to +6; the fins sit on the rear
     * section from z 1.0 to 3.8.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Nose: 3 px long (-8 to -5)
        root.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.0F, -1.0F, -8.0F, 2.0F, 2.0F, 3.0F),
                PartPose.ZERO);

        // Main body: 9 px long (-5 to +4)
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 5)
                .addBox(-1.2F, -1.2F, -5.0F, 2.4F, 2.4F, 9.0F),
                PartPose.ZERO);

        // Engine: 2 px long (+4 to +6)
        root.addOrReplaceChild("engine", CubeListBuilder.create()
                .texOffs(0, 17)
                .addBox(-0.8F, -0.8F, 4.0F, 1.6F, 1.6F, 2.0F),
                PartPose.ZERO);

        // Horizontal tail fins — left
        root.addOrReplaceChild("fin_left", CubeListBuilder.create()
                .texOffs(8, 17)
                .addBox(1.1F, -0.1F, 1.0F, 2.2F, 0.2F, 2.8F),
                PartPose.ZERO);

        // Horizontal tail fins — right
        root.addOrReplaceChild("fin_right", CubeListBuilder.create()
                .texOffs(8, 20)
                .addBox(-3.3F, -0.1F, 1.0F, 2.2F, 0.2F, 2.8F),
                PartPose.ZERO);

        // Vertical tail fins — top
        root.addOrReplaceChild("fin_top", CubeListBuilder.create()
                .texOffs(16, 17)
                .addBox(-0.1F, -3.3F, 1.0F, 0.2F, 2.2F, 2.8F),
                PartPose.ZERO);

        // Vertical tail fins — bottom
        root.addOrReplaceChild("fin_bottom", CubeListBuilder.create()
                .texOffs(16, 20)
                .addBox(-0.1F, 1.1F, 1.0F, 0.2F, 2.2F, 2.8F),
                PartPose.ZERO);

        // The texture size must match the texOffs layout above, which fits within 32x32.
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(AamMissileEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Restores the default pose of every part before the fins are set, so no rotation from the
        // previous frame is left on any part.
        root().getAllParts().forEach(ModelPart::resetPose);
        // Small fin oscillation driven by entity age.
        float finWobble = Mth.sin(ageInTicks * 0.6F) * 0.04F;
        // The amplitude is 0.04 rad and the period is 2π/0.6, about 10.5 ticks; paired fins get
        // opposite signs, so at the peak left is +0.04 and right is -0.04.
        finLeft.yRot  =  finWobble;
        finRight.yRot = -finWobble;
        finTop.xRot   =  finWobble;
        finBottom.xRot = -finWobble;
    }

    /**
     * Used by HierarchicalModel for rendering and by setupAnim to reach all parts.
     */
    public ModelPart root() {
        return root;
    }
}
