/*
 * Holds one entity's sample within a state: position, velocity and orientation vectors, each
 * replaced by an EntityVector with both components absent when null, so later readers never meet a
 * null field.
 */
package com.quavalix.entity;

import com.quavalix.entity.vector.EntityVector;

public class InterpolationPoint {

	public InterpolationEntity mEntity;
	public EntityVector posVect;
	public EntityVector velVect;
	public EntityVector orienVect;
	
	public InterpolationPoint(InterpolationEntity pEntity, EntityVector pPosVect, EntityVector pVelVect, EntityVector pOrienVect, EntityVector pAngularVect){

		mEntity = pEntity;
		
		if (pPosVect == null){
			posVect = new EntityVector(null,null);
						
		}
		else{
			posVect = pPosVect;
		}
		
				
		if (pVelVect == null){
			velVect = new EntityVector(null,null);
		}
		else{
			velVect = pVelVect;
		}
		
		if (pOrienVect == null){
			orienVect = new EntityVector(null,null);
		}
		else{
			orienVect = pOrienVect;			
		}
		
	}
	
}
