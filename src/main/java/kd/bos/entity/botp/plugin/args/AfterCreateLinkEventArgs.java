/*
 * Carries the target bill set after links are recorded; the getter returns the same set object the
 * constructor received.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * 单据转换插件事件参数：记录关联关系之后
 */
public class AfterCreateLinkEventArgs {

	private final ExtendedDataEntitySet targetExtDataEntitySet;

	public AfterCreateLinkEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	public ExtendedDataEntitySet getTargetExtDataEntitySet() {
		return targetExtDataEntitySet;
	}
}
