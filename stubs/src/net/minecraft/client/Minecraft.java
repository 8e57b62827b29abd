// Stand-in for net.minecraft.client.Minecraft (not served by any registry): the client singleton (player, screen, font, toasts, options).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

import javax.annotation.Nullable;

public class Minecraft {
    private static Minecraft instance;

    // font, player, level, screen, options
    public final Font f_91062_ = new Font();
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public Screen f_91080_;
    public final Options f_91066_ = new Options();

    private final Window window = new Window(854, 480, 2.0D);
    private final ToastComponent toasts = new ToastComponent(this);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    @Nullable
    private Entity cameraEntity;

    public Minecraft() {
        instance = this;
    }

    // getInstance (made on first use)
    public static Minecraft m_91087_() {
        if (instance == null) {
            new Minecraft();
        }
        return instance;
    }

    // setScreen: the old screen is removed, the new one initialised at the gui-scaled window size
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) {
            old.m_7861_();
        }
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    // execute: the host runs client work on its one thread, so the task runs at once
    public void m_6937_(Runnable task) {
        task.run();
    }

    // getWindow, getToasts, getItemRenderer, renderBuffers, getTextureManager, getSoundManager
    public Window m_91268_() {
        return window;
    }

    public ToastComponent m_91300_() {
        return toasts;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    // getCameraEntity: the player unless another entity was set
    @Nullable
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    // setCameraEntity
    public void m_91118_(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }
}
