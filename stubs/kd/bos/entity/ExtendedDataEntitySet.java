/*
 * Stand-in for the platform around this library: the bills of a conversion, grouped by
 * entity key.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {

	private final Map<String, List<ExtendedDataEntity>> entities = new LinkedHashMap<>();

	public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
		return entities.getOrDefault(entityKey, List.of()).toArray(new ExtendedDataEntity[0]);
	}

	public void AddExtendedDataEntities(String entityKey, ExtendedDataEntity... dataEntities) {
		entities.computeIfAbsent(entityKey, k -> new ArrayList<>()).addAll(Arrays.asList(dataEntities));
	}

	@Override
	public int hashCode() {
		return entities.hashCode();
	}
}
