// A plugin script that binds no plugin.
var unused = 1;
