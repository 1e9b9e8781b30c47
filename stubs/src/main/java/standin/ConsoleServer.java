// A stand-in for a Bukkit server, not a Minecraft server: a console host that loads the plugin jars given as its
// arguments and reads players' actions and console commands from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Console lines: "join NAME", "quit NAME", "op NAME", "deop NAME", "NAME: TEXT" (TEXT starting with '/' runs
 * that command as NAME, any other TEXT is chat), "stop", and any other line is a console command without the
 * slash. Messages to the console are printed as they are, messages to a player as "[to NAME] message".
 */
public class ConsoleServer implements Server {
	private static final Pattern CHAT = Pattern.compile("(\\w+): (.*)");

	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, String> permissionDefaults = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	private ConsoleServer(File folder) {
		this.folder = folder;
		new File(folder, "plugins").mkdirs();
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		start(new File("").getAbsoluteFile(), new BufferedReader(new InputStreamReader(System.in)), args);
	}

	/**
	 * Starts a server in the folder with the plugin jars (or classes folders), handles the console lines until
	 * "stop" or the end of input, then disables the plugins.
	 */
	public static void start(File folder, BufferedReader in, String... jars) throws Exception {
		ConsoleServer server = new ConsoleServer(folder);
		for (String jar : jars) {
			server.load(new File(jar));
		}
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			server.handle(line.trim());
		}
		for (JavaPlugin plugin : server.plugins) {
			System.out.println("Disabling " + plugin.getDescription().getName());
			plugin.onDisable();
			HandlerList.unregisterAll(plugin);
		}
	}

	/**
	 * Loads a plugin jar (or classes folder) with a class loader of its own, registers its commands and
	 * permissions and enables it.
	 */
	private void load(File jar) throws Exception {
		PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(stream);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(folder, "plugins/" + description.getName()), loader);
		for (String name : description.getCommands().keySet()) {
			commands.putIfAbsent(name.toLowerCase(), plugin.getCommand(name));
		}
		description.getPermissions().forEach((name, permission) -> permissionDefaults.put(name,
				String.valueOf(permission.get("default"))));
		plugins.add(plugin);
		System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
		try {
			plugin.onEnable();
		} catch (RuntimeException ex) {
			System.out.println("Error occurred while enabling " + description.getName());
			ex.printStackTrace();
		}
	}

	private void handle(String line) {
		Matcher chat = CHAT.matcher(line);
		String[] words = line.split(" ");
		if (chat.matches()) {
			Player player = players.get(chat.group(1));
			String text = chat.group(2);
			if (player == null) {
				System.out.println(chat.group(1) + " is not online: join first");
			} else if (text.startsWith("/")) {
				dispatch(player, text.substring(1));
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					System.out.println("<" + player.getName() + "> " + text);
				}
			}
		} else if (words.length == 2 && words[0].matches("join|quit|op|deop")) {
			String name = words[1];
			if (words[0].equals("op")) {
				ops.add(name);
			} else if (words[0].equals("deop")) {
				ops.remove(name);
			} else if (words[0].equals("join")) {
				players.put(name, new OnlinePlayer(name));
				System.out.println(name + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(players.get(name)));
			} else if (players.containsKey(name)) {
				System.out.println(name + " left the game");
				pluginManager.callEvent(new PlayerQuitEvent(players.remove(name)));
			}
		} else if (!line.isEmpty()) {
			dispatch(console, line);
		}
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException ex) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			ex.printStackTrace();
		}
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = players.get(name);
		return player != null ? player : () -> false;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	private class OnlinePlayer implements Player {
		private final String name;

		OnlinePlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isOnline() {
			return players.get(name) == this;
		}

		public void sendMessage(String message) {
			System.out.println("[to " + name + "] " + message);
		}

		/**
		 * plugin.yml's default decides: true, op, or 'not op'; an undeclared permission is ops' only.
		 */
		public boolean hasPermission(String permission) {
			String value = permissionDefaults.getOrDefault(permission, "op");
			boolean op = ops.contains(name);
			return value.equals("true") || value.equals("op") && op || value.equals("not op") && !op;
		}
	}

	/**
	 * Loads the plugin's own classes itself before asking its parent, so that each start has fresh static fields.
	 */
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL url, ClassLoader parent) {
			super(new URL[] { url }, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					try {
						loaded = findClass(name);
					} catch (ClassNotFoundException ex) {
						return super.loadClass(name, resolve);
					}
				}
				return loaded;
			}
		}
	}
}
