/*
 * Holds the layout values, shared Paint, magnifying-glass bitmap and sound objects that the
 * drawing code uses. init must run before any drawing: it decodes the bitmap, turns sound on,
 * creates the six sounds, creates cPaint and derives the paddings and the font size from the
 * screen density and the grid width. drawBitmap reuses two lazily created rectangles across calls,
 * and stopSounds and releaseSounds skip any sound that is still null.
 */
package com.prilelix.sudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.prilelix.bsudoku.R;
import com.prilelix.framework.Sound;

/**
 * GraphicsConstants
 * 
 * This class stores all graphics-relevant constants,
 * shared paint, bitmaps and sounds.
 * 
 */
public class GraphicsConstants {

	/** Drawing routine **/
	public int xOffset;
	public int yOffset;
	public int blockWidth;
	public int blockHeight;
	public float divisor;
	
	/**
	 * Color indices for drawing
	 */
	public final static int BASECOLOR = 0;
	public final static int HIGHLIGHTCOLOR = 1;
	public final static int CHECKCOLOR = 2;
	

	/**
	 * Fonts
	 */
	public final Typeface FONT_SMALLMONO = Typeface.create("Courier", Typeface.NORMAL);
	public final Typeface FONT_SPACEFONT = Typeface.create("Arial", Typeface.NORMAL);
	public final Typeface FONT_MONO_BOLD = Typeface.create("Courier", Typeface.BOLD);
	
	public boolean isLandscape;
	
	/**
	 * Placeholder size until init replaces it with a value derived from the grid width.
	 */
	public int FONT_BIGMONOBOLD_SIZE = 16;
	public int padding  = 4;
	public int small_padding  = 2;
	/**
	 * One Paint shared by every drawing caller, so each caller sets its own style, color and alpha
	 * and must restore alpha afterwards.
	 */
	public Paint cPaint;
	public Bitmap magnifyingGlass;
	
	private BitmapFactory.Options bop;
	
	/** Sound **/
	public Sound conflictSound;
	public Sound testSound;
	public Sound clickSound;
	public Sound setSound;
	public Sound testCompleteSound;
	public Sound wonSound;
	public boolean playSound;
	
	/** Paint status **/
	public boolean paintRequestValid;
	
	/* Iterators and rectangles for drawBitmap routine **/
	private Rect dBSource;
	/**
	 * Created on the first drawBitmap call and then reused by every later call.
	 */
	private Rect dBDest;
	
	/**
	 * Draws the whole bitmap unscaled with its top-left corner at (x, y), because the destination
	 * rectangle is exactly the bitmap's own size.
	 */
	public void drawBitmap(Canvas c, Bitmap bitmap, int x, int y, Paint p) {
		if (this.dBSource==null) {
			this.dBSource = new Rect();
			this.dBDest = new Rect();
		}
		this.dBSource.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.dBDest.set(x, y, x+bitmap.getWidth(), y+bitmap.getHeight());
		c.drawBitmap(bitmap, this.dBSource, this.dBDest, p);
	}
	
	/**
	 * Each null check lets this run before initSounds or after a partial setup.
	 */
	public void stopSounds() {
		
		if (conflictSound != null)
			conflictSound.stop();
		if (testSound != null)
			testSound.stop();
		if (clickSound != null)
			clickSound.stop();
		if (setSound != null)
			setSound.stop();
		if (testCompleteSound != null)
			testCompleteSound.stop();
		if (wonSound != null)
			wonSound.stop();
	}
	
	/**
	 * The fields keep their references after release.
	 */
	public void releaseSounds() {
		if (conflictSound != null)
			conflictSound.release();
		if (testSound != null)
			testSound.release();
		if (clickSound != null)
			clickSound.release();
		if (setSound != null)
			setSound.release();
		if (testCompleteSound != null)
			testCompleteSound.release();
		if (wonSound != null)
			wonSound.release();
	}

	public void initSounds(Context context) {
		conflictSound = new Sound(context, R.raw.conflict, false, 1.0f, this);
		testSound = new Sound(context, R.raw.test, false, 1.0f, this);
		clickSound = new Sound(context, R.raw.click, false, 1.0f, this);
		setSound = new Sound(context, R.raw.set, false, 1.0f, this);
		testCompleteSound = new Sound(context, R.raw.testcomplete, false, 1.0f, this);
		wonSound = new Sound(context, R.raw.won, false, 1.0f, this);
	}

	public void init(Context c, int widthOfSudoku) {
		
		this.bop = new BitmapFactory.Options();
		// RGB_565 stores 16 bits per pixel and has no alpha channel.
		this.bop.inPreferredConfig = Bitmap.Config.RGB_565;
		this.magnifyingGlass = BitmapFactory.decodeResource(c.getResources(), R.drawable.lupe, this.bop);
		
		this.playSound = true;

		initSounds(c);
		
		this.cPaint = new Paint();
		
		// Adding 0.5 before the int cast rounds to the nearest pixel: density 1.5 gives 4 * 1.5 +
		// 0.5 = 6.5, so padding is 6, and density 2.0 gives 8.
		final float scale = c.getResources().getDisplayMetrics().density;
		this.padding = (int) (4 * scale + 0.5f);
		this.small_padding = (int) (2 * scale + 0.5f);
		
		// A grid 500 pixels wide gives 500 / 25 = 20.
		this.FONT_BIGMONOBOLD_SIZE = Math.round(widthOfSudoku / 25.0f);
	}
}
