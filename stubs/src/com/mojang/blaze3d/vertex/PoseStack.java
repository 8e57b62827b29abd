// Stand-in for com.mojang.blaze3d.vertex.PoseStack (not served by any registry): a real stack of pose matrices.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    // pushPose
    public void m_85836_() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose)));
    }

    // popPose
    public void m_85849_() {
        // The bottom pose stays in this stub, while Minecraft's popPose removes it too, leaving
        // last() nothing to return.
        if (stack.size() > 1) {
            stack.pop();
        }
    }

    // translate
    public void m_85837_(double x, double y, double z) {
        stack.peek().pose.multiply(Matrix4f.translation((float) x, (float) y, (float) z));
    }

    // scale
    public void m_85841_(float x, float y, float z) {
        stack.peek().pose.multiply(Matrix4f.scaling(x, y, z));
    }

    // last
    public Pose m_85850_() {
        return stack.peek();
    }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        // pose
        public Matrix4f m_85861_() {
            return pose;
        }
    }
}
