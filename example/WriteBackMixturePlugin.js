// Type 4 write-back plugin: a mixture script loads its own types.
var KDWriteBackPlugIn = Java.type("kd.bos.entity.botp.plugin.KDWriteBackPlugIn");
var plugin = new KDWriteBackPlugIn({
	afterCommitAmount: function (e) {
		e.getTargetActiveRow().set("committed", true);
	}
});
