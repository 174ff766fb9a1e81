/*
 * Stand-in for droidparticle's ParticleSystemView (com.sunty.droidparticle; not served by any
 * registry here): a plain view that hands out particle systems and draws nothing.
 */
package com.sunty.droidparticle;

import android.content.Context;
import android.view.View;

public class ParticleSystemView extends View {

    public ParticleSystemView(Context context) {
        super(context);
    }

    public ParticleSystem createParticleSystem() {
        return new ParticleSystem();
    }

    public void releaseParticleSystem(ParticleSystem particleSystem) {
    }
}
