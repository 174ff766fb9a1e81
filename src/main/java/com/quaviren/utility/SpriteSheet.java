/*
 * A SurfaceView that plays a frame animation cut from one drawable sprite sheet on its own thread.
 * The constructor reads the sheet's pixel size without decoding it; loadSprites then slices the
 * decoded bitmap into equal grid cells, in row-major order, up to index end. resume starts a
 * thread whose run loop draws to the surface. Each render advances the frame at most once per 100
 * ms and draws the current cell at the top-left corner. pause clears the flag and waits for the
 * thread, so resume must be called before pause. Each resume creates a new thread.
 */
package com.quaviren.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SpriteSheet extends SurfaceView implements Runnable {
    /**
     * volatile so that a write from pause on another thread is seen by the run loop.
     */
    volatile boolean isRunning;
    Thread gameThread=null;
    private Context mycontext;
    private SurfaceHolder holder;

    int rows;
    int cols;
    int beg;
    int end ;

    Paint paint;

    private int currentFrame = 0;

    /**
     * Starting at 0 makes the first render advance at once, so the first frame drawn is index 1
     * when there is more than one frame.
     */
    private long lastFrameChangeTime = 0;
    private int frameLengthInMilliseconds = 100;
    private long timeThisFrame;
    private int imageWidth;
    private int imageHeight;
    private int iconId;
    Canvas canvas;
    long fps;
    private Sprite[] sprites;
    private int frameCount;

    // Spritesheet constructor
    public SpriteSheet(Context context, String name, int rows,
                       int cols, int beg, int end) {
        super(context);

        this.mycontext = context;
        holder = getHolder();
        paint = new Paint();

        /* Read only the dimensions of the spritesheet from the drawable resources */
        BitmapFactory.Options bO = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only outWidth, outHeight and
        // outMimeType, and allocates no pixels.
        bO.inJustDecodeBounds = true;
        iconId= CommonUtility.getResourceId(mycontext,name,"drawable");
        BitmapFactory.decodeResource(context.getResources(),
               iconId, bO);

        imageHeight = bO.outHeight;
        imageWidth = bO.outWidth;
        String type = bO.outMimeType;

        this.rows = rows;
        this.cols = cols;
        this.beg = beg;
        this.end = end;

        // Must come after the fields above, because slicing uses rows, cols and the measured image
        // size.
        loadSprites();
    }

    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // For a 2000x1000 image with a requested 500x250, halves are 1000x500. Both exceed the
        // request at 1, so the size doubles to 2; at 2 they equal it and the loop stops, returning
        // 2.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public void loadSprites() {

        Bitmap bitmap = BitmapFactory.decodeResource(mycontext.getResources(),
                iconId) ;
        int spriteRowInds = this.rows;
        int spriteColInds = this.cols;

        sprites = new Sprite[spriteRowInds * spriteColInds];

        // Integer division drops leftover pixels at the right and bottom edges; for example, 1000
        // px across 3 cols gives 333 px cells and leaves 1 px unused.
        int heightDiff = this.imageHeight / this.rows;
        int widthDiff = this.imageWidth / this.cols;

        this.frameCount = 0;
        int x = 0;
        int y = 0;
        int n = 0;
        Bitmap image;

        for (int row = 0; row < this.rows; row++) {
            x = 0;
            for (int col = 0; col < this.cols; col++) {
                // n counts cells in row-major order. Once index end is passed, every later inner
                // loop breaks at once, so frameCount = min(end + 1, rows * cols). For example,
                // rows 2, cols 4 and end 5 take four cells from row 0 and two from row 1.
                if (n > this.end) break;
                image = Bitmap.createBitmap(bitmap,x, y, widthDiff,
                        heightDiff);
                // The sprite's x and y hold the grid row and column, not pixel positions.
                Sprite s = new Sprite(row, col, image);
                sprites[frameCount] = s;
                this.frameCount++;
                x += widthDiff;
                n++;
            }
            y += heightDiff;
        }
        // createBitmap can return the source itself when the cell covers the whole image, so the
        // source is recycled only when no frame shares it. When frameCount is 0, the check stops
        // before reading sprites[0].
        if (frameCount == 0 || sprites[0].image != bitmap) {
            bitmap.recycle();
        }
    }

    public void update() {

    }

    public void pause() {

        // Set isRunning to false
        // Stopping the thread isn't always instantaneous
        isRunning = false;

        try{
            // gameThread is null if resume has never run. join blocks the caller until run sees
            // the cleared flag and returns.
            gameThread.join();
        }
        catch(InterruptedException e){
            Log.e("Error:", "joining thread");
        }
    }

    public void resume() {
        isRunning = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void advanceFrame(){

        long time  = System.currentTimeMillis();

        // The comparison is strict, so a frame changes only once more than 100 ms have passed;
        // renders in between redraw the same frame.
        if ( time > lastFrameChangeTime + frameLengthInMilliseconds) {
            lastFrameChangeTime = time;

            this.currentFrame ++;

            if (this.currentFrame >= this.frameCount) {
                this.currentFrame = 0;
            }
        }
    }

    protected void render(Canvas canvas)
    {
        advanceFrame();
        // Draws the cell unscaled at the view's top-left corner.
        canvas.drawBitmap(this.sprites[currentFrame].image, 0, 0, paint);
    }

     @Override
    public void run() {
         while (isRunning) {
             // While the surface is not valid, the loop keeps spinning without drawing.
             if (holder.getSurface().isValid()){
                 long startFrameTime = System.currentTimeMillis();

                 Canvas canvas = null;
                 canvas =holder.lockCanvas();
                 // lockCanvas can return null, so the canvas is unlocked and posted only when the
                 // lock succeeded.
                 if (canvas != null) {
                     render(canvas);
                    holder.unlockCanvasAndPost(canvas);
                 }
                 // Measure the frame rate from the time this frame took
                     timeThisFrame =    (System.currentTimeMillis()-startFrameTime);
                     // Avoids dividing by zero on frames shorter than 1 ms; a 16 ms frame gives
                     // fps 62.
                     if (timeThisFrame >= 1) {
                         fps = 1000 / timeThisFrame;
                     }
             }

        }
     }

     /* Represents a single sprite. */
    class Sprite {

        int x;
        int y;
        int directionX = 1;
        int directionY = 1;
        int speed = 10;
        Bitmap image;
        int color = 0;
        /**
         * The image constructors chain to the (x, y) one; color stays 0 unless it is passed, and
         * the two-argument form leaves image null.
         */
        public Sprite(int x, int y, Bitmap image, int color) {
            this(x,y);
            this.image = image;
            this.color = color;
        }

        public Sprite(int x, int y, Bitmap image){
            this(x,y);
            this.image = image;
        }

        public Sprite(int x, int y){
            this.x = x;
            this.y = y;
        }
    }
}
