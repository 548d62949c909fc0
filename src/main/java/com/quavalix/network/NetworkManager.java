/*
 * Runs the client side of a networked game session over a single static Bridge connection.
 * connect() builds the Bridge, and its onReady handler starts the chain through connectRedirector,
 * connectController and connectToGame; each step counts its attempts and reports to the
 * GameEventCallback once its limit is passed. Once joined, timers send state from the
 * GameStateCommand, lobby state and latency traces through the game service. Incoming updates go
 * to the GameEventCallback and, if enabled, an InterpolationManager. Two watchdogs compare
 * nanoTime stamps against 10-second limits and call disconnectGame. setGameEventCallback and
 * setGameStateCommand must be called before timers fire, because mGEC and mGSC are mostly used
 * without null checks.
 */
package com.quavalix.network;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.telteto.bridge.Bridge;
import com.telteto.bridge.BridgeEventHandler;
import com.quavalix.entity.InterpolationManager;
import com.quavalix.network.connection.GameClient;
import com.quavalix.network.connection.GameControllerCallback;
import com.quavalix.network.connection.GameControllerClient;
import com.quavalix.network.connection.GameRedirectorCallback;
import com.quavalix.network.connection.GameRedirectorClient;
import com.quavalix.network.connection.GameServiceCallback;
import com.quavalix.network.connection.GameServiceClient;
import com.quavalix.network.utils.AdjustableTimerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TimerTask;

import org.slf4j.LoggerFactory;

public class NetworkManager {
	/**
	 * Period in ms that setUpdateStateTask gives the update timer. Changing it later leaves an
	 * existing handler alone; setTimerInterval adjusts the running one instead.
	 */
	public long bridge_update_time_delay = BRIDGE_SERVER_UPDATE_DELAY;
	/**
	 * Static, so it is shared by all instances. receiveUpdateState overwrites it with the ms
	 * elapsed since the previous update arrived.
	 */
	public static long BRIDGE_SERVER_LATEST_UPDATE_DELAY = 1L;

    public static final long BRIDGE_LOBBY_UPDATE_TIME_DELAY = 5000L;
    public static final long BRIDGE_SERVER_UPDATE_DELAY = 400L;
    /**
     * Once this many ms pass since updateBridgeTimestamp, checkDisconnected reports true; it is
     * scaled to nanoseconds before the comparison.
     */
    public static final long BRIDGE_DISCONNECT_TIME = 10000L;
    
    public static final long BRIDGE_LATENCY_TRACING_UPDATE_TIME_DELAY = 2000L;
    
	/**
	 * The counters are incremented before the check with >, so the game limit allows 8 retries
	 * after the first attempt under a name, the controller limit allows 20 calls and the
	 * redirector limit allows 5.
	 */
	private static final int MAX_GAME_CONN_ATTEMPTS = 8;
	private static final int MAX_CONTROLLER_CONN_ATTEMPTS = 20;
    private static final int MAX_REDIRECTOR_CONN_ATTEMPTS = 5;    

	private static final String BRIDGE_HOST = "bridge-host.example";
	private static final String BRIDGE_KEY = "YOUR_BRIDGE_KEY";
	private static final Integer BRIDGE_PORT = 8090;
	private static final long REDIRECTOR_DISCONNECT_TIME = 10000L;
	/**
	 * These three hold the pieces of the most recent server update and are static, so every
	 * instance shares them.
	 */
	private static ArrayList<LinkedHashMap> tmp_interpolation_state;
	private static Long tmp_server_time_stamp;
	private static LinkedHashMap tmp_user_state;

	
	/**
	 * Device id sent with every game-service call.
	 */
	private static String android_id;  
    private Runnable updateStateRunnable;
	private Runnable latencyTracingRunnable;
	
	private Runnable updateLobbyStateRunnable; 
    
    private AdjustableTimerHandler updateTimerHandler;
	private AdjustableTimerHandler latencyTracingTimerHandler;
	
	private AdjustableTimerHandler lobbyUpdateTimerHandler;
	private static GameServiceClient gameService;
	private static GameServiceChannel gameServiceChannel;
    private static GameControllerClient gameController;
    private static GameRedirectorClient gameRedirector;
    private static GameRedirectorCallback connectGameRedirectorCallback;
    private static GameControllerCallback connectGameControllerCallback;
    
    /**
     * Shared by every instance; null tells connect() to build a new Bridge, and disconnect() sets
     * it back to null.
     */
    protected static Bridge bridge = null;

    private static String api_key = null;
    private String mGameInstanceName;
    private static String serverName = null;
    
    
    private GamePlayerManager mGPM;
    private GameStateCommand mGSC;
    private GameEventCallback mGEC;
    private InterpolationManager mInterpolationManager;
    
    
    private AdjustableTimerHandler disconnectionTimerHandler, redirectorTimerHandler;

	/**
	 * All three are reset to zero by disconnect().
	 */
	private int controllerConnectionAttempts = 0, redirectorConnectionAttempts = 0, gameConnectionAttempts = 0;
    private LinkedHashMap send_update_state;

    private long bridgeTimeStamp = 0L;
    
    private long redirectorTimeStamp = 0L;
    /**
     * Set by onReady, so that a later connect() on an existing bridge only reconnects the
     * redirector.
     */
    private boolean hasConnected = false;
    private boolean devMode = false;
    private boolean aiMode = false;
    private boolean soloMode = false;
    
    private long currentTime = 0L;
    private long pastTime = 0L;
    private boolean interpolationActive = false;
    
    /**
     * Root logger, so setLogLevel switches logging for everything routed through the root logger,
     * not just this class.
     */
    private Logger log = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

    public NetworkManager(String pApiKey, String pID, boolean pHasLobby, boolean pDevMode) {
    	// Logging starts off until setLogLevel(true) is called.
    	log.setLevel(Level.OFF);
    	android_id = pID;
    	mGPM = new GamePlayerManager();
        api_key = pApiKey;
        devMode = pDevMode;
        bridgeTimeStamp = 0L;
        controllerConnectionAttempts = 0;
        redirectorConnectionAttempts = 0;
        gameConnectionAttempts = 0;
        
        
        //The update send state
        Runnable updateStateRunnable = new Runnable() {
        	
        	@Override
			public void run() {
				// Reads state from mGSC on each tick, so setGameStateCommand must run before
				// startUpdates.
				LinkedHashMap update_state = mGSC.getCurrentState();
				sendUpdateState(update_state); 
			}
        };
        
        //The lobby update task
        Runnable lobbyUpdateStateRunnable = new Runnable() {
        	
        	@Override
			public void run() {
        		Boolean isReady = mGSC.isLobbyReady();
        		LinkedHashMap update_state = mGSC.getCurrentLobbyState();
        		sendUpdateLobbyState(isReady, update_state); 
			}
        };

        //The latency tracing task
        Runnable latencyTracingRunnable = new Runnable() {
        	
        	@Override
			public void run() {
				sendLatencyTrace();
			}
        };
        
        
        // These build the three timer handlers without starting them; startUpdates,
        // startLobbyUpdates and other start calls depend on them existing.
        setUpdateStateTask(updateStateRunnable);
        setLobbyUpdateStateTask(lobbyUpdateStateRunnable);
        setLatencyTracingTask(latencyTracingRunnable);
       
        TimerTask disconnectCheckTask = new TimerTask() {

            @Override
            public void run() {
            	// Watchdog started by startUpdates; once no bridge stamp has been recorded for 10
            	// s, it tears the session down.
            	if ( checkDisconnected() ) disconnectGame();
            }
        };

        disconnectionTimerHandler = new AdjustableTimerHandler(5000L, true, disconnectCheckTask);
        
        TimerTask redirectorCheckTask = new TimerTask() {

            @Override
            public void run() {
            	// Started by connectRedirector and cancelled by redirectorSuccess or
            	// redirectorFailure; if neither arrives within 10 s, the game is disconnected.
            	if ( checkRedirector() ) disconnectGame();
            }
        };

        redirectorTimerHandler = new AdjustableTimerHandler(5000L, true, redirectorCheckTask);
        
    }


    public NetworkManager(String pApiKey, String pID, boolean pHasLobby) {
    	this( pApiKey,  pID, pHasLobby, false);
	}
    
    public NetworkManager(String pApiKey, String pID) {
    	// Defaults to a lobby with dev mode off.
    	this( pApiKey,  pID, true, false);
	}


    //Only 2 options of log levels.
    public void setLogLevel(boolean on){
    	if(on){
    		log.setLevel(Level.ALL);
    	}else{
    		log.setLevel(Level.OFF);
    	}
    }
	
	/**
	 * Retries the last game name; it does nothing if connectToGame(String) was never called.
	 */
	public void connectToGame() {
		if (mGameInstanceName != null) {
			connectToGame(mGameInstanceName);
		}
	}
	public void connectToGame(String gameName) {
		
        gameConnectionAttempts++;
    	// A new name resets the count to 0. The first call for a name therefore counts 0, retries
    	// count 1 to 8, and the ninth retry falls back to the controller.
    	if ( !gameName.equals(mGameInstanceName) ) {
    		gameConnectionAttempts = 0;
    	}
    	if ( gameConnectionAttempts > MAX_GAME_CONN_ATTEMPTS  ) {
    		connectController();
    	}else{
    		mGameInstanceName = gameName;
    		// The service name is the game name with "_service" appended. The bridge must already
    		// exist, so connect() has to run first.
    		gameService = bridge.getService( gameName + "_service", GameServiceClient.class);
    		// A fresh channel is made on each attempt; disconnect() passes the stored one back to
    		// the service.
    		gameServiceChannel = new  GameServiceChannel( this  );	
    		
    		LinkedHashMap<String,Object> options = new LinkedHashMap<String, Object>();
    		options.put("aiMode", aiMode);
    		options.put("soloMode", soloMode);
    		
    		gameService.connect(new GameServiceCallback( this ), gameServiceChannel, android_id,options);
    	}
	}
	
	public void connectController() {
        connectController( getServerName() );
	}
	

	/**
	 * The controller service is looked up even on the call that exceeds the limit; only the
	 * connectGame request is skipped.
	 */
	public void connectController( String pServerName ) {
        gameController = bridge.getService(pServerName, GameControllerClient.class);
        
        
        controllerConnectionAttempts ++;
        if ( controllerConnectionAttempts > MAX_CONTROLLER_CONN_ATTEMPTS ) {
        	if ( mGEC != null ) {
        		mGEC.connectionFailed("Failed to connect to game controller");
        	}
        }else{
        	// A new callback is created for each controller attempt, unlike the redirector
        	// callback, which is reused.
        	connectGameControllerCallback = new GameControllerCallback(this);
            gameController.connectGame(connectGameControllerCallback, api_key, aiMode, soloMode);
        }
		

	}

	public void redirectorSuccess() {
		redirectorTimerHandler.cancel();
	}

    /**
     * Retries at once, and this counts toward the redirector limit.
     */
    public void redirectorFailure() {
    	redirectorTimerHandler.cancel();
        connectRedirector();
    }
	
	public void connectRedirector() {
        // The redirector is looked up once and cached statically. devMode at first lookup fixes
        // the service name, and disconnect() does not clear it.
        if (gameRedirector == null) {
            if (devMode) {
                gameRedirector = bridge.getService("QuavalixGameRedirectorDEVTEST", GameRedirectorClient.class);
            }else{
                gameRedirector = bridge.getService("QuavalixGameRedirector", GameRedirectorClient.class);
            }
        }
		
		redirectorConnectionAttempts ++;
		if ( redirectorConnectionAttempts > MAX_REDIRECTOR_CONN_ATTEMPTS ) {
        	if ( mGEC != null ) {
        		mGEC.connectionFailed("Failed to connect to redirector");
        	}
		}else{
			if (connectGameRedirectorCallback == null) {
				connectGameRedirectorCallback = new GameRedirectorCallback(this);
			}
	        gameRedirector.connectServer(connectGameRedirectorCallback, api_key);
	        // The stamp is taken before starting the watchdog, so checkRedirector measures from
	        // this request.
	        redirectorTimeStamp = System.nanoTime();
	        redirectorTimerHandler.start();
		}
	
	}
	
	
	protected void updateBridgeTimestamp() {
		// Marks the bridge link as alive; checkDisconnected measures elapsed time from this stamp.
		bridgeTimeStamp = System.nanoTime();
	}
	private boolean checkDisconnected() {
		currentTime = System.nanoTime();
		
		// For example, 10000 ms times 1,000,000 gives 10,000,000,000 ns, which is 10 s.
		if ( (currentTime - bridgeTimeStamp) >  BRIDGE_DISCONNECT_TIME * 1000000L) {
			return true;
		}
		return false;
	}
	private boolean checkRedirector() {
		currentTime = System.nanoTime();
		
		if ( (currentTime - redirectorTimeStamp) >   REDIRECTOR_DISCONNECT_TIME * 1000000L) {
			return true;
		}
		return false;
	}
	
	public void sendLatencyTrace() {
        // The list starts with the current time in ms and is expected to come back through
        // receiveLatencyTrace. The "empty" key is sent with a null value.
        LinkedHashMap state = new LinkedHashMap();
        ArrayList list = new ArrayList();
        list.add(System.nanoTime() / 1000L / 1000L);
        state.put("timestamps", list);
        state.put("empty", null);		
        gameService.latencyTrace(android_id, state);
	}
	
	//receive during accumulation of trace
	protected void receiveLatencyTrace(LinkedHashMap state){
		// For example, if the list was sent at 1000 ms and arrives back at 1040 ms, 40 is
		// appended.
		ArrayList<Number> time_list = (ArrayList<Number>) state.get("timestamps");
		
		// Appends the elapsed time since the first stamp. The list must be non-empty, with its
		// first element a number.
		time_list.add(System.nanoTime() / 1000L / 1000L - time_list.get(0).longValue());
	}
	
	
	
	protected void startCountdown(Float countdown){
		// Lobby updates stop before the countdown is forwarded, so no lobby state is sent once it
		// begins.
		disableLobbyUpdates();
		mGEC.startCountdown(countdown);

	}

	protected void initializeGame(LinkedHashMap pInitialState){
		mGEC.initializeGame(pInitialState);
	}
	protected void removePlayer(String pPlayerID){
		mGEC.removePlayer(pPlayerID);
	}
	
	
	protected void receiveUpdateState(LinkedHashMap<String, ?> state) {
        long startTime = System.nanoTime();
        currentTime = System.nanoTime();
        // Milliseconds between this update and the previous one. For example, arrivals at
        // 5,000,000,000 ns and 5,400,000,000 ns give 400.
        BRIDGE_SERVER_LATEST_UPDATE_DELAY = ((currentTime - this.pastTime) / 1000L / 1000L);
        log.info("Time diff: " + BRIDGE_SERVER_LATEST_UPDATE_DELAY);
        this.tmp_user_state = (LinkedHashMap)state.get("user_state");
        this.tmp_interpolation_state = (ArrayList<LinkedHashMap>)state.get("movement_state");
        // The cast requires the timestamp to arrive as a Long; any other numeric type throws
        // ClassCastException.
        this.tmp_server_time_stamp = (Long)state.get("timestamp");
        
        mGEC.updateState(this.tmp_user_state, BRIDGE_SERVER_LATEST_UPDATE_DELAY);
        
        long midTime = System.nanoTime();

        // Interpolation runs only after startInterpolation and after a createInterpolationManager
        // call.
        if ((this.interpolationActive == true) && (this.mInterpolationManager != null))
        {
        	this.mInterpolationManager.updateEvent(this.tmp_interpolation_state, this.tmp_server_time_stamp);
        } 
        // Stored after processing, but it holds this call's start time, so the next delay is
        // measured between arrival times.
        this.pastTime = currentTime;
        
        long endTime = System.nanoTime();
        // Both figures are in microseconds from the start of this method.
        log.info("Update ALL Interpolation Data  " + ((midTime - startTime) / 1000L) + " us");
        log.info("Update ALL State Data " + ((endTime - startTime) / 1000L) + " us");
        
	}
	
	
	public void connectedToWaitingGame() {
		
		mGEC.connectedToWaitingGame();
		// The lobby timer starts only after the callback has been told about the waiting game.
		startLobbyUpdates();
	}
	
	protected void endGame(LinkedHashMap end_stats){
		mGEC.endGame(end_stats);
	}
	
	protected void disconnectGame(){
		// Local teardown runs before the callback, so the callback sees a stopped session.
		disconnect();
		mGEC.disconnectedGame();
	}
	
	public void setGameEventCallback(GameEventCallback pGEC){
		mGEC = pGEC;
	}
	
	public void setGameStateCommand(GameStateCommand pGameStateCommand){
		mGSC = pGameStateCommand;
	}
	
	public void connect(boolean aiMode, boolean soloMode) {
		this.aiMode = aiMode;
		this.soloMode = soloMode;
		connect();
	}
	
	/**
	 * When no bridge exists, this creates one and connects it. When a bridge exists and onReady
	 * has fired, it only reconnects the redirector. When a bridge exists that never became ready,
	 * it calls bridge.connect() again.
	 */
	public void connect() {

		boolean shouldConnect = false;
        if (bridge == null) {
        	log.info("BRIDGE IS NULL SO CREATING IT NOW");
        	shouldConnect =	true;
        		
	        bridge = new Bridge(BRIDGE_KEY, BRIDGE_HOST, BRIDGE_PORT);
	        bridge.setEventHandler(new BridgeEventHandler() {
	        	@Override
	            public void onReady() {
	        		log.info("Bridge connected.");
	        		hasConnected = true;
		    		// Only once the bridge is ready does the redirector step begin.
		    		connectRedirector();
	            }
	            @Override
	            public void onRemoteError(String msg) {
	        		log.error("Bridge connection has errored.");
	                log.error(msg);
	            	if ( mGEC != null ) {
	            		mGEC.connectionFailed("Failed to connect to server");
	            	}
	            }

	            public void onDisconnect() {
	                log.error("Bridge has disconnected");
	            }

	        });
        }

        // shouldConnect is true only when the bridge was just created, so a fresh bridge always
        // goes through bridge.connect().
        if ( shouldConnect == false && hasConnected ) {
        	connectRedirector();
        }else{
	        try {
	        	log.info("Bridge is attempting to connect.");
	        	bridge.connect();
	        } catch (IOException e) {
	        	log.error("Bridge failed to connect");
	        	
	        	// Only one retry. A second failure is reported to mGEC.
	        	try {
	        		//try again once
	        		bridge.connect();
	        	} catch (IOException e2) {
		        	log.error("Bridge failed to connect");
		        	if ( mGEC != null ) {
		        		mGEC.connectionFailed("Failed to connect to server");
		        	}
	        	}
	        	
	        }
        }
	}
	
	/**
	 * Notifies the game service, cancels all five timers and drops the shared bridge so the next
	 * connect() builds a new one. It then resets the attempt counters.
	 */
	public void disconnect() {
		log.info("Bridge is disconnecting.");
		
	    if (gameService != null) {
	    	gameService.disconnect(android_id, gameServiceChannel);
	    	gameService = null;
	    }
		
		if (updateTimerHandler != null) updateTimerHandler.cancel();
		if (lobbyUpdateTimerHandler != null) lobbyUpdateTimerHandler.cancel();
		if (latencyTracingTimerHandler != null) latencyTracingTimerHandler.cancel();
		if (disconnectionTimerHandler != null) disconnectionTimerHandler.cancel();
		if (redirectorTimerHandler != null) redirectorTimerHandler.cancel();


		bridge = null;
	
		System.gc();
		controllerConnectionAttempts = 0;
		redirectorConnectionAttempts = 0;
		gameConnectionAttempts = 0;
	}
	
	public void sendUpdateState(LinkedHashMap update_state) {
        // Puts the current time in ms into the caller's map before sending it.
        update_state.put("timestamp", System.nanoTime() / 1000L / 1000L);
        gameService.userUpdate(android_id, update_state);
	}
	
	public void startUpdates() {
		// Starting the disconnect watchdog here means updateBridgeTimestamp must be called at
		// least every 10 s from now on.
		updateTimerHandler.start();
		disconnectionTimerHandler.start();
		
	}
	
	public void sendEvent(String eventTag, Object... argList ) {
		// The varargs are copied into a list and sent as "args", together with a ms timestamp.
		int length = argList.length;
		ArrayList args = new ArrayList( length );
		for (int i=0; i < length; i++) {
			args.add(argList[i]);
		}

        LinkedHashMap update_state = new LinkedHashMap();
        update_state.put("args", args);
        update_state.put("timestamp", System.nanoTime() / 1000L / 1000L);

        gameService.userEvent(android_id, eventTag, update_state);
		
		
	}
	public InterpolationManager createInterpolationManager(int pBufferMultiple){
        // The buffer equals the multiple times the 400 ms server update delay; a multiple of 3
        // gives 1200.
        this.mInterpolationManager = new InterpolationManager(pBufferMultiple * this.BRIDGE_SERVER_UPDATE_DELAY);
		return mInterpolationManager;
	}
	public InterpolationManager createInterpolationManager(int pBufferMultiple, 
				InterpolationManager.INTERP_METHOD pInterpMethod,
				InterpolationManager.MOVE_METHOD pMoveMethod,
				InterpolationManager.ORIEN_METHOD pOrienMethod,
				InterpolationManager.VELOCITY_CYCLE pVelocityCycle){
        this.mInterpolationManager = new InterpolationManager(pBufferMultiple * this.BRIDGE_SERVER_UPDATE_DELAY, pInterpMethod,pMoveMethod,pOrienMethod, pVelocityCycle);
		return mInterpolationManager;
	}
	
	public void startInterpolation(){
		this.interpolationActive = true;
	}
	public void stopInterpolation(){
		this.interpolationActive = false;
	}
	
	/**
	 * Swaps in a new handler built with the current bridge_update_time_delay. Call this before
	 * startUpdates so the started handler is the one in use.
	 */
	public void setUpdateStateTask(Runnable pUpdateStateRunnable) {
		updateStateRunnable = pUpdateStateRunnable;
		
        updateTimerHandler = new AdjustableTimerHandler(bridge_update_time_delay, true, updateStateRunnable);
      
	}
	
	public void setLobbyUpdateStateTask(Runnable pUpdateLobbyStateRunnable) {
		updateLobbyStateRunnable = pUpdateLobbyStateRunnable;
		
		lobbyUpdateTimerHandler = new AdjustableTimerHandler(BRIDGE_LOBBY_UPDATE_TIME_DELAY, true, updateLobbyStateRunnable);

	}
	
	public void setLatencyTracingTask(Runnable pLatencyTracingRunnable) {
		latencyTracingRunnable = pLatencyTracingRunnable;

		latencyTracingTimerHandler = new AdjustableTimerHandler(BRIDGE_LATENCY_TRACING_UPDATE_TIME_DELAY, true, latencyTracingRunnable);
	}
	
	public void setTimerInterval(long time) {
		// Changes the period of the existing update timer in place.
		updateTimerHandler.changeTimerMilliSeconds(time);
	}
	
	public void updateLobbyState(LinkedHashMap lobby_state) {
        
        // Each entry in "clients" is merged into mGPM.mClientList by device_id: known clients are
        // updated and unknown ones added. Clients missing from the list are left unchanged.
        ArrayList<LinkedHashMap> clientList = (ArrayList<LinkedHashMap>)lobby_state.get("clients");
		
        for (LinkedHashMap clientUpdate : clientList)
        {          	
        	String device_id = (String)clientUpdate.get("device_id");
        	Boolean readyState = (Boolean)clientUpdate.get("ready");
        	LinkedHashMap optionState = (LinkedHashMap)clientUpdate.get("options");
        	GameClient currentClient = mGPM.mClientList.get(device_id);
            if(currentClient != null)
            {
            	currentClient.setReady(readyState);
            	currentClient.setOptions(optionState);
            }
            else
            {
               mGPM.mClientList.put(device_id, new GameClient(readyState, optionState));
            }
            
        }
        
		mGEC.updateLobby(lobby_state);
	}
	
	public void startLobbyUpdates() {
		lobbyUpdateTimerHandler.start();
	}
	public void disableLobbyUpdates() {
		// The null check lets this run even if no lobby task was set.
		if(lobbyUpdateTimerHandler != null){
			lobbyUpdateTimerHandler.cancel();
		}
	}
	
	public void sendUpdateLobbyState(boolean ready, LinkedHashMap options) {
        LinkedHashMap update_state = new LinkedHashMap();
        update_state.put("ready", ready);
        update_state.put("options", options);
        // The ready flag and options go in the map, with a ms timestamp passed as a separate
        // argument.
        gameService.lobbyUpdate(android_id, update_state,System.nanoTime() / 1000L / 1000L);
	}

	public static String getServerName() {
		// Static and null until setServerName; connectController() passes this name to the bridge
		// lookup.
		return serverName;
	}

	public static void setServerName(String serverName) {
		NetworkManager.serverName = serverName;
	}


  
	
	
}
