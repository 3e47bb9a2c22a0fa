package com.norvoro.electrodrum.Utils;

import android.hardware.SensorManager;

public class SensorUtils {

	/**
	 * One scratch matrix shared by every call.
	 */
	private static float[] rMatrix = new float[9];
	
	/**
	 * vSensorValues receives azimuth, pitch and roll, each rounded to whole degrees. It needs at
	 * least three elements.
	 */
	public static void calculateAngles(float[] vSensorValues, float[] rawSensorValues){
        //Convert the rotation vector into a rotation matrix
        //and place the result in our matrix.
		SensorManager.getRotationMatrixFromVector(rMatrix, rawSensorValues);

		//Convert rotation matrix into yaw/pitch/roll values
		//and place the result in our float array
        SensorManager.getOrientation(rMatrix, vSensorValues);

        //convert values to degrees
        convertToDegrees(vSensorValues);
	}
	
	private static void convertToDegrees(float[] vector) {
		for(int i=0; i < vector.length; i++) {
			vector[i] = (float) Math.round(Math.toDegrees(vector[i]));
		}
	}
}
