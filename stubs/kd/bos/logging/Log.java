/*
 * Stand-in for the platform around this library: hands errors on to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void error(Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(t), t);
	}
}
