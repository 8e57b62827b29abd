/*
 * Carries a camera entity id, a target position, a look direction and a duration from server to
 * client. Encode writes id, x, y, z, yaw, pitch and duration in that order, and decode's
 * constructor call reads them back in the same order because Java evaluates arguments left to
 * right.
 */
package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Moves the client's camera toward a target position and look direction over a duration. */
public final class S2CCameraMove {

    /**
     * Id and duration go through the same pair of buffer calls; the coordinates are written as
     * doubles and the angles as floats.
     */
    private final int cameraEntityId;
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final float lookYaw;
    private final float lookPitch;
    private final int durationMillis;

    public S2CCameraMove(
        int cameraEntityId,
        double targetX,
        double targetY,
        double targetZ,
        float lookYaw,
        float lookPitch,
        int durationMillis
    ) {
        this.cameraEntityId = cameraEntityId;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.lookYaw = lookYaw;
        this.lookPitch = lookPitch;
        this.durationMillis = durationMillis;
    }

    public int getCameraEntityId() { return cameraEntityId; }
    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }
    public float getLookYaw() { return lookYaw; }
    public float getLookPitch() { return lookPitch; }
    public int getDurationMillis() { return durationMillis; }

    public static void encode(S2CCameraMove packet, final FriendlyByteBuf buf) {
        // Swapping any two writes here without the matching change in decode would misread every
        // later field, for example yaw and pitch trading values.
        buf.m_130130_(packet.cameraEntityId);
        buf.writeDouble(packet.targetX);
        buf.writeDouble(packet.targetY);
        buf.writeDouble(packet.targetZ);
        buf.writeFloat(packet.lookYaw);
        buf.writeFloat(packet.lookPitch);
        buf.m_130130_(packet.durationMillis);
    }

    public static S2CCameraMove decode(final FriendlyByteBuf buf) {
        return new S2CCameraMove(
            buf.m_130242_(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readFloat(),
            buf.readFloat(),
            buf.m_130242_()
        );
    }
}
