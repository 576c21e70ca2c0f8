package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ZBar's scanner (a native library, on no reached registry): it hands a greyscale
 * frame to ZXing's readers and keeps the one code found. The symbology settings are not read.
 */
public class ImageScanner {
    private final List<Symbol> results = new ArrayList<>();

    public void setConfig(int symbology, int config, int value) {
    }

    /** The number of codes found in the frame. */
    public int scanImage(Image image) {
        results.clear();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0,
                    image.width, image.height, false);
            results.add(new Symbol(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (NotFoundException | IllegalArgumentException exception) {
            return 0;
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return new ArrayList<>(results);
    }

    public void destroy() {
        results.clear();
    }
}
