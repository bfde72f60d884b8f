/*
 * Loads an asset image into an AndEngine texture and, for JPEG paths, can merge a separate mask
 * image into its alpha channel. The constructors record the image and mask paths. When the engine
 * asks for the bitmap, onGetBitmap decodes the bytes it gets from ContentManager. If a mask
 * exists, it passes both to loadAlpha, which rebuilds the image band by band in shared static
 * buffers and recycles the inputs. Progress goes to GameUIPreloader only when no mask was merged,
 * and only when it was requested.
 */
package ru.lorvitor.contentobject;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;

public class ContentTexture extends AssetBitmapTexture {

    private String mFileName = "";
    private String mMaskName = "";
    private boolean mAddProcessLoad;

    public ContentTexture(final String pFileName, final boolean pAddProcessLoad) throws IOException {
        super(GameActivity.getInstance().getTextureManager(), GameActivity.getInstance().getAssets(),
                pFileName);
        mFileName = pFileName;
        // The default mask sits beside the image with "_" added, so "bg.jpg" becomes "bg_.png";
        // every ".jpg" in the path is replaced.
        mMaskName = mFileName.replace(".jpg", "_.png");
        mAddProcessLoad = pAddProcessLoad;

    }

    public ContentTexture(final String pFileName, final String pMaskName, final boolean pAddProcessLoad) throws IOException {
        super(GameActivity.getInstance().getTextureManager(), GameActivity.getInstance().getAssets(),
                pFileName);
        mFileName = pFileName;
        mMaskName = pMaskName;
        mAddProcessLoad = pAddProcessLoad;
    }

    /**
     * Decode scratch storage shared by every instance and by loadAlpha.
     */
    private static byte[] mTempBuffer = new byte[16 * 1024];

    @Override
    protected Bitmap onGetBitmap(final Config pBitmapConfig) throws IOException {
        BitmapFactory.Options decodeOptions = null;
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inDither = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.inTempStorage = mTempBuffer;
        // inScaled false keeps the decoded pixel size equal to the file instead of scaling it for
        // screen density.
        decodeOptions.inScaled = false;

        decodeOptions.inPreferredConfig = pBitmapConfig;
        Bitmap lBitmap = null;
        byte[] lByteArray = ContentManager.getFileAsByteArray(mFileName);
        lBitmap = BitmapFactory.decodeByteArray(lByteArray, 0, lByteArray.length, decodeOptions);

        // Only paths containing ".jpg" look for a mask; a null byte array means there is no mask,
        // and the bitmap is returned as decoded.
        if (mFileName.contains(".jpg")) {
            byte[] data = ContentManager.getFileAsByteArray(mMaskName);
            if (data != null) {
                lBitmap = loadAlpha(lBitmap, data);
            } else {
                if (mAddProcessLoad) {
                    ///////////  дополнительно сообщать о процессе загрузки  ////////////
                    GameUIPreloader.addProgress(5, "Load texture "+mFileName);
                }
            }
        } else {
            if (mAddProcessLoad) {
                ///////////  дополнительно сообщать о процессе загрузки  ////////////
                GameUIPreloader.addProgress(5, "Load texture "+mFileName);
            }
        }


        return lBitmap;
    }


    private static int[] buffSource = new int[128 * 128];
    private static int[] buffAlpha = new int[128 * 128];
    private static int[] buffResult = new int[128 * 128];

    /**
     * Returns a new bitmap with bmp's size and config, taking colour from bmp and alpha from the
     * low byte of each mask pixel. Both input bitmaps are recycled, so callers must not use them
     * afterwards. It is synchronized because the static buffers are shared between calls.
     */
    public synchronized static Bitmap loadAlpha(Bitmap bmp, byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inTempStorage = mTempBuffer;
        opts.inPreferredConfig = bmp.getConfig();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inScaled = false;

        // The mask must be at least as large as bmp, since its pixels are read at the same
        // coordinates.
        Bitmap alpha = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        Bitmap res = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        int width = bmp.getWidth();
        // Rows are copied in bands of 16, so width*16 pixels must fit the 128*128 buffers, which
        // holds for widths up to 1024. For example, height 100 gives 6 full bands and a 4-row
        // remainder.
        int fullBands = bmp.getHeight() / 16;

        int i, j, band;

        for (band = 0; band < fullBands; band++) {

            if (bmp.getConfig() == Config.ARGB_4444)
                for (j = 0; j < 16; j++)
                    for (i = 0; i < width; i++) {
                        buffSource[width * j + i] = bmp.getPixel(i, band * 16 + j);
                        buffAlpha[width * j + i] = alpha.getPixel(i, band * 16 + j);
                    }
            else if (bmp.getConfig() == Config.ARGB_8888) {
                bmp.getPixels(buffSource, 0, width, 0, band * 16, width, 16);
                alpha.getPixels(buffAlpha, 0, width, 0, band * 16, width, 16);
            }

            // The shift keeps only the mask's lowest byte (blue) as alpha, so mask 0xFF808040 with
            // source 0xFF112233 yields 0x40112233. Only the first width*16 entries are written
            // back.
            for (i = 0; i < buffResult.length; i++)
                buffResult[i] = ((buffSource[i] & 0x00FFFFFF) | (buffAlpha[i] << 24));
            res.setPixels(buffResult, 0, width, 0, band * 16, width, 16);
        }
        if (bmp.getHeight() % 16 != 0) {

            if (bmp.getConfig() == Config.ARGB_4444) {

                for (j = 0; j < bmp.getHeight() % 16; j++)
                    for (i = 0; i < width; i++) {
                        buffSource[width * j + i] = bmp.getPixel(i, fullBands * 16 + j);
                        buffAlpha[width * j + i] = alpha.getPixel(i, fullBands * 16 + j);
                    }
            } else if (bmp.getConfig() == Config.ARGB_8888) {
                bmp.getPixels(buffSource, 0, width, 0, fullBands * 16, width, bmp.getHeight() % 16);
                alpha.getPixels(buffAlpha, 0, width, 0, fullBands * 16, width, bmp.getHeight() % 16);

            }

            // Same merge for the leftover rows; setPixels copies only width times the remainder
            // entries.
            for (i = 0; i < buffResult.length; i++)
                buffResult[i] = ((buffSource[i] & 0x00FFFFFF) | (buffAlpha[i] << 24));
            res.setPixels(buffResult, 0, width, 0, fullBands * 16, width, bmp.getHeight() % 16);
        }
        alpha.recycle();
        bmp.recycle();
        return res;
    }
}
