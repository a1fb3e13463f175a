/*
 * Writes rows of a conversion plugin report: each builder method turns one event's argument into a
 * content value and hands it to addRow. addRow writes a row of class name, event name, changed
 * flag and content text. The builders never create templates, so a row is written only when the
 * map already holds a template under the plugin's class name. addTableHead gives a new template
 * the matching four-column header, and ReportWriteBackPluginBuild reuses both it and the
 * package-level addRow.
 */
package kd.bos.entity.botp.report;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.IConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.report.ReportCotentTemplate;

/**
 * 单据转换插件执行报告<br>
 * 每次调用向插件类名对应的报告模板写一行：插件、事件、参数是否被插件修改、参数内容；
 * 没有模板的插件（不是规则配置的 Java 类插件）不写
 */
public class ReportConvertPluginBuild {

	/**
	 * Adds the header row and returns the same template, so the call can wrap a constructor call
	 * inline, as ReportWriteBackPluginBuild does.
	 */
	public static ReportCotentTemplate addTableHead(ReportCotentTemplate template) {
		template.addRow("plugin", "event", "changed", "content");
		return template;
	}

	public static void beforeBuildRowConditionBulid(IConvertPlugIn plugIn, String className,
			BeforeBuildRowConditionEventArgs e, Map<String, ReportCotentTemplate> map, boolean changed) {
		addRow(map, className, "beforeBuildRowCondition", changed, e::getFilter);
	}

	public static void beforeBuildGroupModeBuild(IConvertPlugIn plugIn, String className,
			BeforeBuildGroupModeEventArgs e, Map<String, ReportCotentTemplate> map, boolean changed) {
		addRow(map, className, "beforeBuildGroupMode", changed, e::getGroupFields);
	}

	public static void afterBuildQueryParemeterBulid(IConvertPlugIn plugIn, String className,
			AfterBuildQueryParemeterEventArgs e, Map<String, ReportCotentTemplate> map, boolean changed) {
		addRow(map, className, "afterBuildQueryParemeter", changed, e::getSelectFields);
	}

	public static void beforeGetSourceDataBulid(IConvertPlugIn plugIn, String className,
			BeforeGetSourceDataEventArgs e, Map<String, ReportCotentTemplate> map, boolean changed) {
		addRow(map, className, "beforeGetSourceData", changed, e::getFilter);
	}

	public static void afterGetSourceDataBulid(IConvertPlugIn plugIn, String className,
			AfterGetSourceDataEventArgs e, Map<String, ReportCotentTemplate> map, boolean changed) {
		addRow(map, className, "afterGetSourceData", changed, e::getSourceRows);
	}

	/**
	 * 内容为目标数据包中属于该插件目标单的数据
	 */
	public static void beforeCreateLinkBuild(IConvertPlugIn plugIn, String className, BeforeCreateLinkEventArgs e,
			Map<String, ReportCotentTemplate> map, boolean changed) {
		// The content is the list of data entities of the bills stored under the plugin's target
		// type name. For a KDConvertPlugIn, setContext must have run first, or getName is called
		// on null.
		addRow(map, className, "beforeCreateLink", changed, () -> Arrays
				.stream(e.getTargetExtDataEntitySet().FindByEntityKey(plugIn.getTgtMainType().getName()))
				.map(ExtendedDataEntity::getDataEntity).toList());
	}

	/**
	 * Takes the content as a Supplier, so the argument is read, and the beforeCreateLink list
	 * built, only when a template exists for the class. With no template, nothing is evaluated and
	 * nothing is written.
	 */
	private static void addRow(Map<String, ReportCotentTemplate> map, String className, String eventName,
			boolean changed, Supplier<Object> content) {
		ReportCotentTemplate template = map.get(className);
		if (template != null) {
			addRow(template, className, eventName, changed, content.get());
		}
	}

	static void addRow(ReportCotentTemplate template, String className, String eventName, boolean changed,
			Object content) {
		// Content passes through String.valueOf, so a list prints as its toString and null prints
		// as "null"; the changed flag prints as "true" or "false".
		template.addRow(className, eventName, String.valueOf(changed), String.valueOf(content));
	}
}
