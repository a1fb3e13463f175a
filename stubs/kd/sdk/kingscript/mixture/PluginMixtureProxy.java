/*
 * Stand-in for the platform around this library: a mixture-script plugin entry: the
 * configured class name and the function that gives a script engine for a script path.
 */
package kd.sdk.kingscript.mixture;

import java.util.function.Function;

import kd.bos.script.ScriptExecutor;

public class PluginMixtureProxy {

	private final String className;
	private final Function<String, ScriptExecutor> engine;

	public PluginMixtureProxy(String className, Function<String, ScriptExecutor> engine) {
		this.className = className;
		this.engine = engine;
	}

	public String getClassName() {
		return className;
	}

	public Function<String, ScriptExecutor> getEngine() {
		return engine;
	}
}
