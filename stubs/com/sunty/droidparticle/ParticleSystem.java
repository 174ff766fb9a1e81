/*
 * Stand-in for droidparticle's ParticleSystem (com.sunty.droidparticle; not served by any registry
 * here): a plain emitter that takes its settings, starts and stops, and emits nothing.
 */
package com.sunty.droidparticle;

import android.graphics.Bitmap;

public class ParticleSystem {

    ParticleSystem() {
    }

    public void setPtcImage(Bitmap bitmap) {
    }

    public void setPtcBlend(int blend) {
    }

    public void setConfig(ParticleSystemConfig config) {
    }

    public void setPps(int pps) {
    }

    public void setPtcPosition(int x, int y) {
    }

    public void start() {
    }

    public void stop() {
    }
}
