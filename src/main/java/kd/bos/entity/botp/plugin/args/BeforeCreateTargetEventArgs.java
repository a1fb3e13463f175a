package kd.bos.entity.botp.plugin.args;

/**
 * 单据转换插件事件参数：创建目标单之前
 */
public class BeforeCreateTargetEventArgs {
}
