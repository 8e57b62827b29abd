package com.bralevo.masuplots.server.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

/**
 * An invisible marker entity used as a preview camera.
 */
public class PreviewCameraEntity extends ArmorStand {

    /** Tag identifying this entity as a preview camera. */
    public static final String CAMERA_TAG = "masuplots_camera";

    public PreviewCameraEntity(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
        // No physics, invisible, no gravity, invulnerable and silent.
        this.f_19794_ = true;
        m_6842_(true);
        m_20242_(true);
        m_20331_(true);
        m_20225_(true);
        m_20049_(CAMERA_TAG);
    }

    /**
     * Returning true here makes EntityContentsDrain.kindOf classify this camera as
     * MARKER_ARMOR_STAND rather than ARMOR_STAND, so plot resets apply the marker rule to it.
     */
    @Override
    public boolean m_31677_() {
        return true;
    }

    @Override
    public boolean m_6783_(double distance) {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    /**
     * Left empty so the inherited body of m_6138_ never runs for the camera.
     */
    @Override
    protected void m_6138_() {
    }
}
