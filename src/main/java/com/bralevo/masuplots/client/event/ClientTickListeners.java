package com.bralevo.masuplots.client.event;

import com.bralevo.masuplots.client.ClientPlotCache;
import com.bralevo.masuplots.client.camera.PreviewCameraController;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side tick and session listeners; registered on the Forge bus on the client only.
 */
public final class ClientTickListeners {

    /**
     * Advances the preview camera tween once per client tick, at the end of the tick.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        PreviewCameraController.tickInterpolation();
    }

    /**
     * Drops the synced plots and the preview camera so nothing carries into the next server.
     */
    @SubscribeEvent
    public void onLoggedOut(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        ClientPlotCache.clear();
        PreviewCameraController.resetCamera();
    }
}
