/*
 * Checks float closed ranges, int and long progression iterators, short packing and the int array
 * helper against fixed values.
 */
package ranges;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bitutil.ShortPacking;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import util.IntArrays;

public class RangesAndBitsTest {

    @Test
    public void rangeValues() {
        Range range = new FloatClosedRange(1.5f, 4f);
        assertFalse(range.isEmpty());
        assertTrue(((ComparableRange) range).contains(4));
        assertFalse(((ComparableRange) range).contains(4.01f));
        // A range is empty when its start is above its end or a bound is NaN, and all empty ranges
        // compare equal whatever their bounds.
        assertTrue(new FloatClosedRange(2f, 1f).isEmpty());
        assertTrue(new FloatClosedRange(Float.NaN, 1f).isEmpty());
        assertEquals(new FloatClosedRange(2f, 1f), new FloatClosedRange(5f, 0f));

        List<Integer> seen = new ArrayList<>();
        // Going from 7 down to 1 in steps of -3 gives 7, 4, 1; going from 1 up to 0 gives nothing.
        IntProgressionIterator down = new IntProgressionIterator(7, 1, -3);
        while (down.hasNext()) {
            seen.add(down.nextInt());
        }
        assertEquals(List.of(7, 4, 1), seen);
        assertFalse(new LongProgressionIterator(1, 0, 1).hasNext());
        try {
            // Once the last value is taken, a further nextInt must throw.
            down.nextInt();
            throw new AssertionError("no NoSuchElementException");
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void shortPackingValues() {
        // -2 fills the high half as 0xFFFE and 0x1234 fills the low half, giving 0xFFFE1234.
        int packed = ShortPacking.packShorts((short) -2, (short) 0x1234);
        assertEquals(0xFFFE1234, packed);
        assertEquals((short) -2, ShortPacking.highShort(packed));
        assertEquals((short) 0x1234, ShortPacking.lowShort(packed));
        // A low half of 0xFFFF is read back as the signed short -1.
        assertEquals((short) -1, ShortPacking.lowShort(ShortPacking.packShorts((short) 0, (short) -1)));
        // createIntArray gives three zeros.
        assertArrayEquals(new int[3], IntArrays.createIntArray());
    }
}
