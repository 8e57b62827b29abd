package com.bralevo.masuplots.client.gui.stores;

import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

/**
 * One tab of the Stores GUI: the shops list, or the wares list.
 *
 * <p>Tabs contribute the column body and the title strip's note.
 */
interface StoresTab {
    /** The title strip's note text for this tab. */
    Component note();

    /** The note's colour. */
    int noteColour();

    /** Lays out this tab's content and returns the column height it used. */
    int buildContent(LedgerScreen.ContentArea area, int screenHeight);

    /** Paints the parts of the tab that are not widgets. */
    void renderContent(PoseStack pose, LedgerScreen.ContentArea area, int mouseX, int mouseY);

    /** The server sent a fresh payload: rebind the new catalog, keeping
     * browsing state. */
    void onCatalogChanged(StoresCatalog fresh);
}
