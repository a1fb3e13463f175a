/*
 * Declares the callbacks a conversion plugin receives, one per event, each taking an argument
 * object that the plugin may read or change in place. Only setContext and getTgtMainType must be
 * implemented, and every event method defaults to doing nothing, so an implementation overrides
 * only the events it uses. The order of the declarations is not the order BotpExample fires them
 * in: it fires afterBuildDrawFilter straight after afterBuildRowCondition, and afterBizRule before
 * afterConvert.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.args.AfterBizRuleEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

/**
 * 单据转换插件接口
 * ConvertPlugInProxy 按事件顺序调用以下方法，插件只需覆盖关心的事件
 */
public interface IConvertPlugIn {

	void setContext(ConvertOpType convertType, BillEntityType srcMainType, BillEntityType tgtMainType,
			ConvertRuleElement rule);

	/**
	 * ReportConvertPluginBuild.beforeCreateLinkBuild calls getName on this result to pick the
	 * plugin's target bills, so it must not be null when that report row is written.
	 */
	BillEntityType getTgtMainType();

	default void initVariable(InitVariableEventArgs e) {
	}

	/**
	 * The argument carries a settable filter, and a plugin that sets it replaces the incoming
	 * text.
	 */
	default void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
	}

	default void afterBuildRowCondition(AfterBuildRowConditionEventArgs e) {
	}

	default void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
	}

	default void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
	}

	default void beforeGetSourceData(BeforeGetSourceDataEventArgs e) {
	}

	default void afterGetSourceData(AfterGetSourceDataEventArgs e) {
	}

	default void beforeCreateTarget(BeforeCreateTargetEventArgs e) {
	}

	default void afterCreateTarget(AfterCreateTargetEventArgs e) {
	}

	default void afterFieldMapping(AfterFieldMappingEventArgs e) {
	}

	default void beforeCreateLink(BeforeCreateLinkEventArgs e) {
	}

	default void afterCreateLink(AfterCreateLinkEventArgs e) {
	}

	default void afterConvert(AfterConvertEventArgs e) {
	}

	default void afterBizRule(AfterBizRuleEventArgs e) {
	}

	default void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
	}
}
