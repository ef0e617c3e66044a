/*
 * Tests how text buffers are rewritten in place. CodeGen.replaceNumberPlaceholder fills one "[NB]"
 * per call. Board.parseTags turns numeric tags in a kind-19 label's text (slots[6]) into plain
 * text plus styled runs. Both are checked by reading the resulting Block back as a String.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Text rules the screens rest on: number placeholders and styled runs. */
public class TextTest {
    private static String text(Block block) {
        return CodeRewriter.readString(block, 0, CodeGen.arrayLength(block.elements));
    }

    @Test
    public void numberPlaceholderIsReplacedOncePerCall() {
        Block block = CodeRewriter.encodeString("[NB] of [NB]");
        // Only the first "[NB]" is replaced and the block is changed in place, so the next call
        // reaches the second placeholder.
        assertTrue(CodeGen.replaceNumberPlaceholder(block, 12345));
        assertEquals("12345 of [NB]", text(block));
        assertTrue(CodeGen.replaceNumberPlaceholder(block, 7));
        assertEquals("12345 of 7", text(block));
        // With no placeholder left the call returns false and leaves the text untouched.
        assertFalse(CodeGen.replaceNumberPlaceholder(block, 1));
        assertEquals("12345 of 7", text(block));
    }

    @Test
    public void tagsAreStrippedIntoStyledRuns() {
        Unit label = new Unit(19);
        label.slots[6] = CodeRewriter.encodeString("A<1>bc</>d");
        // stats[0] holds the text length: 10 for the tagged string, rewritten to 4 once the tags
        // are stripped.
        label.stats[0] = 10;
        Board.parseTags(label);
        assertEquals("Abcd", text((Block) label.slots[6]));
        assertEquals(4, label.stats[0]);
        // slots[2] receives the style bytes and slots[9] the run offsets, and these arrays pin the
        // exact values parseTags writes.
        assertArrayEquals(new byte[] {0, 1, 0, 0}, (byte[]) label.slots[2]);
        assertArrayEquals(new short[] {0, 1, 3, 5}, (short[]) label.slots[9]);

        // A tag at the very start styles the leading run itself.
        label.slots[6] = CodeRewriter.encodeString("<2>ab");
        label.stats[0] = 5;
        Board.parseTags(label);
        assertEquals("ab", text((Block) label.slots[6]));
        assertArrayEquals(new byte[] {2, 0}, (byte[]) label.slots[2]);
        assertArrayEquals(new short[] {0, 3}, (short[]) label.slots[9]);
    }

    @Test
    public void textWithoutTagsKeepsNoRuns() {
        Unit label = new Unit(19);
        label.slots[6] = CodeRewriter.encodeString("a<x>b");
        label.stats[0] = 5;
        // "<x>" is not a numeric tag, so the text is kept whole and slots[2] stays null.
        Board.parseTags(label);
        assertEquals("a<x>b", text((Block) label.slots[6]));
        assertEquals(null, label.slots[2]);
    }
}
