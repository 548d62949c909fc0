/*
 * Wraps one static InterpolationEngine: the constructors set the static delay and interpolation
 * options, step() runs at most one engine step per call and only after 30 ms have passed,
 * updateEvent forwards server packages, and addEntity/removeEntity edit the engine's uuid-keyed
 * entity map. Because every setting, the engine and the step timer are static, creating a second
 * manager overwrites them for all instances.
 */
package com.quavalix.entity;

import com.quavalix.entity.vector.EntityVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class InterpolationManager{
	public enum MOVE_METHOD{NONE, POSITION_ONLY, POSITION_AND_VELOCITY}
	public enum ORIEN_METHOD{NONE, ORIENTATION_ONLY, ORIENTATION_AND_ANG_VELOCITY}
	public enum VELOCITY_CYCLE{EVERY_TICK, EVERY_STEP}
	public enum INTERP_METHOD{CUBIC, LINEAR, QUAD}
	
	protected static InterpolationEntityCallback IECallback;
	protected static InterpolationEntityCommand IECommand;
	protected static InterpolationEngine mIEngine = new InterpolationEngine();
	protected static long delayTime;
	protected static long lastStepTime = -1;
	/**
	 * 1000 * 30000 is 30,000,000 nanoseconds, compared against System.nanoTime differences, i.e.
	 * 30 ms.
	 */
	protected final static long stepTime = 1000 * 30000; //30ms
	public static MOVE_METHOD move_method;
	public static ORIEN_METHOD orientation_method;
	public static VELOCITY_CYCLE velocity_cycle;
	public static INTERP_METHOD interp_method;
	
	long startTime;

	//Tags registered through addTag.
	protected HashMap<String, Boolean> entityVectorMap = new HashMap<String, Boolean>();
	
	public InterpolationManager(long pDelayTime){
		// Multiplying by 1,000,000 turns milliseconds into nanoseconds, e.g. 100 becomes
		// 100,000,000.
		delayTime = pDelayTime * 1000 * 1000;
		interp_method = INTERP_METHOD.CUBIC;
		move_method = MOVE_METHOD.POSITION_AND_VELOCITY;
		orientation_method = ORIEN_METHOD.ORIENTATION_AND_ANG_VELOCITY;
		velocity_cycle = VELOCITY_CYCLE.EVERY_TICK;
	}
	
	public InterpolationManager(long pDelayTime, INTERP_METHOD pInterpMethod, MOVE_METHOD pMoveMethod, ORIEN_METHOD pOrienMethod, VELOCITY_CYCLE pVelocityCycle){
		delayTime = pDelayTime * 1000 * 1000;
		interp_method = pInterpMethod;
		move_method = pMoveMethod;
		orientation_method = pOrienMethod;
		velocity_cycle = pVelocityCycle;
	}

	
	public void setInterpolationEntityCallback(InterpolationEntityCallback pIECallback){
		IECallback = pIECallback;
	}
	
	public void setInterpolationEntityCommand(InterpolationEntityCommand pIECommand){
		IECommand = pIECommand;
		
	}
	
	/*
	 * Steps through the interpolation once at least stepTime has passed since the last step.
	 */
	public void step(){
		startTime = System.nanoTime();
		// The first call only records the time, so no engine step happens until a later call.
		if (lastStepTime == -1){
			lastStepTime = startTime;
		}
		else{
			// Example: with the last step at 0 ms, a call at 29 ms does nothing and one at 31 ms
			// steps and resets the timer, so missed intervals are never caught up.
			if (startTime - lastStepTime >= stepTime){
				mIEngine.step();
				lastStepTime = startTime;
			}
			
		}
	}
	
	/*
	 * Passes a server update to the interpolation engine.
	 */
	public void updateEvent(ArrayList<LinkedHashMap> updatePackage, long pServerTimeStamp){
		mIEngine.updateNewState(updatePackage, pServerTimeStamp);
	}

	public void addTag(String tag) {
		entityVectorMap.put(tag, true);
	}
	
	public void addEntity(String uuid, String tag, float interpolationCoefficient, float xError, float yError)
	{
		EntityVector errorVector = new EntityVector(xError,yError);
		mIEngine.mEntityMap.put(uuid, new InterpolationEntity(uuid, tag, interpolationCoefficient, errorVector));
	}
	
	public void removeEntity(String uuid, String tag)
	{
		mIEngine.mEntityMap.remove(uuid);
	}
	
}
