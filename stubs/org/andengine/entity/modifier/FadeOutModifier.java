// Stand-in for the 2D engine's fade-out modifier, written for this project: alpha 1 to 0.
package org.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(final float pDuration) {
		super(pDuration, 1, 0);
	}
}
