// Stand-in for Minecraft 1.21.1's PoseStack: a stack of JOML matrices, only the members HOME calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose())));
    }

    public void popPose() {
        // Popping the base pose does nothing here; Minecraft's popPose removes the top pose
        // unguarded.
        if (stack.size() > 1) {
            stack.pop();
        }
    }

    public void translate(double x, double y, double z) {
        stack.peek().pose().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        stack.peek().pose().scale(x, y, z);
    }

    public Pose last() {
        return stack.peek();
    }

    public record Pose(Matrix4f pose) {
    }
}
