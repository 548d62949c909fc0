/*
 * Receives interpolation output: positions from each queued frame, per-entity movement, and one
 * bulk movement report per step.
 */
package com.quavalix.entity;

import com.quavalix.entity.vector.EntityVector;

public interface InterpolationEntityCallback {
    void showStatePoint(float[] Xs, float[] Ys, float[] Zs);
    void setMovement(String uuid, String tag, EntityVector[] movement);
    void setMovementBulk(String[] uuids, String[] tags, EntityVector[] pos, EntityVector[] vel, EntityVector[] orien);
}
