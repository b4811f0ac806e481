/*
 * Draws a paged reading view on a SurfaceView: a TextLayout supplies wrapped lines, firstLineIndex
 * and linesPerPage pick the lines of a page, and scrollY gives a pixel offset for the scrolling
 * modes, from which drawPage also recomputes firstLineIndex. Pages are rendered into two
 * off-screen bitmaps, with currentIndex marking the page being shown and previousIndex the page
 * being left, and computeScroll, drawDragFrame and autoTurnTick combine the pair on the surface
 * while a turn animates. Touches, flings, the auto-turn handler and seek calls move the position,
 * report the direction to the OnPageSelectedListener, then redraw through redrawCurrent or
 * startPageAnimation. A footer with time, battery and progress is painted along the bottom from
 * geometry cached by prepareFooter, and selections are held as page-relative line and char pairs.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.fenneLin.activityOff.TextReader;
import com.fenneLin.application.StorageManager;
import com.fenneLin.chapter.TextLayout;
import com.fenneLin.chapter.TextLine;
import com.fenneLin.importer.ReaderSettings;

import java.io.File;
import java.math.BigDecimal;

/**
 * Registers itself as the holder callback in the constructor; surfaceChanged does all the callback
 * work, and the other two callbacks are empty.
 */
public final class PageView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Called without a null check by every turn, so setPageListener must run before the first page
	 * change. Forward moves pass (…, 1, 0) and backward moves pass (…, 0, 1).
	 */
	private OnPageSelectedListener pageListener;
	/**
	 * Derived as
	 * (viewHeight+lineSpacing-topMargin-bottomMargin-footerHeight)/(textSize+lineSpacing); with
	 * height 800, spacing 10, margins 6 and 6, footer 24 and text size 30 that is 774/40 = 19
	 * lines.
	 */
	public int linesPerPage;
	/**
	 * Pixel offset of the view top into the column of rows, where one row is textSize+lineSpacing
	 * pixels; turn methods keep it at firstLineIndex times that pitch.
	 */
	private int scrollY;
	/**
	 * Set by the turn methods when a turn is refused at either end, and cleared when one succeeds;
	 * onTouchPage skips drag frames while it is set.
	 */
	public boolean reachedEnd;
	private Handler turnHandler;
	int viewWidth;
	public int viewHeight;
	public int bottomMargin = 6;
	// distance of the underline below the text baseline
	private int underlineGap;
	/**
	 * Extra pixels below each row; every position calculation uses the row pitch
	 * textSize+lineSpacing.
	 */
	private int lineSpacing;
	/**
	 * Index into textLayout.lines of the top visible row. lastLineIndex is one past the last row
	 * drawn by drawPageWithSelection, and selectRange and getVisibleText read only up to it.
	 */
	private int firstLineIndex = 0;
	private int lastLineIndex = 0;
	/**
	 * True while pages change as whole bitmaps, false while the view scrolls by scrollY (drag,
	 * fling, sliding auto read). drawPage draws one extra row when false, and computeScroll uses
	 * it to choose between page animations and scrolling.
	 */
	boolean staticPage = true;
	/**
	 * Cleared after something is drawn straight onto the surface, so the current bitmap no longer
	 * matches the screen; turnNext, setProgressAndRefresh and stopAutoTurn redraw the bitmap first
	 * when it is false.
	 */
	boolean bitmapValid = true;
	
	/**
	 * Set once a drag has started; footer refreshes wait while it is set so they do not overwrite
	 * a drag frame.
	 */
	boolean touchMoved;
	Scroller scroller;
	/**
	 * Chosen at ACTION_DOWN from which half of the width was touched: true means the gesture turns
	 * forward.
	 */
	boolean swipeFromRight;
	
	/**
	 * Two page buffers of viewWidth by the display height; whichever is not current keeps the last
	 * page for the turn animations.
	 */
	Bitmap[] pageBitmaps;
	private Canvas[] pageCanvases;
	/**
	 * Toggled by ++currentIndex%2, giving 0 → 1 and 1 → 0. When it equals previousIndex,
	 * startPageAnimation shows the page without animating.
	 */
	int currentIndex = 0;
	int previousIndex = 0;
	private Rect pageRect;
	Bitmap backgroundBitmap;
	GradientDrawable rightShadow;
	GradientDrawable bottomShadow;
	
	PointF touchDown = new PointF();
	/**
	 * Char positions are indices inside a row, and line values are relative to firstLineIndex; -1
	 * means unset. Start and end may come in either order.
	 */
	private int selStartChar = -1;
	private int selStartLine = -1;
	private int selEndChar = -1;
	private int selEndLine = -1;
	
	/**
	 * Holds the progress text with two decimals and a trailing '%', rebuilt by setProgress.
	 */
	private StringBuilder percentText;
	private int footerBaseline;
	private double progress;
	private String timeText;
	private int batteryLevel = 100;
	private Rect batteryFill;
	private Rect batteryOutline;
	private Time now;
	private int footerTextSize;
	private int batteryTextSize;
	private int smallTextSize;
	
	private TextPaint footerPaint;
	GestureHelper gestureHelper;
	
	SurfaceHolder surfaceHolder;

	/**
	 * Zero while the footer is hidden, which frees its band for text in linesPerPage.
	 */
	private int footerHeight;
	private int footerHeightFull;
	private TextLayout textLayout;
	/**
	 * Flips on every width change seen by surfaceChanged and picks the direction in which the
	 * bitmaps are rotated.
	 */
	private boolean mirrored = false;
	private int textColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;
	/**
	 * 0 draws no underline, 1 short dashes, 2 long dashes, 3 the dash-dot pattern.
	 */
	private int lineStyle = 0;
	public int topMargin = 6;

	/**
	 * Char offset of the top row captured before a relayout on width change; a value above 0 makes
	 * surfaceChanged jump back there.
	 */
	private int restoreOffset;
	
	/**
	 * One horizontal segment that is moved down a row pitch after each underlined row.
	 */
	private Path underlinePath = new Path();
	private PathEffect dashEffect = new DashPathEffect(new float[]{8,5,8,5},1);
	private PathEffect shortDashEffect = new DashPathEffect(new float[]{2,5,2,5},1);
	private PathEffect dashDotEffect = new DashPathEffect(new float[]{2,5,20,5,2},1);
	
	/**
	 * In readMode 2 while scrolling, the page is drawn from scrollY; otherwise it is drawn from
	 * firstLineIndex with any selection. Both paths draw only into the current bitmap, so callers
	 * still need flushToSurface or an animation to show it.
	 */
	private void redrawCurrent()
	{
		if(ReaderSettings.readMode == 2&&!staticPage)
		{
			drawPage(true);
		}
		else drawPageWithSelection();
	}
	
	public PageView(Context context, int vw, int vh)
	{
		super(context);
		viewWidth = vw;viewHeight = vh;
		// The view paints nothing through onDraw; every frame is posted through
		// surfaceHolder.lockCanvas.
		setWillNotDraw(true);
		scroller = new Scroller(getContext());
		gestureHelper = new GestureHelper(this);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		textLayout = new TextLayout(viewWidth);
		pageBitmaps = new Bitmap[2];
		// Height comes from the display, not vh, so each bitmap spans the full screen height.
		pageBitmaps[0] = Bitmap.createBitmap(viewWidth,getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		pageBitmaps[1] = Bitmap.createBitmap(viewWidth, getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		pageCanvases = new Canvas[2];
		pageCanvases[0] = new Canvas(pageBitmaps[0]);
		pageCanvases[1] = new Canvas(pageBitmaps[1]);
		pageRect = new Rect(0, 0,pageCanvases[0].getWidth(), pageCanvases[0].getHeight());
		percentText = new StringBuilder(10);
		batteryFill = new Rect();
		batteryOutline = new Rect();
		now = new Time();
		now.setToNow();
		timeText = now.format("%H:%M");
		// Footer sizes are pixels per density bucket; the default case covers any density not
		// listed, including the higher ones.
		switch(StorageManager.getDisplayMetrics().densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			footerTextSize = 12;
			batteryTextSize = 8;
			smallTextSize = 10;
			footerHeight = 14;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			footerTextSize = 14;
			batteryTextSize = 10;
			smallTextSize = 12;
			footerHeight = 16;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			footerTextSize = 18;
			batteryTextSize = 12;
			smallTextSize = 14;
			footerHeight = 20;
			break;
		default:
			footerTextSize = 22;
			batteryTextSize = 16;
			smallTextSize = 18;
			footerHeight = 24;
		}
		// footerHeightFull keeps the size so updateFooter can restore it after the footer is
		// hidden.
		footerHeightFull = footerHeight;
		if(!ReaderSettings.showReadInfo)
		{
			footerHeight = 0;
		}
	}

	/**
	 * Changes the auto turn amount for the current autoReadType in steps of 2. A decrease is
	 * refused, returning false, once the amount is 0 or less, and an increase has no upper bound.
	 */
	public static boolean adjustAutoReadDelay(boolean decrease)
	{
		boolean changeStatus = true;
		if(decrease)
		{
			// The check is only for a positive value, so an odd amount such as 1 still steps to
			// -1.
			if(ReaderSettings.autoReadDelay[ReaderSettings.autoReadType]>0)
			{
				ReaderSettings.autoReadDelay[ReaderSettings.autoReadType]-=2;
			}
			else changeStatus = false;
		}
		else
		{
			ReaderSettings.autoReadDelay[ReaderSettings.autoReadType]+=2;
		}
		return changeStatus;
	}
	
	/**
	 * Draws one frame of a drag. readMode 1 hands off to the curl drawing; otherwise both bitmaps
	 * slide by dx = cx-touchDown.x. Because nextPageQuick or prevPage already swapped the indices
	 * at drag start, previousIndex holds the page being left.
	 */
	final void drawDragFrame(int cx, int cy)
	{
		Canvas canvas = surfaceHolder.lockCanvas();
		if(ReaderSettings.readMode == 1)
		{
			gestureHelper.drawCurl(canvas, cx, cy);
		}
		else
		{
			if(swipeFromRight)
			{
				// Forward drag, dx negative: with width 480 and dx -100 the old page sits at -100
				// and the new one follows at 380.
				canvas.drawBitmap(pageBitmaps[previousIndex], cx-touchDown.x, 0, null);
				canvas.drawBitmap(pageBitmaps[currentIndex], viewWidth+(cx-touchDown.x), 0, null);
			}
			else
			{
				// Backward drag, dx positive: the new page enters from the left at
				// -(viewWidth-dx), with the old page pushed right to dx.
				canvas.drawBitmap(pageBitmaps[currentIndex], -(viewWidth-(cx-touchDown.x)), 0, null);
				canvas.drawBitmap(pageBitmaps[previousIndex], (cx-touchDown.x), 0, null);
			}
		}
		surfaceHolder.unlockCanvasAndPost(canvas);
	}

	// one step of the automatic page turn: a wipe from top to bottom in mode 0, sliding text otherwise
	final boolean autoTurnTick()
	{
		boolean flipped;
		if(ReaderSettings.autoReadType == 0)
		{
			flipped = true;
			Canvas canvas = surfaceHolder.lockCanvas();
			canvas.save();
			// The wipe line moves down 2 pixels per tick, so an 800 pixel page needs 400 ticks;
			// dirtyRect is the part already revealed.
			slideOffset += 2;
			if(bottomShadow == null)
			{
				bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]
						{
							0x666666,0xff666666
						});
				bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			}
			bottomShadow.setBounds(0, slideOffset, viewWidth, slideOffset+2);
			dirtyRect.bottom = slideOffset;
			// XOR with the full clip leaves the area below the wipe line for the old page; REPLACE
			// then limits drawing to the revealed top part for the new page.
			canvas.clipRect(dirtyRect, Region.Op.XOR);
			canvas.drawBitmap(pageBitmaps[previousIndex], 0, 0, null);
			canvas.clipRect(dirtyRect, Region.Op.REPLACE);
			canvas.drawBitmap(pageBitmaps[currentIndex], 0, 0, null);
			canvas.restore();
			bottomShadow.draw(canvas);
			surfaceHolder.unlockCanvasAndPost(canvas);
			// The screen now mixes two pages, so the current bitmap no longer matches it.
			bitmapValid = false;
			// Once the wipe passes the bottom, nextPage renders the following page into the other
			// bitmap; it returns false at the last page, which the caller can use to stop.
			if(slideOffset-viewHeight>=0)
			{
				slideOffset = 0;
				flipped = nextPage();
			}
		}
		else
		{
			flipped = advanceSlide();
		}
		return flipped;
	}

	/**
	 * Copies the current bitmap to the screen; nothing happens if lockCanvas returns null because
	 * no surface is ready.
	 */
	private void flushToSurface()
	{
		Canvas canvas = surfaceHolder.lockCanvas();
		if(canvas != null)
		{
			canvas.drawBitmap(pageBitmaps[currentIndex], 0, 0, null);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * With draw2bitmap the page goes into the current bitmap; otherwise it is drawn straight on
	 * the surface and posted. The top row index and its y come from scrollY, which also overwrites
	 * firstLineIndex, so in scroll modes scrollY decides what is shown.
	 */
	private void drawPage(boolean draw2bitmap)
	{
		Canvas canvas = (draw2bitmap?pageCanvases[currentIndex]:surfaceHolder.lockCanvas());
		if(backgroundBitmap==null)
		{
			canvas.drawColor(backgroundColor);
		}
		else canvas.drawBitmap(backgroundBitmap, null, pageRect, null);
		canvas.save();
		int clipX = 0, clipY = 0;
		// Text is clipped above the bottom band of footerHeight pixels. clipX and clipY stay 0.
		canvas.clipRect(clipX, clipY, viewWidth-clipX, viewHeight-clipY-footerHeight);
		int x = textLayout.indent, y;
		final TextPaint paint = textLayout.paint;
		// Example with text size 30 and spacing 10: scrollY 95 gives row 95/40 = 2, and y =
		// -(95%40)+topMargin = -15+6 = -9, so that row is partly cut off at the top.
		firstLineIndex = (scrollY)/(textLayout.textSize+lineSpacing);
		y = -scrollY%(textLayout.textSize+lineSpacing)+topMargin;
		TextLine line = null;
		int count = firstLineIndex+linesPerPage;
		// A scrolled page can show parts of one row more than linesPerPage, at top and bottom.
		if(!staticPage)count++;
		underlinePath.rewind();
		// The underline sits underlineGap pixels below the text baseline of the first row.
		underlinePath.moveTo(x,textLayout.textSize+y+underlineGap);
		underlinePath.lineTo(viewWidth-x, textLayout.textSize+y+underlineGap);
		for(int i=firstLineIndex; i<textLayout.lines.size();)
		{
			line = textLayout.lines.get(i);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			canvas.drawPosText(line.text, textLayout.computePositions(line.text, y+textLayout.textSize), paint);
			if(lineStyle>0)
			{
				paint.setStyle(Paint.Style.STROKE);
				if(lineStyle==1)
					paint.setPathEffect(shortDashEffect);
				if(lineStyle==2)
					paint.setPathEffect(dashEffect);
				else if(lineStyle==3)
					paint.setPathEffect(dashDotEffect);
				canvas.drawPath(underlinePath, paint);
				paint.setPathEffect(null);
				underlinePath.offset(0, textLayout.textSize+lineSpacing);
			}
			y += textLayout.textSize+lineSpacing;
			i++;
			if(i>=count)break;
		}
		canvas.restore();
		// The same footer layout is drawn in drawFooter and drawPageWithSelection, so keep the
		// three in step.
		if(prepareFooter())
		{
			footerPaint.setPathEffect(null);
			footerPaint.setTypeface(null);
			// setColor also replaces the alpha that the fade animation in computeScroll leaves on
			// footerPaint.
			footerPaint.setColor(textColor);
			
			footerPaint.setTextSize(footerTextSize);
			footerPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(timeText, x, footerBaseline, footerPaint);
			
			footerPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(batteryOutline, footerPaint);
			canvas.drawRect(batteryFill, footerPaint);
			footerPaint.setStyle(Paint.Style.FILL);
			
			footerPaint.setTextSize(batteryTextSize);
			footerPaint.setTextAlign(Paint.Align.CENTER);
			// The battery number is lifted by (footerTextSize-batteryTextSize)/3 pixels; with 22
			// and 16 that is 2 pixels.
			canvas.drawText(String.valueOf(batteryLevel), viewWidth/2, footerBaseline-(footerTextSize-batteryTextSize)/3, footerPaint);
			
			footerPaint.setTextAlign(Paint.Align.RIGHT);
			footerPaint.setTextSize(footerTextSize);
			canvas.drawText(percentText.toString(), viewWidth-x, footerBaseline, footerPaint);
		}
		// Only the surface got the new page, so the bitmap is marked stale for later redraws.
		if(!draw2bitmap)
		{
			surfaceHolder.unlockCanvasAndPost(canvas);
			bitmapValid = false;
		}
	}

	/**
	 * Computes the footer geometry lazily. An empty batteryFill means it is not yet computed, and
	 * updateFooter and surfaceChanged clear it to force a recompute. Returns false when the footer
	 * is hidden (footerHeight 0).
	 */
	private boolean prepareFooter()
	{
		boolean hasFooter = true;
		if(footerHeight>0)
		{
			if(batteryFill.isEmpty())
			{
				if(footerPaint==null)
				{
					footerPaint = new TextPaint();
					footerPaint.setAntiAlias(true);
				}
				footerPaint.setColor(textLayout.paint.getColor());
				// With viewHeight 800, footerHeight 24 and smallTextSize 18, the fill box spans y
				// 780 to 798 and x from the centre minus 18 to the centre plus 18.
				batteryFill.top = viewHeight-footerHeight+(footerHeight-smallTextSize)/2+1;
				batteryFill.bottom = batteryFill.top+smallTextSize;
				batteryFill.left = viewWidth/2-smallTextSize;
				batteryFill.right = viewWidth/2+smallTextSize;
				batteryOutline.set(batteryFill);
				// The outline ends up as a 3 pixel wide stub just left of the fill box, inset by a
				// quarter of its height: 784 to 794 in the example above.
				batteryOutline.inset(0, batteryFill.height()/4);
				batteryOutline.offset(-3, 0);
				batteryOutline.right = batteryFill.left;
				// In the same example the baseline is 800-24+12+(22-2)/2 = 798.
				footerBaseline = viewHeight-footerHeight+footerHeight/2+(footerTextSize-2)/2;
			}
		}
		else hasFooter = false;
		return hasFooter;
	}
	
	/**
	 * Advances one full page with no reserveLine overlap, realigns scrollY, swaps the bitmaps and
	 * draws the new page into the current one without posting it; autoTurnTick and startAutoTurn
	 * rely on it.
	 */
	final boolean nextPage()
	{
		boolean flipped = false;
		if(!isLastPage())
		{
			firstLineIndex += linesPerPage;
			scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
			previousIndex = currentIndex;
			currentIndex = ++currentIndex%2;
			pageListener.onPageSelected(Integer.MIN_VALUE, 1, 0);
			redrawCurrent();
			flipped = true;
		}
		return flipped;
	}

	/**
	 * Revealed part of the wipe in auto read mode 0: startAutoTurn sets it to zero height and
	 * autoTurnTick grows its bottom.
	 */
	Rect dirtyRect = new Rect();
	
	/**
	 * Draws the new page into the current bitmap, then starts the animation chosen by pageAnim;
	 * each case returns and leaves the frames to computeScroll through invalidate. Equal indices
	 * or an unlisted pageAnim show the page at once instead.
	 */
	private void startPageAnimation()
	{
		redrawCurrent();
		if(previousIndex!=currentIndex)
		{
			switch(ReaderSettings.pageAnim)
			{
			case 1:
				if(turningForward) 
				{
					gestureHelper.reset();
					// The curl starts 80 pixels in from the edge it turns from and 150 pixels
					// above the bottom.
					gestureHelper.setPosition(viewWidth-80, viewHeight-150);
					invalidate();
				}
				else
				{
					gestureHelper.reset();
					gestureHelper.setPosition(80, viewHeight-150);
					invalidate();
				}
				return;
			case 3:
				scroller.abortAnimation();
				// The scroller's x runs from 0 to 255 and becomes the alpha of the old page in
				// computeScroll.
				scroller.startScroll(0, 0, 255, 0,ReaderSettings.pageAnimTime);
				invalidate();
				return;
			case 2:
				scroller.abortAnimation();
				scroller.startScroll(0, 0, viewWidth, 0,ReaderSettings.pageAnimTime);
				invalidate();
				return;
			case 4:
				drawShadow();
				scroller.abortAnimation();
				// The scroller's y runs the full view height for the vertical cover.
				scroller.startScroll(0, 0, 0, viewHeight,ReaderSettings.pageAnimTime);
				invalidate();
				return;
			case 5:
				drawShadow();
				scroller.abortAnimation();
				scroller.startScroll(0, 0,  viewWidth, 0,ReaderSettings.pageAnimTime);
				invalidate();
				return;
			}
		}
		flushToSurface();
	}

	/**
	 * Paints a 10 pixel gradient onto the page that will move during the animation, so the moving
	 * edge carries a shadow. For mode 5 that is the old page going forward or the new page going
	 * back; for mode 4 the new page going forward or the old page going back.
	 */
	private void drawShadow()
	{
		if(ReaderSettings.pageAnim == 5)
		{
			if(rightShadow == null)
			{
				rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]
						{
							0xff111111,0x666666
						});
				rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			}
			rightShadow.setBounds(viewWidth-10, 0, viewWidth, viewHeight);
			Canvas canvas = turningForward?pageCanvases[previousIndex]:pageCanvases[currentIndex];
			rightShadow.draw(canvas);
		}
		else if(ReaderSettings.pageAnim == 4)
		{
			if(bottomShadow == null)
			{
				bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]
						{
							0xff111111,0x666666
						});
				bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			}
			int limit = pageBitmaps[0].getHeight();
			// The bitmaps are as tall as the display. When fullScreen is off, the band moves up by
			// StorageManager.getInstance().statusBarHeight.
			if(!ReaderSettings.fullScreen)limit -= StorageManager.getInstance().statusBarHeight;
			bottomShadow.setBounds(0, limit-10, viewWidth, limit);
			Canvas canvas = turningForward?pageCanvases[currentIndex]:pageCanvases[previousIndex];
			bottomShadow.draw(canvas);
		}
	}

	/**
	 * Repaints only the footer band of the current bitmap, background first, and does not post it;
	 * updateTime, setBatteryLevel and setProgressAndRefresh use it for small updates.
	 */
	private void drawFooter()
	{
		Canvas canvas = pageCanvases[currentIndex];
		if(prepareFooter())
		{
			canvas.save();
			canvas.clipRect(0, viewHeight-footerHeight, viewWidth, viewHeight);
			if(backgroundBitmap==null)
			{
				canvas.drawColor(backgroundColor);
			}
			else canvas.drawBitmap(backgroundBitmap, null, pageRect, null);
			footerPaint.setPathEffect(null);
			footerPaint.setTypeface(null);
			footerPaint.setColor(textColor);
			footerPaint.setTextSize(footerTextSize);
			footerPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(timeText, textLayout.indent, footerBaseline, footerPaint);
			footerPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(batteryOutline, footerPaint);
			canvas.drawRect(batteryFill, footerPaint);
			footerPaint.setStyle(Paint.Style.FILL);
			
			footerPaint.setTextSize(batteryTextSize);
			footerPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(batteryLevel), viewWidth/2, footerBaseline-(footerTextSize-batteryTextSize)/3, footerPaint);
			
			footerPaint.setTextAlign(Paint.Align.RIGHT);
			footerPaint.setTextSize(footerTextSize);
			canvas.drawText(percentText.toString(), viewWidth-textLayout.indent, footerBaseline, footerPaint);
			canvas.restore();
		}
	}

	/**
	 * Draws the page from firstLineIndex at topMargin, ignoring scrollY, and paints the selection
	 * as a 0xFF006AB4 box with white text. It also stores each row's justifyAdjust and sets
	 * lastLineIndex, which the hit tests and range lookups use afterwards.
	 */
	private void drawPageWithSelection()
	{
		Canvas canvas = pageCanvases[currentIndex];
		int x = textLayout.indent, y = topMargin;
		final TextPaint paint = textLayout.paint;
		if(backgroundBitmap==null)
		{
			canvas.drawColor(backgroundColor);
		}
		else canvas.drawBitmap(backgroundBitmap, null, pageRect, null);
		TextLine line = null;
		underlinePath.rewind();
		underlinePath.moveTo(x,textLayout.textSize+y+underlineGap);
		underlinePath.lineTo(viewWidth-x, textLayout.textSize+y+underlineGap);
		float[] widths;
		int sl = 0;
		int el = 0;
		int sc = 0;
		int ec = 0;
		RectF rect = null;
		boolean highLight = false;
		if(selStartChar!=-1&&selEndChar!=-1)
		{
			highLight = true;
			rect = new RectF();
			rect.left = x;
			rect.top = y;
			rect.right = viewWidth-x;
			// The box covers the row height plus half the spacing and moves down one row pitch per
			// row.
			rect.bottom = rect.top+textLayout.textSize+lineSpacing/2;
			// The ends are put in reading order here without touching the fields: sl and sc become
			// the earlier end and el and ec the later.
			if(selEndLine>selStartLine)
			{
				sc = selStartChar;sl = selStartLine;
				ec = selEndChar;el = selEndLine;
			}
			else if(selEndLine == selStartLine)
			{
				sl = selStartLine;el = sl;
				if(selEndChar<selStartChar)
				{
					sc = selEndChar;
					ec = selStartChar;}
				else
				{
					sc = selStartChar;
					ec = selEndChar;}
			}
			else
			{
				sc = selEndChar;sl = selEndLine;
				ec = selStartChar;el = selStartLine;
			}
		}
		int offset = 0;
		int count = firstLineIndex+linesPerPage;
		for(int i=firstLineIndex; i<textLayout.lines.size();)
		{
			line = textLayout.lines.get(i);
			paint.setStyle(Paint.Style.FILL);
			if(highLight)
			{
				if(offset==sl)
				{
					// The box width uses the justifyAdjust saved on an earlier draw of this row;
					// computePositions below refreshes it.
					int width = (int) textLayout.measureWidth(line.text.substring(0, sc), line.justifyAdjust);
					rect.left = x+width;
					// On a one-row selection the box ends at ec; otherwise it runs to line.offset,
					// which these lines use as the end of the row.
					width = (int) textLayout.measureWidth(line.text.substring(0, sl==el?ec:line.offset), line.justifyAdjust);
					rect.right = x+width;
					paint.setColor(0xFF006AB4);
					canvas.drawRect(rect, paint);
					paint.setColor(textColor);
					widths = textLayout.computePositions(line.text, y+textLayout.textSize);
					// The last slot of the returned array is kept as the line's justifyAdjust.
					// measureWidth and the hit tests in selectStart and selectEnd use that value.
					line.justifyAdjust = widths[widths.length-1];
					canvas.drawPosText(line.text.substring(0,sc),widths, paint);
					paint.setColor(Color.WHITE);
					// drawPosText takes x,y pairs, so char k sits at index 2k; copying from sc*2
					// aligns the positions with the substring, e.g. sc 3 moves entries from index
					// 6 down to 0.
					System.arraycopy(widths, sc*2, widths, 0, (line.offset-sc)*2);
					canvas.drawPosText(line.text.substring(sc,(sl==el?ec:line.offset)), widths, paint);
					paint.setColor(textColor);
					System.arraycopy(widths, ((sl==el?ec:line.offset)-sc)*2, widths, 0, (line.offset-(sl==el?ec:line.offset))*2);
					canvas.drawPosText(line.text.substring(sl==el?ec:line.offset), widths, paint);
				}
				else if(offset>sl&&offset<el)
				{
					rect.left = x;
					rect.right = (int)(rect.left+textLayout.measureWidth(line.text, line.justifyAdjust));
					paint.setColor(0xFF006AB4);
					canvas.drawRect(rect, paint);
					paint.setColor(Color.WHITE);
					widths = textLayout.computePositions(line.text, y+textLayout.textSize);
					line.justifyAdjust = widths[widths.length-1];
					canvas.drawPosText(line.text,widths, paint);
				}
				else if(offset == el)
				{
					rect.left = x;
					rect.right = (int)(rect.left+textLayout.measureWidth(line.text.substring(0, ec), line.justifyAdjust));
					paint.setColor(0xFF006AB4);
					canvas.drawRect(rect, paint);
					paint.setColor(Color.WHITE);
					widths = textLayout.computePositions(line.text, y+textLayout.textSize);
					line.justifyAdjust = widths[widths.length-1];
					canvas.drawPosText(line.text.substring(0,ec),widths, paint);
					paint.setColor(textColor);
					System.arraycopy(widths, ec*2, widths, 0, (line.offset-ec)*2);
					canvas.drawPosText(line.text.substring(ec), widths, paint);
				}
				else 
				{
					paint.setColor(textColor);
					widths = textLayout.computePositions(line.text, y+textLayout.textSize);
					line.justifyAdjust = widths[widths.length-1];
					canvas.drawPosText(line.text,widths, paint);
				}
			}
			else
			{
				paint.setColor(textColor);
				widths = textLayout.computePositions(line.text, y+textLayout.textSize);
				line.justifyAdjust = widths[widths.length-1];
				canvas.drawPosText(line.text,widths, paint);
			}
			if(lineStyle>0)
			{
				paint.setStyle(Paint.Style.STROKE);
				if(lineStyle==1)
					paint.setPathEffect(shortDashEffect);
				if(lineStyle==2)
					paint.setPathEffect(dashEffect);
				else if(lineStyle==3)
					paint.setPathEffect(dashDotEffect);
				canvas.drawPath(underlinePath, paint);
				paint.setPathEffect(null);
				y += textLayout.textSize+lineSpacing;
				underlinePath.offset(0, textLayout.textSize+lineSpacing);
				if(highLight)
					rect.offset(0, textLayout.textSize+lineSpacing);
			}
			else 
			{
				y += textLayout.textSize+lineSpacing;
				if(highLight)
					rect.offset(0, textLayout.textSize+lineSpacing);
			}
			i++;
			offset++;
			if(i>=count)break;
		}
		// offset counts the rows drawn, so lastLineIndex is one past the last row on this page.
		lastLineIndex = firstLineIndex+offset;
		if(prepareFooter())
		{
			footerPaint.setPathEffect(null);
			footerPaint.setTypeface(null);
			footerPaint.setColor(textColor);
			footerPaint.setTextSize(footerTextSize);
			footerPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(timeText, x, footerBaseline, footerPaint);
			
			footerPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(batteryOutline, footerPaint);
			canvas.drawRect(batteryFill, footerPaint);
			footerPaint.setStyle(Paint.Style.FILL);
			
			footerPaint.setTextSize(batteryTextSize);
			footerPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(batteryLevel), viewWidth/2, footerBaseline-(footerTextSize-batteryTextSize)/3, footerPaint);
			
			footerPaint.setTextAlign(Paint.Align.RIGHT);
			footerPaint.setTextSize(footerTextSize);
			canvas.drawText(percentText.toString(), viewWidth-x, footerBaseline, footerPaint);
		}
	}

	/**
	 * True when the page ending at firstLineIndex+linesPerPage reaches or passes the last row.
	 */
	private boolean isLastPage()
	{
		return firstLineIndex+linesPerPage>=textLayout.lines.size();
	}
	
	/**
	 * In mode 0 the pixels wiped so far; in sliding mode the pixels scrolled since the last page
	 * report.
	 */
	int slideOffset;
	
	/**
	 * One tick of sliding auto read: moves the text up and draws it straight on the surface. After
	 * viewHeight pixels the listener is told of a new page, and at the last page the tick returns
	 * false without moving.
	 */
	final boolean advanceSlide()
	{
		boolean flipped = false;
		// The compound assignment narrows the float sum back to int, so each tick adds 1 pixel:
		// 5+1.99f = 6.99f becomes 6. The same holds for scrollY below.
		slideOffset += 1.99f;
		if(slideOffset>=viewHeight)
		{
			slideOffset = 0;
			pageListener.onPageSelected(Integer.MIN_VALUE, 1, 0);
			if(isLastPage())
			{
				return flipped;
			}
		}
		scrollY += 1.99f;
		// drawPage also recomputes firstLineIndex from the new scrollY.
		drawPage(false);
		flipped = true;
		return flipped;
	}
	
	private boolean autoTurning;

	/**
	 * Refreshes the "%H:%M" text; the footer is repainted only when no animation, auto read or
	 * drag is running, otherwise the next full draw shows it.
	 */
	public final void updateTime()
	{
		now.setToNow();
		timeText = now.format("%H:%M");
		if(scroller.isFinished()&&!autoTurning&&!touchMoved)
		{
			drawFooter();
			flushToSurface();
		}
	}

	public final void setProgress(double progress)
	{
		this.progress = progress;
		String value = String.valueOf(this.progress);
		// A value printed in scientific notation, such as 1.0E-5, shows as 0.00.
		if(-1!=value.indexOf('E'))
		{
			value = "0.00";
		}
		int dotPos = value.indexOf('.');
		percentText.setLength(0);
		// Fewer than two decimals are padded by BigDecimal: "12.5" has its dot at 2, 2+3 > 4, so
		// it becomes "12.50". Longer values are cut, not rounded: "12.3456" gives "12.34".
		if(dotPos+3>value.length())
		{
			BigDecimal bigDecimal = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
			percentText.append(bigDecimal.toString());
		}
		else {
			percentText.append(value.substring(0, dotPos+3));
		}
		percentText.append('%');
	}

	/**
	 * Scrolls by a drag distance, positive meaning forward. It stops at the last page going
	 * forward or at the first row going back, reports the direction on every call, clamps scrollY
	 * at 0, then draws and posts. A float distance is cut to int, so 2.7 adds 2.
	 */
	public final void dragBy(float distance)
	{
		if(distance>0)
		{
			if(isLastPage())return;
			pageListener.onPageSelected(Integer.MIN_VALUE, 1, 0);
		}
		else
		{
			if(firstLineIndex<=0)return;
			pageListener.onPageSelected(Integer.MIN_VALUE, 0, 1);
		}
		scrollY += distance;
		if(scrollY<0)
		{
			scrollY = 0;
		}
		// Scrolled drawing adds the extra partial row in drawPage.
		staticPage = false;
		drawPage(true);
		flushToSurface();
	}
	
	public final void setTextScaleX(float textScaleX, boolean refresh)
	{
		// Glyph widths are measured again only when refresh is true.
		textLayout.paint.setTextScaleX(textScaleX);
		if(refresh)
		{
			textLayout.measureGlyphs();
		}
	}

	public final void setBatteryLevel(int level)
	{
		batteryLevel = level;
		if(scroller.isFinished()&&!autoTurning&&!touchMoved)
		{
			drawFooter();
			flushToSurface();
		}
	}

	/**
	 * Hit-tests a press into a start char: line is page-relative and clamped to the last row of
	 * the text, then the chars' widths plus justifyAdjust are summed from indent until they pass
	 * x. With indent 10, 20 pixel chars and no adjust, x 45 gives char 1. A press past the row's
	 * end leaves selStartChar at -1 for selectEnd to fill.
	 */
	public final void selectStart(int line, float x)
	{
		selStartChar = -1;
		selStartLine = -1;
		if(textLayout.lines.size()>0)
		{
			line = firstLineIndex+line;
			if(line>=textLayout.lines.size())line = textLayout.lines.size()-1;
			line = line-firstLineIndex;
			selStartLine = line;
			float left = textLayout.indent;
			int offset = 0;
			final TextLine textLine = textLayout.lines.get(firstLineIndex+line);
			for(offset=0; offset<textLine.text.length(); offset++)
			{
				left += textLayout.charWidth(textLine.text.charAt(offset));
				left += textLine.justifyAdjust;
				if(left>x)
				{
					selStartChar = offset;
					break;
				}
			}
		}
	}

	public final void setTopMargin(int topmargin, boolean drawPage)
	{
		topMargin = topmargin;
		if(drawPage)
		{
			// linesPerPage and scrollY follow the new margin only when drawPage is true.
			linesPerPage = (viewHeight+lineSpacing-topMargin-bottomMargin-footerHeight)/(textLayout.textSize+lineSpacing);
			scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
		}
	}

	public final void setBackgroundBitmap(Bitmap pic)
	{
		backgroundBitmap = pic;
		System.gc();
	}

	public final void setPageListener(OnPageSelectedListener listener)
	{
		pageListener  = listener;
	}

	public final void setPageText(String text)
	{
		textLayout.setText(text);
	}

	public final void setTypefaceFromFile(String path, boolean reMeasure)
	{
		// A null or empty path returns to the default typeface. A missing file clears
		// ReaderSettings.fontName and keeps the current typeface.
		if(path == null||path.length()<=0)
		{
			textLayout.setTypeface(null);
			if(reMeasure)
			textLayout.measureGlyphs();
		}
		else 
		{
			File file = new File(path);
			if(!file.exists())
			{
				ReaderSettings.fontName = "";
			}
			else 
			{
				Typeface face = Typeface.createFromFile(path);
				textLayout.setTypeface(face);
				if(reMeasure)
				textLayout.measureGlyphs();
			}
		}
	}

	/**
	 * A skew of -0.25 gives the slant of synthetic italic; false puts the text upright again.
	 */
	public final void setItalic(boolean isItalic)
	{
		if(isItalic == true)
			textLayout.paint.setTextSkewX(-0.25f);
		else textLayout.paint.setTextSkewX(0.0f);
	}
	
	/**
	 * Covers the middle quarter of the height and the middle third of the width: on 480 by 800
	 * that is x 160 to 320 and y 300 to 500.
	 */
	public final boolean isInCenterZone(int px, int py)
	{
		return py>=viewHeight/2-viewHeight/4/2&&py<=viewHeight/2+viewHeight/4/2
				&&px>=viewWidth/3&&px<=viewWidth*2/3;
	}
	
	/**
	 * readMode 3 accepts only taps: moves are consumed and a release after a move does nothing.
	 * readMode 1 goes to the curl helper. Other modes turn the page as soon as a drag starts in
	 * the chosen direction, draw frames while it moves, and on release either finish the slide or
	 * reverse the turn. Every path except readMode 1 returns true.
	 */
	public final boolean onTouchPage(MotionEvent event)
	{
		if(ReaderSettings.readMode == 3)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				touchMoved = false;
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				touchMoved = true;
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(touchMoved)return true;
			}
		}
		if(ReaderSettings.readMode == 1)
		{
			return gestureHelper.onTouch(event);
		}
		else if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			touchMoved = false;
			scroller.abortAnimation();
			touchDown.x =event.getX();
			touchDown.y =event.getY();
			swipeFromRight = touchDown.x>viewWidth/2;
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			if(swipeFromRight?event.getX()<touchDown.x:event.getX()>touchDown.x)
			{
				if(!touchMoved)//first start motion after touch down
				{
					touchMoved = true;
					if(swipeFromRight)
					{
						// The turn happens here, at the first move, so drag frames already have
						// the new page in the current bitmap.
						nextPageQuick();
					}
					else 
					{
						prevPage();
					}
				}
				if(!reachedEnd)
				drawDragFrame((int)event.getX(), (int)event.getY());
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			if(!touchMoved)
			{
				// In movePageAction 2 the lower half of the screen turns forward and the upper half
				// turns back.
				if(ReaderSettings.movePageAction==2)
				{
					swipeFromRight = touchDown.y>viewHeight/2;
				}
				if(swipeFromRight)
				turnNext(true);
				else turnPrev(true);
			}
			else
			{
				touchMoved = false;//reset move status
				if(!reachedEnd)
				if(swipeFromRight)
				{
					// The drag must exceed a quarter of the width, 120 pixels on a 480 wide view,
					// to complete the turn.
					if(touchDown.x-event.getX()>viewWidth/4)
					{
						staticPage = false;
						// Remaining travel so cx-touchDown.x ends at -viewWidth: width 480, down
						// at 400, up at 200 gives -280, ending at x -80.
						int distanceX = (int) -(viewWidth+(event.getX()-touchDown.x));
						scroller.startScroll((int)event.getX(), 0, distanceX, 0,ReaderSettings.pageAnimTime);
						invalidate();
					}
					else finishTurn(!swipeFromRight);
				}
				else 
				{
					if((event.getX()-touchDown.x)>viewWidth/4)
					{
						staticPage = false;
						// Mirror case: the slide ends when cx-touchDown.x reaches viewWidth.
						int distanceX = (int)(viewWidth-(event.getX()-touchDown.x));
						scroller.startScroll((int)event.getX(), 0, distanceX, 0,ReaderSettings.pageAnimTime);
						invalidate();
					}
					else finishTurn(!swipeFromRight);
				}
			}
		}
		return true;
	}

	/**
	 * Drops the text lines and recycles every bitmap, so the view cannot draw afterwards.
	 */
	public final void release()
	{
		textLayout.clearLines();
		for(Bitmap bitmap:pageBitmaps)
		{
			bitmap.recycle();
		}
		if(backgroundBitmap!=null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * Sets the progress text, then redraws the whole page if the bitmap is stale or just the
	 * footer if not, and posts it while nothing else is moving.
	 */
	public final void setProgressAndRefresh(double progress)
	{
		setProgress(progress);
		if(scroller.isFinished()&&!autoTurning&&!touchMoved)
		{
			if(!bitmapValid)
			{
				bitmapValid = true;
				drawPage(true);
			}
			else drawFooter();
			flushToSurface();
		}
	}

	/**
	 * A negative velocity flings forward, bounded between the current scrollY and
	 * (lines-linesPerPage-1) row pitches; a positive one flings back, bounded between 0 and the
	 * current scrollY, so a fling cannot reverse. The cast binds to -velocity before the halving:
	 * -3000 gives 1500.
	 */
	public final void fling(float velocity)
	{
		staticPage = false;
		// Lets computeScroll report the direction once when this fling stops.
		flingReported = false;
		if(velocity<0)
		{
			turningForward = true;
			scroller.fling(0, scrollY, 0, (int) -velocity/2, 0, 0, scrollY, (textLayout.lines.size()-linesPerPage-1)*(textLayout.textSize+lineSpacing));
		}
		else
		{
			turningForward = false;
			scroller.fling(0, scrollY, 0, (int) -velocity/2, 0, 0, 0, scrollY);
		}
		invalidate();
	}

	/**
	 * Lays out again, then shows the line holding char offset, which is the line before the first
	 * one starting after it. If no line starts after offset, that is the last line.
	 */
	public final void jumpToOffset(int offset)
	{
		textLayout.layout();
		int i = 0;
		for(TextLine line:textLayout.lines)
		{
			if(offset<line.start)
				break;
			i++;
		}
		// i is 0 only when there are no rows or offset lies before the first row start, and then
		// the position stays as it was.
		if(i > 0)
		{
			firstLineIndex = i-1;
			scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
		}
	}

	public final void setBottomMargin(int bottomMargin, boolean refresh)
	{
		this.bottomMargin = bottomMargin;
		if(refresh)
		{
			linesPerPage = (viewHeight+lineSpacing-topMargin-bottomMargin-footerHeight)/(textLayout.textSize+lineSpacing);
			scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
		}
	}

	/**
	 * Hit-tests the end the same way as selectStart; a press past the row's end selects up to
	 * line.offset. The page is redrawn with the selection and posted only when selEndChar differs
	 * from selStartChar.
	 */
	public final void selectEnd(int line, float x)
	{
		if(textLayout.lines.size()>0)
		{
			line = firstLineIndex+line;
			if(line>=textLayout.lines.size())line = textLayout.lines.size()-1;
			line = line-firstLineIndex;
			selEndLine = line;
			float left = textLayout.indent;
			int offset = 0;
			TextLine textLine = textLayout.lines.get(firstLineIndex+selEndLine);
			for(offset=0; offset<textLine.text.length(); offset++)
			{
				left += textLayout.charWidth(textLine.text.charAt(offset));
				left += textLine.justifyAdjust;
				if(left>x)
				{
					break;
				}
			}
			if(offset!=textLine.text.length())
				selEndChar = offset;
			else selEndChar = textLine.offset;
			if(selStartChar==-1)
			{
				// The press was past the end of its line, so the selection starts at that end.
				selStartChar = textLayout.lines.get(firstLineIndex+selStartLine).offset;
			}
			if(selEndChar!=selStartChar)
			{
				drawPageWithSelection();
				flushToSurface();
			}
		}
	}

	/**
	 * startPos and endPos count chars from the top of the visible page, summing line.offset per
	 * row. With rows of 10 and 12 chars, position 15 lands in row 1 at char 12-(22-15) = 5. Only
	 * rows up to lastLineIndex are searched, and a position past them leaves that end unchanged.
	 */
	public final void selectRange(int startPos, int endPos)
	{
		int lineEnd = 0;
		int i = 0;
		TextLine line;
		for(i=firstLineIndex;i<lastLineIndex;i++)
		{
			line = textLayout.lines.get(i);
			lineEnd += line.offset;
			if(startPos<=lineEnd)
			{
				selStartLine = i-firstLineIndex;
				selStartChar = line.offset-(lineEnd-startPos);
				break;
			}
		}
		lineEnd = 0;
		for(i=firstLineIndex;i<lastLineIndex;i++)
		{
			line = textLayout.lines.get(i);
			lineEnd += line.offset;
			if(endPos<=lineEnd)
			{
				selEndLine = i-firstLineIndex;
				selEndChar = line.offset-(lineEnd-endPos);
				break;
			}
		}
		drawPageWithSelection();
		flushToSurface();
	}

	public final void setLineSpacing(int spacing)
	{
		lineSpacing = spacing;
		linesPerPage = (viewHeight+lineSpacing-topMargin-bottomMargin-footerHeight)/(textLayout.textSize+lineSpacing);
		scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
	}

	public final void appendText(String text)
	{
		textLayout.appendText(text);
	}

	public final void setBold(boolean enableBold)
	{
		textLayout.paint.setFakeBoldText(enableBold);
	}

	/**
	 * Like jumpToOffset, then asks the context, which must be a TextReader, to show the position,
	 * and redraws without animation.
	 */
	public final void jumpToPosition(int offset)
	{
		textLayout.layout();
		int i = 0;
		for(TextLine line:textLayout.lines)
		{
			if(offset<line.start)
				break;
			i++;
		}
		// an offset past the last line start is in the last line
		if(i > 0)
		{
			firstLineIndex = i-1;
			scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
		}
		((TextReader)getContext()).showCurrentPositionToast();
		refreshPage();
	}

	public final void setAntiAlias(boolean enableAntialias)
	{
		textLayout.paint.setAntiAlias(enableAntialias);
	}

	/**
	 * Reports only whether auto read is running, not scroller animations.
	 */
	public final boolean isAnimating()
	{
		return autoTurning;
	}

	private boolean turningForward;
	private boolean flingReported;
	/**
	 * Runs on each draw pass after invalidate and asks for another while the scroller moves.
	 * staticPage chooses a whole-page animation; otherwise readMode 2 or 3 scrolls the text, and
	 * modes 0 and 1 finish a drag slide. When the scroller has stopped in readMode 2, the
	 * direction is reported once.
	 */
	@Override
	public final void computeScroll()
	{
		super.computeScroll();
		if (scroller.computeScrollOffset()) 
		{
			if(staticPage)
			{
				Canvas canvas;
				int cx = scroller.getCurrX();
				int cy = scroller.getCurrY();
				invalidate();
				canvas = surfaceHolder.lockCanvas();
				switch(ReaderSettings.pageAnim)
				{
				case 2:
					if(turningForward) 
					{
						// Slide forward: at width 480 and cx 120, the old page sits at -120 and
						// the new one at 360.
						canvas.drawBitmap(pageBitmaps[previousIndex], -cx, 0, null);
						canvas.drawBitmap(pageBitmaps[currentIndex], viewWidth-cx, 0, null);
					}
					else
					{
						canvas.drawBitmap(pageBitmaps[currentIndex], cx-viewWidth, 0, null);
						canvas.drawBitmap(pageBitmaps[previousIndex], cx, 0, null);
					}
					break;
				case 4:
					canvas.save();
					if(turningForward)
					{
						// Cover forward: the old page stays below cy while the new page slides
						// down from the top with its bottom edge at cy.
						canvas.clipRect(0, 0, viewWidth, cy, Region.Op.XOR);
						canvas.drawBitmap(pageBitmaps[previousIndex],0,0,null);
						canvas.clipRect(0, 0, viewWidth, cy, Region.Op.REPLACE);
						canvas.drawBitmap(pageBitmaps[currentIndex], 0, cy-viewHeight, null);
					}
					else 
					{
						canvas.clipRect(0, 0, viewWidth, viewHeight-cy, Region.Op.XOR);
						canvas.drawBitmap(pageBitmaps[currentIndex],0,0,null);
						canvas.clipRect(0, 0, viewWidth, viewHeight-cy, Region.Op.REPLACE);
						canvas.drawBitmap(pageBitmaps[previousIndex], 0, -cy, null);						
					}
					canvas.restore();
					break;
				case 5:
					canvas.save();
					if(turningForward)
					{
						// Forward, the old page slides left over the new one, its right edge at
						// viewWidth-cx; going back, the new page slides in from the left over the
						// old one.
						canvas.clipRect(0, 0, viewWidth-cx, viewHeight, Region.Op.XOR);
						canvas.drawBitmap(pageBitmaps[currentIndex], 0, 0, null);
						canvas.clipRect(0, 0, viewWidth-cx, viewHeight, Region.Op.REPLACE);
						canvas.drawBitmap(pageBitmaps[previousIndex], -cx, 0, null);
					}
					else
					{
						canvas.clipRect(0, 0, cx, viewHeight, Region.Op.XOR);
						canvas.drawBitmap(pageBitmaps[previousIndex], 0, 0, null);
						canvas.clipRect(0, 0, cx, viewHeight, Region.Op.REPLACE);
						canvas.drawBitmap(pageBitmaps[currentIndex], cx-viewWidth, 0, null);
					}
					canvas.restore();
					break;
				case 1:
					gestureHelper.drawCurl(canvas, cx, cy);
					break;
				case 3:
					if(footerPaint==null)
					{
						// footerPaint doubles as the alpha paint here. The footer drawing code
						// resets its colour, and with it the alpha, before use.
						footerPaint = new TextPaint(textLayout.paint);
					}
					// The old page is drawn over the new one with alpha 255-cx, so it fades out as
					// cx climbs to 255.
					footerPaint.setAlpha(255-cx);
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(pageBitmaps[currentIndex], 0, 0, null);
					canvas.drawBitmap(pageBitmaps[previousIndex], 0, 0, footerPaint);
					break;
				}
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
			else if(ReaderSettings.readMode != 1
					&&ReaderSettings.readMode != 0)
			{
				// Scroll mode: the fling drives scrollY, and the page is drawn straight on the
				// surface.
				scrollY = scroller.getCurrY();
				invalidate();
				drawPage(false);
			}
			else
			{
				int cx = scroller.getCurrX();
				int cy = scroller.getCurrY();
				invalidate();
				drawDragFrame(cx, cy);
			}
		}
		else if(ReaderSettings.readMode == 2&&!flingReported)
		{
			// When a fling in readMode 2 ends with currY above 0, the page direction is reported,
			// once per fling.
			if(scroller.getCurrY()>0)
			{
				flingReported = true;
				if(turningForward)
				{
					pageListener.onPageSelected(0, 1, 0);
				}
				else 
				{
					pageListener.onPageSelected(0, 0, 1);
				}
			}
		}
	}

	/**
	 * Returns null when firstLineIndex is past the last row, as with no text at all.
	 */
	public final TextLine currentLine()
	{
		return firstLineIndex>=textLayout.lines.size()?null:textLayout.lines.get(firstLineIndex);
	}

	/**
	 * Moves to the row holding char currentAt, then reports forward if the row is at or after the
	 * current top row and backward otherwise, and redraws without animation. When no row qualifies
	 * the target is row 0, with scrollY unchanged.
	 */
	public final void seekToLine(int currentAt)
	{
		int frontIndex = 0;
		int targetIndex = 0;
		for(TextLine line:textLayout.lines)
		{
			if(currentAt<line.start)
				break;
			frontIndex++;
		}
		// a char past the last line start is in the last line
		if(frontIndex > 0)
		{
			targetIndex = frontIndex-1;
			scrollY = targetIndex*(textLayout.textSize+lineSpacing);
		}
		if(targetIndex>=firstLineIndex)
		{
			firstLineIndex = targetIndex;
			pageListener.onPageSelected(Integer.MIN_VALUE, 1, 0);
		}
		else
		{
			firstLineIndex = targetIndex;
			pageListener.onPageSelected(Integer.MIN_VALUE, 0, 1);			
		}
		refreshPage();
	}

	/**
	 * Turns forward one page and returns true, or sets reachedEnd and returns false at the last
	 * page. With linesPerPage 19 and reserveLine on, a top row of 0 becomes 18. shouldDraw selects
	 * the pageAnim animation; false shows the page at once.
	 */
	public final boolean turnNext(boolean shouldDraw)
	{
		boolean flipped = false;
		if(firstLineIndex+linesPerPage>=textLayout.lines.size())
		{
			reachedEnd = true;
		}
		else
		{
			// The current bitmap becomes previousIndex and feeds the animation, so a stale one is
			// redrawn first.
			if(!bitmapValid)
			{
				bitmapValid = true;
				drawPage(true);
			}
			reachedEnd = false;
			firstLineIndex += linesPerPage;
			// reserveLine repeats the last line of the old page at the top of the new one.
			if(ReaderSettings.reserveLine)
			{
				firstLineIndex-=1;
			}
			if(ReaderSettings.readMode == 2)
			{
				scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
			}
			pageListener.onPageSelected(Integer.MIN_VALUE, 1, 0);
			// Marks a whole-page turn so computeScroll runs the page animation rather than
			// scrolling.
			staticPage = true;
			previousIndex = currentIndex;
			currentIndex = ++currentIndex%2;
			turningForward = true;
			if(shouldDraw)
				startPageAnimation();
			else refreshPage();
			flipped = true;
		}
		return flipped;
	}

	public final StringBuilder getPageText()
	{
		return textLayout.text;
	}

	/**
	 * underlineGap steps with the size: 20 or less gives 5, up to 30 gives 6, up to 40 gives 7,
	 * above that 8. linesPerPage is recomputed but scrollY is not realigned.
	 */
	public final void setFontSize(int size)
	{
		if(size<=20)underlineGap = 5;
		else if(size<=30)underlineGap = 6;
		else if(size<=40)underlineGap = 7;
		else underlineGap = 8;
		textLayout.setTextSize(size);
		linesPerPage = (viewHeight+lineSpacing-topMargin-bottomMargin-footerHeight)/(textLayout.textSize+lineSpacing);
	}

	/**
	 * Backward counterpart of turnNext; the top row is clamped at 0, so from row 10 with 19 rows
	 * per page it lands on 0.
	 */
	public final boolean turnPrev(boolean shouldDraw)
	{
		boolean flipped = false;
		if(firstLineIndex<=0)
		{
			reachedEnd = true;
		}
		else
		{
			reachedEnd = false;
			// Going back, reserveLine also keeps one line of overlap, and the result is clamped at
			// 0.
			firstLineIndex -= linesPerPage;
			if(ReaderSettings.reserveLine)
			{
				firstLineIndex+=1;
			}
			if(firstLineIndex<0)firstLineIndex = 0;
			if(ReaderSettings.readMode == 2)
			{
				scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
			}
			pageListener.onPageSelected(Integer.MIN_VALUE, 0, 1);
			staticPage = true;
			previousIndex = currentIndex;
			currentIndex = ++currentIndex%2;
			turningForward = false;
			if(shouldDraw)
				startPageAnimation();
			else refreshPage();
			flipped = true;
		}
		return flipped;
	}

	public final void setTextColor(int color)
	{
		textColor = color;
	}
	
	/**
	 * Moves one page in the given direction with reserveLine overlap and no bounds check, swaps
	 * the bitmaps and posts the current one; onTouchPage uses it to reverse a short drag.
	 */
	public final void finishTurn(boolean isNext)
	{
		if(!isNext)
		{
			firstLineIndex -= linesPerPage;
			if(ReaderSettings.reserveLine)
			{
				firstLineIndex+=1;
			}
		}
		else 
		{
			firstLineIndex += linesPerPage;
			if(ReaderSettings.reserveLine)
			{
				firstLineIndex-=1;
			}
		}
		previousIndex = currentIndex;
		currentIndex = ++currentIndex%2;
		flushToSurface();
	}

	/**
	 * True while the top row is fewer than two pages from the start: with 19 rows per page, below
	 * row 38.
	 */
	public final boolean isNearStart()
	{
		return firstLineIndex<linesPerPage*2;
	}

	public final void setBackgroundColor(int backGroundColor)
	{
		if(backgroundBitmap!=null)
		{
			backgroundBitmap = null;
			System.gc();
		}
		backgroundColor = backGroundColor;
	}

	/**
	 * True when fewer than two pages follow this one: 100 rows, top row 50 and 19 per page leave
	 * 31, under 38.
	 */
	public final boolean isNearEnd()
	{
		return textLayout.lines.size()-(firstLineIndex+linesPerPage) < linesPerPage * 2;
	}

	/**
	 * Turns forward like turnNext but without animation or a stale-bitmap redraw; the new page is
	 * drawn into the current bitmap and not posted, so drag frames show it.
	 */
	public final void nextPageQuick()
	{
		if(firstLineIndex+linesPerPage>=textLayout.lines.size())
		{
			reachedEnd = true;
		}
		else
		{
			reachedEnd = false;
			firstLineIndex += linesPerPage;
			if(ReaderSettings.reserveLine)
			{
				firstLineIndex-=1;
			}
			pageListener.onPageSelected(Integer.MIN_VALUE, 1, 0);
			previousIndex = currentIndex;
			currentIndex = ++currentIndex%2;
			turningForward = true;
			redrawCurrent();
		}
	}

	/**
	 * forceRelocate true only realigns scrollY to firstLineIndex and draws nothing.
	 */
	public final void resetPosition(boolean forceRelocate)
	{
		scrollY = firstLineIndex*(textLayout.textSize+lineSpacing);
		if(!forceRelocate)refreshPage();
	}

	public final void setLineStyle(int lineStyle)
	{
		this.lineStyle = lineStyle;
	}

	/**
	 * Backward counterpart of nextPageQuick, clamped at row 0.
	 */
	public final void prevPage()
	{
		if(firstLineIndex<=0)
		{
			reachedEnd = true;
		}
		else
		{
			reachedEnd = false;
			firstLineIndex -= linesPerPage;
			if(ReaderSettings.reserveLine)
			{
				firstLineIndex+=1;
			}
			if(firstLineIndex<0)firstLineIndex = 0;
			pageListener.onPageSelected(Integer.MIN_VALUE, 0, 1);
			previousIndex = currentIndex;
			currentIndex = ++currentIndex%2;
			turningForward = false;
			redrawCurrent();
		}
	}

	/**
	 * Shows or hides the footer from showReadInfo, refits linesPerPage, clears batteryFill so
	 * prepareFooter recomputes the geometry, and redraws.
	 */
	public final void updateFooter()
	{
		if(ReaderSettings.showReadInfo)
		footerHeight = footerHeightFull;
		else footerHeight = 0;
		linesPerPage = (viewHeight+lineSpacing-topMargin-bottomMargin-footerHeight)/(textLayout.textSize+lineSpacing);
		batteryFill.setEmpty();
		refreshPage();
	}

	/**
	 * Maps a y position to a page-relative row: above topMargin gives 0 and inside the footer
	 * gives the last row. Bands are one row pitch and include both ends, so a y on a boundary goes
	 * to the upper row; with topMargin 6 and pitch 40, y 50 gives row 1. A y below the last band
	 * but above the footer returns linesPerPage.
	 */
	public final int getLineAt(int py)
	{
		int index = 0;
		int tempTop = topMargin;
		int tempBottom = tempTop+textLayout.textSize+lineSpacing;
		if(py<tempTop)
		{}
		else if(py>viewHeight-footerHeight)
		{
			index = linesPerPage-1;
		}
		else
		{
			for(index=0;index<linesPerPage;index++)
			{
				if(py<tempTop||py>tempBottom)
				{
					tempTop += textLayout.textSize+lineSpacing;
					tempBottom += textLayout.textSize+lineSpacing;
				}
				else
				{
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Equal indices make startPageAnimation post the page without animating.
	 */
	public final void refreshPage()
	{
		previousIndex = currentIndex;
		startPageAnimation();
	}

	/**
	 * Clears only the char fields and does not redraw.
	 */
	public final void clearSelection()
	{
		selStartChar = -1;
		selEndChar = -1;
	}

	/**
	 * Clears both ends and redraws without the highlight only if an end had been set.
	 */
	public final void clearSelectionEnd()
	{
		selStartChar = -1;
		if(selEndChar!=-1)
		{
			selEndChar = -1;
			drawPageWithSelection();
			flushToSurface();
		}
	}
	
	/**
	 * Returns "" unless both ends are set. The fields are first put in reading order in place with
	 * XOR swaps, so they stay swapped afterwards; rows are page-relative and offset by
	 * firstLineIndex.
	 */
	public final String getSelectedText()
	{
		if(selStartChar!=-1&&selEndChar!=-1)
		{
			if(selEndLine<=selStartLine)
			{
				if(selEndLine==selStartLine)
				{
					if(selEndChar<selStartChar)
					{
						selEndChar ^= selStartChar;
						selStartChar ^= selEndChar;
						selEndChar ^= selStartChar;
					}
				}
				else
				{
					selEndLine ^= selStartLine;
					selStartLine ^= selEndLine;
					selEndLine ^= selStartLine;
					
					selEndChar ^= selStartChar;
					selStartChar ^= selEndChar;
					selEndChar ^= selStartChar;
				}
			}
			StringBuilder builder = new StringBuilder();
			for(int i=selStartLine;i<=selEndLine;i++)
			{
				TextLine textLine = textLayout.lines.get(firstLineIndex+i);
				if(i==selStartLine)
				{
					builder.append(textLine.text.substring(selStartChar, selStartLine==selEndLine?selEndChar:textLine.offset));
				}
				else if(i>selStartLine&&i<selEndLine)
				{
					builder.append(textLine.text);
				}
				else if(i==selEndLine) 
				{
					builder.append(textLine.text.substring(0, selEndChar));
				}
			}
			return builder.toString();
		}
		return "";
	}
	
	/**
	 * Joins the rows up to lastLineIndex, adding a newline after each row flagged lastLine.
	 */
	public final String getVisibleText()
	{
		StringBuilder text = new StringBuilder();
		TextLine line;
		for(int i=firstLineIndex;i<lastLineIndex;i++)
		{
			line = textLayout.lines.get(i);
			text.append(line.text);
			if(line.lastLine)text.append('\n');
		}
		return text.toString();
	}

	/**
	 * Returns true only when a running scroller animation was cut short.
	 */
	public final boolean stopScroll()
	{
		boolean scrolling = false;
		if(!scroller.isFinished())
		{
			scroller.abortAnimation();
			scrolling = true;
		}
		return scrolling;
	}

	/**
	 * Type 1 starts sliding from the current scrollY; other types start nothing.
	 */
	public final void startAutoTurn()
	{
		if(turnHandler==null)
		{
			turnHandler = new TickHandler(this);
		}
		// Mode 0 turns the page first so the old page sits in previousIndex for the wipe, and at
		// the last page nothing starts. The message what is the autoReadType, which stopAutoTurn
		// also uses to remove it.
		if(ReaderSettings.autoReadType == 0)
		{
			staticPage = true;
			if(nextPage())
			{
				slideOffset = 0;
				autoTurning = true;
				dirtyRect.set(0, 0, viewWidth, slideOffset);
				turnHandler.sendEmptyMessage(ReaderSettings.autoReadType);
			}
		}
		else if(ReaderSettings.autoReadType == 1)
		{
			staticPage = false;
			autoTurning = true;
			slideOffset = 0;
			turnHandler.sendEmptyMessage(ReaderSettings.autoReadType);
		}
	}
	
	/**
	 * Removes the pending tick and redraws through refreshPage if frames went straight to the
	 * surface.
	 */
	public final void stopAutoTurn()
	{
		if(autoTurning)
		{
			autoTurning = false;
			turnHandler.removeMessages(ReaderSettings.autoReadType);
			if(!bitmapValid)
			{
				bitmapValid = true;
				refreshPage();
			}
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	/**
	 * A width change of more than 6 pixels is handled as a rotation: both bitmaps are rotated 90°
	 * about their centre, alternating direction, which swaps their sides. The top row's char
	 * offset is kept and the text laid out again at the new width. A height change refits
	 * linesPerPage and the footer geometry, and the page is then restored or redrawn.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if(Math.abs(viewWidth-width)>6)
		{
			mirrored = !mirrored;
			Matrix rotateMatrix = new Matrix();
			if(mirrored)
				rotateMatrix.postRotate(90f, pageBitmaps[0].getWidth()/2, pageBitmaps[0].getHeight()/2);
			else rotateMatrix.postRotate(-90f, pageBitmaps[0].getWidth()/2, pageBitmaps[0].getHeight()/2);
			pageBitmaps[0] = Bitmap.createBitmap(pageBitmaps[0], 0, 0, pageBitmaps[0].getWidth(), pageBitmaps[0].getHeight(), rotateMatrix, false);
			pageBitmaps[1] = Bitmap.createBitmap(pageBitmaps[1], 0, 0, pageBitmaps[1].getWidth(), pageBitmaps[1].getHeight(), rotateMatrix, false);
			pageCanvases[0].setBitmap(pageBitmaps[0]);
			pageCanvases[1].setBitmap(pageBitmaps[1]);
			pageRect = new Rect(0, 0,pageCanvases[0].getWidth(), pageCanvases[0].getHeight());
			System.gc();
			TextLine line = currentLine();
			if(line != null)restoreOffset = line.start;
			else restoreOffset = 0;
			viewWidth = width;
			textLayout.setWidth(viewWidth);
			textLayout.layout();
		}
		if(Math.abs(viewHeight-height)>6)
		{
			viewHeight = height;
			linesPerPage = (viewHeight+lineSpacing-topMargin-bottomMargin-footerHeight)/(textLayout.textSize+lineSpacing);
			batteryFill.setEmpty();
		}
		// An offset of 0, such as the very first row, leads to a plain redraw rather than a jump.
		if(restoreOffset>0)
		{
			jumpToPosition(restoreOffset);
			restoreOffset = 0;
		}
		else refreshPage();
	}
}
