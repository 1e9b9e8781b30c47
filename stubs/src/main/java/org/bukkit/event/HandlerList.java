// A stand-in for the Bukkit server API: only the members that the plugins here call.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class HandlerList {
	public static void unregisterAll(JavaPlugin plugin) {
		Bukkit.getPluginManager().unregisterAll(plugin);
	}
}
