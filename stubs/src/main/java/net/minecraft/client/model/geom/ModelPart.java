// Stand-in for the host (Minecraft): a posable part of a baked model with its cubes and named children.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = new LinkedHashMap<>(children);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    /** Puts the part back into the pose it was baked with. */
    public void resetPose() {
        loadPose(initialPose);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** This part and all its descendants. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        Matrix4f pose = poseStack.last().pose();
        for (Cube cube : cubes) {
            cube.emit(pose, buffer, packedLight, packedOverlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /** Moves to the pivot (16 pixels to a block) and turns by zRot, yRot, xRot (X applied first). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** A box in pixels with its six faces textured from the usual box layout at (texU, texV). */
    public static final class Cube {
        // Per face: four corners as {x, y, z, u, v} and the outward normal.
        private final float[][][] corners = new float[6][][];
        private final float[][] normals = new float[6][];

        public Cube(int texU, int texV, float minX, float minY, float minZ, float width, float height, float depth,
                float texWidth, float texHeight) {
            float x0 = minX, y0 = minY, z0 = minZ;
            float x1 = minX + width, y1 = minY + height, z1 = minZ + depth;
            float u = texU, v = texV, w = width, h = height, d = depth;
            // Corners go top-right, top-left, bottom-left, bottom-right as seen from outside.
            face(0, new float[][] {{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}}, 0, -1, 0,
                    u + d, v, u + d + w, v + d, texWidth, texHeight);
            face(1, new float[][] {{x1, y1, z0}, {x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}}, 0, 1, 0,
                    u + d + w, v, u + d + w + w, v + d, texWidth, texHeight);
            face(2, new float[][] {{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}}, -1, 0, 0,
                    u, v + d, u + d, v + d + h, texWidth, texHeight);
            face(3, new float[][] {{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}}, 0, 0, -1,
                    u + d, v + d, u + d + w, v + d + h, texWidth, texHeight);
            face(4, new float[][] {{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}}, 1, 0, 0,
                    u + d + w, v + d, u + d + w + d, v + d + h, texWidth, texHeight);
            face(5, new float[][] {{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}}, 0, 0, 1,
                    u + d + w + d, v + d, u + d + w + d + w, v + d + h, texWidth, texHeight);
        }

        private void face(int index, float[][] points, float nx, float ny, float nz, float uLeft, float vTop,
                float uRight, float vBottom, float texWidth, float texHeight) {
            float[][] uvs = {{uRight, vTop}, {uLeft, vTop}, {uLeft, vBottom}, {uRight, vBottom}};
            corners[index] = new float[4][];
            for (int i = 0; i < 4; i++) {
                corners[index][i] = new float[] {points[i][0], points[i][1], points[i][2],
                        uvs[i][0] / texWidth, uvs[i][1] / texHeight};
            }
            normals[index] = new float[] {nx, ny, nz};
        }

        void emit(Matrix4f pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            for (int f = 0; f < 6; f++) {
                Vector3f normal = pose.transformDirection(normals[f][0], normals[f][1], normals[f][2], new Vector3f())
                        .normalize();
                for (float[] c : corners[f]) {
                    Vector3f p = pose.transformPosition(c[0] / 16.0F, c[1] / 16.0F, c[2] / 16.0F, new Vector3f());
                    buffer.addVertex(p.x(), p.y(), p.z(), color, c[3], c[4], packedOverlay, packedLight,
                            normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}
