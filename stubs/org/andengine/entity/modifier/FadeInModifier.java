// Stand-in for the 2D engine's fade-in modifier, written for this project: alpha 0 to 1.
package org.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(final float pDuration) {
		super(pDuration, 0, 1);
	}
}
