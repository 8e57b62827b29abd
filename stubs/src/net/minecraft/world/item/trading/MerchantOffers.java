// Stand-in for net.minecraft.world.item.trading.MerchantOffers (not served by any registry): only the members the mod calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A villager's trade list; the trade entries are not modelled (the mod only sets an empty list). */
public class MerchantOffers extends ArrayList<Object> {
}
