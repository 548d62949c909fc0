/*
 * Groups the points received at one local update time, keyed by entity uuid; addPoint looks up the
 * entity in the shared engine's map and stores a new point under that uuid, replacing any earlier
 * point for it.
 */
package com.quavalix.entity;

import com.quavalix.entity.vector.EntityVector;

import java.util.HashMap;

public class InterpolationState {
	
	public long localUpdateTime;
	protected HashMap<String, InterpolationPoint> pointList;
	
	
	public InterpolationState(long pLocalUpdateTime){
		localUpdateTime = pLocalUpdateTime;
		pointList = new HashMap<String, InterpolationPoint>();
	}
	
	public void delete(){
		//Resets the update time.
		localUpdateTime = 0;
		
	}

	public void addPoint(String pUUID, EntityVector pPosVect, EntityVector pVelVect, EntityVector pOrienVect, EntityVector pAngularVect){
		InterpolationEntity tIE = InterpolationManager.mIEngine.mEntityMap.get(pUUID);
		InterpolationPoint tmpInterpPoint = new InterpolationPoint(tIE, pPosVect, pVelVect, pOrienVect, pOrienVect);
		pointList.put(pUUID, tmpInterpPoint);
	
		
	}

}
