/*
 * Lets a player file a help request by typing a chat line that starts with "?" and a space, as an
 * alternative to /gethelp. The listener cancels the matching line so it is not broadcast, checks
 * the ats.help.ask permission and any existing request by the same player, and then appends a
 * WAITING request to the list shared with atsHelp.
 */
package com.gmail.andret2344.atsHelp;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import com.gmail.andret2344.atsHelp.EnumStatus.Status;

public class RequestSendListener implements Listener {
	/**
	 * This is the same list object that atsHelp holds statically. onDisable clears it in place and
	 * never replaces it, so this reference stays current across /helpreload.
	 */
	private List<Request> list = atsHelp.getList();

	@EventHandler
	public void send(final AsyncPlayerChatEvent e) {
		if (e.getMessage().startsWith("?")
				&& e.getMessage().substring(1) != ""
				&& e.getMessage().substring(1) != null) {
			e.setCancelled(true);
			if (e.getPlayer().hasPermission("ats.help.ask")) {
				String msg = e.getMessage();
				// A bare "?" or text glued to the mark, such as "?help", gets noText. "? help" is
				// accepted and stored as "help".
				if (msg.length() == 1 || msg.charAt(1) != ' ') {
					e.getPlayer().sendMessage(
							atsHelp.msg("errorMsg") + atsHelp.msg("noText"));
				} else {
					if (!list.contains(new Request(e.getPlayer().getName()))) {
						String msg2 = msg;
						String player = e.getPlayer().getName();
						if (msg.charAt(1) == ' ') {
							msg2 = msg.substring(2);
						} else {
							msg2 = msg.substring(1);
						}
						list.add(new Request(player, msg2, Status.WAITING));

						atsHelp.getInstance().saveConfig();

						e.getPlayer().sendMessage(atsHelp.msg("successSend"));
					} else {
						e.getPlayer().sendMessage(
								atsHelp.msg("errorMsg") + atsHelp.msg("oneSent"));
					}
				}
			} else {
				e.getPlayer().sendMessage(
						atsHelp.msg("errorMsg") + atsHelp.msg("noPerms"));
			}
		}
	}
}
