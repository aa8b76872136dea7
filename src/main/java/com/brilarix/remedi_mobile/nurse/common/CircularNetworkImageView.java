/*
 * Extends Volley's NetworkImageView so that every bitmap it receives, from the network or set
 * directly, is cropped to a circle before display. setImageBitmap sends the bitmap through
 * getCircularBitmap and shows the result as a BitmapDrawable.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class CircularNetworkImageView extends NetworkImageView {

    Context mContext;

    public CircularNetworkImageView(Context context) {
        super(context);
        mContext = context;
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, so the view keeps its current drawable.
        if (bm == null) {
            return;
        }

        Bitmap roundBitmap = getCircularBitmap(bm);
        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), roundBitmap);
        setImageDrawable(bd);
    }


    public Bitmap getCircularBitmap(Bitmap bitmap) {
        // The output is a square whose side is the shorter edge, so a 200x120 bitmap gives
        // 120x120. The source rectangle is the top-left square of that size, not the centre.
        Bitmap output = Bitmap.createBitmap(Math.min(bitmap.getWidth(), bitmap.getHeight()),
                Math.min(bitmap.getWidth(), bitmap.getHeight()), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        int width = bitmap.getWidth();
        if (bitmap.getWidth() > bitmap.getHeight()) {
            width = bitmap.getHeight();
        }

        // Only this colour's opaque alpha matters, since SRC_IN keeps drawn pixels only where the
        // mask is opaque.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, width);
        final RectF rectF = new RectF(rect);
        // The radius uses integer division, so a side of 121 gives a radius of 60.
        final float roundPx = width / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // After the filled circle has been drawn, SRC_IN keeps the bitmap's pixels only inside it
        // and leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
