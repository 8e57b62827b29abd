// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (not served by any registry): only the members the mod calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    private int broadcasts;

    /** Sends changed slots to the client; here it only counts the calls. */
    public void m_38946_() {
        broadcasts++;
    }

}
