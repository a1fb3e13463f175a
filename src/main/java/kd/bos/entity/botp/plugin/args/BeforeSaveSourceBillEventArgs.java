/*
 * Carries the source bill array before saving; hashCode uses Arrays.hashCode, so it follows the
 * elements rather than the array's identity, and it is 0 for a null array.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 反写插件事件参数：保存源单之前
 */
public class BeforeSaveSourceBillEventArgs {

	private final DynamicObject[] srcDataEntities;

	public BeforeSaveSourceBillEventArgs(DynamicObject[] srcDataEntities) {
		this.srcDataEntities = srcDataEntities;
	}

	public DynamicObject[] getSrcDataEntities() {
		return srcDataEntities;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(srcDataEntities);
	}
}
