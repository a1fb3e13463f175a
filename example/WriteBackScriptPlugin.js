// Type 1 write-back plugin: KDWriteBackPlugIn is bound by the proxy before this script runs.
var plugin = new KDWriteBackPlugIn({
	beforeSaveSourceBill: function (e) {
		var bills = e.getSrcDataEntities();
		for (var i = 0; i < bills.length; i++) {
			bills[i].set("status", "written back");
		}
	}
});
