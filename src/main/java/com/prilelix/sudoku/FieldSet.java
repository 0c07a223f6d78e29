package com.prilelix.sudoku;

/**
 * FieldSet.java
 * <br>
 * This class is a collection of fields that belong to one group.
 * There are three types of groups: rows, columns and square blocks.
 * 
 *
 */

public class FieldSet {
	
	/**
	 * Slots are filled in order by addField; hint, soleSurvivorHint, tupelSurvivorHint and
	 * isConsistent read all fieldsPerSet slots, so they need a full set or they hit a null slot.
	 */
	Field[] content; /* An array for field instances that belong to this instance */
	private int numberOfFieldsContained; /* The nubmer of fields contained */
	
	int fieldsPerSet; /* The maximum number of fields. */
	
	//-- public void highlight ----------------------------------------------
	public void highlight() {
		// Only fields added so far are visited, so this also works on a partly filled set.
		for (int i=0; i<this.numberOfFieldsContained; i++)
			this.content[i].highlight();
	}
	
	//-- public void downlight ----------------------------------------------
	public void downlight() {
		for (int i=0; i<this.numberOfFieldsContained; i++)
			this.content[i].downlight();
	}
	
	//-- public void clearConflict ------------------------------------------
	public void clearConflict() {
		for (int i=0; i<this.numberOfFieldsContained; i++)
			this.content[i].clearConflict();
	}
	
	//-- public void clearSet -----------------------------------------------
	public void clearSet () {
		for (int i=0; i<this.fieldsPerSet; i++) {
			this.content[i] = null;
		}
		this.numberOfFieldsContained = 0;
	}

	//-- public void hint ---------------------------------------------------
	/**
	 * The hint function finds all fields that are already set within this field set
	 * and asks these fields to excluded the set value all other (unset) fields
	 * that belong to this line as well.
	 * 
	 */
	public void hint() {
		for (int i=0;i<this.fieldsPerSet;i++)
			if (this.content[i].isSet()) {
				for (int j=0;j<this.fieldsPerSet;j++)
					if (!this.content[j].isSet())
						this.content[j].userExclude(content[i].getContent());
			}
	} /* hint() */
	
	//-- public void soleSurvivorHint ---------------------------------------
	/**
	 * If exactly one value of an unset field cannot go into any other unset
	 * field of this set, all other values are excluded from that field.
	 */
	public void soleSurvivorHint() {
		for (int i=0;i<this.fieldsPerSet;i++)
			if (!this.content[i].isSet()) {
				boolean lastValueFound = false;
				int lastValue = -1;
				// Candidate values are zero-based indices 0..numberOfFieldsContained-1, which is
				// 0..fieldsPerSet-1 once the set is full.
				for (int j=0;j<this.numberOfFieldsContained;j++)
					if (!this.content[i].isUserExcluded(j)) {
						// soleValue stays j only if no other unset field still allows value j.
						int soleValue = j;
						for (int k=0;k<this.fieldsPerSet;k++)
							if ((i != k) && (!this.content[k].isUserExcluded(j)) && (!this.content[k].isSet()))
								soleValue = -1;
						if (soleValue > -1) {
							// Once a second such value is seen, lastValue stays set, so a third
							// one cannot turn lastValueFound back on.
							if (lastValue == -1) {
								lastValue = soleValue;
								lastValueFound = true;
							} else
								lastValueFound = false;
						}
					}
				// Example: if value 4 fits no other unset field, every value except 4 is excluded
				// here.
				if (lastValueFound)
					for (int k=0; k < this.numberOfFieldsContained; k++)
						if (k != lastValue)
							this.content[i].userExclude(k);
			}
		
	}
	
	//-- public boolean tupelSurvivorHint -----------------------------------
	/**
	 * Looks for a tupel of the given size whose values can only be placed in
	 * as many fields as the tupel has elements, and restricts those fields to it.
	 * 
	 * @return True if such a tupel was found
	 */
	public boolean tupelSurvivorHint(int tupelSize) {
		Tupel survivingTupel = new Tupel();    /* The tupel which survived */
		// Indexed by tupel number, so a field must never offer more than MAXIMUM_TUPELS possible
		// tupels.
		int[] validInSet = new int[GameConstants.MAXIMUM_TUPELS]; /* Can be used to keep counting while checking for excluded tupels */
		boolean tupelFound = false; /* TRUE if a tupel is found */
		TupelList possibleTupels;
		
		// The scan stops at the first field that yields a surviving tupel; within that field the
		// last matching tupel wins.
		for (int curField=0; (curField < this.fieldsPerSet) && (tupelFound == false); curField++)
			if (!this.content[curField].isSet()) {
				possibleTupels = this.content[curField].getPossibleTupels(tupelSize,0);
				
				// Check whether there is a tupel with size number of entries within set
				// that can be found in all fields
				for (int curTupel = 0; curTupel < possibleTupels.getNumberOfElements(); curTupel++) {
					// A -1 from any unset field drops the tupel for good; other results are summed
					// across the unset fields.
					validInSet[curTupel] = 0;
					for (int curSet = 0; (curSet < this.fieldsPerSet) && (validInSet[curTupel] != -1); curSet++)
						if (!this.content[curSet].isSet()) {
							int validTupel = this.content[curSet].isTupelPossible(possibleTupels.elements[curTupel]);
							if ( (validTupel == -1) || (validInSet[curTupel] == -1) ) /* if this tupel was not possible OR was exluded in former runs */
								validInSet[curTupel] = -1; /* => exclude is from survivor checking => set to -1 */
							else
								validInSet[curTupel] += validTupel;                           /* increment valid entries */
						}
				}
				// If this tupel is in all fields of this row, do a duplicate hint
				for (int curTupel = 0; curTupel < possibleTupels.getNumberOfElements(); curTupel++)
					if (possibleTupels.elements[curTupel].getCardinality() == validInSet[curTupel]) {
						// Survives when the sum equals its size, e.g. a pair accepted by exactly
						// two fields.
						tupelFound = true;
						survivingTupel = possibleTupels.elements[curTupel];
					}
				if (tupelFound) {
					// duplicate hint -> exclude tupel from all fields
					for (int curSet = 0; curSet<this.fieldsPerSet; curSet++) {
						// Only fields that report the tupel as possible are narrowed to it.
						if (this.content[curSet].isTupelPossible(survivingTupel)==1) {
							this.content[curSet].excludeAllBut(survivingTupel);
						}
					}
				}
				
			}
		
		return tupelFound;
	} // tupelSurvivorHint
	
	//-- public boolean isConsistent ----------------------------------------
	/**
	 * isConsistent() checks whether there
	 * are any contradictions within a given set, ie. a set like this:
	 * 1 1 3 4 5 6 7 8 9
	 * would return False.
	 * 
	 * @return True if all values within square are set and unique
	 */
	public boolean isConsistent() {

		// Indexed by field content, so set values must lie in 0..fieldsPerSet-1; each slot keeps
		// the index of the first field holding that value.
		int[] valuesFound = new int[this.fieldsPerSet]; /* Array to keep track of existing values within a row */
		boolean returnValue = true;
		/** Initialize values within set as not found **/
		for (int i=0; i<this.fieldsPerSet; i++)
			valuesFound[i] = -1;
		for (int i=0; i < this.fieldsPerSet; i++) {
			// An unset field counts as a conflict, so the result stays false until the set is
			// complete.
			if (!this.content[i].isSet()) {
				/* Value not set => flag the field as a conflict */
				this.content[i].setConflict();
				returnValue = false;
			} else if (valuesFound[this.content[i].getContent()] == -1)
				/* This value was not found yet */
				valuesFound[this.content[i].getContent()] = i;
			else {
				/* This value was assigned a number already => Conflict */
				returnValue = false;
				this.content[i].setConflict();
				// Both duplicates are flagged; with three equal values the first field is flagged
				// again each time.
				this.content[valuesFound[this.content[i].getContent()]].setConflict();
			}
		}
		return returnValue;
	} /* isConsistent() */

	
	/***********************************************************************************
	 * addField()   :: Add the reference to a field
	 * 
	 * @param field  :: Field that belongs to this set
	 */
	public void addField(Field field) {
		// There is no bounds check; a call beyond fieldsPerSet throws
		// ArrayIndexOutOfBoundsException.
		this.content[this.numberOfFieldsContained] = field;
		this.numberOfFieldsContained++;
	}
	
	
	//-- public FieldSet ----------------------------------------------------
	public FieldSet(int fields) { 
		super();
		this.fieldsPerSet = fields;
		this.content = new Field[this.fieldsPerSet];
		this.numberOfFieldsContained=0;
		this.clearSet();
	} /* FieldSet() */

	
} /* Class FieldSet */
