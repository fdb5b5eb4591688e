/*
 * Draws the clay-target vector drawable around the point (x, y), with r as its half-size, and
 * measures itself to whatever size its parent offers. The drawable is loaded once in the
 * constructor and only bounded and drawn in onDraw.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;

public class ClayOnScreen extends View{
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float x, y;
    private final int r;
    int imageResource;
    private int mWidth;
    private int mHeight;
    private VectorDrawableCompat mMyVectorDrawable;

    public ClayOnScreen(Context context, float x, float y, int r) {
        super(context);
        mPaint.setColor(Colors.RED_STATIC);
        this.x = x;
        this.y = y;
        this.r = r;
        imageResource = R.drawable.ic_claytarget;
        mMyVectorDrawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_claytarget, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever the spec mode, so the view fills all the space it is
        // offered.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the clay target centered on (x, y)
        mMyVectorDrawable.setBounds(-(r+1), -(r+1), r, r);
        // The bounds are set around the origin, then the canvas is moved to (x, y). With r = 10
        // the box spans -11 to 10, 21 px, centred near (x, y).
        canvas.translate(x, y);
        mMyVectorDrawable.draw(canvas);
    }
}
