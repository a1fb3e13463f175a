/*
 * Holds a cancel flag that is false by default; hashCode is 31 plus Boolean's hash, which gives
 * 1268 when false and 1262 when true.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

/**
 * 反写插件事件参数：执行反写规则之前
 */
public class BeforeExecWriteBackRuleEventArgs {

	private boolean cancel;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@Override
	public int hashCode() {
		return Objects.hash(cancel);
	}
}
