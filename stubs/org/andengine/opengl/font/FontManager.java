// Stand-in for the 2D engine's font manager, written for this project: it only records which
// fonts are loaded.
package org.andengine.opengl.font;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class FontManager {
	private final Set<Font> mLoaded = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Font, Boolean>()));

	public void loadFont(final Font pFont) {
		if (pFont == null) {
			throw new IllegalArgumentException("pFont must not be null!");
		}
		this.mLoaded.add(pFont);
	}

	public void loadFonts(final Font... pFonts) {
		for (final Font font : pFonts) {
			this.loadFont(font);
		}
	}

	public void clear() {
		this.mLoaded.clear();
	}
}
