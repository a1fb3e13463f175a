/*
 * Runs the bill-conversion plugins configured for a conversion rule and fans each conversion event
 * out to them in list order. The constructor builds the plugin list from the rule's enabled plugin
 * entries, which can be Java classes, scripts run on a shared ScriptExecutor, or mixture proxies;
 * callers may then add or remove plugins. Each fire method wraps every plugin call in an
 * observation record, and some also open a trace span or write entries to the per-class report map
 * when reporting is on. setCreateReport must be called before any fire method that reads the
 * report flag, and destory ends the script executor once conversion is over.
 */
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.CRPlugin;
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
import kd.bos.entity.botp.report.ReportConvertPluginBuild;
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

/**
 * 
 * 下推插件代理 下推时调用插件相关方法有此类统一控制
 */
public class ConvertPlugInProxy {
	
	/**
	 * Shared logger; the trace-tag code in the fire methods logs and swallows its own failures
	 * here so that tagging never stops a plugin from running.
	 */
	private final static Log log = LogFactory.getLog(ConvertPlugInProxy.class);

    /**
     * Created only by the list constructor and shared by every script plugin it loads; it stays
     * null when the no-argument constructor is used.
     */
    ScriptExecutor scriptExecutor;

	/**
	 * Execution order is insertion order: configured plugins come first in rule order, then
	 * anything added through registerPlugin or registerPlugins.
	 */
	protected List<IConvertPlugIn> plugIns = new ArrayList<>();
	/**
	 * Keyed by plugin class name, with one report template per entry; only type 0 entries get a
	 * template here, and the report builders receive the whole map.
	 */
	public Map<String, ReportCotentTemplate> pluginReportCotentMap = new HashMap<>();
	/**
	 * Entity-trace type passed to every EntityTracer.create call in the fire methods.
	 */
	private static final String TYPE = "CONVERTPLUGIN";

	/**
	 * 可观测相关常量
	 */
	private static final String OBSERVE_APP = "bos";
	/**
	 * Observation app and item names, used for every plugin record this proxy starts.
	 */
	private static final String OBSERVE_CONVERT_PLUGIN = "bos_botp_convert_plugin";

	//是否生成转换插件执行报告
	private Boolean isCreateReport;

	/**
	 * Leaves the plugin list empty and the script executor null; plugins are then supplied only
	 * through the register methods.
	 */
	public ConvertPlugInProxy() {

	}

	/**
	 * Builds the plugin list from the rule entries, skipping disabled ones and any entry whose
	 * type matches none of the branches below. A failure while loading a type 1 or type 4 plugin
	 * is rethrown as RuntimeException, so construction fails and no proxy is returned.
	 */
	public ConvertPlugInProxy(List<CRPlugin> plugins) {
		this.scriptExecutor = ScriptExecutor.getOrCreate();
		for (CRPlugin plugin : plugins) {
			if (!plugin.isEnabled()) {
				continue;
			}
			int type = plugin.getType();
			String javaClassName = plugin.getClassName();
			// Type 0 is instantiated from its class name through TypesContainer and also gets a
			// report template with the table head already added.
			if (0 == type) {
				plugIns.add((IConvertPlugIn) TypesContainer.createInstance(javaClassName));
				pluginReportCotentMap.put(javaClassName, ReportConvertPluginBuild.addTableHead(new ReportCotentTemplate()));
			} else if (1 == type) {
				// Type 1 treats the class name as a key for plugin script text and runs that
				// script on the shared executor.
				try {
					IConvertPlugIn splugin = loadScriptPlugin(javaClassName);
					// A script that binds no plugin is skipped, as a null mixture proxy is below.
					if (splugin != null) {
						plugIns.add(splugin);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if (4 == type && Plugin.enableKingScript("ScriptInitial")) {
				try {
					IConvertPlugIn splugin = (IConvertPlugIn) MixtureFactory.createMixtureProxy(new PluginMixtureProxy(javaClassName,
						scriptPath -> ProjectInitializerManager.getEngineAutoDebug(scriptPath)));
					// A null mixture proxy is skipped rather than added, so the list never holds
					// null from this branch.
					if (splugin != null) {
						plugIns.add(splugin);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Loads one more script plugin on this proxy's executor without adding it to the list; the
	 * caller must register it to have events reach it.
	 */
	public IConvertPlugIn createScriptPlugin(String jsClassName) {
		return loadScriptPlugin(jsClassName);
	}

	/**
	 * Fetches the script text, sets up the executor, runs the script, and returns whatever the
	 * script stored under the context name "plugin". The cast therefore requires the script to
	 * assign an IConvertPlugIn to that name.
	 */
	private IConvertPlugIn loadScriptPlugin(String jsClassName) {
		String script = EntityMetadataCache.getPluginScripts(jsClassName);

		// The init step makes KDConvertPlugIn available to the script before it runs; init and
		// begin are repeated for every script loaded on the shared executor.
		scriptExecutor.init(ctx -> {
			ctx.require(KDConvertPlugIn.class.getName());
		});
		scriptExecutor.begin();
		scriptExecutor.exec(script);
		return (IConvertPlugIn) scriptExecutor.getContext().get("plugin");
	}

	/**
	 * 取得执行插件的列表<br>
	 * 按照先添加的先执行的模式存储<br>
	 * 
	 * @return
	 */
	public final List<IConvertPlugIn> getPlugIns() {
		// Returns the live list, not a copy, so changes made by the caller also change which
		// plugins later events reach.
		return plugIns;
	}

	/**
	 * 注入单据转换插件<br>
	 * 
	 * @param list
	 */
	public final void registerPlugins(List<IConvertPlugIn> list) {
		// Appends after the plugins already present, so these run last, in the given list's order.
		plugIns.addAll(list);
	}

	/**
	 * 注册一个单据转换插件
	 * 
	 * @param plugIn
	 */
	public final void registerPlugin(IConvertPlugIn plugIn) {
		plugIns.add(plugIn);
	}

	/**
	 * 移除一个引用
	 * 
	 * @param plugIn
	 */
	public final void removePlugIn(IConvertPlugIn plugIn) {
		// List.remove(Object) drops only the first element equal to plugIn; a plugin registered
		// twice still runs once.
		plugIns.remove(plugIn);
	}

	/**
	 * Ends the shared script executor; the null check covers a proxy built with the no-argument
	 * constructor.
	 */
	public void destory() {
        if (scriptExecutor != null) {
            scriptExecutor.end();
        }
	}



	/**
	 * 构建可观测标签
	 * @param pluginName 插件名称
	 * @param eventName 事件名称
	 * @return 标签Map
	 */
	private static Map<String, String> buildPluginLabels(String pluginName, String eventName) {
		// Labels for a single plugin's observation record, naming the plugin class and the event.
		Map<String, String> labels = new HashMap<>(4);
		labels.put("pluginName", pluginName);
		labels.put("eventName", eventName);
		return labels;
	}

	/**
	 * Passes the conversion type, source and target bill types and the rule to every plugin.
	 * Unlike the fire methods, it times all plugins together under one record labelled with the
	 * plugin count, for example "3" for three plugins.
	 */
	public void setContext(ConvertOpType convertType, BillEntityType srcMainType, BillEntityType tgtMainType,
			ConvertRuleElement rule) {
		
		Map<String, String> labels = new HashMap<>(4);
		labels.put("eventName", "setContext");
		labels.put("pluginCount", String.valueOf(plugIns.size()));
		
		try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, labels)) {
			record.setCostThreshold(200L);
			for (IConvertPlugIn plugIn : plugIns) {
				plugIn.setContext(convertType, srcMainType, tgtMainType, rule);
			}
		}
	}

	/**
	 * Each fire method repeats one pattern: for every plugin in list order, open a record labelled
	 * with the class name and event, set its cost threshold to 200, call the hook, and close the
	 * record even if the hook throws. An exception from a hook stops the loop, so later plugins do
	 * not receive the event.
	 */
	public void fireInitVariable(InitVariableEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "initVariable"))) {
        	record.setCostThreshold(200L);
        	plugIn.initVariable(e);
			}
		}
	}

	/**
	 * Report entries are written both before and after the hook so that the report shows the
	 * arguments a plugin received and, when they changed, what it left behind.
	 */
	public void fireBeforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "beforeBuildRowCondition"))) {
        	record.setCostThreshold(200L);
        	// 插件执行后参数哈希变化时再次记录报告
        	int hashcode = e.hashCode();
        	// isCreateReport is a Boolean that is unboxed here, so setCreateReport must have set
        	// it before this event fires.
        	if(isCreateReport) {
        		ReportConvertPluginBuild.beforeBuildRowConditionBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
        	}
        	plugIn.beforeBuildRowCondition(e);
        	// A second entry is built only when e.hashCode() differs after the plugin call;
        	// changes that leave the hash the same are not reported again.
        	if(isCreateReport && hashcode != e.hashCode()) {
        		ReportConvertPluginBuild.beforeBuildRowConditionBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
        	}
			}
		}
	}

	public void fireAfterBuildRowCondition(AfterBuildRowConditionEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterBuildRowCondition"))) {
        	record.setCostThreshold(200L);
        	plugIn.afterBuildRowCondition(e);
			}
		}
	}

	/**
	 * The first report call passes false and the one after a hash change passes true.
	 */
	public void fireBeforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "beforeBuildGroupMode"))) {
        	record.setCostThreshold(200L);
        	int hashcode = e.hashCode();
        	if(isCreateReport) {
        		ReportConvertPluginBuild.beforeBuildGroupModeBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
        	}
        	plugIn.beforeBuildGroupMode(e);
        	if(isCreateReport && hashcode != e.hashCode()) {
        		ReportConvertPluginBuild.beforeBuildGroupModeBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
        	}
			}
		}
	}

	/**
	 * Follows the same snapshot-and-compare reporting pattern as beforeBuildGroupMode.
	 */
	public void fireAfterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterBuildQueryParemeter"))) {
        	record.setCostThreshold(200L);
        	int hashcode = e.hashCode();
        	if(isCreateReport) {
        		ReportConvertPluginBuild.afterBuildQueryParemeterBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
        	}
        	plugIn.afterBuildQueryParemeter(e);
        	if(isCreateReport && hashcode != e.hashCode()) {
        		ReportConvertPluginBuild.afterBuildQueryParemeterBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
        	}
			}
		}
	}

	/**
	 * Follows the same reporting pattern, run before source data is fetched.
	 */
	public void fireBeforeGetSourceData(BeforeGetSourceDataEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "beforeGetSourceData"))) {
        	record.setCostThreshold(200L);
        	int hashcode = e.hashCode();
        	if(isCreateReport) {
        		ReportConvertPluginBuild.beforeGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
        	}
        	plugIn.beforeGetSourceData(e);
        	if(isCreateReport && hashcode != e.hashCode()) {
        		ReportConvertPluginBuild.beforeGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
        	}
			}
		}
	}

	/**
	 * Follows the same reporting pattern for the loaded source data.
	 */
	public void fireAfterGetSourceData(AfterGetSourceDataEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterGetSourceData"))) {
        	record.setCostThreshold(200L);
        	int hashcode = e.hashCode();
        	if(isCreateReport) {
        		ReportConvertPluginBuild.afterGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
        	}
        	plugIn.afterGetSourceData(e);
        	if(isCreateReport && hashcode != e.hashCode()) {
        		ReportConvertPluginBuild.afterGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
        	}
			}
		}
	}

	/**
	 * Times each plugin under an observation record only, with no trace span and no report
	 * entries.
	 */
	public void fireBeforeCreateTarget(BeforeCreateTargetEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "beforeCreateTarget"))) {
			record.setCostThreshold(200L);
			plugIn.beforeCreateTarget(e);
			}
		}
	}

	/**
	 * From this event on, each plugin call also runs inside an entity-trace span, which closes
	 * after the observation record.
	 */
	public void fireAfterCreateTarget(AfterCreateTargetEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterCreateTarget", new EntityTraceHint(false))) {
				try {
					// Tags are added only for realtime spans. For example, if the target set holds
					// two entities of the plugin's target type, only the first entity's bill
					// primary key is tagged as tBillid.
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						// The lookup uses the plugin's own target main type name, so plugins of
						// different target types can tag different bills.
						ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(plugIn.getTgtMainType().getName());
						if (extendedDataEntities != null && extendedDataEntities.length > 0) {
							Object tBillid = extendedDataEntities[0].getBillPkId();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
						// Catching here means a failed tag lookup still lets the plugin hook below
						// run.
						log.error(exception);
				}

        	try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterCreateTarget"))) {
        	record.setCostThreshold(200L);
        	plugIn.afterCreateTarget(e);
				}
			}
		}
	}

	/**
	 * Uses the same span-and-record pattern as afterCreateTarget, labelled afterFieldMapping.
	 */
	public void fireAfterFieldMappingr(AfterFieldMappingEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterFieldMappingr", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(plugIn.getTgtMainType().getName());
						if (extendedDataEntities != null && extendedDataEntities.length > 0) {
							Object tBillid = extendedDataEntities[0].getBillPkId();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
						log.error(exception);
				}

        	try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterFieldMapping"))) {
        	record.setCostThreshold(200L);
        	plugIn.afterFieldMapping(e);
				}
			}
		}
	}

	/**
	 * Combines the span pattern with report snapshots for the link-creation step.
	 */
	public void fireBeforeCreateLink(BeforeCreateLinkEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireBeforeCreateLink", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(plugIn.getTgtMainType().getName());
						if (extendedDataEntities != null && extendedDataEntities.length > 0) {
							Object tBillid = extendedDataEntities[0].getBillPkId();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
						log.error(exception);
				}

        	// The hash is captured and the first report entry is built before the observation
        	// record opens, so that reporting time is left out of the plugin's measured cost.
        	int hashcode = e.hashCode();
        	if(isCreateReport) {
        		ReportConvertPluginBuild.beforeCreateLinkBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
        	}
        	try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "beforeCreateLink"))) {
			record.setCostThreshold(200L);
        	plugIn.beforeCreateLink(e);
			// The after-call report entry is built inside the record, so its cost counts toward
			// this plugin's time.
			if(isCreateReport && hashcode != e.hashCode()) {
				ReportConvertPluginBuild.beforeCreateLinkBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
        		}
				}
			}
		}
	}

	/**
	 * Uses the same span-and-record pattern, with no report entries.
	 */
	public void fireAfterCreateLink(AfterCreateLinkEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterCreateLink", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(plugIn.getTgtMainType().getName());
						if (extendedDataEntities != null && extendedDataEntities.length > 0) {
							Object tBillid = extendedDataEntities[0].getBillPkId();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
						log.error(exception);
				}

        	try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null,
					buildPluginLabels(plugIn.getClass().getName(), "afterCreateLink"))) {
				record.setCostThreshold(200L);
				plugIn.afterCreateLink(e);
			}
		}
	}
	}

	/**
	 * Uses the same span-and-record pattern for the final conversion event.
	 */
	public void fireAfterConvert(AfterConvertEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterConvert", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(plugIn.getTgtMainType().getName());
						if (extendedDataEntities != null && extendedDataEntities.length > 0) {
							Object tBillid = extendedDataEntities[0].getBillPkId();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
						log.error(exception);
				}

        	try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterConvert"))) {
			record.setCostThreshold(200L);
        	plugIn.afterConvert(e);
      
				}
			}
		}
	}

	/**
	 * Uses the same span-and-record pattern after business rules have been applied to the target
	 * data.
	 */
	public void fireAfterBizRule(AfterBizRuleEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterBizRule", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(plugIn.getTgtMainType().getName());
						if (extendedDataEntities != null && extendedDataEntities.length > 0) {
							Object tBillid = extendedDataEntities[0].getBillPkId();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
						log.error(exception);
				}

          	try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterBizRule"))) {
			record.setCostThreshold(200L);
			plugIn.afterBizRule(e);
			}
		}
		}
	}

	/**
	 * Times each plugin under an observation record only, with no trace span and no report
	 * entries.
	 */
	public void fireAfterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
		for (IConvertPlugIn plugIn : plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_CONVERT_PLUGIN, null, 
					buildPluginLabels(plugIn.getClass().getName(), "afterBuildDrawFilter"))) {
			record.setCostThreshold(200L);
			plugIn.afterBuildDrawFilter(e);
				}
			}
	}

   /**
    * Returns the raw flag, which stays null until setCreateReport is called.
    */
   public Boolean getCreateReport() {
		return isCreateReport;
	}

	/**
	 * Must be set before events that read the flag are fired; true enables report entries, false
	 * disables them.
	 */
	public void setCreateReport(Boolean createReport) {
		isCreateReport = createReport;
	}

    
}
