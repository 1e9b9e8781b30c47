/*
 * A Bukkit plugin that keeps an in-memory list of player help requests and lets players and staff
 * manage it through chat commands. onEnable restores the list from list.tmp and merges the bundled
 * messages.yml texts into the config. onDisable writes the list back to list.tmp as "STATUS:
 * sender: message" lines, which tmp_load parses on the next start. onCommand dispatches on the
 * command label. Archived requests are appended to archive.log with a timestamp. Every reply text
 * is read through msg from the config's "messages." section.
 */
package com.gmail.andret2344.atsHelpAndret;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.gmail.andret2344.atsHelpAndret.EnumStatus.Status;

public class atsHelpAndret extends JavaPlugin implements CommandExecutor {
	/**
	 * Plugin config; reply texts live under the "messages." prefix, and msg reads them from here.
	 */
	private static FileConfiguration config = null;
	/**
	 * Requests in the order they were added, shared by every command; paging in helplist follows
	 * this order.
	 */
	private static List<Request> list = new ArrayList<>();
	/**
	 * Timestamp format for archive.log lines, for example "[2020-01-31 14:05:09]".
	 */
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static File dataFolder = null;
	protected static Logger log = Logger.getLogger("Minecraft");
	/**
	 * Built from the bundled messages.yml; its keys are the reply names that msg looks up.
	 */
	private static FileConfiguration yaml;

	@Override
	public void onEnable() {
		dataFolder = getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		config = getConfig();
		// Restores the requests saved by the previous onDisable before any command can touch the
		// list.
		tmp_load();
		final InputStream stream = getResource("messages.yml");
		if (stream != null) {
			yaml = new YamlConfiguration();
			yaml.setDefaults(YamlConfiguration.loadConfiguration(stream));
			yaml.options().copyDefaults(true);
		}
		// Copies only message keys that are missing from the config. Existing admin wording is
		// kept, while keys newly added to messages.yml still get a value.
		for (final String key : yaml.getKeys(false)) {
			if (config.getString("messages." + key) == null) {
				config.set("messages." + key, yaml.getString(key));
			}
		}
		// Writes the merged message keys to the config file on disk.
		saveConfig();
		getCommand("helpme").setExecutor(this);
	}

	@Override
	public void onDisable() {
		try {
			if (!dataFolder.exists()) {
				dataFolder.mkdir();
			}
			// tmp_save appends, so it needs this file in place. The file that tmp_load read was
			// deleted at startup.
			final File saveTo = new File(dataFolder, "list.tmp");
			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
		// One line per request, for example "FIXING: Steve: lava in my house", in the format that
		// tmp_load splits.
		for (final Request r : list) {
			tmp_save(r.getStatus() + ": " + r.getSender() + ": "
					+ r.getMessage());
		}
	}

	/**
	 * Appends one timestamped line to archive.log, opening and closing the file on each call.
	 */
	public void log(final String message) {
		try {
			final File saveTo = new File(getDataFolder(), "archive.log");
			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
			final String date = df.format(new Date());
			final PrintWriter pw = new PrintWriter(new FileWriter(saveTo, true));
			pw.println("[" + date + "]" + " " + message);
			pw.flush();
			pw.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a single line to list.tmp and keeps the existing content.
	 */
	public void tmp_save(final String message) {
		try {
			final PrintWriter pw = new PrintWriter(new FileWriter(new File(
					getDataFolder(), "list.tmp"), true));
			pw.println(message);
			pw.flush();
			pw.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void tmp_load() {
		try {
			final File file = new File(getDataFolder(), "list.tmp");
			if (file.exists()) {
				final BufferedReader reader = new BufferedReader(
						new FileReader(file));
				String line = "";
				while ((line = reader.readLine()) != null) {
					// The status name must match an enum constant exactly; valueOf throws on
					// anything else.
					final Status stage = Status.valueOf(line.split(": ")[0]);
					final String nick = line.split(": ")[1];
					// The limit of 3 keeps any ": " inside the message. For example, "DONE: Alex:
					// note: fixed" gives DONE, Alex and "note: fixed".
					final String msg = line.split(": ", 3)[2];
					list.add(new Request(nick, msg, stage));
				}
				reader.close();
				// Removing the file lets the next onDisable write the current list into a new
				// file.
				if (!file.delete()) {
					log
							.warning("An error occured while executing file's operation. Contact the plugin administrator.");
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onCommand(final CommandSender sender, final Command cmd,
			final String label, final String[] args) {
		if (label.equalsIgnoreCase("helpme")) {
			if (sender instanceof Player
					&& sender.hasPermission("ats.help.ask")) {
				if (args.length > 0) {
					// A player can hold only one request at a time; the lookup uses the name only.
					if (!list.contains(new Request(sender.getName()))) {
						String msg = "";
						// Each word gets a leading space, and substring(1) drops the first one.
						// For example, ["lava","grief"] gives "lava grief".
						for (final String word : args) {
							msg += " " + word;
						}
						list.add(new Request(sender.getName(), msg.substring(1),
								Status.WAITING));
						saveConfig();
						sender.sendMessage(msg("successSend"));
					} else {
						sender.sendMessage(msg("errorMsg") + msg("oneSent"));
					}
				} else {
					sender.sendMessage(msg("errorMsg") + msg("noText"));
				}
			} else {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			}
			return true;
		}
		if (label.equalsIgnoreCase("helplist")) {
			// Only players need ats.help.list; the console always passes this check.
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.list")) {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			} else {
				// pages hold five requests each; a page that is not a number falls back to the first
				// page, and one below 1 or past the last gets pagesError
				int i;
				if (args.length != 0) {
					try {
						i = 5 * Integer.parseInt(args[0]) - 5;
					} catch (final NumberFormatException ex) {
						sender.sendMessage(ChatColor.DARK_RED
								+ ex.getMessage());
						i = 0;
					}
				} else {
					i = 0;
				}
				// Exclusive end of the page. Page 3 covers indices 10 to 14.
				final int max = 5 + i;
				// Page count as shown to the sender, at least 1; 12 requests give 3 pages, 10 give 2.
				final int maxPages = (list.size() - 1) / 5 + 1;
				// With an empty list, maxPages is 1, so page 1 shows the header and no entries.
				// Page 0 gives i = -5 and fails the check.
				if (i >= 0 && i / 5 + 1 <= maxPages) {
					sender.sendMessage(msg("header"));
					sender.sendMessage(msg("count").replace("%count%",
							String.valueOf(list.size())));
					sender.sendMessage(msg("current").replace("%page%",
							String.valueOf(i / 5 + 1)).replace("%maxpages%",
							String.valueOf(maxPages)));
					// Stops at the page end or at the list end, so the last page can be shorter
					// than five entries.
					while ((i < max) && (i < list.size())) {
						ChatColor c;
						final Request r = list.get(i);
						switch (r.getStatus()) {
							case DONE:
								c = ChatColor.GREEN;
								break;
							case FIXING:
								c = ChatColor.GOLD;
								break;
							case PROBLEM:
								c = ChatColor.RED;
								break;
							case WAITING:
								c = ChatColor.AQUA;
								break;
							default:
								c = ChatColor.WHITE;
								break;
						}
						sender.sendMessage(c + r.getSender() + ": "
								+ r.getMessage() + ChatColor.ITALIC
								+ " [" + r.getStatus() + "]");
						i++;
					}
				} else {
					// Reports the requested page number; page 0 is shown as 0 because -5/5+1 = 0.
					sender.sendMessage(msg("errorMsg")
							+ msg("pagesError").replace("%number%",
									String.valueOf(i / 5 + 1)));
				}
			}
			return true;
		}
		if (label.equalsIgnoreCase("helpdone")) {
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.done")) {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			} else {
				if (args.length > 0) {
					// The nickname is matched case-sensitively, because Request.equals uses
					// String.equals.
					if (list.contains(new Request(args[0]))) {
						// The message is logged to archive.log before the request is removed from
						// the list.
						log(args[0]
								+ ": "
								+ list.get(
										list.lastIndexOf(new Request(args[0])))
										.getMessage());
						// remove deletes the first request with that sender name.
						if (list.remove(new Request(args[0]))) {
							sender.sendMessage(msg("successArchivize"));
							final OfflinePlayer pl = Bukkit.getServer()
									.getOfflinePlayer(args[0]);
							if (pl.isOnline()) {
								((Player) pl).sendMessage(msg("yourDeleted"));
							}
						} else {
							sender.sendMessage(msg("errorMsg")
									+ msg("archiveProblem"));
						}
					} else {
						sender.sendMessage(msg("errorMsg")
								+ msg("wrongNick"));
					}
				} else {
					sender.sendMessage(msg("errorMsg")
							+ msg("noNick"));
				}
			}
			return true;
		}
		if (label.equalsIgnoreCase("helpinfo")) {
			if ((sender instanceof Player)
					&& sender.hasPermission("ats.help.info")) {
				try {
					// indexOf returns -1 when the player has no request, and list.get(-1) throws;
					// the catch below turns that into noProblem. Any stored request, whatever its
					// status, gives stillWait.
					if (new Request(sender.getName())
							.equals(list.get(list.indexOf(new Request(sender
									.getName()))))) {
						sender.sendMessage(msg("stillWait"));
					} else {
						sender.sendMessage(msg("noProblem"));
					}
				} catch (final IndexOutOfBoundsException ex) {
					sender.sendMessage(msg("noProblem"));
				}
			} else {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			}
			return true;
		}
		if (label.equalsIgnoreCase("helpstatus")) {
			if (sender instanceof Player
					&& !sender.hasPermission("ats.help.status")) {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			} else {
				// Expects a nickname and a status name. The status is upper-cased first, so
				// "fixing" becomes FIXING.
				if (args.length == 2) {
					try {
						final String nick = args[0];
						final Status status = Status.valueOf(args[1]
								.toUpperCase());
						list.get(list.indexOf(new Request(nick)))
								.setStatus(status);
						sender.sendMessage(msg("successStatus").replace(
								"%status%", status.toString()));
					} catch (final Exception ex) {
						sender.sendMessage(msg("errorMsg")
								+ msg("wrongStatus"));
					}
				} else {
					if (args.length > 2) {
						sender.sendMessage(msg("errorMsg")
								+ msg("manyArgs"));
					} else {
						sender.sendMessage(msg("errorMsg")
								+ msg("fewArgs"));
					}
				}
			}
			return true;
		}
		// Returning false for any other label makes Bukkit show the command's usage text.
		return false;
	}

	/**
	 * Turns & colour codes into Minecraft's § codes, for example "&cError" becomes "§cError".
	 */
	public String msg(final String path) {
		return config.getString("messages." + path).replace('&', '§');
	}

	/**
	 * Prints to standard output with no line break added.
	 */
	public void Sop(final String s) {
		System.out.print(s);
	}
}
