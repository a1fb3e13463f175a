/*
 * Holds one plugin entry of a rule: a class name, an int type and an enabled flag, each set
 * through a plain setter. BotpExample builds lists of these with its entry helper for both proxy
 * constructors.
 */
package kd.bos.entity.botp;

/**
 * 转换规则配置的一个插件<br>
 * type：0 Java 类，1 脚本，4 混合脚本
 */
public class CRPlugin {

	private String className;
	private int type;
	private boolean enabled;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
