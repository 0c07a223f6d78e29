/*
 * An on-screen button that lays itself out inside a given area, tests touches against its
 * rectangle, maps its label to an Android key code and draws itself with the shared Paint from
 * GraphicsConstants. setDrawField must run before wasHit or draw, because the bounds stay at zero
 * until then. The type picks the grid shape, and position picks the cell in that grid.
 */
package com.prilelix.sudoku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.KeyEvent;

public class NumberButton {
	private int type;
	private int position; 
	private String text;
	private boolean isSelected = false;
	private int startX, startY;
	private int sizeX, sizeY;
	/** For controlling the proportions of the magnifying glass bitmap **/
	int drawWidth;
	int drawHeight;
	int bitmapWidth;
	int bitmapHeight;
	
	private int xCoordinate;
	private int yCoordinate;
	private GraphicsConstants gc;
	
	
	/**
	 * Labels "10" to "16" become the single letters "A" to "G", which lets getKeyCode and the
	 * drawn text handle them. newText must not be null.
	 */
	public NumberButton(int newType, int newPosition, String newText, GraphicsConstants gc){
		if (newText.equals("10"))
			newText="A";
		else if (newText.equals("11"))
			newText="B";
		else if (newText.equals("12"))
			newText="C";
		else if (newText.equals("13"))
			newText="D";
		else if (newText.equals("14"))
			newText="E";
		else if (newText.equals("15"))
			newText="F";
		else if (newText.equals("16"))
			newText="G";

		this.xCoordinate = -1;
		this.yCoordinate = -1;
		this.position = newPosition;
		this.type = newType;
		this.text = newText;
		this.gc = gc;
		this.reset();
	} /* NumberButton() */
	
	public void setSelected(boolean newVal) {
		this.isSelected = newVal;
	}
	
	/**
	 * A label with no match returns 0.
	 */
	public int getKeyCode(){
		if (this.text.equals("*")) return KeyEvent.KEYCODE_STAR;
		else if (this.text.equals("P")) return KeyEvent.KEYCODE_P;
		else if (this.text.equals("X")) return KeyEvent.KEYCODE_X;
		else if (this.text.equals("M")) return KeyEvent.KEYCODE_M;
		else if (this.text.equals("1")) return KeyEvent.KEYCODE_1;
		else if (this.text.equals("2")) return KeyEvent.KEYCODE_2;
		else if (this.text.equals("3")) return KeyEvent.KEYCODE_3;
		else if (this.text.equals("4")) return KeyEvent.KEYCODE_4;
		else if (this.text.equals("5")) return KeyEvent.KEYCODE_5;
		else if (this.text.equals("6")) return KeyEvent.KEYCODE_6;
		else if (this.text.equals("7")) return KeyEvent.KEYCODE_7;
		else if (this.text.equals("8")) return KeyEvent.KEYCODE_8;
		else if (this.text.equals("9")) return KeyEvent.KEYCODE_9;
		else if (this.text.equals("A")) return KeyEvent.KEYCODE_A;
		else if (this.text.equals("B")) return KeyEvent.KEYCODE_B;
		else if (this.text.equals("C")) return KeyEvent.KEYCODE_C;
		else if (this.text.equals("D")) return KeyEvent.KEYCODE_D;
		else if (this.text.equals("E")) return KeyEvent.KEYCODE_E;
		else if (this.text.equals("F")) return KeyEvent.KEYCODE_F;
		else if (this.text.equals("G")) return KeyEvent.KEYCODE_G;
		else return 0;
	}
	
	/**
	 * Type 1 gives 4, type 2 gives 6, and any other type gives 10. The companion method gives 7, 6
	 * and 10.
	 */
	public int getButtonsInColumn(){
		if (type == 1) return 4;
		else if (type==2) return 6;
			 else return 10;
	}
	public int getButtonsInRow(){
		if (type == 1) return 7;
		else if (type==2) return 6;
		 	 else return 10;
	}
	
	/**
	 * The left and top edges are excluded and the right and bottom edges included: with startX 10
	 * and sizeX 40, x from 11 to 50 hits.
	 */
	public boolean wasHit(int positionX,int positionY){
		if ((positionX > this.startX) &&
			(positionX <= this.startX+this.sizeX) &&
			(positionY > this.startY) &&
			(positionY <= this.startY+this.sizeY)) {
			return true;
		} else
			return false;
	}
	
	public void setDrawField (int width, int height, int xStart, int yStart, boolean growDraw) {
		float factor;
		int offset = 0;
		// Without growDraw, a cell taller than 1.2 times its width is capped at 1.5 times the
		// width and centred: width 100 and height 200 give height 150 and offset 25. Only the
		// single-row layout uses offset.
		if (growDraw || height <= (width*1.2)) {
			factor = 1.0f;
		} else {
			factor = 1.5f;
			offset = (height - (int) Math.floor((factor * width))) / 2;
			height = (int) Math.floor((factor * width));
		}
		// Two columns: position 0 goes to (0,0), position 1 to (1,0), positions up to the column
		// count go down column 0 at row position-1, and the rest go to column 1 at row
		// position-count. For type 1, position 3 gives (0,2) and position 6 gives (1,2).
		if (growDraw) {
			//growing button
			if (this.position == 0) {
				this.xCoordinate = 0;
				this.yCoordinate = 0;
			} else if (this.position == 1) {
				this.xCoordinate = 1;
				this.yCoordinate = 0;
			} else if (this.position <= this.getButtonsInColumn()) {
				this.xCoordinate = 0;
				this.yCoordinate = this.position-1;
			} else {
				this.xCoordinate = 1;
				this.yCoordinate = (this.position-this.getButtonsInColumn()); 
			}  
			this.startX = xStart + this.xCoordinate * (width / 2) + this.gc.small_padding;
			this.startY = yStart + this.yCoordinate * (height / this.getButtonsInColumn()) +
										  this.gc.small_padding;
			this.sizeX = (width/2) - (2 * this.gc.small_padding);
			this.sizeY =
				(height - (this.gc.small_padding * this.getButtonsInColumn())) / this.getButtonsInColumn();
			
		} else {
			// The width splits into (type+1)^2 + ADDITIONAL_BUTTONS = 4 + 3 = 7 slots and position
			// is the column, so a width of 700 gives 100-pixel steps.
			if (this.type == 1){
				// single row of buttons
				this.xCoordinate = this.position;
				this.yCoordinate = 0;
				this.startX = xStart + this.xCoordinate * (width/ (((this.type+1) * (this.type+1)) + GameConstants.ADDITIONAL_BUTTONS)) + 
					this.gc.small_padding;
				this.startY =
					yStart + this.gc.small_padding + offset;
				this.sizeX = (width / (((this.type+1) * (this.type+1)) + GameConstants.ADDITIONAL_BUTTONS)) - (2 * this.gc.small_padding);
				this.sizeY = (height  - (2 * this.gc.small_padding));
			} else {
				// Two rows: position 0 goes to (0,0), position 1 to (0,1), positions up to the row
				// count go along row 0 at column position-1, and the rest go to row 1 at column
				// position-count. For type 2, position 4 gives (3,0) and position 8 gives (2,1).
				if (this.position == 0) {
					this.xCoordinate = 0;
					this.yCoordinate = 0;
				} else if (this.position == 1) {
					this.xCoordinate = 0;
					this.yCoordinate = 1;
				} else if (this.position <= this.getButtonsInRow()) {
					this.xCoordinate = this.position-1;
					this.yCoordinate = 0;
				} else {
					this.xCoordinate = (this.position-this.getButtonsInRow());
					this.yCoordinate = 1;
				}
				this.startX =
					xStart + this.xCoordinate * (width / this.getButtonsInRow()) + this.gc.small_padding;
				this.startY =
					yStart + this.yCoordinate * (height / 2) + this.gc.small_padding;
				// The width is split after subtracting one padding per button, unlike the start
				// step, which divides the full width.
				this.sizeX = (width - this.gc.small_padding * this.getButtonsInRow()) / this.getButtonsInRow();
				this.sizeY = (height / 2) - (2 * this.gc.small_padding);
				
				
			}
		}
	}
	

	
	/**
	 * Fills at alpha 140, then strokes an outline of width t at alpha 80. slightlyInsideRect
	 * insets that outline by t on each side. Alpha goes back to 255 because the Paint is shared.
	 */
	private synchronized void fillRect(Canvas c, int x1, int y1, int x2, int y2, int t, boolean slightlyInsideRect){
		if(slightlyInsideRect){
			this.gc.cPaint.setStyle(Style.FILL);
			this.gc.cPaint.setAlpha(140);
			c.drawRect(x1,  y1,  x2,  y2, this.gc.cPaint);
			this.gc.cPaint.setAlpha(80);
			this.gc.cPaint.setStyle(Style.STROKE);
			this.gc.cPaint.setStrokeWidth(t);
			c.drawRect(x1 +t, y1 +t, x2 -t, y2 -t, this.gc.cPaint);
			this.gc.cPaint.setAlpha(255); // restore!!!
		} else {
			this.gc.cPaint.setStyle(Style.FILL);
			this.gc.cPaint.setAlpha(140);
			c.drawRect(x1,  y1,  x2,  y2, this.gc.cPaint);
			this.gc.cPaint.setAlpha(80);
			this.gc.cPaint.setStyle(Style.STROKE);
			this.gc.cPaint.setStrokeWidth(t);
			c.drawRect(x1, y1, x2, y2, this.gc.cPaint);
			this.gc.cPaint.setAlpha(255); // restore!!!
		} 
			
	}
	
	private synchronized void fillField(Canvas c) {
		fillRect(c, this.startX, this.startY, this.startX+this.sizeX, this.startY+this.sizeY,3, true);
	}
	
	/**
	 * Mode 1 draws a blue background with white content, and any other mode draws white with blue
	 * content. Next comes the label or bitmap, and last a thin black border.
	 */
	private synchronized void baseDraw(Canvas c, int mode) {
				// first reset the block underneath
		c.save();
		c.clipRect(this.startX, this.startY, this.startX+this.sizeX,this.startY+this.sizeY);
		// SRC mode with a fully transparent color erases the old pixels. save and restore keep the
		// clip to this button only.
		c.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC);
		c.restore();
		
		this.gc.cPaint.setColor(Color.WHITE);
		if (mode == 1){ // selected
			this.gc.cPaint.setColor(Color.argb(255, 20, 20, 255));
			this.fillField(c);
		} else {
			this.gc.cPaint.setColor(Color.WHITE);
			this.fillField(c);			
		}
		
		// The label "M" draws the bitmap fitted inside the padded cell at its own aspect ratio.
		if (this.text.equals("M"))
		{
			this.bitmapWidth = this.gc.magnifyingGlass.getWidth();
			this.bitmapHeight = this.gc.magnifyingGlass.getHeight();
			drawWidth = this.sizeX - (this.gc.padding*2);
			drawHeight = this.sizeY - (this.gc.padding*2);
			
			// A 100x50 bitmap (ratio 2) in an 80x80 area (ratio 1) is wider, so drawHeight = 50 *
			// 80 / 100 = 40, and it is drawn 80x40 with a 20-pixel margin above and below.
			if ((((float)bitmapWidth/(float)bitmapHeight) > ((float)drawWidth/(float)drawHeight)))
				drawHeight = ((bitmapHeight*drawWidth)/bitmapWidth);
			else drawWidth = (bitmapWidth*drawHeight)/bitmapHeight;
			c.drawBitmap(this.gc.magnifyingGlass,
					new Rect(0,0,bitmapWidth,bitmapHeight),
					new Rect(startX+((sizeX-drawWidth)/2),
							 startY+((sizeY-drawHeight)/2),
							 startX+(sizeX-((sizeX-drawWidth)/2)),
							 startY+(sizeY-((sizeY-drawHeight)/2))),
					this.gc.cPaint);
		} else {
			this.gc.cPaint.setTypeface(this.gc.FONT_SMALLMONO);
			// The text size is the smaller cell side, so the glyph fits both ways.
			this.gc.cPaint.setTextSize(Math.min(this.sizeX, this.sizeY));
			if (mode == 1){ // selected
				this.gc.cPaint.setColor(Color.WHITE);
			} else {
				this.gc.cPaint.setColor(Color.argb(255, 20, 20, 255));
			}
			this.gc.cPaint.setStyle(Style.FILL);
			this.gc.cPaint.setAntiAlias(true);
			this.gc.cPaint.setAlpha(180);
	        FontMetrics fm = this.gc.cPaint.getFontMetrics();
			// x centres the measured text width. ascent is negative, so subtracting ascent +
			// descent places the baseline where the glyph box sits centred vertically.
			c.drawText(this.text, this.startX+((sizeX-(this.gc.cPaint.measureText(this.text)))/2.0f), 
					this.startY+((sizeY-(fm.ascent + fm.descent))/2.0f), this.gc.cPaint);
		}
		this.gc.cPaint.setAlpha(255);
		// The border is drawn at alpha 120 with a 1-pixel stroke.
		this.gc.cPaint.setAlpha(120);
		this.gc.cPaint.setColor(Color.BLACK);
		this.gc.cPaint.setStyle(Style.STROKE);
		this.gc.cPaint.setStrokeWidth(1);
		c.drawRect(startX, startY, startX+sizeX, startY+sizeY, this.gc.cPaint);
		// Alpha goes back to 255 for the next user of the shared Paint. Color and style are left
		// as set here.
		this.gc.cPaint.setAlpha(255);
	}
	
	public void draw(Canvas c) {
			if (this.isSelected)
				this.baseDraw(c, 1);
			else
				this.baseDraw(c, 0);
	}
	
	/**
	 * Also called by the constructor, so every button starts unselected.
	 */
	public void reset() {
		this.isSelected = false;
	}
} /* NumberButton() */
