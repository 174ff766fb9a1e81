package com.quaviren.tonydumdum;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.MatrixState;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

	ProgressDialog pd;

	private FrameLayout viewContainer;
	private FrameLayout viewMeter;
	private FrameLayout viewGrid;
	private ViewGroup storyView;
	private int tileHeight, tileWidth, blockWidth, blockHeight;
	private String[] _alphabets;
	private Map<String, Object> _levelDictionary;
	private boolean _arrangementDone;
	private ArrayList<String[]> typesArray;
	private FrameLayout viewGridOuter;
	/**
	 * Offset added to nest tags when looking them up in the border layer, so they cannot clash
	 * with nest tags.
	 */
	private int borderTag = 30000;
	private int _myEpisode;
	private boolean movingToGO = false;
	private ImageView starryView;
	private FrameLayout starryContainer;
	HashMap _myTargetDictionary;
	HashMap _targetStatusDictionary;
	private String[] multipliers = {"", "", "A", "B", "C"};
	private String[] specialNests = {"4", "T", "<", "S", "g", "h", "i", "m", "r", "k", "p", "c", "?", "/", "E", "6", "7", "8"};
	boolean patch9 = false;

	@Override
	protected void onStart() {
		super.onStart();
		movingToGO = false;
		// Odd episodes play colorgame_bg. Even and negative odd episodes (remainder -1) play
		// colorgame_bg1.
		if(_myEpisode%2==1)
			MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.colorgame_bg, true);
		else
			MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.colorgame_bg1, true);

		viewDidAppear();
	}

	public void setNumbers() {
		// Builds one-character entries "1" to "9". toUpperCase has no effect on digits.
		String constantsAlphabets = "123456789";
		_alphabets = new String[constantsAlphabets.length()];
		for (int i = 0; i < constantsAlphabets.length(); i++) {
			String temp = constantsAlphabets.substring(i, i + 1).toUpperCase();
			_alphabets[i] = temp;
		}

	}

	private void buildNumberMatrix() {
		setNumbers();
		FrameLayout.LayoutParams containerViewParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
		int difference = viewMeter.getLayoutParams().height;

		// First sizing leaves room for the meter. For example, a 1920 screen with a 200 meter
		// gives 1730.
		containerViewParams.height = (int) Constants.SCREENHEIGHT - difference + 10;
		viewContainer.setLayoutParams(containerViewParams);
		numberMatrixFromDictionary();

		// Guard so targets, needle stars and tiles are added only once, even if this method runs
		// again.
		if (!_arrangementDone) {
			FrameLayout.LayoutParams _containerViewParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
			_containerViewParams.width = (int) (tileWidth * blockWidth);
			_containerViewParams.height = (int) (tileHeight * blockHeight);
			_containerViewParams.leftMargin = Constants.SCREENWIDTH / 2 - _containerViewParams.width / 2;
			_containerViewParams.topMargin = Constants.SCREENHEIGHT / 2 - _containerViewParams.height / 2;


			readSolution();
			setPlanetDisplay();
			addTargetsToStory();
			setTheNeedle();
			laydowndarkTiles();
			keepPanelsHidden();
			_arrangementDone = true;
		}
		// Fixed tags so the three layers can be found with findViewWithTag.
		viewContainer.setTag(95);
		viewGrid.setTag(96);
		viewGridOuter.setTag(97);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
		FrameLayout.LayoutParams otherParams = (FrameLayout.LayoutParams) viewGrid.getLayoutParams();
		FrameLayout.LayoutParams otherbParams = (FrameLayout.LayoutParams) viewMeter.getLayoutParams();
		otherParams.width = params.width;
		otherParams.height = params.height;
		otherParams.leftMargin = Constants.SCREENWIDTH / 2 - otherParams.width / 2;
		// The grid is centred in the space above the meter. For example, screen 1920, meter 200
		// and grid 1200 give a top of 260. viewGrid and viewGridOuter share this params object.
		otherParams.topMargin = (Constants.SCREENHEIGHT - otherbParams.height) / 2 - otherParams.height / 2;
		viewGrid.setLayoutParams(otherParams);
		viewGridOuter.setLayoutParams(otherParams);

		int defaultMargin = Utils.dpToPx(50, this);
		if (MyApplication.getInstance().getSizeName().equals("xlarge"))
			defaultMargin = Utils.dpToPx(90, this);
		if (params.topMargin < defaultMargin)
			params.topMargin = defaultMargin + 10;

		params.leftMargin = Constants.SCREENWIDTH / 2 - params.width / 2;
		params.topMargin = (Constants.SCREENHEIGHT - otherbParams.height) / 2 - params.height / 2;
		viewContainer.setLayoutParams(params);

		MyApplication.getInstance().HEIGHT_RATIO();
		MyApplication.getInstance().WIDTH_RATIO();
		if (patch9) {
			adjustViewMeterSize(1);
		}

		otherbParams = (FrameLayout.LayoutParams) viewMeter.getLayoutParams();
		MyApplication.getInstance().HEIGHT_RATIO();

		startingAnimation(null);

	}

	private void drawMyBorder() {
		View tobeCopied = viewContainer;
		View border = CommonUtility.createCopyViewLayer(this, tobeCopied);
		FrameLayout.LayoutParams layouParamsOuter = (FrameLayout.LayoutParams) border.getLayoutParams();
		// Grows the copied layer by 18 px in each dimension, 9 per side. This matches the 9.0f
		// growth that drawNEWOutSideTiles uses for the offsets.
		layouParamsOuter.width += 18.0f;
		layouParamsOuter.height += 18.0f;
		border.setLayoutParams(layouParamsOuter);
		border.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		viewGridOuter.addView(border);
		border.setTag(String.valueOf(borderTag));
		for (int i = 0; i < tileHeight; i++) {
			for (int j = 0; j < tileWidth; j++) {
				PlanetNestView nestView = getPlanet(i, j);

				String display = tilingBorder(i, j, nestView);
				// The split treats each run of '/' as a separator. The "blank.png" and "m" results
				// mark cells with no border.
				String[] corners = display.split("/+");


				if (corners.length > 0) {
					String first = corners[0];
					if (first.equals("blank.png") || first.equals("m"))
						continue;

				}

				drawNEWOutSideTiles(corners, (ViewGroup) border, nestView, 9.0f);
			}
		}
	}

	private void drawNEWOutSideTiles(String[] corners, ViewGroup border, PlanetNestView nestView, float growthofImage) {
		for (int i = 0; i < corners.length; i++) {
			String cornername = corners[i];
			int[] coordinates = CommonUtility.relativeLocation(nestView, viewContainer);
			float[] coords = {(float) coordinates[0], (float) coordinates[1]};
			// The name must be one letter followed by digits. For example, "o12" gives 12, which
			// picks the offset case below.
			int tagIndex = Integer.parseInt(cornername.substring(1));
			int tag = -1;
			List cTags = borderTags(nestView);
			final List finalcTags = cTags;
			Predicate isPlanet = new Predicate<View>() {
				@Override
				public boolean apply(View input) {
					PlanetNestView planet = (PlanetNestView) input;
					if (finalcTags.contains(planet.getTag()))
						return true;
					else return false;
				}
			};

			List cornerPlanet = Utils.filter(allSubViews(border), isPlanet);
			if (cornerPlanet.size() > 0) {
				// The sum of the matching views' tags decides the variant. 13, 11 and 14 collapse
				// to 3. With more than one match, 12 or 3 adds a suffix, so "o5" with tag 3
				// becomes "N53".
				tag = ListUtility.sumPropertyValues(cornerPlanet, "tag");
				if (tag == 0)
					tag = 0;
				if (tag != 4 && tagIndex != 8)
					cornername = String.format("N%d", tagIndex);

				if (tag == 13 || tag == 11 || tag == 14)
					tag = 3;

				if (cornerPlanet.size() > 1) {
					if (tag == 12 || tag == 3)
						cornername = String.format("N%d%d", tagIndex, tag);
				}


			}
			int drawableID = CommonUtility.getResourceId(this, cornername, "drawable");
			BitmapDrawable drw = (BitmapDrawable) getResources().getDrawable(drawableID);
			// okx is half the bitmap height and is used for vertical offsets. oky is half the
			// width and is used for horizontal offsets.
			int okx = drw.getBitmap().getHeight() / 2;
			int oky = drw.getBitmap().getWidth() / 2;

			int nestWidth = nestView.getWidth();
			int nestHeight = nestView.getHeight();
			// Indexes without a case (3, 11, 12, 15) stay at the nest's own relative position.
			// nestWidth / 2 is integer division done before the float add.
			switch (tagIndex) {
				case 1:
					coords[0] += -nestWidth / 2 - oky;
					coords[1] += -19.0f - growthofImage;
					break;
				case 2:
					coords[0] += nestWidth / 2 - oky;
					coords[1] += -19.0f - growthofImage;
					break;
				case 4:
					coords[0] += -nestWidth / 2 - oky;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - okx;
					break;
				case 5:
					coords[0] += -nestWidth / 2 + 1.0f - growthofImage;
					coords[1] += -nestHeight / 2;
					break;
				case 6:
					coords[0] += nestWidth / 2 - 1.0f + growthofImage;
					coords[1] += -nestHeight / 2;
					break;
				case 7:
					coords[0] += -nestWidth / 2 + 1.0f - growthofImage;
					coords[1] += nestHeight / 2 - 2 - growthofImage - okx;
					break;
				case 8:
					coords[0] += 0.0f;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - okx;
					break;
				case 9:
					coords[0] += -nestWidth / 2 - 1.0f - growthofImage;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - okx;
					break;
				case 10:
					coords[0] += nestWidth / 2 - 1.0f + growthofImage;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - okx;
					break;
				case 13:
					coords[0] += 0.0f;
					coords[1] += 2.0f;
					break;
				case 14:
					coords[0] += 0.0f;
					coords[1] += -2.0f;
					break;
			}
			ImageView iconView = CommonUtility.createImageView(this, nestView, drawableID);
			iconView.setTag(cornername.substring(1));
			border.addView(iconView);
		}

	}

	List<String> borderTags(PlanetNestView nestView) {
		final int finalrow = nestView.row;
		final int finalcol = nestView.col;
		Predicate isInRange = new Predicate<View>() {
			@Override
			public boolean apply(View input) {
				PlanetNestView planet = (PlanetNestView) input;
				// With integer rows and columns, these bounds match only the view at exactly the
				// same row and column.
				if (planet.row > finalrow - 1 && planet.row < finalrow + 1 && planet.col > finalcol - 1 && planet.col < finalcol + 1)
					return true;
				else return false;
			}
		};
		List planets = Utils.filter(allSubViews(viewContainer), isInRange); // returns the filtered list
		List<String> tags = ListUtility.tagValues(planets);
		List asigned = new ArrayList();
		for (String aTag : tags) {
			if (aTag == null)
				continue;
			// Tags are moved up by borderTag so they line up with tags in the border layer.
			// Non-numeric tags make parseInt throw.
			asigned.add(Integer.parseInt(aTag) + borderTag);
		}

		return asigned;

	}

	/**
	 * Bitmask of neighbours: 4 above, 8 below, 1 left, 2 right. A "0" cell sums the "1" neighbours
	 * it touches, so a blank with filled cells above and to the left gives 5, which returns "i5".
	 * A blank outside the played area always gets 0, which returns "blank.png".
	 */
	private String tilingBorder(int currentRow, int currentCol, PlanetNestView nestView) { //find the neighbours of this particular nest
		int index = 0;
		if (displayAtRow(currentRow, currentCol).equals("0")) {
			if (!amIInCornerBlank(currentRow, currentCol)) {
				index = 0;
				if ((currentRow > 0) && displayAtRow(currentRow - 1, currentCol).equals("1"))
					index += 4;
				if (currentRow < tileHeight - 1 && displayAtRow(currentRow + 1, currentCol).equals("1"))
					index += 8;
				if (currentCol > 0 && displayAtRow(currentRow, currentCol - 1).equals("1"))
					index += 1;

				if (currentCol < tileWidth - 1 && displayAtRow(currentRow, currentCol + 1).equals("1"))
					index += 2;
			} else
				index = 0;
			switch (index) {
				case 1:
					return "i1";
				case 2:
					return "i2";
				case 3:
					return "i1+i2";
				case 4:
					return "i4";
				case 5:
					return "i5";
				case 6:
					return "i6";
				case 7:
					return "i7";
				case 8:
					return "i8";
				case 9:
					return "i9";
				case 10:
					return "i10";
				case 11:
					return "i11";
				case 12:
					return "i4+i8";
				case 13:
					return "i13";
				case 14:
					return "i14";
				case 15:
					return "i15";
				default:
					return "blank.png";
			}

		}
		// For a filled cell the grid edge sets the base bits. The top-left cell gives 4+1=5,
		// top-right 6, bottom-left 9, bottom-right 10, and an inner cell 0.
		if ((currentRow > 0) && (currentRow < (tileHeight - 1))) {
			if (currentCol > 0 && currentCol < (tileWidth - 1)) {
				index = 0;
			} else if (currentCol == 0) {
				index = 1;
			} else if (currentCol == (tileWidth - 1)) {
				index = 2;
			} else {
				index = 0;
			}
		} else if (currentRow == 0) {
			if (currentCol > 0 && currentCol < (tileWidth - 1))
				index = 4;
			else if (currentCol == 0)
				index = 5;
			else if (currentCol == (tileWidth - 1))
				index = 6;
			else
				index = 0;
		} else if (currentRow == (tileHeight - 1)) {
			if (currentCol > 0 && currentCol < (tileWidth - 1))
				index = 8;
			else if (currentCol == 0)
				index = 9;
			else if (currentCol == (tileWidth - 1))
				index = 10;
			else
				index = 0;
		} else
			index = 0;

		// Add a side's bit only when that neighbour is a blank outside the played area, so the
		// border also wraps cut-out corners. A result of 0 returns "m", which drawMyBorder skips.
		if (currentRow > 0) {
			if (displayAtRow(currentRow - 1, currentCol).equals("0")) {
				if (amIInCornerBlank(currentRow - 1, currentCol))
					index += 4;
			}
		}
		if (currentRow < (tileHeight - 1)) {
			if (displayAtRow(currentRow + 1, currentCol).equals("0")) {
				if (amIInCornerBlank(currentRow + 1, currentCol))
					index += 8;
			}
		}
		if (currentCol < tileWidth - 1) {
			if (displayAtRow(currentRow, currentCol + 1).equals("0")) {
				if (amIInCornerBlank(currentRow, currentCol + 1))
					index += 2;
			}
		}
		if (currentCol > 0) {
			if (displayAtRow(currentRow, currentCol - 1).equals("0")) {
				if (amIInCornerBlank(currentRow, currentCol - 1))
					index += 1;
			}
		}
		switch (index) {
			case 1:
				return "o1";
			case 2:
				return "o2";
			case 3:
				return "o3";
			case 4:
				return "o4";
			case 5:
				return "o5";
			case 6:
				return "o6";
			case 7:
				return "o7";
			case 8:
				return "o8";
			case 9:
				return "o9";
			case 10:
				return "o10";
			case 11:
				return "o11";
			case 12:
				return "o12";
			case 13:
				return "o13";
			case 14:
				return "o14";
			case 15:
				return "o15";
			default:
				return "m";
		}
	}

	/**
	 * A cell is outside the played area when it lies before the first or after the last entry of
	 * its row list, or above the first or below the last entry of its column list. Each while runs
	 * at most once and acts as an "if not empty".
	 */
	private boolean amIInCornerBlank(int row, int col) {
		boolean inCornerBlank = false;
		List rows = getButtonRowView(row, null);
		while (rows.size() > 0) {
			PlanetNestView left = (PlanetNestView) rows.get(0);
			if (col < left.col) {
				return true;
			}
			PlanetNestView right = (PlanetNestView) rows.get(rows.size() - 1);
			if (col > right.col) {
				return true;
			}
			break;
		}

		List cols = getButtonColView(col, null);
		while (cols.size() > 0) {
			PlanetNestView top = (PlanetNestView) cols.get(0);
			if (row < top.row) {
				inCornerBlank = true;
				break;
			}
			PlanetNestView bottom = (PlanetNestView) cols.get(cols.size() - 1);
			if (row > bottom.row) {
				inCornerBlank = true;
				break;
			}
			break;
		}

		return inCornerBlank;
	}

	/**
	 * Same test as amIInCornerBlank, but true when the cell is itself the first or last entry of
	 * its row or column.
	 */
	private boolean amIInCorner(int row, int col) {
		boolean inCornerBlank = false;
		List rows = getButtonRowView(row, null);
		while (rows.size() > 0) {
			PlanetNestView left = (PlanetNestView) rows.get(0);
			if (col == left.col) {
				return true;
			}
			PlanetNestView right = (PlanetNestView) rows.get(rows.size() - 1);
			if (col == right.col) {
				return true;
			}
			break;
		}

		List cols = getButtonColView(col, null);
		while (cols.size() > 0) {
			PlanetNestView top = (PlanetNestView) cols.get(0);
			if (row == top.row) {
				inCornerBlank = true;
				break;
			}
			PlanetNestView bottom = (PlanetNestView) cols.get(cols.size() - 1);
			if (row == bottom.row) {
				inCornerBlank = true;
				break;
			}
			break;
		}

		return inCornerBlank;
	}


	private void setTheNeedle() {

		// Three stars share the starry view's width, with 2 px left for each gap.
		int needleWidth = ((FrameLayout.LayoutParams) starryView.getLayoutParams()).width / 3;
		needleWidth = needleWidth - 2;
		// Measured height is 0 if the view has not been measured yet, which puts the stars at the
		// top.
		float vGap = (int) starryView.getMeasuredHeight();
		int vMargin = (int) (vGap / 2) - needleWidth / 2;
		for (int i = 0; i < 3; i++) {
			ImageView vi = CommonUtility.createImageLayer(this, R.drawable.graysmallstar_01, new int[]{needleWidth, needleWidth}, View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vi.getLayoutParams();
			params.topMargin = vMargin;
			// For a width of 90, the needle is 28 and the left margins are 2, 32 and 62, so the
			// last star ends at 90.
			params.leftMargin = i * needleWidth + (i + 1) * 2; //2 is the margins around needle and no of margins 1,2,3 respectively
			vi.setLayoutParams(params);
			vi.setTag("gray" + i);
			starryContainer.addView(vi);

		}
		starryView.setVisibility(View.GONE);
	}

	private void addTargetsToStory() {
		if (_myTargetDictionary == null) {
			_myTargetDictionary = new HashMap();
			_targetStatusDictionary = new HashMap();
		}
		// Targets are keyed "1".."n", each holding "key:count". A gap in the numbering gives a
		// null value and split throws. A non-numeric count makes parseInt throw.
		HashMap targetDictionary = (HashMap) _levelDictionary.get("target");
		int targets = targetDictionary.keySet().size();

		int marginOfTarget = (int) getResources().getDimension(R.dimen.color_story_dim1);
		int marginBetweenTargets = (int) getResources().getDimension(R.dimen.color_story_dim2);
		int size = (int) getResources().getDimension(R.dimen.color_story_dim3);
		int sizeOfText = (int) getResources().getDimension(R.dimen.story_text_size);
		// Resource sizes below 14 or above 50 are swapped for fixed sets of sizes and margins.
		if(sizeOfText<14){
			sizeOfText = 18;
			marginOfTarget = 30;
			marginBetweenTargets = 45;
			size = 40;
		}
		if(sizeOfText>50){
			sizeOfText = 45;
			marginOfTarget = 70;
			marginBetweenTargets = 90;
			size = 80;
		}

		int scoreOnly = 1;
		int startMargin = 0;
		for (int i = 0; i < targetDictionary.keySet().size(); i++) {
			String DictionaryName = String.format("%d", i + 1);
			String targetValue = (String) targetDictionary.get(DictionaryName);
			String[] targetKeys = targetValue.split(":");
			String key = targetKeys[0];
			int val = Integer.parseInt(targetKeys[1]);
			_myTargetDictionary.put(key, targetKeys[1]);
			_targetStatusDictionary.put(key, String.valueOf(0));
			// The score target reuses the existing view tagged "12" and does not move later
			// targets along.
			if(key.equals("score")){
				TextView scoreTarget = (TextView)storyView.findViewWithTag("12");
				scoreTarget.setText(String.format("Target: %d",Integer.parseInt(targetKeys[1])));
				scoreTarget.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)scoreTarget.getLayoutParams();
				params.gravity = Gravity.LEFT;
				params.leftMargin = Utils.dpToPx(marginOfTarget, this)+Utils.dpToPx(marginBetweenTargets, this)*startMargin;
				continue;
			}
			String keyToString = (String) key;
			char keyToChar = (char) key.charAt(0);
			int image = 0;
			View part = LayoutInflater.from(this).inflate(R.layout.tgt_view, null);
			int sizePx = Utils.dpToPx(size, this);
			FrameLayout.LayoutParams partParams = new FrameLayout.LayoutParams(sizePx, sizePx, Gravity.LEFT);
			partParams.leftMargin = Utils.dpToPx(marginOfTarget, this)+Utils.dpToPx(marginBetweenTargets, this)*startMargin;
			part.setLayoutParams(partParams);
			switch (keyToChar) {
				case '4':
					image = R.drawable.frozencell_01;
					break;
				case ')':
					image = R.drawable.prison_tgt;
					break;
				case 'S':
					image = R.drawable.stone;
					break;
				case '<':
					image = R.drawable.castle_tgt;
					break;
				case 'T':
					image = R.drawable.treasuretgt;
					break;
				case 'R':
					image = R.drawable.flower_tgt;
					break;
				case 'E':
					image = R.drawable.net_target;
					break;
				case 'M':
					image = R.drawable.beer_tgt;
					break;
			}
			TextView num = (TextView) part.findViewWithTag("1");
			String numText = String.format("0/%d", val);
			num.setTypeface(FontManager.getFont());
			num.setText(numText);
			num.setTextSize(sizeOfText);
			ImageView iv = (ImageView) part.findViewWithTag("2");
			iv.setImageResource(image);
			part.setVisibility(View.VISIBLE);
			storyView.addView(part);
			// Item targets are tagged with the key's char code, so 'S' becomes "83". Keys not in
			// the switch keep image 0.
			part.setTag(String.valueOf((int) keyToChar));
			startMargin++;
			scoreOnly = 0;
		}
		storyView.setVisibility(View.VISIBLE);
		// The score label shows only when every target is a score.
		if(scoreOnly == 0)
			storyView.findViewWithTag("12").setVisibility(View.INVISIBLE);
	}


	private void promptForSaveGame(final MatrixState oldState) {

		final CharSequence[] items = {getString(R.string.resume_saved), getString(R.string.new_game)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.resume_or_restart));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// 0 resumes: it waits 1.0 before clearing and replaying oldState. 1 clears and
				// starts fresh. Cancelling starts fresh without clearing.
				switch (item) {
					default:
						break;
					case 1:
						MyApplication.getInstance().ClearGame();
						startingAnimation(null);
						break;
					case 0:

						pd = new ProgressDialog(ColorGameActivity.this);
						pd.setMessage(getString(R.string.get_saved_game));
						pd.getWindow().setGravity(Gravity.CENTER);
						pd.setCancelable(false);
						pd.show();
						dispatchOnUIAfterDelay(1.0, new Runnable() {
							@Override
							public void run() {
								MyApplication.getInstance().ClearGame();
								startingAnimation(oldState);
							}
						});
						break;
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				startingAnimation(null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void tagSpecialNests() {
		for (int i = 0; i < tileHeight; i++) {
			for (int j = 0; j < tileWidth; j++) {
				String code = typesArray.get(i)[j];
				// "1" cells are plain. Other codes are tagged only if found in multipliers or
				// specialNests, and all others are left untagged.
				if (!code.equals("1")) {
					PlanetNestView nestView = getPlanet(i, j);
					if (Arrays.asList(multipliers).contains(code)) {
						nestView.tagSpecial(code);
					} else if (Arrays.asList(specialNests).contains(code)) {
						nestView.tagSpecial(code);
					}
				}
			}
		}
		displayTime();
	}


}
