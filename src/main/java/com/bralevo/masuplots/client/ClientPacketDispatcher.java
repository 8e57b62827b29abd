/*
 * Routes each server-to-client packet to its client-side handler. Sync and delta packets go
 * straight into ClientPlotCache, camera packets go to PreviewCameraController, and chat notices go
 * to the local player. The screen packets instead do their work inside a lambda passed to m_6937_,
 * and read the current screen from f_91080_ only inside that lambda. MyPlots and Stores packets
 * refresh an open screen of the same type in place. Shop-settings and plot-detail packets reuse
 * the open screen only when its plot id equals the packet's. Vault contents only ever update an
 * open MyPlotsScreen.
 */
package com.bralevo.masuplots.client;

import com.bralevo.masuplots.client.camera.PreviewCameraController;
import com.bralevo.masuplots.client.gui.MyPlotsScreen;
import com.bralevo.masuplots.client.gui.PlotBrowserScreen;
import com.bralevo.masuplots.client.gui.PlotDetailScreen;
import com.bralevo.masuplots.client.gui.PlotDetailView;
import com.bralevo.masuplots.client.gui.ShopSettingsScreen;
import com.bralevo.masuplots.client.gui.VacationTokenScreen;
import com.bralevo.masuplots.client.gui.stores.StoresScreen;
import com.bralevo.masuplots.common.net.packet.S2CCameraMove;
import com.bralevo.masuplots.common.net.packet.S2CChatNotice;
import com.bralevo.masuplots.common.net.packet.S2COpenBrowser;
import com.bralevo.masuplots.common.net.packet.S2COpenMyPlots;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.net.packet.S2COpenShopSettings;
import com.bralevo.masuplots.common.net.packet.S2COpenStores;
import com.bralevo.masuplots.common.net.packet.S2COpenVacationGui;
import com.bralevo.masuplots.common.net.packet.S2CPlotDelta;
import com.bralevo.masuplots.common.net.packet.S2CPlotSync;
import com.bralevo.masuplots.common.net.packet.S2CVaultContents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientPacketDispatcher {
    private ClientPacketDispatcher() {
    }

    /**
     * Replaces the hub dimension and every summary in one call. This is not deferred through
     * m_6937_ because every ClientPlotCache method is synchronized.
     */
    public static void handlePlotSync(S2CPlotSync packet) {
        ClientPlotCache.replaceAll(packet.getHubDimension(), packet.getPlots());
    }

    public static void handlePlotDelta(S2CPlotDelta packet) {
        ClientPlotCache.applyDelta(packet);
    }

    public static void handleCameraMove(S2CCameraMove packet) {
        PreviewCameraController.applyCameraMove(packet);
    }

    public static void handleCameraReset() {
        PreviewCameraController.resetCamera();
    }

    public static void handleChatNotice(S2CChatNotice packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no player in f_91074_ the notice is dropped, not kept for later.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_6352_(packet.getMessage(), minecraft.f_91074_.m_142081_());
        }
    }

    public static void handleOpenVacationGui(S2COpenVacationGui packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A new VacationTokenScreen is always built and replaces whatever screen was open, with no
        // refresh-in-place check.
        minecraft.m_6937_(() -> minecraft.m_91152_(new VacationTokenScreen(packet)));
    }

    public static void handleOpenBrowser(S2COpenBrowser packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With a focus plot id the browser is built around that id, otherwise with the no-argument
        // constructor; either way a fresh browser screen replaces the current one.
        minecraft.m_6937_(() -> minecraft.m_91152_(
                packet.getFocusPlotId().map(PlotBrowserScreen::new).orElseGet(PlotBrowserScreen::new)));
    }

    public static void handleOpenMyPlots(S2COpenMyPlots packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> {
            Screen currentScreen = minecraft.f_91080_;
            // An already open MyPlotsScreen gets the new data through refreshFromServer instead of
            // being rebuilt.
            if (currentScreen instanceof MyPlotsScreen mps) {
                mps.refreshFromServer(packet);
            } else {
                minecraft.m_91152_(new MyPlotsScreen(packet));
            }
        });
    }

    public static void handleVaultContents(S2CVaultContents packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> {
            // With any other screen open, or none, the vault stacks are discarded.
            if (minecraft.f_91080_ instanceof MyPlotsScreen mps) {
                mps.refreshVaultContents(packet.getStacks());
            }
        });
    }

    public static void handleOpenStores(S2COpenStores packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> {
            Screen currentScreen = minecraft.f_91080_;
            if (currentScreen instanceof StoresScreen stores) {
                stores.refreshFromServer(packet);
            } else {
                minecraft.m_91152_(new StoresScreen(packet));
            }
        });
    }

    public static void handleOpenShopSettings(S2COpenShopSettings packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> {
            Screen currentScreen = minecraft.f_91080_;
            // Both type and plot id must match. A settings screen for plot A stays open only for
            // packets about plot A; a packet for plot B builds a new screen.
            if (currentScreen instanceof ShopSettingsScreen settings
                    && settings.detailPlotId().equals(packet.getPlotId())) {
                settings.refreshFromServer(packet);
            } else {
                // The screen that was open, which may be null, is handed to the new settings
                // screen's constructor.
                minecraft.m_91152_(new ShopSettingsScreen(packet, currentScreen));
            }
        });
    }

    public static void handleOpenPlotDetail(S2COpenPlotDetail packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> {
            Screen currentScreen = minecraft.f_91080_;
            // This matches on PlotDetailView rather than PlotDetailScreen, so any open
            // PlotDetailView with the same plot id is refreshed. Otherwise a PlotDetailScreen is
            // opened.
            if (currentScreen instanceof PlotDetailView view
                    && view.detailPlotId().equals(packet.getPlotId())) {
                view.refreshFromServer(packet);
            } else {
                minecraft.m_91152_(new PlotDetailScreen(packet));
            }
        });
    }
}
