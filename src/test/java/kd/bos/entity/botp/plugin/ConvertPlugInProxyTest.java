/*
 * Tests ConvertPlugInProxy from the outside. The tests cover building plugins from rule entries,
 * registering and removing plugins, handing them context, firing every event in registration
 * order, timing and tracing hook calls, writing per-plugin reports and ending the script executor.
 * The switches kingscript.ScriptInitial and entitytrace.realtime are JVM-wide system properties
 * that the proxy's code reads, so each test sets only the ones it needs and the after-each step
 * clears both. Several tests rely on getPlugIns returning the list the proxy itself fires over, so
 * adding to that list registers plugins.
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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.government.observe.ObserveRecord;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

class ConvertPlugInProxyTest {

	/**
	 * A configured Java plugin: narrows the row condition.
	 */
	public static class FilterPlugIn extends KDConvertPlugIn {
		@Override
		public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
			// Appending to the incoming filter is what the report test sees as a change: "a"
			// becomes "a and qty > 0", which yields an after row as well as the before row.
			e.setFilter(e.getFilter() + " and qty > 0");
		}
	}

	/**
	 * System properties outlive a single test, so clearing them here keeps one test's KingScript
	 * or realtime-trace switch from changing how the next test builds plugins or traces hooks.
	 */
	@AfterEach
	void clearSettings() {
		System.clearProperty("kingscript.ScriptInitial");
		System.clearProperty("entitytrace.realtime");
	}

	@Test
	void buildsEnabledPluginsOfTheRuleInOrder() {
		// With the KingScript switch on, these five entries are expected to give three plugins,
		// with the FilterPlugIn instance first. The other two are recognised by what their hooks
		// do: one appends the status clause to the source filter, the other sets the group fields
		// to customer.
		System.setProperty("kingscript.ScriptInitial", "true");
		ConvertPlugInProxy proxy = new ConvertPlugInProxy(List.of(entry(FilterPlugIn.class.getName(), 0, true),
				entry("NoSuchPlugIn", 0, false), entry("ConvertScriptPlugin", 1, true), entry("NoSuchPlugIn", 2, true),
				entry("ConvertMixturePlugin", 4, true)));
		List<IConvertPlugIn> plugIns = proxy.getPlugIns();
		assertEquals(3, plugIns.size());
		assertInstanceOf(FilterPlugIn.class, plugIns.get(0));
		BeforeGetSourceDataEventArgs getSource = new BeforeGetSourceDataEventArgs("a");
		plugIns.get(1).beforeGetSourceData(getSource);
		assertEquals("a and billstatus = 'C'", getSource.getFilter());
		BeforeBuildGroupModeEventArgs groupMode = new BeforeBuildGroupModeEventArgs(new ArrayList<>());
		plugIns.get(2).beforeBuildGroupMode(groupMode);
		assertEquals(List.of("customer"), groupMode.getGroupFields());

		// With the switch off again, the type-4 entry gives no plugin. A script entry whose script
		// cannot be read makes the constructor throw instead of skipping it. A script that is read
		// but provides no plugin leaves the list empty.
		System.clearProperty("kingscript.ScriptInitial");
		assertEquals(0, new ConvertPlugInProxy(List.of(entry("ConvertMixturePlugin", 4, true))).getPlugIns().size());
		assertThrows(RuntimeException.class, () -> new ConvertPlugInProxy(List.of(entry("NoSuchScript", 1, true))));
		assertEquals(0, new ConvertPlugInProxy(List.of(entry("NoPluginScript", 1, true))).getPlugIns().size());
	}

	@Test
	void scriptPluginCreatedLaterGetsEventsOnceRegistered() {
		// createScriptPlugin only builds the plugin. The same args object is fired twice, so the
		// filter stays "a" while the plugin is unregistered and gains the status clause only after
		// registerPlugin.
		ConvertPlugInProxy proxy = new ConvertPlugInProxy(List.of());
		proxy.setCreateReport(false);
		IConvertPlugIn plugIn = proxy.createScriptPlugin("ConvertScriptPlugin");
		BeforeGetSourceDataEventArgs e = new BeforeGetSourceDataEventArgs("a");
		proxy.fireBeforeGetSourceData(e);
		assertEquals("a", e.getFilter());
		proxy.registerPlugin(plugIn);
		proxy.fireBeforeGetSourceData(e);
		assertEquals("a and billstatus = 'C'", e.getFilter());
	}

	@Test
	void eventsReachRegisteredPluginsInOrderUntilRemoved() {
		List<String> log = new ArrayList<>();
		// registerPlugin appends one plugin and registerPlugins appends a list in its order, so a,
		// b and c hear the first event in that order. After b is removed, only a and c hear the
		// second event, and getPlugIns reflects the removal.
		ConvertPlugInProxy proxy = new ConvertPlugInProxy();
		IConvertPlugIn a = recorder(IConvertPlugIn.class, "a", log);
		IConvertPlugIn b = recorder(IConvertPlugIn.class, "b", log);
		IConvertPlugIn c = recorder(IConvertPlugIn.class, "c", log);
		proxy.registerPlugin(a);
		proxy.registerPlugins(List.of(b, c));
		proxy.fireInitVariable(new InitVariableEventArgs());
		proxy.removePlugIn(b);
		proxy.fireInitVariable(new InitVariableEventArgs());
		assertEquals(List.of("a:initVariable", "b:initVariable", "c:initVariable", "a:initVariable", "c:initVariable"),
				log);
		assertEquals(List.of(a, c), proxy.getPlugIns());
	}

	@Test
	void contextReachesEveryPlugin() {
		ConvertPlugInProxy proxy = new ConvertPlugInProxy(
				List.of(entry(FilterPlugIn.class.getName(), 0, true), entry("ConvertScriptPlugin", 1, true)));
		BillEntityType target = new BillEntityType("sal_outstock");
		ConvertRuleElement rule = new ConvertRuleElement();
		// setContext hands the operation type, target type and rule to every plugin already built.
		// That includes the script plugin, which the cast shows is a KDConvertPlugIn as well.
		proxy.setContext(ConvertOpType.Draw, new BillEntityType("sal_order"), target, rule);
		for (IConvertPlugIn plugIn : proxy.getPlugIns()) {
			assertSame(target, plugIn.getTgtMainType());
			assertSame(rule, ((KDConvertPlugIn) plugIn).getRule());
			assertSame(ConvertOpType.Draw, ((KDConvertPlugIn) plugIn).getConvertType());
		}
	}

	@Test
	void everyEventReachesEveryPluginUntilOneThrows() {
		ConvertPlugInProxy proxy = new ConvertPlugInProxy();
		// Report building is turned off before the shared helper adds recorders straight into
		// getPlugIns. 15 is how many public methods named fire... the proxy must have, so adding
		// or removing a fire method means changing this count.
		proxy.setCreateReport(false);
		ProxyTests.assertEveryEventReachesEveryPluginUntilOneThrows(proxy, IConvertPlugIn.class, proxy.getPlugIns(), 15);
	}

	@Test
	void slowPluginCallIsObserved() {
		ConvertPlugInProxy proxy = new ConvertPlugInProxy();
		// The hook sleeps 210 ms so that this one call is slow enough for the proxy's observation
		// record to log when it closes. Interruption becomes an unchecked exception because the
		// hook cannot declare a checked one.
		proxy.registerPlugin(new KDConvertPlugIn() {
			@Override
			public void beforeCreateTarget(BeforeCreateTargetEventArgs e) {
				try {
					Thread.sleep(210);
				} catch (InterruptedException ex) {
					throw new IllegalStateException(ex);
				}
			}
		});
		// capture collects what ObserveRecord's logger writes. release sits in finally so the
		// filter never outlives the test even if firing throws. Exactly one record must be logged,
		// and it must name the event.
		List<LogRecord> logged = ProxyTests.capture(ObserveRecord.class);
		try {
			proxy.fireBeforeCreateTarget(new BeforeCreateTargetEventArgs());
		} finally {
			ProxyTests.release(ObserveRecord.class);
		}
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).getMessage().contains("eventName=beforeCreateTarget"));
	}

	@Test
	void failedTraceTagIsLoggedAndTheHookStillRuns() {
		System.setProperty("entitytrace.realtime", "true");
		List<String> converted = new ArrayList<>();
		// With realtime tracing on, the failing tag lookup must end up as a logged
		// NullPointerException under ConvertPlugInProxy's logger rather than being thrown, and
		// afterConvert must still run exactly once.
		ConvertPlugInProxy proxy = new ConvertPlugInProxy();
		// no setContext, so the plugin has no target type to look its bills up by
		proxy.registerPlugin(new KDConvertPlugIn() {
			@Override
			public void afterConvert(AfterConvertEventArgs e) {
				converted.add("afterConvert");
			}
		});
		List<LogRecord> logged = ProxyTests.capture(ConvertPlugInProxy.class);
		try {
			proxy.fireAfterConvert(new AfterConvertEventArgs(new ExtendedDataEntitySet()));
		} finally {
			ProxyTests.release(ConvertPlugInProxy.class);
		}
		assertInstanceOf(NullPointerException.class, logged.get(0).getThrown());
		assertEquals(List.of("afterConvert"), converted);
	}

	@Test
	void reportHasBeforeRowsAndAfterRowsOfChangesOfConfiguredPluginsOnly() {
		// Only plugins built from rule entries get a report; the script plugin added through
		// createScriptPlugin and registerPlugin gets none, so the map holds one key. Rows start
		// with a header. Each fired event adds a before row marked false, and here an after row
		// marked true appears only when the hook changed the content. That is why
		// beforeGetSourceData, which FilterPlugIn does not override, adds a single row.
		ConvertPlugInProxy proxy = new ConvertPlugInProxy(List.of(entry(FilterPlugIn.class.getName(), 0, true)));
		proxy.registerPlugin(proxy.createScriptPlugin("ConvertScriptPlugin"));
		proxy.setCreateReport(true);
		proxy.fireBeforeBuildRowCondition(new BeforeBuildRowConditionEventArgs("a"));
		proxy.fireBeforeGetSourceData(new BeforeGetSourceDataEventArgs("b"));
		List<String> rows = proxy.pluginReportCotentMap.get(FilterPlugIn.class.getName()).getRows().stream()
				.map(cells -> String.join("|", cells)).toList();
		String name = FilterPlugIn.class.getName();
		assertEquals(List.of("plugin|event|changed|content", name + "|beforeBuildRowCondition|false|a",
				name + "|beforeBuildRowCondition|true|a and qty > 0", name + "|beforeGetSourceData|false|b"), rows);
		assertEquals(1, proxy.pluginReportCotentMap.size());

		// Once report building is off, firing again adds no rows, so the count stays at the four
		// rows written earlier.
		proxy.setCreateReport(false);
		proxy.fireBeforeBuildRowCondition(new BeforeBuildRowConditionEventArgs("a"));
		assertEquals(4, proxy.pluginReportCotentMap.get(name).getRows().size());
	}

	@Test
	void destoryEndsTheScriptExecutor() {
		// A configured script entry sets up the executor's context, and destory clears it. destory
		// on a proxy with no plugins must also return without throwing.
		ConvertPlugInProxy proxy = new ConvertPlugInProxy(List.of(entry("ConvertScriptPlugin", 1, true)));
		assertNotNull(proxy.scriptExecutor.getContext());
		proxy.destory();
		assertNull(proxy.scriptExecutor.getContext());
		new ConvertPlugInProxy().destory();
	}
}
