/*
 * Stand-in for the platform around this library: a data row with a primary key, an optional
 * parent row and named values. Its hash and text are those of the values only.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

	private final Object pkValue;
	private final DynamicObject parent;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(Object pkValue, DynamicObject parent) {
		this.pkValue = pkValue;
		this.parent = parent;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public Object getParent() {
		return parent;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
