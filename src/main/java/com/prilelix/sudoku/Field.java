package com.prilelix.sudoku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/** a Sudoku field can contain (type+1)x(type+1) numbers
 */
public class Field {

	/** maximum value fields will be able to hold */
	private int maxValue;
	
	/** type 2 is what is commonly known as sudoku
	 * does not necessarily have to be 1-9 as maxValue
	 */
	private int type;
	
	/** x coordinate of this field within the sudoku field */
	private int xCoordinate;
	/** y coordinate of this field within the sudoku field */
	private int yCoordinate;
	
	/** x coordinate of the top left corner of this field on the drawing area */
	private int fieldStartX;
	/** y coordinate of the top left corner of this field on the drawing area */
	private int fieldStartY;
	/** x size of a field on the drawing area */
	private int fieldSizeX;
	/** y size of a field on the drawing area */
	private int fieldSizeY;

	/** left x coordinate of the magnified picture */
	private int mStartX;
	/** top y coordinate of the magnified picture */
	private int mStartY;
	/** x size of the magnified picture */
	private int mwidth;
	/** y size of the magnified picture */
	private int mheight;
	
	/** stores this fields content
	 * <p> (<code>content == -1</code> means this field is empty)
	 */
	private int content;

	/** remembers whether user excluded the index-th position for it's content
	 * <p>e.g. <code> userExcluded[1] == true </code> means the user
	 * marked the field as not possibly containing the value with index 1 </p>
	 */
	private boolean[] userExcluded;
	
	/** are we in edit mode? */
	private boolean editMode;
	
	private boolean isHighlighted = false;
	private boolean isSelected = false;
	private boolean isPreSet = false;
	private boolean conflicts = false;
	
	private GraphicsConstants gc;
	
	public Field (int _xCoordinate, int _yCoordinate, int _maxValue, int _type,
			GraphicsConstants _gc) {
		gc = _gc;
		maxValue = _maxValue;
		type = _type;
		userExcluded = new boolean[maxValue];
		xCoordinate = _xCoordinate;
		yCoordinate = _yCoordinate;
		// isPreSet is still false here, so reset clears content to -1 and clears all flags.
		reset();
		fieldStartX = 0;
		fieldStartY = 0;
		fieldSizeX = 0;
		fieldSizeY = 0;
	}


	/**
	 * userExcluded is not reallocated, so copyfrom.maxValue must not exceed this field's maxValue.
	 * The highlight, selection and conflict flags are cleared rather than copied. gc and the
	 * magnifier geometry are kept.
	 */
	public void copy (Field copyfrom) {
		xCoordinate = copyfrom.xCoordinate;
		yCoordinate = copyfrom.yCoordinate;
		fieldStartX = copyfrom.fieldStartX;
		fieldStartY = copyfrom.fieldStartY;
		fieldSizeX = copyfrom.fieldSizeX;
		fieldSizeY = copyfrom.fieldSizeY;
		editMode = copyfrom.editMode;
		content = copyfrom.content;
		maxValue = copyfrom.maxValue;
		type = copyfrom.type;
		for (int i=0; i<maxValue; i++) {
			userExcluded[i] = copyfrom.userExcluded[i];
		}
		isHighlighted = false;
		isSelected = false;
		isPreSet = copyfrom.isPreSet;
		conflicts = false;
	}
	
	public Field copy () {
		// Creating the copy through the constructor gives it its own userExcluded array. Later
		// exclusions on either field do not affect the other.
		Field fieldCopy = new Field(this.xCoordinate, this.yCoordinate, this.maxValue, this.type, this.gc);
		fieldCopy.xCoordinate = this.xCoordinate;
		fieldCopy.yCoordinate = this.yCoordinate;
		fieldCopy.fieldStartX = this.fieldStartX;
		fieldCopy.fieldStartY = this.fieldStartY;
		fieldCopy.fieldSizeX = this.fieldSizeX;
		fieldCopy.fieldSizeY = this.fieldSizeY;
		fieldCopy.editMode = this.editMode;
		fieldCopy.content = this.content;
		fieldCopy.maxValue = this.maxValue;
		fieldCopy.type = this.type;
		for (int i=0; i<maxValue; i++) {
			fieldCopy.userExcluded[i] = this.userExcluded[i];
		}
		fieldCopy.isHighlighted = false;
		fieldCopy.isSelected = false;
		fieldCopy.isPreSet = this.isPreSet;
		fieldCopy.conflicts = false;
		return fieldCopy;
	}
	
	/**
	 * Returns whether this field has a content.
	 */
	public boolean isSet() {
		return content != -1;
	}

	/**
	 * Returns whether this field was preset.
	 */
	public boolean isPreSet() {
		return isPreSet;
	}
	
	/**
	 * Returns whether theres at least one non-excluded content left for this field
	 */
	public boolean isPossible() {
		// The result ignores content. It is false when maxValue is 0 or every value is excluded.
		boolean foundPossible = false;
		int i=0;
		while (i < maxValue && !foundPossible) {
			foundPossible = !userExcluded[i];
			i++;
		}
		return foundPossible;
	}

	public void toggleUserExclusion(int value) {
		// Presets and out-of-range values are ignored.
		if (value < maxValue && !isPreSet && value >= 0) {
			userExcluded[value] = !userExcluded[value];
		}
	}

	
	/** returns <code><b>maxValue</b></code> */
	public int getMaxValue(){
		return this.maxValue;
	}
	
	/**
	 * Sets the highlighted-flag of this Field | Highlighted fields are marked Yellow
	 */
	public void highlight() {
		isHighlighted = true;
	}
	
	/**
	 * Sets the highlighted-flag of this Field to false | Highlighted fields are marked Yellow
	 */
	public void downlight() {
		isHighlighted = false;
	}
	
	/**
	 * Sets the selected-flag of this Field | Selected fields are marked Yellow
	 */
	public void select() {
		isSelected = true;
	}
	
	/**
	 * Sets the selected-flag of this Field to false | Selected fields are marked Yellow
	 */
	public void deSelect() {
		isSelected = false;
	}
	
	/** Preset the field with content <code>value</code>
	 * @param value <code>0<= value < maxValue</code>
	 * a preset value can never be overwritten by the user during the game
	 */
	public void preset(int value) {
		// There is no lower bound check here.
		if (value < maxValue) {
			content = value;
			isPreSet = true;
		}
	}
	
	/** Fill the field with content <code>value</code>
	 * @param value <code>0<= value < maxValue</code>
	 * a preset value can never be overwritten by the user during the game
	 */
	public void fill(int value) {
		// Negative values are accepted. fill(-1) empties the field like clear.
		if (!isPreSet && value < maxValue) {
			content = value;
		}
	}
	
	/** Clears the field if it has not been preset */
	public void clear() {
		if (!isPreSet) {
			content = -1;
		}
	}
	
	/** returns <code>content</code> */
	public int getContent() {
		return content;
	}
	
	public void setConflict() {
		conflicts = true;
	}
	
	public void clearConflict() {
		conflicts = false;
	}
	
	public void clearUserExclude() {
		for (int i = 0; i < maxValue; i++) {
			userExcluded[i] = false;
		}
	}
	
	/**
	 * Fills the field with the only remaining non-user-excluded content
	 * if there is only one non-user-excluded content
	 * returns true if the field could be filled
	 */
	public boolean setIfPossible(){
		// Only unset fields are checked. If exactly one value is not excluded, it is filled.
		// Returns false when the field is set, when several values remain, and when every value is
		// excluded, because sole then stays -1.
		boolean soleFound = false;
		boolean couldUserExcludeSomething = !this.isSet();
		int sole = -1;
		
		if (couldUserExcludeSomething) {
			soleFound = true;
			for (int i = 0; i < maxValue; i++) {
				if (!userExcluded[i]) {
				    if (sole == -1) {
				        sole = i;
				    } else {
				    	soleFound = false;
				    }
				}
			}
		}
		
		if (sole == -1) {
			soleFound = false;
		}
		if (soleFound) {
			this.fill(sole);
		}
		return soleFound;
	}

	/**
	 * User excludes the value of the field with the index given
	 */
	public void userExclude(int index) {
		// Unlike toggleUserExclusion, this has no range or preset check.
		userExcluded[index] = true;
	}
	
	
	public boolean anyUserExcludeSet(){
		boolean anyExclude = false;
		for (int i = 0; i < maxValue; i++) {
			anyExclude = anyExclude || this.isUserExcluded(i);
		}
		return anyExclude;
	}
	
	/**
	 * @param value <code>0<= value < maxValue</code>
	 * @return <code>userExcluded[value]</code>
	 */
	public boolean isUserExcluded(int value){
		// Out-of-range values count as not excluded.
		if (value < 0 || value >= maxValue) {
			return false;
		} else {
			return userExcluded[value];
		}
	}
	
	
	/**
	 * Draws a filled rectangle with a translucent border
	 * @param canvas the {@link Canvas} to draw to
	 * @param left x-pixel to draw from
	 * @param top y-pixel to draw from
	 * @param right x-pixel to draw to horizontally
	 * @param bottom y-pixel to draw to vertically
	 * @param thBr thickness of the lines
	 * @param direction whether the border is drawn inset by <code>thBr</code>
	 */
	private synchronized void fillRect(Canvas canvas, int left, int top, int right, int bottom, int thBr, boolean direction){
			
		// cPaint is shared through gc. The fill uses alpha 140 and the border alpha 80. The colour
		// must be set before this call, because setColor would reset the alpha. Style stays STROKE
		// with width thBr afterwards, so callers set the style again before drawing text.
		gc.cPaint.setStyle(Paint.Style.FILL);
		gc.cPaint.setAlpha(140);
		// fill background
		canvas.drawRect(left, top, right, bottom, gc.cPaint);
		gc.cPaint.setAlpha(80);
		
		gc.cPaint.setStyle(Paint.Style.STROKE);
		gc.cPaint.setStrokeWidth(thBr);

		// The stroke is centred on the path. Insetting it keeps the border inside the field.
		if (direction) {	canvas.drawRect(left+thBr, top+thBr, right-thBr, bottom-thBr, gc.cPaint);
		} else {			canvas.drawRect(left, top, right, bottom, gc.cPaint);
		}

		gc.cPaint.setAlpha(255);
	}
	
	/**
	 * helperfunction to construct the background of the field in a uniform way
	 * also increases the thickness of the outer bounds
	 */
	private synchronized void fillField(Canvas canvas) {
		fillRect(canvas, fieldStartX, fieldStartY, fieldStartX + fieldSizeX, fieldStartY + fieldSizeY, 3, true);
	}
	
	
	
	/**************************
	 *     Field.baseDraw     *
	 **************************/
	private synchronized void baseDraw(Canvas canvas, int width, int height, int style) {
		// clear previous drawings by painting black with transparency 0
		canvas.save();
		// PorterDuff SRC replaces the pixels with transparent black instead of blending. This
		// wipes the previous drawing of this field. save/restore keeps the clip from limiting
		// later drawing.
		canvas.clipRect(fieldStartX, fieldStartY, fieldStartX+fieldSizeX, fieldStartY+fieldSizeY);
		canvas.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC);
		canvas.restore();
		
		gc.cPaint.setColor(Color.WHITE);

		boolean filled = false;
		// The fills overdraw each other. A red conflict or yellow highlight fill painted after the
		// preset fill hides it.
		if (isPreSet && !conflicts) {
			gc.cPaint.setColor(Color.argb(255, 255, 100, 255));
			fillField(canvas);
			filled = true;
		} 
		if (style == 2) {
			gc.cPaint.setColor(Color.RED);
			fillField(canvas);
			filled = true;
		}
		if (style == 1) {
			gc.cPaint.setColor(Color.argb(255, 255, 255, 0));
			fillField(canvas);
			filled = true;
		}
		
		// This is taken after the background choice. Non-excluded cells of an empty field use
		// white, or the red or yellow of the current style.
		int defaultColor = gc.cPaint.getColor();
			
		if (content > -1) {
			if (!filled) {
				gc.cPaint.setColor(Color.WHITE);
				fillField(canvas);
			}
			String s = intToFieldString(content);
			gc.cPaint.setTypeface(gc.FONT_SMALLMONO);
			gc.cPaint.setTextSize(fieldSizeY); // set the font size accordingly
			gc.cPaint.setColor(Color.argb(255, 20, 20, 255));
	        gc.cPaint.setStyle(Paint.Style.FILL);
	        gc.cPaint.setAntiAlias(true);
			gc.cPaint.setAlpha(180);
			Paint.FontMetrics fm = gc.cPaint.getFontMetrics();

			// draw the content of the field centered
			// to write centered a little bit of computation is needed
			// the distance from the left edge is given by the paints measureText
			// the distance from the top edge is found using the fonts metrics
			// using ascent and descent
			canvas.drawText(s, 
					fieldStartX + ((fieldSizeX-gc.cPaint.measureText(s))/2), 
					fieldStartY + ((fieldSizeY-(fm.ascent+fm.descent))/2),
					gc.cPaint);
			gc.cPaint.setAlpha(255);
		} else {
			// for an empty field draw a grid of all values, labelling the excluded ones
			int i = 0;
			// The grid walks (type+1)*(type+1) cells and reads userExcluded[i] for each. This
			// requires maxValue to be at least that count, which is 9 for type 2.
			for (int row=0; row<=type; row++) {
				for (int col=0; col<=type; col++) {
					
					if (userExcluded[i]) {
						gc.cPaint.setColor(Color.BLUE);
					} else {
						gc.cPaint.setColor(defaultColor);
					}
					fillRect(canvas, 
							fieldStartX + (fieldSizeX/(type+1))*col, 
							fieldStartY + (fieldSizeY/(type+1))*row,
							fieldStartX + (fieldSizeX/(type+1))*col + (fieldSizeX/(type+1)), 
							fieldStartY + (fieldSizeY/(type+1))*row + (fieldSizeY/(type+1)),
							1, false);
					
					// The integer height check means a label is drawn only for cells at least 9 px
					// high. A 9 px cell gives 18/3 = 6, which is more than 5. An 8 px cell gives
					// 16/3 = 5, which is not.
					if ( userExcluded[i] && ((((fieldSizeY/(type+1))*2)/3) > 5) ) { 
						// only label the excluded value if the text would be large enough
						String s = intToFieldString(i);
						gc.cPaint.setTypeface(gc.FONT_SPACEFONT);
						gc.cPaint.setTextSize(Math.round((((float)fieldSizeY/(type+1))*2.0f/3.0f))); // set the font size accordingly
						gc.cPaint.setStyle(Paint.Style.FILL);
						gc.cPaint.setColor(Color.WHITE);
						gc.cPaint.setAlpha(180);
						Paint.FontMetrics fm = gc.cPaint.getFontMetrics();
						canvas.drawText(s, 
								fieldStartX + Math.round(((float)fieldSizeX/(type+1))) * col
										+ ( (Math.round((float)fieldSizeX/(type+1)) - gc.cPaint.measureText(s)) / 2.0f),
								fieldStartY + Math.round(((float)fieldSizeY/(type+1))) * row
										+ ( (Math.round((float)fieldSizeY/(type+1)) - (fm.ascent+fm.descent)) / 2.0f),
								gc.cPaint);
					}
					i++;
				} // end for col
			} // end for row
		}

		gc.cPaint.setAlpha(120);
		gc.cPaint.setColor(Color.BLACK);
		gc.cPaint.setStyle(Paint.Style.STROKE);
		gc.cPaint.setStrokeWidth(1);
		canvas.drawRect(fieldStartX, fieldStartY, fieldStartX+fieldSizeX, fieldStartY+fieldSizeY, gc.cPaint);
		gc.cPaint.setAlpha(255);
	}
	/** draws the field using the {@link GraphicsConstants}
	 * <p>draws the background</p>
	 * <p>if empty:</p>
	 * <p>	draws a grid of all values, labelling the excluded ones</p>
	 * <p>if the field has a content</p>
	 * <p>	draws the content as the main number</p>
	 */
	synchronized public void draw(Canvas canvas, int width, int height) {
		// A conflict takes precedence over highlight and selection.
		if (conflicts) {
			baseDraw(canvas, width, height, 2);
		} else if (isHighlighted || isSelected) {
			baseDraw(canvas, width, height, 1);
		} else {
			baseDraw(canvas, width, height, 0);
		}
	}
	
	synchronized public void magnifiedPaint(Canvas canvas) {
		
		if (isPreSet){
			gc.cPaint.setColor(Color.argb(255, 255, 100, 255));
		}else{
			gc.cPaint.setColor(Color.WHITE);
		}
        gc.cPaint.setStyle(Paint.Style.FILL);
		gc.cPaint.setStrokeWidth(3);
		gc.cPaint.setAlpha(255);
		// fill or draw a rectangle depending on the shape and content of this field
		if (isPreSet || content > -1) {
			canvas.drawRect(mStartX, mStartY, mStartX+mwidth, mStartY+mheight, gc.cPaint);
			String s = intToFieldString(content);
			gc.cPaint.setTypeface(gc.FONT_MONO_BOLD);
			gc.cPaint.setTextSize(mheight); // set the font size accordingly
			gc.cPaint.setColor(Color.argb(255, 20, 20, 255));
			gc.cPaint.setStyle(Paint.Style.FILL);
				
					// draw the content of the field centered
						// to write centered a little bit of computation is needed
						// the distance from the left edge is given by the paints measureText
						// the distance from the top edge is found using the fonts metrics
			canvas.drawText(s, 
					mStartX + ((mwidth-gc.cPaint.measureText(s))/2), 
					mStartY + ((mheight-(gc.cPaint.getFontMetrics().ascent+gc.cPaint.getFontMetrics().descent))/2),
					gc.cPaint);
		} else {
			// for each possible value draw it into the field
			int i = 0;
			for (int row=0; row<=type; row++) {
				for (int col=0; col<=type; col++) {
					
					if (userExcluded[i]) {
						gc.cPaint.setColor(Color.BLUE);
					} else {
						gc.cPaint.setColor(Color.WHITE);
					}
					gc.cPaint.setAlpha(80);
					fillRect(canvas,
							mStartX + (mwidth/(type+1))*col, 
							mStartY + (mheight/(type+1))*row,
							mStartX + (mwidth/(type+1))*col + (mwidth/(type+1)), 
							mStartY + (mheight/(type+1))*row + (mheight/(type+1)),
							1, false);
					gc.cPaint.setTypeface(gc.FONT_MONO_BOLD);
					// Dividing by type+2 keeps the text smaller than a cell, which has height
					// mheight/(type+1).
					gc.cPaint.setTextSize(Math.round((((float)mheight/(type+2)))));
					String s = intToFieldString(i);
					if (userExcluded[i]) {
						gc.cPaint.setColor(Color.WHITE);
					} else {
						gc.cPaint.setColor(Color.argb(80, 20, 20, 255));
					}
			        gc.cPaint.setStyle(Paint.Style.FILL);
					canvas.drawText(s, 
							mStartX + (col * Math.round(((float)mwidth/(type+1))) 
									+ Math.round( (((float)mwidth/(type+1)) - gc.cPaint.measureText(s))/2.0f ) ),
							mStartY + row * Math.round(((float)mheight/(type+1))) 
									+ ( (Math.round((float)mheight/(type+1)) - (gc.cPaint.getFontMetrics().ascent+gc.cPaint.getFontMetrics().descent)) / 2.0f),
							gc.cPaint);
					i++;
				} // end for col
			} // end row for
		}  // end if
		gc.cPaint.setColor(Color.BLACK);
		gc.cPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mStartX, mStartY, mStartX+mwidth, mStartY+mheight, gc.cPaint);
	}
	
	/**
	 * Returns a string representing the fields excludes 1 means excluded
	 */
	public String excludesToString(){
		// Produces one character per value. For example, maxValue 4 with 1 and 3 excluded gives
		// "0101". "+" means no exclusions.
		String ret;
		if (this.anyUserExcludeSet()){
			ret = "";
			for (int i = 0; i < maxValue; i++) {
				if (this.isUserExcluded(i)) {
					ret += "1";
				} else {
					ret += "0";
				}
			}
			
		}else{
			ret = "+";
		}
		return ret;
	}

	/**
	 * sets the fields excludes from the given string, 1 means excluded
	 */
	public void excludesFromString(String s) {	
		// The exclusions are cleared first, so toggling each '1' sets it. A "+" or a string of the
		// wrong length leaves every exclusion cleared. On preset fields toggling is refused, so
		// they end with no exclusions.
		this.clearUserExclude();
		if (s.length() == maxValue) {
			for (int i = 0; i < maxValue; i++) {
				if (s.charAt(i) == '1') {
					toggleUserExclusion(i);
				}
			}	
		}
	}

	
	@Override
	public String toString(){
		// The uppercase encoding A..P is used for content set by the user and lowercase a..p for
		// preset content. An empty field and values of 16 or more are written as "0". These
		// letters differ from the drawn symbols: index 9 is saved as "J" but drawn as "A".
		String ec;
		if (!isPreSet) {
			if (this.getContent() == 0) {
				ec = "A";
			} else if (this.getContent() == 1) {
				ec = "B";
			} else if (this.getContent() == 2) {
				ec = "C";
			} else if (this.getContent() == 3) {
				ec = "D";
			} else if (this.getContent() == 4) {
				ec = "E";
			} else if (this.getContent() == 5) {
				ec = "F";
			} else if (this.getContent() == 6) {
				ec = "G";
			} else if (this.getContent() == 7) {
				ec = "H";
			} else if (this.getContent() == 8) {
				ec = "I";
			} else if (this.getContent() == 9) {
				ec = "J";
			} else if (this.getContent() == 10) {
				ec = "K";
			} else if (this.getContent() == 11) {
				ec = "L";
			} else if (this.getContent() == 12) {
				ec = "M";
			} else if (this.getContent() == 13) {
				ec = "N";
			} else if (this.getContent() == 14) {
				ec = "O";
			} else if (this.getContent() == 15) {
				ec = "P";
			} else {
				ec = "0";
			}
		} else {
			if (this.getContent() == 0) {
				ec = "a";
			} else if (this.getContent() == 1) {
				ec = "b";
			} else if (this.getContent() == 2) {
				ec = "c";
			} else if (this.getContent() == 3) {
				ec = "d";
			} else if (this.getContent() == 4) {
				ec = "e";
			} else if (this.getContent() == 5) {
				ec = "f";
			} else if (this.getContent() == 6) {
				ec = "g";
			} else if (this.getContent() == 7) {
				ec = "h";
			} else if (this.getContent() == 8) {
				ec = "i";
			} else if (this.getContent() == 9) {
				ec = "j";
			} else if (this.getContent() == 10) {
				ec = "k";
			} else if (this.getContent() == 11) {
				ec = "l";
			} else if (this.getContent() == 12) {
				ec = "m";
			} else if (this.getContent() == 13) {
				ec = "n";
			} else if (this.getContent() == 14) {
				ec = "o";
			} else if (this.getContent() == 15) {
				ec = "p";
			} else {
				ec = "0";
			}
		}
		return ec;
	}
	
	/** 
	 * sets this fields content depending on the single character given in s
	 * true if s was valid and the fields content was set according to s
	 */
	public boolean fromString(String s) {
		boolean ret = true;
		int ec;
		if (s.length() == 1) {
			if (s.equals("0")) {
				ec = -1;
			} else if (s.equals("A") || s.equals("a")) {
				ec = 0;
			} else if (s.equals("B") || s.equals("b")) {
				ec = 1;
			} else if (s.equals("C") || s.equals("c")) {
				ec = 2;
			} else if (s.equals("D") || s.equals("d")) {
				ec = 3;
			} else if (s.equals("E") || s.equals("e")) {
				ec = 4;
			} else if (s.equals("F") || s.equals("f")) {
				ec = 5;
			} else if (s.equals("G") || s.equals("g")) {
				ec = 6;
			} else if (s.equals("H") || s.equals("h")) {
				ec = 7;
			} else if (s.equals("I") || s.equals("i")) {
				ec = 8;
			} else if (s.equals("J") || s.equals("j")) {
				ec = 9;
			} else if (s.equals("K") || s.equals("k")) {
				ec = 10;
			} else if (s.equals("L") || s.equals("l")) {
				ec = 11;
			} else if (s.equals("M") || s.equals("m")) {
				ec = 12;
			} else if (s.equals("N") || s.equals("n")) {
				ec = 13;
			} else if (s.equals("O") || s.equals("o")) {
				ec = 14;
			} else if (s.equals("P") || s.equals("p")) {
				ec = 15;
			} else {
				ec = -2;
				ret = false;
			}
		} else {
			ec = -2;
			ret = false;
		}
		if (ec != -2) {
			// Lowercase letters mean preset and uppercase letters mean filled by the user,
			// matching toString. "0" reaches fill(-1), which empties the field unless it is
			// preset. Returns true even if fill refuses a preset field.
			if ( ec != -1 && (s.equals("a") || s.equals("b") || s.equals("c") || s.equals("d") || s.equals("e") ||
					s.equals("f") || s.equals("g") || s.equals("h") || s.equals("i") || s.equals("j") ||
					s.equals("k") || s.equals("l") || s.equals("m") || s.equals("n") || s.equals("o") ||
					s.equals("p")) ) {
				this.preset(ec);
			} else {
				this.fill(ec);
			}
		}
		return ret;
	}
	
	/**
	 * Converts field-index numbers to Strings
	 * <p> 0 = '1' ; 1 = '2' ; ... ; 8 = '9' ; 9 = 'A' ; ... ; 15 = 'G' </p>
	 * <p> indices of 16 and above are shown as 'X' </p>
	 */
	private String intToFieldString(int _val) {
		String ret;
		// The display shifts indices up by one. For example, index 0 is drawn as "1" and 8 as "9",
		// while 9..15 are drawn as "A".."G". An empty field (-1) would give "0".
		if (_val < 9) {
			ret = String.valueOf(_val + 1);
		} else if (_val < 16) {
			switch(_val){
	    	case 9: ret = "A";
	        break;
	    	case 10: ret = "B";
	        break;
	    	case 11: ret = "C";
	        break;
	    	case 12: ret = "D";
	        break;
	    	case 13: ret = "E";
	        break;
	    	case 14: ret = "F";
	        break;
	    	case 15: ret = "G";
	        break;
			default: 	ret = "?";
			}
		} else {
			ret = "X";
		}
		return ret;
	}

	/**
	 * Resets the field
	 * does not erase presets
	 */
	public void reset() {
		// A preset field keeps its content, its exclusions and its selection, highlight and
		// conflict state.
		if (!isPreSet) {
			content = -1;
			// set all exclusions to false
			this.clearUserExclude();
			
			// reset(un)selection and (un)highlighting
			this.deSelect();
			this.downlight();
			// remove red coloring
			this.clearConflict();
		}
	}
	
	/** wipes all presets and the fields content */
	public void wipe() {
		// The flag must be cleared before reset, otherwise reset would skip a preset field.
		this.isPreSet = false;
		reset();
	}

	/** 
	 * Compares the tupels values with this fields exclusions
	 * Returns 0 if this field is already set
	 * Returns -2 if the tupel has no elements
	 * Returns 0 if ALL of the tupels values are excluded
	 * Returns 1 if NONE of the tupels values are excluded
	 * Returns -1 if some of them are excluded and some are not
	 */
	public int isTupelPossible(Tupel tupelToFind) {
		// Returns 0 for a set field, the same as when every value is excluded. Inside the loop, -2
		// means no element seen yet. The first mix of excluded and non-excluded values gives -1
		// and stops the loop. An unset field with an empty tupel stays -2. Every tupel element
		// must be below maxValue.
		int possibility = 0;
		if (!this.isSet()) {
			possibility = -2;
			for (int i = 0; i < tupelToFind.getCardinality(); i++) {
				boolean excluded = userExcluded[tupelToFind.elements[i]];
				if (excluded) {
					if ( (possibility == -2) || (possibility == 0) ) {
						possibility = 0;
					} else if (possibility == 1) {
						possibility = -1;
						break;
					}
				} else {
					if ( (possibility == -2) || (possibility == 1) ) {
						possibility = 1;
					} else if (possibility == 0) {
						possibility = -1;
						break;
					}
				}
			} // end for each tupels member
		}
		return possibility;
	}

	/**
	 * Excludes all but the tupels elements from the fields containment
	 * Does't bring up a stacktrace or warning if the fields gets empty by this
	 */
	public void excludeAllBut(Tupel tupel) {
		// exclude all values
		for (int i = 0; i < maxValue; i++) {
			userExcluded[i] = true;
		}
		// include only the tupels values
		for (int i = 0; i < tupel.getCardinality(); i++) {
			// Tupel elements must be below maxValue. An empty tupel leaves every value excluded.
			userExcluded[tupel.elements[i]] = false;
		}
	}

	/**
	 * Returns a list of all possible Tupels with at most 'tupelSize' elements
	 * that could be formed out of this fields remaining left options
	 * (all those that haven't been user-excluded) starting at 'minNum'
	 */
	public TupelList getPossibleTupels(int tupelSize, int minNum) {
			// Only values at or above minNum are used, and the recursion passes i+1. Each
			// combination therefore appears once, built from increasing values. For options {0,2}
			// and size 2 the result is {0,2} (via addValue order 2 then 0), {0}, {2}. With n
			// options the list holds sum C(n,j) for j = 1..tupelSize tupels; for 9 options and
			// size 9 that is 511. Set fields and tupelSize 0 give an empty list.
			TupelList list = new TupelList();
			if (tupelSize > 0 && !isSet()) {
				for (int i = minNum; i < maxValue; i++) {
					if (!this.isUserExcluded(i)) {
						// compute all tupels one size smaller
						TupelList smallerList = this.getPossibleTupels(tupelSize-1, i+1);
						for (int j = 0; j < smallerList.getNumberOfElements(); j++) {
							// add i to all of them
							smallerList.elements[j].addValue(i);
							// add them to the result
							list.addTupel(smallerList.elements[j]);
						}
						// create and add tupel containing element 'i'
						Tupel addElement = new Tupel();
						addElement.addValue(i);
						list.addTupel(addElement);
					}
				}
			}
			return list;
		}

	public void setDrawField (int width, int height, int displacementx, int displacementy) {
		// Each field gets an equal share of the area: (type+1)*(type+1) fields per row and column,
		// using integer division. For type 2 and width 450, fieldSizeX is 450/9 = 50, so the field
		// at xCoordinate 3 starts at 150 + displacementx. Any leftover pixels stay unused.
		fieldStartX = xCoordinate * (width / ((type+1) * (type+1))) + displacementx;
		fieldStartY = yCoordinate * (height / ((type+1) * (type+1))) + displacementy;
		fieldSizeX = width / ((type+1) * (type+1));
		fieldSizeY = height / ((type+1) * (type+1));
	
		// Settings for the magnified Field
		// First we determine the size of the magnifier picture
		mwidth  = (int) (fieldSizeX * (type+0.5)); 
		mheight = (int) (fieldSizeY * (type+0.5)); 
		mwidth  = (int) Math.floor(mwidth  / (((float) (type+1))*(type+1))*(((float)(type+1))*(type+1)));
		mheight = (int) Math.floor(mheight / (((float) (type+1))*(type+1))*(((float)(type+1))*(type+1)));

		// Now we compute the magnified picture's top left corner
		// by computing its midpoint to be in the fields midpoint ..
		mStartX = (fieldStartX + (fieldSizeX / 2)) - (mwidth / 2);
		mStartY = (fieldStartY + (fieldSizeY / 2)) - (mheight / 2);
		// .. and moving it around to not get cut off on any site
		if (mStartX < displacementx) 		{ mStartX = displacementx; }
		if (mStartX+mwidth > displacementx+width) 	{ mStartX = (displacementx+width) - mwidth; }
		if (mStartY < displacementy) 		{ mStartY = displacementy; }
		if (mStartY+mheight > displacementy+height) { mStartY = (displacementy+height) - mheight; }
	}
	
}
