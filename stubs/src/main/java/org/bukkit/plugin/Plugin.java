// Stand-in for Bukkit's Plugin: what other code asks of a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();
}
