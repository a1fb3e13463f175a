/*
 * Carries the target row after the excess check; the row is held by reference, and hashCode
 * combines only that row's hash through Objects.hash.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 反写插件事件参数：超额检查之后
 */
public class AfterExcessCheckEventArgs {

	private final DynamicObject targetActiveRow;

	public AfterExcessCheckEventArgs(DynamicObject targetActiveRow) {
		this.targetActiveRow = targetActiveRow;
	}

	public DynamicObject getTargetActiveRow() {
		return targetActiveRow;
	}

	@Override
	public int hashCode() {
		return Objects.hash(targetActiveRow);
	}
}
