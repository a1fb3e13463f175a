package kd.bos.entity.botp.plugin.args;

/**
 * 反写插件事件参数：回滚保存
 */
public class RollbackSaveEventArgs {
}
