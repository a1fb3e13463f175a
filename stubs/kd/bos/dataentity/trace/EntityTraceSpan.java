/*
 * Stand-in for the platform around this library: a trace span, realtime when the system
 * property entitytrace.realtime is true; on close a realtime span logs its type, name and tags to
 * java.util.logging.
 */
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class EntityTraceSpan implements AutoCloseable {

	private static final Logger logger = Logger.getLogger(EntityTraceSpan.class.getName());

	private final String type;
	private final String name;
	private final boolean realtime = Boolean.getBoolean("entitytrace.realtime");
	private final Map<String, String> tags = new LinkedHashMap<>();

	EntityTraceSpan(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public boolean isRealtime() {
		return realtime;
	}

	public void addTag(String key, String value) {
		tags.put(key, value);
	}

	@Override
	public void close() {
		if (realtime) {
			logger.info(type + " " + name + " " + tags);
		}
	}
}
