/*
 * Carries the target bill set just after the target bills are created; plugins get the
 * constructor's set itself, not a copy.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * 单据转换插件事件参数：创建目标单之后
 */
public class AfterCreateTargetEventArgs {

	private final ExtendedDataEntitySet targetExtDataEntitySet;

	public AfterCreateTargetEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	public ExtendedDataEntitySet getTargetExtDataEntitySet() {
		return targetExtDataEntitySet;
	}
}
