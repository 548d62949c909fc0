/*
 * Receives interpolated movement for remote players and pushes it into the player manager, and
 * draws debug dots on the activity for bulk positions and state points. Each movement call stamps
 * currentUpdateTime from System.nanoTime and then copies it into lastUpdateTime, so the two fields
 * carry the gap between successive calls.
 */
package com.quavalix.shadows;

import com.quavalix.entity.InterpolationEntityCallback;
import com.quavalix.entity.vector.EntityVector;

public class ShadowGameInterpolationCallback implements InterpolationEntityCallback {
    public GameStateManager mGSM;

    public long lastUpdateTime, currentUpdateTime;


    public ShadowGameInterpolationCallback(GameStateManager pGSM) {
        mGSM = pGSM;
    }

    @Override
    public void setMovement(String uuid, String tag, EntityVector[] movementVect) {
        currentUpdateTime = System.nanoTime();
        if(lastUpdateTime == 0)
            lastUpdateTime = currentUpdateTime;

        // This runs whether or not the zero check fired, so after setMovement both fields hold
        // this call's time.
        lastUpdateTime = currentUpdateTime;

        if(tag.equals("light_player")) {
            // The device's own id is skipped, so the local light player is not moved by its own
            // echoed updates.
            if(!uuid.equals(Network.androidID))
                mGSM.mPlayerManager.moveLightPlayer(uuid, movementVect[0].x, movementVect[0].y, movementVect[1].x, movementVect[1].y, movementVect[2].x);
        }
        else {
            mGSM.mPlayerManager.moveDarkPlayer(uuid, movementVect[0].x, movementVect[0].y, movementVect[1].x, movementVect[1].y, movementVect[2].x);
        }
    }

    @Override
    public void setMovementBulk(String[] uuid, String[] tags,
                                EntityVector[] posVect, EntityVector[] velVect, EntityVector[] orienVect) {

        currentUpdateTime = System.nanoTime();
        if(lastUpdateTime == 0)
            lastUpdateTime = currentUpdateTime;

        // The limit is 50 ms written in nanoseconds, and the gap is printed in microseconds; a
        // 60,000,000 ns gap prints 60000 to stderr.
        if((currentUpdateTime - lastUpdateTime) > (50 * 1000000))
            System.err.println("MOVEMENT: " + (currentUpdateTime - lastUpdateTime)/1000);
        else
            System.out.println("MOVEMENT: " + (currentUpdateTime - lastUpdateTime)/1000);

        lastUpdateTime = currentUpdateTime;

        mGSM.mPlayerManager.moveAllDarkPlayers(uuid, posVect, velVect, orienVect);

        // Null position entries are skipped, so they get no dot.
        for(EntityVector pos: posVect) {
            if(pos == null)
                continue;
            mGSM.mShadowGameActivity.addBlueDot(pos.x, pos.y);
        }
    }


    @Override
    public void showStatePoint(float[] X, float[] Y, float[] yaw) {
        // The bound stops one short of the end, so with five points only indices 0 to 3 are drawn.
        for (int i = 0; i < X.length - 1; i++) {
            mGSM.mShadowGameActivity.addRedDot(X[i], Y[i]);
        }
    }

}
