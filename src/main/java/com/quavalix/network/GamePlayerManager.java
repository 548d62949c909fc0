package com.quavalix.network;

import com.quavalix.network.connection.GameClient;

import java.util.LinkedHashMap;

/*
 * The GamePlayerManger keeps a record of the players who are part of the game.
 */
public class GamePlayerManager {
	/**
	 * LinkedHashMap keeps clients in insertion order, keyed by string.
	 */
	public LinkedHashMap<String, GameClient> mClientList;

	public GamePlayerManager(){
		
		
		mClientList = new LinkedHashMap<String, GameClient>();
		
		
		
	}
	
}
