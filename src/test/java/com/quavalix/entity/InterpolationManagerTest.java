/*
 * Tests InterpolationManager with its static InterpolationEngine: updateEvent turns server frames
 * into local frame times, step drops past frames and leaps entities, and
 * InterpolationEntity.stepOut blends one segment according to the static methods. The callback,
 * the engine and lastStepTime are static, so setUp saves them, installs a fresh engine and a
 * recording callback, and tearDown puts them back. The helpers build frames as the nested maps
 * updateEvent reads and turn millisecond times into nanoseconds.
 */
package com.quavalix.entity;

import static org.junit.Assert.*;

import com.quavalix.entity.InterpolationManager.INTERP_METHOD;
import com.quavalix.entity.InterpolationManager.MOVE_METHOD;
import com.quavalix.entity.InterpolationManager.ORIEN_METHOD;
import com.quavalix.entity.InterpolationManager.VELOCITY_CYCLE;
import com.quavalix.entity.vector.EntityVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InterpolationManagerTest {

	/**
	 * Nanoseconds per millisecond; server times and local frame times are kept in nanoseconds and
	 * compared with System.nanoTime.
	 */
	private static final long MS = 1_000_000L;

	private final List<String> moved = new ArrayList<>();
	private final List<EntityVector[]> movements = new ArrayList<>();
	private float[] shownXs, shownYs;
	private InterpolationEntityCallback savedCallback;
	private InterpolationEngine savedEngine;
	private InterpolationManager manager;

	@Before
	public void setUp() {
		savedCallback = InterpolationManager.IECallback;
		savedEngine = InterpolationManager.mIEngine;
		InterpolationManager.mIEngine = new InterpolationEngine();
		// Resetting this makes the first manager.step only record the time, as
		// managerStepsTheEngineOnlyOnceStepTimeHasPassed relies on.
		InterpolationManager.lastStepTime = -1;
		// A negative delay puts the first frames in the past, so steps need no sleeping.
		manager = new InterpolationManager(-1000, INTERP_METHOD.LINEAR, MOVE_METHOD.POSITION_AND_VELOCITY,
				ORIEN_METHOD.ORIENTATION_ONLY, VELOCITY_CYCLE.EVERY_TICK);
		manager.setInterpolationEntityCallback(new InterpolationEntityCallback() {
			public void showStatePoint(float[] xs, float[] ys, float[] zs) {
				shownXs = xs;
				shownYs = ys;
			}

			public void setMovement(String uuid, String tag, EntityVector[] movement) {
				moved.add(uuid + "/" + tag);
				movements.add(movement);
			}

			public void setMovementBulk(String[] u, String[] t, EntityVector[] p, EntityVector[] v, EntityVector[] o) {
			}
		});
	}

	@After
	public void tearDown() {
		InterpolationManager.IECallback = savedCallback;
		InterpolationManager.mIEngine = savedEngine;
		InterpolationManager.lastStepTime = -1;
	}

	private static LinkedHashMap<String, Number> xy(Number x, Number y) {
		LinkedHashMap<String, Number> m = new LinkedHashMap<>();
		m.put("x", x);
		m.put("y", y);
		return m;
	}

	/**
	 * Builds the shape {uuid, tag, loc: {p: {x, y}}} for one entity in a frame.
	 */
	private static LinkedHashMap<String, Object> point(String uuid, String tag, Number x, Number y) {
		LinkedHashMap<String, Object> loc = new LinkedHashMap<>();
		loc.put("p", xy(x, y));
		LinkedHashMap<String, Object> e = new LinkedHashMap<>();
		e.put("uuid", uuid);
		e.put("tag", tag);
		e.put("loc", loc);
		return e;
	}

	private void update(long serverMs, LinkedHashMap... entities) {
		manager.updateEvent(new ArrayList<LinkedHashMap>(Arrays.asList(entities)), serverMs * MS);
	}

	private static InterpolationEngine engine() {
		return InterpolationManager.mIEngine;
	}

	private static long frameTime(int i) {
		return engine().state_chain.get(i).localUpdateTime;
	}

	/** Segment (0,2) -> (10,2), velocity (10,0) -> (0,0), orientation (0,6) -> (-2,7); 0.5 s of it left. */
	private static InterpolationEntity entity() {
		// The segment ends at 1000 ms and the current time is 500 ms, so 0.5 s is left; at f =
		// 0.5, x is 5 with 5 units to go, which gives a velocity of 5 / 0.5 = 10.
		engine().leapState1 = new InterpolationState(1000 * MS);
		engine().currentTime = 500 * MS;
		InterpolationEntity e = new InterpolationEntity("u", "t", 1f, null);
		e.leap(new InterpolationPoint(null, new EntityVector(0, 2), new EntityVector(10, 0), new EntityVector(0, 6), null));
		e.leap(new InterpolationPoint(null, new EntityVector(10, 2), new EntityVector(0, 0), new EntityVector(-2, 7), null));
		return e;
	}

	private static InterpolationPoint at(Number x, Number y) {
		return new InterpolationPoint(null, new EntityVector(x, y), null, null, null);
	}

	@Test
	public void updateSchedulesFramesAndShowsPointsOtherThanLightPlayers() {
		long before = System.nanoTime();
		update(1000, point("a", "dark_player", 3, 4), point("me", "light_player", 9, 9), point("b", "dark_player", 5, 6));
		long after = System.nanoTime();
		long first = frameTime(0);
		// The delay of -1000 ms puts the first frame at the local nanoTime of the update minus
		// 1000 ms.
		assertTrue(first >= before - 1000 * MS && first <= after - 1000 * MS);
		// The shown arrays are as long as the update, three entries, and the skipped light_player
		// leaves the last slot at 0.
		assertArrayEquals(new float[] {3, 5, 0}, shownXs, 0f);
		assertArrayEquals(new float[] {4, 6, 0}, shownYs, 0f);

		update(1070, point("a", "dark_player", 3, 4));
		// The 70 ms server gap becomes the same 70 ms local gap.
		assertEquals(first + 70 * MS, frameTime(1));
	}

	@Test
	public void moreThanThreeStallsDelayLaterFramesBy50msUntilPlaybackCatchesUp() {
		update(0, point("a", "t", 0, 0));
		update(100, point("a", "t", 0, 0));
		for (int i = 0; i < 3; i++) {
			engine().step();
		}
		update(200, point("a", "t", 0, 0));
		// After three stalled steps the new frame still keeps its server spacing of 100 ms.
		assertEquals(frameTime(1) + 100 * MS, frameTime(2));

		engine().step(); // drops the first frame, fourth stall
		update(300, point("a", "t", 0, 0));
		// The fourth stall adds 50 ms, so the spacing is 100 + 50 = 150 ms.
		assertEquals(frameTime(1) + 150 * MS, frameTime(2));

		update(2300, point("a", "t", 0, 0)); // still behind: lands about 1.4 s ahead
		engine().step(); // now inside the last segment, stall count back to 0
		assertEquals(2, engine().state_chain.size());
		update(2400, point("a", "t", 0, 0));
		// With the stall count back at 0, frames are again spaced by their 100 ms server gap.
		assertEquals(frameTime(1) + 100 * MS, frameTime(2));
	}

	@Test
	public void stepNeedsTwoFramesKeepsTwoAndMovesRegisteredEntitiesOnly() {
		manager.addEntity("a", "dark_player", 1f, 0f, 0f);
		manager.addEntity("b", "dark_player", 1f, 0f, 0f);
		update(0, point("a", "t", 0, 0), point("b", "t", 0, 0));
		engine().step();
		// One frame makes no segment, so the step leaps nothing.
		assertNull(engine().leapState0);

		update(100, point("a", "t", 10, 0), point("b", "t", 10, 0));
		update(200, point("a", "t", 20, 5), point("b", "t", 20, 5));
		engine().step(); // all three frames are past: one dropped, two kept, stalled
		assertEquals(2, engine().state_chain.size());
		assertSame(engine().state_chain.get(0), engine().leapState0);
		// A stalled step moves no entity.
		assertTrue(moved.isEmpty());

		manager.removeEntity("b", "dark_player");
		update(2000, point("a", "t", 200, 5), point("b", "t", 200, 5)); // about 1 s ahead
		engine().step();
		// Only a is registered, since b was removed; the tag comes from addEntity, not from the
		// frame's tag t.
		assertEquals(Arrays.asList("a/dark_player"), moved);
		// f is the current time's fraction of the way through the segment from frame 0 to frame 1.
		float f = (float) (engine().currentTime - frameTime(0)) / (frameTime(1) - frameTime(0));
		assertTrue(f > 0 && f < 1);
		// Linear x runs from 20 to 200, so it is 20 + 180·f, while y stays at 5 at both ends.
		assertEquals(20 + 180 * f, movements.get(0)[0].x, 1e-3);
		assertEquals(5f, movements.get(0)[0].y, 1e-4);

		engine().step(); // same segment: no new leap, the entity keeps moving along it
		f = (float) (engine().currentTime - frameTime(0)) / (frameTime(1) - frameTime(0));
		assertEquals(20 + 180 * f, movements.get(1)[0].x, 1e-3);
	}

	@Test
	public void managerStepsTheEngineOnlyOnceStepTimeHasPassed() throws Exception {
		update(0, point("a", "t", 0, 0));
		update(100, point("a", "t", 0, 0));
		manager.step(); // only records the time
		manager.step(); // too soon
		assertNull(engine().leapState0);
		// After 40 ms the step time has passed, so the next manager.step runs the engine and sets
		// leapState0.
		Thread.sleep(40);
		manager.step();
		assertNotNull(engine().leapState0);
	}

	@Test
	public void cubicPositionFollowsTheBezierThroughVelocityControlPoints() {
		InterpolationManager.interp_method = INTERP_METHOD.CUBIC;
		InterpolationEntity e = entity(); // control points x: 0, 4, 10, 10
		assertEquals(0f, e.stepOut(0f)[0].x, 1e-4);
		assertEquals(3.25f, e.stepOut(0.25f)[0].x, 1e-4);
		// At t = 0.5 the Bezier gives 3·0.25·0.5·4 + 3·0.5·0.25·10 + 0.125·10 = 1.5 + 3.75 + 1.25
		// = 6.5.
		assertEquals(6.5f, e.stepOut(0.5f)[0].x, 1e-4);
		assertEquals(10f, e.stepOut(1f)[0].x, 1e-4);
		assertEquals(2f, e.stepOut(0.5f)[0].y, 1e-4);
		// Any t outside [0, 1] gives null.
		assertNull(e.stepOut(1.01f));
		assertNull(e.stepOut(-0.01f));
	}

	@Test
	public void linearBlendsPositionAndWrappedOrientationVelocityIsDistanceLeftOverTimeLeft() {
		EntityVector[] m = entity().stepOut(0.5f);
		assertEquals(5f, m[0].x, 1e-4);
		assertEquals(2f, m[0].y, 1e-4);
		// The velocity is the 5 units left over the 0.5 s left; y does not change, so its velocity
		// is 0.
		assertEquals(10f, m[1].x, 1e-3);
		assertEquals(0f, m[1].y, 1e-3);
		// The linear midpoints (-1, 6.5) are wrapped by 2π into [0, 2π): -1 becomes 2π - 1 and 6.5
		// becomes 6.5 - 2π.
		assertEquals(2 * Math.PI - 1, m[2].x, 1e-4);
		assertEquals(6.5 - 2 * Math.PI, m[2].y, 1e-4);
		// f = 1.5 lies beyond the segment, so the result is null.
		assertNull(entity().stepOut(1.5f));
	}

	@Test
	public void settingsLeaveOutVelocityOrientationOrAllMovement() {
		InterpolationManager.move_method = MOVE_METHOD.POSITION_ONLY;
		InterpolationManager.orientation_method = ORIEN_METHOD.NONE;
		EntityVector[] m = entity().stepOut(0.5f);
		assertEquals(5f, m[0].x, 1e-4);
		assertNull(m[1]);
		assertNull(m[2]);
		InterpolationManager.interp_method = INTERP_METHOD.QUAD;
		// With QUAD, stepOut gives no movement at all.
		assertNull(entity().stepOut(0.5f));
	}

	@Test
	public void segmentNeedsTwoLeapsHoldsWhenAbsentAndKeepsMissingComponents() {
		InterpolationManager.move_method = MOVE_METHOD.POSITION_ONLY;
		InterpolationEntity e = new InterpolationEntity("u", "t", 1f, null);
		e.leap(at(0, 2));
		// A single leap gives only a start point, so there is no segment to step along.
		assertNull(e.stepOut(0.5f));
		e.leap(at(10, null)); // missing end y: that axis stays
		EntityVector p = e.stepOut(0.5f)[0];
		assertEquals(5f, p.x, 1e-4);
		assertEquals(2f, p.y, 1e-4);
		e.leap(null); // absent from the new frame: holds at the old end, y kept from before
		p = e.stepOut(0.5f)[0];
		assertEquals(10f, p.x, 1e-4);
		assertEquals(2f, p.y, 1e-4);
	}
}
