/*
 * Declares queries for an entity's current position and velocity, looked up by name and tag.
 */
package com.quavalix.entity;

public interface InterpolationEntityCommand {
    double[] getCurrentPosition(String name, String tag);
    double[] getCurrentVelocity(String name, String tag);
}
