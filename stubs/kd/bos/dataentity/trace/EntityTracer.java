/*
 * Stand-in for the platform around this library: opens entity trace spans.
 */
package kd.bos.dataentity.trace;

public class EntityTracer {

	public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
		return new EntityTraceSpan(type, name);
	}
}
