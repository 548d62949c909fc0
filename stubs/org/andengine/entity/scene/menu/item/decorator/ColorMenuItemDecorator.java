// Stand-in for the 2D engine's colour menu item decorator, written for this project: a shape of
// the item's size holding the item as its child; selecting it colours the item.
package org.andengine.entity.scene.menu.item.decorator;

import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.entity.shape.Shape;
import org.andengine.util.color.Color;

public class ColorMenuItemDecorator extends Shape implements IMenuItem {
	private final IMenuItem mMenuItem;
	private final Color mSelectedColor, mUnselectedColor;

	public ColorMenuItemDecorator(final IMenuItem pMenuItem, final Color pSelectedColor, final Color pUnselectedColor) {
		super(0, 0, pMenuItem.getWidth(), pMenuItem.getHeight(), pMenuItem.getVertexBufferObjectManager());
		this.mMenuItem = pMenuItem;
		this.mSelectedColor = pSelectedColor;
		this.mUnselectedColor = pUnselectedColor;
		pMenuItem.setPosition(0, 0);
		pMenuItem.setColor(pUnselectedColor);
		this.attachChild(pMenuItem);
	}

	public IMenuItem getMenuItem() {
		return this.mMenuItem;
	}

	@Override public int getID() { return this.mMenuItem.getID(); }

	@Override
	public void onSelected() {
		this.mMenuItem.setColor(this.mSelectedColor);
		this.mMenuItem.onSelected();
	}

	@Override
	public void onUnselected() {
		this.mMenuItem.setColor(this.mUnselectedColor);
		this.mMenuItem.onUnselected();
	}

	@Override
	public void setBlendFunction(final int pSource, final int pDestination) {
		super.setBlendFunction(pSource, pDestination);
		this.mMenuItem.setBlendFunction(pSource, pDestination);
	}
}
