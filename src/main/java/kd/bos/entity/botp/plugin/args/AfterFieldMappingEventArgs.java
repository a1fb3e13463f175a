/*
 * Carries the target bill set after field mapping; it is held by reference, so any mapped value a
 * plugin adjusts lands in the caller's bills.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * 单据转换插件事件参数：字段映射之后
 */
public class AfterFieldMappingEventArgs {

	private final ExtendedDataEntitySet targetExtDataEntitySet;

	public AfterFieldMappingEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	public ExtendedDataEntitySet getTargetExtDataEntitySet() {
		return targetExtDataEntitySet;
	}
}
