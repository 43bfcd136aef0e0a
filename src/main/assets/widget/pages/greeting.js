// A module of the example native page.
exports.text = function (count) {
  return count === 0 ? "Tap the panel" : count === 1 ? "Clicked once" : "Clicked " + count + " times";
};
