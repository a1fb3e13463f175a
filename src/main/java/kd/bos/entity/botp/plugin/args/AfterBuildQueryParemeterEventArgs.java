/*
 * Exposes the select field list by reference, so plugins add fields in place; hashCode follows the
 * list contents and changes when a field is added.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.List;
import java.util.Objects;

/**
 * 单据转换插件事件参数：构建源单取数参数之后
 */
public class AfterBuildQueryParemeterEventArgs {

	private final List<String> selectFields;

	public AfterBuildQueryParemeterEventArgs(List<String> selectFields) {
		this.selectFields = selectFields;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	@Override
	public int hashCode() {
		return Objects.hash(selectFields);
	}
}
