/*
 * Exposes the group field list by reference so plugins can edit it in place; hashCode follows the
 * list contents.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.List;
import java.util.Objects;

/**
 * 单据转换插件事件参数：构建分单方式之前
 */
public class BeforeBuildGroupModeEventArgs {

	private final List<String> groupFields;

	public BeforeBuildGroupModeEventArgs(List<String> groupFields) {
		this.groupFields = groupFields;
	}

	public List<String> getGroupFields() {
		return groupFields;
	}

	@Override
	public int hashCode() {
		return Objects.hash(groupFields);
	}
}
