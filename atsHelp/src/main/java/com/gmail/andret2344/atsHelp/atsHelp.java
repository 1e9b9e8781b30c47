/*
 * Main plugin class. On enable it restores saved help requests, merges message defaults into the
 * config, optionally checks for and downloads updates, binds the commands and registers the chat
 * listener. Requests live in one static list shared through getList. On disable each request is
 * appended to list.tmp as status:sender:message and the list is cleared; the next enable reads
 * that file back and deletes it. Static helpers format config messages, append timestamped archive
 * entries and print to standard output.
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

import com.gmail.andret2344.atsHelp.EnumStatus.Status;

public class atsHelp extends JavaPlugin implements CommandExecutor {

	private static FileConfiguration config = null;
	private static FileConfiguration yaml = new YamlConfiguration();
	private static File dataFolder = null;
	private static File file = null;
	private static atsHelp Instance;
	private static List<Request> list = new ArrayList<>();
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected static Logger log = Logger.getLogger("Minecraft");

	@Override
	public void onEnable() {
		
		/*
		 * Initilization
		 */
		file = new File(getDataFolder(), "list.tmp");
		// Instance is set before UpdateChecker and the listener call getInstance, and file is set
		// before tmp_load reads it.
		Instance = this;
		dataFolder = getDataFolder();
		if (!dataFolder.exists()) dataFolder.mkdir();
		config = getConfig();
		tmp_load();
		InputStream msg_stream = getResource("messages.yml");
		if (msg_stream != null) {
			yaml.setDefaults(YamlConfiguration.loadConfiguration(msg_stream));
			yaml.options().copyDefaults(true);
		}
		// Each top-level key of messages.yml becomes a messages.<key> default, so
		// msg("successSend", false) reads messages.successSend.
		for (String key : yaml.getKeys(false)) {
			config.addDefault("messages." + key, yaml.getString(key));
		}
		config.addDefault("commands-info-color", ChatColor.DARK_GREEN.getChar());
		config.addDefault("check-updates", true);
		config.addDefault("auto-download-update", true);
		config.addDefault("chat-prefix", true);
		// copyDefaults writes only the missing keys, and saveConfig stores them, so values already
		// in the config are kept.
		config.options().copyDefaults(true);
		saveConfig();

		/*
		 * Updates checking
		 */
		if (config.getBoolean("check-updates")) {
			if (UpdateChecker.needUpdate()) {
				if (config.getBoolean("auto-download-update")) {
					UpdateChecker.getFile(UpdateChecker.getLink());
				} else {
					Sop("[atsHelp] The version " + getDescription().getVersion() + " of atsHelp is outdated, " + "an update to vesrion " + UpdateChecker.getVersion()
							+ " is available.");
					Sop("[atsHelp] Get it from: " + UpdateChecker.getLink());
				}
			}
		} else {
			// Auto-download has no effect without update checking, so only a notice is printed.
			if (config.getBoolean("auto-download-update")) {
				Sop("[atsHelp] To download an update You must turn on the update checking!");
			}
		}

		/*
		 * Commands binder
		 */
		getCommand("helpme").setExecutor(new Commands());
		getCommand("helpupdate").setExecutor(new Commands());
		getCommand("gethelp").setExecutor(new Commands());
		getCommand("helplist").setExecutor(new Commands());
		getCommand("helpdone").setExecutor(new Commands());
		getCommand("helpinfo").setExecutor(new Commands());
		getCommand("helpstatus").setExecutor(new Commands());
		getCommand("helpreload").setExecutor(new Commands());
		getCommand("helprl").setExecutor(new Commands());
		getCommand("helpas").setExecutor(new Commands());
		getCommand("helpremove").setExecutor(new Commands());

		/*
		 * Listeners
		 */
		getServer().getPluginManager().registerEvents(new RequestSendListener(), this);

	}

	@Override
	public void onDisable() {
		HandlerList.unregisterAll(this);

		/*
		 * Requests saving
		 */
		dataFolder = getDataFolder();
		if (!dataFolder.exists()) dataFolder.mkdir();
		try {
			if (!file.exists()) file.createNewFile();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Lines are appended, which is why tmp_load deletes the file after reading it.
		for (Request r : list) {
			tmp_save(r.getStatus() + ":" + r.getSender() + ":" + r.getMessage());
		}
		list.clear();
		
	}
	
	/*
	 * Logs the message into archive.log file
	 */
	public static void log(String message) {

		try {
			File saveTo = new File(dataFolder, "archive.log");
			if (!saveTo.exists()) saveTo.createNewFile();

			String date = df.format(new Date());

			// FileWriter in append mode keeps earlier archive entries; each new line gets a
			// [yyyy-MM-dd HH:mm:ss] prefix.
			PrintWriter pw = new PrintWriter(new FileWriter(saveTo, true));
			pw.println("[" + date + "]" + " " + message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Saves list after shutting down the server
	 */
	public void tmp_save(String message) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(file, true));
			pw.println(message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Loads list after enabling the server
	 */
	public void tmp_load() {
		int c = 0;
		try {
			if (!file.exists()) return;
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = "";
			while ((line = reader.readLine()) != null) {

				Status stage;
				String nick;
				String msg;

				// split with limit 3 keeps colons inside the message: "WAITING:Steve:a:b" gives
				// sender Steve and message "a:b".
				try {

					stage = Status.valueOf(line.split(":")[0]);
					nick = line.split(":")[1];
					msg = line.split(":", 3)[2];

				} catch (Exception ex) {
					// Lines whose first field is not a Status name fall back to WAITING.
					// "Steve:help" is read as sender Steve with message help. With three fields
					// the first is ignored. With more than three, the extra fields are joined
					// without colons.
					if (line.split(":").length == 3) {

						stage = Status.WAITING;
						nick = line.split(":")[1];
						msg = line.split(":")[2];

					} else if (line.split(":").length == 2) {

						stage = Status.WAITING;
						nick = line.split(":")[0];
						msg = line.split(":")[1];

					} else if (line.split(":").length > 3) {

						stage = Status.WAITING;
						nick = line.split(":")[1];
						msg = "";
						for (int i = 2; i < line.split(":").length; i++) {
							msg += line.split(":")[i];
						}

					} else {
						continue;
					}
				}

				// A sender already in the list is not added again; the duplicate line is appended
				// to conflicts.err and counted for the warning below.
				boolean allow = true;
				for (Request r : list) {
					if (r.getSender().equals(nick)) {
						allow = false;
					}
				}
				if (allow) {
					list.add(new Request(nick, msg, stage));
				} else {
					try {
						File conflicts = new File(dataFolder, "conflicts.err");
						if (!conflicts.exists()) conflicts.createNewFile();
						PrintWriter pw = new PrintWriter(new FileWriter(conflicts, true));
						pw.println(stage + ":" + nick + ":" + msg);
						pw.flush();
						pw.close();
						c++;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			if (c != 0) log.warning("Detected " + c + " conflicts. Check it in conflicts.err file!");
			reader.close();

			// Removed after reading so that the requests saved at the next disable are not
			// appended after these stale lines.
			if (!file.delete()) log.warning(ChatColor.DARK_RED + "An error occured while executing file's operation. Contact the plugin administrator.");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the messages.<path> text, prefixed by messages.errorMsg when error is true, with '&'
	 * turned into '§' so colour codes such as "&c" display; config must already have been set by
	 * onEnable.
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
		return Instance;
	}

	public static String getVersion() {
		return Instance.getDescription().getVersion();
	}

}
