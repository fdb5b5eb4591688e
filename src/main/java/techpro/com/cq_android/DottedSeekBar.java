package techpro.com.cq_android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

/**
 * This Class is used to create the timeline seekbar that users can interact with during the test run-throughs
 */
public class DottedSeekBar extends SeekBarCompat {

    //  Main Activity Variables
    private MainActivity mainActivity;                              //  Used to call back to the main activity

    //  Seek Bar Variables
    SeekBarCompat self;                 //  Used to control the properties of this seekbar within this class

    private ShapeDrawable thumb;        //  The rectangular thumb drawable shown on the seekbar
    /**
     * THUMB_STATE is 0 for hidden, 1 for standard and 2 for clay. Starting at 0 makes the
     * constructor's showThumb call actually assign the thumb.
     */
    private int
            SIZE_SCALE_THUMB = 25,      //  Size (in dp) of the thumb
            SIZE_SCALE_POINT = 5,       //  Size (in dp) of the circles representing clays on the timeline
            THUMB_STATE = 0             //  Used internally to maintain the state of the SeekBar Thumb
                    ;
    private float THUMB_SIZE = 0;       //  Used internally to figure out the size of the thumb during calculations

    public int[] mDotsPositions = null;     //  X -> The milliseconds of the game clock when a clay is due to be fired
    public int numberOfPresentations = 0;   //  The total number of distinct throws in this game

    //  THEME COLORS
    private int     //  THESE COLORS ARE INITIALIZED TO THE STATIC COLOR VARIABLES FOR LIGHT THEME
            LINE_COLOR = Colors.LIGHT_GREY_STATIC,          //  These variables are simply for the colors internally within this view
            TICK_LINE_COLOR = Colors.X_LIGHT_GREY_STATIC,   //  Same as above
            THUMB_COLOR = Colors.ORANGE_STATIC,             //  Same as above
            PROGRESS_COLOR = Colors.ORANGE_STATIC           //  Same as above
            ;

    float clayPoint;    //  Used for storing the location of the X position of the next clay to be fired during calculations


    /**
     * Standard constructor for this class
     * @param context       Context of the main activity passed in to convert to MainActivity
     * @param maxVal        The maximum value of the seekbar
     */
    public DottedSeekBar(Context context, int maxVal) {
        super(context);
        // The context must be a MainActivity or this cast throws. Its mGlobals converts the dp
        // sizes here and in onDraw.
        mainActivity = (MainActivity) context;  //  Convert context to MainActivity
        self = this;                            //  Declare self to be this seekbar

        THUMB_SIZE = mainActivity.mGlobals.getPixelsFromDp(SIZE_SCALE_THUMB);

        /* Set Basic Values */
        self.setMax(maxVal);                        //  Set the maximum value of the seekbar
        self.setProgress(0);                        //  Set the initial progress to 0
        self.setVisibility(VISIBLE);                //  Ensure the seekbar is visible by default

        /* Create Thumb and Background */
        thumb = (new ShapeDrawable(new RectShape()));       //  The thumb is drawn as a rectangle
        thumb.setIntrinsicHeight((int) THUMB_SIZE);         //  Initially set the height of the thumb to the display size
        // For example, a thumb 70 px high is 10 px wide.
        thumb.setIntrinsicWidth((int) (THUMB_SIZE / 7));    //  Width is set to the height / 7
        thumb.getPaint().setColor(PROGRESS_COLOR);          //  Set the initial color to the default light theme
        showThumb();                                        //  Used to keep track of the state of the thumb so is not set if it is not going to have any changes

        //  Set Layout Height
        self.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 50.0f));

        //  Set Progress Bar Line Colors
        setProgressColor(PROGRESS_COLOR);
        setProgressBackgroundColor(LINE_COLOR);

        //  Finalize Initialization
        init(null);                         //  No user XML values provided
    }

    /**
     * A constructor method enabled for the XML
     * @param context       The context object to be referenced back in MainActivity
     * @param attrs         Any attributes applied to this object within XML
     */
    public DottedSeekBar(Context context, AttributeSet attrs) {
        // Like the other constructor, the context must be a MainActivity; onDraw and the thumb
        // methods use both mainActivity and self.
        super(context, attrs);
        mainActivity = (MainActivity) context;  //  Convert context to MainActivity
        self = this;                            //  Declare self to be this seekbar
        init(attrs);
    }

    /**
     * Used to 'hide' the seekbar thumb. Cannot remove the entire thumb as seekbar has many calls to the drawable, so it sets a transparent, 0 width + height thumb
     */
    public void hideThumb() {
        if (THUMB_STATE != 0) {
            THUMB_STATE = 0;
            // This local drawable shadows the field, so the field thumb survives for showThumb and
            // showClayThumb.
            ShapeDrawable thumb = (new ShapeDrawable(new OvalShape()));
            thumb.setIntrinsicHeight(0);        //  Correspondingly set here to 0 for Height
            thumb.setIntrinsicWidth(0);         //  Correspondingly set here to 0 for Width
            thumb.getPaint().setColor(Colors.CLEAR_STATIC);     //  Finally, set the color of the circle to 0 percent alpha (i.e. 100% transparent)
            self.setThumb(thumb);   //  Assign the transparent thumb
            invalidate();   //  Standard repaint layout
        }
    }

    /**
     * Used to show the thumb at a standard size and color
     */
    public void showThumb() {
        if (THUMB_STATE != 1) {
            THUMB_STATE = 1;
            self.setThumb(thumb);   //  Set basic properties of the thumb (reset to regular thumb)
            invalidate();   //  Ensure the view is updated
        }
    }

    /**
     * Used to display the clay thumb state; it uses the same thumb drawable as the standard thumb
     */
    public void showClayThumb() {
        if (THUMB_STATE != 2) {
            THUMB_STATE = 2;
            self.setThumb(thumb);   //  Set the thumb drawable
            invalidate();   //  Ensure the layout is correctly ready to be updated
        }
    }

    private void init(AttributeSet attributeSet) {
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.DottedSeekBar, 0, 0);
        // This reads index 1 of the DottedSeekBar styleable. With null attrs the default 0 leaves
        // mDotsPositions as it was.
        int dotsArrayResource = attributes.getResourceId(1, 0);
        if (dotsArrayResource != 0) {
            mDotsPositions = getResources().getIntArray(dotsArrayResource);
        }
        attributes.recycle();
    }

    public void setDots(int[] dots) {
        // The caller's array is stored, not a copy, so later edits to it appear on the next draw.
        mDotsPositions = dots;
        invalidate();
    }

    /**
     * Draws the tick marks and the clay points on the timeline
     * @param canvas    Canvas the lines and circles are drawn on
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float height = getHeight();

        if (THUMB_SIZE > height) THUMB_SIZE = height;  //  Ensure that the thumb size does not exceed the view height

        float clayMarkSize = mainActivity.mGlobals.getPixelsFromDp(SIZE_SCALE_POINT);
        int width = (self.getWidth() - self.getPaddingLeft() - self.getPaddingRight());

        Paint lineTickMark = new Paint();
        lineTickMark.setColor(TICK_LINE_COLOR);
        int numLines = self.getMax();

        // If there is no max value then draw 60
        if (numLines == 0) numLines = 60;

        //  This method draws the tick marks along the timeline
        for (int p = 0; p <= numLines; p++){
            // p * width / numLines is integer math and truncates: a width of 500 with 60 lines
            // puts ticks at 0, 8 and 16 px past the left padding. p runs up to numLines, so
            // numLines + 1 ticks span the full width.
            float lineTick;
            if (numLines == 0) lineTick = (self.getPaddingLeft());
            else lineTick = (self.getPaddingLeft() + p * width / numLines);

            // Ticks run from 1/8 to 7/8 of the view height.
            float lineSeg = height / 8F;
            canvas.drawLine(lineTick, lineSeg, lineTick, lineSeg * 7, lineTickMark);
        }

        if (mDotsPositions != null && mDotsPositions.length != 0) {
            //  Update the number of presentations as clays have been added
            numberOfPresentations = mDotsPositions.length;
            Paint clayCircle = new Paint();
            clayCircle.setColor(THUMB_COLOR);

            //  This method draws a circle on the centre line of the view to represent a clay
            clayPoint = 0;
            // Dots use the same units as max. For example, max 60000, dot 15000 and width 800
            // place the circle 200 px past the left padding. dotPosition * width is int arithmetic
            // and must stay below 2^31.
            for (int dotPosition : mDotsPositions) {
                if (self.getMax() == 0) clayPoint = (self.getPaddingLeft());
                else clayPoint = (self.getPaddingLeft() + dotPosition * width / self.getMax());

                canvas.drawCircle(clayPoint, height / 2F, clayMarkSize, clayCircle);
            }
        }
    }

}
