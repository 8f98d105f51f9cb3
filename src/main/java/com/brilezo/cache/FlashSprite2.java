package com.brilezo.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.Log;

import com.brilezo.app.AppState;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;
import com.brilezo.cube.util.BitmapLoader;
import com.brilezo.cube.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;

@SuppressLint("WrongCall")
public final class FlashSprite2
{

    private static boolean compressed = false;

    protected static float defaultScaleX = 1.0F;

    protected static float defaultScaleY = 1.0F;

    private static boolean scaleApplied = false;

    protected static Paint paint;

    private HashMap<String, Integer> indexByName;

    private boolean needsPreload;

    protected boolean packed;

    protected boolean zoomed;

    protected byte format;

    /**
     * Header density byte: on smaller screens 1 forces ldpi, 2 forces mdpi and 3 forces both; 0
     * defers to per-frame flags.
     */
    protected byte density;

    protected short version;

    protected short extraCount;

    protected boolean isAnimated;

    protected float[][] positions;

    protected byte[] frameTypes;

    protected short[] frameIndices;

    /**
     * There is one word per frame image. Bits 24–27 enable mdpi and bits 28–31 enable ldpi when
     * their value is 1.
     */
    protected int[] densityFlags;

    final int baseIndex;

    final int stepIndex;

    protected String[] frameNames;

    protected TextureResource[] frames;

    protected FlashSprite[] clips;

    protected float[] bounds;

    private boolean boundsDirty;

    protected float[][] extraBoxes;

    private boolean layoutDirty;

    protected int clipCount;

    protected int currentClip;

    protected boolean timeBased;

    /**
     * Used only when timeBased; the default is 50 ms.
     */
    protected long frameIntervalMs;

    protected long lastFrameTime;

    /**
     * The number of advance calls per frame when not timeBased; 1 means every call.
     */
    protected int frameDelay;

    protected int framesLeft;

    protected boolean loaded;

    private float alpha;

    protected int blendMode;

    protected Matrix matrix;

    protected boolean matrixDirty;

    protected boolean flipX;

    protected boolean flipY;

    protected float rotation;

    protected float scaleX;

    protected float scaleY;

    private float offsetX;

    private float offsetY;

    protected boolean visible;

    protected float opacity;

    private int lastClip;

    private int lastFrame;

    private boolean loadFailed;

    private boolean ioFailed;

    protected Context context;

    protected boolean internalStorage;

    protected boolean encrypted;

    protected String rootPath;

    protected String fileName;

    private boolean outOfMemory;

    static
    {
        paint = null;
        (paint = new Paint(1)).setAntiAlias(true);
    }

    /**
     * An empty sprite counts as loaded. Scale starts at the default unless scaleApplied is set.
     */
    public FlashSprite2()
    {
        baseIndex = 0;
        stepIndex = 1;
        frameNames = null;
        frames = null;
        clips = null;
        bounds = null;
        boundsDirty = true;
        extraBoxes = null;
        layoutDirty = true;
        clipCount = 0;
        currentClip = 0;
        timeBased = false;
        frameIntervalMs = 50L;
        lastFrameTime = 0L;
        frameDelay = 1;
        framesLeft = 0;
        loaded = false;
        alpha = 1.0F;
        blendMode = 2;
        matrix = null;
        matrixDirty = true;
        flipX = false;
        flipY = false;
        rotation = 0.0F;
        scaleX = 1.0F;
        scaleY = 1.0F;
        offsetX = 0.0F;
        offsetY = 0.0F;
        visible = true;
        opacity = 1.0F;
        lastClip = -1;
        lastFrame = -1;
        matrix = new Matrix();
        bounds = new float[4];
        loaded = true;
        loadFailed = false;
        ioFailed = false;
        frames = null;
        if (!scaleApplied)
            setScale(defaultScaleX, defaultScaleY);
    }

    /**
     * Order matters here. The header sets version, format and density, which every later step
     * reads. Density flags must exist before images are loaded because they choose image variants.
     * Bounds need the clips. Any step that clears loaded skips the rest.
     */
    public FlashSprite2(Context paramContext, String paramString1, String paramString2, boolean paramBoolean)
    {
        this();
        context = paramContext;
        lastFrame = 0;
        internalStorage = false;
        encrypted = paramBoolean;
        rootPath = paramString1;
        fileName = paramString2;
        rootPath = paramString1;
        loadSpBinary(rootPath + paramString2);
        if (outOfMemory)
        {
            // free memory and retry once after running out of memory
            int i = 0;
            // Nine passes of gc, finalization and a 100 ms sleep, about 0.9 s, run before the
            // second attempt. Interruption is ignored.
            while (++i < 10)
            {
                System.gc();
                System.runFinalization();
                System.gc();
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException localInterruptedException)
                {
                }
            }
            outOfMemory = false;
            // releaseData dropped the bounds and the failure cleared loaded; the retry starts
            // from the state this() left.
            bounds = new float[4];
            loaded = true;
            loadSpBinary(rootPath + paramString2);
        }
        // Extra data is read for every version 32+ file. Older files read it only on screens under
        // 720 px short side, and only when format is not 2. For version 32+ an unreadable extra
        // file leaves the sprite unloaded.
        if ((loaded) && ((version >= 32) || ((AppState.minScreenSide < 720) && (format != 2))))
        {
            loadExtraData(rootPath + paramString2);
            if (version >= 32)
                loaded = densityFlags != null;
        }
        if (loaded)
        {
            if (version < 32)
                loadFrames();
            else
                loadShapeData(rootPath, paramString2);
        }
        if (loaded)
            computeBounds();
    }

    private static float round4(double paramDouble)
    {
        BigDecimal localBigDecimal = new BigDecimal(paramDouble);
        // Rounding mode 1 (ROUND_DOWN) truncates toward zero: 12.34567 becomes 12.3456.
        localBigDecimal = localBigDecimal.setScale(4, 1);
        return localBigDecimal.floatValue();
    }

    private TextureResource loadZoomImage(String paramString)
    {
        TextureResource texture = null;
        try
        {
            String name = paramString;
            // The image is read from a file with the extension swapped to .sp (a/b.png becomes
            // a/b.sp), while the cache check below uses the name as passed. A name without a dot
            // throws here and null is returned.
            if (!paramString.endsWith(".sp"))
                name = paramString.substring(0, paramString.lastIndexOf(".")) + ".sp";
            if (TextureCache.containsTexture(rootPath + paramString))
            {
                TextureResource newTexture = TextureCache.getTexture(rootPath + paramString);
                if ((!newTexture.isReleased()) && ((newTexture instanceof TextureResource)))
                {
                    newTexture.acquire();
                    return newTexture;
                }
            }
            if (zoomed)
            {
                String str = rootPath + name;
                byte[] data = readAssetBytes(context, str);
                if (data == null)
                {
                    loaded = false;
                    loadFailed = true;
                    LogUtil.logError("loadNewZoomImage() failed:data is null");
                    LogUtil.logError("the mfileRoot is:" + rootPath);
                    LogUtil.logError("the name is:" + name);
                    LogUtil.logThrowable(new Exception("Can't read any data from the specified file name:" + name));
                }
                else
                {
                    // Zoomed image files hold the encoded image with its bytes in reverse order;
                    // reversing in place restores it before decoding.
                    byte[] rawData = reverseBytes(data);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                    texture = new TextureResource(str);
                    texture.setBitmap(bitmap);
                    texture.setFlipped(zoomed);
                    texture.setAlphaFlag(compressed);
                    texture.setMipmap(encrypted);
                    texture.setSampleSize(0);

                    TextureCache.addTexture(str, texture);
                    texture.release();
                    return texture;
                }
            }
            else
            {
                DataInputStream dis;
                String str = rootPath + name;
                // Internal-storage paths are flattened for openFileInput. A missing file gives a
                // null stream and marks the sprite failed.
                if (internalStorage)
                {
                    str = normalizePath(str);
                    FileInputStream fis = null;
                    try
                    {
                        fis = context.openFileInput(str);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    if (fis != null)
                        dis = new DataInputStream(fis);
                    else
                        dis = null;
                }
                else
                {
                    dis = new DataInputStream(BitmapLoader.openStream(str, encrypted));
                }

                if (dis == null)
                {
                    loaded = false;
                    loadFailed = true;
                }
                else
                {
                    Bitmap bitmap = BitmapFactory.decodeStream(dis);
                    texture = new TextureResource(str);
                    texture.setBitmap(bitmap);
                    texture.setAlphaFlag(compressed);
                    texture.setMipmap(encrypted);
                    texture.setSampleSize(0);
                    texture.setFlipped(zoomed);

                    TextureCache.addTexture(str, texture);

                    texture.release();

                    dis.close();
                    return texture;
                }
            }
        }
        catch (Exception localException)
        {
            LogUtil.logError("FlashSprite loadNewZoomImage () has error: " + paramString);
            LogUtil.logThrowable(localException);
            localException.printStackTrace();
        }
        return null;
    }

    private synchronized TextureResource loadSingleImage2(String imageName, int paramInt)
    {
        TextureResource result = null;
        String substring = imageName.substring(0, imageName.lastIndexOf(".")) + ".sp";
        TextureResource fallback;
        // This frame's density flags, 0 when the extra file gave none for it.
        boolean hasFlags = (densityFlags != null) && (paramInt < densityFlags.length);
        int flags = hasFlags ? densityFlags[paramInt] : 0;
        // on smaller screens prefer the low/medium density variants
        if (((densityFlags != null) || (density != 0)) && (AppState.minScreenSide < 720))
        {
            if ((AppState.minScreenSide >= 480) && (hasFlags || (density != 0)))
            {
                // Bits 24–27 of the frame's flags select mdpi; for example, 0x01000000 gives 1.
                if (((density != 2) && (density != 3) ? (flags & 0xF000000) >> 24 : 1) == 1)
                {
                    result = loadZoomImage("mdpi_" + substring);
                    if (result != null)
                        return result;
                }
                fallback = result;
            }
            else if ((AppState.minScreenSide < 480) && (hasFlags || (density != 0)))
            {
                // Bits 28–31 select ldpi. The shift is signed, so a set top bit gives a negative
                // value, and & 0xF keeps the low four bits. For example, 0x10000000 gives 1 and
                // 0xF0000000 gives 15.
                if ((((density != 1) && (density != 3) ? (flags & 0xF0000000) >> 28 : 1) & 0xF) == 1)
                {
                    result = loadZoomImage("ldpi_" + substring);
                    if (result != null)
                        return result;
                }
                if (((density != 2) && (density != 3) ? (flags & 0xF000000) >> 24 : 1) == 1)
                {
                    result = loadZoomImage("mdpi_" + substring);
                    if (result != null)
                        return result;
                }
                fallback = result;
            }
            else
            {
                fallback = null;
            }
        }
        else
        {
            fallback = null;
        }

        Exception error = null;
        try
        {
            // The cache is keyed by rootPath plus the .sp name. A missing or released entry is
            // loaded fresh and returned as loadNewSingleImage2 leaves it, without the acquire
            // below.
            if (!TextureCache.containsTexture(rootPath + substring))
                return loadNewSingleImage2(imageName);
            result = TextureCache.getTexture(rootPath + substring);
            if ((result.isReleased()) || (!(result instanceof TextureResource)))
                return loadNewSingleImage2(imageName);
        }
        catch (Exception e)
        {
            // On an exception the fallback is returned and the sprite is marked unloaded and
            // failed.
            result = fallback;
            error = e;
        }
        if (error == null)
        {
            try
            {
                result.acquire();
                return result;
            }
            catch (Exception e)
            {
                error = e;
            }
        }
        LogUtil.logError("FlashSprite loadSingleImage() err:" + error + ",at file:" + rootPath + substring);
        LogUtil.logThrowable(error);
        error.printStackTrace();
        loaded = false;
        loadFailed = true;
        return result;
    }

    /**
     * This reads the version 32+ shape file: the sprite name, possibly with an ldpi_ or mdpi_
     * prefix, with its last four characters replaced by _sh.bin (x.sp becomes x_sh.bin). It
     * returns quietly if the file can't be opened.
     */
    private void loadShapeData(String paramString1, String paramString2)
    {
        DataInputStream localDataInputStream;
        try
        {
            String str = paramString2;
            // Only the header density byte picks the prefix here, with the same screen thresholds
            // as the image lookup.
            if ((AppState.minScreenSide < 480) && ((density == 1) || (density == 3)))
                str = "ldpi_" + paramString2;
            else if ((AppState.minScreenSide < 720) && ((density == 2) || (density == 3)))
                str = "mdpi_" + paramString2;
            String path = paramString1 + str;
            if (internalStorage)
            {
                String normalized = normalizePath(path);
                String s = normalized.substring(0, normalized.length() - 4) + "_sh.bin";
                FileInputStream fileInputStream = null;
                try
                {
                    fileInputStream = context.openFileInput(s);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                if (fileInputStream != null)
                    localDataInputStream = new DataInputStream(fileInputStream);
                else
                    localDataInputStream = null;
            }
            else
                localDataInputStream = new DataInputStream(BitmapLoader.openStream(path.substring(0, path.length() - 4) + "_sh.bin", encrypted));
            if (localDataInputStream == null)
                return;
        }
        catch (Exception localException2)
        {
            localException2.printStackTrace();
            return;
        }
        try
        {
            // leading header value, not used
            localDataInputStream.readShort();
            this.isAnimated = (localDataInputStream.readByte() == 1);
            int j = localDataInputStream.readShort();
            this.frameNames = new String[j];
            int k = 0;
            while (k < j)
            {
                this.frameNames[k] = localDataInputStream.readUTF();
                k++;
            }
            // Frames must be loaded before positions are read, because each position is divided by
            // its frame texture's size.
            loadFrames();
            int m = localDataInputStream.readShort();
            this.frameTypes = new byte[m];
            this.frameIndices = new short[m];
            int n = 0;
            while (n < m)
            {
                this.frameTypes[n] = localDataInputStream.readByte();
                n++;
            }
            int i1 = 0;
            while (i1 < m)
            {
                this.frameIndices[i1] = localDataInputStream.readShort();
                i1++;
            }
            this.positions = new float[j][];
            int i2 = 0;
            while (i2 < j)
            {
                // Each entry is a count of shorts in groups of four (x, y, x, y) in pixels, stored
                // as fractions of the texture size: 64 on a 256-wide texture gives 0.25. A count
                // that isn't a multiple of four overruns the array, and parsing ends in the catch
                // below.
                int i3 = localDataInputStream.readShort();
                this.positions[i2] = new float[i3];
                float f1 = this.frames[i2].getWidth();
                float f2 = this.frames[i2].getHeight();
                int i4 = 0;
                while (i4 < i3)
                {
                    this.positions[i2][(i4 + 0)] = (localDataInputStream.readShort() / f1);
                    this.positions[i2][(i4 + 1)] = (localDataInputStream.readShort() / f2);
                    this.positions[i2][(i4 + 2)] = (localDataInputStream.readShort() / f1);
                    this.positions[i2][(i4 + 3)] = (localDataInputStream.readShort() / f2);
                    i4 += 4;
                }
                i2++;
            }
            localDataInputStream.close();
        }
        catch (Exception localException1)
        {
            // A parse failure closes the stream and returns before the tables are handed to the
            // clips.
            try
            {
                localDataInputStream.close();
            }
            catch (IOException localIOException)
            {
            }
            return;
        }
        try
        {
            int i5 = 0;
            // The clips share these arrays by reference; nothing is copied.
            while (i5 < this.clipCount)
            {
                this.clips[i5].version = this.version;
                this.clips[i5].sheetIds = this.frameTypes;
                this.clips[i5].pointIndexes = this.frameIndices;
                this.clips[i5].sheetTransforms = this.positions;
                this.clips[i5].hasAlpha = this.isAnimated;
                i5++;
            }
        }
        catch (Exception localException3)
        {
            localException3.printStackTrace();
        }
    }

    /**
     * The whole file is read into memory in 512-byte chunks; a read of 0 or -1 ends it. Returns
     * null when the context or path is null, or on any exception.
     */
    private byte[] readAssetBytes(Context contextx, String paramString)
    {
        byte[] result = null;
        if ((paramString != null) && (contextx != null))
        {
            try
            {
                DataInputStream istream;
                if (internalStorage)
                {
                    paramString = normalizePath(paramString);
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = contextx.openFileInput(paramString);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    if (fileInputStream != null)
                        istream = new DataInputStream(fileInputStream);
                    else
                        istream = null;
                }
                else
                {
                    istream = new DataInputStream(BitmapLoader.openStream(paramString, encrypted));
                }
                if (istream != null)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[512];
                    int len = 0;
                    do
                    {
                        len = istream.read(buf, 0, 512);
                        if (len <= 0)
                            break;
                        bos.write(buf, 0, len);
                    }
                    while (true);
                    byte[] data = bos.toByteArray();
                    bos.close();
                    istream.close();
                    return data;
                }
            }
            catch (Exception localException)
            {
                Log.d("HGB", "error when read assets file: " + paramString);
                localException.printStackTrace();
            }
        }
        else
        {
            Log.d("HGB", "path is null or mContext is null");
        }
        return result;
    }

    /**
     * The array is reversed in place and the same array is returned. The middle byte of an odd
     * length stays put: {1,2,3} becomes {3,2,1}.
     */
    private static byte[] reverseBytes(byte[] paramArrayOfByte)
    {
        int i = paramArrayOfByte.length;
        int j = i >> 1;
        int k = 0;
        while (k < j)
        {
            byte b = paramArrayOfByte[k];
            paramArrayOfByte[k] = paramArrayOfByte[(i - k - 1)];
            paramArrayOfByte[(i - k - 1)] = b;
            k++;
        }
        return paramArrayOfByte;
    }

    /**
     * The base image is loaded under its .sp name and cached under the full path. Packed files are
     * byte-reversed before decoding; others are decoded from the stream. Returns null on failure,
     * including out of memory.
     */
    private TextureResource loadNewSingleImage2(String paramString)
    {
        TextureResource result = null;
        try
        {
            String str = paramString.substring(0, paramString.lastIndexOf(".")) + ".sp";

            if (packed)
            {
                String path = rootPath + str;
                byte[] arrayOfByte = readAssetBytes(context, path);
                if (arrayOfByte == null)
                {
                    loaded = false;
                    loadFailed = true;
                    LogUtil.logError("loadNewSingleImage() failed:data is null");
                    LogUtil.logError("the mfileRoot is:" + rootPath);
                    LogUtil.logError("the name is:" + str);
                    LogUtil.logThrowable(new Exception("Can't read any data from the specified file name:" + str));
                }
                else
                {
                    if (packed)
                        arrayOfByte = reverseBytes(arrayOfByte);

                    Bitmap localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
                    TextureResource texture = new TextureResource(path);
                    texture.setBitmap(localBitmap);
                    texture.setFlipped(packed);
                    texture.setAlphaFlag(compressed);
                    texture.setMipmap(encrypted);
                    texture.setSampleSize(0);
                    TextureCache.addTexture(path, texture);
                    texture.release();
                    result = texture;
                }
            }
            else
            {
                String str1 = rootPath + str;
                DataInputStream localDataInputStream;
                if (internalStorage)
                {
                    str1 = normalizePath(str1);
                    FileInputStream localFileInputStream = null;
                    try
                    {
                        localFileInputStream = context.openFileInput(str1);
                    }
                    catch (FileNotFoundException localFileNotFoundException)
                    {
                        localFileNotFoundException.printStackTrace();
                    }
                    if (localFileInputStream != null)
                        localDataInputStream = new DataInputStream(localFileInputStream);
                    else
                        localDataInputStream = null;
                }
                else
                {
                    localDataInputStream = new DataInputStream(BitmapLoader.openStream(str1, encrypted));
                }
                if (localDataInputStream == null)
                {
                    loaded = false;
                    loadFailed = true;
                }
                else
                {
                    Bitmap localBitmap = BitmapFactory.decodeStream(localDataInputStream);
                    TextureResource texture = new TextureResource(str1);
                    texture.setBitmap(localBitmap);
                    texture.setAlphaFlag(compressed);
                    texture.setMipmap(encrypted);
                    texture.setSampleSize(0);
                    texture.setFlipped(packed);
                    TextureCache.addTexture(str1, texture);
                    texture.release();

                    localDataInputStream.close();
                    result = texture;
                }
            }
        }
        catch (Exception localException)
        {
            LogUtil.logError("FlashSprite loadNewSingleImage () has error: " + paramString);
            LogUtil.logThrowable(localException);
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
            LogUtil.reset();
        }
        return result;
    }

    /**
     * Non-positive values are ignored. Only the no-argument constructor reads the default, so
     * existing sprites keep their scale.
     */
    public static void setDefaultScale(float paramFloat1, float paramFloat2)
    {
        if ((paramFloat1 > 0.0F) && (paramFloat2 > 0.0F))
        {
            defaultScaleX = paramFloat1;
            defaultScaleY = paramFloat2;
        }
    }

    /**
     * The extra file is the sprite path without its last four characters plus _x.bin when
     * extraCount > 0, else .xbin. It holds a short count, then that many ints, one density-flag
     * word per frame image. On a parse error the flags are null.
     */
    private void loadExtraData(String paramString)
    {
        try
        {
            DataInputStream dis = null;
            if (this.internalStorage)
            {
                String str = normalizePath(paramString);
                str = str.substring(0, str.length() - 4) + (this.extraCount > 0 ? "_x.bin" : ".xbin");
                FileInputStream fis = null;
                try
                {
                    fis = this.context.openFileInput(str);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                if (fis != null)
                    dis = new DataInputStream(fis);
            }
            else
            {
                dis = new DataInputStream(BitmapLoader.openStream(paramString.substring(0, paramString.length() - 4) + (this.extraCount > 0 ? "_x.bin" : ".xbin"), this.encrypted));
            }
            if (dis != null)
            {
                try
                {
                    int i = dis.readShort();
                    this.densityFlags = new int[i];
                    int j = 0;
                    while (j < i)
                    {
                        this.densityFlags[j] = dis.readInt();
                        j++;
                    }
                    dis.close();
                }
                catch (Exception e)
                {
                    this.densityFlags = null;
                    try
                    {
                        dis.close();
                        return;
                    }
                    catch (IOException localIOException)
                    {
                        return;
                    }
                }
                // Clips share the same array.
                int k = 0;
                while (k < this.clipCount)
                {
                    this.clips[k].densityFlags = this.densityFlags;
                    k++;
                }
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }

    }

    /**
     * openFileInput rejects path separators, so both / and \ become dots: a/b\c.sp becomes
     * a.b.c.sp.
     */
    private static String normalizePath(String paramString)
    {
        if (paramString.indexOf("/") >= 0)
            paramString = paramString.replace('/', '.');
        if (paramString.indexOf("\\") >= 0)
            paramString = paramString.replace('\\', '.');
        return paramString;
    }

    /**
     * The header file is followed by partCount files named like it, with the last four characters
     * replaced by _0.bin, _1.bin and so on. These are concatenated in order into one stream that
     * holds the sprite data.
     */
    private void loadSpBinary(String paramString)
    {
        try
        {
            InputStream localObject = null;

            if (internalStorage)
            {
                paramString = normalizePath(paramString);
                try
                {
                    localObject = context.openFileInput(paramString);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                localObject = BitmapLoader.openStream(paramString, encrypted);
            }

            // When openFileInput failed the stream is null, so the first read throws and ends in
            // the generic catch with the sprite unloaded.
            DataInputStream localDataInputStream = new DataInputStream(localObject);
            // The first header byte is the part count, 0 to 255. At end of file it is -1: no parts
            // are read and the first read of the joined data then fails.
            int partCount = localDataInputStream.read();

            // The rest of the header is optional. With four or fewer bytes left, version, format,
            // density and extraCount keep their defaults.
            if (localDataInputStream.available() > 4)
            {
                this.version = localDataInputStream.readShort();
                // Flag bits are bit 6 zoomed, bits 4–5 format and bit 2 packed. For example, 0x54
                // gives zoomed, format 1, packed.
                byte headerFlags = localDataInputStream.readByte();
                this.zoomed = ((headerFlags >> 6 & 1) == 1);
                this.format = ((byte)(headerFlags >> 4 & 0x3));
                this.packed = ((headerFlags >> 2 & 0x1) == 1);
                this.density = localDataInputStream.readByte();
                // Only the low four bits are kept. extraCount only matters as zero or non-zero,
                // when naming the extra file.
                this.extraCount = ((short)(localDataInputStream.readInt() & 0xF));
            }

            localDataInputStream.close();
            localObject.close();
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream localDataOutputStream1 = new DataOutputStream(localByteArrayOutputStream);

            // the data is split over numbered part files; join them
            byte[] buffer = new byte[512];
            int k = 0;

            while (k < partCount)
            {
                if (this.internalStorage)
                {
                    String partName = normalizePath(paramString);
                    partName = partName.substring(0, partName.length() - 4) + "_" + k + ".bin";
                    try
                    {
                        localObject = context.openFileInput(partName);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    localObject = BitmapLoader.openStream(paramString.substring(0, paramString.length() - 4) + "_" + k + ".bin", encrypted);
                }

                DataInputStream localDataInputStream1 = new DataInputStream(localObject);

                while (true)
                {
                    int m = localDataInputStream1.read(buffer);
                    if (m <= 0)
                    {
                        break;
                    }
                    localDataOutputStream1.write(buffer, 0, m);
                }
                k++;
                localObject.close();
                localDataInputStream1.close();
            }

            byte[] joined = localByteArrayOutputStream.toByteArray();

            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(joined);
            localDataInputStream = new DataInputStream(localByteArrayInputStream);

            localDataOutputStream1.close();
            localByteArrayOutputStream.close();

            // Files up to version 31 may override zoomed and format from this byte, using the same
            // bit positions. A zero or negative byte (top bit set) leaves the header values.
            byte j = localDataInputStream.readByte();
            if ((j > 0) && (this.version <= 31))
            {
                this.zoomed = ((j >> 6 & 0x1) == 1);
                this.format = ((byte)(j >> 4 & 0x3));
            }
            // packed always comes from here, replacing the header bit.
            this.packed = localDataInputStream.readBoolean();
            int n = localDataInputStream.readShort();

            if (n > 0)
            {
                this.frameNames = new String[n];
                k = 0;
                while (k < n)
                {
                    this.frameNames[k] = localDataInputStream.readUTF();
                    k++;
                }
            }

            // This block of short lists is skipped: a group count, then per group a length and
            // that many shorts.
            int i1 = localDataInputStream.readShort();
            int i2 = 0;

            while (i2 < i1)
            {
                int i3 = localDataInputStream.readShort();
                int i4 = 0;
                while (i4 < i3)
                {
                    localDataInputStream.readShort();
                    i4++;
                }
                i2++;
            }

            this.clipCount = localDataInputStream.readInt();

            this.clips = new FlashSprite[this.clipCount];
            this.indexByName = new HashMap<String, Integer>();

            // Each clip name maps to an int that setClipByKey uses as the clip index. setClipByKey
            // looks names up as decimal strings, so only numeric names are reachable through it.
            int i3 = 0;
            while (i3 < this.clipCount)
            {
                String str = localDataInputStream.readUTF();
                int offset = localDataInputStream.readInt();

                this.indexByName.put(str, Integer.valueOf(offset));
                i3++;
            }

            /*point count*/
            int pointTotal = 0;

            int i = 0;
            while (i < this.clipCount)
            {
                // This is the frame count for the clip. A negative count throws in the array
                // allocations below and the load fails.
                int j1 = localDataInputStream.readInt();

                if (j1 < 0)
                {
                    System.out.println("Flash bin文件无法解释：filePath");
                }

                int[] frameStarts = new int[j1 + 1];
                this.clips[i] = new FlashSprite();
                this.clips[i].allocate(j1);

                /*for save point */
                double[][][] arrayOfDouble1 = new double[j1][][];
                float[][][] arrayOfFloat1 = new float[j1][][];
                float[][] arrayOfFloat2 = new float[j1][4];

                int[] arrayOfInt3 = new int[j1];

                short[][] arrayOfShort = new short[j1][];
                float[][] arrayOfFloat4 = new float[j1][];
                float[][] arrayOfFloat5 = new float[j1][];

                // The clip origin is subtracted from frame rectangle corners and point
                // translations, so they become relative to it.
                double xOriginValue = localDataInputStream.readFloat();
                double yOriginValue = localDataInputStream.readFloat();
               /*读取每帧点数和帧区域size*/
                for (int i11 = 0; i11 < j1; i11++)
                {
                    int pointCount = localDataInputStream.readInt();

                    frameStarts[i11] = pointTotal;
                    pointTotal += pointCount;

                    // The column count must be at least 8: column 0 is the sprite id, 1–4 are the
                    // matrix terms, 5–6 the translation and 7 the alpha. Fewer columns throw below
                    // and the load fails.
                    int columnCount = localDataInputStream.readInt();
                    arrayOfDouble1[i11] = new double[pointCount][columnCount];
                    //frame left start point
                    arrayOfFloat2[i11][0] = (float)(localDataInputStream.readFloat() - xOriginValue);
                    //frame top start point
                    arrayOfFloat2[i11][1] = (float)(localDataInputStream.readFloat() - yOriginValue);
                    // region width
                    arrayOfFloat2[i11][2] = localDataInputStream.readFloat();
                    // region height
                    arrayOfFloat2[i11][3] = localDataInputStream.readFloat();

                    for (int i13 = 0; i13 < pointCount; i13++)
                    {
                        for (int i14 = 0; i14 < columnCount; i14++)
                        {
                            arrayOfDouble1[i11][i13][i14] = localDataInputStream.readFloat();
                        }
                    }

                    arrayOfShort[i11] = new short[pointCount];
                    arrayOfFloat4[i11] = new float[pointCount];
                    arrayOfFloat5[i11] = new float[pointCount * 6];
                    int i16 = 0;

                    // Each point's six transform floats are stored as two rows [a, c, tx, b, d,
                    // ty]. They are taken from columns 1–6, which arrive in the order a, b, c, d,
                    // tx, ty. For example, columns 1..6 = 1, 0, 0, 1, 10, 20 with origin (5, 5)
                    // give [1, 0, 5, 0, 1, 15].
                    for (int i17 = 0; i17 < pointCount; i17++)
                    {
                        double[] arrayOfDouble3 = arrayOfDouble1[i11][i17];

                        arrayOfShort[i11][i17] = ((short)(int)arrayOfDouble3[0]);
                        arrayOfFloat5[i11][(i16 + 0)] = (float)arrayOfDouble3[1];
                        arrayOfFloat5[i11][(i16 + 3)] = (float)arrayOfDouble3[2];
                        arrayOfFloat5[i11][(i16 + 1)] = (float)arrayOfDouble3[3];
                        arrayOfFloat5[i11][(i16 + 4)] = (float)arrayOfDouble3[4];
                        arrayOfFloat5[i11][(i16 + 2)] = (float)(arrayOfDouble3[5] - xOriginValue);
                        arrayOfFloat5[i11][(i16 + 5)] = (float)(arrayOfDouble3[6] - yOriginValue);
                        // Translations take the default scale here only when scaleApplied is set.
                        // Otherwise the constructor applies it through setScale and it reaches the
                        // draw matrix.
                        if (scaleApplied)
                        {
                            arrayOfFloat5[i11][(i16 + 2)] *= defaultScaleX;
                            arrayOfFloat5[i11][(i16 + 5)] *= defaultScaleY;
                        }

                        i16 += 6;
                        arrayOfFloat4[i11][i17] = (float)arrayOfDouble3[7];
                    }
                    this.clips[i].setFrameColors(i11, arrayOfFloat2[i11]);
                }
                this.clips[i].densityFlags = this.densityFlags;
                // frameStarts[f] is where frame f's points begin in the flat arrays, and the last
                // entry is the end. For example, point counts 3 and 2 starting at s give s, s+3,
                // s+5.
                frameStarts[j1] = pointTotal;
                //short data read storage
                short[] srcPoint = new short[pointTotal];

                for (int i19 = 0; i19 < j1; i19++)
                {
                    System.arraycopy(arrayOfShort[i19], 0, srcPoint, frameStarts[i19], arrayOfShort[i19].length);
                }

                this.clips[i].spriteIds = srcPoint;
                this.clips[i].frameIndexes = frameStarts;
                // alpha values are only kept when some point is not fully opaque
                int i33 = 1;
                for (int i18 = 0; (i18 < j1) && (i33 != 0); i18++)
                {
                    for (float f : arrayOfFloat4[i18])
                    {
                        if (f != 1.0F)
                        {
                            i33 = 0;
                            break;
                        }
                    }
                }
                float[] alphas;
                if (i33 == 0)
                {
                    alphas = new float[pointTotal];
                    for (int i18 = 0; i18 < j1; i18++)
                    {
                        System.arraycopy(arrayOfFloat4[i18], 0, alphas, frameStarts[i18], arrayOfFloat4[i18].length);
                    }
                }
                else
                {
                    alphas = null;
                }

                this.clips[i].alphas = alphas;

                // Frame f's six-float transforms start at frameStarts[f] * 6.
                float[] arrayOfFloat8 = new float[pointTotal * 6];
                for (int i20 = 0; i20 < j1; i20++)
                {
                    System.arraycopy(arrayOfFloat5[i20], 0, arrayOfFloat8, frameStarts[i20] * 6, arrayOfFloat5[i20].length);
                }

                this.clips[i].transforms = arrayOfFloat8;
                int i22 = 0;

                while (i22 < j1)
                {
                    // Per frame there is an entry count and a column count, then four floats per
                    // entry: x and y less the origin, width, height. Only four floats are read
                    // whatever the column count says, and that count must be at least 4. A frame
                    // with no entries passes null on.
                    int i31 = localDataInputStream.readInt();

                    int i24 = localDataInputStream.readInt();

                    arrayOfInt3[i22] = i31;
                    if (i31 > 0)
                    {
                        arrayOfFloat1[i22] = new float[i31][i24];
                    }

                    for (int i26 = 0; i26 < i31; i26++)
                    {
                        arrayOfFloat1[i22][i26][0] = (float)(localDataInputStream.readFloat() - xOriginValue);
                        arrayOfFloat1[i22][i26][1] = (float)(localDataInputStream.readFloat() - yOriginValue);
                        arrayOfFloat1[i22][i26][2] = localDataInputStream.readFloat();
                        arrayOfFloat1[i22][i26][3] = localDataInputStream.readFloat();

                    }
                    this.clips[i].setFrameMatrices(i22, arrayOfFloat1[i22]);
                    i22++;
                }

                i++;
            }

            localDataInputStream.close();
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
            // Out of memory frees everything read so far and sets outOfMemory so the constructor
            // retries. File and parse errors set ioFailed instead and are not retried.
            releaseData();
            outOfMemory = true;
            loaded = false;
            LogUtil.logError("FlashSprite loadSpBinF has error: " + paramString);
            LogUtil.logThrowable(localOutOfMemoryError);
        }
        catch (FileNotFoundException localFileNotFoundException)
        {
            LogUtil.logError("FlashSprite loadSpBinF has error: " + paramString);
            LogUtil.logThrowable(localFileNotFoundException);
            localFileNotFoundException.printStackTrace();
            loaded = false;
            ioFailed = true;
        }
        catch (IOException localIOException)
        {
            LogUtil.logError("FlashSprite loadSpBinF has error: " + paramString);
            LogUtil.logThrowable(localIOException);
            localIOException.printStackTrace();
            loaded = false;
            ioFailed = true;
        }
        catch (Exception localException)
        {
            LogUtil.logError("FlashSprite loadSpBinF has error: " + paramString);
            LogUtil.logThrowable(localException);
            localException.printStackTrace();
            loaded = false;
            ioFailed = true;
        }
    }

    /**
     * There is one texture per frame name, and the index picks that frame's density flags. With no
     * names, frames is null. needsPreload makes the next draw load any texture not yet loaded.
     */
    private void loadFrames()
    {
        if (this.frameNames == null)
        {
            this.frames = null;
            return;
        }
        this.frames = new TextureResource[this.frameNames.length];
        int i = 0;
        for (; i < this.frameNames.length; i++)
            this.frames[i] = loadSingleImage2(this.frameNames[i], i);
        this.needsPreload = true;
    }

    /**
     * Clips are cleared in reverse and every frame texture is released, so the out-of-memory retry
     * starts from empty.
     */
    private void releaseData()
    {
        try
        {
            int i = this.clipCount - 1;
            while (i >= 0)
            {
                if ((this.clips != null) && (this.clips[i] != null))
                {
                    this.clips[i].clear();
                    this.clips[i] = null;
                }
                i--;
            }
            this.densityFlags = null;
            this.clips = null;
            this.bounds = null;
            this.extraBoxes = null;
            releaseFrames();
            return;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }

    private void releaseFrames()
    {
        if (this.frames != null)
        {
            int i = 0;
            while ((this.frames != null) && (i < this.frames.length))
            {
                if (this.frames[i] != null)
                    this.frames[i].release();
                i++;
            }
            this.frames = null;
        }
    }

    /**
     * This returns the axis-aligned box [minX, minY, maxX, maxY] of the current frame's rectangle
     * after flip, scale and rotation; the offset is not included. The result is cached until a
     * change sets boundsDirty, and an exception leaves the previous values.
     */
    private float[] computeBounds()
    {
        if (boundsDirty)
            try
            {
                int i = this.clips[this.currentClip].currentFrame;
                float[] arrayOfFloat1 = this.clips[this.currentClip].frameColors[i];
                float x = arrayOfFloat1[0];
                float y = arrayOfFloat1[1];
                float f6 = x + arrayOfFloat1[2];
                float f7 = y + arrayOfFloat1[3];
                double sin;
                double cos;
                // Exact values for right angles avoid trig rounding; Math.cos of 90 degrees is
                // about 6e-17, not 0.
                if (this.rotation == 0.0F)
                {
                    sin = 0.0D;
                    cos = 1.0D;
                }
                else if (this.rotation == 90.0F)
                {
                    sin = 1.0D;
                    cos = 0.0D;
                }
                else if (this.rotation == 180.0F)
                {
                    sin = 0.0D;
                    cos = -1.0D;
                }
                else if (this.rotation == 270.0F)
                {
                    sin = -1.0D;
                    cos = 0.0D;
                }
                else
                {
                    sin = Math.sin(this.rotation * 3.141592653589793D / 180.0D);
                    cos = Math.cos(this.rotation * 3.141592653589793D / 180.0D);
                }
                float signedScaleX;
                if (this.flipX)
                    signedScaleX = -this.scaleX;
                else
                    signedScaleX = this.scaleX;
                float signedScaleY;
                if (this.flipY)
                    signedScaleY = -this.scaleY;
                else
                    signedScaleY = this.scaleY;
                // Each corner is (sx*x*cos − sy*y*sin, sx*x*sin + sy*y*cos). For example,
                // rectangle (0, 0, 10, 20) at 90 degrees and scale 1 gives corners (0,0), (−20,0),
                // (−20,10), (0,10) and bounds [−20, 0, 0, 10].
                float percise1 = signedScaleX * (float)(x * cos);
                float percise2 = signedScaleX * (float)(x * sin);
                float percise3 = signedScaleX * (float)(f6 * cos);
                float percise4 = (float)(f6 * sin) * signedScaleX;
                float percise5 = signedScaleY * (float)(y * cos);
                float percise6 = (float)(y * sin) * signedScaleY;
                float percise7 = signedScaleY * (float)(cos * f7);
                float percise8 = signedScaleY * (float)(sin * f7);
                // rotated corners; corner1 ends up as the maximum, corner4 as the minimum
                float corner1X = percise1 - percise6;
                float corner1Y = percise2 + percise5;
                float corner2X = percise1 - percise8;
                float corner2Y = percise2 + percise7;
                float corner3X = percise3 - percise8;
                float corner3Y = percise7 + percise4;
                float corner4X = percise3 - percise6;
                float corner4Y = percise4 + percise5;
                if (!(corner1X > corner2X))
                {
                    if (corner1X < corner2X)
                    {
                        float tmp = corner2X;
                        corner2X = corner1X;
                        corner1X = tmp;
                    }
                    else
                    {
                        corner2X = corner1X;
                    }
                }
                if (!(corner1Y > corner2Y))
                {
                    if (corner1Y < corner2Y)
                    {
                        float tmp = corner1Y;
                        corner1Y = corner2Y;
                        corner2Y = tmp;
                    }
                    else
                    {
                        corner2Y = corner1Y;
                    }
                }
                if (!(corner2X > corner3X))
                {
                    if (corner1X < corner3X)
                    {
                        corner1X = corner3X;
                        corner3X = corner2X;
                    }
                    else
                    {
                        corner3X = corner2X;
                    }
                }
                if (!(corner2Y > corner3Y))
                {
                    if (corner1Y < corner3Y)
                    {
                        corner1Y = corner3Y;
                        corner3Y = corner2Y;
                    }
                    else
                    {
                        corner3Y = corner2Y;
                    }
                }
                if (!(corner3X > corner4X))
                {
                    if (corner1X < corner4X)
                    {
                        corner1X = corner4X;
                        corner4X = corner3X;
                    }
                    else
                    {
                        corner4X = corner3X;
                    }
                }
                if (!(corner3Y > corner4Y))
                {
                    if (corner1Y < corner4Y)
                    {
                        corner1Y = corner4Y;
                        corner4Y = corner3Y;
                    }
                    else
                    {
                        corner4Y = corner3Y;
                    }
                }
                this.bounds[0] = corner4X;
                this.bounds[1] = corner4Y;
                this.bounds[2] = corner1X;
                this.bounds[3] = corner1Y;
                this.boundsDirty = false;
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        return this.bounds;
    }

    /**
     * Drops all data and releases frame textures. Afterwards loaded is false, so setClip, setFrame
     * and draw do nothing.
     */
    public final void destroy()
    {
        try
        {
            this.loaded = false;
            for (int i = this.clipCount - 1; i >= 0; i--)
                if ((this.clips != null) && (this.clips[i] != null))
                {
                    this.clips[i].clear();
                    this.clips[i] = null;
                }
            this.positions = null;
            this.frameTypes = null;
            this.frameIndices = null;
            this.densityFlags = null;
            this.clips = null;
            this.bounds = null;
            this.extraBoxes = null;
            releaseFrames();
            this.frames = null;
            this.matrix = null;
            this.indexByName = null;
            this.frameNames = null;
            this.context = null;
            this.rootPath = null;
            return;
        }
        catch (Exception localException)
        {
            LogUtil.logError("FlashSprite onDestroy () has error: ");
            LogUtil.logThrowable(localException);
            localException.printStackTrace();
        }
    }

    public final void setAlpha(float paramFloat)
    {
        this.alpha = paramFloat;
    }

    /**
     * Signs are dropped, so mirroring only happens through flipX and flipY. Dirty flags are set
     * only when a value changes.
     */
    public final void setScale(float paramFloat1, float paramFloat2)
    {
        if (paramFloat1 < 0.0F)
            paramFloat1 = -paramFloat1;
        if (paramFloat2 < 0.0F)
            paramFloat2 = -paramFloat2;
        if ((paramFloat1 != this.scaleX) || (paramFloat2 != this.scaleY))
        {
            this.scaleX = paramFloat1;
            this.scaleY = paramFloat2;
            this.matrixDirty = true;
            this.boundsDirty = true;
            this.layoutDirty = true;
        }
    }

    /**
     * This shares the source's frame textures, acquiring each once for this copy, and shares
     * frameNames, densityFlags and indexByName by reference. Clips, bounds, extra boxes (8 floats
     * each) and the matrix are copied. The source must have bounds and non-null frame entries. The
     * copy ends by restarting the current clip at frame 0.
     */
    public final synchronized void copyFrom(FlashSprite2 source)
    {
        TextureResource[] arrayOfTextureResource1 = source.frames;
        if (arrayOfTextureResource1 != null)
        {
            this.frames = new TextureResource[arrayOfTextureResource1.length];

            int k = 0;
            while (k < this.frames.length)
            {
                this.frames[k] = arrayOfTextureResource1[k];
                this.frames[k].acquire();
                k++;
            }
        }
        else
        {
            this.frames = arrayOfTextureResource1;
        }

        this.context = source.context;
        this.rootPath = source.rootPath;
        this.internalStorage = source.internalStorage;
        this.encrypted = source.encrypted;

        this.frameNames = source.frameNames;
        this.fileName = source.fileName;
        this.densityFlags = source.densityFlags;

        this.version = source.version;
        this.extraCount = source.extraCount;
        this.blendMode = source.blendMode;
        this.indexByName = source.indexByName;
        this.packed = source.packed;
        this.zoomed = source.zoomed;
        this.format = source.format;
        this.lastClip = source.lastClip;
        this.lastFrame = source.lastFrame;

        this.clipCount = source.clipCount;
        this.clips = new FlashSprite[this.clipCount];

        int j = this.clipCount - 1;
        while (j >= 0)
        {
            this.clips[j] = new FlashSprite();
            this.clips[j].copyFrom(source.clips[j]);
            j--;
        }

        this.currentClip = source.currentClip;
        this.bounds = new float[4];
        System.arraycopy(source.bounds, 0, this.bounds, 0, 4);

        float[][] arrayOfFloat = source.extraBoxes;
        if (arrayOfFloat != null)
        {
            int i = arrayOfFloat.length;
            this.extraBoxes = new float[i][];
            int m = i - 1;
            while (m >= 0)
            {
                if (arrayOfFloat[m] != null)
                {
                    this.extraBoxes[m] = new float[8];
                    System.arraycopy(arrayOfFloat[m], 0, this.extraBoxes[m], 0, 8);
                }
                m--;
            }
        }

        this.timeBased = source.timeBased;
        this.frameIntervalMs = source.frameIntervalMs;
        this.lastFrameTime = source.lastFrameTime;
        this.frameDelay = source.frameDelay;
        this.framesLeft = source.framesLeft;

        if (source.matrix != null)
        {
            this.matrix = new Matrix(source.matrix);
        }
        else
        {
            this.matrix = new Matrix();
        }
        this.matrixDirty = source.matrixDirty;
        this.layoutDirty = source.layoutDirty;
        this.boundsDirty = source.boundsDirty;
        this.flipX = source.flipX;
        this.flipY = source.flipY;
        this.rotation = source.rotation;
        this.opacity = source.opacity;
        // This goes through setScale, so dirty flags are set only if the scale differs from this
        // instance's own.
        setScale(source.scaleX, source.scaleY);
        this.offsetX = source.offsetX;
        this.offsetY = source.offsetY;
        this.visible = true;
        this.loaded = true;

        setClip(this.currentClip);
    }

    /**
     * Returns false when not loaded or when n is outside 0..clipCount-1. Otherwise the clip
     * restarts at frame 0 and the timer or frame countdown restarts.
     */
    public final boolean setClip(int n)
    {
        if ((!this.loaded) || (n < 0) || (n >= this.clipCount) || (this.clips == null))
            return false;
        this.currentClip = n;

        this.clips[n].setFrame(0);

        if (this.timeBased)
            this.lastFrameTime = System.currentTimeMillis();
        else
            this.framesLeft = this.frameDelay;

        this.matrixDirty = true;
        this.boundsDirty = true;
        this.layoutDirty = true;


        return true;
    }

    /**
     * Call once per tick. In time mode at most one frame moves per call and the timer restarts at
     * now, so a 120 ms gap with a 50 ms interval still moves one frame. In count mode a frame
     * moves every frameDelay calls; 3 means every third call. Bounds are marked dirty on every
     * call, and exceptions are swallowed.
     */
    public final void advance()
    {
        try
        {
            if (loaded)
            {
                if (timeBased)
                {
                    long l = System.currentTimeMillis();
                    if (l - lastFrameTime >= frameIntervalMs)
                    {
                        clips[currentClip].nextFrame();
                        lastFrameTime = l;
                    }
                }
                else
                {
                    framesLeft = (-1 + framesLeft);
                    if (framesLeft <= 0)
                    {
                        clips[currentClip].nextFrame();
                        framesLeft = frameDelay;
                    }
                }
                boundsDirty = true;
                layoutDirty = true;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The value is clamped to 0..1. NaN fails both tests and is stored as is.
     */
    public final void setOpacity(float paramFloat)
    {
        if (paramFloat >= 1.0F)
        {
            this.opacity = 1.0F;
            return;
        }
        if (paramFloat <= 0.0F)
        {
            this.opacity = 0.0F;
            return;
        }
        this.opacity = paramFloat;
    }

    /**
     * Offsets go to the clip at draw time and are not part of the matrix or bounds, so no dirty
     * flag is set.
     */
    public final void setOffset(float paramFloat1, float paramFloat2)
    {
        if ((paramFloat1 != this.offsetX) || (paramFloat2 != this.offsetY))
        {
            this.offsetX = paramFloat1;
            this.offsetY = paramFloat2;
        }
    }

    /**
     * The key is looked up as its decimal string (7 as "7"), and the stored value is the clip
     * index.
     */
    public final boolean setClipByKey(int paramInt)
    {
        String str = String.valueOf(paramInt);
        boolean result = false;

        if ((this.loaded) && (this.indexByName != null) && (this.indexByName.containsKey(str)))
        {
            result = setClip(this.indexByName.get(str).intValue());
            return result;
        }

        return result;
    }

    /*绘制单个帧*/
    public final void draw()
    {
        float f1 = this.offsetX;
        float f2 = this.offsetY;
        if ((!this.loaded) || (!this.visible))
            return;
        // The matrix is scale (negative for flips) then rotation in degrees about the origin.
        // Offsets are applied by the clip, not here.
        if (this.matrixDirty)
        {
            this.matrix.reset();
            this.matrix.setScale(this.flipX ? -this.scaleX : this.scaleX, this.flipY ? -this.scaleY : this.scaleY);

            this.matrix.postRotate(this.rotation);
            this.matrixDirty = false;
        }
        // Negative scale reverses triangle winding, so culling is off during the draw. It is
        // switched on afterwards regardless of its previous state.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        try
        {
            clips[currentClip].draw(frames, matrix, opacity, f1, f2, alpha, blendMode);

            // After the first draw, textures that are neither loaded nor failed are loaded once.
            if ((needsPreload) && (frames != null))
            {
                TextureResource[] arrayOfTexture = frames;
                int i = arrayOfTexture.length;
                int paramInt = 0;
                while (paramInt < i)
                {
                    TextureResource localTexture = arrayOfTexture[paramInt];
                    if ((!localTexture.isFailed()) && (!localTexture.isLoaded()))
                        localTexture.load();
                    paramInt++;
                }
                needsPreload = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    public final void setFrame(int paramInt)
    {
        if (!this.loaded)
            return;

        //first set this frame
        this.clips[this.currentClip].setFrame(paramInt);

        if (this.timeBased)
            this.lastFrameTime = System.currentTimeMillis();
        else
            this.framesLeft = this.frameDelay;

        this.matrixDirty = true;
        this.boundsDirty = true;
        this.layoutDirty = true;
    }

    public final int getClipCount()
    {
        return this.clipCount;
    }

    public final int getCurrentClip()
    {
        return this.currentClip;
    }

    /**
     * Returns -1 when there are no clips.
     */
    public final int getFrameCount()
    {
        if (this.clipCount <= 0)
            return -1;
        return this.clips[this.currentClip].getFrameCount();
    }

    public final boolean isLastFrame()
    {
        if (!this.loaded)
            return false;
        int i = 0;
        if (this.loaded)
            i = this.clips[this.currentClip].getCurrentFrame();
        if (i == -1 + this.clips[this.currentClip].getFrameCount())
            return true;
        return false;
    }

    /**
     * Width is truncated to four decimals; 10.123456 gives 10.1234.
     */
    public final float getWidth()
    {
        float[] arrayOfFloat = computeBounds();
        return round4((double) arrayOfFloat[2] - arrayOfFloat[0]);
    }

    /**
     * Both edges are rounded up before subtracting: minY −0.5 and maxY 10.2 give 0 and 11, so the
     * height is 11.
     */
    public final float getHeight()
    {
        float[] arrayOfFloat = computeBounds();
        return round4(Math.ceil(arrayOfFloat[3]) - Math.ceil(arrayOfFloat[1]));
    }

    public final void setAdditiveBlend()
    {
        this.blendMode = 22;
    }

    public final float getOffsetX()
    {
        return this.offsetX;
    }

    public final float getOffsetY()
    {
        return this.offsetY;
    }

    public final float getAlpha()
    {
        return this.alpha;
    }

    public final boolean isLoaded()
    {
        return this.loaded;
    }
}
