// Styles of the example native page, run by avm.ES.
var settings = {
  panelStyle: "width:100%;height:200px;padding:16px;backgroundColor:#e8eef7",
  titleStyle: "width:100%;height:48px;color:#ffffff;backgroundColor:#3367d6"
};
