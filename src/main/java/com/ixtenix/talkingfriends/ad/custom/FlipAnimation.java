/*
 * Tilts a view about a horizontal axis through a chosen pivot. Each frame interpolates an X
 * rotation angle and a Z offset into a Camera and copies the result into the frame's matrix. The
 * Camera is created in initialize, so frames need that call first.
 */
package com.ixtenix.talkingfriends.ad.custom;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates the displayed content of the whole O7AdView instance
 * around the X axis.
 */
class FlipAnimation extends Animation {
	
	final O7AdView adView;
	
    private float startDegree;
    private float endDegree;
    private float centerX;
    private float centerY;
    private float depthZ;

    private Camera camera;
    /**
     * true=From front to back side
     * false=From back to front side.
     */
    private boolean reverse;

    public FlipAnimation(O7AdView adView, float startDegree, float endDegree,
                             float centerX, float centerY, float depthZ, boolean reverse){
    	this.adView = adView;
        this.startDegree = startDegree;
        this.endDegree = endDegree;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }


    @Override
    public void initialize(int aWidth, int aHeight, int aParentWidth, int aParentHeight) {
        super.initialize(aWidth, aHeight, aParentWidth, aParentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolated time: going from 0 to 90, time 0.5 gives 45 degrees.
        final float phase = startDegree + (endDegree - startDegree) * interpolatedTime;

        final float aX = centerX;
        final float aY = centerY;

        final Camera aCamera = camera;

        final Matrix matrix = t.getMatrix();

        // save/restore stops each frame's translate and rotate from adding onto the next frame's.
        aCamera.save();
        if (reverse) {
            aCamera.translate(0, 0, depthZ * interpolatedTime);
        } else {
            aCamera.translate(0, 0, depthZ * (1 - interpolatedTime));
        }


        aCamera.rotateX(phase);                
        aCamera.getMatrix(matrix);
        aCamera.restore();

        // Moving the pivot to the origin before, and back after, makes the rotation turn about
        // (centerX, centerY) rather than the top-left corner.
        matrix.preTranslate(-aX, -aY);
        matrix.postTranslate(aX, aY);        
    }
}
