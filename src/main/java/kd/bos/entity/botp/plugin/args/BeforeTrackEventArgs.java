package kd.bos.entity.botp.plugin.args;

/**
 * 反写插件事件参数：跟踪之前
 */
public class BeforeTrackEventArgs {
}
