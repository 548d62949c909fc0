/*
 * Holds one client's ready flag and an untyped option map. The constructor sets both through the
 * setters, and the map is stored by reference, not copied.
 */
package com.quavalix.network.connection;

import java.util.LinkedHashMap;

public class GameClient {
	private boolean ready =false;
	private LinkedHashMap options;
	public GameClient(boolean readyState, LinkedHashMap pOptions){
		setReady(readyState);
		setOptions(pOptions);
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public LinkedHashMap getOptions() {
		return options;
	}

	public void setOptions(LinkedHashMap options) {
		this.options = options;
	}
	
}
