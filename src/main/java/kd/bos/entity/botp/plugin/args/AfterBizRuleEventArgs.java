/*
 * Carries the target bill set for the after-business-rule event; the getter returns the very set
 * passed in, so plugin edits to its bills reach the caller.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * 单据转换插件事件参数：执行业务规则之后
 */
public class AfterBizRuleEventArgs {

	private final ExtendedDataEntitySet targetExtDataEntitySet;

	public AfterBizRuleEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	public ExtendedDataEntitySet getTargetExtDataEntitySet() {
		return targetExtDataEntitySet;
	}
}
