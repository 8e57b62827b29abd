package com.bralevo.masuplots.server.notification;

import com.bralevo.masuplots.common.permission.PermissionHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Single source of truth for the {@code [MasuPlots]} chat prefix.
 *
 * <p>Keeps admin/subsystem messages visually consistent.</p>
 */
public final class ChatNotice {

    private static final String PREFIX = "[MasuPlots] ";

    private ChatNotice() {}

    public static Component of(String body, ChatFormatting color) {
        return new TextComponent(PREFIX + body).m_130940_(color);
    }

    public static void send(ServerPlayer player, String body, ChatFormatting color) {
        player.m_6352_(of(body, color), player.m_142081_());
    }

    /** Sends to the player if currently online; no-op otherwise. */
    public static void sendIfOnline(MinecraftServer server, UUID playerId, String body, ChatFormatting color) {
        // A null server or player id sends nothing.
        if (server == null || playerId == null) return;
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        // A null lookup means the player is not online. The message is dropped, not queued.
        if (player != null) send(player, body, color);
    }

    /** Sends to every online staff member with {@link PermissionHelper#ADMIN}. */
    public static void sendToAdmins(MinecraftServer server, String body, ChatFormatting color) {
        if (server == null) return;
        // The component is built once and reused for every recipient.
        Component component = of(body, color);
        for (ServerPlayer staff : server.m_6846_().m_11314_()) {
            // Only players who pass the ADMIN permission check receive the message.
            if (PermissionHelper.hasPermission(staff, PermissionHelper.ADMIN)) {
                staff.m_6352_(component, staff.m_142081_());
            }
        }
    }
}
