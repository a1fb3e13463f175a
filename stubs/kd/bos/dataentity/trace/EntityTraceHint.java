/*
 * Stand-in for the platform around this library: a hint given when a trace span is created.
 */
package kd.bos.dataentity.trace;

public class EntityTraceHint {

	public EntityTraceHint(boolean hint) {
	}
}
