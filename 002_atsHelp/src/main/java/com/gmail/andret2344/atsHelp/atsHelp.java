/*
 * Main plugin class: onEnable loads saved requests from list.tmp, merges the bundled messages.yml
 * into config under messages.*, optionally reports an update, and registers RequestSendListener.
 * The static request list is the shared state: chat and /gethelp append to it, /helplist pages
 * through it, /helpstatus edits entries, and /helpdone archives an entry to archive.log and
 * removes it. onDisable writes each request to list.tmp and clears the list, and the next tmp_load
 * reads that file and deletes it. Every player-facing string goes through msg(), which reads
 * config, so onEnable must run before any command or chat event.
 */
package com.gmail.andret2344.atsHelp;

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
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

import com.gmail.andret2344.atsHelp.EnumStatus.Status;

public class atsHelp extends JavaPlugin implements CommandExecutor {
	/**
	 * Stays null until onEnable assigns it, and msg() dereferences it.
	 */
	private static FileConfiguration config = null;
	/**
	 * Holds messages.yml only as defaults and is never loaded with content of its own.
	 */
	private static FileConfiguration yaml = new YamlConfiguration();
	private static File dataFolder = null;
	private static atsHelp instance;
	/**
	 * Never reassigned, only cleared and refilled, because RequestSendListener caches this
	 * reference.
	 */
	private static List<Request> list = new ArrayList<Request>();
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected UpdateChecker updateChecker;
	protected static Logger log = Logger.getLogger("Minecraft");

	public static List<Request> getList() {
		return list;
	}

	public static atsHelp getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		updateChecker = new UpdateChecker("http://dev.bukkit.org/bukkit-plugins/atshelp/files.rss");
		// Must be set before the listener is registered, because the listener calls
		// getInstance().saveConfig().
		instance = this;
		dataFolder = getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}

		config = getConfig();
		// Runs before the listener exists, so restored requests are in place before any new "?"
		// request can be checked against them.
		tmp_load();

		InputStream msg_stream = getResource("messages.yml");
		if (msg_stream != null) {
			yaml.setDefaults(YamlConfiguration.loadConfiguration(msg_stream));
			// Without copyDefaults, getKeys(false) below would return nothing, since yaml's only
			// content is its defaults.
			yaml.options().copyDefaults(true);
		}

		// Each top-level key becomes a default at messages.<key>, e.g. noPerms becomes
		// messages.noPerms. A value already in config.yml wins over it.
		for (String key : yaml.getKeys(false)) {
			config.addDefault("messages." + key, yaml.getString(key));
		}

		// Stored as a single character that /helpme places after "§" to build the colour prefix.
		config.addDefault("commands-info-color", '2');
		config.addDefault("check-updates", true);

		// Makes saveConfig write any missing defaults into config.yml, so admins see every message
		// key.
		config.options().copyDefaults(true);
		saveConfig();

		if (config.getBoolean("check-updates") && updateChecker.needUpdate()) {
			Sop("The version " + getDescription().getVersion() + " of atsHelp is outdated, " + "an update to vesrion " + updateChecker.getVersion() + " is available.");
			Sop("Get it from: " + updateChecker.getLink());
		}

		getServer().getPluginManager().registerEvents(new RequestSendListener(), this);
	}

	@Override
	public void onDisable() {
		// Needed because /helpreload calls onEnable again, which registers a fresh listener.
		// Without this, every "?" line would be handled twice.
		HandlerList.unregisterAll(this);
		dataFolder = getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		try {
			File saveTo = new File(dataFolder, "list.tmp");
			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		for (Request r : list) {
			// One line per request in the form "STATUS: sender: message", e.g. "WAITING: Steve: my
			// door". tmp_load splits on ": " into at most three parts, so a message containing
			// ": " comes back whole.
			tmp_save(r.getStatus() + ": " + r.getSender() + ": " + r.getMessage());
		}
		// Cleared so that the tmp_load inside a following onEnable, as in /helpreload, does not
		// add restored entries on top of the old ones.
		list.clear();
	}

	/**
	 * Appends one line "[yyyy-MM-dd HH:mm:ss] message" to archive.log for each archived request.
	 */
	public void log(String message) {
		try {
			File saveTo = new File(getDataFolder(), "archive.log");
			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
			String date = df.format(new Date());
			FileWriter fw = new FileWriter(saveTo, true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println("[" + date + "]" + " " + message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens list.tmp in append mode on every call, so onDisable produces one line per request in
	 * list order.
	 */
	public void tmp_save(String message) {
		try {
			FileWriter fw = new FileWriter(new File(getDataFolder(), "list.tmp"), true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line is split on ": " with the message kept whole by the limit of 3. An unknown status
	 * or a line with fewer than three parts throws, which ends the loop, and the catch prints the
	 * trace. Entries read before that line stay in the list, and the file is not deleted.
	 */
	public void tmp_load() {
		try {
			File file = new File(getDataFolder(), "list.tmp");
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(new File(getDataFolder(), "list.tmp")));
				String line = "";
				while ((line = reader.readLine()) != null) {
					Status stage = Status.valueOf(line.split(": ")[0]);
					String nick = line.split(": ")[1];
					String msg = line.split(": ", 3)[2];
					list.add(new Request(nick, msg, stage));
				}
				reader.close();
				// Deleted after loading so the same requests are not restored twice; onDisable
				// writes a fresh file.
				if (!file.delete()) {
					log.warning("§4An error occured while executing file's operation. Contact the plugin administrator.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (label.equalsIgnoreCase("helpme")) {
			// The console always passes this check; a player needs the permission. A player
			// without it gets no reply.
			if (!(sender instanceof Player) || ((Player) sender).hasPermission("ats.help.help")) {
				String color = "§" + config.getString("commands-info-color");
				sender.sendMessage(color + "/helpme" + ChatColor.RESET + " - " + msg("helpme"));
				sender.sendMessage(color + "/gethelp" + ChatColor.RESET + " - " + msg("gethelp"));
				sender.sendMessage(color + "?<message>" + ChatColor.RESET + " - " + msg("gethelp"));
				sender.sendMessage(color + "/helplist" + ChatColor.RESET + " - " + msg("helplist"));
				sender.sendMessage(color + "/helpdone" + ChatColor.RESET + " - " + msg("helpdone"));
				sender.sendMessage(color + "/helpinfo" + ChatColor.RESET + " - " + msg("helpinfo"));
				sender.sendMessage(color + "/helpstatus" + ChatColor.RESET + " - " + msg("helpstatus"));
				sender.sendMessage(color + "/helpreload" + ChatColor.RESET + " - " + msg("helpreload"));
				sender.sendMessage(color + "/helpupdate" + ChatColor.RESET + " - " + msg("helpupdate"));
			}
			return true;
		} else if (label.equalsIgnoreCase("helpupdate")) {
			if (!(sender instanceof Player) || ((Player) sender).hasPermission("ats.help.update")) {
				sender.sendMessage(msg("checkingUpdates"));
				if (config.getBoolean("check-updates")) {
					if (updateChecker.needUpdate()) {
						// updatesFound must contain a "\r" splitting it into two lines: the first
						// gets the versions and the second the link. Without a "\r", index 1
						// throws.
						String line1 = msg("updatesFound").split("\r")[0];
						String line2 = msg("updatesFound").split("\r")[1];
						line1 = line1.replace("%currentVersion%", getDescription().getVersion().toString());
						line1 = line1.replace("%updateVersion%", updateChecker.getVersion().toString());
						line2 = line2.replace("%link%", updateChecker.getLink());
						sender.sendMessage(line1);
						sender.sendMessage(line2);
					} else {
						sender.sendMessage(msg("noUpdates"));
					}
				} else {
					sender.sendMessage(msg("updatesOff"));
				}
			} else {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			}
			return true;
		} else if (label.equalsIgnoreCase("gethelp")) {
			// Only players can ask, because the request is keyed by sender name.
			if (sender instanceof Player && ((Player) sender).hasPermission("ats.help.ask")) {
				if (args.length > 0) {
					if (!list.contains(new Request(sender.getName()))) {
						String msg = "";
						// Builds a leading-space join that substring(1) trims, e.g. ["my","door"]
						// gives " my door" and then "my door".
						for (String arg : args) {
							msg = msg + " " + arg;
						}

						String player = sender.getName();
						list.add(new Request(player, msg.substring(1), Status.WAITING));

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
		} else if (label.equalsIgnoreCase("helplist")) {
			if (!(sender instanceof Player) || ((Player) sender).hasPermission("ats.help.list")) {
				int i;
				if (args.length != 0) {
					try {
						// Converts a 1-based page to a start index, e.g. page 2 gives index 5.
						// Page 0 or a negative page gives a negative index, which the check below
						// rejects. Non-numeric input shows the parse error and falls back to page
						// 1.
						i = Integer.parseInt(args[0]) * 5 - 5;
					} catch (NumberFormatException ex) {
						sender.sendMessage(ChatColor.DARK_RED + ex.getMessage());
						i = 0;
					}
				} else {
					i = 0;
				}

				int max = i + 5;
				// Integer division plus one: 10 requests give 2 pages, 11 give 3, and 0 requests give 1.
				int maxPages = (list.size() - 1) / 5 + 1;
				// Converts the index back to a page number, e.g. 7 requests give maxPages 2, and
				// page 3 (i=10) gives 3 > 2, so the error is shown.
				if (i >= 0 && i / 5 + 1 <= maxPages) {
					sender.sendMessage(msg("header"));
					sender.sendMessage(msg("count").replace("%count%", String.valueOf(list.size())));
					sender.sendMessage(msg("current").replace("%page%", String.valueOf(i / 5 + 1)).replace("%maxpages%", String.valueOf(maxPages)));

					// Prints up to five entries and stops early on a short last page.
					for (; i < max && i < list.size(); i++) {
						Request r = list.get(i);
						ChatColor color;
						switch (r.getStatus()) {
						case WAITING:
							color = ChatColor.AQUA;
							break;
						case FIXING:
							color = ChatColor.GOLD;
							break;
						case DONE:
							color = ChatColor.GREEN;
							break;
						case PROBLEM:
							color = ChatColor.RED;
							break;
						default:
							color = ChatColor.WHITE;
						}
						sender.sendMessage(color + r.getSender() + ": " + r.getMessage() + ChatColor.ITALIC + " [" + r.getStatus() + "]");
					}
				} else {
					sender.sendMessage(msg("errorMsg") + msg("pagesError").replace("%number%", String.valueOf(i / 5 + 1)));
				}
			} else {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			}
			return true;
		} else if (label.equalsIgnoreCase("helpdone")) {
			if (!(sender instanceof Player) || ((Player) sender).hasPermission("ats.help.done")) {
				if (args.length > 0) {
					if (list.contains(new Request(args[0]))) {
						// Logged before removal, while the entry can still be read; lastIndexOf
						// finds it by name alone.
						log(args[0] + ": " + list.get(list.lastIndexOf(new Request(args[0]))).getMessage());
						// remove takes out the first entry that matches the name-only Request.
						if (list.remove(new Request(args[0]))) {
							sender.sendMessage(msg("successArchive"));
							// Looked up by name so the owner is told only if they are online.
							OfflinePlayer pl = Bukkit.getServer().getOfflinePlayer(args[0]);
							if (pl.isOnline()) {
								((Player) pl).sendMessage(msg("yourDeleted"));
							}
						} else {
							sender.sendMessage(msg("errorMsg") + msg("archiveProblem"));
						}
					} else {
						sender.sendMessage(msg("errorMsg") + msg("wrongNick"));
					}

				} else {
					sender.sendMessage(msg("errorMsg") + msg("noNick"));
				}
			} else {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			}
			return true;
		} else if (label.equalsIgnoreCase("helpinfo")) {
			if (sender instanceof Player && ((Player) sender).hasPermission("ats.help.info")) {
				try {
					// indexOf gives -1 when the player has no request, and get(-1) throws, which
					// is caught below as "no request".
					Request r = list.get(list.indexOf(new Request(sender.getName())));
					if (new Request(sender.getName()).equals(r)) {
						sender.sendMessage(msg("stillWait").replace("%status%", String.valueOf(r.getStatus())));
					} else {
						sender.sendMessage(msg("noProblem"));
					}
				} catch (IndexOutOfBoundsException ex) {
					sender.sendMessage(msg("noProblem"));
				}
			} else {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			}
			return true;
		} else if (label.equalsIgnoreCase("helpstatus")) {
			if (!(sender instanceof Player) || ((Player) sender).hasPermission("ats.help.status")) {
				if (args.length == 2) {
					try {
						String nick = args[0];
						// The status argument is case-insensitive. An unknown status throws from
						// valueOf, and an unknown nick makes get(-1) throw; both land in the catch
						// as wrongStatus.
						Status status = Status.valueOf(args[1].toUpperCase());
						list.get(list.indexOf(new Request(nick))).setStatus(status);
						sender.sendMessage(msg("successStatus").replace("%status%", status.toString()));
					} catch (Exception ex) {
						sender.sendMessage(msg("errorMsg") + msg("wrongStatus"));
					}
				} else {
					if (args.length > 2) {
						sender.sendMessage(msg("errorMsg") + msg("manyArgs"));
					} else {
						sender.sendMessage(msg("errorMsg") + msg("fewArgs"));
					}
				}
			} else {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
			}
			return true;
		} else if (label.equalsIgnoreCase("helpreload") || label.equalsIgnoreCase("helprl")) {
			if (!(sender instanceof Player) || ((Player) sender).hasPermission("ats.help.reload")) {
				// Order matters: reloadConfig rereads config.yml, onDisable saves the list to
				// list.tmp and clears it, and onEnable restores the list and re-registers the
				// listener.
				reloadConfig();
				onDisable();
				onEnable();
				sender.sendMessage(atsHelp.msg("successReload"));
			}
			return true;
		}
		return false;
	}

	/**
	 * Turns "&" colour codes written in config into "§" codes. If the key is absent from both
	 * config and messages.yml, getString returns null and replace throws.
	 */
	public static String msg(String path) {
		return config.getString("messages." + path).replace('&', '§');
	}

	/**
	 * Prints straight to standard output rather than through the plugin logger.
	 */
	public static void Sop(String s) {
		System.out.println(s);
	}
}
