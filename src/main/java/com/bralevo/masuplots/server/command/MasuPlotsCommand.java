/*
 * Builds three top-level command trees and registers them with a Brigadier dispatcher. Each node
 * only links a literal or string argument to a handler or suggestion provider held in
 * OwnerSubcommands, while the admin branch arrives prebuilt from AdminSubcommands. The class holds
 * no state, and register is its only entry point.
 */
package com.bralevo.masuplots.server.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Builds and registers the {@code /plot …}, {@code /masuplots …} and
 * {@code /stores …} command trees. Execute handlers live in sibling classes:
 * <ul>
 *   <li>{@link OwnerSubcommands} — home / browse / visit / stores + suggestion providers</li>
 *   <li>{@link AdminSubcommands} — /plot admin subtree</li>
 * </ul>
 */
public final class MasuPlotsCommand {

    /**
     * The private constructor blocks instantiation, so the class is reached only through the
     * static register method.
     */
    private MasuPlotsCommand() {}

    /**
     * Register all MasuPlots command trees.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare /plot and /plot list call the same handler, so both forms behave alike; home needs
        // an id, suggested by OWNED_PLOT_ID_SUGGESTIONS.
        LiteralArgumentBuilder<CommandSourceStack> plotRoot = Commands.m_82127_("plot")
                // 0-arg /plot opens the My Plots GUI.
                .executes(OwnerSubcommands::executeOpenMyPlotsGui)
                .then(Commands.m_82127_("list")
                        .executes(OwnerSubcommands::executeOpenMyPlotsGui))
                .then(Commands.m_82127_("home")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.OWNED_PLOT_ID_SUGGESTIONS)
                                .executes(OwnerSubcommands::executeHome)))
                .then(AdminSubcommands.buildAdminTree());

        // This root has no executes of its own, so only its browse and visit forms run; browse
        // works with or without an id, while visit requires one. StringArgumentType.string() takes
        // one unquoted word or a quoted string, so ids with spaces need quotes.
        LiteralArgumentBuilder<CommandSourceStack> masuPlotsRoot = Commands.m_82127_("masuplots")
                .then(Commands.m_82127_("browse")
                        .executes(OwnerSubcommands::executeBrowseRoot)
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .executes(OwnerSubcommands::executeBrowseFocus)))
                .then(Commands.m_82127_("visit")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS)
                                .executes(OwnerSubcommands::executeVisit)));

        // /stores opens its GUI when bare, or passes the given id to the preselect handler.
        LiteralArgumentBuilder<CommandSourceStack> storesRoot = Commands.m_82127_("stores")
                .executes(OwnerSubcommands::executeOpenStoresGui)
                .then(Commands.m_82129_("id", StringArgumentType.string())
                        .suggests(OwnerSubcommands.LISTED_SHOP_PLOT_ID_SUGGESTIONS)
                        .executes(OwnerSubcommands::executeOpenStoresGuiPreselect));

        // Each builder is finished before this point, so any new subcommand must be chained above.
        dispatcher.register(plotRoot);
        dispatcher.register(masuPlotsRoot);
        dispatcher.register(storesRoot);
    }
}
