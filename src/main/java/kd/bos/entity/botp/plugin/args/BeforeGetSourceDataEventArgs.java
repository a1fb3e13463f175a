/*
 * Holds the source data filter that a plugin may read or replace; BotpExample starts it as "billno
 * like 'SO%'".
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

/**
 * 单据转换插件事件参数：取源单数据之前
 */
public class BeforeGetSourceDataEventArgs {

	private String filter;

	public BeforeGetSourceDataEventArgs(String filter) {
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
