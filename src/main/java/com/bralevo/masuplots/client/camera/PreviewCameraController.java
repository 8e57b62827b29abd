package com.bralevo.masuplots.client.camera;

import com.bralevo.masuplots.common.net.packet.S2CCameraMove;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Client-side controller for the preview camera. Tweens the spectated camera
 * entity between server-issued targets with an ease-in-out curve.
 */
public final class PreviewCameraController {
    /**
     * All of this state is static, so only one preview can run at a time; resetCamera is the only
     * path that clears previewActive.
     */
    private static boolean previewActive = false;

    private static double currentX, currentY, currentZ;
    private static float currentYaw, currentPitch;

    /**
     * Prior and target hold the two ends of the current tween; current is the pose last written to
     * the camera entity.
     */
    private static double priorX, priorY, priorZ;
    private static float priorYaw, priorPitch;
    private static double targetX, targetY, targetZ;
    private static float targetYaw, targetPitch;

    private static long tweenStartMillis;
    private static long tweenDurationMillis;
    private static boolean tweening = false;

    /**
     * Entity id of the camera entity from the last {@link S2CCameraMove}. It is
     * consumed by {@link #attachCameraEntityIfReady} once the client level can
     * resolve it; {@code -1} means nothing is pending.
     */
    private static int pendingCameraEntityId = -1;

    private PreviewCameraController() {}

    public static boolean isPreviewActive() {
        return previewActive;
    }

    /**
     * A new move starts from the current, possibly mid-tween, pose, so a retarget never jumps back
     * to the previous target.
     */
    public static void applyCameraMove(S2CCameraMove packet) {
        long now = System.currentTimeMillis();
        if (!previewActive) {
            // Snap straight to the first pose so the lerp doesn't run from prior=(0,0,0).
            currentX = packet.getTargetX();
            currentY = packet.getTargetY();
            currentZ = packet.getTargetZ();
            currentYaw = packet.getLookYaw();
            currentPitch = packet.getLookPitch();
        }
        previewActive = true;
        // Queue the camera entity; if the client world doesn't have it yet,
        // it is attached on a later tick.
        pendingCameraEntityId = packet.getCameraEntityId();
        attachCameraEntityIfReady();

        priorX = currentX;
        priorY = currentY;
        priorZ = currentZ;
        priorYaw = currentYaw;
        priorPitch = currentPitch;

        targetX = packet.getTargetX();
        targetY = packet.getTargetY();
        targetZ = packet.getTargetZ();
        targetYaw = packet.getLookYaw();
        targetPitch = packet.getLookPitch();

        tweenStartMillis = now;
        // Clamped to at least 1 ms so a zero or negative duration cannot divide by zero in
        // tickInterpolation; it then finishes on the next tick.
        tweenDurationMillis = Math.max(1, packet.getDurationMillis());
        tweening = true;
        // Re-applies the unchanged current pose; the tween itself moves only on later ticks.
        applyToCameraEntity(currentX, currentY, currentZ, currentYaw, currentPitch);
    }

    public static void tickInterpolation() {
        if (!previewActive) {
            return;
        }
        // Re-check the pending camera entity id every tick in case the client
        // level inserted it after the packet arrived.
        attachCameraEntityIfReady();
        if (!tweening) {
            return;
        }
        long now = System.currentTimeMillis();
        // Wall-clock based, so the tween length does not depend on tick rate; 500 ms into a 1000
        // ms tween gives 0.5.
        double linearProgress = (double) (now - tweenStartMillis) / tweenDurationMillis;
        // Guards against the system clock stepping backwards after the tween started.
        if (linearProgress < 0.0) {
            linearProgress = 0.0;
        }
        // Snaps exactly to the target on completion so floating-point error never leaves the
        // camera slightly off.
        if (linearProgress >= 1.0) {
            currentX = targetX;
            currentY = targetY;
            currentZ = targetZ;
            currentYaw = targetYaw;
            currentPitch = targetPitch;
            tweening = false;
            applyToCameraEntity(currentX, currentY, currentZ, currentYaw, currentPitch);
            return;
        }
        double easedProgress = applyEaseInOutCubic(linearProgress);
        currentX = priorX + (targetX - priorX) * easedProgress;
        currentY = priorY + (targetY - priorY) * easedProgress;
        currentZ = priorZ + (targetZ - priorZ) * easedProgress;
        // Yaw uses the wrapped delta, but pitch lerps directly because it never crosses a wrap
        // boundary.
        currentYaw = (float) (priorYaw + (shortestAngleDelta(priorYaw, targetYaw) * easedProgress));
        currentPitch = (float) (priorPitch + (targetPitch - priorPitch) * easedProgress);
        applyToCameraEntity(currentX, currentY, currentZ, currentYaw, currentPitch);
    }

    /**
     * Cubic ease-in-out: 0 to 1, with value 0.5 at t = 0.5; t = 0.25 gives 0.0625 and t = 0.75
     * gives 0.9375.
     */
    private static double applyEaseInOutCubic(double t) {
        if (t < 0.5) {
            return 4.0 * t * t * t;
        }
        double inverted = -2.0 * t + 2.0;
        return 1.0 - (inverted * inverted * inverted) / 2.0;
    }

    /**
     * Shortest signed angular delta from {@code fromYaw} to {@code toYaw}, in degrees,
     * normalized to {@code [-180, 180]}. Prevents the camera from "snapping" through 180
     * when the user crosses the wrap boundary (e.g. yaw -170 to yaw 170 should rotate
     * -20 degrees, not +340).
     */
    private static float shortestAngleDelta(float fromYaw, float toYaw) {
        // Java's % keeps the dividend's sign, so the result lies in (-360, 360) before the two
        // folds below.
        float delta = (toYaw - fromYaw) % 360.0f;
        if (delta > 180.0f) {
            delta -= 360.0f;
        }
        if (delta < -180.0f) {
            delta += 360.0f;
        }
        return delta;
    }

    private static void applyToCameraEntity(double x, double y, double z, float yaw, float pitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity cameraEntity = minecraft.m_91288_();
        if (cameraEntity == null || cameraEntity == minecraft.f_91074_) {
            // No separate camera entity is spectated yet; never move the local player.
            return;
        }
        // The yaw and pitch are also set through their own setters after the combined
        // position-and-rotation call.
        cameraEntity.m_7678_(x, y, z, yaw, pitch);
        cameraEntity.m_146922_(yaw);
        cameraEntity.m_146926_(pitch);
    }

    /**
     * Clears the pending id so a late-arriving entity is not spectated after the preview ends.
     */
    public static void resetCamera() {
        previewActive = false;
        tweening = false;
        pendingCameraEntityId = -1;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            // Returns the view to the local player; skipped when no player exists.
            minecraft.m_91118_(minecraft.f_91074_);
        }
    }

    /**
     * Look up the pending camera entity in the client level and spectate it as
     * soon as it exists. Safe to call every tick; no-ops once nothing is pending.
     */
    private static void attachCameraEntityIfReady() {
        if (pendingCameraEntityId < 0) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        // Looks up the entity by id in the client level; a null result means it has not arrived
        // yet.
        Entity cameraEntity = minecraft.f_91073_.m_6815_(pendingCameraEntityId);
        if (cameraEntity == null) {
            return; // entity not yet replicated; retry next tick
        }
        if (minecraft.m_91288_() != cameraEntity) {
            // Switch the rendered view to the camera entity.
            minecraft.m_91118_(cameraEntity);
        }
        // Cleared only after a successful lookup, so a missing entity keeps being retried every
        // tick.
        pendingCameraEntityId = -1;
    }

    public static double getTargetX() {
        return targetX;
    }

    public static double getTargetY() {
        return targetY;
    }

    public static double getTargetZ() {
        return targetZ;
    }
}
