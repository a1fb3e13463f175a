package kd.bos.entity.botp.plugin.args;

/**
 * 反写插件事件参数：保存事务之前
 */
public class BeforeSaveTransEventArgs {
}
