package kd.bos.entity.botp.plugin.args;

/**
 * 反写插件事件参数：构建源单内码之后
 */
public class AfterBuildSourceBillIdsEventArgs {
}
