// Part of the host example, which stands in for the game. Host verbs for the other mods' stand-ins: a Lightman's wallet with coins, a Vault Hunters coin pouch, the inventory, holograms and the proxy link.
package host;

import com.bralevo.masucraftproxy.network.ProxyChannel;
import com.bralevo.masuholograms.action.Action;
import com.bralevo.masuholograms.action.ActionType;
import com.bralevo.masuholograms.action.ClickType;
import com.bralevo.masuholograms.api.MasuHologramsAPI;
import com.bralevo.masuholograms.hologram.Hologram;
import com.bralevo.masuholograms.hologram.HologramPage;

import io.github.lightman314.lightmanscurrency.LCItems;
import io.github.lightman314.lightmanscurrency.common.capability.IWalletHandler;
import io.github.lightman314.lightmanscurrency.common.capability.WalletCapability;
import io.github.lightman314.lightmanscurrency.common.items.WalletItem;
import io.github.lightman314.lightmanscurrency.common.money.MoneyUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** wallet, pouch, inv, holograms, holoclick, proxy. */
final class ModVerbs {
    /**
     * Each verb calls the other mods' APIs straight from a command line: it fills or reads the
     * player's wallet, gives a coin pouch, lists inventory slots, lists or clicks holograms, or
     * polls the proxy link.
     */
    static final String VERBS = "wallet pouch inv holograms holoclick proxy";

    private ModVerbs() {}

    /** Registers the other mods' items (Lightman's coins and wallets, Vault Hunters coins); call once at load. */
    static void register() {
        LCItems.ITEMS.size();
        iskallia.vault.init.ModItems.ITEMS.size();
    }

    static void run(String[] a, ServerPlayer player, PrintStream out) {
        switch (a[0]) {
            case "wallet" -> wallet(need(player), a, out);
            case "pouch" -> {
                ItemStack pouch = new ItemStack(iskallia.vault.init.ModItems.COIN_POUCH);
                pouch.m_41698_("Inventory").m_128405_("BronzeStackSize", Integer.parseInt(a[1]));
                boolean added = need(player).m_150109_().m_36054_(pouch);
                out.println("pouch " + a[1] + ": " + (added ? "given" : "inventory full"));
            }
            case "inv" -> {
                Inventory inv = need(player).m_150109_();
                List<String> slots = new ArrayList<>();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    if (!inv.m_8020_(i).m_41619_()) slots.add(i + ": " + describe(inv.m_8020_(i)));
                }
                out.println("inv " + player.m_36316_().getName() + ": " + (slots.isEmpty() ? "empty" : String.join(", ", slots)));
            }
            case "holograms" -> {
                var all = MasuHologramsAPI.get().getHologramManager().getAllHolograms();
                out.println("holograms: " + all.size());
                for (Hologram h : all) {
                    HologramPage page = h.getPage(0);
                    out.println("  " + h.getName() + " at " + String.format("%.1f %.1f %.1f", h.getPosition().f_82479_,
                            h.getPosition().f_82480_, h.getPosition().f_82481_) + " in " + h.getLevel().m_46472_().m_135782_()
                            + (page == null ? "" : " lines " + page.getLines() + " click " + page.getActions(ClickType.RIGHT)));
                }
            }
            case "holoclick" -> {
                Hologram h = MasuHologramsAPI.get().getHologramManager().getHologram(a[1]);
                if (h == null || h.getPage(0) == null) throw new GameHost.Refused("no hologram " + a[1]);
                for (Action action : h.getPage(0).getActions(ClickType.RIGHT)) {
                    out.println("holoclick " + a[1] + ": " + action);
                    // COMMAND actions run as the clicking player.
                    if (action.getType() == ActionType.COMMAND) {
                        // Only COMMAND actions are carried out, run at once through the server's
                        // command manager with the player's command source; every other action
                        // type is only printed.
                        need(player).m_20194_().m_129892_().m_82117_(player.m_20203_(), action.getData());
                    }
                }
            }
            case "proxy" -> {
                // "proxy wait": up to 10 s for the link to come up.
                long until = System.currentTimeMillis() + (a.length > 1 && a[1].equals("wait") ? 10_000 : 0);
                while (!ProxyChannel.isConnected() && System.currentTimeMillis() < until) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                out.println("proxy: " + (ProxyChannel.isConnected() ? "connected" : "not connected"));
            }
            default -> throw new GameHost.Refused("unknown verb " + a[0]);
        }
    }

    /** wallet [COIN COUNT]...: equips a gold wallet if none is worn, puts the coins in, prints what it holds. */
    private static void wallet(ServerPlayer player, String[] a, PrintStream out) {
        IWalletHandler handler = WalletCapability.lazyGetWalletHandler(player);
        ItemStack wallet = handler.getWallet();
        if (a.length > 1 && !WalletItem.isWallet(wallet.m_41720_())) {
            wallet = new ItemStack(LCItems.WALLET_GOLD);
        }
        for (int i = 1; i + 1 < a.length; i += 2) {
            String id = a[i].contains(":") ? a[i] : "lightmanscurrency:" + a[i];
            Item coin = Item.byId(new ResourceLocation(id));
            if (coin == null || coin == Items.f_41852_ || MoneyUtil.getValue(coin) <= 0) throw new GameHost.Refused("not a coin: " + id);
            ItemStack rest = WalletItem.PickupCoin(wallet, new ItemStack(coin, Integer.parseInt(a[i + 1])));
            if (!rest.m_41619_()) out.println("wallet full: " + describe(rest) + " left out");
        }
        if (a.length > 1) handler.setWallet(wallet);
        if (wallet.m_41619_()) {
            out.println("wallet " + player.m_36316_().getName() + ": none");
            return;
        }
        List<String> coins = new ArrayList<>();
        long value = 0;
        for (ItemStack s : WalletItem.getWalletInventory(wallet)) {
            if (s.m_41619_()) continue;
            coins.add(describe(s));
            value += MoneyUtil.getValue(s);
        }
        out.println("wallet " + player.m_36316_().getName() + ": " + (coins.isEmpty() ? "empty" : String.join(", ", coins))
                + " (" + value + " bronze)");
    }

    private static String describe(ItemStack s) {
        String text = s.m_41613_() + " " + s.m_41720_().getRegistryName();
        if (s.m_41720_() == iskallia.vault.init.ModItems.COIN_POUCH) {
            text += " (" + s.m_41698_("Inventory").m_128451_("BronzeStackSize") + " bronze)";
        }
        return text;
    }

    private static ServerPlayer need(ServerPlayer player) {
        if (player == null) throw new GameHost.Refused("no player: join one first");
        return player;
    }
}
