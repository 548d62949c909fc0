package com.quavalix.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.junit.Test;

/** The other player of a 2-player game, played here over a raw bridge. */
public class TeammateTest extends FlowBase {
	private LightPlayer teammate() {
		synchronized (Entity.LOCK) {
			for (int i = 0; i < game.mGameScene.getChildCount(); i++) {
				IEntity e = game.mGameScene.getChildByIndex(i);
				if (e instanceof LightPlayer && !(e instanceof MainLightPlayer)) return (LightPlayer) e;
			}
		}
		return null;
	}

	@Test
	public void teammateMovesTakesServerHealthLeavesAndOwnRemovalEndsTheGame() throws Exception {
		duo();
		LightPlayer other = teammate();
		assertNotNull(other);
		assertEquals(MATE_ID, other.getAndroidID());
		mate.service.userUpdate(MATE_ID, map("movement", map("orientation", 0.0, "center_x", 700.0, "center_y", 400.0, "x_vel", 0.0, "y_vel", 0.0),
				"player_status", map("health", 2)));
		// Interpolated: it starts after the server frames fill the buffer, then closes in by the correction band.
		assertTrue(host.runUntil(7, () -> onUpdate(() -> Math.abs(other.getPixelPositionX() - 700) < 10 && Math.abs(other.getPixelPositionY() - 400) < 10)));
		assertEquals(2, other.getHealth());

		// This device's state reached the server too: the teammate sees the main player where it is.
		MainLightPlayer me = pm.mMainLightPlayer;
		Map<?, ?> p = mate.position(DEVICE_ID);
		assertEquals(me.getPixelPositionX(), ((Number) p.get("x")).floatValue(), 1);
		assertEquals(me.getPixelPositionY(), ((Number) p.get("y")).floatValue(), 1);

		mate.service.disconnect(MATE_ID, mate);
		mate = null;
		assertTrue(host.runUntil(2, () -> teammate() == null));
		assertEquals(GameStateManager.GameState.RUNNING, gsm.currentState);

		onUpdate(() -> {
			gsm.removePlayer(DEVICE_ID);
			return true;
		});
		assertEquals(GameStateManager.GameState.ENDED, gsm.currentState);
		assertSame(game.mEndGameScene, host.engine().getScene());
		assertTrue(waitForText("00:00", 1));
		assertNotNull(findText(game.mEndGameScene, "KILLS:"));
	}
}
