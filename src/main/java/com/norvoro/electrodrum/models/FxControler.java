/*
 * Forwards effect-parameter reads and writes to the native synth singleton.
 */
package com.norvoro.electrodrum.models;

import com.norvoro.electrodrum.SynthAppJni;

public class FxControler {

    public void setFxValue(int id, int numParam, double value) {
        // Each call passes 0 as the first native argument.
        SynthAppJni.get().
                setFxValue(0, id, numParam, value);
    }

    public double getFxValue(int id, int numParam) {
        double value = SynthAppJni.get().getFxValue(0, id, numParam);
        return value;
    }

    public int getNumFxParam(int fxId) {
        return SynthAppJni.get().getNumFxParam(0, fxId);
    }

}
