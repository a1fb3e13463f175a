/*
 * Carries the saved source bill array; the getter returns the same array instance the constructor
 * received.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 反写插件事件参数：保存源单之后
 */
public class AfterSaveSourceBillEventArgs {

	private final DynamicObject[] srcDataEntities;

	public AfterSaveSourceBillEventArgs(DynamicObject[] srcDataEntities) {
		this.srcDataEntities = srcDataEntities;
	}

	public DynamicObject[] getSrcDataEntities() {
		return srcDataEntities;
	}
}
