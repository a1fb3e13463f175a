/*
 * Carries the target row after its amount is committed; the getter returns the row passed in, and
 * hashCode derives from that row's own hash.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 反写插件事件参数：提交数量之后
 */
public class AfterCommitAmountEventArgs {

	private final DynamicObject targetActiveRow;

	public AfterCommitAmountEventArgs(DynamicObject targetActiveRow) {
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
