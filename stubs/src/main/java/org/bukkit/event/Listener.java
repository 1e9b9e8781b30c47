// A stand-in for the Bukkit server API: only the members that the plugins here call.
package org.bukkit.event;

public interface Listener {
}
