package com.quaviren.tonydumdum;

import android.graphics.Path;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.MyStringUtil;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hint search over the tile grid: it scans runs of equal-valued tiles per column and row and fills
 * the hint lists, then draws a hint as an animated path.
 */
public class ColorGameActivity extends BaseActivity implements
		View.OnClickListener {

	private FrameLayout viewContainer, mainView;

	private String TAG = ColorGameActivity.class.getSimpleName();

	private int tileWidth, tileHeight;

	/**
	 * Each entry is the run's tiles followed by the tile or tiles to swap in; the combo finders
	 * append here without clearing.
	 */
	List<List<PlanetNestView>> _swapsHints = new ArrayList<List<PlanetNestView>>();
	List<List<PlanetNestView>> _movesHints = new ArrayList<List<PlanetNestView>>();
	/**
	 * Plus hints come from pairs that sum to the run value, minus hints from pairs whose
	 * difference gives it.
	 */
	List<List<PlanetNestView>> _movesPlusHints = new ArrayList<List<PlanetNestView>>();
	List<List<PlanetNestView>> _movesMinusHints = new ArrayList<List<PlanetNestView>>();

	/**
	 * i counts from 0 up to but not including groupCount, so with one capture group only group 0,
	 * the whole match, is visited.
	 */
	private void findComboForCol(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));
			// The run's value is taken from its first tile; the neighbour pairs are tested against
			// it.
			int nval = cNest.get(0).getIntValue();
			int nextStart = start - 2;
			// Only look before the run when two whole tiles fit, so subList stays in bounds.
			if (nextStart > -1) {
				List<PlanetNestView> aList = new ArrayList<PlanetNestView>(list
						.subList(nextStart, start));
				List nval2 = ListUtility.nestValues(aList);
				// A pair containing a " " value is skipped.
				if (!nval2.contains(" ")) {
					int sum = ListUtility.sumValue(aList);
					int diff = ListUtility.diffValue(aList.get(0),
							aList.get(1));
					if (sum == nval || diff == nval) {

						// A pair counts as special if toSpecialForHint says so or any tile's tag
						// value is "4"; special pairs give no hint.
						boolean isSpecial = toSpecialForHint(aList);

						if (ListUtility.valueKeys(aList, "getTagsValue").contains("4")) {
							isSpecial = true;
						}
						
						if (toSpecialForHint(aList)) {
							isSpecial = true;
						}
						
						if (!isSpecial) {

							List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
							bList.addAll(cNest);
							bList.addAll(aList);

							// Sum takes priority, so a pair matching both ways, such as 0 and 5
							// against 5, is filed only as a plus hint.
							if (sum == nval) {
								_movesPlusHints.add(bList);
							} else {
								_movesMinusHints.add(bList);
							}
						}
					}
				}
			}
			int nextEnd = end + 2;
			// nextEnd may equal list.size() because subList's end is exclusive.
			if (nextEnd <= list.size()) {
				List<PlanetNestView> aList = new ArrayList<PlanetNestView>(list
						.subList(end, nextEnd));
				List nval2 = ListUtility.nestValues(aList);
				if (!nval2.contains(" ")) {
					int sum = ListUtility.sumValue(aList);
					int diff = ListUtility.diffValue(aList.get(0),
							aList.get(1));
					if (sum == nval || diff == nval) {
						// A difference match is always kept; a sum match is kept only when the run
						// itself is not special.
						if ((sum != nval) || !toSpecialForHint(cNest)) {
							List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
							bList.addAll(cNest);
							bList.addAll(aList);

							if (sum == nval) {
								_movesPlusHints.add(bList);
							} else {
								_movesMinusHints.add(bList);
							}
						}
					}
				}
			}
			// findColCorner builds its result from a HashSet, so which candidate ends up first,
			// and becomes the hint, is not fixed.
			List<PlanetNestView> cornerList = findColCorner(cNest);
			List<PlanetNestView> aList = ListUtility.matching(cornerList,
					String.valueOf(nval));
			final int col = cNest.get(0).col;
			List<PlanetNestView> removeList = new ArrayList<PlanetNestView>();

			for (PlanetNestView aResult : aList) {
				final PlanetNestView pFney = getPlanet(aResult.row, col);
				if (!canMove(pFney)) {
					removeList.add(aResult);
				}

				if (aResult.specialType(true).equals("Frozen")) {
					removeList.add(aResult);
				}
			}

			// Rejects are collected first and removed after the loop, so aList is never changed
			// while it is being iterated.
			aList.removeAll(removeList);

			if (aList.size() > 0) {
				List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
				bList.addAll(cNest);
				bList.add(aList.get(0));
				_swapsHints.add(bList);
			}

		}

	}

	private void findMidComboForRow(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		PlanetNestView nextFney;
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));
			int nval = cNest.get(0).getIntValue();
			// The middle tile of the run is the one that would be swapped out.
			final PlanetNestView tobeSwapped = cNest.get(1);

			// Frozen middle tiles get no hints.
			if ((tobeSwapped == null)
					|| !tobeSwapped.specialType(true).equals("Frozen")) {

				/*
				 * First
				 */

				Predicate<PlanetNestView> e = new Predicate<PlanetNestView>() {
					@Override
					public boolean apply(PlanetNestView aNest) {
						return (aNest.col == tobeSwapped.col)
								&& (aNest.row == (tobeSwapped.row - 1));
					}
				};

				List<PlanetNestView> oList = Utils.filter(
						allSubNests(viewContainer), e);

				if (oList.size() > 0) {
					nextFney = oList.get(0);
					if ((nextFney != null)
							&& !nextFney.specialType(true).equals("Frozen")) {
						// A pair holding a "Beer" tile never yields a hint.
						boolean toSpecial = toSpecialForHintA(new PlanetNestView[] {
								nextFney, tobeSwapped });
						int sum = nextFney.getIntValue()
								+ tobeSwapped.getIntValue();
						if (!toSpecial) {
							if (sum == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(nextFney);
								_movesPlusHints.add(bList);
							}
						}
					}
				}

				/*
				 * Second
				 */

				e = new Predicate<PlanetNestView>() {
					@Override
					public boolean apply(PlanetNestView aNest) {
						return (aNest.col == tobeSwapped.col)
								&& (aNest.row == (tobeSwapped.row + 1));
					}
				};

				oList = Utils.filter(allSubNests(viewContainer), e);

				if (oList.size() > 0) {
					nextFney = oList.get(0);
					if ((nextFney != null)
							&& !nextFney.specialType(true).equals("Frozen")) {
						boolean toSpecial = toSpecialForHintA(new PlanetNestView[] {
								nextFney, tobeSwapped });
						int diff = tobeSwapped.getIntValue()
								+ nextFney.getIntValue();
						if (!toSpecial) {
							if (diff == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(nextFney);
								_movesMinusHints.add(bList);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * True if any tile is "Beer"; an empty array gives false.
	 */
	private boolean toSpecialForHintA(PlanetNestView[] list) {
		for (PlanetNestView nextFney : list) {
			if (nextFney.specialType(true).equals("Beer")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects type "1" tiles diagonal to the run's tiles: above the first tile and below every
	 * later tile, because cnt only tells the first tile from the rest.
	 */
	private List findColCorner(List<PlanetNestView> nestList) {

		HashSet ret = new HashSet<PlanetNestView>();
		final boolean threeTile = (nestList.size() > 1);
		PlanetNestView firstFney, secondFney;

		if (threeTile) {
			firstFney = nestList.get(0);
			secondFney = nestList.get(1);
		}

		int cnt = 0;
		final List<PlanetNestView> mList = sort(nestList);

		for (PlanetNestView nFney : mList) {
			final int row = nFney.row;
			final int col = nFney.col;
			final List<Integer> rowS = Arrays.asList(row - 1, row + 1);
			final List<Integer> colS = Arrays.asList(col - 1, col + 1);

			Predicate e = null;
			Predicate eA = null;

			PlanetNestView upperFney;

			if (threeTile) {
				e = new Predicate<PlanetNestView>() {
					@Override
					public boolean apply(PlanetNestView aNest) {
						return (aNest instanceof PlanetNestView)
								&& aNest.myType.equals("1")
								&& rowS.contains(aNest.row)
								&& colS.contains(aNest.col);
					}
				};

				if (cnt == 0) {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.row < row);
						}

					};

					// If the tile straight above the first tile exists and is not type "1", that
					// tile adds no corners.
					upperFney = getPlanet(row - 1, col);
					if ((upperFney != null) && !upperFney.myType.equals("1")) {
						cnt++;
						continue;
					}
				} else {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.row > row);
						}
					};

					upperFney = getPlanet(row + 1, col);

					if ((upperFney != null) && !upperFney.myType.equals("1")) {
						cnt++;
						continue;
					}
				}

			}

			if (eA != null) {
				e = Predicates.and(e, eA);
			}

			List<PlanetNestView> oList = Utils.filter(
					allSubViews(viewContainer), e);
			if (oList.size() > 0) {
				ret.addAll(oList);
			}
			cnt++;
		}

		// Duplicates found from neighbouring tiles collapse in the set; the order of the result is
		// undefined.
		return new ArrayList<Object>(Arrays.asList(ret.toArray()));
	}

	private List findRowCorner(List<PlanetNestView> nestList) {

		HashSet ret = new HashSet();
		final boolean threeTile = (nestList.size() > 1);
		PlanetNestView firstFney, secondFney;
		ArrayList<PlanetNestView> someList = new ArrayList<PlanetNestView>(
				nestList);

		if (threeTile) {
			firstFney = nestList.get(0);
			secondFney = nestList.get(1);
		}

		int cnt = 0;
		final List<PlanetNestView> mList = sort(nestList);

		for (PlanetNestView nFney : mList) {
			final int row = nFney.row;
			final int col = nFney.col;
			// Unlike the column case, this also admits tiles in the same row, giving left and
			// right neighbours as well as diagonals.
			final List<Integer> rowS = Arrays.asList(row - 1, row, row + 1);
			final List<Integer> colS = Arrays.asList(col - 1, col + 1);

			Predicate e = new Predicate<View>() {
				@Override
				public boolean apply(View aView) {
					PlanetNestView aNest = (PlanetNestView) aView;
					return (aNest instanceof PlanetNestView)
							&& aNest.myType.equals("1")
							&& rowS.contains(aNest.row)
							&& colS.contains(aNest.col);
				}
			};

			Predicate eA = null;

			if (threeTile) {
				// The first tile looks left, every later tile looks right.
				if (cnt == 0) {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.col < col);
						}
					};

				} else {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.col > col);
						}
					};
				}
			}

			if (eA != null) {
				e = Predicates.and(e, eA);
			}

			List<PlanetNestView> oList = Utils.filter(
					allSubViews(viewContainer), e);

			if (oList.size() > 0) {
				// Each tile's whole neighbour list is added as one element, so the result is a
				// list of lists.
				ret.add(oList);
			}

			cnt++;
		}

		return new ArrayList<Object>(Arrays.asList(ret.toArray()));
	}

	/**
	 * A tile without a planet, or one of the listed special types, can't be moved.
	 */
	private boolean canMove(PlanetNestView nFney) {

		if (nFney.getPlanet() == null)
			return false;

		if (nFney.specialType(true).equals("Frozen"))
			return false;

		if (nFney.specialType(true).equals("Treasure"))
			return false;

		if (nFney.specialType(true).equals("Broadway"))
			return false;

		if (nFney.specialType(true).equals("Stone"))
			return false;

		if (nFney.specialType(true).equals("Cannon"))
			return false;

		return true;

	}

	private void findHints() {
		// Columns first, then rows from the last row upward; each line has its own try, so an
		// exception in one line doesn't stop the rest.
		for (int i = 0; i < tileWidth; i++) {
			try {
				List<PlanetNestView> pList = allNestMatchingCol(i);
				List<PlanetNestView> bList = sort(pList);
				findHintsForRow(bList, false);
				findMidHintsForRow(bList, false);
				findSpecialHint(bList, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		for (int j = tileHeight - 1; j >= 0; j--) {
			try {

				List<PlanetNestView> pList = allNestMatchingRow(j);
				List<PlanetNestView> bList = sort(pList);

				findHintsForRow(bList, true);
				findSpecialHint(bList, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "Our Hints " + _movesPlusHints.toString());
		Log.d(TAG, "Our Hints " + _movesMinusHints.toString());

		// Plus hints always come before minus hints in _movesHints, and nothing here clears it, so
		// each call appends again.
		_movesHints.addAll(_movesPlusHints);
		_movesHints.addAll(_movesMinusHints);

	}

	private void findSpecialHint(List<PlanetNestView> nestList, boolean myBool) {
		String nval = TextUtils.join("", ListUtility.nestValues(nestList));
		// Every 1 becomes 0 before matching, so the pattern sees 1 and 0 as the same digit.
		nval = nval.replace("1", "0");

		// Looks for a digit, one or two characters, then the same digit again as a back-reference.
		String pat = myBool ? "(\\d)[^\\D\\1]{1,2}\\1" : "(\\d)[^\\1]{1,2}\\1";
		Pattern p = Pattern.compile(pat);
		Matcher m = p.matcher(nval);
		int length = nval.length();

		if (m.find()) {
			if (myBool) {
				do {
					findSpecialMidRow(m, nestList);
					int start = m.start(0);
					int end = m.end(0);
					// The rescan starts one character past the previous match start, so
					// overlapping matches are each found; the tail is padded to the original
					// length so offsets still index nestList.
					String repChar = MyStringUtil.padLeft(
							nval.substring(start + 1), length);
					repChar.length();
					m = p.matcher(repChar);
				} while (m.find());
			} else {
				do {
					findSpecialMidCol(m, nestList);
					int start = m.start(0);
					int end = m.end(0);
					String repChar = MyStringUtil.padLeft(
							nval.substring(start + 1), length);
					repChar.length();
					m = p.matcher(repChar);
				} while (m.find());
			}

		}

	}

	private void findSpecialMidCol(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));
			if ((cNest.size() >= 3)
					&& (cNest.get(0).getPlanet() != null)) {
				int nval = cNest.get(0).getIntValue();
				// For a four-tile run such as 5,2,3,5, the inner pair 2,3 sums to 5 and gives a
				// plus hint.
				if (cNest.size() == 4) {
					List<List<PlanetNestView>> pList = new ArrayList<List<PlanetNestView>>();
					pList.add(cNest.subList(1, 3));

					// The second inner pair is checked only when the second tile already equals
					// the run value.
					if (cNest.get(1).getIntValue() == nval) {
						pList.add(cNest.subList(2, 4));
					}

					for (List<PlanetNestView> pNest : pList) {
						int sum = ListUtility.sumValue(pNest);
						// Pairs with a zero value are skipped.
						if (pNest.get(0).getIntValue() == 0
								|| pNest.get(1).getIntValue() == 0) {
							continue;
						}

						// Difference is first minus second, so its sign depends on order; 7,2
						// against 5 matches, 2,7 does not.
						long diff = pNest.get(0).getIntValue()
								- pNest.get(1).getIntValue();

						if ((diff == nval) || (sum == nval)) {

							if (sum == nval) {
								// The run itself is stored with no extra tile.
								_movesPlusHints.add(cNest);
							} else {
								_movesMinusHints.add(cNest);
							}
						}
					}
				} else {
					// Three-tile run: a horizontal neighbour of the middle tile with the run value
					// gives a swap hint.
					final PlanetNestView tobeSwapped = cNest.get(1);
					if (tobeSwapped.getPlanet() != null) {
						final List<Integer> allC = new ArrayList<Integer>(
								Arrays.asList(tobeSwapped.col - 1,
										tobeSwapped.col + 1));
						Predicate e = new Predicate<PlanetNestView>() {
							@Override
							public boolean apply(PlanetNestView aNest) {
								return (aNest.row == tobeSwapped.row)
										&& allC.contains(aNest.col);
							}
						};
						List<PlanetNestView> oList = Utils.filter(
								allSubNests(viewContainer), e);
						if (oList.size() > 0) {
							for (PlanetNestView bFney : oList) {
								if ((bFney.getPlanet() != null)
										&& (bFney.getIntValue() == nval)) {
									List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
									bList.addAll(cNest);
									bList.add(bFney);
									_swapsHints.add(bList);
								}
							}
						}
					}
				}
			}
		}
	}

	private void findSpecialMidRow(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));

			// Only three-tile runs are handled here.
			if ((cNest.size() == 3) && (cNest.size() != 0)
					&& (cNest.get(0).getPlanet() != null)) {
				int nval = cNest.get(0).getIntValue();
				final PlanetNestView tobeSwapped = cNest.get(1);

				if ((tobeSwapped != null)
						&& (tobeSwapped.getPlanet() != null)) {
					final List<Integer> allC = new ArrayList<Integer>(
							Arrays.asList(tobeSwapped.row - 1,
									tobeSwapped.row + 1));
					Predicate e = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest.col == tobeSwapped.col)
									&& allC.contains(aNest.row);
						}
					};
					List<PlanetNestView> oList = Utils.filter(
							allSubNests(viewContainer), e);

					if (oList.size() > 0) {

						for (PlanetNestView bFney : oList) {

							if (bFney.getPlanet() == null) {
								continue;
							}

							if (bFney.getIntValue() == 0) {
								continue;
							}

							if (tobeSwapped.getIntValue() == 0) {
								continue;
							}

							long sum = 0;
							long diff = 0;

							long lowerSum = 0;
							// set whenever the neighbour lies below the swapped nest
							boolean isUpperDiff = false;
							PlanetNestView upperFney = null;

							// A neighbour above gives a sum and a difference (neighbour minus
							// middle); a neighbour below gives middle minus neighbour.
							if (bFney.row < tobeSwapped.row) {
								sum = bFney.getIntValue()
										+ tobeSwapped.getIntValue();
								diff = bFney.getIntValue()
										- tobeSwapped.getIntValue();
							} else if (bFney.row > tobeSwapped.row) {
								isUpperDiff = true;
								// Example: run value 4, middle 7, neighbour below 3 gives 4, a
								// minus hint.
								lowerSum = tobeSwapped.getIntValue()
										- bFney.getIntValue();
								// The tile above the middle is looked up only for a positive
								// result and when the middle is not in row 0.
								if (lowerSum > 0 && (tobeSwapped.row > 0)) {
									upperFney = getPlanet(
											tobeSwapped.row - 1,
											tobeSwapped.col);
								}

							}

							long upperDiffVal = 0;

							if (upperFney != null) {
								upperDiffVal = upperFney.getIntValue();
							}

							// For a neighbour below, sum stays 0, so it reaches this list only
							// when the run value is 0.
							if (sum == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(bFney);
								_movesPlusHints.add(bList);
							}

							if ((!isUpperDiff && diff == nval) || lowerSum == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(bFney);
								_movesMinusHints.add(bList);
							}

							if (isUpperDiff) {
								// The tile above the middle joins the hint when its own value
								// equals the run value.
								if ((lowerSum > 0) && upperDiffVal == nval) {
									List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
									bList.addAll(cNest);
									bList.add(upperFney);
									_movesMinusHints.add(bList);
								}
							}
						}
					}
				}
			}
		}
	}

	private void findMidComboForCol(Matcher m, List<PlanetNestView> list) {

		int count = m.groupCount();
		PlanetNestView nextFney;
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));

			if ((cNest.size() >= 3) && (cNest.size() != 0)
					&& (cNest.get(0).getPlanet() != null)) {
				int nval = cNest.get(0).getIntValue();
				final PlanetNestView tobeSwapped = cNest.get(1);

				if ((tobeSwapped != null)
						&& (tobeSwapped.getPlanet() != null)) {
					// Frozen middle tiles get no swap hint.
					if (!tobeSwapped.specialType(true).equals("Frozen")) {
						final List<Integer> allC = new ArrayList<Integer>(
								Arrays.asList(tobeSwapped.col - 1,
										tobeSwapped.col + 1));
						Predicate e = new Predicate<PlanetNestView>() {
							@Override
							public boolean apply(PlanetNestView aNest) {
								return (aNest.row == tobeSwapped.row)
										&& allC.contains(aNest.col);
							}
						};
						List<PlanetNestView> oList = Utils.filter(
								allSubNests(viewContainer), e);

						List<PlanetNestView> matching = ListUtility.matching(
								oList, String.valueOf(nval));
						List<PlanetNestView> aList = new ArrayList<PlanetNestView>();
						final int col = cNest.get(0).col;
						for (PlanetNestView aNest : matching) {
							nextFney = getPlanet(aNest.row, col);

							// A neighbour is rejected when the tile at its row in the run's column
							// can't move, or when it is frozen itself.
							if (!canMove(nextFney)) {
								aList.add(aNest);
							}

							if (aNest.specialType(true).equals("Frozen")) {
								aList.add(aNest);
							}
						}

						matching.removeAll(aList);

						if (matching.size() > 0) {
							List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
							bList.addAll(cNest);
							bList.add(matching.get(0));
							_swapsHints.add(bList);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws through the tiles in list order; the first point starts the path, every later one adds
	 * a line.
	 */
	private void displayAddHint(List<PlanetNestView> list) {
		int i = 0;
		final Path path = new Path();

		for (PlanetNestView mFney : list) {
			int[] mLoc = CommonUtility.relativeLocation(mFney, mainView);

			if (i == 0) {
				path.moveTo(mLoc[0], mLoc[1]);
			} else {
				path.lineTo(mLoc[0], mLoc[1]);
			}

			i++;
		}

		animateDrawingLine(path);
	}

	private void displayHint(List<PlanetNestView> list) {
		List<Object> rowList = ListUtility.valueKeys(list, "getRow");
		List<Object> colList = ListUtility.valueKeys(list, "getCol");

		// The row and column most tiles share decide which line the hint is drawn along.
		final int row = (Integer) ListUtility.findMaxOccurance(rowList);
		final int col = (Integer) ListUtility.findMaxOccurance(colList);

		List<View> btnRowList = getButtonRowView(row, list);
		List<View> btnColList = getButtonColView(col, list);

		boolean isRow = true;

		// On a tie the row is kept.
		if (btnColList.size() > btnRowList.size()) {
			btnRowList = btnColList;
			isRow = false;
		}

		PlanetNestView oFney = null;

		final List<View> fixedBatch = btnRowList;
		Predicate e = new Predicate<PlanetNestView>() {
			@Override
			public boolean apply(PlanetNestView aNest) {
				return !fixedBatch.contains(aNest);
			}
		};

		// oList1 holds tiles off the chosen line, oList2 tiles on it.
		List<PlanetNestView> oList1 = Utils.filter(list, e);
		List<PlanetNestView> oList2 = Utils.filter(list, Predicates.not(e));

		if (oList1.size() > 0) {
			// With several off-line tiles, the path starts at the last one.
			oFney = oList1.get(oList1.size() - 1);
		}

		List<PlanetNestView> mList = new ArrayList<PlanetNestView>();
		final Path path = new Path();

		if (oList1.size() > 0) {
			int[] nLoc = CommonUtility.relativeCenter(oFney, mainView);
			path.moveTo(nLoc[0], nLoc[1]);
			List<PlanetNestView> bList = sortByDistance(oList2, oFney);

			// With fewer than three on-line tiles, the tile where the off-line tile would land on
			// the line is put in front of the path.
			if (bList.size() < 3) {
				PlanetNestView plNest = null;
				if (isRow) {
					plNest = getPlanet(row, oFney.col);
				} else {
					plNest = getPlanet(oFney.row, col);
				}
				bList.add(0, plNest);
			}

			for (PlanetNestView mFney : bList) {
				int[] mLoc = CommonUtility.relativeCenter(mFney, mainView);
				path.lineTo(mLoc[0], mLoc[1]);
			}

		} else {

			int i = 0;

			for (PlanetNestView mFney : (List<PlanetNestView>) sort(oList2)) {
				int[] mLoc = CommonUtility.relativeCenter(mFney, mainView);

				if (i == 0) {
					path.moveTo(mLoc[0], mLoc[1]);
				} else {
					path.lineTo(mLoc[0], mLoc[1]);
				}

				i++;
			}
		}

		animateDrawingLine(path);
	}

}
