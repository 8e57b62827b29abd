// Stand-in for io.github.lightman314.lightmanscurrency.common.capability.IWalletHandler (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.capability;

import net.minecraft.world.item.ItemStack;

public interface IWalletHandler {
    /** The equipped wallet stack, or the empty stack. */
    ItemStack getWallet();

    void setWallet(ItemStack wallet);
}
