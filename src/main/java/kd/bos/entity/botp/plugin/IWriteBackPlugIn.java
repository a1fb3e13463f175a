/*
 * Declares the callbacks a write-back plugin receives, each with an argument object that the
 * plugin can read or change. setContext is the one abstract method, and every event method
 * defaults to an empty body. BotpExample fires beforeCreateArticulationRow once per target row,
 * then fires beforeExecWriteBackRule through afterCloseRow once per row in a second pass; each
 * remaining event fires once.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.args.AfterBuildSourceBillIdsEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveTransEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;

/**
 * 反写插件接口
 * WriteBackPlugInProxy 按事件顺序调用以下方法，插件只需覆盖关心的事件
 */
public interface IWriteBackPlugIn {

	/**
	 * Receives the target type, an operation name such as "audit" in BotpExample, and the link set
	 * item; KDWriteBackPlugIn keeps all three for its getters.
	 */
	void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem);

	default void preparePropertys(PreparePropertysEventArgs e) {
	}

	default void beforeTrack(BeforeTrackEventArgs e) {
	}

	default void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {
	}

	/**
	 * Its argument holds a cancel flag that starts false and that a plugin may set.
	 */
	default void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
	}

	/**
	 * A plugin may replace the argument's value with setVal, and BotpExample reads the value back
	 * after the event.
	 */
	default void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
	}

	default void afterBuildSourceBillIds(AfterBuildSourceBillIdsEventArgs e) {
	}

	default void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
	}

	default void afterReadSourceBill(AfterReadSourceBillEventArgs e) {
	}

	default void afterCommitAmount(AfterCommitAmountEventArgs e) {
	}

	default void beforeExcessCheck(BeforeExcessCheckEventArgs e) {
	}

	default void afterExcessCheck(AfterExcessCheckEventArgs e) {
	}

	default void beforeCloseRow(BeforeCloseRowEventArgs e) {
	}

	default void afterCloseRow(AfterCloseRowEventArgs e) {
	}

	default void beforeSaveTrans(BeforeSaveTransEventArgs e) {
	}

	default void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
	}

	default void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
	}

	default void rollbackSave(RollbackSaveEventArgs e) {
	}

	default void finishWriteBack(FinishWriteBackEventArgs e) {
	}
}
