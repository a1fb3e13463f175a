package kd.bos.entity.botp.plugin.args;

/**
 * 单据转换插件事件参数：初始化变量
 */
public class InitVariableEventArgs {
}
