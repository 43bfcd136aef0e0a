// The privacy terms, shown before the app starts until they are agreed to (splash.PrivacyDialog).
// Agree goes back to the host, which records the agreement; refuse exits the app.
var terms = "This app stores its settings and the pages you open on this device. It sends no "
  + "personal data to anyone. Tap Agree to accept these terms and start the app, or Refuse to leave.";

var agree = {
  "$bindtap": function () {
    avm.G(12, { arg: {} });
  }
};

var refuse = {
  "$bindtap": function () {
    avm.G(5, { arg: {} });
  }
};

avm.E("terms", "create", { type: "view", props: { id: "terms", style: "width:100%;height:100%;padding:24px;backgroundColor:#ffffff" } });
avm.E("text", "create", { type: "text", props: { id: "text", text: terms, style: "width:100%;fontSize:16px;color:#222222" } });
avm.E("agree", "create", { type: "button", props: { id: "agree", text: "Agree", style: "marginTop:24px;height:44px;color:#ffffff;backgroundColor:#2e7d32" } });
avm.E("refuse", "create", { type: "button", props: { id: "refuse", text: "Refuse", style: "marginTop:12px;height:44px;color:#ffffff;backgroundColor:#c62828" } });
["terms", "text", "agree", "refuse"].forEach(function (name, i) {
  avm.E(name, "update", { parent: i === 0 ? "root" : "terms" });
});
avm.E("agree", "addEvent", { name: "$bindtap" });
avm.E("refuse", "addEvent", { name: "$bindtap" });
