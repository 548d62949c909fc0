/*
 * Holds one entity's current interpolation segment and computes its position, velocity and
 * orientation at a fraction of the way through it. The engine calls leap with the entity's point
 * from each newly reached frame. leap shifts the segment ends, caches their components as floats
 * and, for cubic interpolation, builds two Bézier control points from the endpoint velocities.
 * step then calls stepOut, which dispatches on InterpolationManager's interp_method, move_method
 * and orientation_method, and reports the result through IECallback.setMovement. State cached by
 * leap is read by later steps, so no movement appears until two points have arrived.
 */
package com.quavalix.entity;

import com.quavalix.entity.vector.EntityVector;

public class InterpolationEntity {

    // 补间的点的坐标
    EntityVector pv0, pv1, vv0, vv1, ov0, ov1;
    /**
     * Results of the latest stepOut; they are cleared at its start so that a call that fails
     * leaves no stale values.
     */
    EntityVector calculatedPos = null, calculatedOrien = null, calculatedVel = null;

    /**
     * Cached components of the segment's start (0) and end (1) points, filled by leap and read by
     * every position, velocity and orientation calculation.
     */
    private float tmpStepPosVectX0, tmpStepPosVectX1, tmpStepPosVectY0, tmpStepPosVectY1;
    private float tmpStepVelVectX0, tmpStepVelVectX1, tmpStepVelVectY0, tmpStepVelVectY1;
    private float tmpStepOrienVectX0, tmpStepOrienVectX1, tmpStepOrienVectY0, tmpStepOrienVectY1;

    /**
     * Bézier control points, built in leap only under CUBIC interpolation; getCubicPosition
     * depends on them.
     */
    private EntityVector posVectControlOne;
    private EntityVector posVectControlTwo;

    private EntityVector errorVector;
    /**
     * 0.4 times the curve coefficient, so a coefficient of 1 places the first control point at p0
     * + 0.4·v0.
     */
    private float controlCoefficient;
    public String uuid, tag;

    private InterpolationPoint leapState0,leapState1;

    private float tmpCubicXOut,tmpCubicYOut;
    private float tmpVelocityXOff,tmpVelocityYOff;
    private float tmpLinearOrienXOut,tmpLinearOrienYOut;

    public InterpolationEntity(String pUUID, String pTag, float pCurveCoefficient, EntityVector pErrorVector) {
        uuid = pUUID;
        tag = pTag;
        errorVector = pErrorVector;
        controlCoefficient = 0.4f * pCurveCoefficient;
    }

    /**
     * Reassigns the constructor's fields so a deleted instance can serve again; its segment stays
     * empty until two more leaps.
     */
    public void init(String pUUID, String pTag, float pCurveCoefficient, EntityVector pErrorVector) {
        uuid = pUUID;
        tag = pTag;
        errorVector = pErrorVector;
        controlCoefficient = 0.4f * pCurveCoefficient;
    }

    /**
     * Clearing both segment ends makes stepOut return null until leap has supplied two new points.
     */
    public void delete() {
        uuid = null; tag = null;
        posVectControlOne = null; posVectControlTwo = null;
        controlCoefficient = -1f; errorVector = null;
        leapState0 = null; leapState1 = null;
        tmpCubicXOut = -1f; tmpCubicYOut = -1f;
    }

    protected void leap(InterpolationPoint pLeapPoint) {

        // An entity absent from the new frame gets a segment whose start and end are the same
        // point, so it holds still there.
        if (pLeapPoint == null) {
            leapState0 = leapState1;
        } else {
            leapState0 = leapState1;
            leapState1 = pLeapPoint;
        }

        // After the first point ever, only the end is set, so no segment exists yet.
        if (leapState0 == null || leapState1 == null) {
            return;
        }

        // Both points must carry non-null position, velocity and orientation vectors, since each
        // one is read below.
        pv0 = leapState0.posVect;
        vv0 = leapState0.velVect;
        ov0 = leapState0.orienVect;

        pv1 = leapState1.posVect;
        vv1 = leapState1.velVect;
        ov1 = leapState1.orienVect;

        // 这里为原点 state0
        if (pv0.has_x) {
            tmpStepPosVectX0 = pv0.x;
        }
        if (pv0.has_y) {
            tmpStepPosVectY0 = pv0.y;
        }
        if (vv0.has_x) {
            tmpStepVelVectX0 = vv0.x;
        }
        if (vv0.has_y) {
            tmpStepVelVectY0 = vv0.y;
        }
        if (ov0.has_x) {
            tmpStepOrienVectX0 = ov0.x;
        }
        if (ov0.has_y) {
            tmpStepOrienVectY0 = ov0.y;
        }

        // 这里为终点 state1
        tmpStepPosVectX1 = pv1.has_x ? pv1.x : tmpStepPosVectX0;
        tmpStepPosVectY1 = pv1.has_y ? pv1.y : tmpStepPosVectY0;

        tmpStepVelVectX1 = vv1.has_x ? vv1.x : tmpStepVelVectX0;
        tmpStepVelVectY1 = vv1.has_y ? vv1.y : tmpStepVelVectY0;

        tmpStepOrienVectX1 = ov1.has_x ? ov1.x : tmpStepOrienVectX0;
        tmpStepOrienVectY1 = ov1.has_y ? ov1.y : tmpStepOrienVectY0;

        // 这里判断插值类型
        if (InterpolationManager.interp_method == InterpolationManager.INTERP_METHOD.CUBIC) {
            posVectControlOne = new EntityVector(tmpStepPosVectX0 + tmpStepVelVectX0 * controlCoefficient, tmpStepPosVectY0 + tmpStepVelVectY0 * controlCoefficient);
            posVectControlTwo = new EntityVector(tmpStepPosVectX1 - tmpStepVelVectX1 * controlCoefficient, tmpStepPosVectY1 - tmpStepVelVectY1 * controlCoefficient);
        }

    }

    /**
     * Reports a computed movement straight to the callback and returns it so the engine can add it
     * to its bulk report; returns null when nothing was computed.
     */
    protected EntityVector[] step(float time_fraction) {

        EntityVector[] movementData = stepOut(time_fraction);

        if (movementData != null) {

            InterpolationManager.IECallback.setMovement(uuid, tag, movementData);
        }

        return movementData;
    }

    protected EntityVector[] stepOut(float time_fraction) {

        EntityVector[] moveData = null;

        if (leapState0 == null || leapState1 == null) {
            return moveData;
        }

        calculatedPos = null;
        calculatedVel = null;
        calculatedOrien = null;

        //--------------------------------------------------------设置位置矢量---------------------------------------------------------------

        if (InterpolationManager.interp_method == InterpolationManager.INTERP_METHOD.CUBIC) {
            calculatedPos = getCubicPosition(time_fraction);
        } else if (InterpolationManager.interp_method == InterpolationManager.INTERP_METHOD.LINEAR) {
            calculatedPos = getLinearPosition(time_fraction);
        } else {
            // An interpolation method other than CUBIC or LINEAR yields no movement.
            return moveData;
        }

        //--------------------------------------------------------设置速度矢量---------------------------------------------------------------

        if (calculatedPos == null) {
            // A fraction outside [0, 1] gives no position, and then no velocity or orientation is
            // reported either.
            return moveData;
        }

        // Velocity is produced only in POSITION_AND_VELOCITY mode, and both interpolation methods
        // use the linear estimate.
        if (InterpolationManager.move_method == InterpolationManager.MOVE_METHOD.POSITION_AND_VELOCITY) {

            if (InterpolationManager.interp_method == InterpolationManager.INTERP_METHOD.CUBIC) {
                // CUBIC 插值时暂用线性速度
                calculatedVel = getLinearVelocity(calculatedPos);
            } else
            if (InterpolationManager.interp_method == InterpolationManager.INTERP_METHOD.LINEAR) {
                calculatedVel = getLinearVelocity(calculatedPos);
            }

        }

        //---------------------------------------------------设置方向矢量------------------------------------------------------------

        if (InterpolationManager.orientation_method != InterpolationManager.ORIEN_METHOD.NONE) {
            calculatedOrien = getLinearOrientation(time_fraction);
        }

        // The order pos, vel, orien matches the indexes 0, 1 and 2 that the engine reads; vel and
        // orien may be null.
        return new EntityVector[]{calculatedPos, calculatedVel, calculatedOrien};
    }

    //--------------------------------- 位置矢量计算部分 ----------------------------------

    private EntityVector getCubicPosition(float time_fraction) {

        if (time_fraction < 0 || time_fraction > 1) { return null; }

        // Cubic Bézier in power form, (P3 − 3P2 + 3P1 − P0)t³ + (3P2 − 6P1 + 3P0)t² + 3(P1 − P0)t
        // + P0, which gives P0 at t = 0 and P3 at t = 1.
        tmpCubicXOut = time_fraction * time_fraction * time_fraction * (tmpStepPosVectX1 - 3 * posVectControlTwo.x + 3 * posVectControlOne.x - tmpStepPosVectX0);
        tmpCubicXOut += time_fraction * time_fraction * (3 * posVectControlTwo.x - 6 * posVectControlOne.x + 3 * tmpStepPosVectX0);
        tmpCubicXOut += (3 * posVectControlOne.x - 3 * tmpStepPosVectX0) * time_fraction;
        tmpCubicXOut += tmpStepPosVectX0;

        tmpCubicYOut = time_fraction * time_fraction * time_fraction * (tmpStepPosVectY1 - 3 * posVectControlTwo.y + 3 * posVectControlOne.y - tmpStepPosVectY0);
        tmpCubicYOut += time_fraction * time_fraction * (3 * posVectControlTwo.y - 6 * posVectControlOne.y + 3 * tmpStepPosVectY0);
        tmpCubicYOut += (3 * posVectControlOne.y - 3 * tmpStepPosVectY0) * time_fraction;
        tmpCubicYOut += tmpStepPosVectY0;

        return new EntityVector(tmpCubicXOut, tmpCubicYOut);
    }

    private EntityVector getLinearPosition(float time_fraction) {

        if (time_fraction < 0 || time_fraction > 1) {
            System.err.println("OMG ERROR LINEAR POSITION TIME FRACTION : " + time_fraction);
            return null;
        }

        // Straight-line blend: for example, x0 = 2, x1 = 6 and a fraction of 0.25 give 3.
        return new EntityVector(tmpStepPosVectX0 + (tmpStepPosVectX1 - tmpStepPosVectX0)*time_fraction,
                tmpStepPosVectY0 + (tmpStepPosVectY1 - tmpStepPosVectY0)*time_fraction);

    }

    //--------------------------------- 速度矢量计算部分 ----------------------------------

    private EntityVector getCubicVelocity(EntityVector calculatedPos, float time_fraction) {
        // 这里是使用了很简单的方法，拿附近的点除以时间差作为当前速度。
        EntityVector nextPointEntityVector;
        float nextTimeRatio = time_fraction + (30_000_000 / (InterpolationManager.mIEngine.leapState1.localUpdateTime - InterpolationManager.mIEngine.leapState0.localUpdateTime));

        // At or past the segment end, the end position is used as the look-ahead point.
        if (nextTimeRatio >= 1) {
            nextPointEntityVector = new EntityVector(leapState1.posVect);
        } else {
            nextPointEntityVector = getCubicPosition(nextTimeRatio);
        }

        EntityVector returnVect;
        if (nextPointEntityVector == null) {
            returnVect = new EntityVector(0f,0f);
        } else {
            tmpVelocityXOff = nextPointEntityVector.x - calculatedPos.x;
            tmpVelocityYOff = nextPointEntityVector.y - calculatedPos.y;

            if (nextTimeRatio < 1) {
                // The offset is divided by 30,000,000 ns and multiplied by 1e9 to give units per
                // second.
                returnVect = new EntityVector((tmpVelocityXOff / 3e7f)*1000f*1000f*1000f,
                        (tmpVelocityYOff / 3e7f)*1000f*1000f*1000f);
            } else {
                returnVect = new EntityVector((tmpVelocityXOff / (InterpolationManager.mIEngine.leapState1.localUpdateTime - InterpolationManager.mIEngine.currentTime))*1000f*1000f*1000f,
                        (tmpVelocityYOff / (InterpolationManager.mIEngine.leapState1.localUpdateTime - InterpolationManager.mIEngine.currentTime))*1000f*1000f*1000f);
            }
        }

        return returnVect;
    }

    private EntityVector getLinearVelocity(EntityVector calculatedPos) {

        // Velocity that reaches the end position exactly at the engine's leapState1 time: 3 units
        // left with 500,000,000 ns remaining gives 3 / 5e8 × 1e9 = 6 units per second.
        tmpVelocityXOff = tmpStepPosVectX1 - calculatedPos.x;
        tmpVelocityYOff = tmpStepPosVectY1 - calculatedPos.y;

        return new EntityVector((tmpVelocityXOff / (InterpolationManager.mIEngine.leapState1.localUpdateTime - InterpolationManager.mIEngine.currentTime))*1000f*1000f*1000f,
                (tmpVelocityYOff / (InterpolationManager.mIEngine.leapState1.localUpdateTime - InterpolationManager.mIEngine.currentTime))*1000f*1000f*1000f);

    }

    private EntityVector getLinearOrientation(float time_fraction) {

        if (time_fraction < 0 || time_fraction > 1) {
            System.err.println("OMG ERROR LINEAR ORIENTATION TIME FRACTION : " + time_fraction);
            return null;
        }

        // Each component is blended linearly, then wrapped into one turn.
        tmpLinearOrienXOut = tmpStepOrienVectX0 + (tmpStepOrienVectX1 - tmpStepOrienVectX0)*time_fraction;
        tmpLinearOrienYOut = tmpStepOrienVectY0 + (tmpStepOrienVectY1 - tmpStepOrienVectY0)*time_fraction;

        tmpLinearOrienXOut = adjustRadians(tmpLinearOrienXOut);
        tmpLinearOrienYOut = adjustRadians(tmpLinearOrienYOut);

        return new EntityVector(tmpLinearOrienXOut, tmpLinearOrienYOut);

    }

    /**
     * Java's % keeps the dividend's sign, so negative results are shifted up: −1 becomes about
     * 5.283, and 7 becomes about 0.717.
     */
    private float adjustRadians(float input) {
        float output = (float) (input % (2 * Math.PI));

        if (output < 0)
            output += 2 * Math.PI;

        // returns value in the range of [0, 2*Math.PI)
        return output;
    }

}
