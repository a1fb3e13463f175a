/*
 * Carries the target row by reference before the excess check, so a field set here, as
 * RoundWriteBackPlugIn sets checked, stays on the row.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 反写插件事件参数：超额检查之前
 */
public class BeforeExcessCheckEventArgs {

	private final DynamicObject targetActiveRow;

	public BeforeExcessCheckEventArgs(DynamicObject targetActiveRow) {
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
