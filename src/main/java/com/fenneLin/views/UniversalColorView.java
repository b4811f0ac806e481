/*
 * Draws a color picker: a hue ring, a center disc filled with the current color, and below them a
 * bar that blends black through that color to white. Touches are measured from the ring center.
 * Dragging on the ring picks a hue, dragging on the bar picks a shade of the bar's middle color,
 * and each pick repaints the view and reaches the listener. A press that starts on the disc only
 * draws an outline around it. init must run before drawing or touching, since it sets every size
 * and creates the paints.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenneLin.activityOff.R;
import com.fenneLin.application.StorageManager;

public class UniversalColorView extends View {
    private Paint ringPaint;
    private Paint colorPaint;
    private Paint brightnessPaint;
    private int[] gradientColors;
    /**
     * The first and last stops are both red so the ring closes without a seam, and the touch code
     * blends between these same stops.
     */
    private final int[] hueColors={0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00,0xFFFF0000};
    private int halfWidth;
    private int barTop;
    private int barBottom;
    private int offsetX;
    private int offsetY;
    private int outerRadius;
    private int innerRadius;
    /**
     * touchingCenter marks a press that began on the disc, centerHighlighted records whether that
     * finger is still inside the disc, and gradientDirty decides whether the next draw rebuilds
     * the bar shader.
     */
    private boolean touchingCenter,centerHighlighted,gradientDirty;
    private OnColorChangedListener listener;
    private float density;
	
    public UniversalColorView(Context ctx) {
		super(ctx);
	}

	public UniversalColorView(Context ctx,AttributeSet attrs){
		super(ctx, attrs);
	}

    public UniversalColorView(Context ctx,OnColorChangedListener listener, int color) {
        super(ctx);init(listener,color);
    }    
    /**
     * Blends one channel linearly; for example, low 255, high 0 and offset 0.5 give
     * round(-127.5)+255 = 128.
     */
    private static int interpolate(int low, int high, float offset) {
        return Math.round((high-low)*offset)+low;
    }
    /**
     * Only the disc color changes here; the bar takes it as its middle stop when onDraw next
     * rebuilds its shader.
     */
    public final void setColor(int color) {
    	colorPaint.setColor(color);
    	invalidate();
    }

    public final void init(OnColorChangedListener colorChangedListener, int color) {
    	int densitydpi=StorageManager.getDisplayMetrics().densityDpi;
    	// Any other density falls back to 2.0. At 160 dpi the center sits 100 px in, the disc
    	// radius is 30, and the bar spans x ±94 and y 110 to 136 from the center.
    	if (densitydpi==120) density=0.74f;
    	else if (densitydpi==160) density=1.0f;
    	else if (densitydpi==240) density=1.5f;
    	else density=2.0f;
    	offsetX=offsetY=(int) (100*density);
    	innerRadius=(int) (30*density);
    	outerRadius=offsetX;
    	halfWidth=offsetX-6;
    	barTop=offsetY+10;
    	barBottom=(int) (barTop+26*density);
    	listener=colorChangedListener;
        SweepGradient grad = new SweepGradient(0.0f, 0.0f,hueColors, null);
        ringPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(grad);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth((int) (55*density));
        colorPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setColor(color);
        colorPaint.setStrokeWidth(5);
        // The stops are black, the picked color and white: the bar's left half blends the first
        // two and its right half the last two.
        gradientColors=new int[]{0xFF000000,color,0xFFFFFFFF};
        brightnessPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        brightnessPaint.setStrokeWidth(10);
        gradientDirty=true;
    }


	@Override
    protected void onDraw(Canvas canvas) {
        // Keeps the thick stroke inside the view: at density 1, 100 - 27.5 - 6 = 66.5, so the
        // stroke's outer edge sits 6 px from the edge.
        float r = offsetX-(ringPaint.getStrokeWidth()*0.5f)-6;
        canvas.translate(offsetX, offsetX);
        final int color=colorPaint.getColor();
        // The rebuild is skipped right after a bar pick, so the bar keeps its old middle stop
        // instead of recentering on the new shade; the flag returns to true at the end of each
        // draw.
        if (gradientDirty){
        	gradientColors[1]=color;
            brightnessPaint.setShader(new LinearGradient(0-halfWidth, 0, halfWidth, 0, gradientColors, null,Shader.TileMode.CLAMP));
        }
        canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
        canvas.drawCircle(0, 0, innerRadius, colorPaint);
        // The label uses the inverted RGB, forced opaque, so it contrasts with the disc, and the
        // picked color is restored right after.
        colorPaint.setColor(~color|0xFF000000);
        int size=getResources().getDimensionPixelSize(R.dimen.widget_text_height);
        colorPaint.setTextSize(size);
        canvas.drawText("颜色",-size, 7, colorPaint);
        colorPaint.setColor(color);
        canvas.drawRect(new RectF(0-halfWidth, barTop, halfWidth,barBottom), brightnessPaint);
        // The outline is opaque while the finger stays inside the disc and half transparent once
        // it slides out.
        if (touchingCenter) {
        	colorPaint.setStyle(Paint.Style.STROKE);
        	if (centerHighlighted) colorPaint.setAlpha(0xFF);
        	else colorPaint.setAlpha(0x80);
            canvas.drawCircle(0, 0, innerRadius+colorPaint.getStrokeWidth(), colorPaint);
            colorPaint.setStyle(Paint.Style.FILL);
            colorPaint.setColor(color);
        }
        gradientDirty=true;
    }
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spans the ring and the height is twice barBottom, for example 200 by 272 at
        // density 1.
        setMeasuredDimension(offsetX*2, barBottom*2);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean inCenter=false;
        float x=event.getX()-offsetX;
        float y=event.getY()-offsetY;
        final double distance=Math.sqrt(x*x+y*y);
        inCenter=distance<=innerRadius;
        boolean inWheel=distance<=outerRadius;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// The assignment inside the test records whether this press started on the disc,
            	// for use by the move and up cases.
            	if (touchingCenter=inCenter) {
            		centerHighlighted=true;
                    invalidate();
                    break;
            	}
            	// a press outside the center picks a color like a move does
            case MotionEvent.ACTION_MOVE:
                if (touchingCenter) {
                	// Invalidates only when the finger crosses the disc edge.
                	if (centerHighlighted!=inCenter) {
                		centerHighlighted=inCenter;
                        invalidate();
                	}
                }
                else {
                    // Points outside the bar rectangle count as the ring, and only those within
                    // outerRadius pick a hue.
                    if (x<0-halfWidth||x>halfWidth||y>barBottom||y<barTop) {
                    	if (inWheel) {
                            // Dividing atan2 by 2π gives the fraction of a turn clockwise from the
                            // right, since view y grows downward. For example, a touch straight
                            // below the center gives 0.25, then position 1.5, which is a half
                            // blend of the second and third stops, 0xFF8000FF.
                            float unit = (float)Math.atan2(y, x) / 6.283185f;
                            if (unit<0.0f) unit+=1.0f;
                            int[] hueColors = this.hueColors;
                            int len=hueColors.length-1;
                            int color;
                            // The end cases keep index+1 inside the array when the fraction is
                            // exactly 0 or 1.
                            if (unit<=0.0f) color=hueColors[0];
                            else if (unit>=1.0f) color=hueColors[len];
                            else {
                                // blend the two neighbouring hues around the touch angle
                                float position=unit*len;
                                int index=(int) position;
                                float fraction=position-index;
                                int c0=hueColors[index];
                                int c1=hueColors[index+1];
                                color=Color.argb(interpolate(Color.alpha(c0),Color.alpha(c1),fraction),
                                        interpolate(Color.red(c0),Color.red(c1),fraction),
                                        interpolate(Color.green(c0),Color.green(c1),fraction),
                                        interpolate(Color.blue(c0),Color.blue(c1),fraction));
                            }
                            colorPaint.setColor(color);
                            invalidate();
                            if (listener!=null) listener.onColorChanged(colorPaint.getColor());
                    	}
                	}
                	else {
                		int color, color0,color1;
                        float	offset;
                        // Here x lies within ±halfWidth, so offset stays in 0..1; for example, x =
                        // -47 with halfWidth 94 gives 0.5, half-way from black to the middle
                        // color.
                        if (x<0f) {
                            color0=gradientColors[0];
                            color1=gradientColors[1];
                            offset=(float)(x+halfWidth)/halfWidth;
                        }else {
                            color0=gradientColors[1];
                            color1=gradientColors[2];
                            offset=(float)x/halfWidth;
                        }
                        int a0=Color.alpha(color0);
                        int r0=Color.red(color0);
                        int g0=Color.green(color0);
                        int b0=Color.blue(color0);
                        int a1=Color.alpha(color1);
                        int r1=Color.red(color1);
                        int g1=Color.green(color1);
                        int b1=Color.blue(color1);
                        int a=interpolate(a0,a1,offset);
                        int r=interpolate(r0,r1,offset);
                        int g=interpolate(g0,g1,offset);
                        int b=interpolate(b0,b1,offset);
                        colorPaint.setColor(color=Color.argb(a,r,g,b));
                        gradientDirty=false;
                        invalidate();
                        if (listener!=null) listener.onColorChanged(colorPaint.getColor());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The press is over: the ring around the center goes.
                if (touchingCenter) {
                    touchingCenter=false;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture's move and up events coming to this
        // view.
        return true;
    }
}
