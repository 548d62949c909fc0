/*
 * Answers position and velocity queries by reading the dark player with the given uuid from the
 * player manager. It widens the float vector components into a two-element double array, and the
 * tag argument is not used.
 */
package com.quavalix.shadows;

import com.badlogic.gdx.math.Vector2;
import com.quavalix.entity.InterpolationEntityCommand;

public class ShadowGameInterpolationCommand implements InterpolationEntityCommand {
    public GameStateManager mGSM;

    public ShadowGameInterpolationCommand(GameStateManager pGSM) {
        mGSM = pGSM;
    }

    @Override
    public double[] getCurrentPosition(String uuid, String tag) {
        Vector2 pos = mGSM.mPlayerManager.getDarkPlayerPosition(uuid);
        return new double[]{pos.x, pos.y};
    }

    @Override
    public double[] getCurrentVelocity(String uuid, String tag) {
        Vector2 vel = mGSM.mPlayerManager.getDarkPlayerVelocity(uuid);
        return new double[]{vel.x, vel.y};
    }
}
