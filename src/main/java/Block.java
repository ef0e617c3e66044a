/*
 * The program's text: a zero-terminated array of character codes. The array may be longer than the
 * text; the first 0 ends it. Numbers become their decimal text.
 */
public final class Block {
    public short[] elements;

    public Block() {
        elements = new short[16];
    }

    public Block(Block source) {
        this(source.elements);
    }

    public Block(short[] source) {
        int len = CodeGen.arrayLength(source);
        elements = new short[len + 1];
        System.arraycopy(source, 0, elements, 0, len);
    }

    public Block(int value) {
        this(value, 0, 0);
    }

    /**
     * The decimal text of a fixed-point value with fracBits fraction bits, cut to the given number
     * of decimals: (5 << 16) / 4 with 16 and 2 gives "1.25".
     */
    public Block(int value, int fracBits, int decimals) {
        elements = new short[24];
        int n = 0;
        long v = value;
        if (v < 0) {
            elements[n++] = '-';
            v = -v;
        }
        long whole = v >> fracBits;
        long fraction = v - (whole << fracBits);
        short[] digits = new short[20];
        int d = 0;
        do {
            digits[d++] = (short) ('0' + whole % 10);
            whole /= 10;
        } while (whole != 0);
        while (d > 0) {
            elements[n++] = digits[--d];
        }
        if (decimals > 0) {
            elements[n++] = '.';
            for (int i = 0; i < decimals; i++) {
                fraction *= 10;
                elements[n++] = (short) ('0' + (fraction >> fracBits));
                fraction &= (1L << fracBits) - 1;
            }
        }
    }
}
