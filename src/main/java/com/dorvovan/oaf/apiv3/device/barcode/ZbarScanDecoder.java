/*
 * Wraps the ZBar ImageScanner as a BarcodeDecoder. setSymbologies builds a fresh scanner and
 * enables one or more ZBar symbol types for each requested symbology, decode runs one greyscale
 * frame through it, and release destroys it. setSymbologies must run first, since the scanner
 * field starts null.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

import android.text.TextUtils;

import com.dorvovan.oaf.apiv3.SystemPropertyHelper;
import com.dorvovan.oaf.apiv3.device.scanner.SymbolEnum;

import java.util.Iterator;
import java.util.Set;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

class ZbarScanDecoder implements BarcodeDecoder
{

    private ImageScanner scanner;

    public ZbarScanDecoder()
    {
    }

    @Override
    public void setSymbologies(Set<SymbolEnum> symbols)
    {
        this.scanner = new ImageScanner();
        // A nonzero value of this debug property is applied to two settings on symbol type 0; zero
        // keeps ZBar's defaults.
        int Zbar_SannerDensity_config = SystemPropertyHelper.getInt("debug.Zbar_SannerDensity");
        if (Zbar_SannerDensity_config != 0)
        {
            this.scanner.setConfig(0, 256, Zbar_SannerDensity_config);
            this.scanner.setConfig(0, 257, Zbar_SannerDensity_config);
        }

        // Symbologies without a case here, such as DATAMATRIX and COMPOSITE, enable nothing; EAN13
        // turns on three ZBar types, RSS two, and UPCE0 and UPCE1 share one.
        if (symbols != null)
        {
            Iterator<SymbolEnum> iterator = symbols.iterator();
            while (iterator.hasNext())
            {
                switch (iterator.next())
                {
                    case CODABAR:
                        this.scanner.setConfig(38, 0, 1);
                        break;

                    case CODE39:
                        this.scanner.setConfig(39, 0, 1);
                        break;

                    case CODE128:
                        this.scanner.setConfig(128, 0, 1);
                        break;

                    case INT25:
                        this.scanner.setConfig(25, 0, 1);
                        break;

                    case QR:
                        this.scanner.setConfig(64, 0, 1);
                        break;

                    case PDF417:
                        this.scanner.setConfig(57, 0, 1);
                        break;

                    case CODE93:
                        this.scanner.setConfig(93, 0, 1);
                        break;

                    case EAN8:
                        this.scanner.setConfig(8, 0, 1);
                        break;

                    case EAN13:
                        this.scanner.setConfig(10, 0, 1);
                        this.scanner.setConfig(14, 0, 1);
                        this.scanner.setConfig(13, 0, 1);
                        break;

                    case RSS:
                        this.scanner.setConfig(34, 0, 1);
                        this.scanner.setConfig(35, 0, 1);
                        break;

                    case UPCE0:
                    case UPCE1:
                        this.scanner.setConfig(9, 0, 1);
                        break;

                    case UPCA:
                        this.scanner.setConfig(12, 0, 1);
                        break;
                }
            }
        } else
        {
            // With no set given, type 0 enables all types only when the debug property is true;
            // otherwise only the types used above for QR (64) and CODE128 (128) are enabled.
            if (SystemPropertyHelper.getBoolean("debug.SupportAllTypes"))
            {
                this.scanner.setConfig(0, 0, 1);
            } else
            {
                this.scanner.setConfig(64, 0, 1);
                this.scanner.setConfig(128, 0, 1);
            }
        }
    }

    @Override
    public String decode(byte[] data, int width, int height)
    {
        // Y800 is 8-bit greyscale, so data must hold at least width*height bytes, one luminance
        // byte per pixel.
        Image image = new Image(width, height, "Y800");
        image.setData(data);
        int imageResult = this.scanner.scanImage(image);
        // Results are read from the scanner below, not from the image, so the image is freed right
        // after scanning.
        image.destroy();
        String result = null;
        if (imageResult != 0)
        {
            // Returns the first symbol with non-empty data; if every symbol is empty, the last
            // one's data is returned, and null when nothing was found.
            Iterator<Symbol> iterator = this.scanner.getResults().iterator();

            while (iterator.hasNext())
            {
                result = iterator.next().getData();
                if (!TextUtils.isEmpty(result))
                {
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void release()
    {
        this.scanner.destroy();
    }
}
