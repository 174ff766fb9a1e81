/*
 * Stand-in for droidparticle's ParticleSystemConfig (com.sunty.droidparticle; not served by any
 * registry here): the particle settings, each a value with its variance.
 */
package com.sunty.droidparticle;

/**
 * Holds eighteen settings, each a Value whose set stores a number and its variance in private
 * fields that have no getter.
 */
public class ParticleSystemConfig {

    public final Value duration = new Value();
    public final Value theta = new Value();
    public final Value startVelocity = new Value();
    public final Value endVelocity = new Value();
    public final Value startAngularRate = new Value();
    public final Value endAngularRate = new Value();
    public final Value startSpinRate = new Value();
    public final Value endSpinRate = new Value();
    public final Value startScale = new Value();
    public final Value endScale = new Value();
    public final Value startAlpha = new Value();
    public final Value endAlpha = new Value();
    public final Value startRed = new Value();
    public final Value endRed = new Value();
    public final Value startGreen = new Value();
    public final Value endGreen = new Value();
    public final Value startBlue = new Value();
    public final Value endBlue = new Value();

    public ParticleSystemConfig() {
    }

    public static class Value {
        private float value;
        private float variance;

        public void set(float value, float variance) {
            this.value = value;
            this.variance = variance;
        }
    }
}
