/*
 * Records player joins and quits as timestamped lines appended to a log file in the plugin's data
 * folder. onEnable must run first: it creates the folder and file, stores the file in a static
 * field and registers this instance as the listener. The two handlers share that field and the
 * static date format. Each event opens the file, appends one line and closes it.
 */
package com.gmail.andret2344.atsLoginLogs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * LoginLogs logs players joining and leaving your server.
 */
public class atsLoginLogs extends JavaPlugin implements Listener {
    private static File file;
    private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void onEnable() {
        String filePath = getDataFolder().getAbsolutePath();
        String fileName = "logs.log";
        // mkdirs also creates missing parent folders, and the file cannot be created below without
        // its folder.
        if (!new File(filePath).exists()) {// dir doesnt exist
            new File(filePath).mkdirs();
        }
        file = new File(filePath, fileName);
        if (!file.exists()) {// file doesnt exist
            try {
                // On failure the stack trace is printed and enabling continues.
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) throws IOException {
        String date = df.format(new Date());
        // The true argument opens the file in append mode, so earlier entries are kept.
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
        writer.append("[" + date + "] " + e.getPlayer().getName() + " joined\n");
        writer.flush();
        writer.close();
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) throws IOException {
        String date = df.format(new Date());
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
        writer.append("[" + date + "] " + e.getPlayer().getName() + " quit\n");
        writer.flush();
        writer.close();
    }
}
