/*
 * Static helpers that read camera2 output sizes for JPEG capture and SurfaceTexture preview, and
 * the type of a TypedArray's first entry.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

public abstract class CameraSizes
{
    public static Size[] getJpegSizes(StreamConfigurationMap streamConfigMap)
    {
        return streamConfigMap.getOutputSizes(ImageFormat.JPEG);
    }

    public static Size[] getSurfaceTextureSizes(StreamConfigurationMap streamConfigMap)
    {
        return streamConfigMap
                        .getOutputSizes(SurfaceTexture.class);
    }

    public static int getArrayType(TypedArray mediaSizesArray)
    {
        // Only index 0 is inspected; the result is a TypedValue type constant.
        return mediaSizesArray.getType(0);
    }
}
