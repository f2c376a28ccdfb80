/*
 * A teletext mosaic character: a 2×3 cell of blocks, each set by one bit of the character code
 * (1 and 2 the top row, 4 and 8 the middle, 16 and 64 the bottom); flag marks separated mosaics.
 */
package teletext;

public final class Sixel {
    public final boolean flag;
    public final int code;

    public Sixel(boolean separated, char code) {
        this.flag = separated;
        this.code = code;
    }

    public Sixel(int code) {
        this.flag = false;
        this.code = code;
    }

    public boolean hasFlag(int bit) {
        return (this.code & bit) != 0;
    }
}
