/*
 * Maps accelerometer x and y readings to rotation 0 to 3 when one axis is below 4 in magnitude and
 * the other is past 4; otherwise it gives -1.
 */
package com.qo.android.utils;

public class GravityOrientation {
	
	 public static final float MIN_GRAVITY = 4.0f;
	
	public static int getDeviceRotation(float x, float y, float z) {
	    int rotation = -1;
		// For example, x 0 and y -9.8 give 0, while x 9.8 and y 0 give 3.
		if(Math.abs(x) < MIN_GRAVITY) { //portrait  
            if(y < -MIN_GRAVITY) { //normal  
                rotation = 0; 
            }else  if(y > MIN_GRAVITY) {  //inverted 
            	rotation = 2;
            } 
        } else if(Math.abs(y) < MIN_GRAVITY) { //landscape    
            if(x < -MIN_GRAVITY) { //normal  
            	rotation  = 1;
            } else if(x > MIN_GRAVITY) { //inverted   
            	rotation = 3;  
            }  
        }
        return rotation;
	}

}
