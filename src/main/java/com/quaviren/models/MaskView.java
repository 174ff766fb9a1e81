/*
 * Full-screen overlay shown while the player picks where to use a power. The constructor builds
 * either a hint hand image (null type) or a message bar. For power codes 16 and 15 it also builds
 * a draggable power button with an apply/cancel bar; any other code gets a cancel-only bar.
 * setHoles must run before addHoles, which rewrites hole margins and, for "rocket" or "shark",
 * adds one tagged group per hole, the first holding the button and its effect layers. Touches
 * reach onTouch: dragging reparents the button into the nearest group on release, while "dynamite"
 * hit-tests the container and hands the hit view to the controller.
 */
package com.quaviren.models;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.AnimationHelper;
import com.quaviren.helpers.PowerHelper;
import com.quaviren.tonydumdum.ColorGameActivity;
import com.quaviren.tonydumdum.R;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as its own touch listener (for the power button and hole layer) and click listener (for
 * the apply and cancel buttons).
 */
public class MaskView extends FrameLayout implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Power type string. The code compares it with "rocket", "shark" and "dynamite", and maps it
     * through CommonUtility.powerCode; null selects the hint-hand layout.
     */
    private String type = null;
    /**
     * Set by setHoles without copying, so addHoles rewrites the caller's LayoutParams margins in
     * place.
     */
    private List<FrameLayout.LayoutParams> _holes = null;
    /**
     * handLayer exists only when type is null; addHoles hides it when the single hole is empty, so
     * that path needs a null type.
     */
    private android.widget.ImageView handLayer = null, _rocketAnimLayer, _rocketGlowLayer, _rocketCloudLayer;
    private android.widget.TextView lblApplyMessage = null;
    private android.widget.ImageView _powerButton = null;

    private View cancelView = null;

    private Canvas temp;
    private Paint paint;
    private Paint transparentPaint;
    private Bitmap bitmap;
    /**
     * Base tag for hole groups. Group i gets tag idTag + i, findNearestView keeps only children
     * tagged at or above it, and doApply subtracts it back. For example, hole 2 is tagged 80002,
     * which gives index 2.
     */
    private int idTag = 80000;
    /**
     * _start is the origin of the first hole group and _end is taken from the last group added.
     * moveRocket clamps drag y between them for codes other than 16.
     */
    private Point _start = new Point(0, 0);
    private Point _end = new Point(0, 0);

    public int direction = 0;
    public int maskColor = 0;
    /**
     * Single-hole fallback used by addHoles and checkIfInHole when the hole list is empty.
     */
    public android.widget.FrameLayout.LayoutParams _holeRect = null;
    public List focusControls = null;
    /**
     * Origin of the dragged view, recorded on ACTION_DOWN.
     */
    private Point _originalPoint = null;
    private Paint p = new Paint();
    /**
     * Set only by the four-argument constructor. addHoles, onTouch and the layer builders all
     * dereference it.
     */
    private ColorGameActivity controller;
    private Button btnCancel;
    private Button btnApply;

    private Activity activity;
    /**
     * Stores only the activity. type and controller stay null, so the touch, hole and apply paths
     * require the four-argument constructor.
     */
    public MaskView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activity = (Activity) context;
    }

    /**
     * The context must be a ColorGameActivity because it is cast to one. The passed params are
     * given centre gravity and applied to this overlay.
     */
    public MaskView(Context context, AttributeSet attrs, FrameLayout.LayoutParams params, String type)
    {
        super(context, attrs);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        this.type = type;
        activity = (Activity) context;
        controller = (ColorGameActivity) activity;
        if (type == null)
        {
            // Hint image with a zero size array and gravity -1.
            ImageView infoImage = CommonUtility.createImageLayer(activity, R.drawable.racahand_01, new int[] { 0, 0},
                    -1);
            addView((handLayer = infoImage));
        }

        // Unboxed in each == comparison below. Code 16 and code 15 each build _powerButton, which
        // decides the bar layout further down.
        Integer      powerCode = CommonUtility.powerCode(this.type);

        // rocket
        if (powerCode == 16)
        {

            MyApplication.getInstance().getSoundManager().playSound(R.raw.select_rocket);

            Drawable rocketDrawable = getResources().getDrawable(R.drawable.rocket_m_01);
            // The button is sized to the drawable's intrinsic width and height.
            _powerButton = CommonUtility.createImageLayer(activity, R.drawable.rocket_m_01,
                    new int[] { rocketDrawable.getIntrinsicWidth(), rocketDrawable.getIntrinsicHeight()},
                    Gravity.CENTER | Gravity.NO_GRAVITY);

            _powerButton.setAdjustViewBounds(true);
            _powerButton.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);

        }

        // rhino
        if (powerCode == 15)
        {
            MyApplication.getInstance().getSoundManager().playSound(R.raw.select_rhino);

            // The first sprite frame supplies the button size. The frames are then wrapped in an
            // AnimationDrawable with 700 as its timing argument.
            List<Bitmap> images = CommonUtility.getSprites(activity, "rhinosprite_01", 3, 3, 0, 8);
            Bitmap    image    = images.get(0);
            AnimationDrawable animation = CommonUtility.getSpriteDrawble(activity, images, 700);

            // Resource id 0, so the image comes only from the setImageDrawable call below.
            _powerButton = CommonUtility.createImageLayer(activity, 0, new int[] { image.getWidth(), image.getHeight()},
                    Gravity.BOTTOM | Gravity.NO_GRAVITY);
            _powerButton.setAdjustViewBounds(true);
            _powerButton.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            _powerButton.setImageDrawable(animation);
        }

        // ********** Create Message ****************//
        if (this.type != null)
        {
            // Bar 70 px tall and as wide as Constants.SCREENWIDTH, pinned to the top. It is black
            // at 0.7 alpha, and PowerHelper supplies the text for the power code.
            lblApplyMessage = new TextView(activity);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, 70);
            params1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params1.width = Constants.SCREENWIDTH;
            params1.height = 70;
            lblApplyMessage.setLayoutParams(params1);
            lblApplyMessage.setBackgroundColor(Color.BLACK);
            lblApplyMessage.setAlpha(0.7f);
            lblApplyMessage.setTextColor(Color.WHITE);
            lblApplyMessage.setText(PowerHelper.powerApplyMessage(powerCode));
            lblApplyMessage.setTextSize(15);
            lblApplyMessage.setTextAlignment(android.view.View.TEXT_ALIGNMENT_CENTER);
            addView(lblApplyMessage);
        }

        // ************** Create Cancel ************//
        if (_powerButton != null)
        {
            // Dragging the button goes through onTouch and then moveRocket.
            _powerButton.setOnTouchListener(this);

            // Inflated with a null root, so the layout's own root params are not applied and
            // addView gives it the FrameLayout defaults.
            cancelView = LayoutInflater.from(activity).inflate(R.layout.cancel_view, null);
            addView(cancelView);
            btnCancel = (Button) cancelView.findViewById(R.id.btnCancel);
            btnApply = (Button) cancelView.findViewById(R.id.btnApply);
            // Both buttons route to onClick, which tells them apart by view id.
            btnApply.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }
        else
        {

            // A ViewGroup skips onDraw by default; clearing this flag lets the overlay draw itself
            // when there is no power button.
            setWillNotDraw(false);

            cancelView = LayoutInflater.from(activity).inflate(R.layout.cancel2_view, null);
            addView(cancelView);
            btnCancel = (Button) cancelView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
        }
    }

    private Paint mBackgroundPaint;
    private int mTutorialColor = Color.parseColor("#D20E0F02");

    /**
     * Builds the transparent tagged group for one hole and adds it to this overlay. A zero-width
     * hole returns early and adds nothing, but the caller still advances the index, so tags keep
     * matching list positions.
     */
    private void addRocketView(int index, FrameLayout.LayoutParams rect)
    {

        if (rect.width == 0)
        {
            return;
        }

        // Create rocket view with Type which equal to rocket power type
        Integer     powerType = CommonUtility.powerCode(type);
        ViewGroup   group     = new FrameLayout(activity);
        // create layout params for rocket view
        FrameLayout.LayoutParams paramsa = new FrameLayout.LayoutParams(rect.width, rect.height, Gravity.NO_GRAVITY);

        // set rocket layer background
        group.setBackgroundColor(Color.TRANSPARENT);

        // Tag idTag + index is what findNearestView and doApply depend on.
        group.setTag(idTag + index);
        if (powerType == 16)
        {
            // For code 16 the group sits directly below the hole; otherwise it sits to the left.
            // For example, a 100x80 hole at (200,300) gives (200,380) for code 16 and (100,300)
            // otherwise.
            paramsa.leftMargin = rect.leftMargin;
            paramsa.topMargin = rect.topMargin + rect.height;
        }
        else
        {
            // create rhino params
            paramsa.leftMargin = rect.leftMargin - rect.width;
            paramsa.topMargin = rect.topMargin;
        }
        // Must precede the layer builders below, because each of them reads the group's
        // LayoutParams.
        group.setLayoutParams(paramsa);

        // for the first time its create button as well as rocket
        if (index == 0)
        {
            // create rocket
            // add to rocket view
            addRocketGlow(group);
            // The glow and animation layers are added to this overlay, not to the group, so the
            // group added at the end draws above them.
            addRoketAnimation(group);
            addRocketCloud(group);
            // Only the first group receives the button; later groups serve only as drop targets.
            group.addView(_powerButton);
            // animate only rhino
            
            if(powerType != 16)
            {
            	((AnimationDrawable) _powerButton.getDrawable()).start();
            }

            // Recorded only for index 0, so _start always refers to the first group.
            _start = CommonUtility.Origin(group);
        }

        // determine ending point
        if (powerType == 16)
        {
            // Recomputed on every call, so _end reflects the last hole added. For code 16 it is
            // the group's right edge at its top; otherwise it is the bottom edge at its left.
            Point ori = CommonUtility.Origin(group);
            _end.x = ori.x + paramsa.width;
            _end.y = ori.y;
        }
        else
        {
            Point ori = CommonUtility.Origin(group);
            _end.x = ori.x;
            _end.y = ori.y + paramsa.height;
        }

        addView(group);
    }

    /**
     * Adds a looping moving layer that starts a quarter of the group's width in from its left
     * edge. For code 16 it rises by the container height plus 120 over 1300 ms. Otherwise it is
     * sized to the group and slides right by the container width plus 100 over 2500 ms.
     */
    private void addRoketAnimation(View rocketView)
    {
        View parent = controller.getViewContainer();
        FrameLayout.LayoutParams params       = (FrameLayout.LayoutParams) parent.getLayoutParams();
        int[] frame = new int[4];
        FrameLayout.LayoutParams pa1      = (FrameLayout.LayoutParams) rocketView.getLayoutParams();
        FrameLayout.LayoutParams pa2      = (FrameLayout.LayoutParams) _powerButton.getLayoutParams();
        FrameLayout.LayoutParams animParams;

        // Negative translationY moves the layer upward. For example, a container 500 px high gives
        // -620.
        float             height       = -(params.height + 120);
        float             width        = 0;

        Integer     powerCode    = CommonUtility.powerCode(type);

        // Determine rocket type
        if (powerCode == 16)
        {
            Drawable rocketDrawable = activity.getResources().getDrawable(R.drawable.rocket_m_01);
            // Starts a quarter of the way into the group, e.g. 200 + 120 / 4 = 230 for a group 120
            // px wide at x 200. frame[2] and frame[3] set a 1x1 size that is replaced below.
            frame[0] = pa1.leftMargin + (pa1.width / 4);
            frame[1] = pa1.topMargin;
            frame[2] = 1;
            frame[3] = 1;
            _rocketAnimLayer = CommonUtility.createImageView(activity, frame, Gravity.NO_GRAVITY);
            animParams = (FrameLayout.LayoutParams) _rocketAnimLayer.getLayoutParams();
            _rocketAnimLayer.setAdjustViewBounds(true);

            // For code 16 the layer takes the drawable's intrinsic size.
            animParams.height = rocketDrawable.getIntrinsicHeight();
            animParams.width = rocketDrawable.getIntrinsicWidth();

            _rocketAnimLayer.setImageDrawable(rocketDrawable);
        }
        // for rhino
        else
        {
            frame[0] = pa1.leftMargin + (pa1.width / 4);
            frame[1] = pa1.topMargin;
            frame[2] = 1;
            frame[3] = 1;
            _rocketAnimLayer = CommonUtility.createImageView(activity, frame, Gravity.NO_GRAVITY);
            animParams = (FrameLayout.LayoutParams) _rocketAnimLayer.getLayoutParams();
            _rocketAnimLayer.setAdjustViewBounds(true);
            List<Bitmap>    rhinoSprite         = CommonUtility.getSprites(activity, "rhinosprite_01", 3, 3, 0, 8);
            width = params.width + 100;

            // The layer is resized to the group. The button's params are resized too, before
            // addRocketView adds the button to the group.
            animParams.topMargin = pa1.topMargin;
            animParams.height = pa1.height;
            animParams.width = pa1.width;
            pa2.height = pa1.height;
            pa2.width = pa1.width;

            AnimationDrawable rhinoAnimation = CommonUtility.getSpriteDrawble(activity, rhinoSprite, 1000);
            rhinoAnimation.setOneShot(false);
            rhinoAnimation.setVisible(true, true);
            _rocketAnimLayer.setImageDrawable(rhinoAnimation);
            rhinoAnimation.start();
            // The move is horizontal only for this branch.
            height = 0;
        }


        _rocketAnimLayer.setLayoutParams(animParams);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(_rocketAnimLayer,
                PropertyValuesHolder.ofFloat("translationY", height),
                PropertyValuesHolder.ofFloat("translationX", width));
        // Overridden just below by the power-specific duration.
        anim.setDuration(1300);
        addView(_rocketAnimLayer);
        // Restarts from the start position on each of the infinite repeats.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        if (powerCode == 16)
        {
            anim.setDuration(1300);
        }
        else
        {
            anim.setDuration(2500);
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(anim);
        animSet.start();
    }

    /**
     * Adds a looping glow sprite layer to this overlay next to the group. For code 16 it is
     * group-wide and container-high, placed above the group by the container height. Otherwise it
     * is container-wide, its height is set to the group's width, and it starts at the group's
     * right edge.
     */
    private void addRocketGlow(View rocketView)
    {

        Integer                   type          = CommonUtility.powerCode(this.type);
        FrameLayout.LayoutParams  rocketParams  = (FrameLayout.LayoutParams) rocketView.getLayoutParams();

        View              parent        = controller.getViewContainer();
        FrameLayout.LayoutParams          params        = (FrameLayout.LayoutParams) parent.getLayoutParams();
        // h is the container height. It sets both the glow height and the upward offset for code
        // 16.
        int h = params.height;
        int     w             = rocketParams.width;
        List<Bitmap>            rocketGlow    = null;
        int[] frame = new int[4];


        // determine rocket type
        if (type == 16)
        {
            rocketGlow = CommonUtility.getSprites(activity, "rocket_glow_01", 1, 6, 0, 5);
            frame[0] = 0;
            frame[1] = 0;
            frame[2] = w;
            frame[3] = h;
        }
        else
        {
            rocketGlow = CommonUtility.getSprites(activity, "rhino_glow_01", 6, 1, 0, 5);

            frame[0] = 0;
            frame[1] = 0;
            frame[2] = params.width;
            frame[3] = rocketParams.width;
        }

        AnimationDrawable animationDraw = CommonUtility.getSpriteDrawble(activity, rocketGlow, 1000);
        animationDraw.setOneShot(false);
        animationDraw.setVisible(true, true);

        _rocketGlowLayer = CommonUtility.createImageView(activity, frame, Gravity.NO_GRAVITY);
        _rocketGlowLayer.setAdjustViewBounds(true);
        _rocketGlowLayer.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        _rocketGlowLayer.setImageDrawable(animationDraw);

        animationDraw.start();

        // Position is derived from the group origin reported by CommonUtility.Origin. If that
        // origin is (200,380) with h = 500, code 16 places the glow at (200,-120).
        Point origin_glow = CommonUtility.Origin(rocketView);
        FrameLayout.LayoutParams rocketAnimParams  = (FrameLayout.LayoutParams) rocketView.getLayoutParams();
        FrameLayout.LayoutParams glowParams        = (FrameLayout.LayoutParams) _rocketGlowLayer.getLayoutParams();

        if (type != 16)
        {
            Point tempMaOrgin = new Point(origin_glow.x, origin_glow.y);
            Point rightCon    = new Point(tempMaOrgin.x + rocketAnimParams.width, tempMaOrgin.y);
            glowParams.leftMargin = rightCon.x;
            glowParams.topMargin = rightCon.y;

        }
        else
        {

            Point tempMaOrgin = new Point(origin_glow.x, origin_glow.y);
            Point upCon    = new Point(tempMaOrgin.x, tempMaOrgin.y - h);

            glowParams.leftMargin = upCon.x;
            glowParams.topMargin = upCon.y;
        }

        _rocketGlowLayer.setLayoutParams(glowParams);
        addView(_rocketGlowLayer);
    }

    /**
     * For codes other than 16, adds a looping sparkle sprite layer at the group's top-left. Its
     * size comes from the first sprite frame, and 200 is passed as the timing argument.
     */
    private void addRocketCloud(View rocketView)
    {

        Integer                   type         = CommonUtility.powerCode(this.type);
        List<Bitmap>              cloudSprites = null;

        // only for rhino
        if (type == 16)
        {
            // Code 16 gets no cloud, so _rocketCloudLayer stays null; moveCloudLayer is only
            // called for code 15.
            return;
        }
        if (type != 16)
        {
            cloudSprites = CommonUtility.getSprites(activity, "rhino_sparklesprite_01", 2, 3, 0, 5);
        }
        int[] frame = new int[4];
        frame[0] = 0;
        frame[1] = 0;
        Bitmap image = cloudSprites.get(0);

        int   h     = image.getHeight();

        int    w     = image.getWidth();
        frame[2] = w;
        frame[3] = h;

        AnimationDrawable animationDraw = CommonUtility.getSpriteDrawble(activity, cloudSprites, 200);
        animationDraw.setOneShot(false);
        animationDraw.setVisible(true, true);

        _rocketCloudLayer = CommonUtility.createImageView(activity, frame, Gravity.NO_GRAVITY);
        _rocketCloudLayer.setAdjustViewBounds(true);
        _rocketCloudLayer.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        _rocketCloudLayer.setImageDrawable(animationDraw);

        animationDraw.start();

        FrameLayout.LayoutParams cloudParams = (FrameLayout.LayoutParams) _rocketCloudLayer.getLayoutParams();
        FrameLayout.LayoutParams rocketParams  = (FrameLayout.LayoutParams) rocketView.getLayoutParams();
        if (type != 16)
        {
            cloudParams.leftMargin = rocketParams.leftMargin;
            cloudParams.topMargin = rocketParams.topMargin;
        }

        _rocketCloudLayer.setLayoutParams(cloudParams);
        addView(_rocketCloudLayer);
    }

    /**
     * Must be called before addHoles, drawHoles or checkIfInHole, which read this list.
     */
    public void setHoles(List holes)
    {
        _holes = holes;
    }

    /**
     * Adds a HoleView that shares this overlay's LayoutParams. It goes in at child index 0 so it
     * sits behind the other children, and its touches also go to onTouch.
     */
    public void drawHoles()
    {
        FrameLayout.LayoutParams rect       = (FrameLayout.LayoutParams) getLayoutParams();
        HoleView            canvasView = new HoleView(activity, rect, _holes);

        // addViewInLayout attaches the child without requesting a new layout pass.
        addViewInLayout(canvasView, 0, rect);

        canvasView.setOnTouchListener(this);
    }

    /**
     * With holes, rewrites each hole's margins from a point run through relativeLocation against
     * the main view, and adds drop groups for "rocket" and "shark". With no holes, repositions
     * _holeRect the same way, or hides the hint hand when that rect is 0x0. A non-empty list
     * requires a non-null type.
     */
    public void addHoles()
    {
        List<FrameLayout.LayoutParams> holes    = this._holes;
        View        superView = controller.getMainView();

        if (holes.size() > 0)
        {
            int holeI = 0;
            for (FrameLayout.LayoutParams hole : holes)
            {
                Point point = CommonUtility.Origin(hole);
                // convert to superview
                CommonUtility.relativeLocation(point, superView);
                hole.leftMargin = point.x;
                hole.topMargin = point.y;

                if (type.equals("rocket") || type.equals("shark"))
                {
                    // holeI counts every hole, including zero-width ones that addRocketView skips,
                    // so group tags stay equal to list positions.
                    addRocketView(holeI, hole);
                }
                else
                {
                    CommonUtility.Origin(hole);
                }
                holeI++;
            }
        }
        else
        {
            if ((_holeRect.width == 0) && (_holeRect.height == 0))
            {
                handLayer.setVisibility(android.view.View.INVISIBLE);
                return;
            }
            // Unlike the loop, this branch uses the point returned by relativeLocation.
            Point relate = CommonUtility.relativeLocation(CommonUtility.Origin(_holeRect), superView);
            _holeRect.leftMargin = relate.x;
            _holeRect.topMargin = relate.y;
        }
    }

    /**
     * Handles a drag of the power button. Only ACTION_UP changes views: the button is reparented
     * into the tagged group nearest the raw touch point, and the animation, glow and cloud layers
     * are moved to that group's origin.
     */
    public void moveRocket(final View movingView, MotionEvent motionEvent)
    {

        /* acquired motion event parametes */
        Integer       type   = CommonUtility.powerCode(this.type);
        ViewGroup     parent = (ViewGroup) _powerButton.getParent();
        ViewGroup.LayoutParams pa     = (FrameLayout.LayoutParams) movingView.getLayoutParams();

        int x    = (int) motionEvent.getRawX();
        // down X position
        int y    = (int) motionEvent.getRawY();
        // dowm Y position
        Point    point = new Point(x, y);
        // Masking to the low byte drops the pointer-index bits, so multi-touch actions compare
        // against the plain action codes.
        int     action = motionEvent.getAction() & 0x00ff;

        switch (action)
        {

            case MotionEvent.ACTION_DOWN:
            {
                _originalPoint = CommonUtility.Origin(movingView);

                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // For codes other than 16, y is clamped to the range from _start.y to _end.y; past
                // the end, the event returns early.
                if (type != 16)
                {
                    if (point.y < _start.y)
                    {
                        point.y = _start.y;
                    }
                    if (point.y > _end.y)
                    {
                        point.y = _end.y;

                        return;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            {

                // Raw screen coordinates are compared with the groups' Origin values.
                // findNearestView needs at least one tagged group to exist.
                View destination = findNearestView(point);
	                
	                if (destination != null)
	                {
	                    // movingView is removed from the button's current parent, so it must be
	                    // the power button or a sibling of it.
	                    parent.removeView(movingView);
	                    ((ViewGroup) destination).addView(movingView);
	                    FrameLayout.LayoutParams motionParams = (FrameLayout.LayoutParams) _rocketAnimLayer.getLayoutParams();
	                    Point origin = CommonUtility.Origin(destination);
	                    motionParams.leftMargin  = origin.x;
	                    motionParams.topMargin   = origin.y;
	
	                    // The animation layer's width is passed so that, for codes other than 16,
	                    // the glow lands at its right edge.
	                    moveGlowLayer(origin, motionParams.width);
	
	                    // for rhino
	                    if (type == 15)
	                    {
	                        moveCloudLayer(origin);
	
	                        MyApplication.getInstance().getSoundManager().playSound(R.raw.select_rhino);
	                       
	                    }
	                    else
	                    {   	
	                    	 // Reapplies the quarter-width offset from addRoketAnimation, e.g.
	                    	 // origin.x + 30 for a layer 120 px wide.
	                    	 motionParams.leftMargin = origin.x + (motionParams.width / 4);
	                    	MyApplication.getInstance().getSoundManager().playSound(R.raw.select_rocket);
	                    }
	                }
                
            }
        }
    }

    // check if opoint is in hole or not
    RectF checkIfInHole(Point opoint)
    {
        // Returns the first hole rect containing the point, or null. It uses _holes when that list
        // is non-empty and _holeRect alone otherwise.
        Point point = opoint;

        List<FrameLayout.LayoutParams> vholes = this._holes;
        // Returns null early only when the list is null and the fallback rect is 0x0. An empty
        // list with a 0x0 rect still reaches the loop, where an empty RectF contains nothing.
        if (vholes == null && _holeRect.width == 0 && _holeRect.height == 0)
        {
            return null;
        }

        List<FrameLayout.LayoutParams> holes;

        if (vholes != null && vholes.size() > 0)
        {
            // The loop runs over a copy, so it walks a fixed list.
            holes = new ArrayList<FrameLayout.LayoutParams>(vholes);
        }
        else
        {
            holes = new ArrayList<FrameLayout.LayoutParams>();
            holes.add(_holeRect);
        }

        for (FrameLayout.LayoutParams hole : holes)
        {
            RectF r = CommonUtility.toRect(hole);
            if (r.contains(point.x, point.y))
            {
                return r;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View control, MotionEvent motionEvent)
    {
        // type must be non-null here. Every type except "dynamite" is treated as a drag.
        if (!type.equals("dynamite"))
        {
            moveRocket(control, motionEvent);
        }
        else
        {
            int x = (int) motionEvent.getRawX();
            int y = (int) motionEvent.getRawY();

            // The test point is lifted by the controller's buttonWidth. For example, a raw
            // (400,900) with buttonWidth 60 is tested at (400,840).
            Point opoint = new Point(x, y - controller.buttonWidth);

            RectF destination = checkIfInHole(opoint);
            // dynimite point
            Point point = CommonUtility.relativeLocation(opoint, controller.getViewContainer());
            ViewGroup superView = (ViewGroup) controller.getViewContainer();
            View mainView = controller.getMainView();
            // Every event inside a hole that hits a view posts a call, so one gesture can schedule
            // several selectedSpaceBender calls.
            if (destination != null)
            {
                final View mcontrol = PowerHelper.hitTest(superView, point);
                if (mcontrol != null)
                {
                    // Posted 100 ms later on the main view instead of being run inside the touch
                    // dispatch.
                    mainView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            controller.selectedSpaceBender(mcontrol, type);
                        }
                    }, 100);
                }
            }
        }
        // Always consumes the event, so this listener keeps receiving the MOVE and UP events that
        // follow a DOWN.
        return true;
    }

    /**
     * Repeats the glow placement from addRocketGlow for a new origin. For codes other than 16 the
     * glow goes to origin.x + animationWidth at the same y; for code 16 it is raised by the
     * container height. It edits the existing params object without calling setLayoutParams.
     */
    private void moveGlowLayer(Point origin, int animationWidth)
    {
        // ---------------------- Update Glow Layer-------------------------//
        Integer      type        = CommonUtility.powerCode(this.type);
        View         parent      = controller.getViewContainer();
        FrameLayout.LayoutParams params      = (FrameLayout.LayoutParams) parent.getLayoutParams();
        int hh = params.height;
        Point point = new Point(origin.x, origin.y);
        Point hpoint = new Point(0, 0);

        FrameLayout.LayoutParams motionParams = (FrameLayout.LayoutParams) _rocketGlowLayer.getLayoutParams();
        if (type != 16)
        {
            hpoint = new Point(point.x + animationWidth, point.y);
            motionParams.leftMargin = hpoint.x;
            motionParams.topMargin = hpoint.y;
        }
        else
        {
            hpoint = new Point(point.x, point.y - hh);
        }
        motionParams.leftMargin = hpoint.x;
        motionParams.topMargin = hpoint.y;

    }

    /**
     * Puts the cloud's top-left at the origin, matching addRocketCloud. It requires
     * _rocketCloudLayer, which exists only for codes other than 16.
     */
    private void moveCloudLayer(Point origin)
    {
        controller.getViewContainer();
        Point hpoint      = new Point(origin.x, origin.y);
        FrameLayout.LayoutParams motionParams = (FrameLayout.LayoutParams) _rocketCloudLayer.getLayoutParams();
        hpoint = new Point(hpoint.x, hpoint.y);
        motionParams.leftMargin = hpoint.x;
        motionParams.topMargin = hpoint.y;

    }

    /**
     * Returns the direct child with an Integer tag of at least idTag whose Origin is closest to
     * the point. Any other non-null tag type fails the Integer cast.
     */
    private View findNearestView(Point point)
    {
        Predicate condition = new Predicate()
        {
            @Override
            public boolean apply(Object obj)
            {
                View subView = (View) obj;
                if (subView.getTag() == null)
                {
                    return false;
                }
                return (((Integer) subView.getTag()).intValue() >= idTag);
            }

        };
        List subviews = Utils.filter(allSubViews(this), condition);

        sort(subviews, point);

        // Throws if no tagged group exists, since the filtered list would be empty.
        return (View) subviews.get(0);
    }

    /**
     * Lists only direct children, in child order, without descending into groups.
     */
    public ArrayList<View> allSubViews(ViewGroup parent)
    {
        ArrayList<View> subViews = new ArrayList<View>();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++)
        {
            subViews.add(parent.getChildAt(i));
        }

        return subViews;
    }

    /**
     * Sorts the list in place by ascending distance from each view's Origin to newp, and returns
     * the same list.
     */
    private List sort(List<View> subViews, final Point newp)
    {
        Collections.sort(subViews, new Comparator<View>()
        {

            @Override
            public int compare(View lhs, View rhs)
            {
                Point a = CommonUtility.Origin(lhs);
                Point b = CommonUtility.Origin(rhs);

                double aa = AnimationHelper.distance(a, newp);
                double ab = AnimationHelper.distance(b, newp);
                if (aa > ab)
                {
                    return 1;
                }

                return -1;
            }
        });

        return subViews;

    }

    /**
     * The button's parent must be a tagged group, so the index is the tag minus idTag, e.g. 80001
     * gives 1. The boolean is true only for type "rocket".
     */
    public void doApply(View sender)
    {
        // index of the hole the power currently sits on
        ViewGroup       view  = (ViewGroup) _powerButton.getParent();
        Integer         index = ((Integer) view.getTag()).intValue() - idTag;
        if (type.equals("rocket"))
        {
            controller.doApplyPowerRocket(index, true);
        }
        else
        {
            controller.doApplyPowerRocket(index, false);
        }
    }

    public void doClose(View sender)
    {
        controller.cancelPurchase(sender);
    }

    /**
     * The click sound plays for every click; only the apply and cancel ids trigger an action.
     */
    @Override
    public void onClick(View v)
    {
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId())
        {
            case R.id.btnApply:
                doApply(v);
                break;
            case R.id.btnCancel:
                doClose(v);
                break;
        }
    }

    private void createHole(Canvas canvas, FrameLayout.LayoutParams position)
    {
    }
}
