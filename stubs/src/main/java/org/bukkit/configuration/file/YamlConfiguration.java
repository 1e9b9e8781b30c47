// A stand-in for the Bukkit server API: only the members that the plugins here call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(InputStream stream) {
		return load(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	/**
	 * Reads a YAML file; a file that is missing gives an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.exists()) {
			return new YamlConfiguration();
		}
		try (InputStream stream = new FileInputStream(file)) {
			return loadConfiguration(stream);
		} catch (IOException ex) {
			ex.printStackTrace();
			return new YamlConfiguration();
		}
	}

	private static YamlConfiguration load(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		// Malformed YAML throws here in this stub, and the File overload catches only IOException.
		// Bukkit instead logs the error and returns an empty configuration.
		Map<String, Object> loaded = new Yaml().load(reader);
		if (loaded != null) {
			config.values = loaded;
		}
		return config;
	}

	public void save(File file) throws IOException {
		copyDefaults();
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}
}
