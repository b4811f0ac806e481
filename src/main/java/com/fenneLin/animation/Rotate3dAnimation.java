/*
 * Rotates a view about the vertical axis through a fixed pivot while moving it along the depth
 * axis, giving a 3D flip. The camera is built in initialize, so applyTransformation relies on
 * initialize having run first.
 */
package com.fenneLin.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees,
            float centerX, float centerY, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = 310;
        this.reverse = reverse;
    }

    public final void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation: going from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        camera.save();
        // With reverse set, the view recedes from depth 0 to 310 over the run; otherwise it starts
        // 310 back and comes forward to 0.
        if (this.reverse) {
            camera.translate(0.0F, 0.0F, depthZ * interpolatedTime);
        } else {
            camera.translate(0.0F, 0.0F, depthZ * (1.0F - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // restore undoes the translate and rotate, so each frame starts from a fresh camera state.
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after it makes the turn
        // happen about (centerX, centerY) instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
