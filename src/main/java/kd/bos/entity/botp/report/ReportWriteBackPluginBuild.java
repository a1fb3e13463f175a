/*
 * Writes rows of a write-back plugin report into templates it creates on first use, each seeded
 * with the four-column header from ReportConvertPluginBuild.addTableHead. Most events go into a
 * two-level map from class name to event name to template, so each plugin class gets one template
 * per event. beforeExecWriteBackRule and beforeSaveSourceBill instead use a flat map keyed by
 * class name alone. Unlike the conversion report, every call writes a row, because a missing
 * template is created rather than skipped.
 */
package kd.bos.entity.botp.report;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.report.ReportCotentTemplate;

/**
 * 反写插件执行报告<br>
 * 每次调用写一行：插件、事件、参数是否被插件修改、参数内容；
 * 模板按插件类名（及事件名）存放，首次使用时创建并写入表头
 */
public class ReportWriteBackPluginBuild {

	public static void beforeCreateArticulationRowBulid(String className, BeforeCreateArticulationRowEventArgs e,
			Map<String, Map<String, ReportCotentTemplate>> map, boolean changed) {
		addRow(map, className, "beforeCreateArticulationRow", changed, e.getActiveRow());
	}

	public static void beforeExecWriteBackRuleBulid(String className, BeforeExecWriteBackRuleEventArgs e,
			Map<String, ReportCotentTemplate> map, boolean changed) {
		// The content is the cancel flag, written as "true" or "false"; every row of a class goes
		// into that class's single template in the flat map.
		ReportConvertPluginBuild.addRow(template(map, className), className, "beforeExecWriteBackRule", changed,
				e.isCancel());
	}

	public static void afterCalcWriteValueBulid(String className, AfterCalcWriteValueEventArgs e,
			Map<String, Map<String, ReportCotentTemplate>> map, boolean changed) {
		addRow(map, className, "afterCalcWriteValue", changed, e.getVal());
	}

	public static void afterCommitAmountBuild(String className, AfterCommitAmountEventArgs e,
			Map<String, Map<String, ReportCotentTemplate>> map, boolean changed) {
		addRow(map, className, "afterCommitAmount", changed, e.getTargetActiveRow());
	}

	public static void beforeExcessCheckBuild(String className, BeforeExcessCheckEventArgs e,
			Map<String, Map<String, ReportCotentTemplate>> map, boolean changed) {
		addRow(map, className, "beforeExcessCheck", changed, e.getTargetActiveRow());
	}

	public static void afterExcessCheckBuild(String className, AfterExcessCheckEventArgs e,
			Map<String, Map<String, ReportCotentTemplate>> map, boolean changed) {
		addRow(map, className, "afterExcessCheck", changed, e.getTargetActiveRow());
	}

	public static void beforeCloseRowBuild(String className, BeforeCloseRowEventArgs e,
			Map<String, Map<String, ReportCotentTemplate>> map, boolean changed) {
		addRow(map, className, "beforeCloseRow", changed, e.getTargetActiveRow());
	}

	public static void afterCloseRowBuild(String className, AfterCloseRowEventArgs e,
			Map<String, Map<String, ReportCotentTemplate>> map, boolean changed) {
		addRow(map, className, "afterCloseRow", changed, e.getTargetActiveRow());
	}

	public static void beforeSaveSourceBillBuild(String className, BeforeSaveSourceBillEventArgs e,
			Map<String, ReportCotentTemplate> map, boolean changed) {
		// Arrays.toString lists each bill's own text, whereas passing the array directly would
		// print only its type and identity hash.
		ReportConvertPluginBuild.addRow(template(map, className), className, "beforeSaveSourceBill", changed,
				Arrays.toString(e.getSrcDataEntities()));
	}

	private static void addRow(Map<String, Map<String, ReportCotentTemplate>> map, String className,
			String eventName, boolean changed, Object content) {
		// Example: the first afterCalcWriteValue call for a class creates
		// map[class]["afterCalcWriteValue"] with its header, and each of two calls appends one
		// row, leaving three rows in all.
		ReportCotentTemplate template = template(map.computeIfAbsent(className, k -> new HashMap<>()), eventName);
		ReportConvertPluginBuild.addRow(template, className, eventName, changed, content);
	}

	private static ReportCotentTemplate template(Map<String, ReportCotentTemplate> map, String key) {
		// computeIfAbsent writes the header only when the template is created, so later calls for
		// the same key append rows under one header.
		return map.computeIfAbsent(key, k -> ReportConvertPluginBuild.addTableHead(new ReportCotentTemplate()));
	}
}
