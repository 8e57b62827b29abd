// Stand-in for io.github.lightman314.lightmanscurrency.common.menus.wallet.WalletMenuBase (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.menus.wallet;

import net.minecraft.world.entity.Entity;

public class WalletMenuBase {
    /** Tells the entity's open wallet menu to reload; the stand-in opens no wallet menus, so there is nothing to refresh. */
    public static void OnWalletUpdated(Entity entity) {
    }
}
