/*
 * Carries the fetched source rows by reference; hashCode is Objects.hash over the list, so it
 * follows the hashes of the list's elements.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据转换插件事件参数：取源单数据之后
 */
public class AfterGetSourceDataEventArgs {

	private final List<DynamicObject> sourceRows;

	public AfterGetSourceDataEventArgs(List<DynamicObject> sourceRows) {
		this.sourceRows = sourceRows;
	}

	public List<DynamicObject> getSourceRows() {
		return sourceRows;
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourceRows);
	}
}
