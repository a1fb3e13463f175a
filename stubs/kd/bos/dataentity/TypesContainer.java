/*
 * Stand-in for the platform around this library: creates plugin instances by class name.
 */
package kd.bos.dataentity;

public class TypesContainer {

	public static Object createInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(className, e);
		}
	}
}
