/*
 * Lists three display modes, makes the map the default, and swaps between the map and ray-caster
 * views.
 */
package net.galvotor.activity.view;

public enum ViewMode {
	ViewRayCaster,
	ViewMap,
	ViewShare;
	
	static ViewMode defaultMode() {
		return ViewMap;
	}
	
	public boolean isMap() {
		return equals(ViewMap);
	}
	
	public boolean isRayCaster() {
		return equals(ViewRayCaster);
	}
	
	public boolean isShare() {
		return equals(ViewShare);
	}
	
	/**
	 * Map and ray caster swap with each other; toggling ViewShare returns null.
	 */
	ViewMode toggle() {
		switch (this) {
		case ViewMap:
			return ViewRayCaster;
		case ViewRayCaster:
			return ViewMap;
		default:
			return null;
		}
	}
}
