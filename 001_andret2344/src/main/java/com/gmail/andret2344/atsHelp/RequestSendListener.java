/*
 * Turns chat lines that start with '?' into help-desk actions and cancels them so they do not
 * reach chat. The second character picks the action: '?' reports the player's request status, '!'
 * withdraws a request that is still waiting, a space lets the line through as ordinary chat, and
 * anything else files the rest of the line as a new request. Requests live in the list from
 * atsHelp.getList() and are matched by player name through Request.equals. The chat-prefix config
 * flag switches the whole feature.
 */
package com.gmail.andret2344.atsHelp;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class RequestSendListener implements Listener {

	/**
	 * Taken once when the listener is built; every add and remove here goes to the list
	 * atsHelp.getList() returned then.
	 */
	private List<Request>	list	= atsHelp.getList();

	@EventHandler
	public void send(AsyncPlayerChatEvent e) {
		// The length check makes sure charAt(1) exists, so a lone "?" passes through as ordinary
		// chat.
		if (atsHelp.getInstance().getConfig().getBoolean("chat-prefix")
				&& e.getMessage().length() > 1) {
			char first = e.getMessage().charAt(0);
			char second = e.getMessage().charAt(1);
			if (first == '?') {
				// Cancelled before the second character is checked; only the '? ' branch undoes
				// it.
				e.setCancelled(true);
				if (second == '?') {
					if (e.getPlayer().hasPermission("ats.help.info")) {
						try {
							// indexOf gives -1 when the player has no request, get(-1) throws, and
							// the catch below reports noProblem.
							Request r = this.list.get(this.list
									.indexOf(new Request(e.getPlayer()
											.getName())));

							if (new Request(e.getPlayer().getName())
									.equals(r)) e.getPlayer().sendMessage(
									msg("stillWait", false).replace("%status%",
											String.valueOf(r.getStatus())));
							else e.getPlayer().sendMessage(
									msg("noProblem", false));
						} catch (IndexOutOfBoundsException ex) {
							e.getPlayer().sendMessage(msg("noProblem", false));
						}
					} else e.getPlayer().sendMessage(msg("noPerms", true));

					return;
				}

				else if (second == '!') {
					if (e.getPlayer().hasPermission("ats.help.remove")) {
						if (this.list.contains(new Request(e.getPlayer()
								.getName()))) {
							if (this.list
									.get(
											this.list
													.lastIndexOf(new Request(e
															.getPlayer()
															.getName())))
									.getStatus().equals(
											EnumStatus.Status.WAITING)) {

								atsHelp.log("[SELF] "
										+ e.getPlayer().getName()
										+ ": "
										+ this.list
												.get(
														this.list
																.lastIndexOf(new Request(
																		e
																				.getPlayer()
																				.getName())))
												.getMessage());

								// remove(Object) drops the first request whose sender name
								// matches.
								if (this.list.remove(new Request(e.getPlayer()
										.getName()))) e.getPlayer()
										.sendMessage(
												msg("successDeleted", false));
								else e.getPlayer().sendMessage(
										msg("deleteProblem", true));
							} else e
									.getPlayer()
									.sendMessage(msg("undeleteStatus", true));
						} else e.getPlayer().sendMessage(msg("noDelete", true));
					} else e.getPlayer().sendMessage(msg("noPerms", true));

					return;
				}
				else if (second == ' ') {
					e.setCancelled(false);
					return;
				}

				else {
					// Without ats.help.ask nothing is sent back, but the line stays cancelled.
					if (e.getPlayer().hasPermission("ats.help.ask")) {
						if (!this.list.contains(new Request(e.getPlayer()
								.getName()))) {
							// substring(1) strips the '?', so "?lag spikes" is stored as "lag
							// spikes".
							this.list.add(new Request(e.getPlayer().getName(),
									e.getMessage().substring(1),
									EnumStatus.Status.WAITING));
							atsHelp.getInstance().saveConfig();

							e.getPlayer().sendMessage(
									atsHelp.msg("successSend", false));
						} else e.getPlayer().sendMessage(
								atsHelp.msg("oneSent", true));
					}
					return;
				}
			}
		}
	}

	public String msg(String s, boolean error) {
		return atsHelp.msg(s, error);
	}
}
