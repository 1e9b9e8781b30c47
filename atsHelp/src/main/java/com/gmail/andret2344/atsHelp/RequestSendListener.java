/*
 * Intercepts chat messages that start with '?' and turns them into help-request actions on the
 * shared request list from atsHelp.getList(), but only while the chat-prefix config option is
 * true. The event is cancelled first. "??" reports the player's request status, and "?!" deletes
 * the player's request while it is still waiting. "? " and any branch the player lacks permission
 * for are released back to normal chat. "?text" files a new WAITING request holding the text after
 * the '?'; player-facing texts come from atsHelp.msg.
 */
package com.gmail.andret2344.atsHelp;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import com.gmail.andret2344.atsHelp.EnumStatus.Status;

public class RequestSendListener implements Listener {
	/**
	 * Same list object the plugin saves on disable and loads on enable, so requests added here are
	 * persisted.
	 */
	private List<Request> list = atsHelp.getList();
	
	@EventHandler
	public void send(AsyncPlayerChatEvent e) {
		if (atsHelp.getInstance().getConfig().getBoolean("chat-prefix")) {
			// Two characters are needed for charAt(1); a lone "?" is left as ordinary chat.
			if (e.getMessage().length() < 2) {
				return;
			}
			char first = e.getMessage().charAt(0);
			char second = e.getMessage().charAt(1);
			if (first == '?') {
				e.setCancelled(true);
				if (second == '?') {
					
					if (e.getPlayer().hasPermission("ats.help.info")) {
						try{
							// indexOf gives -1 when no request matches, so get throws and the
							// catch below reports that there is no request.
							Request r = list.get(list.indexOf(new Request(e.getPlayer().getName())));
							if (new Request(e.getPlayer().getName()).equals(r)) {
								e.getPlayer().sendMessage(msg("stillWait", false).replace("%status%", String.valueOf(r.getStatus())));
								
							}else {
								e.getPlayer().sendMessage(msg("noProblem", false));
							}
						} catch (IndexOutOfBoundsException ex) {
							e.getPlayer().sendMessage(msg("noProblem", false));
						}
					}else {
						e.setCancelled(false);
					}
					
				} else if (second == '!') {
					
					if (e.getPlayer().hasPermission("ats.help.remove")) {
						if (list.contains(new Request(e.getPlayer().getName()))) {
							// Only a WAITING request may be withdrawn by its sender; any other
							// status gets the undeleteStatus error.
							if (list.get(list.lastIndexOf(new Request(e.getPlayer().getName()))).getStatus().equals(Status.WAITING)) {
								atsHelp.log("[SELF] "+e.getPlayer().getName()+": "+list.get(list.lastIndexOf(new Request(e.getPlayer().getName()))).getMessage());
								if (list.remove(new Request(e.getPlayer().getName()))) {
									e.getPlayer().sendMessage(msg("successDeleted", false));
								} else {
									e.getPlayer().sendMessage(msg("deleteProblem", true));
								}
							} else {
								e.getPlayer().sendMessage(msg("undeleteStatus", true));
							}
						}else{
							e.getPlayer().sendMessage(msg("noDelete", true));
						}
					}else {
						e.setCancelled(false);
					}
					
				} else if (second == ' ') {
					e.setCancelled(false);
				} else {
					
					if (e.getPlayer().hasPermission("ats.help.ask")) {
						
						if (!list.contains(new Request(e.getPlayer().getName()))) {
							// substring(1) drops only the leading '?', so "?help me" stores "help
							// me".
							list.add(new Request(e.getPlayer().getName(), e.getMessage().substring(1), Status.WAITING));
							atsHelp.getInstance().saveConfig();
							e.getPlayer().sendMessage(atsHelp.msg("successSend", false));
						} else {
							e.getPlayer().sendMessage(atsHelp.msg("oneSent", true));
						}
						
					}else{
						e.setCancelled(false);
					}
					
				}
			}
		}
	}
	
	public String msg(String path, boolean error) {
		return atsHelp.msg(path, error);
	}
	
}
