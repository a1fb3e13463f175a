/*
 * Holds a replaceable write value; hashCode follows BigDecimal's hash, which counts scale, so
 * rounding 1.6 to 2 changes it.
 */
package kd.bos.entity.botp.plugin.args;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * 反写插件事件参数：计算反写值之后
 */
public class AfterCalcWriteValueEventArgs {

	private BigDecimal val;

	public AfterCalcWriteValueEventArgs(BigDecimal val) {
		this.val = val;
	}

	public BigDecimal getVal() {
		return val;
	}

	public void setVal(BigDecimal val) {
		this.val = val;
	}

	@Override
	public int hashCode() {
		return Objects.hash(val);
	}
}
