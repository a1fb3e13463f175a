/*
 * Plays the host's part, the platform's conversion and write-back services, for both proxies:
 * builds each proxy from a rule's plugin entries, fires every event in the order a run fires
 * them, then prints what the plugins changed and the plugin execution report.
 */
package example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.ConvertPlugInProxy;
import kd.bos.entity.botp.plugin.KDConvertPlugIn;
import kd.bos.entity.botp.plugin.KDWriteBackPlugIn;
import kd.bos.entity.botp.plugin.WriteBackPlugInProxy;
import kd.bos.entity.botp.plugin.args.*;
import kd.bos.entity.report.ReportCotentTemplate;

/**
 * Everything runs from main on one thread: convert and writeBack each build their own proxy, fire
 * events against local argument objects, then read those same objects back to show what the
 * plugins did.
 */
public class BotpExample {

	/**
	 * Type 0 conversion plugin: adds a field to the source query, narrows the row condition and
	 * prices the target bills before their links are made.
	 */
	public static class PriceConvertPlugIn extends KDConvertPlugIn {

		/**
		 * Replaces whatever filter came in rather than appending to it, so convert's empty
		 * starting condition ends as "qty > 0".
		 */
		@Override
		public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
			e.setFilter("qty > 0");
		}

		@Override
		public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
			// Adds to the list the arguments hold, so the list must accept additions; convert
			// passes ["billno", "qty"], which becomes ["billno", "qty", "price"].
			e.getSelectFields().add("price");
		}

		@Override
		public void beforeCreateLink(BeforeCreateLinkEventArgs e) {
			// Only bills stored under getTgtMainType().getName() are visited, so the target set
			// must be filled under the same name that the target type reports.
			for (ExtendedDataEntity bill : e.getTargetExtDataEntitySet().FindByEntityKey(getTgtMainType().getName())) {
				DynamicObject row = bill.getDataEntity();
				// Both fields must already hold BigDecimal values or the casts fail. For convert's
				// bills, 9.5 × 2 gives 19.0 for bill 101 and 4 × 3 gives 12 for bill 102.
				row.set("amount", ((BigDecimal) row.get("price")).multiply((BigDecimal) row.get("qty")));
			}
		}

		@Override
		public void afterConvert(AfterConvertEventArgs e) {
			try {
				// slower than the 200 ms threshold, so its observation record is logged
				Thread.sleep(250);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag, which catching InterruptedException clears, so
				// later code on this thread can still see the interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Type 0 write-back plugin: rounds the write value and marks rows that pass the excess check.
	 */
	public static class RoundWriteBackPlugIn extends KDWriteBackPlugIn {

		@Override
		public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
			// Rounds to the nearest whole number, with ties going away from zero: writeBack's 2 ×
			// 0.8 = 1.6 becomes 2, and 3 × 0.8 = 2.4 becomes 2.
			e.setVal(e.getVal().setScale(0, java.math.RoundingMode.HALF_UP));
		}

		@Override
		public void beforeExcessCheck(BeforeExcessCheckEventArgs e) {
			// Writes onto the row object the event holds, which is the same instance writeBack
			// keeps in targetRows, so the flag shows when those rows are printed.
			e.getTargetActiveRow().set("checked", true);
		}
	}

	public static void main(String[] args) {
		convert();
		writeBack();
	}

	private static void convert() {
		// Type 0 marks the Java class defined above, and types 1 and 4 mark the two script
		// entries; the last entry is built with enabled set to false.
		ConvertPlugInProxy proxy = new ConvertPlugInProxy(List.of(entry(PriceConvertPlugIn.class.getName(), 0, true),
				entry("ConvertScriptPlugin", 1, true), entry("ConvertMixturePlugin", 4, true),
				entry("example.MissingPlugIn", 0, false)));
		proxy.setCreateReport(true);
		// beforeCreateLink finds the target bills only if getTgtMainType().getName() on this
		// "sal_outstock" type yields the key the set is filled under below.
		proxy.setContext(ConvertOpType.Push, new BillEntityType("sal_order"), new BillEntityType("sal_outstock"),
				new ConvertRuleElement());

		// Source row pk 1 has qty 2 and price 9.5, and pk 2 has qty 3 and price 4. List.of makes
		// the list unmodifiable, but the rows in it can still change.
		List<DynamicObject> sourceRows = List.of(row(1, null, "qty", new BigDecimal(2), "price", new BigDecimal("9.5")),
				row(2, null, "qty", new BigDecimal(3), "price", new BigDecimal(4)));
		ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
		for (DynamicObject source : sourceRows) {
			// Each target bill takes pk 100 plus its source pk, giving 101 and 102, and copies qty
			// and price; the Integer cast holds because row() received the source pk as a boxed
			// int.
			DynamicObject bill = row(100 + (Integer) source.getPkValue(), null, "qty", source.get("qty"), "price",
					source.get("price"));
			targets.AddExtendedDataEntities("sal_outstock", new ExtendedDataEntity(bill));
		}
		// Each argument object is kept in a local so that its state can be read after the events
		// fire.
		BeforeBuildRowConditionEventArgs rowCondition = new BeforeBuildRowConditionEventArgs("");
		// Wrapped in ArrayList because plugins may add to these lists in place, which an
		// unmodifiable List.of list would reject with UnsupportedOperationException.
		BeforeBuildGroupModeEventArgs groupMode = new BeforeBuildGroupModeEventArgs(new ArrayList<>(List.of("billno")));
		AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs(
				new ArrayList<>(List.of("billno", "qty")));
		BeforeGetSourceDataEventArgs getSource = new BeforeGetSourceDataEventArgs("billno like 'SO%'");

		proxy.fireInitVariable(new InitVariableEventArgs());
		proxy.fireBeforeBuildRowCondition(rowCondition);
		proxy.fireAfterBuildRowCondition(new AfterBuildRowConditionEventArgs());
		proxy.fireAfterBuildDrawFilter(new AfterBuildDrawFilterEventArgs());
		proxy.fireBeforeBuildGroupMode(groupMode);
		proxy.fireAfterBuildQueryParemeter(query);
		proxy.fireBeforeGetSourceData(getSource);
		proxy.fireAfterGetSourceData(new AfterGetSourceDataEventArgs(sourceRows));
		proxy.fireBeforeCreateTarget(new BeforeCreateTargetEventArgs());
		// The one targets set goes to every event from here through afterConvert, so a change made
		// in one event, such as the amounts set before linking, is visible to the later ones.
		proxy.fireAfterCreateTarget(new AfterCreateTargetEventArgs(targets));
		proxy.fireAfterFieldMappingr(new AfterFieldMappingEventArgs(targets));
		proxy.fireBeforeCreateLink(new BeforeCreateLinkEventArgs(targets));
		proxy.fireAfterCreateLink(new AfterCreateLinkEventArgs(targets));
		proxy.fireAfterBizRule(new AfterBizRuleEventArgs(targets));
		proxy.fireAfterConvert(new AfterConvertEventArgs(targets));

		System.out.println("== conversion: what the plugins changed");
		// If only PriceConvertPlugIn changes them, the row condition reads "qty > 0", the group
		// fields stay [billno] and the select fields read [billno, qty, price].
		System.out.println("row condition: " + rowCondition.getFilter());
		System.out.println("group fields: " + groupMode.getGroupFields());
		System.out.println("select fields: " + query.getSelectFields());
		System.out.println("source filter: " + getSource.getFilter());
		for (ExtendedDataEntity bill : targets.FindByEntityKey("sal_outstock")) {
			System.out.println("target bill " + bill.getBillPkId() + ": " + bill.getDataEntity());
		}
		// Each key of pluginReportCotentMap maps to one template, printed a row per line.
		print("conversion report (pluginReportCotentMap)", proxy.pluginReportCotentMap);
		proxy.destory();
	}

	private static void writeBack() {
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy(List.of(
				entry(RoundWriteBackPlugIn.class.getName(), 0, true), entry("WriteBackScriptPlugin", 1, true),
				entry("WriteBackMixturePlugin", 4, true), entry("example.MissingPlugIn", 0, false)));
		proxy.setCreateReport(true);
		proxy.setContext(new BillEntityType("sal_outstock"), "audit", new LinkSetItemElement());

		// The one array instance goes to the read event and to both save events, so an edit a
		// plugin makes in one event is seen by the next.
		DynamicObject[] sourceBills = { row(1, null, "billno", "SO-1"), row(2, null, "billno", "SO-2") };
		// Target rows 11 and 12 have as parents rows with pk 101 and 102, the pks that convert
		// gave its target bills, and they carry qty 2 and 3.
		List<DynamicObject> targetRows = List.of(row(11, row(101, null), "qty", new BigDecimal(2)),
				row(12, row(102, null), "qty", new BigDecimal(3)));

		proxy.firePreparePropertys(new PreparePropertysEventArgs());
		proxy.fireBeforeTrack(new BeforeTrackEventArgs());
		// First pass: one beforeCreateArticulationRow per target row, before the source bill ids
		// are built and the source bills read.
		for (DynamicObject row : targetRows) {
			proxy.fireBeforeCreateArticulationRow(new BeforeCreateArticulationRowEventArgs(row));
		}
		proxy.fireAfterBuildSourceBillIds(new AfterBuildSourceBillIdsEventArgs());
		proxy.fireBeforeReadSourceBill(new BeforeReadSourceBillEventArgs());
		proxy.fireAfterReadSourceBill(new AfterReadSourceBillEventArgs(sourceBills));
		// Second pass: for each target row, rule execution, write value, commit, excess check and
		// close fire in that order, each with new argument objects.
		for (DynamicObject row : targetRows) {
			proxy.fireBeforeExecWriteBackRule(new BeforeExecWriteBackRuleEventArgs());
			// The value starts as qty × 0.8, which is 1.6 for row 11 and 2.4 for row 12, and it is
			// read back after the event, so the printed value includes plugin changes.
			AfterCalcWriteValueEventArgs writeValue = new AfterCalcWriteValueEventArgs(
					((BigDecimal) row.get("qty")).multiply(new BigDecimal("0.8")));
			proxy.fireAfterCalcWriteValue(writeValue);
			System.out.println("write value of row " + row.getPkValue() + ": " + writeValue.getVal());
			proxy.fireAfterCommitAmount(new AfterCommitAmountEventArgs(row));
			proxy.fireBeforeExcessCheck(new BeforeExcessCheckEventArgs(row));
			proxy.fireAfterExcessCheck(new AfterExcessCheckEventArgs(row));
			proxy.fireBeforeCloseRow(new BeforeCloseRowEventArgs(row));
			proxy.fireAfterCloseRow(new AfterCloseRowEventArgs(row));
		}
		proxy.fireBeforeSaveTrans(new BeforeSaveTransEventArgs());
		proxy.fireBeforeSaveSourceBill(new BeforeSaveSourceBillEventArgs(sourceBills));
		proxy.fireAfterSaveSourceBill(new AfterSaveSourceBillEventArgs(sourceBills));
		// a host fires rollbackSave only when saving fails; it is fired here to show every event
		proxy.fireRollbackSave(new RollbackSaveEventArgs());
		proxy.fireFinishWriteBack(new FinishWriteBackEventArgs());

		System.out.println("== write-back: what the plugins changed");
		// Rows are printed after both passes, so fields set by plugins, such as checked, appear in
		// the output.
		targetRows.forEach(row -> System.out.println("target row " + row.getPkValue() + ": " + row));
		Arrays.stream(sourceBills).forEach(bill -> System.out.println("source bill " + bill.getPkValue() + ": " + bill));
		// cotentTemplateMap nests one template map per plugin class name, so print runs once per
		// class with that class's templates.
		proxy.cotentTemplateMap.forEach((className, templates) -> print("write-back report (cotentTemplateMap) of "
				+ className, templates));
		// reportCotentTemplateMap is a single map of templates and is printed in one call.
		print("write-back report (reportCotentTemplateMap)", proxy.reportCotentTemplateMap);
		proxy.destory();
	}

	/**
	 * Builds one rule entry, setting type and enabled as given; the type is not checked against
	 * any range.
	 */
	private static CRPlugin entry(String className, int type, boolean enabled) {
		CRPlugin plugin = new CRPlugin();
		plugin.setClassName(className);
		plugin.setType(type);
		plugin.setEnabled(enabled);
		return plugin;
	}

	/**
	 * Arguments after parent are read as name, value pairs. Each name must be a String, and an odd
	 * count makes namesAndValues[i + 1] run past the end with ArrayIndexOutOfBoundsException. With
	 * no pairs, as for parents 101 and 102, only the pk and parent are set.
	 */
	private static DynamicObject row(Object pk, DynamicObject parent, Object... namesAndValues) {
		DynamicObject row = new DynamicObject(pk, parent);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.set((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * Each row's cells are joined with " | " and prefixed by the map key; a header row, when a
	 * template has one, prints the same way.
	 */
	private static void print(String title, Map<String, ReportCotentTemplate> templates) {
		System.out.println("== " + title);
		templates.forEach((key, template) -> template.getRows()
				.forEach(cells -> System.out.println(key + ": " + String.join(" | ", cells))));
	}
}
