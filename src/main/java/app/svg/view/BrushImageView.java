/*
 * Shows one bitmap element of an animated scene whose image can come from a loaded source, a
 * cached bitmap, frames decoded in the background, a mask or a paint brush. inflate reads the XML
 * attributes and resolves src. It then loads through loadBitmap, or defers loading to an srcid
 * animated value or an srcExp expression. Afterwards it builds a MaskLayerView or a Brush from the
 * tag where child parsing stopped. draw picks a source in a fixed priority: a frame decoded on the
 * loader thread by setSource, then the brush layer, then drawContent's mask, xfermode composite or
 * plain bitmap. Touch callbacks feed the brush path only after setBrushPaint has created it.
 */
package app.svg.view;

import expression.AnimatedValue;
import expression.Expression;
import element.Draggable;
import engine.Engine;
import graphics.XfermodeFactory;
import listeners.BitmapSource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class BrushImageView extends AnimatedElement implements Expression.ExpressionListener, Draggable {
    /**
     * Source created by loadBitmap from resolvedSrc; getBitmap uses it when no cachedBitmap is
     * set, and draw takes the brush branch only when both this and brush are non-null.
     */
    public BitmapSource drawable;
    /**
     * Last bitmap drawContent drew without xfermode; it is redrawn while getBitmap returns null,
     * so the element does not go blank between loads, unless that bitmap has been recycled.
     */
    public Bitmap lastBitmap;
    public String resolvedSrc;
    /**
     * Load mode passed to engine.createSource by loadBitmap.
     */
    public int forceLoad;
    public HandlerThread loaderThread;
    public Handler loaderHandler;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public String src;
    public String xfermode;
    public Paint paint;
    public Brush brush;
    /**
     * Touch position of the previous event, used by onTouchMove's 3 px jitter test.
     */
    public float lastX;
    public float lastY;
    public Path path;
    /**
     * x and y captured in setBrushPaint; touch points are shifted by them into brush-bitmap
     * coordinates.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Mutable ARGB_8888 bitmap given to BitmapFactory as inBitmap through decodeOptions, so
     * setSource's frame decodes reuse its memory.
     */
    public Bitmap decodedBitmap;
    public BitmapFactory.Options decodeOptions;
    public MaskLayerView mask;
    /**
     * While true, setSource ignores new frames.
     */
    public boolean sourceLocked;
    /**
     * Latest frame decoded on the loader thread; it is written and read only while holding this
     * view's lock, and draw draws it ahead of every other source.
     */
    public Bitmap loadedBitmap;
    /**
     * Bitmap set by setSourceBitmap; when non-null, getBitmap returns it ahead of drawable.
     */
    public Bitmap cachedBitmap;

    public BrushImageView(Engine e) {
        super(e);
        this.lastBitmap = null;
        this.paint = null;
        this.forceLoad = 3;
    }

    // Destination rect shifted by the current offsets.
    private Rect getRect() {
        // With destRect (0, 0, 100, 50) and x = 10, y = 20 the result is (10, 20, 110, 70); each
        // edge is truncated to int after adding.
        Rect result = new Rect(this.destRect);
        float ox = this.x.getValue();
        float oy = this.y.getValue();
        result.left = (int) (result.left + ox);
        result.top = (int) (result.top + oy);
        result.right = (int) (result.right + ox);
        result.bottom = (int) (result.bottom + oy);
        return result;
    }

    @Override
    public void setNumericAttr(String name, float value) {
        if (name == null) {
            return;
        }
        if (name.equals("srcid")) {
            // Inserts "_<id>" before the file extension of src, or at its end when it has none.
            int index = this.src.lastIndexOf('.');
            if (index < 0) {
                index = this.src.length();
            }
            // For src "clock.png" and value 3.7 the cast gives 3 and resolvedSrc becomes
            // "clock_3.png"; for src "clock" it becomes "clock_3".
            this.resolvedSrc = this.src.substring(0, index) + "_" + ((int) value) + this.src.substring(index);
            loadBitmap();
            return;
        }
        // Any other attribute is handled by AnimatedElement.
        super.setNumericAttr(name, value);
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public boolean acceptsTouch(float x, float y) {
        return true;
    }

    @Override
    public void onTouchStart(float x, float y) {
        // Points are shifted by the offsets captured in setBrushPaint so
        // the stroke lines up with the brush bitmap.
        if (this.brush != null && getVisibility() == VISIBLE) {
            this.lastX = x;
            this.lastY = y;
            this.path.moveTo(x - this.offsetX, y - this.offsetY);
        }
    }

    @Override
    public void onTouchMove(float x, float y) {
        if (this.brush != null && getVisibility() == VISIBLE) {
            // lastX and lastY are updated on every move, so the 3 px threshold compares against
            // the previous event, not against the last point added to the path; invalidate runs
            // either way so the brush layer redraws.
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            if (dx > 3.0f || dy > 3.0f) {
                this.path.lineTo(x - this.offsetX, y - this.offsetY);
            }
            this.lastX = x;
            this.lastY = y;
            invalidate();
        }
    }

    @Override
    public void onTouchCancel(float x, float y) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onTouchEnd(float x, float y) {
        if (this.brush != null && getVisibility() == VISIBLE) {
            // Only the brush is told the stroke ended; the path keeps its points.
            this.brush.end();
        }
    }

    // Reports the first layout pass to the engine listener once, when viewlistener="1".
    public final void setViewListener(String viewListener) {
        try {
            // Only the exact value "1" registers the listener; null or any other value leaves
            // none.
            if (!TextUtils.isEmpty(viewListener) && "1".equals(viewListener)) {
                this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (BrushImageView.this.engine != null && BrushImageView.this.engine.listener != null) {
                                Map<String, String> event = new HashMap();
                                if (!TextUtils.isEmpty(BrushImageView.this.name)) {
                                    event.put("name", BrushImageView.this.name);
                                }
                                event.put("type", "onGlobalLayout");
                                BrushImageView.this.engine.listener.onEvent(BrushImageView.this, event);
                                // Removing itself after the first report makes it one-shot; while
                                // the engine or its listener is null it stays registered and fires
                                // again on later layouts.
                                BrushImageView.this.getViewTreeObserver().removeOnGlobalLayoutListener(BrushImageView.this.layoutListener);
                                BrushImageView.this.layoutListener = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isXfermodeActive() {
        // Compositing needs both a parent group, whose images form the backdrop, and a non-empty
        // mode; setTranslationX and setTranslationY also consult this.
        return this.parentGroup != null && !TextUtils.isEmpty(this.xfermode);
    }

    public final void drawContent(Canvas canvas) {
        // A mask overrides every other path: it is redrawn on each call and its result is
        // stretched into destRect with no paint, so alpha set through onSetAlpha does not apply to
        // it.
        if (this.mask != null) {
            this.mask.drawMask();
            canvas.drawBitmap(this.mask.getMaskedBitmap(), null, this.destRect, null);
            return;
        }
        Bitmap bitmap = getBitmap();
        if (isXfermodeActive()) {
            drawWithXfermode(canvas, bitmap);
        } else if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, this.destRect, this.paint);
            this.lastBitmap = bitmap;
        } else if (this.lastBitmap != null && !this.lastBitmap.isRecycled()) {
            canvas.drawBitmap(this.lastBitmap, null, this.destRect, this.paint);
        }
    }

    // Draws the group's images into a layer, then composites this bitmap over them with the xfermode.
    public final void drawWithXfermode(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null) {
            // The layer covers the whole engine area and takes this.paint, so the paint's alpha
            // applies to the finished composite when it is restored; paint is non-null here
            // because inflate creates it whenever xfermode is non-empty.
            int saved = canvas.saveLayer(0.0f, 0.0f, Engine.width, Engine.height, this.paint, Canvas.ALL_SAVE_FLAG);
            if (this.parentGroup != null && this.parentGroup.getImages().size() > 0) {
                // Each image of the group, drawn at its own offset rect with no paint, forms the
                // destination that the mode combines this bitmap with.
                for (BrushImageView image : this.parentGroup.getImages()) {
                    Bitmap imageBitmap = image.getBitmap();
                    Rect rect = image.getRect();
                    if (imageBitmap != null) {
                        canvas.drawBitmap(imageBitmap, null, rect, null);
                    }
                }
            }
            if (!TextUtils.isEmpty(this.xfermode)) {
                this.paint.setXfermode(XfermodeFactory.create(this.xfermode));
            }
            canvas.drawBitmap(bitmap, null, getRect(), this.paint);
            // Cleared right away so the shared paint, also used by the plain draw paths, carries
            // no mode into later draws.
            this.paint.setXfermode(null);
            // Restoring to saved merges the layer back onto the canvas.
            canvas.restoreToCount(saved);
        }
    }

    public boolean inflate(XmlPullParser parser, String endTag) {
        parseCommonAttributes(parser);
        try {
            this.src = parser.getAttributeValue(null, "src");
            setViewListener(parser.getAttributeValue(null, "viewlistener"));
            this.xfermode = parser.getAttributeValue(null, "xfermode");
            if (!TextUtils.isEmpty(this.xfermode)) {
                this.paint = new Paint();
                this.paint.setAntiAlias(true);
            }
            if (this.src != null) {
                // An '@' prefix names a value resolved through the engine resolver; an empty src
                // makes charAt throw, and inflate returns false through the catch.
                if (this.src.charAt(0) == '@') {
                    this.src = this.engine.resolver.resolve(this.src.substring(1));
                }
                String srcid = parser.getAttributeValue(null, "srcid");
                if (srcid != null) {
                    // With srcid nothing is loaded here; loading happens when setNumericAttr
                    // receives "srcid".
                    new AnimatedValue(this.engine, "srcid", srcid, 0.0f, this, false);
                } else if (!parseSource(parser)) {
                    return false;
                }
            } else {
                String srcExp = parser.getAttributeValue(null, "srcExp");
                if (srcExp != null) {
                    // Without src, no image is loaded during inflate; setResolvedSource is the
                    // path that loads one.
                    new Expression(this.engine, srcExp, this);
                }
            }
            String forceLoad = parser.getAttributeValue(null, "forceLoad");
            // A value that does not parse as an integer keeps the default of 3.
            if (!TextUtils.isEmpty(forceLoad)) {
                try {
                    this.forceLoad = Integer.parseInt(forceLoad);
                } catch (Throwable e) {
                }
            }
            // Child parsing leaves the parser on the tag where it stopped, and that tag's name
            // chooses a Mask layer, a Paint brush or neither.
            if (!parseChildren(parser, endTag)) {
                return false;
            }
            if (parser.getName().equals("Mask")) {
                this.mask = new MaskLayerView(this.engine, this);
                if (this.mask.inflate(parser, "Mask")) {
                    return true;
                }
                return false;
            } else if (!parser.getName().equals("Paint")) {
                return true;
            } else {
                if (parseBrush(parser)) {
                    return true;
                }
                return false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    @Override
    public void reset() {
    }

    public void setSourceBitmap(String resolvedSrc, Bitmap bitmap) {
        this.src = resolvedSrc;
        this.cachedBitmap = bitmap;
        invalidate();
    }

    public final boolean parseBrush(XmlPullParser parser) {
        Brush brush = new Brush(this.engine);
        if (brush.inflate(parser)) {
            // attach and init run before setBrushPaint, which creates the path and captures the
            // offsets the touch handlers need.
            brush.attach(this);
            brush.init();
            setBrushPaint(brush);
            return true;
        }
        return false;
    }

    public final boolean parseSource(XmlPullParser parser) {
        this.resolvedSrc = this.src;
        if (loadBitmap()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when createSource or the size lookup throws; an Exception is dropped silently,
     * other Throwables are printed. Size is taken from the source only while width or height is
     * still zero, so an explicit size is kept.
     */
    public boolean loadBitmap() {
        try {
            this.drawable = this.engine.createSource(this.resolvedSrc, this, this.forceLoad);
            if (this.width.getValue() == 0.0f || this.height.getValue() == 0.0f) {
                setSize(this.drawable.getWidth(), this.drawable.getHeight());
            }
            invalidate();
            return true;
        } catch (Exception e) {
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    @Override
    public void setResolvedSource(String resolvedSrc) {
        this.resolvedSrc = resolvedSrc;
        loadBitmap();
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            synchronized (this) {
                // Read and drawn under the lock the loader thread holds while decoding, so a frame
                // is never drawn while it is being replaced.
                Bitmap localBitmap = this.loadedBitmap;
                if (localBitmap != null) {
                    canvas.drawBitmap(localBitmap, null, this.destRect, this.paint);
                    return;
                }
            }
            if (this.drawable != null || this.cachedBitmap != null) {
                // Without a drawable, or without a brush, normal content drawing applies; the
                // brush branch needs both.
                if (this.drawable == null || this.brush == null) {
                    drawContent(canvas);
                    return;
                }
                // A finished brush is recycled and dropped, and the view is hidden.
                if (this.brush.isFinished()) {
                    this.brush.recycle();
                    this.brush = null;
                    setVisibility(GONE);
                } else {
                    // The whole path is stroked again into the brush bitmap on each draw, and that
                    // bitmap is drawn at the canvas origin, not at destRect.
                    this.brush.getCanvas().drawPath(this.path, this.brush.getPaint());
                    canvas.drawBitmap(this.brush.getBitmap(), 0.0f, 0.0f, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null while neither a source is loaded nor a cached bitmap was set through setSourceBitmap.
     */
    public Bitmap getBitmap() {
        if (this.cachedBitmap != null) {
            return this.cachedBitmap;
        }
        return this.drawable == null ? null : this.drawable.getBitmap();
    }

    public String getSrc() {
        return this.src;
    }

    public String getXfermode() {
        return this.xfermode;
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // On KitKat and older, returning false leaves alpha to the View framework.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
        }
        // Clamped to 0..255, so 300 becomes 255 and -5 becomes 0; the lazily created paint is then
        // shared by every draw path that uses this.paint.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        this.paint.setAlpha(alpha);
        return true;
    }

    public void setBrushPaint(Brush brush) {
        this.brush = brush;
        this.path = new Path();
        // Offsets are taken from x and y when the brush is set; later changes to x or y do not
        // shift the stroke.
        this.offsetX = this.x.getValue();
        this.offsetY = this.y.getValue();
        this.engine.draggables.add(this);
    }

    // Decodes the frame on a background thread, reusing one mutable bitmap.
    @Override
    public void setSource(String relativePath) {
        try {
            synchronized (this) {
                if (this.sourceLocked) {
                    return;
                }
                if (this.width.getValue() == 0.0f || this.height.getValue() == 0.0f) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(this.engine.basePath + relativePath, options);
                    // Size is the file's pixel size scaled by density and rounded: 100 px at
                    // density 2.0 gives 200, and 101 px at 1.5 gives 152, since 151.5 + 0.5 is
                    // truncated.
                    setSize((int) ((options.outWidth * this.engine.density) + 0.5f), (int) ((options.outHeight * this.engine.density) + 0.5f));
                    requestLayout();
                    if (this.decodedBitmap == null) {
                        this.decodedBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                        this.decodeOptions = new BitmapFactory.Options();
                        // Scaling is turned off so decodes keep the file's pixel size, which the
                        // reused bitmap matches; BitmapFactory reuses inBitmap only when the
                        // decoded frame fits it.
                        this.decodeOptions.inDensity = 0;
                        this.decodeOptions.inScaled = false;
                        this.decodeOptions.inMutable = true;
                        this.decodeOptions.inSampleSize = 1;
                        this.decodeOptions.inBitmap = this.decodedBitmap;
                    }
                } else if (this.decodedBitmap == null) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(this.engine.basePath + relativePath, options2);
                    int width = options2.outWidth;
                    int height = options2.outHeight;
                    // When the bounds cannot be read, decodedBitmap and decodeOptions stay null,
                    // so each decode then allocates a new bitmap.
                    if (width > 0 && height > 0) {
                        this.decodedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        this.decodeOptions = new BitmapFactory.Options();
                        this.decodeOptions.inMutable = true;
                        this.decodeOptions.inSampleSize = 1;
                        this.decodeOptions.inBitmap = this.decodedBitmap;
                    }
                }
                // One thread is created lazily and reused until the view is detached, so frames
                // decode in the order requested.
                if (this.loaderThread == null) {
                    this.loaderThread = new HandlerThread("");
                    this.loaderThread.start();
                    this.loaderHandler = new Handler(this.loaderThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                // Decoding under the view lock keeps draw from drawing
                                // loadedBitmap while it is replaced; postInvalidate is used
                                // because this runs on the loader thread.
                                synchronized (BrushImageView.this) {
                                    BrushImageView.this.loadedBitmap = BitmapFactory.decodeFile(BrushImageView.this.engine.basePath + msg.obj, BrushImageView.this.decodeOptions);
                                }
                                BrushImageView.this.postInvalidate();
                            } catch (Throwable th) {
                            }
                        }
                    };
                }
                Message msgObj = Message.obtain();
                msgObj.what = 0;
                msgObj.obj = relativePath;
                // Every request is queued and none are merged, so frames requested faster than
                // they decode are all decoded in turn.
                this.loaderHandler.sendMessage(msgObj);
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            if (this.loaderThread != null) {
                // quit drops decodes still pending; clearing the field makes the next setSource
                // start a fresh thread and handler.
                this.loaderThread.quit();
                this.loaderThread = null;
            }
        }
    }

    @Override
    public void setTranslationX(float tx) {
        // While compositing with xfermode the translation is forced to 0; drawWithXfermode places
        // bitmaps through getRect's x and y offsets instead.
        super.setTranslationX(isXfermodeActive() ? 0.0f : tx);
        // A mask whose align value is 1 needs a redraw when the translation changes.
        if (this.mask != null && this.mask.getMaskAlign() == 1) {
            invalidate();
        }
    }

    @Override
    public void setTranslationY(float ty) {
        super.setTranslationY(isXfermodeActive() ? 0.0f : ty);
        if (this.mask != null && this.mask.getMaskAlign() == 1) {
            invalidate();
        }
    }
}
