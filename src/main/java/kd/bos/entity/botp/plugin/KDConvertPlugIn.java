/*
 * Stores the four context values given to setContext in private fields and hands them back through
 * getters, leaving every event method at the interface's empty default. Until setContext runs,
 * each getter returns null.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;

/**
 * 单据转换插件基类：保存转换上下文，插件只需覆盖关心的事件<br>
 * 脚本插件写法：var plugin = new KDConvertPlugIn({ afterConvert: function (e) { ... } });
 */
public abstract class KDConvertPlugIn implements IConvertPlugIn {

	private ConvertOpType convertType;
	private BillEntityType srcMainType;
	private BillEntityType tgtMainType;
	private ConvertRuleElement rule;

	/**
	 * Overwrites all four fields on each call, so a later call replaces the earlier context rather
	 * than merging with it.
	 */
	@Override
	public void setContext(ConvertOpType convertType, BillEntityType srcMainType, BillEntityType tgtMainType,
			ConvertRuleElement rule) {
		this.convertType = convertType;
		this.srcMainType = srcMainType;
		this.tgtMainType = tgtMainType;
		this.rule = rule;
	}

	public ConvertOpType getConvertType() {
		return convertType;
	}

	public BillEntityType getSrcMainType() {
		return srcMainType;
	}

	@Override
	public BillEntityType getTgtMainType() {
		return tgtMainType;
	}

	public ConvertRuleElement getRule() {
		return rule;
	}
}
