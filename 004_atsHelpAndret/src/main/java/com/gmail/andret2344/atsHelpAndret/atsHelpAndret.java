/*
 * Bukkit plugin that keeps a queue of help requests, at most one per player name, in a static
 * list. Players add to it with /helpme and check it with /helpinfo. Staff page through it with
 * /helplist and close entries with /helpdone, which appends the closed entry to archive.log and
 * tells the requester if they are online. On enable the list is restored from list.tmp and any
 * missing message texts are written into the config. On disable each pending request goes back to
 * list.tmp as a "nick: message" line, and msg fetches every reply text from the config.
 */
package com.gmail.andret2344.atsHelpAndret;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 	/helpme - must have permission ats.help.ask
 * 	/helpdone - must have permission ats.help.done	- to close a processed request
 * 	/helplist - must have permission ats.help.list	- to display requests
 * 	/helpinfo - must have permission ats.help.info	- to check whether the own request is still waiting
 * */

public class atsHelpAndret extends JavaPlugin implements CommandExecutor {
	/**
	 * Set in onEnable and read by msg, so msg only works after the plugin is enabled.
	 */
	private static FileConfiguration config = null;
	private static List<Request> list = new ArrayList<Request>();
	/**
	 * Default reply texts keyed by config path; these are only used to seed the config.
	 */
	private static Map<String, String> messages = new HashMap<String, String>();
	
	@Override
	public void onEnable() {
		// Restores requests left by the last shutdown before any command can add new ones.
		tmp_load();
		config = this.getConfig();
		messages.put("messages.errorMsg", "&4Error: ");
		messages.put("messages.noPerms", "&cYou have no perms!");
		messages.put("messages.successSend", "&2Request sent! &7Keep calm.");
		messages.put("messages.oneSent", "&cYou have already sent one request, wait until administration will fix it!");
		messages.put("messages.noText", "&cWrite the request!");
		messages.put("messages.successArchivize", "&2Request archivized!");
		messages.put("messages.yourDeleted", "&3Your request has been just fixed.");
		messages.put("messages.wrongNick", "&cPleyer with specified nich doesn't requests anything!");
		messages.put("messages.noNick", "&cSpecify the players nick!");
		messages.put("messages.stillWait", "&1Your request is still waiting, keep calm.");
		messages.put("messages.noProblem", "&1You have no requested problems without fix.");
		messages.put("messages.header", "====[&2REQUESTS&r]====");
		messages.put("messages.count", "&6Count: &5%count%");
		messages.put("messages.current", "&cDisplaying &5%page%&c of &5%maxpages%&c pages.");
		messages.put("messages.pagesError", "&cThere are no %number% pages!");
        // Only absent keys get a default, so texts already edited in config.yml are kept.
        for (Map.Entry<String, String> msg : messages.entrySet()) 
        	if (config.getString(msg.getKey()) == null)
        		config.set(msg.getKey(), msg.getValue());
        saveConfig();
        this.getCommand("helpme").setExecutor(this);
	}
	
	@Override
	public void onDisable() {
        try {
			File dataFolder = getDataFolder();
			if(!dataFolder.exists()) 
				dataFolder.mkdir();
			// tmp_save appends without creating folders, so the folder and file are prepared here
			// first.
			File saveTo = new File(dataFolder, "list.tmp");
			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
		} catch (IOException ex){
			ex.printStackTrace();
		}
		// Appending is safe because tmp_load deleted the previous file at startup, so the file
		// ends up with just the current list.
		for (Request request : list)
			tmp_save(request.getSender() + ": " + request.getMessage());
	}
	
	/**
	 * Appends one line per closed request to archive.log, creating the data folder and file when
	 * needed.
	 */
	public void log(String message) {
        FileWriter fw;
		try {
			File dataFolder = getDataFolder();
			if(!dataFolder.exists()) 
				dataFolder.mkdir();
			File saveTo = new File(getDataFolder(), "archive.log");
			if (!saveTo.exists()) 
				saveTo.createNewFile();
			fw = new FileWriter(saveTo, true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void tmp_save(String message) {
		FileWriter fw;
		try {
			fw = new FileWriter(new File(getDataFolder(), "list.tmp"), true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(message);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Rebuilds the list from list.tmp, one request per line, and then deletes the file.
	 */
	public void tmp_load() {
		try {
			File file = new File(getDataFolder(), "list.tmp");
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(new File(getDataFolder(), "list.tmp")));
				String line = "";
				while((line = reader.readLine()) != null) {
					// The nick is the text before the first ": ". The message is all that follows
					// it.
					String nick = line.split(": ")[0];
					// The limit of 2 keeps later ": " inside the message, so "Steve: a: b" gives
					// nick "Steve" and message "a: b".
					String msg = line.split(": ", 2)[1];
					list.add(new Request(nick, msg));
				}
				reader.close();
				// Deleting after reading keeps the next shutdown from writing the same requests
				// twice.
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (label.equalsIgnoreCase("helpme")) {
			if (!(sender instanceof Player) || !((Player) sender).hasPermission("ats.help.ask")) {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
				return true;
			}
			if (args.length > 0) {
				// The probe request has an empty message, and because matching is by name any
				// earlier request from this player counts.
				if (!list.contains(new Request(sender.getName()))) {
					String msg = "";
					for (String arg : args)
						msg += " " + arg;
					String player = sender.getName();
					list.add(new Request(player, msg.substring(1))); //substring(1) - removes the leading space
					saveConfig();
					sender.sendMessage(msg("successSend"));
				} else
					sender.sendMessage(msg("errorMsg") + msg("oneSent"));
			} else
				sender.sendMessage(msg("errorMsg") + msg("noText"));
			return true;
		} else if (label.equalsIgnoreCase("helplist")) {
			if (sender instanceof Player)
				if (!((Player) sender).hasPermission("ats.help.list")) {
					sender.sendMessage(msg("errorMsg") + msg("noPerms"));
					return true;
				} 
			int i = 0;
			if (args.length != 0)
				try {
					// Page n starts at index 5n-5, so page 2 starts at 5; if parsing fails i stays
					// 0 and page 1 is shown after the error line.
					i = 5 * Integer.parseInt(args[0]) - 5;
				} catch (NumberFormatException ex) {
					sender.sendMessage(ChatColor.DARK_RED + ex.getMessage());
				}
			int max = i + 5;
			// Five entries per page and (list.size()-1)/5+1 pages, at least 1, so 12 requests give 3
			// pages. Page 4, page 0 and negative pages are rejected.
			if (i >= 0 && i/5+1 <= (list.size()-1)/5+1) {
				sender.sendMessage(msg("header"));
				sender.sendMessage(msg("count").replace("%count%", String.valueOf(list.size())));
				sender.sendMessage(msg("current").replace("%page%", String.valueOf(i/5+1)).replace("%maxpages%", String.valueOf((list.size()-1)/5+1)));
				// Prints at most five entries and stops at the end of the list on the last page.
				for (; i < max && i < list.size(); i++) 
					sender.sendMessage(list.get(i).getSender() + ": " + list.get(i).getMessage());
			} else 
				sender.sendMessage(msg("errorMsg") + msg("pagesError").replace("%number%", String.valueOf(i/5+1)));
			return true;
		} else if (label.equalsIgnoreCase("helpdone")) {
			if (sender instanceof Player)
				if (!((Player) sender).hasPermission("ats.help.done")) {
					sender.sendMessage(msg("errorMsg") + msg("noPerms"));
					return true;
				} 
			if (args.length > 0) 
				if (list.contains(new Request(args[0]))) {
					// indexOf matches by sender name. The log line records the requester and the message.
					log(args[0] + ": " + list.get(list.indexOf(new Request(args[0]))).getMessage());
					// remove uses the same name-only equality, so it removes this player's
					// request.
					list.remove(new Request(args[0]));
					sender.sendMessage(msg("successArchivize"));
					// The requester is told only if the server finds them online right now.
					if (Bukkit.getServer().getPlayer(args[0]) != null && Bukkit.getServer().getPlayer(args[0]).isOnline())
						Bukkit.getServer().getPlayer(args[0]).sendMessage(msg("yourDeleted"));
				} else 
					sender.sendMessage(msg("errorMsg") + msg("wrongNick"));
			else 
				sender.sendMessage(msg("errorMsg") + msg("noNick"));
			return true;
		} else if (label.equalsIgnoreCase("helpinfo")) {
			if (!(sender instanceof Player) || !((Player) sender).hasPermission("ats.help.info")) {
				sender.sendMessage(msg("errorMsg") + msg("noPerms"));
				return true;
			}
			// The player's own name is looked up, so this answers only for the sender's request.
			if (list.contains(new Request(sender.getName()))) {
					sender.sendMessage(msg("stillWait"));
				} else
					sender.sendMessage(msg("noProblem"));
			return true;
		}
		// Returning false for any other label lets Bukkit show the command's usage text.
		return false;
	}
	
	public String msg(String path) {
		// Keys are relative to "messages.", and '&' becomes '§', the colour-code prefix Bukkit
		// chat uses, so "&2Request sent!" is shown in colour.
		return config.getString("messages." + path).replace('&', '§');
	}
}
