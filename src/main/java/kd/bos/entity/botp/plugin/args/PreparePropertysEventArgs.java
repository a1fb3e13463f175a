package kd.bos.entity.botp.plugin.args;

/**
 * 反写插件事件参数：准备字段
 */
public class PreparePropertysEventArgs {
}
