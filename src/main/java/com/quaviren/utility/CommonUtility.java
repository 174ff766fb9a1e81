/*
 * Gathers static helpers with no state of their own; what they read lives in MyApplication's
 * preferences, AnimalConfig and GameDefaults. The geometry helpers rest on absoluteLocation, so
 * their views must be attached and laid out, while Origin and toRect read margins and work before
 * layout. The layer builders share copyFrame, so a copy lands where its source sits when both
 * parents have the same origin. getSprites cuts frames that getSpriteDrawble turns into an
 * animation, and the leaderboard updates all go through submitScore, which sends nothing while no
 * player is signed in.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.PlayGames;
import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.AnimationHelper;
import com.quaviren.helpers.PowerHelper;
import com.quaviren.managers.GameDefaults;
import com.quaviren.tonydumdum.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers for the board: view geometry, copies of views, sprite frames, resource lookup by
 * name, power codes, the current character's images and the Play Games leaderboards.
 *
 * Geometry follows the frame model the board is built on: a view's origin is its leftMargin and
 * topMargin, and a location "relative to" a view is measured from that view's top-left corner
 * on screen.
 */
public class CommonUtility {

    //MARK:- Resources -------------------------------------------

    /**
     * Looks a resource up by name in the app package, for example ("planet_03", "drawable").
     * Returns 0 when no such resource exists.
     */
    public static int getResourceId(Context context, String name, String type) {
        // Every by-name lookup in this class comes through here, so a misspelt name shows up as 0
        // rather than as an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    //MARK:- Geometry -------------------------------------------

    /**
     * The view's origin is its leftMargin and topMargin, so it can be read before a layout pass.
     */
    public static Point Origin(View view) {
        // The view's params must be margin params, as every FrameLayout child has; any other kind
        // fails the cast. Translation and gravity are not counted: leftMargin 40 and topMargin 60
        // give (40, 60).
        return Origin((ViewGroup.MarginLayoutParams) view.getLayoutParams());
    }

    public static Point Origin(ViewGroup.MarginLayoutParams params) {
        return new Point(params.leftMargin, params.topMargin);
    }

    /**
     * Both views must be laid out. The result is the top-left corner of view measured from the
     * top-left corner of other, translations included. For example, a nest at (120, 300) on
     * screen and a container at (20, 100) give {100, 200}.
     */
    public static int[] relativeLocation(View view, View other) {
        // Both corners are screen positions, so offsets the two share cancel and the views need
        // not have the same parent.
        int[] viewLoc = absoluteLocation(view);
        int[] otherLoc = absoluteLocation(other);
        return new int[]{viewLoc[0] - otherLoc[0], viewLoc[1] - otherLoc[1]};
    }

    /**
     * Converts a screen location into the coordinates of view. A new array is returned.
     */
    public static int[] relativeLocation(int[] location, View view) {
        int[] viewLoc = absoluteLocation(view);
        // Example: screen {500, 800} and a view at {20, 100} give {480, 700}; location itself is
        // left as it was.
        return new int[]{location[0] - viewLoc[0], location[1] - viewLoc[1]};
    }

    /**
     * Converts a screen point, such as MotionEvent.getRawX/getRawY, into the coordinates of view.
     * The point passed in is changed in place and also returned.
     */
    public static Point relativeLocation(Point point, View view) {
        int[] viewLoc = absoluteLocation(view);
        // Example: raw point (500, 800) and a view at (20, 100) become (480, 700).
        point.x = point.x - viewLoc[0];
        point.y = point.y - viewLoc[1];
        return point;
    }

    /**
     * The reverse of relativeLocation(Point, View): a point in the coordinates of view is turned
     * into a screen point. A new Point is returned.
     */
    public static Point relativeOriginLocation(Point point, View view) {
        int[] viewLoc = absoluteLocation(view);
        // Example: (480, 700) in a view at (20, 100) gives (500, 800) on screen.
        return new Point(point.x + viewLoc[0], point.y + viewLoc[1]);
    }

    /**
     * The centre of view measured from the top-left corner of other.
     */
    public static int[] relativeCenter(View view, View other) {
        int[] loc = relativeLocation(view, other);
        // Halves round down: a view 101 wide adds 50.
        return new int[]{loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2};
    }

    /**
     * The top-left corner of the view on screen.
     */
    public static int[] absoluteLocation(View view) {
        // A new array each call, so callers may change it.
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return loc;
    }

    /**
     * The centre of the view on screen.
     */
    public static int[] myCenter(View view) {
        int[] loc = absoluteLocation(view);
        return new int[]{loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2};
    }

    /**
     * {width, height} of the laid-out view.
     */
    public static int[] viewBounds(View view) {
        // Both are 0 until the view's first layout.
        return new int[]{view.getWidth(), view.getHeight()};
    }

    /**
     * The average top-left corner of the nests, measured from container. For example, nests at
     * (100, 200) and (200, 200) give {150, 200}.
     */
    public static double[] centerOfNests(List nests, View container) {
        // Each nest is cast to View, so the list must hold only views. An empty list divides 0 by
        // 0 and gives NaN.
        double x = 0;
        double y = 0;
        for (Object nest : nests) {
            int[] loc = relativeLocation((View) nest, container);
            x += loc[0];
            y += loc[1];
        }
        return new double[]{x / nests.size(), y / nests.size()};
    }

    /**
     * The middle of the box that holds all the nests, measured from container. For example, two
     * 100-wide nests at x 0 and 200 give a middle x of 150.
     */
    public static double[] midOfNests(List nests, View container) {
        // Unlike centerOfNests, this counts the nests' sizes, so a group of nests of different
        // sizes is centred on its outer edges rather than on their corners.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (Object object : nests) {
            View nest = (View) object;
            int[] loc = relativeLocation(nest, container);
            left = Math.min(left, loc[0]);
            top = Math.min(top, loc[1]);
            right = Math.max(right, loc[0] + nest.getWidth());
            bottom = Math.max(bottom, loc[1] + nest.getHeight());
        }
        // Dividing by 2.0 keeps the half: edges 0 and 301 give 150.5.
        return new double[]{(left + right) / 2.0, (top + bottom) / 2.0};
    }

    /**
     * The angle in radians of the line from from to to, with y growing downwards. For example,
     * {0,0} to {10,0} gives 0 and {0,0} to {0,10} gives PI/2.
     */
    public static double angle2Point(int[] from, int[] to) {
        // atan2 answers from -PI to PI: {0,0} to {-10,0} gives PI, and {0,0} to {0,-10}, upwards
        // on screen, gives -PI/2.
        return Math.atan2(to[1] - from[1], to[0] - from[0]);
    }

    public static double distance(int[] from, int[] to) {
        // Only the first two entries of each array are read.
        return AnimationHelper.distance(new Point(from[0], from[1]), new Point(to[0], to[1]));
    }

    /**
     * Truncates each coordinate, so {1.9f, -1.9f} gives {1, -1}.
     */
    public static int[] floatToInt(float[] point) {
        int[] result = new int[point.length];
        for (int i = 0; i < point.length; i++) {
            result[i] = (int) point[i];
        }
        return result;
    }

    /**
     * Samples the cubic Bezier curve from start to end in 10 equal steps of t, so 11 points are
     * returned, the first being start and the last end. The list can be changed by the caller.
     */
    public static List getAllPointsOnCurve(float[] start, float[] control1, float[] control2, float[] end) {
        List<float[]> points = new ArrayList<float[]>();
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            // i is cast before dividing; int division would make every t but the last 0.
            float t = (float) i / steps;
            float u = 1 - t;
            // The four Bernstein weights always sum to 1. At t 0.5 they are 0.125, 0.375, 0.375
            // and 0.125, so the midpoint leans equally on both control points.
            float a = u * u * u;
            float b = 3 * u * u * t;
            float c = 3 * u * t * t;
            float d = t * t * t;
            points.add(new float[]{
                    a * start[0] + b * control1[0] + c * control2[0] + d * end[0],
                    a * start[1] + b * control1[1] + c * control2[1] + d * end[1]});
        }
        return points;
    }

    /**
     * True when the screen rectangles of the two views overlap, translations included.
     */
    public static boolean isCollisionDetected(View first, View second) {
        int[] loc1 = absoluteLocation(first);
        int[] loc2 = absoluteLocation(second);
        // Rect.intersects needs a real overlap: a 100-wide view at x 0 and another at x 100 share
        // an edge and do not collide.
        Rect rect1 = new Rect(loc1[0], loc1[1], loc1[0] + first.getWidth(), loc1[1] + first.getHeight());
        Rect rect2 = new Rect(loc2[0], loc2[1], loc2[0] + second.getWidth(), loc2[1] + second.getHeight());
        return Rect.intersects(rect1, rect2);
    }

    /**
     * The frame the params describe, from (leftMargin, topMargin) with their width and height.
     */
    public static RectF toRect(ViewGroup.MarginLayoutParams params) {
        // Built from params, not measured size, so it works before layout.
        return new RectF(params.leftMargin, params.topMargin,
                params.leftMargin + params.width, params.topMargin + params.height);
    }

    //MARK:- Views -------------------------------------------

    /**
     * Direct children only, in child order.
     */
    public static ArrayList<View> allSubViews(ViewGroup view) {
        return PowerHelper.allSubViews(view);
    }

    /**
     * Views whose tag equals tag. Views with another tag, or none, are left out.
     */
    public static List viewWithTags(List views, String tag) {
        // A new list each call; the input list is not changed.
        List result = new ArrayList<View>();
        for (Object object : views) {
            View view = (View) object;
            // equals is called on tag, so a view with no tag simply fails to match; tag itself
            // must not be null.
            if (tag.equals(view.getTag())) {
                result.add(view);
            }
        }
        return result;
    }

    /**
     * Views whose String tag starts with prefix. Views whose tag is not a String never match.
     */
    public static List viewWithStartTags(List views, String prefix) {
        List result = new ArrayList<View>();
        for (Object object : views) {
            View view = (View) object;
            // The instanceof check keeps a non-String tag from failing the cast.
            if (view.getTag() instanceof String && ((String) view.getTag()).startsWith(prefix)) {
                result.add(view);
            }
        }
        return result;
    }

    /**
     * Does nothing when the view has no parent, or is null: callers pass what findViewWithTag
     * answers, and an animation's completion may come for a layer that an earlier one removed.
     */
    public static void removeFromSuperView(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup vg = (ViewGroup) view.getParent();
            vg.removeView(view);
        }
    }

    /**
     * Sorts nests in place by their tag through PlanetNestView.compareTo, and returns the same
     * list.
     */
    public static List sort(List nests) {
        // Collections.sort is stable, so nests with equal tags keep their order.
        Collections.sort(nests);
        return nests;
    }

    /**
     * Draws the view as it is now into a new bitmap of its laid-out size. The view's own alpha,
     * scale and translation are not applied.
     */
    public static Bitmap getMySnap(View view) {
        // The view must be laid out with a non-zero size, as createBitmap rejects 0. ARGB_8888
        // keeps transparency and costs 4 bytes a pixel, so a 200x200 view takes 160000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        // The result grows to hold the turned image: 100x50 at 90 degrees gives 50x100, and
        // 100x100 at 45 gives about 142x142. Filtering smooths the edges.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * New params with the same width, height and margins as the view's, and no gravity, so the
     * margins place the copy from the top-left of whatever parent it is added to.
     */
    private static FrameLayout.LayoutParams copyFrame(View view) {
        ViewGroup.MarginLayoutParams source = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(source.width, source.height);
        // Only left and top margins are copied; right and bottom stay 0.
        params.leftMargin = source.leftMargin;
        params.topMargin = source.topMargin;
        return params;
    }

    /**
     * Width or height 0 means the image's own size.
     */
    private static int layerSize(int size) {
        return size == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : size;
    }

    /**
     * An ImageView showing a snapshot of view, with view's frame.
     */
    public static ImageView createCopyLayer(Context context, View view) {
        ImageView imageView = new ImageView(context);
        // The snapshot is taken now; later changes to view do not reach the copy.
        imageView.setImageBitmap(getMySnap(view));
        imageView.setLayoutParams(copyFrame(view));
        return imageView;
    }

    /**
     * An empty FrameLayout with view's frame, to hold layers drawn around view.
     */
    public static View createCopyViewLayer(Context context, View view) {
        // The layer is empty, so views added to it sit at its top-left, which is the top-left of
        // view's frame.
        FrameLayout layer = new FrameLayout(context);
        layer.setLayoutParams(copyFrame(view));
        return layer;
    }

    /**
     * An ImageView with view's frame and no image.
     */
    public static ImageView createEmptyLayer(Context context, View view) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(copyFrame(view));
        return imageView;
    }

    /**
     * frame is {left, top, width, height}. A frame of two entries, or a width or height of 0,
     * gives the image's own size. resId 0 leaves the view without an image.
     */
    public static ImageView createImageView(Context context, int[] frame, int resId) {
        ImageView imageView = new ImageView(context);
        // Example: {10, 20} gives the image's own size, and {10, 20, 0, 50} keeps the image's
        // width but a height of 50.
        int width = frame.length > 2 ? layerSize(frame[2]) : FrameLayout.LayoutParams.WRAP_CONTENT;
        int height = frame.length > 3 ? layerSize(frame[3]) : FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = frame[0];
        params.topMargin = frame[1];
        imageView.setLayoutParams(params);
        // Skipping 0 leaves the view blank instead of asking for a resource that does not exist.
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
        return imageView;
    }

    /**
     * size is {width, height}; the view sits at the parent's top-left until its margins are set.
     * A null bitmap gives an empty view.
     */
    public static ImageView createImageView(Context context, Bitmap bitmap, int[] size) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        // size must have two entries.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(layerSize(size[0]), layerSize(size[1])));
        return imageView;
    }

    /**
     * An ImageView with view's frame, showing the drawable with that id. resId 0 leaves it empty.
     */
    public static ImageView createImageView(Context context, View view, int resId) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(copyFrame(view));
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
        return imageView;
    }

    /**
     * Same as createImageView(Context, View, int), with the drawable looked up by name, for example
     * "backglow".
     */
    public static ImageView createImageView(Context context, View view, String drawableName) {
        // A name with no drawable gives id 0, so the view comes back empty rather than failing.
        return createImageView(context, view, getResourceId(context, drawableName, "drawable"));
    }

    /**
     * size is {width, height}, and 0 gives the image's own size. gravity places the layer in its
     * FrameLayout parent; 0 or -1 place it from the top-left by its margins.
     */
    public static ImageView createImageLayer(Context context, int resId, int[] size, int gravity) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(layerSize(size[0]), layerSize(size[1]), gravity));
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
        return imageView;
    }

    public static ImageView createImageLayer(Context context, String drawableName, int[] size, int gravity) {
        // A name with no drawable gives 0 and an empty layer.
        return createImageLayer(context, getResourceId(context, drawableName, "drawable"), size, gravity);
    }

    /**
     * A TextView that looks like source (background, text size, colour, typeface, gravity and
     * padding) with view's frame, showing text.
     */
    public static TextView createTextView(Context context, TextView source, String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(copyFrame(source));
        Drawable background = source.getBackground();
        // Some drawables have no constant state, and the background is then left off. A Drawable
        // keeps one set of bounds and one callback, so the copy needs its own instance.
        if (background != null && background.getConstantState() != null) {
            textView.setBackground(background.getConstantState().newDrawable());
        }
        // getTextSize is in pixels; passing it in the default unit, sp, would scale it a second
        // time.
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, source.getTextSize());
        // The whole ColorStateList is copied, so pressed and disabled colours carry over.
        textView.setTextColor(source.getTextColors());
        textView.setTypeface(source.getTypeface());
        textView.setGravity(source.getGravity());
        textView.setPadding(source.getPaddingLeft(), source.getPaddingTop(),
                source.getPaddingRight(), source.getPaddingBottom());
        textView.setText(text);
        return textView;
    }

    //MARK:- Sprites -------------------------------------------

    /**
     * Cuts frames out of the drawable named name. The sheet is a grid of rows by cols equal
     * frames, each sheetWidth / cols wide and sheetHeight / rows high (integer division, so spare
     * pixels at the right and bottom edges are dropped). Frames are numbered from 0, left to right
     * along the top row, then row by row downwards, and frames from to to (both included) are
     * returned. A to past the last frame stops at the last frame. For example, rows 2, cols 3, from
     * 0, to 5 on a 300x200 sheet gives six 100x100 frames.
     */
    public static List<Bitmap> getSprites(Context context, String name, int rows, int cols, int from, int to) {
        // decodeResource scales the sheet to the screen density, so frame sizes are in decoded
        // pixels, not the file's. A 310-wide decoded sheet cut in 3 columns gives 103-wide frames
        // and drops 1 pixel.
        Bitmap sheet = BitmapFactory.decodeResource(context.getResources(),
                getResourceId(context, name, "drawable"));
        // rows and cols must be at least 1, or the division throws.
        int frameWidth = sheet.getWidth() / cols;
        int frameHeight = sheet.getHeight() / rows;

        List<Bitmap> sprites = new ArrayList<Bitmap>();
        // n numbers every cell, kept or not. Example: rows 2, cols 3, from 2, to 4 keep the last
        // frame of the top row and the first two of the bottom one.
        int n = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (n >= from && n <= to) {
                    sprites.add(Bitmap.createBitmap(sheet, col * frameWidth, row * frameHeight,
                            frameWidth, frameHeight));
                }
                n++;
            }
        }
        return sprites;
    }

    /**
     * duration is the length of the whole animation in ms, shared equally by the frames: 6 frames
     * over 1000 ms show 166 ms each. The frames are Bitmaps.
     */
    public static AnimationDrawable getSpriteDrawble(Context context, List sprites, int duration) {
        AnimationDrawable animation = new AnimationDrawable();
        // The list must not be empty, or the division throws. Each frame gets the truncated share,
        // so 6 frames over 1000 ms run 996 ms in all.
        int frameDuration = duration / sprites.size();
        for (Object sprite : sprites) {
            // oneShot is left false, so once started the animation repeats until stopped.
            animation.addFrame(new BitmapDrawable(context.getResources(), (Bitmap) sprite), frameDuration);
        }
        return animation;
    }

    //MARK:- Strings and lists -------------------------------------------

    /**
     * One entry per character, so "ab1" gives {"a", "b", "1"} and "" gives an empty array.
     */
    public static String[] breakToArray(String string) {
        // length counts UTF-16 units, so a character outside the basic plane becomes two entries,
        // each half of a pair.
        String[] result = new String[string.length()];
        for (int i = 0; i < string.length(); i++) {
            result[i] = String.valueOf(string.charAt(i));
        }
        return result;
    }

    /**
     * The distinct characters of string in the order they first appear, so "3313" gives
     * ["3", "1"].
     */
    public static List<String> break2Set(String string) {
        // LinkedHashSet drops repeats but keeps first-seen order; the ArrayList copy can be
        // changed by the caller.
        return new ArrayList<String>(new LinkedHashSet<String>(java.util.Arrays.asList(breakToArray(string))));
    }

    /**
     * The values of a map. A value that is itself a map is replaced by its own values, at any
     * depth. For pattern results {"0": {"chips": [...], "bonus": {"nest": n, "tag": "6"}}} this
     * gives [chips array, n, "6"].
     */
    public static List dictValues(Map map) {
        List values = new ArrayList();
        for (Object value : map.values()) {
            if (value instanceof Map) {
                // Nested values are added where their map stands, and order follows each map's own
                // iteration order.
                values.addAll(dictValues((Map) value));
            } else {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * The value under key in each map, in list order; a map without the key gives null.
     */
    public static List allValues(List maps, String key) {
        return ListUtility.valueHashKeys(maps, key);
    }

    /**
     * The largest value under key, read through String.valueOf so numbers and numeric strings both
     * work. An empty list gives 0.
     */
    public static int maxValue(List maps, String key) {
        int max = 0;
        // Each value must read as an integer: a missing key reads as "null" and 3.0 as "3.0", and
        // parseInt rejects both. max starts at 0, so values -3 and -5 give 0.
        for (Object object : (Collection) maps) {
            int value = Integer.parseInt(String.valueOf(((Map) object).get(key)));
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Number colour pcolor_1..pcolor_9 by the planet's name, pcolor_0 for any other name. Joined
     * tags "6", "7" or "8" (the rings) give tagcolor_6..tagcolor_8 instead, as Planet does.
     */
    public static int myColorElement(String name, String tags) {
        // The colours come from the application's resources, so no context is passed in.
        Resources res = MyApplication.getInstance().getResources();
        int result;
        // trim lets " 3" match "3"; the tag switch below is not trimmed.
        switch (name.trim()) {
            case "1": result = res.getColor(R.color.pcolor_1); break;
            case "2": result = res.getColor(R.color.pcolor_2); break;
            case "3": result = res.getColor(R.color.pcolor_3); break;
            case "4": result = res.getColor(R.color.pcolor_4); break;
            case "5": result = res.getColor(R.color.pcolor_5); break;
            case "6": result = res.getColor(R.color.pcolor_6); break;
            case "7": result = res.getColor(R.color.pcolor_7); break;
            case "8": result = res.getColor(R.color.pcolor_8); break;
            case "9": result = res.getColor(R.color.pcolor_9); break;
            default: result = res.getColor(R.color.pcolor_0);
        }
        if (tags != null) {
            // A ring tag replaces the name's colour: name "3" with tags "7" gives tagcolor_7,
            // while tags "5" keeps pcolor_3.
            switch (tags) {
                case "6": result = res.getColor(R.color.tagcolor_6); break;
                case "7": result = res.getColor(R.color.tagcolor_7); break;
                case "8": result = res.getColor(R.color.tagcolor_8); break;
            }
        }
        return result;
    }

    //MARK:- Powers -------------------------------------------

    /**
     * The index of the power name in GameDefaults.powerTypes(), for example "moves" 1, "swaps" 4,
     * "rocket" 16. An unknown or null name gives -1.
     */
    public static int powerCode(String power) {
        return GameDefaults.getInstance().powerTypes().indexOf(power);
    }

    /**
     * The power's name as the player sees it in messages, which is its key in
     * GameDefaults.powerTypes(), for example "swaps".
     */
    public static String boosterName(int code) {
        return PowerHelper.powerCodeName(code);
    }

    /**
     * The drawable shown for a power in the slots, the same icon ActivityHelper.boosterImage gives
     * for the power's key.
     */
    public static int boosterunlockImage(int code) {
        return ActivityHelper.boosterImage(MyApplication.getInstance(), PowerHelper.powerCodeName(code));
    }

    /**
     * The drawable that stands for a special chip when it is copied. Chips with no special type and
     * "Beer" chips are the character (see getAnimalImage); the others use the image Planet gives
     * the tag. Any other type gives 0.
     */
    public static int getSpecialImage(String specialType) {
        switch (specialType) {
            case "":
            case "Beer":
                // This follows the current character, so the cat gives cat_anim rather than a
                // numbered image.
                return getResourceId(MyApplication.getInstance(), getAnimalImage(1), "drawable");
            case "Rubyring":
                return R.drawable.swordkeeper_01;
            case "Diamondring":
                return R.drawable.diamond_01;
            case "Firering":
                return R.drawable.fireball_01;
            case "Key":
                return R.drawable.key_01;
            case "Jail":
                return R.drawable.bars2;
            case "Tony":
                return R.drawable.tony_01;
            case "Umbrella":
                return R.drawable.treasuretgt;
        }
        // Types not listed, including names that differ only in case, give 0.
        return 0;
    }

    //MARK:- Character -------------------------------------------

    /**
     * Drawable name of the current character (AnimalConfig: butterfly 0, dog 1, cat 2, rabbit 3).
     * code is 1, or 2 once the butterfly milestone is reached. For example, the butterfly with code
     * 2 gives "butterfly_02". The cat has one image, "cat_anim".
     */
    public static String getAnimalImage(int code) {
        switch (AnimalConfig.getInstance().getCurrentANIMAL()) {
            case 1:
                // %02d pads to two digits, 2 giving "02" and 12 "12"; Locale.US keeps the digits
                // ASCII in any locale.
                return String.format(Locale.US, "dog_%02d", code);
            case 2:
                return "cat_anim";
            case 3:
                return String.format(Locale.US, "rabbit_%02d", code);
            default:
                // Any other character value, 0 included, falls back to the butterfly.
                return String.format(Locale.US, "butterfly_%02d", code);
        }
    }

    /**
     * The current character's name from the strings butterfly, dog, cat and rabbit.
     */
    public static String getAnimalName(Resources res) {
        switch (AnimalConfig.getInstance().getCurrentANIMAL()) {
            case 1:
                return res.getString(R.string.dog);
            case 2:
                // The cat's string is found by name at run time; the others use their R ids.
                return res.getString(res.getIdentifier("cat", "string", MyApplication.getInstance().getPackageName()));
            case 3:
                return res.getString(R.string.rabbit);
            default:
                return res.getString(R.string.butterfly);
        }
    }

    /**
     * The current character's first image, shown on the "my best" page.
     */
    public static int getAnimalBestImage() {
        // Same image as getSpecialImage gives for a plain chip.
        return getResourceId(MyApplication.getInstance(), getAnimalImage(1), "drawable");
    }

    /**
     * The current character's first image, shown as the leaderboard mascot.
     */
    public static int getAnimalLeaderImage() {
        // Same lookup as getAnimalBestImage, so the two always give the same id.
        return getResourceId(MyApplication.getInstance(), getAnimalImage(1), "drawable");
    }

    //MARK:- Leaderboards -------------------------------------------

    /**
     * Scores go to Play Games only while a player is signed in, as with
     * GoogleManager.pushAccomplishments.
     */
    private static void submitScore(Activity activity, int leaderboardId, long score) {
        if (MyApplication.getInstance().getCurrentPlayer() == null) {
            return;
        }
        // The string resource holds the leaderboard id; the client sends the score in the
        // background and nothing here waits for it.
        PlayGames.getLeaderboardsClient(activity).submitScore(activity.getString(leaderboardId), score);
    }

    public static void updateLeaderboardLevel(Activity activity, int level) {
        // The level goes up as the score, widened to long.
        submitScore(activity, R.string.leaderboard_levelleaders, level);
    }

    public static void updateLeaderboardScore(Activity activity, int score) {
        // The score goes up as given; nothing here compares it with an earlier best.
        submitScore(activity, R.string.leaderboard_scores, score);
    }

    /**
     * The ring leaderboards count patterns. Each call adds one to the count kept in the
     * preferences under key, and submits the new count.
     */
    private static void countAndSubmit(Activity activity, String key, int leaderboardId) {
        // The count is saved before submitScore checks sign-in, so patterns made while signed out
        // still count: a saved 4 becomes 5 unsent, and the next pattern made signed in sends 6.
        int count = MyApplication.getInstance().checkPreferenceInteger(key, 0) + 1;
        MyApplication.getInstance().savePreferenceInteger(key, count);
        submitScore(activity, leaderboardId, count);
    }

    public static void updateFireLeaderboard(Activity activity) {
        countAndSubmit(activity, "com.quaviren.tonydumdum.firecount", R.string.leaderboard_fire);
    }

    public static void updateRubyLeaderboard(Activity activity) {
        countAndSubmit(activity, "com.quaviren.tonydumdum.rubycount", R.string.leaderboard_ruby);
    }

    public static void updateDiamondLeaderboard(Activity activity) {
        countAndSubmit(activity, "com.quaviren.tonydumdum.diamondcount", R.string.leaderboard_diamond);
    }
}
