/*
 * Stand-in for the platform around this library: runs JavaScript on Nashorn. begin() starts a
 * run with fresh bindings and applies the init step; exec() evaluates a script in that run.
 */
package kd.bos.script;

import java.util.function.Consumer;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import jdk.dynalink.beans.StaticClass;

public class ScriptExecutor {

	private static final ThreadLocal<ScriptExecutor> current = ThreadLocal.withInitial(ScriptExecutor::new);

	private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
	private Consumer<Context> initializer = ctx -> {
	};
	private Context context;

	public static ScriptExecutor getOrCreate() {
		return current.get();
	}

	public void init(Consumer<Context> initializer) {
		this.initializer = initializer;
	}

	public void begin() {
		context = new Context(engine.createBindings());
		initializer.accept(context);
	}

	public void exec(String script) {
		try {
			engine.eval(script, context.bindings);
		} catch (ScriptException e) {
			throw new IllegalStateException(e);
		}
	}

	public Context getContext() {
		return context;
	}

	public void end() {
		context = null;
	}

	/**
	 * The bindings of one run.
	 */
	public static class Context {

		private final Bindings bindings;

		Context(Bindings bindings) {
			this.bindings = bindings;
		}

		/**
		 * Binds each class under its simple name, so that a script can say new KDConvertPlugIn({...}).
		 */
		public void require(String... classNames) {
			for (String className : classNames) {
				try {
					Class<?> type = Class.forName(className);
					bindings.put(type.getSimpleName(), StaticClass.forClass(type));
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(className, e);
				}
			}
		}

		public Object get(String name) {
			return bindings.get(name);
		}
	}
}
