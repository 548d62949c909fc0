/*
 * Two-component float vector whose has_x and has_y flags say which components carry data; an
 * absent component is stored as 0, so readers must check the flag rather than the value.
 */
package com.quavalix.entity.vector;

public class EntityVector {

	public float x;
	public float y;
	public boolean has_x;
	public boolean has_y;
	
	public EntityVector(EntityVector ev){
		has_x = ev.has_x;
		has_y = ev.has_y;
		x = ev.x;
		y = ev.y;
	}
	
	public EntityVector(boolean has_x, boolean has_y, float x, float y){
		this.has_x = has_x;
		this.has_y = has_y;
		this.x = x;
		this.y = y;
	}
	
	//Null value should imply does NOT have. 
	public EntityVector(Number pX, Number pY){
		if (pX == null){
			has_x = false;
			x = 0;
		}
		else{
			has_x = true;
			x = pX.floatValue();
		}
		
		if (pY == null){
			has_y = false;
			y = 0;
		}
		else{
			has_y = true;
			y = pY.floatValue();
		}
	}
}
