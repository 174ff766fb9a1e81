package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.RingUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

	public static boolean canCancelAnimation() {
		return true;
	}

	public int buttonWidth;
	private int buttonHeight;
	private int blockWidth;
	private int tileHeight;

	private boolean _initializing;
	private boolean _isSwapping = false;

	private FrameLayout mainView;
	private FrameLayout viewContainer;

	// Offset added to a cell tag to tag the snapshot views the rocket flies over
	private static int rocketBlockTag = 60000;

	public interface CompletionHandler {
		public void execute(Object... params);
	}

	void startEmissionAt(int[] bucket) {
	}

	private boolean frozenForHint(List arr) {
		return false;
	}

	/**
	 * Fires a rocket (upward, at the last sorted bet's column) or a rhino (rightward, along the
	 * first sorted bet's row) across the board. Each bet holding a planet gets a snapshot view in
	 * mainView, and the snapshots are hit one by one as the sprite passes over them.
	 */
	private void xplosionByRocket(final List betList, final boolean doRocket) {
		boolean rightSide = false;
		final List bets = sort(betList);
		if (doRocket) {
			MyApplication.getInstance().getSoundManager().playSound(R.raw.use_rocket);
		} else {
			MyApplication.getInstance().getSoundManager().playSound(R.raw.use_rhino);
		}
		final List dummyArray = new ArrayList();
		for (Iterator iter = bets.iterator(); iter.hasNext();) {
			PlanetNestView view = (PlanetNestView) iter.next();
			if (view.getPlanet() != null) {
				Planet pcell = view.getPlanet();
				// Snapshots default to button size. Frozen, Stone and EasyNet cells use block size
				// instead.
				int pausedOffset = buttonWidth;
				Bitmap snap;
				// Plain and ring cells lose their planet view here, so only the snapshot shows
				// during the flight. The other special types keep their planet in place.
				if (!view.isSpecial(true)) {
					snap = CommonUtility.getMySnap(pcell);
					pcell.removeFromSuperView();
				} else if (view.specialType(true).endsWith("ring")) {
					snap = CommonUtility.getMySnap(pcell);
					pcell.removeFromSuperView();
				} else if (view.specialType(true).equals("Beer")) {
					snap = null;
				} else if (view.specialType(true).equals("Frozen")) {
					snap = BitmapFactory.decodeResource(getResources(), R.drawable.frozencell_01);
					pausedOffset = blockWidth;
				} else if (view.specialType(true).equals("Stone")) {
					snap = getMySnapWithNest(view);
					pausedOffset = blockWidth;
				} else if (view.specialType(true).equals("EasyNet")) {
					snap = CommonUtility.getMySnap(pcell);
					pausedOffset = blockWidth;
				} else {
					snap = null;
				}
				Point point = CommonUtility.Origin(view);
				final Point origin = CommonUtility.relativeOriginLocation(point, viewContainer);
				ImageView iv = CommonUtility.createImageView(this, snap, new int[] { pausedOffset, pausedOffset });
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
				lp.leftMargin = origin.x;
				lp.topMargin = origin.y;
				mainView.addView(iv);
				dummyArray.add(iv);
				// The cell tag must be an Integer, or this cast throws.
				int tagInt = Integer.valueOf((Integer) view.getTag());
				// For example, cell tag 12 becomes 60012. actionOnCollision subtracts the offset
				// again to find cell 12.
				iv.setTag(Integer.valueOf(rocketBlockTag + tagInt));
			}

		}

		final FrameLayout rocketView = new FrameLayout(this, null);

		PlanetNestView planet;
		// The rhino starts at column 0 of the first bet's row. The rocket starts at row tileHeight
		// - 1 of the last bet's column.
		if (!doRocket) {
			planet = getPlanet(((PlanetNestView) bets.get(0)).row, 0);
			rightSide = true;
		}

		else {
			PlanetNestView cell = (PlanetNestView) bets.get(bets.size() - 1);
			planet = getPlanet(tileHeight - 1, cell.col);
		}

		// This must run before addRocketGlow. A new FrameLayout has no layout params until
		// addRoketAnimation sets them, and the glow reads their width.
		final AnimationDrawable keyAnim = addRoketAnimation(planet, rocketView, doRocket);
		addRocketGlow(rocketView, doRocket);

		mainView.addView(rocketView);

		Point origin = CommonUtility.Origin(rocketView);
		final Point position = new Point(origin.x, origin.y);
		rocketView.setTag(999999999);

		ImageView imageView = (ImageView) rocketView.findViewWithTag("keyanimLayer");
		imageView.setImageDrawable(keyAnim);
		rocketView.setClipChildren(true);
		mainView.bringChildToFront(rocketView);

		// Only one axis moves; the other animator targets a translation of 0. For example, at
		// position.y = 800, endY is -780. At position.x = 100 on a 1080 screen, endX is 980.
		float endX = 0, endY = 0;
		if (rightSide) {
			endX = Constants.SCREENWIDTH - position.x;
		} else {
			endY = 20 - position.y;
		}
		ImageView rocketCloudIV = (ImageView) mainView.findViewWithTag("rocketcloud");
		// The rhino sparkle cloud is only shown until the flight starts.
		mainView.removeView(rocketCloudIV);
		ObjectAnimator moveX = ObjectAnimator.ofFloat(rocketView, View.TRANSLATION_X, endX);
		ObjectAnimator moveY = ObjectAnimator.ofFloat(rocketView, View.TRANSLATION_Y, endY);
		if (rightSide) {
			moveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// position takes the animated translation, not an absolute coordinate.
					Float value = (Float) animation.getAnimatedValue();
					position.x = value.intValue();
					List arr = checkCollision(rocketView, dummyArray, doRocket);
					// Removing hit snapshots means each one is acted on at most once per flight.
					dummyArray.removeAll(arr);
					mainView.bringChildToFront(rocketView);
				}
			});
		} else {
			moveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float value = (Float) animation.getAnimatedValue();
					position.y = value.intValue();
					List arr = checkCollision(rocketView, dummyArray, doRocket);
					dummyArray.removeAll(arr);
					mainView.bringChildToFront(rocketView);
				}
			});
		}
		AnimatorSet set = new AnimatorSet();
		// Both axes share one set, so the 1000 ms accelerating timing applies to both.
		set.play(moveY).with(moveX);
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(1000);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				keyAnim.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			// AnimatorSet also calls onAnimationEnd after a cancel, so cleanup runs either way.
			@Override
			public void onAnimationEnd(Animator animation) {
				keyAnim.stop();
				finishRocketAnimation(rocketView);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		set.start();
	}

	/**
	 * Runs once per flight. It removes the glow and the rocket holder with its children.
	 */
	private void finishRocketAnimation(FrameLayout rocketView) {
		ImageView rocketCloudIV = (ImageView) mainView.findViewWithTag("rocketglow");
		mainView.removeView(rocketCloudIV);
		rocketView.removeAllViews();
		mainView.removeView(rocketView);

		decrementAnimationSmooth(null);
	}

	private void actionOnAsynch(List<View> views, boolean isRocket) {
		for (View viewToRemove : views) {
			actionOnCollision(viewToRemove, isRocket);
		}
	}

	/**
	 * Acts on each overlapping view at once. The returned list lets the caller drop those views
	 * from later checks.
	 */
	private List checkCollision(View rocket, List<View> otherviews, boolean isRocket) {
		List collision = new ArrayList();
		for (View currentView : otherviews) {
			if (CommonUtility.isCollisionDetected(rocket, currentView)) {
				collision.add(currentView);
				actionOnCollision(currentView, isRocket);
			}
		}
		return collision;
	}

	/**
	 * Diamond tags have the form "<text>_<n>", and n must parse as an int. With alignment tag 5
	 * and n = 12, the overlay looked up is "ringxplosion05_12". The explosion only starts if that
	 * overlay exists.
	 */
	private List checkCollisionDiamond(final ImageView rocket, View diamond, PlanetNestView alignment, boolean rightSide2, CompletionHandler completionHandler) {
		List collision = new ArrayList();
		if (CommonUtility.isCollisionDetected(rocket, diamond)) {
			collision.add(diamond);

			int tagInt = Integer.parseInt(TextUtils.split((String) diamond.getTag(), "_")[1]);
			PlanetNestView ring = (PlanetNestView) viewContainer.findViewWithTag(tagInt);

			String findTag = String.format("ringxplosion%02d_%02d", alignment.getTag(), tagInt);
			ImageView xplosionRing = (ImageView) mainView.findViewWithTag(findTag);
			if (xplosionRing != null) {
				xplosionRing.setVisibility(View.VISIBLE);
				RingUtility.planetStartExploding(this, ring, alignment, rightSide2, rocket, completionHandler);
			}
		}
		return collision;
	}

	/**
	 * Every hit view needs a matching "ringxplosion" overlay in mainView, because its visibility
	 * is set without a check.
	 */
	private List checkCollisionDiamonAlign(ImageView rocket, List<View> otherviews, PlanetNestView diamond) {
		List collision = new ArrayList();
		for (View currentView : otherviews) {
			if (CommonUtility.isCollisionDetected(rocket, currentView)) {
				collision.add(currentView);

				int tagInt = Integer.parseInt(TextUtils.split((String) currentView.getTag(), "_")[1]);
				PlanetNestView ring = (PlanetNestView) viewContainer.findViewWithTag(tagInt);

				String findTag = String.format("ringxplosion%02d_%02d", diamond.getTag(), tagInt);
				ImageView xplosionRing = (ImageView) mainView.findViewWithTag(findTag);
				xplosionRing.setVisibility(View.VISIBLE);

				// Special cells are handled by type and their overlay is removed. Any other cell
				// is set off with planetDiamondFire.
				if (ring.specialType(true).equals("Frozen")) {
					ArrayList frozen = new ArrayList(Arrays.asList(ring));
					CommonUtility.removeFromSuperView(currentView);
					crushIce(frozen);
					CommonUtility.removeFromSuperView(xplosionRing);

				} else if (ring.specialType(true).equals("Stone")) {
					breakStones(new ArrayList(Arrays.asList(ring)), true);
					CommonUtility.removeFromSuperView(xplosionRing);
				} else if (ring.specialType(true).equals("Cannon")) {
					ring.destroyBomb();
					updateStories("/");
					CommonUtility.removeFromSuperView(xplosionRing);
				} else if (ring.specialType(true).equals("EasyNet")) {
					shredEasyNet(new ArrayList(Arrays.asList(ring)), 1);
					CommonUtility.removeFromSuperView(xplosionRing);
				} else
					RingUtility.planetDiamondFire(this, ring, diamond, false, rocket, null);
			}
		}
		return collision;
	}

	/**
	 * Ring tags have four "_" parts, and the last one is 0 or 1. The partner half has the other
	 * value. For example, tag "r_3_4_0" on planet 7 looks up "rubyplanetlayer07_3_4_01". Both
	 * halves are added to the result.
	 */
	private List checkCollisionRing(ImageView view, List<View> ring2, PlanetNestView planet, double delay) {
		List collision = new ArrayList();
		for (View ring2view : ring2) {
			if (CommonUtility.isCollisionDetected(view, ring2view)) {
				collision.add(ring2view);
				String[] arr = TextUtils.split((String) ring2view.getTag(), "_");
				int connectToTag = Integer.parseInt(arr[3]) == 0 ? 1 : 0;
				String findTag = String.format("rubyplanetlayer%02d_%s_%s_%02d", planet.getTag(), arr[1], arr[2], connectToTag);
				ImageView destroyView = (ImageView) mainView.findViewWithTag(findTag);
				collision.add(destroyView);
				splitPlanetAnimation(new ImageView[] { (ImageView) ring2view, destroyView }, planet, delay, ring2.size());
			}
		}
		return collision;
	}

	private void keepPanelsHidden() {
	}

	private int getButCode() {
		return 1;
	}

	/**
	 * The view must carry the Integer tag set in xplosionByRocket, so subtracting the offset gives
	 * the cell tag.
	 */
	private void actionOnCollision(View viewToRemove, boolean ofRocket) {
		int col = ((Integer) viewToRemove.getTag()) - rocketBlockTag;
		PlanetNestView ring = (PlanetNestView) viewContainer.findViewWithTag(col);
		if (ring.specialType(true).equals("Frozen")) {
			crushIce(new ArrayList(Arrays.asList(ring)));
		} else if (ring.specialType(true).equals("Stone")) {
			breakStones(new ArrayList(Arrays.asList(ring)), true);
		} else if (ring.specialType(true).equals("Cannon")) {
			ring.destroyBomb();
			updateStories("/");
		} else if (ring.specialType(true).equals("EasyNet")) {
			shredEasyNet(new ArrayList(Arrays.asList(ring)), 1);
		}
		if (viewToRemove != null) {
			// Posted to the main looper, so the view is exploded and removed after the current
			// animation update returns.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					explodeView(viewToRemove);
					mainView.removeView(viewToRemove);
				}
			});
		}
	}

	/**
	 * The glow is sized as board height by holder width. The rocket glow sits one board height
	 * above the holder. The rhino glow is shifted right by a quarter of the holder width, for
	 * example 30 for a width of 120.
	 */
	private void addRocketGlow(View rocketView, boolean doRocket) {
		List sprites;
		if (doRocket) {
			sprites = CommonUtility.getSprites(this, "rocket_glow_01", 1, 6, 0, 5);
		} else {
			sprites = CommonUtility.getSprites(this, "rhino_glow_01", 6, 1, 0, 5);
		}
		FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();

		// The glow loops for the whole flight. The flight sprite at 391 plays once and is started
		// with the animator set.
		AnimationDrawable keyAnim = CommonUtility.getSpriteDrawble(this, sprites, 1000);
		keyAnim.setOneShot(false);
		keyAnim.setVisible(true, true);

		FrameLayout.LayoutParams planetParams = (FrameLayout.LayoutParams) rocketView.getLayoutParams();
		ImageView keyAnimLayer = CommonUtility.createImageView(this, new int[] { 0, 0, 1, 1 }, 0);
		keyAnimLayer.setTag("rocketglow");
		keyAnimLayer.setAdjustViewBounds(true);
		keyAnimLayer.setScaleType(ImageView.ScaleType.FIT_XY);
		keyAnimLayer.setImageDrawable(keyAnim);
		keyAnim.start();
		int rowSpan = parentParams.height;
		int colSpan = planetParams.width;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keyAnimLayer.getLayoutParams();
		Point origin = CommonUtility.Origin(rocketView);
		if (!doRocket) {
			Point topLeft = new Point(origin.x, origin.y);
			Point newOrigin = new Point(topLeft.x + colSpan / 4, topLeft.y);
			params.leftMargin = newOrigin.x;
			params.topMargin = newOrigin.y;

			params.height = rowSpan;
			params.width = colSpan;
		} else {
			Point topLeft = new Point(origin.x, origin.y);
			Point newOrigin = new Point(topLeft.x, topLeft.y - rowSpan);
			params.leftMargin = newOrigin.x;
			params.topMargin = newOrigin.y;

			params.height = rowSpan;
			params.width = colSpan;
		}
		keyAnimLayer.setLayoutParams(params);
		mainView.addView(keyAnimLayer);
	}

	private AnimationDrawable addRoketAnimation(View planetView, final FrameLayout rocketHolder, boolean doRocket) {
		int imageAnimationDuration = 1000;
		Point convertedOrigin = CommonUtility.Origin(planetView);

		convertedOrigin = CommonUtility.relativeOriginLocation(convertedOrigin, viewContainer);

		List sprites;
		if (doRocket) {
			sprites = CommonUtility.getSprites(this, "rocketsprite_01", 1, 5, 0, 4);
		} else {
			sprites = CommonUtility.getSprites(this, "rhinosprite_01", 3, 3, 0, 8);
		}
		Bitmap img = (Bitmap) sprites.get(0);

		AnimationDrawable keyAnim = CommonUtility.getSpriteDrawble(this, sprites, imageAnimationDuration);
		keyAnim.setOneShot(true);
		keyAnim.setVisible(true, true);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) planetView.getLayoutParams();
		// The planet's own params are replaced. The holder is always button-sized.
		lp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		rocketHolder.setLayoutParams(lp);

		ImageView keyAnimLayer = CommonUtility.createImageView(this, new int[] { 0, 0, 1, 1 }, 0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keyAnimLayer.getLayoutParams();
		params.height = img.getHeight();
		params.width = img.getWidth();
		params.gravity = Gravity.CENTER;
		keyAnimLayer.setLayoutParams(params);
		if (!doRocket) {
			// The rhino starts 50 px left of the container edge. The rocket starts one sprite
			// height below its cell.
			lp.leftMargin = -50;
			lp.topMargin = convertedOrigin.y;
		} else {
			lp.leftMargin = convertedOrigin.x;
			lp.topMargin = convertedOrigin.y + img.getHeight();
		}
		keyAnimLayer.setTag("keyanimLayer");
		rocketHolder.addView(keyAnimLayer);
		addRocketCloud(doRocket, rocketHolder);
		return keyAnim;
	}

	/**
	 * Only the rhino gets a cloud. xplosionByRocket removes it again by its "rocketcloud" tag.
	 */
	private void addRocketCloud(boolean doRocket, View alignmentView) {
		if (doRocket) {
			return;
		}
		List sprites = null;
		if (!doRocket) {
			sprites = CommonUtility.getSprites(this, "rhino_sparklesprite_01", 2, 3, 0, 5);
		}

		Bitmap img = (Bitmap) sprites.get(0);

		ImageView cloudImageView = CommonUtility.createImageView(this, new int[] { 0, 0, img.getWidth(), img.getHeight() }, 0);
		cloudImageView.setTag("rocketcloud");
		mainView.addView(cloudImageView);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cloudImageView.getLayoutParams();

		Point origin = CommonUtility.Origin(alignmentView);
		params.leftMargin = origin.x;
		params.topMargin = origin.y;
	}

	private Bitmap getMySnapWithNest(View view) {
		if (view instanceof PlanetNestView) {
			PlanetNestView nest = (PlanetNestView) view;
			nest.getPlanet();
			return CommonUtility.getMySnap((PlanetNestView) view);
		}
		return CommonUtility.getMySnap(view);
	}

	/**
	 * Matches by substring on the tag text, with Integer tags read as decimal. For example, name
	 * "12" matches tags 112 and "x_12". Views with no tag, or a tag of another type, never match.
	 */
	public List findLayers(final String name, ViewGroup planetView) {
		Predicate predicate = new Predicate<View>() {
			@Override
			public boolean apply(View view) {
				Object tagObj = view.getTag();
				if (tagObj != null) {
					String tagStr = null;
					if (tagObj instanceof Integer) {
						tagStr = ((Integer) tagObj).toString();
					} else if (tagObj instanceof String) {
						tagStr = (String) tagObj;
					}

					if (tagStr != null && tagStr.contains(name))
						return true;
				}
				return false;
			}
		};
		List allSubViews = CommonUtility.allSubViews(planetView);
		List aladdins = Utils.filter(allSubViews, predicate);
		return aladdins;
	}

	private void cancelInvalidAnim() {

	}

	private void showHint1() {
	}

	public void stopAds() {
	}

	private void displayTime() {
	}

	private boolean showInviteLeadersAlternate(int inLevel) {
		return false;
	}

	private void clearMessage() {

	}

	public class MyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Every touch clears _initializing. The touch is consumed unless a swap is running, in
			// which case the view's own handling runs.
			_initializing = false;
			return !_isSwapping;
		}
	}

	public void rewardPower() {
	}

	public void rewardUndo() {
	}
}
