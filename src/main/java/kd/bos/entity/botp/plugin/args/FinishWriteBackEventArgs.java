package kd.bos.entity.botp.plugin.args;

/**
 * 反写插件事件参数：反写完成
 */
public class FinishWriteBackEventArgs {
}
