package kd.bos.entity.botp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.CRPlugin;

/**
 * Helpers shared by both proxies' tests.
 */
final class ProxyTests {

	static CRPlugin entry(String className, int type, boolean enabled) {
		CRPlugin plugin = new CRPlugin();
		plugin.setClassName(className);
		plugin.setType(type);
		plugin.setEnabled(enabled);
		return plugin;
	}

	/**
	 * A plugin that logs "name:method" for every call it gets; the one named "thrower" then throws.
	 */
	static <T> T recorder(Class<T> type, String name, List<String> log) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(plugin, method, args) -> switch (method.getName()) {
				case "equals" -> plugin == args[0];
				case "hashCode" -> System.identityHashCode(plugin);
				case "toString" -> name;
				default -> {
					log.add(name + ":" + method.getName());
					if ("thrower".equals(name)) {
						throw new IllegalStateException(name);
					}
					yield null;
				}
				}));
	}

	/**
	 * Every fire method of the proxy reaches its hook on both plugins; with a throwing plugin put
	 * between them, the event stops there.
	 */
	static <T> void assertEveryEventReachesEveryPluginUntilOneThrows(Object proxy, Class<T> type, List<T> plugIns,
			int events) {
		List<String> log = new ArrayList<>();
		plugIns.addAll(List.of(recorder(type, "a", log), recorder(type, "b", log)));
		assertEquals(events, fireEach(proxy, (hook, fire) -> {
			log.clear();
			fire.run();
			assertEquals(List.of("a:" + hook, "b:" + hook), log);
		}));

		plugIns.add(1, recorder(type, "thrower", log));
		fireEach(proxy, (hook, fire) -> {
			log.clear();
			assertThrows(IllegalStateException.class, fire::run);
			assertEquals(List.of("a:" + hook, "thrower:" + hook), log);
		});
	}

	/**
	 * Hands every fire method of the proxy to check, with the hook it should reach and a call of it
	 * on fresh args; returns how many there are.
	 */
	private static int fireEach(Object proxy, BiConsumer<String, Runnable> check) {
		int count = 0;
		for (Method fire : proxy.getClass().getMethods()) {
			if (!fire.getName().startsWith("fire")) {
				continue;
			}
			Constructor<?> constructor = fire.getParameterTypes()[0].getConstructors()[0];
			String event = constructor.getDeclaringClass().getSimpleName().replace("EventArgs", "");
			check.accept(Character.toLowerCase(event.charAt(0)) + event.substring(1), () -> {
				try {
					fire.invoke(proxy, constructor.newInstance(
							Arrays.stream(constructor.getParameterTypes()).map(ProxyTests::value).toArray()));
				} catch (InvocationTargetException e) {
					throw (RuntimeException) e.getCause();
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			});
			count++;
		}
		return count;
	}

	private static Object value(Class<?> type) {
		if (type == String.class) {
			return "";
		} else if (type == List.class) {
			return new ArrayList<>();
		} else if (type == BigDecimal.class) {
			return BigDecimal.ONE;
		} else if (type == DynamicObject.class) {
			return new DynamicObject(1, null);
		} else if (type == DynamicObject[].class) {
			return new DynamicObject[0];
		}
		return new ExtendedDataEntitySet();
	}

	/**
	 * Collects, and keeps off the console, what the class's logger logs until the list is handed
	 * to release.
	 */
	static List<LogRecord> capture(Class<?> type) {
		List<LogRecord> records = new ArrayList<>();
		Logger.getLogger(type.getName()).setFilter(record -> !records.add(record));
		return records;
	}

	static void release(Class<?> type) {
		Logger.getLogger(type.getName()).setFilter(null);
	}
}
