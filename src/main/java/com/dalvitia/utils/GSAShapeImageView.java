/*
 * Image view that draws its picture clipped to a square, circle or diamond centred in the view,
 * with an optional outline of the same shape. Whenever a new image arrives or the size changes,
 * setup scales the source bitmap to fit the view, wraps it in a shader paint and rebuilds the
 * border and inset drawable rectangles, then updateShaderMatrix centres the bitmap in the inset
 * rectangle. onDraw fills the chosen shape with that shader paint, so the shape acts as the clip.
 */
package com.dalvitia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvitia.R;

public class GSAShapeImageView extends ImageView {

    public enum BorderType {
        eBorderType_Rect,
        eBorderType_Circle,
        eBorderType_Diamond,
    }

    /**
     * getScaleType always reports centre crop and setScaleType ignores its argument; placement
     * comes from updateShaderMatrix, not from ImageView scaling.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Side in pixels of the bitmap made for colour drawables and drawables without an intrinsic
     * size.
     */
    private static final int COLORDRAWABLE_DIMENSION = 1;

    /**
     * In pixels; it both insets the drawable rectangle and sets the outline stroke width.
     */
    private static final int DEFAULT_BORDER_WIDTH = 6;
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#40ffffff");

    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    /**
     * Size of the scaled bitmap from setup, read by updateShaderMatrix.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;

    /**
     * Both rectangles stay null until setup runs or the first onDraw builds them.
     */
    private RectF mBorderRect = null;
    private RectF mDrawableRect = null;

    private Matrix mShaderMatrix = null;
    /**
     * Created only by setup, so it stays null until a bitmap has been set up for a view of
     * non-zero size.
     */
    private Paint mBitmapPaint = null;
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;

    // properties that could be user-change
    private BorderType mBorderType = BorderType.eBorderType_Rect;

    public GSAShapeImageView(Context context) {
        super(context);
    }

    public GSAShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mBorderWidth = DEFAULT_BORDER_WIDTH;
    }

    public GSAShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw background color and border
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorGreen));

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(mBorderColor);
        borderPaint.setStrokeWidth(mBorderWidth);

        // Built here only when setup has not run yet, for example with no image, so the radius
        // math below has rectangles to use.
        if (mBorderRect == null) {
            mBorderRect = new RectF();
            mBorderRect.set(0, 0, getWidth(), getHeight());
            mDrawableRect = new RectF(mBorderRect);
            mDrawableRect.inset(mBorderWidth, mBorderWidth);
        }

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Radii come from the shorter side. Example: a 100 by 80 view with border 6 gives an 88 by
        // 68 drawable rectangle and radius 34; the border radius is 40 minus 3 (integer 6 / 2)
        // minus 0.5, so 36.5, keeping the stroke inside the view edge.
        float drawableRadius = Math.min(mDrawableRect.height() / 2, mDrawableRect.width() / 2);
        float borderRadius = Math.min(mBorderRect.height() / 2, mBorderRect.width() / 2) - mBorderWidth / 2 - 0.5f;

        // The rectangle type draws a square of side twice the radius centred in the view, not the
        // full view rectangle.
        if (mBorderType == BorderType.eBorderType_Rect) {
            if (getDrawable() != null) {
                RectF bmpRcRect = new RectF(centerX - drawableRadius, centerY - drawableRadius, centerX + drawableRadius, centerY + drawableRadius);
                canvas.drawRect(bmpRcRect, mBitmapPaint);
            }

            if (mBorderWidth > 0) {
                RectF rcRcBorder = new RectF(centerX - borderRadius, centerY - borderRadius, centerX + borderRadius, centerY + borderRadius);
                canvas.drawRect(rcRcBorder, borderPaint);
            }
        } else if (mBorderType == BorderType.eBorderType_Circle) {
            float cx = getWidth()/2;
            float cy = getHeight()/2;

            // Only the circle fills its shape when there is no image, using the colour resource;
            // the other shapes then draw just the outline.
            Paint pCenter = getDrawable() != null ? mBitmapPaint : paint;
            canvas.drawCircle(cx, cy, drawableRadius, pCenter);

            if (mBorderWidth > 0) canvas.drawCircle(centerX, centerY, borderRadius, borderPaint);
        } else if (mBorderType == BorderType.eBorderType_Diamond) {
            if (getDrawable() != null) {
                // The diamond's corners are the midpoints of the square's sides, so its diagonals
                // equal the square's side.
                Path p = new Path();
                p.moveTo(centerX - drawableRadius, centerY);
                p.lineTo(centerX, centerY - drawableRadius);
                p.lineTo(centerX + drawableRadius, centerY);
                p.lineTo(centerX, centerY + drawableRadius);
                p.close();
                canvas.drawPath(p, mBitmapPaint);
            }

            if (mBorderWidth > 0) {
                Path pb = new Path();
                pb.moveTo(centerX - borderRadius, centerY);
                pb.lineTo(centerX, centerY - borderRadius);
                pb.lineTo(centerX + borderRadius, centerY);
                pb.lineTo(centerX, centerY + borderRadius);
                pb.close();
                canvas.drawPath(pb, borderPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The scaled bitmap and rectangles depend on the view size, so setup reruns whenever it
        // changes; this is also what sets up an image assigned before layout.
        if (oldw != w || oldh != h) {
            setup();
        }
    }

    public BorderType getBorderType() {
        return mBorderType;
    }

    /**
     * The setters only store the value and request no redraw; a new border width reaches the
     * rectangles only at the next setup.
     */
    public void setBorderType(BorderType eBorderType) {
        this.mBorderType = eBorderType;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.mBorderWidth = borderWidth;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // A null bitmap leaves the previous mBitmap and shader in place.
        if (bm != null) {
            mBitmap = bm;
            setup();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        Bitmap bm = getBitmapFromDrawable(drawable);
        if (bm != null) {
            mBitmap = bm;
            setup();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        Drawable drawable = getDrawable();
        Bitmap bm = getBitmapFromDrawable(drawable);
        if (bm != null) {
            mBitmap = bm;
            setup();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        Drawable drawable = getDrawable();
        Bitmap bm = getBitmapFromDrawable(drawable);
        if (bm != null) {
            mBitmap = bm;
            setup();
        }
    }

    /**
     * A BitmapDrawable's own bitmap is used directly; any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size, or 1 by 1 when it has none. Running out of memory
     * returns null, so the caller keeps its current bitmap.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(GSAShapeImageView.COLORDRAWABLE_DIMENSION, GSAShapeImageView.COLORDRAWABLE_DIMENSION, GSAShapeImageView.BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), GSAShapeImageView.BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Returns early without a bitmap or before the view has a size; onSizeChanged calls it again
     * once layout gives one.
     */
    private void setup() {
        if (mBitmap == null)
            return;

        int bw = this.getWidth();
        int bh = this.getHeight();
        if (bw == 0 || bh == 0)
            return;

        int nBmpWidth = mBitmap.getWidth();
        int nBmpHeight = mBitmap.getHeight();
        if (nBmpWidth == 0 || nBmpHeight == 0)
            return;

        float rw = (float)this.getWidth() / (float)mBitmap.getWidth();
        float rh = (float)this.getHeight() / (float)mBitmap.getHeight();
        // The smaller ratio wins so the bitmap fits inside the view. Example: a 200 by 100 view
        // and a 400 by 400 bitmap give rw 0.5 and rh 0.25, so the height is used and the bitmap
        // becomes 100 by 100.
        if (rw < rh) {
            nBmpWidth = this.getWidth();
            nBmpHeight = mBitmap.getHeight() * nBmpWidth / mBitmap.getWidth();
        } else {
            nBmpHeight = this.getHeight();
            nBmpWidth = mBitmap.getWidth() * nBmpHeight / mBitmap.getHeight();
        }

        // Calculate the size and set the image
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap, nBmpWidth, nBmpHeight, false);

        // CLAMP repeats the bitmap's edge pixels, which fill any part of a shape the scaled bitmap
        // does not cover.
        mBitmapShader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setShader(mBitmapShader);

        mBitmapHeight = scaledBitmap.getHeight();
        mBitmapWidth = scaledBitmap.getWidth();

        mBorderRect = new RectF();
        mBorderRect.set(0, 0, this.getWidth(), this.getHeight());

        mDrawableRect = new RectF(mBorderRect);
        mDrawableRect.inset(mBorderWidth, mBorderWidth);

        // Must come after the sizes and rectangles above are set, since it reads them, and before
        // invalidate so the next draw uses the new matrix.
        updateShaderMatrix();
        invalidate();
    }

    /**
     * Scales the bitmap to fit the inset rectangle along its tighter axis and centres it along the
     * other. Continuing the example with border 6: the rectangle is 188 by 88, 100/188 is not
     * greater than 100/88, so scale is 0.88 and dx is 50; the translation is 56 across and 6 down,
     * placing the 88 by 88 image at 56 to 144 by 6 to 94, exactly the square onDraw draws with
     * radius 44.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        mShaderMatrix = new Matrix();
        mShaderMatrix.set(null);

        if (mBitmapWidth / mDrawableRect.width() > mBitmapHeight / mDrawableRect.height()) {
            scale = mDrawableRect.width() / mBitmapWidth;
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
        } else {
            scale = mDrawableRect.height() / mBitmapHeight;
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
        }

        mShaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds the offset to whole pixels; the border width is
        // added because the drawable rectangle starts that far in from the view's corner.
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth , (int) (dy + 0.5f) + mBorderWidth);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }
}
