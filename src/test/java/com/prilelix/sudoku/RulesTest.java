/*
 * Unit tests of the puzzle rules that need no server. They cover how a Field reads and writes its
 * one-character value and its exclude marks, and when a FieldSet counts as consistent. They also
 * check that a playfield string must fit its difficulty's size, and how Level keeps thirty unlock
 * flags and opens rows as their levels are solved. The unlock flags are read and written through
 * methods called on the Level class itself, so both tests that use them first call
 * Level.setUnlocks(null).
 */
package com.prilelix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilelix.bsudoku.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fieldStringFormsKeepPresetsUserValuesAndExcludes() {
        Field preset = new Field(0, 0, 16, 3, null);
        assertTrue(preset.fromString("j"));
        assertTrue(preset.isPreSet());
        assertEquals(9, preset.getContent());
        assertEquals("j", preset.toString());
        // A preset field accepts "0" (the call returns true) but keeps its content 9, while a user
        // field given "0" is cleared, as the next block checks.
        assertTrue(preset.fromString("0"));
        assertEquals(9, preset.getContent());

        Field user = new Field(0, 0, 16, 3, null);
        assertTrue(user.fromString("P"));
        assertFalse(user.isPreSet());
        assertEquals("P", user.toString());
        assertTrue(user.fromString("0"));
        assertFalse(user.isSet());
        // A field of size 16 rejects "Q" though it accepts "P", and a string longer than one
        // character is rejected.
        assertFalse(user.fromString("Q"));
        assertFalse(user.fromString("AB"));

        Field marks = new Field(0, 0, 4, 1, null);
        assertEquals("+", marks.excludesToString());
        marks.excludesFromString("0101");
        assertEquals("0101", marks.excludesToString());
        // A string whose length differs from the size, like "011" for size 4, does not keep the
        // earlier "0101": the marks read as "+" again, the same as with no marks.
        marks.excludesFromString("011");
        assertEquals("+", marks.excludesToString());
    }

    /**
     * Builds a full FieldSet whose size equals the number of values, each Field filled with one of
     * the values in the given order.
     */
    private FieldSet set(int... values) {
        FieldSet set = new FieldSet(values.length);
        for (int v : values) {
            Field f = new Field(0, 0, values.length, 1, null);
            f.fill(v);
            set.addField(f);
        }
        return set;
    }

    @Test
    public void aSetIsConsistentOnlyWhenCompleteAndUnique() {
        assertTrue(set(0, 1, 2, 3).isConsistent());
        FieldSet twice = set(0, 1, 1, 3);
        assertFalse(twice.isConsistent());
        // Changing the first value from 0 to 2 gives 2,1,1,3, which still repeats 1, so the set
        // stays inconsistent.
        twice.content[0].fill(2);
        assertFalse(twice.isConsistent());
        // A value of -1 among otherwise distinct values also makes the set fail.
        assertFalse(set(0, 1, -1, 3).isConsistent());

        FieldSet refilled = set(0, 1, 2, 3);
        // clearSet empties the set so four new fields can be added again; adding them as 3,2,1,0
        // shows that order does not matter.
        refilled.clearSet();
        for (int v = 3; v >= 0; v--) {
            Field f = new Field(0, 0, 4, 1, null);
            f.fill(v);
            refilled.addField(f);
        }
        assertTrue(refilled.isConsistent());
    }

    @Test
    public void playfieldStringsMustMatchTheirDifficultysSize() {
        App app = new App();
        try {
            playfield p = app.playfield();
            // 17 characters, where the leading digit picks a difficulty whose side is 4 (16
            // cells); strings of the same length that start with 2 or 9 are rejected, and so is a
            // short one.
            assertTrue(p.fromString("1a000000000000000"));
            assertEquals(4, p.maxX);
            assertTrue(p.field[0][0].isPreSet());
            assertEquals("1a000000000000000", p.toString());
            assertFalse(p.fromString("2a000000000000000"));
            assertFalse(p.fromString("9a000000000000000"));
            assertFalse(p.fromString("1a00"));
            // A level taken from row 8 gives a field 16 wide and prints back unchanged.
            String level = new Level().getLevel(8, 0);
            assertTrue(p.fromString(level));
            assertEquals(16, p.maxX);
            assertEquals(level, p.toString());
        } finally {
            app.stop();
        }
    }

    @Test
    public void unlocksAreThirtyFlagsInThreeRows() {
        assertFalse(Level.setUnlocks(null));
        assertFalse(Level.setUnlocks("111"));
        assertEquals("000000000000000000000000000000", Level.getUnlocks());
        // A 32-character string is accepted: only the first thirty characters are kept, and the
        // '2' at index 1 reads back as '0'.
        assertTrue(Level.setUnlocks("1020000000" + "0000000001" + "1111111111" + "11"));
        assertEquals("1000000000" + "0000000001" + "1111111111", Level.getUnlocks());
    }

    @Test
    public void solvingARowUnlocksTheNextOnce() {
        Level.setUnlocks(null);
        Level level = new Level();
        // With no flags set, row 5 already counts as unlocked and row 6 does not.
        assertTrue(level.rowIsUnlocked(5));
        assertFalse(level.rowIsUnlocked(6));
        for (int i = 0; i < 9; i++) assertEquals(0, level.unlock(5, i));
        // Solving the tenth level (index 9) of row 5 returns 1 and opens row 6; solving it a
        // second time returns 0.
        assertEquals(1, level.unlock(5, 9));
        assertTrue(level.rowIsUnlocked(6));
        assertEquals(0, level.unlock(5, 9));
        for (int i = 0; i < 10; i++) level.unlock(6, i);
        for (int i = 0; i < 9; i++) level.unlock(7, i);
        assertFalse(level.rowIsUnlocked(8));
        // Completing row 7 returns 2 rather than 1. Row 8 then opens, yet its level 0 still reads
        // as locked and getLevel(8, 1) gives an empty string.
        assertEquals(2, level.unlock(7, 9));
        assertTrue(level.rowIsUnlocked(8));
        assertFalse(level.levelIsUnlocked(8, 0));
        assertEquals(0, level.unlock(1, 0));
        assertEquals("", level.getLevel(8, 1));
    }
}
