/*
 * Bukkit plugin main class that keeps players' help requests in one shared static list, reloads
 * them from list.tmp at startup and writes them back at shutdown. onEnable loads list.tmp through
 * tmp_load, merges the bundled messages.yml into the config under "messages.", then registers the
 * command executors and the request listener. onDisable writes each request back as
 * status:sender:message. log appends timestamped lines to archive.log, and msg builds colour-coded
 * chat text from the config, so other classes use these static members without holding a plugin
 * reference.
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

import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class atsHelp extends JavaPlugin implements CommandExecutor {
	private static FileConfiguration config = null;
	private static FileConfiguration yaml = new YamlConfiguration();
	private static File dataFolder = null;
	private static File file = null;
	private static atsHelp instance;
	/**
	 * Shared by every caller of getList; tmp_load admits at most one entry per sender name.
	 */
	private static List<Request> list = new ArrayList<Request>();
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected static Logger log = Logger.getLogger("Minecraft");

	public void onEnable() {
		// Must be set before tmp_load runs, since tmp_load reads and then deletes this file.
		file = new File(this.getDataFolder(), "list.tmp");
		instance = this;
		dataFolder = this.getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		config = this.getConfig();
		tmp_load();
		InputStream msg_stream = this.getResource("messages.yml");
		if (msg_stream != null) {
			yaml.setDefaults(YamlConfiguration.loadConfiguration(msg_stream));
			yaml.options().copyDefaults(true);
		}
		// Each top-level key of messages.yml becomes a default under "messages.", so values the
		// server owner has already edited in config.yml are kept.
		for (String key : yaml.getKeys(false)) {
			config.addDefault("messages." + key, yaml.getString(key));
		}
		config.addDefault("commands-info-color", '2');
		config.addDefault("check-updates", true);
		config.addDefault("chat-prefix", true);
		config.options().copyDefaults(true);
		saveConfig();
		// UpdateChecker is consulted only when check-updates is true, because && stops at a false
		// first operand.
		if (config.getBoolean("check-updates") && UpdateChecker.needUpdate()) {
			Sop("The version " + this.getDescription().getVersion() + " of atsHelp is outdated, " +
					"an update to vesrion " + UpdateChecker.getVersion() + " is available.");
			Sop("Get it from: " + UpdateChecker.getLink());
		}
		this.getCommand("helpme").setExecutor(new Commands());
		this.getCommand("helpupdate").setExecutor(new Commands());
		this.getCommand("gethelp").setExecutor(new Commands());
		this.getCommand("helplist").setExecutor(new Commands());
		this.getCommand("helpdone").setExecutor(new Commands());
		this.getCommand("helpinfo").setExecutor(new Commands());
		this.getCommand("helpstatus").setExecutor(new Commands());
		this.getCommand("helpreload").setExecutor(new Commands());
		this.getCommand("helprl").setExecutor(new Commands());
		this.getCommand("helpas").setExecutor(new Commands());
		this.getServer().getPluginManager().registerEvents(new RequestSendListener(), this);
	}

	public void onDisable() {
		HandlerList.unregisterAll(this);
		dataFolder = this.getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		try {
			// tmp_load deleted the file after reading it, so these appends normally hold only the
			// requests in memory now.
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		for (Request r : list) {
			tmp_save(r.getStatus() + ":" + r.getSender() + ":" + r.getMessage());
		}
		list.clear();
	}

	/**
	 * Opens archive.log in append mode on each call, so earlier entries stay.
	 */
	public static void log(String message) {
		try {
			File saveTo = new File(dataFolder, "archive.log");
			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
			String date = df.format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(saveTo, true));
			pw.println("[" + date + "]" + " " + message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void tmp_save(String message) {
		try {
			// Appends one line per call; onDisable calls it once for each request.
			PrintWriter pw = new PrintWriter(new FileWriter(file, true));
			pw.println(message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void tmp_load() {
		int c = 0;
		try {
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = "";
				String n = "", msg = "";
				while ((line = reader.readLine()) != null) {
					EnumStatus.Status stage;
					try {
						// For "WAITING:Steve:need:help", the first field names a status, and split
						// with limit 3 keeps "need:help" intact as the message.
						stage = EnumStatus.Status.valueOf(line.split(":")[0]);
						n = line.split(":")[1];
						msg = line.split(":", 3)[2];
					} catch (Exception ex) {
						// Reached when the first field is not a status name or a field is missing:
						// "Steve:help" gives sender Steve, three fields take the sender from the
						// second field, and four or more join the remaining fields without their
						// colons.
						if (line.split(":").length == 3) {
							stage = EnumStatus.Status.WAITING;
							n = line.split(":")[1];
							msg = line.split(":")[2];
						} else if (line.split(":").length == 2) {
							stage = EnumStatus.Status.WAITING;
							n = line.split(":")[0];
							msg = line.split(":")[1];
						} else if (line.split(":").length > 3) {
							stage = EnumStatus.Status.WAITING;
							n = line.split(":")[1];
							msg = "";
							for (int i = 2; i < line.split(":").length; i++) {
								msg += line.split(":")[i];
							}
						} else {
							continue;
						}
					}
					// Keeps the first request from a sender; each later line from the same sender
					// goes to conflicts.err and is counted in c.
					boolean allow = true;
					for (Request r : list) {
						if (r.getSender().equals(n)) {
							allow = false;
						}
					}
					if (allow) {
						list.add(new Request(n, msg, stage));
					} else {
						try {
							File conflicts = new File(dataFolder, "conflicts.err");
							if (!conflicts.exists()) {
								conflicts.createNewFile();
							}
							PrintWriter pw = new PrintWriter(new FileWriter(conflicts, true));
							pw.println(stage + ":" + n + ":" + msg);
							pw.flush();
							pw.close();
							c++;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				if (c != 0) {
					log.warning("Detected " + c + " conflicts. Check it in conflicts.err file!");
				}
				reader.close();
				// Deleting the file after a load stops onDisable's appends from being added to
				// lines that were already read.
				if (!file.delete()) {
					log.warning(ChatColor.DARK_RED + "An error occured while executing file's operation. Contact the plugin administrator.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With error true, messages.errorMsg is put before the requested message; '&' in either is
	 * replaced by '§', the colour-code marker.
	 */
	public static String msg(String path, boolean error) {
		String m = "";
		if (error) {
			m += config.getString("messages.errorMsg").replace('&', '§');
		}
		m += config.getString("messages." + path).replace('&', '§');
		return m;
	}

	public static void Sop(Object o) {
		System.out.println(String.valueOf(o));
	}

	public static List<Request> getList() {
		return list;
	}

	public static atsHelp getInstance() {
		return instance;
	}
}
