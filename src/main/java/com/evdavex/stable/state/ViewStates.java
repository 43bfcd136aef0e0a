package com.evdavex.stable.state;

import java.util.Hashtable;

public class ViewStates {
	/**
	 * Pairs a state name with its platform state attribute and a style resource id.
	 */
	public static class StateItem{
		private StateItem(String name, int stateAttr, int styleResId){
			this.name = name;
			this.stateAttr = stateAttr;
			this.styleResId = styleResId;
		}
		public final String name;
		public final int stateAttr;
		public final int styleResId;
	}
	
	/**
	 * The "disabled" entry uses the negated enabled attribute, which a state list reads as "not
	 * enabled".
	 */
	private static final StateItem[] STATES = new StateItem[]{
		new StateItem("active", android.R.attr.state_pressed, 2130968599),
		new StateItem("focus", android.R.attr.state_focused, 2130968600),
		new StateItem("checked", android.R.attr.state_checked, 2130968601),
		new StateItem("disabled", -android.R.attr.state_enabled, 2130968608),
		new StateItem("enabled", android.R.attr.state_enabled, 2130968609),
		new StateItem("before", 16842916, 2130968610),
	};
	/**
	 * Both maps are keyed from this table once, when the class loads; a repeated name or attribute
	 * would keep only the last entry.
	 */
	private static final Hashtable<String, Integer> nameToId = new Hashtable<String, Integer>();
	private static final Hashtable<Integer, StateItem> idToState = new Hashtable<Integer, StateItem>();
	static{
		for (int i = 0; i < STATES.length; i++) {
			StateItem state = STATES[i];
			nameToId.put(state.name, state.stateAttr);
			idToState.put(state.stateAttr, state);
		}
	}
	
	/**
	 * The state attribute of a state name such as "active", or null for a name not in the table.
	 */
	public static Integer getStateId(String name) {
		return name == null ? null : nameToId.get(name);
	}
	
	/**
	 * The table entry of a state attribute, or null.
	 */
	public static StateItem findState(int stateId) {
		return idToState.get(stateId);
	}
	
	public interface StateIdVisitor{
		void onStateId(int stateId);
	}
	
	/**
	 * Visits attributes in table order.
	 */
	public static void forEachStateId(StateIdVisitor visitor) {
		for (StateItem state : STATES) {
			visitor.onStateId(state.stateAttr);
		}

	}
	
	public interface StateItemVisitor{
		void onState(StateItem stateItem);
	}
	
	public static void forEachState(StateItemVisitor visitor) {
		for (StateItem state : STATES) {
			visitor.onState(state);
		}

	}
}
