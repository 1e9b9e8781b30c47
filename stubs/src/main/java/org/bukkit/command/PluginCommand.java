// A stand-in for the Bukkit server API: only the members that the plugins here call.
package org.bukkit.command;

/**
 * A command of a plugin's plugin.yml; it runs its plugin's onCommand until setExecutor binds another executor.
 */
public class PluginCommand extends Command {
	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String usage, CommandExecutor owner) {
		this.usage = usage;
		this.executor = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void execute(CommandSender sender, String label, String[] args) {
		if (!executor.onCommand(sender, this, label, args)) {
			sender.sendMessage(usage.replace("<command>", label));
		}
	}
}
