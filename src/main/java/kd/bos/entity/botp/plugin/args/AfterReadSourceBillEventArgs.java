/*
 * Carries the source bill array just read; the getter returns that array itself, so changes to its
 * elements are shared with the caller.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 反写插件事件参数：读取源单之后
 */
public class AfterReadSourceBillEventArgs {

	private final DynamicObject[] srcDataEntities;

	public AfterReadSourceBillEventArgs(DynamicObject[] srcDataEntities) {
		this.srcDataEntities = srcDataEntities;
	}

	public DynamicObject[] getSrcDataEntities() {
		return srcDataEntities;
	}
}
