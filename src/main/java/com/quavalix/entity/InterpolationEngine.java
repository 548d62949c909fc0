/*
 * Queues timestamped frames of entity states and, on each step, moves every registered
 * InterpolationEntity between the pair of frames whose local times bracket System.nanoTime().
 * updateNewState builds an InterpolationState from a parsed package, places it on a local timeline
 * derived from server timestamps, and appends it to state_chain. step drops frames that have
 * already passed and hands each entity its point from a newly reached frame through leap;
 * otherwise it asks each entity to step to the current fraction. Results leave through
 * InterpolationManager.IECallback. delayed_count links the two methods: when steps keep running
 * past the newest frame, later frames are scheduled further apart.
 */
package com.quavalix.entity;

import com.quavalix.entity.vector.EntityVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class InterpolationEngine {

    protected long currentTime;
    /**
     * Position inside the current segment: 0 at leapState0's local time and 1 at leapState1's; a
     * value above 1 means the end has passed.
     */
    private float time_fraction;
    /**
     * Frames are kept in arrival order, and while step runs, index 0 is always the segment start.
     */
    protected LinkedList<InterpolationState> state_chain;
    InterpolationState leapState0, leapState1;
    protected HashMap<String, InterpolationEntity> mEntityMap = new HashMap<>();

    private long deltaUpdateTime;
    private boolean stateLeap = false;
    private long tmpTimeLeapState0;

    // ------------------------------------全局通用变量----------------------------------------

    private static String tmpUUID, tmpTag;
    /**
     * Static scratch values that updateNewState overwrites for each entity; every engine instance
     * shares them.
     */
    private static Number tmpPosX, tmpPosY, tmpOrienX, tmpOrienY, tmpVelX, tmpVelY;
    private static Number tmpAngVelX, tmpAngVelY;
    private static LinkedHashMap tmpState;
    private static LinkedHashMap<String, Number> tmpPositionState, tmpVelocityState, tmpOrientationState, tmpAngularVelocityState;

    private static InterpolationEntity tmpCurrentInterpEntity;

    /**
     * -1 marks that no package has arrived yet, which makes the first package set the base of the
     * timeline.
     */
    private long lastServerTimeStamp = -1, lastUpdateTimeStamp = -1;
    long updateTime;
    /**
     * Counts consecutive steps that found the last frame already passed; any step that lands
     * inside a segment resets it.
     */
    private int delayed_count = 0;

    /**
     * An extra 50,000,000 ns (50 ms) added between frames once steps have been late too often.
     */
    private long slowedTime = 50_000_000;

    public InterpolationEngine() {
        state_chain = new LinkedList<>();
    }

    protected void step() {
        // A segment needs two frames; with fewer, step does nothing.
        if (state_chain.size() >= 2) {

            // Has leaped to new state segment
            stateLeap = false;

            if (leapState0 == null) {
                leapState0 = state_chain.get(0);
            }
            if (leapState1 == null) {
                leapState1 = state_chain.get(1);
            }

            currentTime = System.nanoTime();

            deltaUpdateTime = currentTime - leapState0.localUpdateTime;
            // For frames at 1,000,000,000 and 1,100,000,000 ns and a current time of
            // 1,050,000,000, the fraction is 0.5.
            time_fraction = (float) deltaUpdateTime / (leapState1.localUpdateTime - leapState0.localUpdateTime);

            //时间超出此区间
            while (time_fraction > 1.0 && state_chain.size() > 2) {
                state_chain.remove(0);
                stateLeap = true;

                leapState0 = leapState1;
                leapState1 = state_chain.get(1);

                tmpTimeLeapState0 = leapState0.localUpdateTime;

                deltaUpdateTime = currentTime - tmpTimeLeapState0;
                time_fraction = (float) deltaUpdateTime / (leapState1.localUpdateTime - tmpTimeLeapState0);
            }

            // Runs once per step even if several frames were skipped, and passes each entity only
            // its point in the new end frame; an entity missing from that frame gets null.
            if (stateLeap) {
                for (InterpolationEntity ie : mEntityMap.values()) {
                    ie.leap(leapState1.pointList.get(ie.uuid));
                }
            }

            // Past the last frame with nothing newer: no movement is produced, and the late step
            // is counted.
            if (time_fraction > 1.0) {
                delayed_count += 1;
            } else {
                delayed_count = 0;

                // Each entity's step is also handed on in one bulk call: uuid, tag and the stepped
                // position, velocity and orientation at the same index (null when it did not move).
                int n = 0, size = mEntityMap.size();
                String[] uuids = new String[size], tags = new String[size];
                EntityVector[] pos = new EntityVector[size], vel = new EntityVector[size], orien = new EntityVector[size];
                for (InterpolationEntity ie : mEntityMap.values()) {
                    EntityVector[] movement = ie.step(time_fraction);
                    uuids[n] = ie.uuid;
                    tags[n] = ie.tag;
                    if (movement != null) {
                        pos[n] = movement[0];
                        vel[n] = movement[1];
                        orien[n] = movement[2];
                    }
                    n++;
                }
                // Sent after each entity that moved has also reported on its own through
                // setMovement inside step.
                InterpolationManager.IECallback.setMovementBulk(uuids, tags, pos, vel, orien);
            }
        }
    }

    /**
     * @param updatePackage 解析后，包含状态信息的数据包。
     */
    public void updateNewState(ArrayList<LinkedHashMap> updatePackage, long pServerTimeStamp) {

        // 添加的状态点数目若大于该值，则会 超过 预计延迟，此时需加入迟延。
        int count_over_time = 3;
        // More than three consecutive late steps switch scheduling to the slowed spacing.
        boolean overDelay = (delayed_count > count_over_time);

        // Sized for every entity, but only entities not tagged light_player are written, so the
        // remaining slots stay 0.
        float[] Xs = new float[updatePackage.size()];
        float[] Ys = new float[updatePackage.size()];
        float[] Zs = new float[updatePackage.size()];
        // 计数数组下标
        int i = 0;

        // The first frame is placed delayTime beyond now, and later frames keep the server
        // spacing. For example, a previous local time of 5,000,000,000 and server stamps
        // 100,000,000 apart give 5,100,000,000, or 5,150,000,000 when overDelay is set.
        if (lastUpdateTimeStamp == -1) {
            updateTime = System.nanoTime() + InterpolationManager.delayTime;
        } else if (overDelay) {
            updateTime = lastUpdateTimeStamp + (pServerTimeStamp - lastServerTimeStamp) + slowedTime;
        } else {
            updateTime = lastUpdateTimeStamp + (pServerTimeStamp - lastServerTimeStamp);
        }

        lastServerTimeStamp = pServerTimeStamp;
        lastUpdateTimeStamp = updateTime;

        //新建一个状态帧
        InterpolationState newState = new InterpolationState(updateTime);

        // Each entry needs uuid, tag and loc; a missing p, v or o section leaves that vector null
        // in the frame.
        for (LinkedHashMap entity : updatePackage) {

            tmpUUID = (String) entity.get("uuid");
            tmpTag = (String) entity.get("tag");

            tmpState = (LinkedHashMap) entity.get("loc");

            EntityVector posVect = null, velVect = null, orienVect = null, angularVect = null;

            tmpPositionState = (LinkedHashMap<String, Number>) tmpState.get("p");
            tmpVelocityState = (LinkedHashMap<String, Number>) tmpState.get("v");
            tmpOrientationState = (LinkedHashMap<String, Number>) tmpState.get("o");
            tmpAngularVelocityState = (LinkedHashMap<String, Number>) tmpState.get("av");

            if (tmpPositionState != null) {
                tmpPosX = tmpPositionState.get("x");
                tmpPosY = tmpPositionState.get("y");
                posVect = new EntityVector(tmpPosX, tmpPosY);
            }

            if (!tmpTag.equals("light_player")) {
                Xs[i] = tmpPosX.floatValue();
                Ys[i] = tmpPosY.floatValue();
                i += 1;
            }

            if (tmpVelocityState != null) {
                tmpVelX = tmpVelocityState.get("x");
                tmpVelY = tmpVelocityState.get("y");
                velVect = new EntityVector(tmpVelX, tmpVelY);
            }

            if (tmpOrientationState != null) {
                tmpOrienX = tmpOrientationState.get("x");
                tmpOrienY = tmpOrientationState.get("y");
                orienVect = new EntityVector(tmpOrienX, tmpOrienY);
            }

            newState.addPoint(tmpUUID, posVect, velVect, orienVect, angularVect);
        }

        // Appended at the tail, where step reaches it only after the frames queued before it.
        state_chain.add(newState);

        InterpolationManager.IECallback.showStatePoint(Xs, Ys, Zs);
    }

}
