/*
 * Stand-in for the platform around this library: starts timed observation records.
 */
package kd.bos.government.observe;

import java.util.Map;

public class ObserveReporter {

	public static ObserveRecord startRecord(String app, String module, String item, Object data,
			Map<String, String> labels) {
		return new ObserveRecord(app, item, labels);
	}
}
