/*
 * Stand-in for the platform around this library: a timed observation record; on close it logs
 * to java.util.logging when its cost is over the threshold.
 */
package kd.bos.government.observe;

import java.util.Map;
import java.util.logging.Logger;

public class ObserveRecord implements AutoCloseable {

	private static final Logger logger = Logger.getLogger(ObserveRecord.class.getName());

	private final String app;
	private final String item;
	private final Map<String, String> labels;
	private final long start = System.nanoTime();
	private long costThreshold;

	ObserveRecord(String app, String item, Map<String, String> labels) {
		this.app = app;
		this.item = item;
		this.labels = labels;
	}

	public void setCostThreshold(long costThreshold) {
		this.costThreshold = costThreshold;
	}

	@Override
	public void close() {
		long cost = (System.nanoTime() - start) / 1_000_000;
		if (cost > costThreshold) {
			logger.info(app + " " + item + " " + labels + " cost " + cost + " ms");
		}
	}
}
