/*
 * Builds the payload rocket as eight boxes stacked along the y axis on a 64x64 texture, and
 * animates its lower half using only entity age. The constructor fetches the animated parts by the
 * names given in createBodyLayer. setupAnim resets all poses, then spins the secondary body
 * section, rocks the engine bell and flexes the four fins. The nose cone and primary body have no
 * fields and never move.
 */
package com.evsania.evsania.client;

import com.evsania.evsania.entity.OrbitalPayloadEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Model of the orbital payload rocket: nose cone, two body sections, engine bell and four fins.
 * Texture: 64x64.
 */
public class OrbitalPayloadModel extends HierarchicalModel<OrbitalPayloadEntity> {
    private final ModelPart root;
    private final ModelPart bodySecondary;
    private final ModelPart engineBell;
    private final ModelPart finNorth;
    private final ModelPart finSouth;
    private final ModelPart finWest;
    private final ModelPart finEast;

    /**
     * The names here must match those in createBodyLayer; nose_cone and body_primary are not
     * fetched because nothing animates them.
     */
    public OrbitalPayloadModel(ModelPart root) {
        this.root = root;
        this.bodySecondary = root.getChild("body_secondary");
        this.engineBell    = root.getChild("engine_bell");
        this.finNorth      = root.getChild("fin_north");
        this.finSouth      = root.getChild("fin_south");
        this.finWest       = root.getChild("fin_west");
        this.finEast       = root.getChild("fin_east");
    }

    /**
     * The body runs from the nose at y -18 down to the bell at +16, with negative y at the top.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Nose cone at the top (y -18 to -14)
        root.addOrReplaceChild("nose_cone", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-2.0F, -18.0F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.ZERO);

        // Primary body section (y -14 to +2)
        root.addOrReplaceChild("body_primary", CubeListBuilder.create()
                .texOffs(0, 8)
                .addBox(-2.5F, -14.0F, -2.5F, 5.0F, 16.0F, 5.0F),
                PartPose.ZERO);

        // Secondary body section (y +2 to +12), spins in setupAnim
        root.addOrReplaceChild("body_secondary", CubeListBuilder.create()
                .texOffs(20, 0)
                .addBox(-2.0F, 2.0F, -2.0F, 4.0F, 10.0F, 4.0F),
                PartPose.ZERO);

        // Engine bell at the bottom (y +12 to +16)
        root.addOrReplaceChild("engine_bell", CubeListBuilder.create()
                .texOffs(20, 14)
                .addBox(-2.5F, 12.0F, -2.5F, 5.0F, 4.0F, 5.0F),
                PartPose.ZERO);

        // Fins (×4) around the lower body.
        root.addOrReplaceChild("fin_north", CubeListBuilder.create()
                .texOffs(0, 29)
                .addBox(-0.5F, 8.0F, -5.0F, 1.0F, 6.0F, 3.0F),
                PartPose.ZERO);

        // Mirrors fin_north across z: north spans z -5 to -2 and south spans 2 to 5, both y 8 to
        // 14.
        root.addOrReplaceChild("fin_south", CubeListBuilder.create()
                .texOffs(8, 29)
                .addBox(-0.5F, 8.0F, 2.0F, 1.0F, 6.0F, 3.0F),
                PartPose.ZERO);

        // The west and east fins repeat the pair on the x axis, so the four fins form a cross
        // around the lower body.
        root.addOrReplaceChild("fin_west", CubeListBuilder.create()
                .texOffs(16, 29)
                .addBox(-5.0F, 8.0F, -0.5F, 3.0F, 6.0F, 1.0F),
                PartPose.ZERO);

        root.addOrReplaceChild("fin_east", CubeListBuilder.create()
                .texOffs(24, 29)
                .addBox(2.0F, 8.0F, -0.5F, 3.0F, 6.0F, 1.0F),
                PartPose.ZERO);

        // The texture size must match the texOffs layout above.
        return LayerDefinition.create(mesh, 64, 64);
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(OrbitalPayloadEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Clears last frame's rotations from every part before new values are assigned.
        root().getAllParts().forEach(ModelPart::resetPose);

        // Slow spin of the secondary body section.
        float spin = ageInTicks * 0.06F;

        // Fin oscillation.
        float finFlex   = Mth.sin(ageInTicks * 0.18F) * 0.08F;
        // At 0.06 rad per tick, one full turn takes 2π/0.06, about 105 ticks or roughly five
        // seconds.
        bodySecondary.yRot = spin;

        // A fixed tilt of 0.08 rad plus or minus 0.04 keeps xRot between 0.04 and 0.12, so the
        // bell never swings past upright.
        engineBell.xRot  = 0.08F + Mth.sin(ageInTicks * 0.28F) * 0.04F;

        // The flex is ±0.08 rad with a period of 2π/0.18, about 35 ticks; opposite fins get
        // opposite signs, with north and south turning about x and west and east about z.
        finNorth.xRot = finFlex;
        finSouth.xRot = -finFlex;
        finWest.zRot = finFlex;
        finEast.zRot = -finFlex;
    }
}
