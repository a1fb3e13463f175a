/*
 * Carries the row before its link row is created; the field is named activeRow, unlike the
 * targetActiveRow of the other per-row write-back events.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 反写插件事件参数：创建关联行之前
 */
public class BeforeCreateArticulationRowEventArgs {

	private final DynamicObject activeRow;

	public BeforeCreateArticulationRowEventArgs(DynamicObject activeRow) {
		this.activeRow = activeRow;
	}

	public DynamicObject getActiveRow() {
		return activeRow;
	}

	@Override
	public int hashCode() {
		return Objects.hash(activeRow);
	}
}
