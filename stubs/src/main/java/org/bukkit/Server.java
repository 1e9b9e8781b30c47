// A stand-in for the Bukkit server API: only the members that the plugins here call.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
	OfflinePlayer getOfflinePlayer(String name);

	PluginManager getPluginManager();
}
