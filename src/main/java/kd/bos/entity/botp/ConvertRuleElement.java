package kd.bos.entity.botp;

/**
 * 单据转换规则
 */
public class ConvertRuleElement {
}
