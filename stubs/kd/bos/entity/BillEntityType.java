/*
 * Stand-in for the platform around this library: a bill's entity type, known by its name.
 */
package kd.bos.entity;

public class BillEntityType {

	private final String name;

	public BillEntityType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
