/*
 * Supplies the current game and lobby state maps and whether the lobby is ready.
 */
package com.quavalix.network;

import java.util.LinkedHashMap;

/*
 * Game State
 */
public interface GameStateCommand {
	
	public LinkedHashMap getCurrentState();
	public LinkedHashMap getCurrentLobbyState();
	public boolean isLobbyReady();
	
	
}
