// Part of the host example, which stands in for the game. Host verbs for Lightman's Currency traders: a trader block (placed with `place X Y Z lightmanscurrency:vending_machine`) and the `trade` verb that sets up its trades and stock, as its owner would.
package host;

import io.github.lightman314.lightmanscurrency.common.blockentity.TraderBlockEntity;
import io.github.lightman314.lightmanscurrency.common.blocks.traderblocks.interfaces.ITraderBlock;
import io.github.lightman314.lightmanscurrency.common.money.CoinValue;
import io.github.lightman314.lightmanscurrency.common.ownership.OwnerData;
import io.github.lightman314.lightmanscurrency.common.player.PlayerReference;
import io.github.lightman314.lightmanscurrency.common.traders.item.ItemTraderData;
import io.github.lightman314.lightmanscurrency.common.traders.item.tradedata.ItemTradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The trader block and the `trade` verb. */
final class TraderVerbs {
    /** A one-block item trader; its block entity holds the trader data. */
    static final class TraderBlock extends Block implements ITraderBlock {
        TraderBlock() {
            super(new ResourceLocation("lightmanscurrency", "vending_machine"), true);
            withBlockEntity((pos, state) -> {
                TraderBlockEntity<ItemTraderData> be = new TraderBlockEntity<>();
                be.attach(null, pos, state);
                return be;
            });
        }
    }

    static final Block TRADER = new TraderBlock();

    private TraderVerbs() {}

    /** Registers the trader block (loading this class does it); call once at load. */
    static Block register() {
        return TRADER;
    }

    /**
     * trade X Y Z sale|purchase ITEM COUNT PRICE [STOCK] | trade X Y Z barter ITEM COUNT FOR_ITEM FOR_COUNT [STOCK]:
     * adds a trade to the trader at X Y Z (its data is created owned by the player on the first trade)
     * and stocks it for STOCK trades (items in storage, or money for a purchase). PRICE is in bronze.
     */
    static String trade(ServerPlayer owner, String[] a) {
        BlockPos pos = GameHost.pos(a, 1);
        BlockEntity be = owner.m_183503_().m_7702_(pos);
        if (!(be instanceof TraderBlockEntity<?> raw)) throw new GameHost.Refused("no trader at " + a[1] + " " + a[2] + " " + a[3]);
        @SuppressWarnings("unchecked")
        TraderBlockEntity<ItemTraderData> trader = (TraderBlockEntity<ItemTraderData>) raw;
        if (trader.getRawTraderData() == null) {
            trader.setTraderData(new ItemTraderData(pos, new OwnerData(
                    new PlayerReference(owner.m_142081_(), owner.m_36316_().getName()))));
        }
        ItemTraderData data = trader.getRawTraderData();
        String kind = a[4];
        ItemStack sell = stack(a[5], Integer.parseInt(a[6]));
        boolean barter = kind.equals("barter");
        int stock = a.length > (barter ? 9 : 8) ? Integer.parseInt(a[barter ? 9 : 8]) : 1;
        ItemTradeData trade;
        switch (kind) {
            case "sale" -> trade = new ItemTradeData(ItemTradeData.ItemTradeType.SALE, new CoinValue(Long.parseLong(a[7])), sell, null, null, null);
            case "purchase" -> trade = new ItemTradeData(ItemTradeData.ItemTradeType.PURCHASE, new CoinValue(Long.parseLong(a[7])), sell, null, null, null);
            case "barter" -> trade = new ItemTradeData(ItemTradeData.ItemTradeType.BARTER, null, sell, null,
                    stack(a[7], Integer.parseInt(a[8])), null);
            default -> throw new GameHost.Refused("trade kind is sale, purchase or barter, not " + kind);
        }
        data.getTradeData().add(trade);
        if (kind.equals("purchase")) {
            data.addStoredMoney(new CoinValue(trade.getCost().getValueNumber() * stock));
        } else if (stock > 0) {
            ItemStack stocked = sell.m_41777_();
            stocked.m_41764_(sell.m_41613_() * stock);
            data.getStorage().forceAddItem(stocked);
        }
        trader.m_6596_();
        return "trade " + a[1] + " " + a[2] + " " + a[3] + ": #" + (data.getTradeData().size() - 1) + " " + kind + " "
                + sell.m_41613_() + " " + a[5] + ", stock " + trade.stockCount(data);
    }

    private static ItemStack stack(String id, int count) {
        Item item = Item.byId(new ResourceLocation(id));
        if (item == null || item == Items.f_41852_) throw new GameHost.Refused("unknown item " + id);
        return new ItemStack(item, count);
    }
}
