/*
 * Handles every help-desk slash command and picks the action from the label the sender typed.
 * Players need a per-command ats.help permission, and most commands let the console through.
 * gethelp, helpinfo and helpremove require a Player. Requests are read and changed in the list
 * from atsHelp.getList() and looked up by sender name through Request.equals. Replies come from
 * atsHelp.msg by key, with a flag marking error messages. Each known label returns true, and any
 * other label returns false.
 */
package com.gmail.andret2344.atsHelp;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	/**
	 * Both fields are fetched once, when the executor is constructed.
	 */
	private FileConfiguration	config	= atsHelp.getInstance().getConfig();
	private List<Request>		list	= atsHelp.getList();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// The label is the name or alias the sender typed, compared ignoring case.
		if (label.equalsIgnoreCase("helpme")) {

			// A player lacking ats.help.help gets no reply at all, while the console always gets
			// the list.
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.help")) {

			} else {

				// Prepends the section sign to the configured code; a config value of 6 gives
				// "§6".
				String c = "§" + config.getString("commands-info-color");

				sender.sendMessage(c + "/helpme" + ChatColor.RESET + " - "
						+ msg("helpme", false));
				sender.sendMessage(c + "/gethelp" + ChatColor.RESET + " - "
						+ msg("gethelp", false));
				sender.sendMessage(c + "?<message>" + ChatColor.RESET + " - "
						+ msg("gethelp", false));
				sender.sendMessage(c + "/helplist" + ChatColor.RESET + " - "
						+ msg("helplist", false));
				sender.sendMessage(c + "/helpdone" + ChatColor.RESET + " - "
						+ msg("helpdone", false));
				sender.sendMessage(c + "/helpinfo" + ChatColor.RESET + " - "
						+ msg("helpinfo", false));
				sender.sendMessage(c + "??" + ChatColor.RESET + " - "
						+ msg("helpinfo", false));
				sender.sendMessage(c + "/helpstatus" + ChatColor.RESET + " - "
						+ msg("helpstatus", false));
				sender.sendMessage(c + "/helpreload" + ChatColor.RESET + " - "
						+ msg("helpreload", false));
				sender.sendMessage(c + "/helpupdate" + ChatColor.RESET + " - "
						+ msg("helpupdate", false));
				sender.sendMessage(c + "/helpremove" + ChatColor.RESET + " - "
						+ msg("helpremove", false));
				sender.sendMessage(c + "?!" + ChatColor.RESET + " - "
						+ msg("helpremove", false));
				sender.sendMessage(c + "/helpas" + ChatColor.RESET + " - "
						+ msg("helpas", false));
			}
			return true;
		}

		else if (label.equalsIgnoreCase("helpupdate")) {
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.update")) {
				sender.sendMessage(msg("noPerms", true));
				return true;
			}
			sender.sendMessage(msg("checkingUpdates", false));
			// With check-updates off, no network request is made.
			if (config.getBoolean("check-updates")) {
				if (UpdateChecker.needUpdate()) {
					// updatesFound must contain a carriage return: the part before it gets both
					// version placeholders, the part after it gets the link, and each is sent as
					// its own line.
					String msg1 = msg("updatesFound", false).split("\r")[0];
					String msg2 = msg("updatesFound", false).split("\r")[1];
					msg1 = msg1.replace("%currentVersion%", atsHelp
							.getInstance().getDescription().getVersion());
					msg1 = msg1.replace("%updateVersion%",
							UpdateChecker.getVersion());
					msg2 = msg2.replace("%link%", UpdateChecker.getLink());
					sender.sendMessage(msg1);
					sender.sendMessage(msg2);

				} else sender.sendMessage(msg("noUpdates", false));
			} else {
				sender.sendMessage(msg("updatesOff", false));
			}
			return true;
		}

		else if (label.equalsIgnoreCase("gethelp")) {

			// Console senders fail this check too, since only a Player can ask.
			if (!(sender instanceof Player && sender.hasPermission("ats.help.ask")))
				sender.sendMessage(msg("noPerms", true));
			else if (args.length > 0) {
				// Only one open request is allowed per name, because contains matches on the
				// sender alone.
				if (!this.list.contains(new Request(sender.getName()))) {
					String msg = "";
					// Each word gets a leading space, which substring(1) then drops; args
					// ["my","game","lags"] give "my game lags".
					for (String word : args)
						msg += " " + word;

					this.list.add(new Request(sender.getName(), msg.substring(1),
							EnumStatus.Status.WAITING));
					atsHelp.getInstance().saveConfig();

					sender.sendMessage(msg("successSend", false));

					return true;
				} else sender.sendMessage(msg("oneSent", true));
			} else sender.sendMessage(msg("noText", true));
			return true;
		}

		else if (label.equalsIgnoreCase("helplist")) {
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.list"))
				sender.sendMessage(msg("noPerms", true));
			else {
				int i = 0;
				// Page N starts at index 5N-5, so page 3 starts at 10. A non-number prints the
				// parse error and falls back to page 1.
				if (args.length != 0) try {
					i = 5 * Integer.parseInt(args[0]) - 5;
				} catch (NumberFormatException ex) {
					sender.sendMessage(ChatColor.DARK_RED + ex.getMessage());
				}

				int max = i + 5;
				// Page count is (size-1)/5+1, at least 1; for example, 12 requests give 3 pages, 10 give 2.
				int maxPages = (this.list.size() - 1) / 5 + 1;
				// For an empty list, (0-1)/5 truncates to 0, which gives one page, so page 1 shows
				// the header and a count of 0. Page 0 gives i = -5 and page 0, so it is rejected.
				int page = i / 5 + 1;

				// A page outside 1..maxPages gets pagesError with the computed page number.
				if (page >= 1 && page <= maxPages) {
					sender.sendMessage(msg("header", false));

					sender.sendMessage(msg("count", false).replace("%count%",
							String.valueOf(this.list.size())));
					sender.sendMessage(msg("current", false)
							.replace("%page%", String.valueOf(page))
							.replace("%maxpages%", String.valueOf(maxPages)));
					// Stops at the page's fifth entry or at the list end, so the last page may be
					// short; 12 requests on page 3 print indices 10 and 11.
					while (i < max && i < this.list.size()) {
						Request r = this.list.get(i);
						ChatColor c;
						switch (r.getStatus()) {
							case WAITING :
								c = ChatColor.AQUA;
								break;
							case FIXING :
								c = ChatColor.GOLD;
								break;
							case DONE :
								c = ChatColor.GREEN;
								break;
							case PROBLEM :
								c = ChatColor.RED;
								break;
							default :
								c = ChatColor.WHITE;
						}
						sender.sendMessage(c + r.getSender() + ": "
								+ r.getMessage() + ChatColor.ITALIC + " ["
								+ r.getStatus() + "]");
						i++;
					}
				} else sender.sendMessage(msg("pagesError", true).replace(
						"%number%", String.valueOf(i / 5 + 1)));
			}
			return true;
		}

		else if (label.equalsIgnoreCase("helpdone")) {
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.done")) {
				sender.sendMessage(msg("noPerms", true));
			} else if (args.length > 0) {
				// args[0] is matched case-sensitively against stored sender names.
				if (this.list.contains(new Request(args[0]))) {
					// The log takes the last matching request's message, while remove below drops
					// the first match; with one request per name, these are the same request.
					atsHelp.log(args[0]
							+ ": "
							+ this.list.get(this.list.lastIndexOf(new Request(
									args[0]))).getMessage());

					if (this.list.remove(new Request(args[0]))) {
						sender.sendMessage(msg("successArchive", false));

						// The request's owner is told only if that name is currently online.
						OfflinePlayer pl = Bukkit.getServer().getOfflinePlayer(
								args[0]);
						if (pl.isOnline()) ((Player) pl).sendMessage(msg(
								"yourDeleted", false));
					} else sender.sendMessage(msg("archiveProblem", true));
				} else sender.sendMessage(msg("wrongNick", true));
			} else sender.sendMessage(msg("noNick", true));

			return true;
		}

		else if (label.equalsIgnoreCase("helpinfo")) {
			// Unlike most commands here, this one requires a Player holding the permission, so the
			// console gets noPerms.
			if (sender instanceof Player
					&& sender.hasPermission("ats.help.info")) {
				// indexOf yields -1 when no request exists, get(-1) throws, and the catch reports
				// noProblem.
				try {
					Request r = this.list.get(this.list
							.indexOf(new Request(sender.getName())));

					if (new Request(sender.getName()).equals(r)) sender
							.sendMessage(msg("stillWait", false).replace(
									"%status%", String.valueOf(r.getStatus())));
					else sender.sendMessage(msg("noProblem", false));
				} catch (IndexOutOfBoundsException ex) {
					sender.sendMessage(msg("noProblem", false));
				}
			} else sender.sendMessage(msg("noPerms", true));

			return true;
		}

		else if (label.equalsIgnoreCase("helpstatus")) {
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.status")) {
				sender.sendMessage(msg("noPerms", true));
			} else if (args.length == 2) {
				try {
					String nick = args[0];
					// Upper-casing first accepts any case, so "fixing" becomes FIXING; an unknown
					// name throws IllegalArgumentException.
					EnumStatus.Status status = EnumStatus.Status
							.valueOf(args[1].toUpperCase());
					// A nick with no request gives index -1 and a throw, so a bad status and a bad
					// nick both end in wrongStatus.
					this.list.get(this.list.indexOf(new Request(nick)))
							.setStatus(status);

					sender.sendMessage(msg("successStatus", false).replace(
							"%status%", status.toString()));
				} catch (Exception ex) {
					sender.sendMessage(msg("wrongStatus", true));
				}
			} else if (args.length > 2) {
				sender.sendMessage(msg("manyArgs", true));
			} else sender.sendMessage(msg("fewArgs", true));

			return true;
		}

		else if (label.equalsIgnoreCase("helpreload")
				|| label.equalsIgnoreCase("helprl")) {
			// Players without ats.help.reload get no reply, because the empty statement skips the
			// reload.
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.reload"))
				;
			else {
				// The config is reloaded before the disable and enable hooks run on the same
				// plugin instance.
				atsHelp.getInstance().reloadConfig();
				atsHelp.getInstance().onDisable();
				atsHelp.getInstance().onEnable();
				sender.sendMessage(msg("successReload", false));
			}
			return true;
		}

		else if (label.equalsIgnoreCase("helpremove")) {
			if (sender instanceof Player
					&& sender.hasPermission("ats.help.remove")) {
				if (this.list.contains(new Request(sender.getName()))) {
					// The owner may withdraw only a request that is still WAITING; FIXING, DONE
					// and PROBLEM requests get undeleteStatus.
					if (this.list
							.get(
									this.list.lastIndexOf(new Request(sender
											.getName()))).getStatus().equals(
									EnumStatus.Status.WAITING)) {

						atsHelp.log("[SELF] "
								+ sender.getName()
								+ ": "
								+ this.list
										.get(
												this.list
														.lastIndexOf(new Request(
																sender
																		.getName())))
										.getMessage());

						if (this.list.remove(new Request(sender.getName()))) {
							sender.sendMessage(msg("successDeleted", false));
						} else sender.sendMessage(msg("deleteProblem", true));
					} else sender.sendMessage(msg("undeleteStatus", true));
				} else sender.sendMessage(msg("noDelete", true));
			} else sender.sendMessage(msg("noPerms", true));

			return true;
		}

		else if (label.equalsIgnoreCase("helpas")) {
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.helpas"))
				sender.sendMessage(msg("noPerms", true));
			else if (args.length > 1) {
				// Files a request under args[0] for someone else, with the words from args[1] on
				// as the message; "/helpas Bob need help" stores "need help" for Bob.
				if (!this.list.contains(new Request(args[0]))) {
					String msg = "";
					for (int counter = 1; counter < args.length; counter++)
						msg += " " + args[counter];

					this.list.add(new Request(args[0], msg.substring(1),
							EnumStatus.Status.WAITING));

					sender.sendMessage(msg("successSendAs", false).replace(
							"%nick%", args[0]));
					return true;
				} else sender.sendMessage(msg("oneSentAs", true));
			} else sender.sendMessage(msg("noText", true));

			return true;
		}

		// Returning false for an unmatched label makes Bukkit show the command's usage text.
		return false;
	}

	public static String msg(String s, boolean error) {
		return atsHelp.msg(s, error);
	}
}
