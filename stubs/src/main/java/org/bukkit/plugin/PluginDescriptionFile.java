// A stand-in for the Bukkit server API: only the members that the plugins here call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plugin.yml of a plugin: name, main, version, commands and permissions.
 */
public class PluginDescriptionFile {
	private final YamlConfiguration yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = YamlConfiguration.loadConfiguration(stream);
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	public Map<String, Map<String, Object>> getCommands() {
		return section("commands");
	}

	public Map<String, Map<String, Object>> getPermissions() {
		return section("permissions");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Object>> section(String path) {
		Object section = yaml.get(path);
		return section instanceof Map ? (Map<String, Map<String, Object>>) section : Collections.emptyMap();
	}
}
