/*
 * Tests WriteBackPlugInProxy along the same lines as the conversion proxy: building plugins from
 * write-back rule entries, late registration, ordering and removal, context, every fire method,
 * trace failures, reports and executor shutdown. Plugin effects are read off DynamicObject values
 * and report rows rather than off filters. The proxy keeps two report maps, which this test reads
 * directly: cotentTemplateMap is keyed by plugin and then event name (used here for
 * afterCalcWriteValue), and reportCotentTemplateMap is keyed by plugin (used here for
 * beforeExecWriteBackRule).
 */
package kd.bos.entity.botp.plugin;

import static kd.bos.entity.botp.plugin.ProxyTests.entry;
import static kd.bos.entity.botp.plugin.ProxyTests.recorder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.report.ReportCotentTemplate;

class WriteBackPlugInProxyTest {

	/**
	 * A configured Java plugin: rounds the write value and cancels the write-back rule.
	 */
	public static class RoundPlugIn extends KDWriteBackPlugIn {
		@Override
		public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
			// setScale(0, HALF_UP) turns 1.6 into 2 but leaves 3 equal to 3, so the report test
			// sees one changed value and one unchanged value.
			e.setVal(e.getVal().setScale(0, java.math.RoundingMode.HALF_UP));
		}

		@Override
		public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
			// Always cancelling gives beforeExecWriteBackRule a content change from false to true
			// for the report.
			e.setCancel(true);
		}
	}

	/**
	 * System properties outlive a single test, so clearing them keeps one test's switches from
	 * changing how the next test builds plugins or traces hooks.
	 */
	@AfterEach
	void clearSettings() {
		System.clearProperty("kingscript.ScriptInitial");
		System.clearProperty("entitytrace.realtime");
	}

	@Test
	void buildsEnabledPluginsOfTheRuleInOrder() {
		// With KingScript on, these five entries are expected to give three plugins, with
		// RoundPlugIn first. The second is recognised by setting the bill's status before save,
		// the third by marking the bill committed after the amount is committed.
		System.setProperty("kingscript.ScriptInitial", "true");
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy(List.of(entry(RoundPlugIn.class.getName(), 0, true),
				entry("NoSuchPlugIn", 0, false), entry("WriteBackScriptPlugin", 1, true),
				entry("NoSuchPlugIn", 3, true), entry("WriteBackMixturePlugin", 4, true)));
		List<IWriteBackPlugIn> plugIns = proxy.getPlugIns();
		assertEquals(3, plugIns.size());
		assertInstanceOf(RoundPlugIn.class, plugIns.get(0));
		DynamicObject bill = new DynamicObject(1, null);
		plugIns.get(1).beforeSaveSourceBill(new BeforeSaveSourceBillEventArgs(new DynamicObject[] { bill }));
		assertEquals("written back", bill.get("status"));
		plugIns.get(2).afterCommitAmount(new AfterCommitAmountEventArgs(bill));
		assertEquals(true, bill.get("committed"));

		// With the switch off, the type-4 entry builds nothing. A script that cannot be read makes
		// the constructor throw, and a script that provides no plugin leaves the list empty.
		System.clearProperty("kingscript.ScriptInitial");
		assertEquals(0, new WriteBackPlugInProxy(List.of(entry("WriteBackMixturePlugin", 4, true))).getPlugIns().size());
		assertThrows(RuntimeException.class, () -> new WriteBackPlugInProxy(List.of(entry("NoSuchScript", 1, true))));
		assertEquals(0, new WriteBackPlugInProxy(List.of(entry("NoPluginScript", 1, true))).getPlugIns().size());
	}

	@Test
	void scriptPluginCreatedLaterGetsEventsOnceRegistered() {
		// The plugin from createScriptPlugin hears nothing until it is registered. Each fire gets
		// new args around the same bill, so status stays null until the second fire.
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy(List.of());
		proxy.setCreateReport(false);
		IWriteBackPlugIn plugIn = proxy.createScriptPlugin("WriteBackScriptPlugin");
		DynamicObject bill = new DynamicObject(1, null);
		proxy.fireBeforeSaveSourceBill(new BeforeSaveSourceBillEventArgs(new DynamicObject[] { bill }));
		assertNull(bill.get("status"));
		proxy.registerPlugin(plugIn);
		proxy.fireBeforeSaveSourceBill(new BeforeSaveSourceBillEventArgs(new DynamicObject[] { bill }));
		assertEquals("written back", bill.get("status"));
	}

	@Test
	void eventsReachRegisteredPluginsInOrderUntilRemoved() {
		List<String> log = new ArrayList<>();
		// Plugins hear events in registration order, single and list registrations alike. After
		// removePlugIn(b), only a and c remain in getPlugIns.
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
		IWriteBackPlugIn a = recorder(IWriteBackPlugIn.class, "a", log);
		IWriteBackPlugIn b = recorder(IWriteBackPlugIn.class, "b", log);
		IWriteBackPlugIn c = recorder(IWriteBackPlugIn.class, "c", log);
		proxy.registerPlugin(a);
		proxy.registerPlugins(List.of(b, c));
		proxy.firePreparePropertys(new PreparePropertysEventArgs());
		proxy.removePlugIn(b);
		proxy.firePreparePropertys(new PreparePropertysEventArgs());
		assertEquals(List.of("a:preparePropertys", "b:preparePropertys", "c:preparePropertys", "a:preparePropertys",
				"c:preparePropertys"), log);
		assertEquals(List.of(a, c), proxy.getPlugIns());
	}

	@Test
	void contextReachesEveryPlugin() {
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy(
				List.of(entry(RoundPlugIn.class.getName(), 0, true), entry("WriteBackScriptPlugin", 1, true)));
		BillEntityType target = new BillEntityType("sal_outstock");
		LinkSetItemElement linkSetItem = new LinkSetItemElement();
		// setContext passes the target type, operation name and link-set item to each built
		// plugin, the script plugin included.
		proxy.setContext(target, "audit", linkSetItem);
		for (IWriteBackPlugIn plugIn : proxy.getPlugIns()) {
			KDWriteBackPlugIn kdPlugIn = (KDWriteBackPlugIn) plugIn;
			assertSame(target, kdPlugIn.getTargetSubMainType());
			assertEquals("audit", kdPlugIn.getOpType());
			assertSame(linkSetItem, kdPlugIn.getLinkSetItem());
		}
	}

	@Test
	void everyEventReachesEveryPluginUntilOneThrows() {
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
		// Report building is off while the helper inserts recorders directly into getPlugIns. 18
		// is the expected number of public fire methods, so adding or removing one means changing
		// this count.
		proxy.setCreateReport(false);
		ProxyTests.assertEveryEventReachesEveryPluginUntilOneThrows(proxy, IWriteBackPlugIn.class, proxy.getPlugIns(), 18);
	}

	@Test
	void failedTraceTagIsLoggedAndTheHookStillRuns() {
		// With realtime tracing on, the NullPointerException from tagging must be logged under
		// WriteBackPlugInProxy's logger, and the recorder's hook must still be called once.
		System.setProperty("entitytrace.realtime", "true");
		List<String> log = new ArrayList<>();
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
		proxy.registerPlugin(recorder(IWriteBackPlugIn.class, "a", log));
		List<LogRecord> logged = ProxyTests.capture(WriteBackPlugInProxy.class);
		try {
			// the first source bill is missing, so its id can't be tagged
			proxy.fireAfterReadSourceBill(new AfterReadSourceBillEventArgs(new DynamicObject[] { null }));
		} finally {
			ProxyTests.release(WriteBackPlugInProxy.class);
		}
		assertInstanceOf(NullPointerException.class, logged.get(0).getThrown());
		assertEquals(List.of("a:afterReadSourceBill"), log);
	}

	@Test
	void reportHasBeforeRowsAndAfterRowsOfChanges() {
		// Each afterCalcWriteValue fire adds a before row with the incoming value. The 1.6 fire
		// also adds a row with the rounded 2; the 3 fire adds none, because rounding leaves it
		// equal. Both fires share one template stored under the event name.
		// beforeExecWriteBackRule writes to the other map: a before row with false, then a row
		// with true after the cancel.
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy(List.of(entry(RoundPlugIn.class.getName(), 0, true)));
		proxy.setCreateReport(true);
		proxy.fireAfterCalcWriteValue(new AfterCalcWriteValueEventArgs(new BigDecimal("1.6")));
		proxy.fireAfterCalcWriteValue(new AfterCalcWriteValueEventArgs(new BigDecimal("3")));
		proxy.fireBeforeExecWriteBackRule(new BeforeExecWriteBackRuleEventArgs());
		String name = RoundPlugIn.class.getName();
		assertEquals(List.of("plugin|event|changed|content", name + "|afterCalcWriteValue|false|1.6",
				name + "|afterCalcWriteValue|false|2", name + "|afterCalcWriteValue|false|3"),
				rows(proxy.cotentTemplateMap.get(name).get("afterCalcWriteValue")));
		assertEquals(List.of("plugin|event|changed|content", name + "|beforeExecWriteBackRule|false|false",
				name + "|beforeExecWriteBackRule|false|true"), rows(proxy.reportCotentTemplateMap.get(name)));

		// With reporting off, neither map gains an entry, so no template is created at all.
		WriteBackPlugInProxy quiet = new WriteBackPlugInProxy(List.of(entry(RoundPlugIn.class.getName(), 0, true)));
		quiet.setCreateReport(false);
		quiet.fireAfterCalcWriteValue(new AfterCalcWriteValueEventArgs(new BigDecimal("1.6")));
		quiet.fireBeforeExecWriteBackRule(new BeforeExecWriteBackRuleEventArgs());
		assertTrue(quiet.cotentTemplateMap.isEmpty() && quiet.reportCotentTemplateMap.isEmpty());
	}

	/**
	 * Joins each row's cells with "|" so rows can be compared as strings against the expected
	 * list.
	 */
	private static List<String> rows(ReportCotentTemplate template) {
		return template.getRows().stream().map(cells -> String.join("|", cells)).toList();
	}

	@Test
	void destoryEndsTheScriptExecutor() {
		// A configured script entry sets up the executor's context, and destory clears it. destory
		// on a proxy with no plugins must return without throwing.
		WriteBackPlugInProxy proxy = new WriteBackPlugInProxy(List.of(entry("WriteBackScriptPlugin", 1, true)));
		assertNotNull(proxy.scriptExecutor.getContext());
		proxy.destory();
		assertNull(proxy.scriptExecutor.getContext());
		new WriteBackPlugInProxy().destory();
	}
}
