/*
 * Keeps the three write-back context values given to setContext and returns them through getters.
 * Each is null until setContext is called, and a later call replaces all three.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;

/**
 * 反写插件基类：保存反写上下文，插件只需覆盖关心的事件<br>
 * 脚本插件写法：var plugin = new KDWriteBackPlugIn({ afterCalcWriteValue: function (e) { ... } });
 */
public abstract class KDWriteBackPlugIn implements IWriteBackPlugIn {

	private BillEntityType targetSubMainType;
	/**
	 * Holds the operation name exactly as given; nothing limits which strings it may hold.
	 */
	private String opType;
	private LinkSetItemElement linkSetItem;

	@Override
	public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem) {
		this.targetSubMainType = targetSubMainType;
		this.opType = opType;
		this.linkSetItem = linkSetItem;
	}

	public BillEntityType getTargetSubMainType() {
		return targetSubMainType;
	}

	public String getOpType() {
		return opType;
	}

	public LinkSetItemElement getLinkSetItem() {
		return linkSetItem;
	}
}
