// The example widget's native page. The engine's bridge object is "avm":
//   avm.E(name, action, payload)  create {type, props} / update {...} / read {name} /
//                                 addEvent {name} / removeEvent {name} / invoke {method, args, callback} / remove
//   avm.require(path)  a CommonJS module next to this page; avm.ES(name, path) runs another script file
//   avm.A(code) / avm.G(code, args)  host facts and host calls
// A component's events call the global object of its name; the page's own events call global functions.
// "parent" (with "index") is applied alone: a view joins its parent by an update of its own.
var greeting = avm.require("./greeting.js");
avm.ES("settings.js", "./settings.js");

var clicks = 0;

var panel = {
  "$bindclick": function (e) {
    clicks++;
    avm.E("title", "update", { text: greeting.text(clicks) });
  },
  resize: function (e) {
    console.log("panel " + e.detail.width + "x" + e.detail.height);
  }
};

function onLoad() {
  console.log("native page loaded on " + avm.A(0));
}

function onShow() {
  console.log("native page shown");
}

function onHide() {
  console.log("native page hidden");
}

function onResume() {
}

function onPause() {
}

function onUnload() {
}

function onMessage(message) {
  avm.E("title", "update", { text: message });
}

avm.E("panel", "create", { type: "view", props: { id: "panel", style: settings.panelStyle } });
avm.E("title", "create", { type: "text", props: { id: "title", text: greeting.text(0), style: settings.titleStyle } });
avm.E("panel", "update", { parent: "root" });
avm.E("title", "update", { parent: "panel" });
avm.E("panel", "addEvent", { name: "$bindclick" });
avm.E("panel", "addEvent", { name: "resize" });
