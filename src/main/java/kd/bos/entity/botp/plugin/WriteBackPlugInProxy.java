/*
 * Fans each write-back lifecycle event out, in list order, to plugins built from Java classes,
 * from scripts run on a shared ScriptExecutor, or from KingScript mixture proxies. Every plugin
 * call runs inside an ObserveRecord with a cost threshold of 200, and several events also open an
 * EntityTraceSpan tagged with the plugin and a bill id. When report creation is switched on,
 * events that plugins may change are written into report templates before the call, and again
 * after it if the args' hashCode moved. setCreateReport must run before those events, and destory
 * releases the script executor.
 */
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;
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
import kd.bos.entity.botp.report.ReportWriteBackPluginBuild;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.report.ReportCotentTemplate;
import kd.bos.government.observe.ObserveRecord;
import kd.bos.government.observe.ObserveReporter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.script.ScriptExecutor;
import kd.sdk.kingscript.mixture.MixtureFactory;
import kd.sdk.kingscript.mixture.PluginMixtureProxy;

public class WriteBackPlugInProxy {
	/**
	 * Used only to log failures raised while adding tags to trace spans; those failures never
	 * reach the caller.
	 */
	private static final Log log = LogFactory.getLog(WriteBackPlugInProxy.class);
	/**
	 * Set only by the list constructor and shared by all type-1 script plugins. It stays null
	 * after the no-arg constructor, so createScriptPlugin needs the list constructor first.
	 */
	ScriptExecutor scriptExecutor;
	/**
	 * Registration order is dispatch order: every fire method walks this list front to back, so an
	 * earlier plugin's changes to the shared args are visible to later ones.
	 */
	protected List<IWriteBackPlugIn> plugIns = new ArrayList<>();

	/**
	 * Template store passed to the report builders for articulation-row, calc-write-value,
	 * commit-amount, excess-check and close-row events.
	 */
	public Map<String, Map<String, ReportCotentTemplate>> cotentTemplateMap = new HashMap<>();

	/**
	 * Separate template store used only by the beforeExecWriteBackRule and beforeSaveSourceBill
	 * report builders.
	 */
	public Map<String, ReportCotentTemplate> reportCotentTemplateMap = new HashMap<>();

	/**
	 * Null until setCreateReport is called. The fire methods that build reports unbox
	 * it, so it must be set before any of them runs.
	 */
	private Boolean isCreateReport;
	private static final String TYPE = "WriteBackPlugIn";
	private static final String OBSERVE_APP = "bos";
	private static final String OBSERVE_WRITEBACK_PLUGIN = "bos_botp_writeback_plugin";

	/**
	 * Leaves the plugin list empty and scriptExecutor null; plugins can then be added only through
	 * the register methods.
	 */
	public WriteBackPlugInProxy() {
	}

	/**
	 * Disabled entries are skipped and types other than 0, 1 and 4 are ignored without error. A
	 * failure creating a script or mixture plugin is rethrown as a RuntimeException, which aborts
	 * construction even if earlier plugins were already built.
	 */
	public WriteBackPlugInProxy(List<CRPlugin> plugins) {
		// One executor is fetched for the whole proxy, so every type-1 plugin below shares its
		// context.
		this.scriptExecutor = ScriptExecutor.getOrCreate();
		for (CRPlugin plugin : plugins) {
			if (!plugin.isEnabled()) {
				continue;
			}
			int type = plugin.getType();
			String className = plugin.getClassName();
			// Type 0 is a Java class, instantiated by class name through TypesContainer.
			if (0 == type) {
				this.plugIns.add((IWriteBackPlugIn) TypesContainer.createInstance(className));
			} else if (1 == type) {
				// The try wraps any exception from loading and running the script, so the
				// constructor declares no checked exceptions.
				try {
					IWriteBackPlugIn splugin = loadScriptPlugin(className);
					// A script that binds no plugin is skipped, as a null mixture proxy is below.
					if (splugin != null) {
						this.plugIns.add(splugin);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if ((4 == type) && (Plugin.enableKingScript("ScriptInitial"))) {
				try {
					IWriteBackPlugIn splugin = (IWriteBackPlugIn) MixtureFactory
							.createMixtureProxy(new PluginMixtureProxy(className,
									scriptPath -> ProjectInitializerManager.getEngineAutoDebug(scriptPath)));
					// A null proxy is dropped, so the plugin list never holds a null from this
					// branch.
					if (splugin != null) {
						this.plugIns.add(splugin);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Public entry point that calls loadScriptPlugin. It depends on scriptExecutor, so it only
	 * works on a proxy built with the list constructor.
	 */
	public IWriteBackPlugIn createScriptPlugin(String className) {
		return loadScriptPlugin(className);
	}

	/**
	 * Loads the script text for the class name from the metadata cache and prepares the executor
	 * so KDWriteBackPlugIn can be required. It then begins a run, executes the script and reads
	 * back whatever the script bound as "plugin". If the script binds nothing under that name, the
	 * result is null.
	 */
	private IWriteBackPlugIn loadScriptPlugin(String className) {
		String script = EntityMetadataCache.getPluginScripts(className);

		// init must come before begin and exec, so the script can require KDWriteBackPlugIn when
		// it runs.
		this.scriptExecutor.init(ctx -> ctx.require(KDWriteBackPlugIn.class.getName()));
		this.scriptExecutor.begin();
		this.scriptExecutor.exec(script);

		return (IWriteBackPlugIn) this.scriptExecutor.getContext().get("plugin");
	}

	/**
	 * Returns the live list, not a copy. Anything added or removed through it changes what later
	 * fire calls dispatch to.
	 */
	public final List<IWriteBackPlugIn> getPlugIns() {
		return this.plugIns;
	}

	/**
	 * Appends in the given order after existing plugins, so these run last.
	 */
	public final void registerPlugins(List<IWriteBackPlugIn> list) {
		this.plugIns.addAll(list);
	}

	/**
	 * Appended at the end; adding the same plugin twice makes it receive every event twice.
	 */
	public final void registerPlugin(IWriteBackPlugIn plugin) {
		this.plugIns.add(plugin);
	}

	/**
	 * Removes only the first matching entry, so a plugin registered twice stays registered once.
	 */
	public final void removePlugIn(IWriteBackPlugIn plugIn) {
		this.plugIns.remove(plugIn);
	}

	/**
	 * Ends the script run started for the script plugins. It does nothing on a proxy built with
	 * the no-arg constructor, because scriptExecutor is null there.
	 */
	public void destory() {
		if (this.scriptExecutor != null) {
			this.scriptExecutor.end();
		}
	}

	/**
	 * Builds the two labels every per-plugin observe record carries: the plugin's full class name
	 * and the event name.
	 */
	private static Map<String, String> buildPluginLabels(String pluginName, String eventName) {
		Map<String, String> labels = new HashMap<>(4);
		labels.put("pluginName", pluginName);
		labels.put("eventName", eventName);
		return labels;
	}

	/**
	 * Unlike the fire methods, this opens one observe record for the whole loop, labelled with the
	 * plugin count instead of a plugin name, so its cost is measured for all plugins together.
	 */
	public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem) {
		Map<String, String> labels = new HashMap<>(4);
		labels.put("eventName", "setContext");
		labels.put("pluginCount", String.valueOf(this.plugIns.size()));
		try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
				labels)) {
			record.setCostThreshold(200L);
			// Each plugin receives the same target type, operation type and link-set item. An
			// exception from any plugin stops the loop, and the record is still closed by
			// try-with-resources.
			for (IWriteBackPlugIn plugIn : this.plugIns) {
				plugIn.setContext(targetSubMainType, opType, linkSetItem);
			}
		}
	}

	/**
	 * Basic dispatch pattern: one observe record per plugin. A plugin exception propagates and
	 * skips the remaining plugins.
	 */
	public void firePreparePropertys(PreparePropertysEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "preparePropertys"))) {
				record.setCostThreshold(200L);
				plugIn.preparePropertys(e);
			}
		}
	}

	public void fireBeforeTrack(BeforeTrackEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeTrack"))) {
				record.setCostThreshold(200L);
				plugIn.beforeTrack(e);
			}
		}
	}

	/**
	 * Articulation-row dispatch with tracing and optional report capture. Capture happens before
	 * the observe record opens, so its cost is not charged to the plugin.
	 */
	public void fireBeforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireBeforeCreateArticulationRow", new EntityTraceHint(false))) {

				if (span.isRealtime()) {
					try {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						// The tagged id is the parent's primary key when the active row has a
						// parent, which points the tag at the owning bill instead of the entry
						// row. Any failure while tagging is logged and ignored.
						if (e.getActiveRow() != null) {
							Object id = e.getActiveRow().getParent() == null ? e.getActiveRow().getPkValue()
									: ((DynamicObject) e.getActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(id));
						}
					} catch (Exception exception) {
						log.error(exception);
					}
				}
				// Stays 0 when reporting is off. The later check short-circuits on the flag, so
				// that 0 is never compared.
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeCreateArticulationRowBulid(plugIn.getClass().getName(), e,
							this.cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeCreateArticulationRow"))) {
					record.setCostThreshold(200L);
					plugIn.beforeCreateArticulationRow(e);
					// Example: the hash was 12345 before the call and the plugin changed a field
					// so it is now 12399. The template is rebuilt to record the plugin's result.
					// If the hash is unchanged, no second build runs.
					if (this.isCreateReport && (hashCode != e.hashCode())) {
						ReportWriteBackPluginBuild.beforeCreateArticulationRowBulid(plugIn.getClass().getName(), e,
								this.cotentTemplateMap, false);
					}
				}
			}
		}
	}

	/**
	 * Here the report build runs inside the observe record, so its cost counts toward the
	 * threshold. It writes to reportCotentTemplateMap, not cotentTemplateMap.
	 */
	public void fireBeforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeExecWriteBackRule"))) {
				record.setCostThreshold(200L);
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeExecWriteBackRuleBulid(plugIn.getClass().getName(), e,
							this.reportCotentTemplateMap, false);
				}
				plugIn.beforeExecWriteBackRule(e);
				if (this.isCreateReport && (hashCode != e.hashCode())) {
					ReportWriteBackPluginBuild.beforeExecWriteBackRuleBulid(plugIn.getClass().getName(), e,
							this.reportCotentTemplateMap, false);
				}
			}
		}
	}

	/**
	 * Same capture-before-and-after pattern as beforeExecWriteBackRule, but it uses
	 * cotentTemplateMap.
	 */
	public void fireAfterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "afterCalcWriteValue"))) {
				record.setCostThreshold(200L);
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterCalcWriteValueBulid(plugIn.getClass().getName(), e,
							this.cotentTemplateMap, false);
				}
				plugIn.afterCalcWriteValue(e);
				if (this.isCreateReport && (hashCode != e.hashCode())) {
					ReportWriteBackPluginBuild.afterCalcWriteValueBulid(plugIn.getClass().getName(), e,
							this.cotentTemplateMap, false);
				}
			}
		}
	}

	/**
	 * Plain dispatch with no tracing or report capture.
	 */
	public void fireAfterBuildSourceBillIds(AfterBuildSourceBillIdsEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "afterBuildSourceBillIds"))) {
				record.setCostThreshold(200L);
				plugIn.afterBuildSourceBillIds(e);
			}
		}
	}

	/**
	 * Plain dispatch with no tracing or report capture.
	 */
	public void fireBeforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeReadSourceBill"))) {
				record.setCostThreshold(200L);
				plugIn.beforeReadSourceBill(e);
			}
		}
	}

	/**
	 * Only the first source entity's primary key is tagged. An empty or null array leaves the tag
	 * out, and tagging errors are only logged.
	 */
	public void fireAfterReadSourceBill(AfterReadSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireAfterReadSourceBill", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if ((e.getSrcDataEntities() != null) && (e.getSrcDataEntities().length > 0)) {
							Object id = e.getSrcDataEntities()[0].getPkValue();
							span.addTag("sBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "afterReadSourceBill"))) {
					record.setCostThreshold(200L);
					plugIn.afterReadSourceBill(e);
				}
			}
		}
	}

	/**
	 * Traced on the target active row (the parent's key when the row has a parent), with report
	 * capture around the call. Capture before the call happens outside the observe record; capture
	 * after it happens inside.
	 */
	public void fireAfterCommitAmount(AfterCommitAmountEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireAfterCommitAmount", new EntityTraceHint(false))) {

				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object id = e.getTargetActiveRow().getParent() == null
									? e.getTargetActiveRow().getPkValue()
									: ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterCommitAmountBuild(plugIn.getClass().getName(), e,
							this.cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "afterCommitAmount"))) {
					record.setCostThreshold(200L);
					plugIn.afterCommitAmount(e);
					if (this.isCreateReport && (hashCode != e.hashCode())) {
						ReportWriteBackPluginBuild.afterCommitAmountBuild(plugIn.getClass().getName(), e,
								this.cotentTemplateMap, false);
					}
				}
			}
		}
	}

	/**
	 * Same trace and report structure as fireAfterCommitAmount, applied to the pre-excess-check
	 * event.
	 */
	public void fireBeforeExcessCheck(BeforeExcessCheckEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireBeforeExcessCheck", new EntityTraceHint(false))) {

				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object id = e.getTargetActiveRow().getParent() == null
									? e.getTargetActiveRow().getPkValue()
									: ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeExcessCheckBuild(plugIn.getClass().getName(), e,
							this.cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeExcessCheck"))) {
					record.setCostThreshold(200L);
					plugIn.beforeExcessCheck(e);
					if (this.isCreateReport && (hashCode != e.hashCode())) {
						ReportWriteBackPluginBuild.beforeExcessCheckBuild(plugIn.getClass().getName(), e,
								this.cotentTemplateMap, false);
					}
				}
			}
		}
	}

	/**
	 * Same trace and report structure as fireAfterCommitAmount, applied to the post-excess-check
	 * event.
	 */
	public void fireAfterExcessCheck(AfterExcessCheckEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireAfterExcessCheck", new EntityTraceHint(false))) {

				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object id = e.getTargetActiveRow().getParent() == null
									? e.getTargetActiveRow().getPkValue()
									: ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterExcessCheckBuild(plugIn.getClass().getName(), e,
							this.cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "afterExcessCheck"))) {
					record.setCostThreshold(200L);
					plugIn.afterExcessCheck(e);
					if (this.isCreateReport && (hashCode != e.hashCode())) {
						ReportWriteBackPluginBuild.afterExcessCheckBuild(plugIn.getClass().getName(), e,
								this.cotentTemplateMap, false);
					}
				}
			}
		}
	}

	/**
	 * Same trace and report structure as fireAfterCommitAmount, applied before a row is closed.
	 */
	public void fireBeforeCloseRow(BeforeCloseRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireBeforeCloseRow", new EntityTraceHint(false))) {

				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object id = e.getTargetActiveRow().getParent() == null
									? e.getTargetActiveRow().getPkValue()
									: ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeCloseRowBuild(plugIn.getClass().getName(), e, this.cotentTemplateMap,
							false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeCloseRow"))) {
					record.setCostThreshold(200L);
					plugIn.beforeCloseRow(e);
					if (this.isCreateReport && (hashCode != e.hashCode())) {
						ReportWriteBackPluginBuild.beforeCloseRowBuild(plugIn.getClass().getName(), e,
								this.cotentTemplateMap, false);
					}
				}
			}
		}
	}

	/**
	 * Same trace and report structure as fireAfterCommitAmount, applied after a row is closed.
	 */
	public void fireAfterCloseRow(AfterCloseRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireAfterCloseRow", new EntityTraceHint(false))) {

				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object id = e.getTargetActiveRow().getParent() == null
									? e.getTargetActiveRow().getPkValue()
									: ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterCloseRowBuild(plugIn.getClass().getName(), e, this.cotentTemplateMap,
							false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "afterCloseRow"))) {
					record.setCostThreshold(200L);
					plugIn.afterCloseRow(e);
					if (this.isCreateReport && (hashCode != e.hashCode())) {
						ReportWriteBackPluginBuild.afterCloseRowBuild(plugIn.getClass().getName(), e,
								this.cotentTemplateMap, false);
					}
				}
			}
		}
	}

	/**
	 * Plain dispatch with no tracing or report capture.
	 */
	public void fireBeforeSaveTrans(BeforeSaveTransEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeSaveTrans"))) {
				record.setCostThreshold(200L);
				plugIn.beforeSaveTrans(e);
			}
		}
	}

	/**
	 * Synchronized on the proxy, so this and fireAfterSaveSourceBill never run at the same time on
	 * one instance. The other fire methods take no lock. Report capture uses
	 * reportCotentTemplateMap.
	 */
	public synchronized void fireBeforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireBeforeSaveSourceBill", new EntityTraceHint(false))) {

				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						// Only the first source bill's key is tagged. A null or empty array adds
						// no id tag.
						if ((e.getSrcDataEntities() != null) && (e.getSrcDataEntities().length > 0)) {
							Object id = e.getSrcDataEntities()[0].getPkValue();
							span.addTag("sBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport) {
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeSaveSourceBillBuild(plugIn.getClass().getName(), e,
							this.reportCotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeSaveSourceBill"))) {
					record.setCostThreshold(200L);

					plugIn.beforeSaveSourceBill(e);
					if (this.isCreateReport && (hashCode != e.hashCode())) {
						ReportWriteBackPluginBuild.beforeSaveSourceBillBuild(plugIn.getClass().getName(), e,
								this.reportCotentTemplateMap, false);
					}
				}
			}
		}
	}

	/**
	 * Shares the proxy's monitor with fireBeforeSaveSourceBill. It traces the first source bill
	 * but does no report capture.
	 */
	public synchronized void fireAfterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE,
					"WriteBackPlugInProxy.fireAfterSaveSourceBill", new EntityTraceHint(false))) {

				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if ((e.getSrcDataEntities() != null) && (e.getSrcDataEntities().length > 0)) {
							Object id = e.getSrcDataEntities()[0].getPkValue();
							span.addTag("sBillid", String.valueOf(id));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
						buildPluginLabels(plugIn.getClass().getName(), "afterSaveSourceBill"))) {
					record.setCostThreshold(200L);
					plugIn.afterSaveSourceBill(e);
				}
			}
		}
	}

	/**
	 * Plain dispatch with no tracing or report capture.
	 */
	public void fireRollbackSave(RollbackSaveEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "rollbackSave"))) {
				record.setCostThreshold(200L);
				plugIn.rollbackSave(e);
			}
		}
	}

	/**
	 * Plain dispatch with no tracing or report capture.
	 */
	public void fireFinishWriteBack(FinishWriteBackEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "finishWriteBack"))) {
				record.setCostThreshold(200L);
				plugIn.finishWriteBack(e);
			}
		}
	}

	/**
	 * May return null if setCreateReport has never been called.
	 */
	public Boolean getCreateReport() {
		return this.isCreateReport;
	}

	/**
	 * Must be given a non-null value before any event that builds reports is fired. Passing null
	 * makes those events fail when they unbox the flag.
	 */
	public void setCreateReport(Boolean createReport) {
		this.isCreateReport = createReport;
	}
}
