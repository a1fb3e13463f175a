/*
 * Stand-in for the platform around this library: runs a mixture script <className>.js and
 * returns what it bound as plugin.
 */
package kd.sdk.kingscript.mixture;

public class MixtureFactory {

	public static Object createMixtureProxy(PluginMixtureProxy proxy) {
		return proxy.getEngine().apply(proxy.getClassName() + ".js").getContext().get("plugin");
	}
}
