// Stand-in for io.github.lightman314.lightmanscurrency.common.capability.WalletCapability (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.capability;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Each player has one wallet slot, kept by player UUID for the life of the JVM. */
public class WalletCapability {
    private static final Map<UUID, IWalletHandler> HANDLERS = new ConcurrentHashMap<>();

    /** The player's wallet handler (created on first use); null for non-players. */
    public static IWalletHandler lazyGetWalletHandler(Entity entity) {
        if (!(entity instanceof Player)) return null;
        return HANDLERS.computeIfAbsent(entity.m_142081_(), id -> new Handler());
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
