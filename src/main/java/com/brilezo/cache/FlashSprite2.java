/*
 * Loads a multi-clip sprite animation from a set of binary files and their image textures, then
 * steps it and draws it with face culling turned off. The loading constructor runs the steps in a
 * fixed order: loadSpBinary joins the numbered part files and builds one FlashSprite per clip,
 * loadExtraData reads the per-texture density flags, and then either loadFrames or loadShapeData
 * fetches the textures, ending with computeBounds. A texture is taken from TextureCache when a
 * live entry exists; otherwise it is decoded from storage, and screens with a shorter side under
 * 720 first try ldpi_ or mdpi_ variants. After loading, setClip, setFrame and advance move the
 * current clip's frame, and draw renders it with a Matrix rebuilt only when needed; dirty flags
 * make the matrix and bounds recompute only after a change. The loaded flag gates most public
 * methods, and copyFrom and destroy acquire and release the shared textures.
 */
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
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * setClip, setClipByKey, advance, draw, setFrame and isLastFrame return early or return false
 * while loaded is false, which any failed load step or destroy leaves in place.
 */
@SuppressLint("WrongCall")
public final class FlashSprite2
{

    /**
     * Static and shared by every instance; passed to setAlphaFlag on each texture this class
     * decodes.
     */
    private static boolean compressed = false;

    /**
     * Applied by the no-argument constructor through setScale while scaleApplied is false, or
     * multiplied into the point translations in loadSpBinary when it is true; changed through
     * setDefaultScale.
     */
    protected static float defaultScaleX = 1.0F;

    protected static float defaultScaleY = 1.0F;

    /**
     * Chooses which of the two uses of the default scale applies: false makes each constructor
     * call setScale with it, true makes loadSpBinary scale the translation slots of each point
     * instead.
     */
    private static boolean scaleApplied = false;

    protected static Paint paint;

    /**
     * Maps each clip name read from the binary to the int stored beside it; setClipByKey passes
     * that int to setClip as a clip index, and copies share this map by reference.
     */
    private HashMap<String, Integer> indexByName;

    /**
     * Set by loadFrames so that the next draw calls load() on each texture that is neither loaded
     * nor failed; draw clears it afterwards.
     */
    private boolean needsPreload;

    /**
     * When true, loadNewSingleImage2 reads the whole image file, reverses its bytes before
     * decoding and marks the texture flipped. It is set from bit 2 of the header flags, then
     * overwritten by the boolean in the joined data.
     */
    protected boolean packed;

    /**
     * Plays the role of packed for the density variants in loadZoomImage; it comes from bit 6 of
     * the header flags, and for version 31 or lower it may be set again from the joined data.
     */
    protected boolean zoomed;

    /**
     * A two-bit value from bits 4 and 5 of the flags, so 0 to 3; the constructor skips the extra
     * data for older files on smaller screens only when it equals 2.
     */
    protected byte format;

    /**
     * Header byte that forces density variants: 1 or 3 selects ldpi_ names on screens under 480,
     * and 2 or 3 selects mdpi_ names on screens under 720, whatever densityFlags says.
     */
    protected byte density;

    /**
     * Below 32, the texture names come from the joined data and loadFrames loads them; from 32 up,
     * they come from the _sh.bin file through loadShapeData and the extra flags file becomes
     * mandatory.
     */
    protected short version;

    /**
     * The low four bits of a header int, 0 to 15; only whether it is above zero matters here,
     * which chooses the _x.bin name over the .xbin name.
     */
    protected short extraCount;

    /**
     * Read from the _sh.bin file as a byte equal to 1 and handed to each clip as hasAlpha.
     */
    protected boolean isAnimated;

    /**
     * Per-texture lists of rectangles from the _sh.bin file, four values each, divided by that
     * texture's width and height so they are relative to the texture size; each clip shares them.
     */
    protected float[][] positions;

    /**
     * One type byte per entry from the _sh.bin file, shared with the clips as sheetIds;
     * frameIndices holds the matching short per entry and is shared as pointIndexes.
     */
    protected byte[] frameTypes;

    protected short[] frameIndices;

    /**
     * One int per texture index from the extra file; bits 28 to 31 and bits 24 to 27 decide
     * whether ldpi_ and mdpi_ variants are tried. It is null when the file is absent or
     * unreadable, and it is shared with each clip.
     */
    protected int[] densityFlags;

    final int baseIndex;

    final int stepIndex;

    /**
     * Image names parallel to frames; index i here matches index i of frames and of densityFlags.
     */
    protected String[] frameNames;

    /**
     * Textures for frameNames, filled by loadFrames and released by releaseFrames; a slot is null
     * when its load failed, and draw passes the whole array to the current clip.
     */
    protected TextureResource[] frames;

    /**
     * One FlashSprite per clip, built by loadSpBinary; currentClip indexes into it.
     */
    protected FlashSprite[] clips;

    /**
     * Cached result of computeBounds: slots 0 and 1 hold one corner and slots 2 and 3 the other;
     * the values are valid while boundsDirty is false.
     */
    protected float[] bounds;

    private boolean boundsDirty;

    /**
     * Rows of eight floats that copyFrom copies row by row; null rows stay null.
     */
    protected float[][] extraBoxes;

    private boolean layoutDirty;

    /**
     * Number of clips read from the binary; the clip loops use it rather than clips.length.
     */
    protected int clipCount;

    protected int currentClip;

    /**
     * Chooses how advance paces frames: true goes by wall-clock time with frameIntervalMs, false
     * goes by counting calls with frameDelay.
     */
    protected boolean timeBased;

    /**
     * Minimum number of milliseconds between frame steps in time mode, 50 by default.
     */
    protected long frameIntervalMs;

    /**
     * Time of the last frame step, or of the last clip or frame change, in time mode.
     */
    protected long lastFrameTime;

    /**
     * Number of advance calls per frame step in count mode; framesLeft counts down from it and is
     * refilled after each step.
     */
    protected int frameDelay;

    protected int framesLeft;

    /**
     * Each load step clears this on failure, and later steps check it and are skipped, so it tells
     * callers whether the sprite is usable.
     */
    protected boolean loaded;

    /**
     * Passed unchanged to the clip's draw next to opacity; unlike opacity, it is never clamped.
     */
    private float alpha;

    /**
     * Blend value passed to the clip's draw: 2 by default, 22 after setAdditiveBlend.
     */
    protected int blendMode;

    /**
     * Signed scale followed by rotation, used by draw; it is rebuilt only after setScale, setClip
     * or setFrame set matrixDirty.
     */
    protected Matrix matrix;

    protected boolean matrixDirty;

    protected boolean flipX;

    protected boolean flipY;

    /**
     * In degrees; computeBounds uses exact sine and cosine values for 0, 90, 180 and 270.
     */
    protected float rotation;

    protected float scaleX;

    protected float scaleY;

    /**
     * draw reads these on every call, so changing them needs no dirty flag.
     */
    private float offsetX;

    private float offsetY;

    protected boolean visible;

    /**
     * Clamped to the range 0 to 1 by setOpacity and passed to the clip's draw.
     */
    protected float opacity;

    private int lastClip;

    private int lastFrame;

    /**
     * loadFailed marks a failed image load and ioFailed a failed binary read; code that sets
     * either one also clears loaded.
     */
    private boolean loadFailed;

    private boolean ioFailed;

    protected Context context;

    /**
     * When true, files are opened with Context.openFileInput under a name flattened by
     * normalizePath; otherwise they are opened through BitmapLoader.openStream.
     */
    protected boolean internalStorage;

    /**
     * Passed to BitmapLoader.openStream and to setMipmap on each texture decoded here.
     */
    protected boolean encrypted;

    protected String rootPath;

    protected String fileName;

    /**
     * Set by loadSpBinary when it runs out of memory, which makes the constructor free memory and
     * load again.
     */
    private boolean outOfMemory;

    static
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Leaves an empty sprite marked loaded, with no clips, ready for copyFrom; because clipCount
     * is 0, setClip refuses every index until clips exist.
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
        // The sprite starts out loaded; the loading constructor clears this flag on any failure.
        loaded = true;
        loadFailed = false;
        ioFailed = false;
        frames = null;
        // setScale compares with the 1.0 values set above, so the dirty flags change only when the
        // default scale differs from 1.
        if (!scaleApplied)
            setScale(defaultScaleX, defaultScaleY);
    }

    /**
     * Runs each load step in turn, and each step is guarded by loaded, so the first failure skips
     * the rest; callers must check isLoaded afterwards. The path used everywhere is rootPath
     * followed directly by fileName.
     */
    public FlashSprite2(Context context, String rootPath, String fileName, boolean encrypted)
    {
        this();
        this.context = context;
        lastFrame = 0;
        internalStorage = false;
        this.encrypted = encrypted;
        this.rootPath = rootPath;
        this.fileName = fileName;
        this.rootPath = rootPath;
        // fileName must end in a four-character extension: loadSpBinary, loadExtraData and
        // loadShapeData cut the last four characters to build the part, extra and shape file
        // names.
        loadSpBinary(rootPath + fileName);
        if (outOfMemory)
        {
            // free memory and retry once after running out of memory
            int i = 0;
            // Since ++i < 10, the body runs nine times, which adds about 900 ms of sleeping to the
            // collections; interrupts are ignored.
            while (++i < 10)
            {
                System.gc();
                System.runFinalization();
                System.gc();
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                }
            }
            outOfMemory = false;
            // releaseData dropped the bounds and the failure cleared loaded; the retry starts
            // from the state this() left.
            bounds = new float[4];
            loaded = true;
            // A second OutOfMemoryError leaves outOfMemory set and loaded false, and no further
            // attempt follows.
            loadSpBinary(rootPath + fileName);
        }
        // The extra flags are read for version 32 and up, and for older files on screens whose
        // shorter side is under 720 unless format is 2. Example: a version 20 file with format 1
        // on a 540 screen reads them, while the same file on a 1080 screen skips them and
        // densityFlags stays null.
        if ((loaded) && ((version >= 32) || ((AppState.minScreenSide < 720) && (format != 2))))
        {
            loadExtraData(rootPath + fileName);
            // From version 32 the flags are required, so a missing or unreadable extra file fails
            // the whole load here.
            if (version >= 32)
                loaded = densityFlags != null;
        }
        if (loaded)
        {
            // loadShapeData calls loadFrames itself after it reads the names from the _sh.bin
            // file.
            if (version < 32)
                loadFrames();
            else
                loadShapeData(rootPath, fileName);
        }
        // Fills bounds for the current frame of clip 0, because currentClip is still 0 at this
        // point.
        if (loaded)
            computeBounds();
    }

    /**
     * Backs getWidth and getHeight.
     */
    private static float round4(double value)
    {
        // new BigDecimal(double) keeps the exact binary value, so 0.3 (stored as
        // 0.29999999999999998...) truncates to 0.2999, and a negative value such as -1.23456
        // truncates toward zero to -1.2345.
        BigDecimal decimal = new BigDecimal(value);
        // ROUND_DOWN truncates toward zero: 12.34567 becomes 12.3456.
        decimal = decimal.setScale(4, RoundingMode.DOWN);
        return decimal.floatValue();
    }

    /**
     * Returns an ldpi_ or mdpi_ variant texture: a live cache entry is acquired and returned;
     * otherwise the file is read, decoded, added to TextureCache and returned. zoomed chooses
     * between reading the whole file with its bytes reversed and decoding straight from the
     * stream. Returns null on any failure.
     */
    private TextureResource loadZoomImage(String imageName)
    {
        TextureResource texture = null;
        try
        {
            String name = imageName;
            // Replaces the extension with .sp, so mdpi_hero.png becomes mdpi_hero.sp;
            // loadSingleImage2 already passes .sp names, so the cache key checked below equals the
            // path the texture is stored under.
            if (!imageName.endsWith(".sp"))
                name = imageName.substring(0, imageName.lastIndexOf(".")) + ".sp";
            if (TextureCache.containsTexture(rootPath + imageName))
            {
                TextureResource newTexture = TextureCache.getTexture(rootPath + imageName);
                // A released entry is not reused; execution goes on to decode the file again.
                if ((!newTexture.isReleased()) && ((newTexture instanceof TextureResource)))
                {
                    newTexture.acquire();
                    return newTexture;
                }
            }
            if (zoomed)
            {
                String path = rootPath + name;
                byte[] data = readAssetBytes(context, path);
                if (data == null)
                {
                    // Missing data clears loaded and sets loadFailed on top of returning null.
                    loaded = false;
                    loadFailed = true;
                    LogUtil.logError("loadNewZoomImage() failed:data is null");
                    LogUtil.logError("the mfileRoot is:" + rootPath);
                    LogUtil.logError("the name is:" + name);
                    LogUtil.logThrowable(new Exception("Can't read any data from the specified file name:" + name));
                }
                else
                {
                    // reverseBytes reorders the stored bytes in place so BitmapFactory gets them
                    // in decodable order.
                    byte[] rawData = reverseBytes(data);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                    texture = new TextureResource(path);
                    texture.setBitmap(bitmap);
                    texture.setFlipped(zoomed);
                    texture.setAlphaFlag(compressed);
                    texture.setMipmap(encrypted);
                    texture.setSampleSize(0);

                    TextureCache.addTexture(path, texture);
                    texture.release();
                    return texture;
                }
            }
            else
            {
                DataInputStream dis;
                String path = rootPath + name;
                // openFileInput accepts only a plain file name, so the path is flattened first.
                if (internalStorage)
                {
                    path = normalizePath(path);
                    FileInputStream fis = null;
                    try
                    {
                        fis = context.openFileInput(path);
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
                    dis = new DataInputStream(BitmapLoader.openStream(path, encrypted));
                }

                // A missing internal file clears loaded and returns null through the end of the
                // method.
                if (dis == null)
                {
                    loaded = false;
                    loadFailed = true;
                }
                else
                {
                    Bitmap bitmap = BitmapFactory.decodeStream(dis);
                    texture = new TextureResource(path);
                    texture.setBitmap(bitmap);
                    texture.setAlphaFlag(compressed);
                    texture.setMipmap(encrypted);
                    texture.setSampleSize(0);
                    texture.setFlipped(zoomed);

                    TextureCache.addTexture(path, texture);

                    texture.release();

                    dis.close();
                    return texture;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, a failed decode included, is logged and ends in null without changing
            // loaded.
            LogUtil.logError("FlashSprite loadNewZoomImage () has error: " + imageName);
            LogUtil.logThrowable(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the texture for texture index frameIndex. On screens under 720 it first tries
     * density variants chosen by density and densityFlags, then the cache entry for the plain .sp
     * name, then a fresh load through loadNewSingleImage2. It is synchronized on the sprite.
     */
    private synchronized TextureResource loadSingleImage2(String imageName, int frameIndex)
    {
        TextureResource result = null;
        // imageName must contain a dot; without one, substring throws outside any try here and the
        // exception propagates to the caller.
        String substring = imageName.substring(0, imageName.lastIndexOf(".")) + ".sp";
        TextureResource fallback;
        // This frame's density flags, 0 when the extra file gave none for it.
        boolean hasFlags = (densityFlags != null) && (frameIndex < densityFlags.length);
        int flags = hasFlags ? densityFlags[frameIndex] : 0;
        // on smaller screens prefer the low/medium density variants
        if (((densityFlags != null) || (density != 0)) && (AppState.minScreenSide < 720))
        {
            // Shorter side from 480 to 719: only mdpi_ is tried. Density 2 or 3 forces the
            // attempt; otherwise bits 24 to 27 of the flags must equal 1, so 0x01000000 qualifies
            // and 0x02000000 does not.
            if ((AppState.minScreenSide >= 480) && (hasFlags || (density != 0)))
            {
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
                // Shorter side under 480: ldpi_ is tried first, then mdpi_. The & 0xF is needed
                // because >> on an int copies the sign bit: flags 0xF0000000 give -1 after the
                // shift and 15 after the mask, while 0x10000000 gives 1 and selects ldpi_.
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
            // The cache key is the .sp path without a density prefix; an absent or released entry
            // leads to a fresh decode.
            if (!TextureCache.containsTexture(rootPath + substring))
                return loadNewSingleImage2(imageName);
            result = TextureCache.getTexture(rootPath + substring);
            if ((result.isReleased()) || (!(result instanceof TextureResource)))
                return loadNewSingleImage2(imageName);
        }
        catch (Exception e)
        {
            result = fallback;
            error = e;
        }
        if (error == null)
        {
            try
            {
                // A cache hit is acquired before it is returned; releaseFrames later releases it.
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
        // Reached only after an exception; the sprite is marked failed and result may be null.
        loaded = false;
        loadFailed = true;
        return result;
    }

    /**
     * Reads the _sh.bin companion used from version 32: a flag byte, the texture names, the entry
     * types and indices, and per-texture rectangles, then hands the arrays to each clip. A missing
     * file returns quietly, leaving frames null and loaded unchanged.
     */
    private void loadShapeData(String root, String name)
    {
        DataInputStream dis;
        try
        {
            String prefixedName = name;
            // Makes the same density choice as loadSingleImage2 but uses density only: under 480
            // with density 1 or 3 the name gets ldpi_, otherwise under 720 with density 2 or 3 it
            // gets mdpi_; density 2 on a 400 screen therefore gets mdpi_.
            if ((AppState.minScreenSide < 480) && ((density == 1) || (density == 3)))
                prefixedName = "ldpi_" + name;
            else if ((AppState.minScreenSide < 720) && ((density == 2) || (density == 3)))
                prefixedName = "mdpi_" + name;
            String path = root + prefixedName;
            if (internalStorage)
            {
                String normalized = normalizePath(path);
                // Cuts four characters and appends _sh.bin, so hero.bin becomes hero_sh.bin.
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
                    dis = new DataInputStream(fileInputStream);
                else
                    dis = null;
            }
            else
                dis = new DataInputStream(BitmapLoader.openStream(path.substring(0, path.length() - 4) + "_sh.bin", encrypted));
            if (dis == null)
                return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        try
        {
            // leading header value, not used
            dis.readShort();
            this.isAnimated = (dis.readByte() == 1);
            // The counts are signed shorts, so a value above 32767 reads as negative and the
            // allocation throws into the catch below.
            int frameCount = dis.readShort();
            this.frameNames = new String[frameCount];
            int nameIndex = 0;
            while (nameIndex < frameCount)
            {
                this.frameNames[nameIndex] = dis.readUTF();
                nameIndex++;
            }
            // The textures must be loaded before the rectangles are read, because each rectangle
            // is divided by its texture's width and height.
            loadFrames();
            int typeCount = dis.readShort();
            this.frameTypes = new byte[typeCount];
            this.frameIndices = new short[typeCount];
            int type = 0;
            while (type < typeCount)
            {
                this.frameTypes[type] = dis.readByte();
                type++;
            }
            int index = 0;
            while (index < typeCount)
            {
                this.frameIndices[index] = dis.readShort();
                index++;
            }
            this.positions = new float[frameCount][];
            int frame = 0;
            while (frame < frameCount)
            {
                // valueCount must be a multiple of four, since each step of the inner loop
                // consumes four shorts. Example: for a 256 by 128 texture, the shorts 64, 32, 128,
                // 64 are stored as 0.25, 0.25, 0.5, 0.5.
                int valueCount = dis.readShort();
                this.positions[frame] = new float[valueCount];
                // A null texture throws here, and the catch ends the parse before any clip
                // receives the shape data.
                float width = this.frames[frame].getWidth();
                float height = this.frames[frame].getHeight();
                int value = 0;
                while (value < valueCount)
                {
                    this.positions[frame][(value + 0)] = (dis.readShort() / width);
                    this.positions[frame][(value + 1)] = (dis.readShort() / height);
                    this.positions[frame][(value + 2)] = (dis.readShort() / width);
                    this.positions[frame][(value + 3)] = (dis.readShort() / height);
                    value += 4;
                }
                frame++;
            }
            dis.close();
        }
        catch (Exception e)
        {
            // The partial arrays stay on this sprite, the clips do not get them, and loaded is
            // left as it was.
            try
            {
                dis.close();
            }
            catch (IOException ignored)
            {
            }
            return;
        }
        try
        {
            // The clips share these arrays by reference; none of them is copied.
            int clip = 0;
            while (clip < this.clipCount)
            {
                this.clips[clip].version = this.version;
                this.clips[clip].sheetIds = this.frameTypes;
                this.clips[clip].pointIndexes = this.frameIndices;
                this.clips[clip].sheetTransforms = this.positions;
                this.clips[clip].hasAlpha = this.isAnimated;
                clip++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole file into memory in 512-byte chunks. Returns null when path or context is
     * null, when an internal file is missing, or when any read fails.
     */
    private byte[] readAssetBytes(Context context, String path)
    {
        byte[] result = null;
        if ((path != null) && (context != null))
        {
            try
            {
                DataInputStream istream;
                if (internalStorage)
                {
                    path = normalizePath(path);
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = context.openFileInput(path);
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
                    istream = new DataInputStream(BitmapLoader.openStream(path, encrypted));
                }
                if (istream != null)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[512];
                    int len = 0;
                    do
                    {
                        len = istream.read(buf, 0, 512);
                        // read returns -1 at end of stream; a 0 would also end the loop.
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
            catch (Exception e)
            {
                Log.d("HGB", "error when read assets file: " + path);
                e.printStackTrace();
            }
        }
        else
        {
            Log.d("HGB", "path is null or mContext is null");
        }
        return result;
    }

    /**
     * Reverses the bytes in place and returns the same array: with five bytes 1, 2, 3, 4, 5, half
     * is 2, so two swaps give 5, 4, 3, 2, 1 and the middle byte stays put. An empty or one-byte
     * array comes back unchanged.
     */
    private static byte[] reverseBytes(byte[] data)
    {
        int length = data.length;
        int half = length >> 1;
        int i = 0;
        while (i < half)
        {
            byte tmp = data[i];
            data[i] = data[(length - i - 1)];
            data[(length - i - 1)] = tmp;
            i++;
        }
        return data;
    }

    /**
     * Decodes the plain .sp texture for imageName and registers it in TextureCache under its path.
     * Returns null on failure; a missing file also clears loaded, while an exception is only
     * logged.
     */
    private TextureResource loadNewSingleImage2(String imageName)
    {
        TextureResource result = null;
        try
        {
            String spName = imageName.substring(0, imageName.lastIndexOf(".")) + ".sp";

            if (packed)
            {
                String path = rootPath + spName;
                byte[] data = readAssetBytes(context, path);
                if (data == null)
                {
                    loaded = false;
                    loadFailed = true;
                    LogUtil.logError("loadNewSingleImage() failed:data is null");
                    LogUtil.logError("the mfileRoot is:" + rootPath);
                    LogUtil.logError("the name is:" + spName);
                    LogUtil.logThrowable(new Exception("Can't read any data from the specified file name:" + spName));
                }
                else
                {
                    if (packed)
                        data = reverseBytes(data);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    TextureResource texture = new TextureResource(path);
                    texture.setBitmap(bitmap);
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
                String path = rootPath + spName;
                DataInputStream dis;
                if (internalStorage)
                {
                    path = normalizePath(path);
                    FileInputStream fis = null;
                    try
                    {
                        fis = context.openFileInput(path);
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
                    dis = new DataInputStream(BitmapLoader.openStream(path, encrypted));
                }
                if (dis == null)
                {
                    loaded = false;
                    loadFailed = true;
                }
                else
                {
                    Bitmap bitmap = BitmapFactory.decodeStream(dis);
                    TextureResource texture = new TextureResource(path);
                    texture.setBitmap(bitmap);
                    texture.setAlphaFlag(compressed);
                    texture.setMipmap(encrypted);
                    texture.setSampleSize(0);
                    texture.setFlipped(packed);
                    TextureCache.addTexture(path, texture);
                    texture.release();

                    dis.close();
                    result = texture;
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.logError("FlashSprite loadNewSingleImage () has error: " + imageName);
            LogUtil.logThrowable(e);
        }
        catch (OutOfMemoryError oom)
        {
            // Running out of memory during the decode calls LogUtil.reset and returns null without
            // clearing loaded.
            LogUtil.reset();
        }
        return result;
    }

    /**
     * Non-positive values are ignored, so (0, 2) leaves both defaults unchanged. New values affect
     * only sprites built afterwards and, while scaleApplied is set, translations parsed
     * afterwards.
     */
    public static void setDefaultScale(float scaleX, float scaleY)
    {
        if ((scaleX > 0.0F) && (scaleY > 0.0F))
        {
            defaultScaleX = scaleX;
            defaultScaleY = scaleY;
        }
    }

    /**
     * Reads the density flags: a short count followed by that many ints, then gives the array to
     * each clip. A missing or unreadable file leaves densityFlags null without clearing loaded;
     * the constructor decides whether that fails the load.
     */
    private void loadExtraData(String path)
    {
        try
        {
            DataInputStream dis = null;
            if (this.internalStorage)
            {
                String name = normalizePath(path);
                // For a path hero.bin, an extraCount above zero selects hero_x.bin and otherwise
                // hero.xbin.
                name = name.substring(0, name.length() - 4) + (this.extraCount > 0 ? "_x.bin" : ".xbin");
                FileInputStream fis = null;
                try
                {
                    fis = this.context.openFileInput(name);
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
                dis = new DataInputStream(BitmapLoader.openStream(path.substring(0, path.length() - 4) + (this.extraCount > 0 ? "_x.bin" : ".xbin"), this.encrypted));
            }
            if (dis != null)
            {
                try
                {
                    int count = dis.readShort();
                    this.densityFlags = new int[count];
                    int index = 0;
                    while (index < count)
                    {
                        this.densityFlags[index] = dis.readInt();
                        index++;
                    }
                    dis.close();
                }
                catch (Exception e)
                {
                    // A partly read file is discarded whole, and the method returns before the
                    // clip loop, so clips never see half-filled flags.
                    this.densityFlags = null;
                    try
                    {
                        dis.close();
                        return;
                    }
                    catch (IOException ignored)
                    {
                        return;
                    }
                }
                int clip = 0;
                // Needed because loadSpBinary ran first and gave the clips the flags array while
                // it was still null.
                while (clip < this.clipCount)
                {
                    this.clips[clip].densityFlags = this.densityFlags;
                    clip++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Turns both kinds of separator into dots so the result is a plain file name for
     * Context.openFileInput; a/b\c.sp becomes a.b.c.sp.
     */
    private static String normalizePath(String path)
    {
        if (path.indexOf("/") >= 0)
            path = path.replace('/', '.');
        if (path.indexOf("\\") >= 0)
            path = path.replace('\\', '.');
        return path;
    }

    /**
     * Parses the sprite description. The main file holds only a header; the body is split across
     * part files named after the main name minus four characters plus _0.bin, _1.bin and so on,
     * and they are joined in index order before parsing. Any failure clears loaded; running out of
     * memory also frees what was built and sets outOfMemory.
     */
    private void loadSpBinary(String path)
    {
        try
        {
            InputStream in = null;

            if (internalStorage)
            {
                path = normalizePath(path);
                try
                {
                    in = context.openFileInput(path);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                in = BitmapLoader.openStream(path, encrypted);
            }

            DataInputStream dis = new DataInputStream(in);
            // The first byte is the part count, 0 to 255; at end of stream read returns -1 and the
            // join loop does not run.
            int partCount = dis.read();

            // The rest of the header is optional; without it version keeps its current value,
            // which is 0 on a first load, so the older rules apply.
            if (dis.available() > 4)
            {
                this.version = dis.readShort();
                // Example: flags 0x54, binary 0101 0100, give zoomed true from bit 6, format 1
                // from bits 4 and 5, and packed true from bit 2.
                byte headerFlags = dis.readByte();
                this.zoomed = ((headerFlags >> 6 & 1) == 1);
                this.format = ((byte)(headerFlags >> 4 & 0x3));
                this.packed = ((headerFlags >> 2 & 0x1) == 1);
                this.density = dis.readByte();
                this.extraCount = ((short)(dis.readInt() & 0xF));
            }

            dis.close();
            in.close();
            ByteArrayOutputStream joinedBytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(joinedBytes);

            // the data is split over numbered part files; join them
            byte[] buffer = new byte[512];
            int part = 0;

            while (part < partCount)
            {
                if (this.internalStorage)
                {
                    String partName = normalizePath(path);
                    // Three parts of hero.bin are hero_0.bin, hero_1.bin and hero_2.bin, appended
                    // in that order.
                    partName = partName.substring(0, partName.length() - 4) + "_" + part + ".bin";
                    try
                    {
                        in = context.openFileInput(partName);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    in = BitmapLoader.openStream(path.substring(0, path.length() - 4) + "_" + part + ".bin", encrypted);
                }

                DataInputStream partStream = new DataInputStream(in);

                while (true)
                {
                    int read = partStream.read(buffer);
                    if (read <= 0)
                    {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                part++;
                in.close();
                partStream.close();
            }

            byte[] joined = joinedBytes.toByteArray();

            ByteArrayInputStream joinedStream = new ByteArrayInputStream(joined);
            dis = new DataInputStream(joinedStream);

            out.close();
            joinedBytes.close();

            // The body flags override the header only for version 31 or lower and only when the
            // byte is positive; because the byte is signed, any value with bit 7 set is excluded.
            byte flags = dis.readByte();
            if ((flags > 0) && (this.version <= 31))
            {
                this.zoomed = ((flags >> 6 & 0x1) == 1);
                this.format = ((byte)(flags >> 4 & 0x3));
            }
            // packed is always overwritten here, whatever the header said.
            this.packed = dis.readBoolean();
            int nameCount = dis.readShort();

            // With no names, frameNames stays null and loadFrames then leaves frames null.
            if (nameCount > 0)
            {
                this.frameNames = new String[nameCount];
                int nameIndex = 0;
                while (nameIndex < nameCount)
                {
                    this.frameNames[nameIndex] = dis.readUTF();
                    nameIndex++;
                }
            }

            int groupCount = dis.readShort();
            int group = 0;

            // Each group is a short count followed by that many shorts, all read and discarded.
            while (group < groupCount)
            {
                int shortCount = dis.readShort();
                int s = 0;
                while (s < shortCount)
                {
                    dis.readShort();
                    s++;
                }
                group++;
            }

            this.clipCount = dis.readInt();

            this.clips = new FlashSprite[this.clipCount];
            this.indexByName = new HashMap<String, Integer>();

            int clipIndex = 0;
            while (clipIndex < this.clipCount)
            {
                String clipName = dis.readUTF();
                // setClipByKey later uses this int as the clip index.
                int offset = dis.readInt();

                this.indexByName.put(clipName, offset);
                clipIndex++;
            }

            /*point count*/
            int pointTotal = 0;

            // pointTotal is declared outside the clip loop, so it keeps counting across clips:
            // each clip's frameStarts carry on from the previous total, and its arrays are sized
            // to that running total. Example: clip 0 with frames of 3 and 2 points gets
            // frameStarts 0, 3, 5; a clip 1 with one frame of 4 points gets 5, 9 and arrays of 9
            // entries.
            int clip = 0;
            while (clip < this.clipCount)
            {
                int frameCount = dis.readInt();

                // A negative count is only printed; the allocations below then throw, and the
                // generic catch fails the load.
                if (frameCount < 0)
                {
                    System.out.println("Flash bin文件无法解释：filePath");
                }

                int[] frameStarts = new int[frameCount + 1];
                this.clips[clip] = new FlashSprite();
                this.clips[clip].allocate(frameCount);

                /*for save point */
                double[][][] pointValues = new double[frameCount][][];
                float[][][] frameBoxes = new float[frameCount][][];
                float[][] frameRects = new float[frameCount][4];

                int[] boxCounts = new int[frameCount];

                short[][] frameSpriteIds = new short[frameCount][];
                float[][] frameAlphas = new float[frameCount][];
                float[][] frameTransforms = new float[frameCount][];

                // The clip origin is subtracted from every frame rectangle, point translation and
                // box corner, so all of them are relative to it.
                double xOriginValue = dis.readFloat();
                double yOriginValue = dis.readFloat();
               /*读取每帧点数和帧区域size*/
                for (int frame = 0; frame < frameCount; frame++)
                {
                    int pointCount = dis.readInt();

                    frameStarts[frame] = pointTotal;
                    pointTotal += pointCount;

                    // columnCount must be at least 8, because values[0] to values[7] are used
                    // below; any extra columns are read and ignored.
                    int columnCount = dis.readInt();
                    pointValues[frame] = new double[pointCount][columnCount];
                    //frame left start point
                    frameRects[frame][0] = (float)(dis.readFloat() - xOriginValue);
                    //frame top start point
                    frameRects[frame][1] = (float)(dis.readFloat() - yOriginValue);
                    // region width
                    frameRects[frame][2] = dis.readFloat();
                    // region height
                    frameRects[frame][3] = dis.readFloat();

                    for (int point = 0; point < pointCount; point++)
                    {
                        for (int column = 0; column < columnCount; column++)
                        {
                            pointValues[frame][point][column] = dis.readFloat();
                        }
                    }

                    frameSpriteIds[frame] = new short[pointCount];
                    frameAlphas[frame] = new float[pointCount];
                    frameTransforms[frame] = new float[pointCount * 6];
                    int transformIndex = 0;

                    for (int point = 0; point < pointCount; point++)
                    {
                        double[] values = pointValues[frame][point];

                        // values 1 to 4 go to slots 0, 3, 1 and 4, giving six floats per point as
                        // two rows of three with origin-relative translations in slots 2 and 5.
                        // Example: values 7, 1, 0, 0, 1, 15, 25, 0.5 with origin (10, 20) give id
                        // 7, transform 1, 0, 5, 0, 1, 5 and alpha 0.5.
                        frameSpriteIds[frame][point] = ((short)(int)values[0]);
                        frameTransforms[frame][(transformIndex + 0)] = (float)values[1];
                        frameTransforms[frame][(transformIndex + 3)] = (float)values[2];
                        frameTransforms[frame][(transformIndex + 1)] = (float)values[3];
                        frameTransforms[frame][(transformIndex + 4)] = (float)values[4];
                        frameTransforms[frame][(transformIndex + 2)] = (float)(values[5] - xOriginValue);
                        frameTransforms[frame][(transformIndex + 5)] = (float)(values[6] - yOriginValue);
                        if (scaleApplied)
                        {
                            frameTransforms[frame][(transformIndex + 2)] *= defaultScaleX;
                            frameTransforms[frame][(transformIndex + 5)] *= defaultScaleY;
                        }

                        transformIndex += 6;
                        frameAlphas[frame][point] = (float)values[7];
                    }
                    this.clips[clip].setFrameRect(frame, frameRects[frame]);
                }
                this.clips[clip].densityFlags = this.densityFlags;
                // The extra end entry lets frame f's points run from frameStarts[f] up to
                // frameStarts[f+1].
                frameStarts[frameCount] = pointTotal;
                //short data read storage
                short[] srcPoint = new short[pointTotal];

                for (int frame = 0; frame < frameCount; frame++)
                {
                    System.arraycopy(frameSpriteIds[frame], 0, srcPoint, frameStarts[frame], frameSpriteIds[frame].length);
                }

                this.clips[clip].spriteIds = srcPoint;
                this.clips[clip].frameIndexes = frameStarts;
                // alpha values are only kept when some point is not fully opaque
                int opaque = 1;
                for (int frame = 0; (frame < frameCount) && (opaque != 0); frame++)
                {
                    for (float f : frameAlphas[frame])
                    {
                        if (f != 1.0F)
                        {
                            opaque = 0;
                            break;
                        }
                    }
                }
                float[] alphas;
                if (opaque == 0)
                {
                    alphas = new float[pointTotal];
                    for (int frame = 0; frame < frameCount; frame++)
                    {
                        System.arraycopy(frameAlphas[frame], 0, alphas, frameStarts[frame], frameAlphas[frame].length);
                    }
                }
                else
                {
                    alphas = null;
                }

                // Null means every point had an alpha of exactly 1.
                this.clips[clip].alphas = alphas;

                float[] transforms = new float[pointTotal * 6];
                for (int frame = 0; frame < frameCount; frame++)
                {
                    // Each point uses six slots, so the frame offsets are multiplied by six.
                    System.arraycopy(frameTransforms[frame], 0, transforms, frameStarts[frame] * 6, frameTransforms[frame].length);
                }

                this.clips[clip].transforms = transforms;
                int frame = 0;

                while (frame < frameCount)
                {
                    // Exactly four floats per box are read whatever boxColumns says; a boxColumns
                    // below 4 makes the writes throw, and columns beyond 4 stay zero.
                    int boxCount = dis.readInt();

                    int boxColumns = dis.readInt();

                    boxCounts[frame] = boxCount;
                    // With no boxes, the frame's entry stays null and setFrameBoxes receives null.
                    if (boxCount > 0)
                    {
                        frameBoxes[frame] = new float[boxCount][boxColumns];
                    }

                    for (int box = 0; box < boxCount; box++)
                    {
                        frameBoxes[frame][box][0] = (float)(dis.readFloat() - xOriginValue);
                        frameBoxes[frame][box][1] = (float)(dis.readFloat() - yOriginValue);
                        frameBoxes[frame][box][2] = dis.readFloat();
                        frameBoxes[frame][box][3] = dis.readFloat();

                    }
                    this.clips[clip].setFrameBoxes(frame, frameBoxes[frame]);
                    frame++;
                }

                clip++;
            }

            dis.close();
        }
        catch (OutOfMemoryError oom)
        {
            // Frees the partial clips and textures so the constructor's second attempt has memory
            // to work with.
            releaseData();
            outOfMemory = true;
            loaded = false;
            LogUtil.logError("FlashSprite loadSpBinF has error: " + path);
            LogUtil.logThrowable(oom);
        }
        catch (FileNotFoundException e)
        {
            LogUtil.logError("FlashSprite loadSpBinF has error: " + path);
            LogUtil.logThrowable(e);
            e.printStackTrace();
            loaded = false;
            ioFailed = true;
        }
        catch (IOException e)
        {
            LogUtil.logError("FlashSprite loadSpBinF has error: " + path);
            LogUtil.logThrowable(e);
            e.printStackTrace();
            loaded = false;
            ioFailed = true;
        }
        catch (Exception e)
        {
            LogUtil.logError("FlashSprite loadSpBinF has error: " + path);
            LogUtil.logThrowable(e);
            e.printStackTrace();
            loaded = false;
            ioFailed = true;
        }
    }

    /**
     * Fills frames in frameNames order, one texture at a time, and flags the next draw to preload
     * them. A failed texture leaves a null slot and may clear loaded, but the loop still loads the
     * remaining textures.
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
     * Drops the clips, flags, bounds, boxes and textures but keeps the context, paths, names and
     * key map, which the constructor's second load needs; errors are only printed.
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
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases each non-null texture once and drops the array, so a second call does nothing.
     */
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
     * Recomputes only while boundsDirty is set, using the current clip's current frame rectangle:
     * its four corners are scaled, with flips negating the scale, rotated by rotation degrees and
     * compared into bounds. On an exception the old bounds stay and the flag stays set; after
     * destroy it returns null.
     */
    private float[] computeBounds()
    {
        if (boundsDirty)
            try
            {
                int frame = this.clips[this.currentClip].currentFrame;
                float[] rect = this.clips[this.currentClip].frameRects[frame];
                float x = rect[0];
                float y = rect[1];
                float right = x + rect[2];
                float bottom = y + rect[3];
                double sin;
                double cos;
                // The four right angles use exact values because, for example, Math.cos of 90
                // degrees in radians gives about 6e-17 instead of 0.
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
                float xCos = signedScaleX * (float)(x * cos);
                float xSin = signedScaleX * (float)(x * sin);
                float rightCos = signedScaleX * (float)(right * cos);
                float rightSin = (float)(right * sin) * signedScaleX;
                float yCos = signedScaleY * (float)(y * cos);
                float ySin = (float)(y * sin) * signedScaleY;
                float bottomCos = signedScaleY * (float)(cos * bottom);
                float bottomSin = signedScaleY * (float)(sin * bottom);
                // rotated corners; corner1 ends up as the maximum, corner4 as the minimum
                float corner1X = xCos - ySin;
                float corner1Y = xSin + yCos;
                float corner2X = xCos - bottomSin;
                float corner2Y = xSin + bottomCos;
                float corner3X = rightCos - bottomSin;
                float corner3Y = bottomCos + rightSin;
                float corner4X = rightCos - ySin;
                float corner4Y = rightSin + yCos;
                // Example: rotation 0, scale 1 and rect -10, -20, 30, 40 give corners (-10,-20),
                // (-10,20), (20,20) and (20,-20); the comparisons below leave bounds at -10, -20,
                // 20, 20, so getWidth returns 30 and getHeight 40.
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
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return this.bounds;
    }

    /**
     * Releases the textures, clears the clips and shared arrays and drops the context and paths;
     * with loaded false, draw, advance, setClip and setFrame do nothing afterwards. Each step
     * checks for null, so a second call does no harm.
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
        catch (Exception e)
        {
            LogUtil.logError("FlashSprite onDestroy () has error: ");
            LogUtil.logThrowable(e);
            e.printStackTrace();
        }
    }

    /**
     * Stored without clamping, unlike setOpacity.
     */
    public final void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    /**
     * Negative values are taken as their magnitude, so mirroring needs flipX and flipY. Equal
     * values change nothing; any other value marks the matrix and bounds for rebuilding.
     */
    public final void setScale(float scaleX, float scaleY)
    {
        if (scaleX < 0.0F)
            scaleX = -scaleX;
        if (scaleY < 0.0F)
            scaleY = -scaleY;
        if ((scaleX != this.scaleX) || (scaleY != this.scaleY))
        {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.matrixDirty = true;
            this.boundsDirty = true;
            this.layoutDirty = true;
        }
    }

    /**
     * Makes this sprite show the same animation as source: the textures are shared and each is
     * acquired once more, each clip gets a new FlashSprite filled by its copyFrom, and the name,
     * flag and key tables are shared by reference. Every slot of source.frames must be non-null
     * and source.bounds must exist, so source must not have been destroyed.
     */
    public final synchronized void copyFrom(FlashSprite2 source)
    {
        TextureResource[] sourceFrames = source.frames;
        if (sourceFrames != null)
        {
            this.frames = new TextureResource[sourceFrames.length];

            int k = 0;
            while (k < this.frames.length)
            {
                this.frames[k] = sourceFrames[k];
                this.frames[k].acquire();
                k++;
            }
        }
        else
        {
            this.frames = sourceFrames;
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

        float[][] sourceBoxes = source.extraBoxes;
        if (sourceBoxes != null)
        {
            int count = sourceBoxes.length;
            this.extraBoxes = new float[count][];
            int m = count - 1;
            while (m >= 0)
            {
                if (sourceBoxes[m] != null)
                {
                    // Each non-null row must hold at least eight floats; exactly eight are copied.
                    this.extraBoxes[m] = new float[8];
                    System.arraycopy(sourceBoxes[m], 0, this.extraBoxes[m], 0, 8);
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
        // Going through setScale marks the matrix and bounds dirty only if the scale differs from
        // this sprite's current one.
        setScale(source.scaleX, source.scaleY);
        this.offsetX = source.offsetX;
        this.offsetY = source.offsetY;
        this.visible = true;
        this.loaded = true;

        // Restarts the current clip at frame 0 and resets the frame timing, so the copy does not
        // carry on from source's frame.
        setClip(this.currentClip);
    }

    /**
     * Switches to clip n and restarts it at frame 0; returns false without any change when the
     * sprite is not loaded or n lies outside 0 to clipCount-1. The frame timer restarts as well:
     * time mode records the current time and count mode refills framesLeft.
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
     * Meant to be called once per tick. Time mode steps when at least frameIntervalMs has passed:
     * with 50 ms and the last step at 1000, a call at 1049 does nothing and one at 1050 steps; a
     * long pause still gives one step per call. Count mode steps every frameDelay calls. Bounds
     * are marked dirty on every call, and exceptions are swallowed.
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
                    framesLeft--;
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
     * Clamps to the range 0 to 1, so 1.5 stores 1 and -0.2 stores 0; NaN passes both tests and is
     * stored as it is.
     */
    public final void setOpacity(float opacity)
    {
        if (opacity >= 1.0F)
        {
            this.opacity = 1.0F;
            return;
        }
        if (opacity <= 0.0F)
        {
            this.opacity = 0.0F;
            return;
        }
        this.opacity = opacity;
    }

    public final void setOffset(float offsetX, float offsetY)
    {
        if ((offsetX != this.offsetX) || (offsetY != this.offsetY))
        {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    /**
     * Looks the key up by its decimal text, so 12 becomes "12" and matches only a clip whose name
     * in the binary is that number. Returns false when the sprite is not loaded or the name is
     * absent; otherwise returns setClip's result.
     */
    public final boolean setClipByKey(int key)
    {
        String name = String.valueOf(key);
        boolean result = false;

        if ((this.loaded) && (this.indexByName != null) && (this.indexByName.containsKey(name)))
        {
            result = setClip(this.indexByName.get(name));
            return result;
        }

        return result;
    }

    /*绘制单个帧*/
    public final void draw()
    {
        float offsetX = this.offsetX;
        float offsetY = this.offsetY;
        if ((!this.loaded) || (!this.visible))
            return;
        // postRotate applies the rotation after the signed scale, the same order computeBounds
        // uses.
        if (this.matrixDirty)
        {
            this.matrix.reset();
            this.matrix.setScale(this.flipX ? -this.scaleX : this.scaleX, this.flipY ? -this.scaleY : this.scaleY);

            this.matrix.postRotate(this.rotation);
            this.matrixDirty = false;
        }
        // Culling is off while the clip draws, so triangles show whichever way they wind,
        // including after a negative flip scale; it is switched on afterwards even if it was off
        // before.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        try
        {
            clips[currentClip].draw(frames, matrix, opacity, offsetX, offsetY, alpha, blendMode);

            // Runs on the first draw after loadFrames and only once per load; textures that are
            // already loaded or marked failed are skipped.
            if ((needsPreload) && (frames != null))
            {
                TextureResource[] textures = frames;
                int count = textures.length;
                int t = 0;
                while (t < count)
                {
                    TextureResource texture = textures[t];
                    if ((!texture.isFailed()) && (!texture.isLoaded()))
                        texture.load();
                    t++;
                }
                needsPreload = false;
            }
        }
        catch (Exception e)
        {
            // An exception inside the clip draw skips the preload, and culling is still turned
            // back on below.
            e.printStackTrace();
        }
        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    /**
     * Unlike setClip, this does no range check: the frame number goes straight to the clip, and
     * then the frame timer restarts.
     */
    public final void setFrame(int frame)
    {
        if (!this.loaded)
            return;

        //first set this frame
        this.clips[this.currentClip].setFrame(frame);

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

    /**
     * True when the current clip's frame equals its frame count minus one, such as frame 9 of 10.
     */
    public final boolean isLastFrame()
    {
        if (!this.loaded)
            return false;
        int frame = 0;
        if (this.loaded)
            frame = this.clips[this.currentClip].getCurrentFrame();
        if (frame == this.clips[this.currentClip].getFrameCount() - 1)
            return true;
        return false;
    }

    /**
     * Width truncated to four decimals by round4, with no rounding of the edges.
     */
    public final float getWidth()
    {
        float[] bounds = computeBounds();
        return round4((double) bounds[2] - bounds[0]);
    }

    /**
     * Each edge is rounded up before subtracting: top -20.5 and bottom 19.2 become -20 and 20,
     * giving a height of 40.
     */
    public final float getHeight()
    {
        float[] bounds = computeBounds();
        return round4(Math.ceil(bounds[3]) - Math.ceil(bounds[1]));
    }

    /**
     * Takes effect on the next draw, which passes blendMode to the clip.
     */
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

    /**
     * False after construction means a load step failed; false later means destroy has run.
     */
    public final boolean isLoaded()
    {
        return this.loaded;
    }
}
