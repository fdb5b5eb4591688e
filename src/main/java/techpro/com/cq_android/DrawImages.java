/*
 * Draws one drawable resource onto a canvas, sized from the canvas and centred or offset according
 * to which resource the view was built with. The constructor fixes the resource id. onMeasure
 * takes whatever size the parent offers, and onDraw then decodes, scales and draws the bitmap anew
 * on each pass, using a separate branch per resource. The tic-tac-toe field resource is never
 * drawn here; getGlideImage instead builds an ImageView for it sized from a width and height
 * passed in by the caller. The size fields are shared scratch state that both paths overwrite.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * This class draws a drawable resource scaled to the size of the view
 */

public class DrawImages extends View {
    Bitmap image;
    int smallestDimen;
    int scaledSmallestDimen;
    BitmapFactory.Options options;
    int canvasWidth, canvasHeight;
    private int mWidth;
    private int mHeight;
    public int tttFieldSize=0;

    private boolean DEBUG_DRAW=false;
    int imageResource;

    public DrawImages(Context context, int imgNum){
        super(context);
        imageResource = imgNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure-spec mode is ignored, so the view always claims the full size it is offered,
        // and those sizes later drive the centring in onDraw.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For the tic-tac-toe field, onDraw draws nothing at all, not even the base View drawing,
        // because that image is shown through getGlideImage.
        if (imageResource!=R.drawable.ttt_field){
            super.onDraw(canvas);
            try {
                if (DEBUG_DRAW) {
                    DebugLog.loge("onDraw");
                }
                int cx, cy;
                canvasWidth = canvas.getWidth();
                canvasHeight = canvas.getHeight();
                smallestDimen = canvasWidth;
                scaledSmallestDimen = 0;
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this decode only fills the options with the image
                // bounds and allocates no pixels. The sample size set next applies only to the
                // clay-target decode, which passes these options and so decodes at half
                // resolution.
                BitmapFactory.decodeResource(getResources(), imageResource, options);
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;


                switch (imageResource) {
                    case R.drawable.appbackground:
                        if (DEBUG_DRAW) {
                            DebugLog.loge("onDraw: appbackground");
                        }
                        // The bitmap is scaled to the canvas height, with a width 1.78 times that
                        // height, and shifted left by 30% of the height. A 1000 px tall canvas
                        // gives a 1780x1000 bitmap drawn at x = -300.
                        image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), imageResource), (int) (canvasHeight * 1.78), canvasHeight, true);
                        canvas.drawBitmap(image, -(int) (canvasHeight * .30), 0, null);
                        break;
                    case R.drawable.ic_claytarget:
                        if (DEBUG_DRAW) {
                            DebugLog.loge("onDraw: ic_claytarget");
                        }
                        smallestDimen = canvasWidth;
                        if (canvasHeight < canvasWidth) {
                            smallestDimen = canvasHeight;
                        }
                        // 15% of the smaller side. An 800x600
                        // canvas gives a 90 px square.
                        scaledSmallestDimen = (int) (smallestDimen * 0.15);

                        image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), imageResource, options), scaledSmallestDimen, scaledSmallestDimen, true);
                        // Halving with a shift centres the bitmap in the measured size. For an
                        // 800x600 view with a 90 px image, it is drawn at (355, 255).
                        cx = (mWidth - image.getWidth()) >> 1;
                        cy = (mHeight - image.getHeight()) >> 1;
                        canvas.drawBitmap(image, cx, cy, null);
                        break;

                    case R.drawable.prod_gateway:
                        smallestDimen = canvasWidth;
                        if (canvasHeight < canvasWidth) {
                            smallestDimen = canvasHeight;
                        }
                        // The division happens first in integer arithmetic, so the result is
                        // rounded down to a whole hundred before scaling: 1079 becomes 10*95 =
                        // 950, and anything under 100 becomes 0.
                        smallestDimen=smallestDimen/100*95;

                        // The height is the width times a fixed factor, rounded. A 950 px width
                        // gives a height of round(950 * 1.158655) = 1101.
                        image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), imageResource),
                                smallestDimen,
                                Math.round((float) ((float)smallestDimen * 1.158655)),
                                true);

                        cx = (mWidth - image.getWidth()) >> 1;
                        cy = (mHeight - image.getHeight()) >> 1;
                        canvas.drawBitmap(image, cx, cy, null);
                        break;

                    case R.drawable.prod_mini_v1:
                    case R.drawable.prod_mini_v2:
                        smallestDimen = canvasWidth;
                        if (canvasHeight < canvasWidth) {
                            smallestDimen = canvasHeight;
                        }
                        smallestDimen=smallestDimen/100*95;

                        image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), imageResource),
                                smallestDimen,
                                Math.round((float) ((float)smallestDimen * 1.424513)),
                                true);

                        cx = (mWidth - image.getWidth()) >> 1;
                        cy = (mHeight - image.getHeight()) >> 1;
                        canvas.drawBitmap(image, cx, cy, null);
                        break;

                    case R.drawable.targetsystemslogo_remote:
                        if (DEBUG_DRAW) {
                            DebugLog.loge("Main Logo W: " + (canvasWidth / 10 * 8) + ", H: " + (canvasWidth / 10 * 6));
                        }
                        // Both dimensions come from the canvas width, and the offset on each axis
                        // is one tenth of the width. On a 1080 px wide canvas this gives an
                        // 864x648 bitmap at (108, 108).
                        image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), imageResource), canvasWidth / 10 * 8, canvasWidth / 10 * 6, true);
                        canvas.drawBitmap(image, canvasWidth / 10 * 1, canvasWidth / 10 * 1, null);
                        break;
                    default:
                        break;
                }
            } catch (Exception e){
                // Any failure while decoding or scaling is only logged, so that frame simply draws
                // no bitmap.
                DebugLog.loge("Draw Exception: "+e.getMessage());
            }
        }
    }

    public ImageView getGlideImage(int imageID, int width, int height){
        canvasWidth=width;
        canvasHeight=height;
        smallestDimen = canvasWidth;
        if (canvasHeight < canvasWidth) {
            smallestDimen = canvasHeight;
        }
        ImageView imageView=null;

        switch (imageID){
            case R.drawable.ttt_field:
                scaledSmallestDimen=smallestDimen;
                // The field is 90% of the smaller of the given sides. A 1000x800 request gives a
                // 720 px square, and this value stays public in tttFieldSize for later layout.
                tttFieldSize= (int) (scaledSmallestDimen* 0.9f);
                imageView=new ImageView(MainActivity.instance);

                Glide.with(MainActivity.instance)
                        .load(imageResource)
                        .override(tttFieldSize, tttFieldSize)
                        .fitCenter()
                        .dontAnimate()
                        .into(imageView);

                break;
        }
        // Any id other than the field yields null, so callers must check the result.
        if (imageID!=R.drawable.ttt_field) imageView=null;
        return imageView;
    }
}
