// Stand-in for the 2D engine's texture manager, written for this project: it only records
// which textures are loaded.
package org.andengine.opengl.texture;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class TextureManager {
	private final Set<ITexture> mLoaded = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<ITexture, Boolean>()));

	public boolean loadTexture(final ITexture pTexture) {
		if (pTexture == null) {
			throw new IllegalArgumentException("pTexture must not be null!");
		}
		return this.mLoaded.add(pTexture);
	}

	public boolean unloadTexture(final ITexture pTexture) {
		return this.mLoaded.remove(pTexture);
	}

	public boolean hasLoadedTexture(final ITexture pTexture) {
		return this.mLoaded.contains(pTexture);
	}

	public void clear() {
		this.mLoaded.clear();
	}
}
