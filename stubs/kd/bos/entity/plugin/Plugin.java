/*
 * Stand-in for the platform around this library: a KingScript switch is on when the system
 * property kingscript.<key> is true.
 */
package kd.bos.entity.plugin;

public class Plugin {

	public static boolean enableKingScript(String key) {
		return Boolean.getBoolean("kingscript." + key);
	}
}
