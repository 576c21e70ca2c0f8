package net.sourceforge.zbar;

/** Stand-in for ZBar's image (a native library, on no reached registry): a greyscale frame. */
public class Image {
    final int width;
    final int height;
    byte[] data;

    /**
     * The format is not stored, unlike ZBar's Image, which keeps it; the scanner reads the data as
     * greyscale whatever the format.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void destroy() {
        data = null;
    }
}
