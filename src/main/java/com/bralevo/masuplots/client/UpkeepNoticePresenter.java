/*
 * Turns an upkeep notice pushed by the server into chat lines and one toast. A REMINDER gives a
 * single line built from the first entry: due time and amount, whether the balance covers it, and
 * a /plot link. Any other kind gives a header with the link, one indented line per entry, and a
 * closing balance line. The toast always describes the first entry and only counts the rest. Both
 * paths read entries.get(0), so a notice needs at least one entry.
 */
package com.bralevo.masuplots.client;

import com.bralevo.masuplots.client.gui.UpkeepToast;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.common.net.packet.S2CUpkeepNotice;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;

/**
 * Builds and surfaces the upkeep notices the server pushes: chat lines plus a {@link UpkeepToast}.
 */
public final class UpkeepNoticePresenter {
    /**
     * This is the command that the link on each notice's first line runs when clicked.
     */
    private static final String OPEN_MY_PLOTS_COMMAND = "/plot";

    private UpkeepNoticePresenter() {
    }

    /** Shows {@code notice}: the chat lines first, then one corner toast. A no-op while the player is not in the world. */
    public static void present(S2CUpkeepNotice notice) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Returning here skips both the chat lines and the toast.
        if (player == null) {
            return;
        }
        for (Component line : chatLines(notice)) {
            player.m_6352_(line, player.m_142081_());
        }
        minecraft.m_91300_().m_94922_(toast(notice));
    }

    /** One line for a reminder, or a short per-plot list for a summary. */
    private static List<Component> chatLines(S2CUpkeepNotice notice) {
        List<Component> lines = new ArrayList<>();
        if (notice.getKind() == S2CUpkeepNotice.Kind.REMINDER) {
            // Only the first entry reaches chat for a reminder, while the toast still counts the
            // others.
            S2CUpkeepNotice.Entry entry = notice.getEntries().get(0);
            // The line reads as prefix, due-soon text, a space, coverage, a space, then the link.
            lines.add(prefixed(dueSoonLine(entry)
                    .m_130946_(" ").m_7220_(coverage(entry, notice.getBalanceBronze())))
                    .m_130946_(" ").m_7220_(openMyPlotsLink()));
            return lines;
        }
        lines.add(prefixed(new TranslatableComponent("gui.masuplots.notice.summary_header")
                .m_130940_(ChatFormatting.GOLD)).m_130946_(" ").m_7220_(openMyPlotsLink()));
        for (S2CUpkeepNotice.Entry entry : notice.getEntries()) {
            // Entry lines are indented by two spaces under the header.
            lines.add(new TextComponent("  ").m_7220_(summaryLine(entry)));
        }
        // The balance is shown once at the end, not per entry.
        lines.add(new TextComponent("  ").m_7220_(
                new TranslatableComponent("gui.masuplots.notice.summary_balance",
                        KitFormat.bronze(notice.getBalanceBronze())).m_130940_(ChatFormatting.GRAY)));
        return lines;
    }

    private static MutableComponent prefixed(Component body) {
        return new TranslatableComponent("gui.masuplots.notice.prefix")
                .m_130940_(ChatFormatting.DARK_GRAY).m_7220_(body);
    }

    private static MutableComponent dueSoonLine(S2CUpkeepNotice.Entry entry) {
        // The arguments go in the order plot name, remaining time, amount; the translation's
        // placeholders must follow that order.
        return new TranslatableComponent("gui.masuplots.notice.due_soon",
                plotName(entry), KitFormat.duration(entry.remainingMillis()), KitFormat.bronze(entry.amountBronze()))
                .m_130940_(ChatFormatting.YELLOW);
    }

    /**
     * One summary-listing line: the DUE_SOON wording (with an auto-pay-off note when auto-pay is disabled),
     * the GRACE line, or the FROZEN line.
     */
    private static Component summaryLine(S2CUpkeepNotice.Entry entry) {
        Component amount = KitFormat.bronze(entry.amountBronze());
        Component remaining = KitFormat.duration(entry.remainingMillis());
        // The switch has no default, so it must name every status; adding a status constant means
        // adding a case here and in toastHeadline.
        return switch (entry.status()) {
            case DUE_SOON -> entry.autoPay()
                    ? dueSoonLine(entry)
                    : dueSoonLine(entry).m_130946_(" ")
                            .m_7220_(new TranslatableComponent("gui.masuplots.notice.auto_pay_off").m_130940_(ChatFormatting.GRAY));
            // GRACE and FROZEN pass the amount before the remaining time, the reverse of the
            // due-soon order.
            case GRACE -> new TranslatableComponent("gui.masuplots.notice.summary_grace",
                    plotName(entry), amount, remaining).m_130940_(ChatFormatting.GOLD);
            case FROZEN -> new TranslatableComponent("gui.masuplots.notice.summary_frozen",
                    plotName(entry), amount, remaining).m_130940_(ChatFormatting.RED);
        };
    }

    /** Whether the one cycle cost is covered by the balance. */
    private static Component coverage(S2CUpkeepNotice.Entry entry, long balanceBronze) {
        // With auto-pay off, the balance is not compared at all.
        if (!entry.autoPay()) {
            return new TranslatableComponent("gui.masuplots.notice.pay_by_hand").m_130940_(ChatFormatting.GRAY);
        }
        long amountBronze = entry.amountBronze();
        // An equal balance counts as covered. With a balance of 40 and an amount of 50, the line
        // shows a shortfall of 10.
        if (balanceBronze >= amountBronze) {
            return new TranslatableComponent("gui.masuplots.notice.coins_cover").m_130940_(ChatFormatting.GREEN);
        }
        return new TranslatableComponent("gui.masuplots.notice.coins_short",
                KitFormat.bronze(amountBronze - balanceBronze)).m_130940_(ChatFormatting.RED);
    }

    private static Component plotName(S2CUpkeepNotice.Entry entry) {
        return new TextComponent(entry.plotName()).m_130940_(ChatFormatting.WHITE);
    }

    /** A clickable link that runs {@code /plot}. */
    private static Component openMyPlotsLink() {
        return new TranslatableComponent("gui.masuplots.notice.open_my_plots").m_130938_(style -> style
                .m_131140_(ChatFormatting.AQUA)
                .m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, OPEN_MY_PLOTS_COMMAND)));
    }

    /** Toast for the first entry; any further entries collapse into a single "more" line. */
    private static UpkeepToast toast(S2CUpkeepNotice notice) {
        S2CUpkeepNotice.Entry first = notice.getEntries().get(0);
        // With three entries, others is 2 and the toast gets a "more" line with 2. With one entry,
        // it gets TextComponent.f_131282_ instead.
        int others = notice.getEntries().size() - 1;
        Component more = others > 0
                ? new TranslatableComponent("gui.masuplots.notice.toast_more", others)
                : TextComponent.f_131282_;
        // The plot name and amount are passed raw, apart from the headline component.
        return new UpkeepToast(toastHeadline(first), first.status(), more, first.plotName(), first.amountBronze());
    }

    private static Component toastHeadline(S2CUpkeepNotice.Entry entry) {
        // Each status has its own key, and every key takes only the remaining time.
        return switch (entry.status()) {
            case DUE_SOON -> new TranslatableComponent("gui.masuplots.notice.toast_due_soon",
                    KitFormat.duration(entry.remainingMillis()));
            case GRACE -> new TranslatableComponent("gui.masuplots.notice.toast_grace",
                    KitFormat.duration(entry.remainingMillis()));
            case FROZEN -> new TranslatableComponent("gui.masuplots.notice.toast_frozen",
                    KitFormat.duration(entry.remainingMillis()));
        };
    }
}
