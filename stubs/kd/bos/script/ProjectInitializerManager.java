/*
 * Stand-in for the platform around this library: gives a script engine that has already run
 * the classpath resource at the script path.
 */
package kd.bos.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class ProjectInitializerManager {

	public static ScriptExecutor getEngineAutoDebug(String scriptPath) {
		ScriptExecutor executor = new ScriptExecutor();
		executor.begin();
		try (InputStream in = ProjectInitializerManager.class.getClassLoader().getResourceAsStream(scriptPath)) {
			executor.exec(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return executor;
	}
}
