// Type 4 conversion plugin: a mixture script loads its own types.
var KDConvertPlugIn = Java.type("kd.bos.entity.botp.plugin.KDConvertPlugIn");
var plugin = new KDConvertPlugIn({
	beforeBuildGroupMode: function (e) {
		e.getGroupFields().add("customer");
	}
});
