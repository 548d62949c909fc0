// Stand-in for the 2D engine's area shape interface, written for this project (no renderer).
package org.andengine.entity.shape;

public interface IAreaShape extends IShape {
	float getWidth();
	float getHeight();
	float getWidthScaled();
	float getHeightScaled();
	void setWidth(float pWidth);
	void setHeight(float pHeight);
	void setSize(float pWidth, float pHeight);
}
