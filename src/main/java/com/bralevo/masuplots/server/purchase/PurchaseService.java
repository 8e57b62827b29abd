/*
 * Lets a player buy an AVAILABLE plot or reclaim their own REPOSSESSED plot in the hub level,
 * returning true only when ownership is recorded. attemptPurchase checks the hub level, the plot,
 * its state, the former owner and the plot cap, then withdraws the price through PaymentResolver.
 * Ownership fields and a new upkeep ledger are written inside a try whose finally refunds the
 * price if markChanged was not reached. On success the buyer gets a chat notice and the updated
 * plot is broadcast.
 */
package com.bralevo.masuplots.server.purchase;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.economy.PaymentResolver;
import com.bralevo.masuplots.common.economy.RefundService;
import com.bralevo.masuplots.common.permission.PermissionHelper;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.upkeep.UpkeepStateMachine;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PurchaseService {
  public boolean attemptPurchase(ServerPlayer buyer, UUID plotId) {
    ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
    if (hubLevel == null) {
      ChatNotice.send(buyer, "Hub world is unavailable.", ChatFormatting.RED);
      return false;
    }

    PlotSavedData savedData = PlotSavedData.get(hubLevel);
    Plot plot = savedData.getPlotById(plotId);
    if (plot == null) {
      ChatNotice.send(buyer, "Plot not found.", ChatFormatting.RED);
      return false;
    }
    // Only an AVAILABLE plot, or a REPOSSESSED one retaken by its previous owner, is purchasable.
    boolean reclaim = plot.getState() == PlotState.REPOSSESSED;
    if (!reclaim && plot.getState() != PlotState.AVAILABLE) {
      ChatNotice.send(buyer, "That plot is not available for purchase.", ChatFormatting.YELLOW);
      return false;
    }
    // A REPOSSESSED plot may only be reclaimed by the former owner.
    if (reclaim && !buyer.m_142081_().equals(plot.getOwner())) {
      ChatNotice.send(buyer, "Only the previous owner can reclaim a repossessed plot.", ChatFormatting.YELLOW);
      return false;
    }

    int plotCap = MasuPlotsConfig.PLOT_CAP.get();
    // The plot being bought is left out of the count. With a cap of 3, owning this repossessed
    // plot plus 2 others counts as 2 and passes, while owning 3 other plots counts as 3 and fails
    // unless the buyer holds PLOT_CAP_BYPASS.
    int ownedPlots = countOtherPlotsOwnedBy(savedData, buyer.m_142081_(), plot);
    if (ownedPlots >= plotCap && !PermissionHelper.hasPermission(buyer, PermissionHelper.PLOT_CAP_BYPASS)) {
      ChatNotice.send(buyer, "You have reached the maximum plot count (" + plotCap + ").", ChatFormatting.YELLOW);
      return false;
    }

    MoneyAmount priceAmount = plot.getPriceMoney();
    // Payment is taken before any plot field changes, so a failed withdrawal leaves the plot
    // untouched and reports the shortfall in bronze units.
    PaymentResolver.WithdrawResult result = PaymentResolver.withdraw(buyer, priceAmount);
    if (!result.isSuccess()) {
      ChatNotice.send(buyer, "Insufficient funds. Short by " + result.getShortfall().getBronzeUnits() + " bronze.", ChatFormatting.RED);
      return false;
    }

    // This flag is set only after markChanged, so an exception in any ownership step triggers the
    // refund in finally. The exception still propagates after the refund, which skips the success
    // notice and the broadcast.
    boolean ownershipPersisted = false;
    try {
      long now = System.currentTimeMillis();
      // Capture a repossessed plot's shop message before clearOwnership() so it survives the reclaim.
      String reclaimedShopMessage = reclaim ? plot.getShopMessage() : "";

      // Reset ownership, then assign the new (or reclaiming) owner.
      plot.clearOwnership();
      // A normal purchase stores an empty shop message, while a reclaim restores the one captured
      // above.
      plot.setShopMessage(reclaimedShopMessage);
      plot.setOwner(buyer.m_142081_());
      plot.setOwnerName(buyer.m_36316_().getName());
      // The recorded price is the same amount that was withdrawn, in bronze units.
      plot.setPaidPriceBronze(priceAmount.getBronzeUnits());
      plot.setPurchasedAtEpochMillis(now);
      // Start a fresh upkeep cycle from the purchase time.
      plot.applyUpkeepLedger(UpkeepTimeline.afterPurchase(now,
          UpkeepStateMachine.periodsFor(plot)));
      savedData.markChanged();
      ownershipPersisted = true;
    } finally {
      if (!ownershipPersisted) {
        RefundService.refund(buyer, priceAmount);
        ChatNotice.send(buyer, "Purchase aborted; payment refunded.", ChatFormatting.YELLOW);
      }
    }

    ChatNotice.send(buyer, "You " + (reclaim ? "reclaimed " : "bought ") + plot.getDisplayName() + " for "
        + priceAmount.getBronzeUnits() + " bronze.", ChatFormatting.GREEN);
    // The broadcast happens only after ownership has been persisted.
    PlotSyncBroadcaster.broadcastPlotUpdated(plot);
    return true;
  }

  /** Counts plots the buyer owns other than {@code plotBeingBought}. */
  private static int countOtherPlotsOwnedBy(PlotSavedData savedData, UUID buyerId, Plot plotBeingBought) {
    int owned = 0;
    for (Plot plot : savedData.getAllPlots()) {
      // Plots are compared by reference, and here the plot being bought comes from the same
      // savedData.
      if (plot == plotBeingBought) continue;
      if (buyerId.equals(plot.getOwner())) { owned++; }
    }
    return owned;
  }
}
