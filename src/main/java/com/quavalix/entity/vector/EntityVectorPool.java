/*
 * Hands out reused EntityVector objects from the ObjectPool base and overwrites every field on
 * each one, so no values from an earlier use survive; its three creators mirror the EntityVector
 * constructors.
 */
package com.quavalix.entity.vector;

import com.quavalix.network.utils.ObjectPool;

public class EntityVectorPool extends ObjectPool<EntityVector>{
	
	public EntityVectorPool(int i) {
		super(i);
	}

	public EntityVector createEntityVector(boolean has_x, boolean has_y, float x, float y){
		EntityVector output = obtainPoolItem();
		output.has_x = has_x;
		output.has_y = has_y;
		output.x = x;
		output.y = y;
		return output;
	}

	public EntityVector createEntityVector(Number x, Number y){
		EntityVector output = obtainPoolItem();
		if (x == null){
			output.has_x = false;
			output.x = 0;
		}
		else{
			output.has_x = true;
			output.x = x.floatValue();
		}
		if (y == null){
			output.has_y = false;
			output.y = 0;
		}
		else{
			output.has_y = true;
			output.y = y.floatValue();
		}
		return output;
	}
	
	public EntityVector copy(EntityVector ev){
		EntityVector output = obtainPoolItem();
		output.has_x = ev.has_x;
		output.has_y = ev.has_y;
		output.x = ev.x;
		output.y = ev.y;
		return output;
	}
	
	@Override
	protected EntityVector onAllocatePoolItem() {
		// Fresh pool items start with both components absent and zero, matching the all-null
		// Number constructor.
		return new EntityVector(false,false,0,0);
	}

}
