// Stand-in for Google Mobile Ads' AdSize. A plain stand-in written from this app's callers:
// three fixed banner sizes in dp; a width of FULL_WIDTH fills the parent.
package com.google.android.gms.ads;

public class AdSize {

    public static final int FULL_WIDTH = -1;

    /** Smart banner: full width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);
    /** Large banner: 320x100 dp. */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    /** Banner: 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return (width == FULL_WIDTH ? "full" : String.valueOf(width)) + "x" + height;
    }
}
