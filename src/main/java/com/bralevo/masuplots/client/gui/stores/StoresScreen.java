package com.bralevo.masuplots.client.gui.stores;

import com.bralevo.masuplots.client.gui.kit.LedgerColumn;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SClosePreview;
import com.bralevo.masuplots.common.net.packet.S2COpenStores;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.network.chat.TranslatableComponent;

/**
 * Stores: the shops list and the wares list, on one screen.
 *
 * <p>Two tabs behind one title strip; the strip's note comes from the
 * active tab. Which tab opens is decided by the server's payload.
 *
 * <p>Closing the screen clears the server's plot-preview state.
 */
public final class StoresScreen extends LedgerScreen {
    /** Tab indices, in title-strip order. */
    private static final int SHOPS_TAB = 0;
    private static final int WARES_TAB = 1;

    private final ShopsTab shopsTab;
    private final WaresTab waresTab;

    private int activeTab;

    public StoresScreen(S2COpenStores payload) {
        super(new TranslatableComponent("gui.masuplots.stores.title"));
        StoresCatalog catalog = new StoresCatalog(payload);
        this.shopsTab = new ShopsTab(catalog, () -> requestRelayout());
        this.waresTab = new WaresTab(catalog, () -> requestRelayout(), () -> refreshTitleStrip());
        this.activeTab = tabIndex(payload.getTab());
        this.shopsTab.preselect(payload.getPreselectPlotId());
    }

    /** Rebuilds the catalog from a fresh payload in place, keeping the
     * active tab and the tabs' own browsing state. */
    public void refreshFromServer(S2COpenStores fresh) {
        StoresCatalog catalog = new StoresCatalog(fresh);
        shopsTab.onCatalogChanged(catalog);
        waresTab.onCatalogChanged(catalog);
        // Preselect only once the catalog change has dropped a vanished selection.
        shopsTab.preselectOnRefresh(fresh.getPreselectPlotId());
        requestRelayout();
    }

    private static int tabIndex(S2COpenStores.Tab tab) {
        return tab == S2COpenStores.Tab.WARES ? WARES_TAB : SHOPS_TAB;
    }

    private StoresTab activeTab() {
        return activeTab == WARES_TAB ? waresTab : shopsTab;
    }

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip() {
        return LedgerColumn.TitleStrip.tabbed(List.of(
                new TranslatableComponent("gui.masuplots.stores.tab_shops"),
                new TranslatableComponent("gui.masuplots.stores.tab_wares")),
                activeTab)
                .withNote(activeTab().note(), activeTab().noteColour());
    }

    @Override
    protected void onTabSelected(int index) {
        activeTab = index;
    }

    @Override
    protected int buildContent(ContentArea area) {
        return activeTab().buildContent(area, this.f_96544_);
    }

    @Override
    protected void renderContent(PoseStack pose, ContentArea area, int mouseX, int mouseY, float partialTick) {
        activeTab().renderContent(pose, area, mouseX, mouseY);
    }

    @Override
    public void m_7379_() {
        // Clear any plot preview on the server when the screen closes.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SClosePreview());
        super.m_7379_();
    }
}
