package com.bralevo.masuplots.client.gui;

import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;

import java.util.UUID;

/**
 * The part of the plot-detail screen that its sub-screens talk to.
 */
public interface PlotDetailView {

    /**
     * The id of the plot this screen shows.
     */
    UUID detailPlotId();

    /**
     * Replaces the carried detail with a fresh one from the server and rebuilds the screen.
     */
    void refreshFromServer(S2COpenPlotDetail detail);
}
