// Stand-in for io.github.lightman314.lightmanscurrency.common.capability.WalletCapability (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.capability;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Each player has one wallet slot. The game saves it with the player's data in the world, so it is
 * kept here by world folder and player UUID: it stays over leaving, rejoining and restarts of that
 * world, and another world starts without it.
 */
public class WalletCapability {
    private static final Map<String, IWalletHandler> HANDLERS = new ConcurrentHashMap<>();

    /** The player's wallet handler (created on first use); null for non-players. */
    public static IWalletHandler lazyGetWalletHandler(Entity entity) {
        if (!(entity instanceof Player)) return null;
        String world = entity.m_20194_() == null ? "" : String.valueOf(entity.m_20194_().getWorldDir());
        return HANDLERS.computeIfAbsent(world + "|" + entity.m_142081_(), key -> new Handler());
    }

    private static final class Handler implements IWalletHandler {
        private ItemStack wallet = ItemStack.f_41583_;

        @Override
        public ItemStack getWallet() {
            return wallet;
        }

        @Override
        public void setWallet(ItemStack wallet) {
            this.wallet = wallet == null ? ItemStack.f_41583_ : wallet;
        }
    }
}
