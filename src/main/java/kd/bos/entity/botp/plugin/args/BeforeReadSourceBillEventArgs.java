package kd.bos.entity.botp.plugin.args;

/**
 * 反写插件事件参数：读取源单之前
 */
public class BeforeReadSourceBillEventArgs {
}
