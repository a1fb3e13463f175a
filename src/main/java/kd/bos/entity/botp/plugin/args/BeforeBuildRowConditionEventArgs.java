/*
 * Holds a row filter string that plugins may read or replace; hashCode follows the string and is
 * 31 for a null filter.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

/**
 * 单据转换插件事件参数：构建行条件之前
 */
public class BeforeBuildRowConditionEventArgs {

	private String filter;

	public BeforeBuildRowConditionEventArgs(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public int hashCode() {
		return Objects.hash(filter);
	}
}
