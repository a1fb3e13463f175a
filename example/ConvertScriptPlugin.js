// Type 1 conversion plugin: KDConvertPlugIn is bound by the proxy before this script runs.
var plugin = new KDConvertPlugIn({
	beforeGetSourceData: function (e) {
		e.setFilter(e.getFilter() + " and billstatus = 'C'");
	},
	afterConvert: function (e) {
		var bills = e.getTargetExtDataEntitySet().FindByEntityKey(plugin.getTgtMainType().getName());
		for (var i = 0; i < bills.length; i++) {
			bills[i].getDataEntity().set("remark", "pushed by script");
		}
	}
});
