/*
 * Carries the target bill set by reference before links are recorded, so values a plugin sets
 * here, such as PriceConvertPlugIn's amounts, stay on the bills; hashCode derives from the set's
 * own hash.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * 单据转换插件事件参数：记录关联关系之前
 */
public class BeforeCreateLinkEventArgs {

	private final ExtendedDataEntitySet targetExtDataEntitySet;

	public BeforeCreateLinkEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	public ExtendedDataEntitySet getTargetExtDataEntitySet() {
		return targetExtDataEntitySet;
	}

	@Override
	public int hashCode() {
		return Objects.hash(targetExtDataEntitySet);
	}
}
