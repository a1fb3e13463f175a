package kd.bos.entity.botp.plugin.args;

/**
 * 单据转换插件事件参数：构建选单条件之后
 */
public class AfterBuildDrawFilterEventArgs {
}
