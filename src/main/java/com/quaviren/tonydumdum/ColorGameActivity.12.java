package com.quaviren.tonydumdum;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Game screen that groups matched chips into patterns, turns four-chip lines, lines of five or
 * more, and L and T shapes into bonus chips, and breaks them with an animation.
 */
public class ColorGameActivity extends BaseActivity implements View.OnClickListener
{
    private int _autoAligment = 0;

    /**
     * Above zero while a break animation runs; killTriplets waits until it is zero.
     */
    private int _animationInAction = 0;

    private boolean _slidingDone;

    /**
     * Holds the chips moved this turn under "users" and "falling"; these are read when choosing a
     * bonus holder.
     */
    private HashMap _chipsMoved;

    private FrameLayout viewContainer;

    //Contains the pending special bonus entries (nest and tag).
    private ArrayList _specialBonus = new ArrayList();



    /**
     * Picks which chip of a pattern holds its bonus. The last chip the user moved is preferred,
     * then the last falling chip, and the result is null when neither is in the pattern. When more
     * than one pending bonus already sits on a chip with this chip's tag, the first candidate is
     * used instead of the last.
     */
    private Object patternMakerChip(final List chips) {
        Object mychip = null;
        List usersChips = (List) _chipsMoved.get("users");
        List mybonues = null;
        if (usersChips != null && usersChips.size() > 0) {
            mybonues = Utils.filter(chips, new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return usersChips.contains(view);
                    }
                    return false;
                }
            });
            int index = mybonues.size();
            if (index > 0) {
                mychip =  mybonues.get(mybonues.size() - 1);
                final Object mynode = mychip;
                //Also see if this chip brings special bonus as well.
                if (_specialBonus.size() > 0) {
                    Predicate predicate =  new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            // getTag() values are compared with ==, that is by reference.
                            return object instanceof PlanetNestView ? ((PlanetNestView)object).getTag() == ((PlanetNestView)mynode).getTag() : false;
                        }
                    };
                    List mpatternHits= Utils.filter(_specialBonus, predicate);
                    if (mpatternHits != null && mpatternHits.size() >1) {
                        mychip = mybonues.get(0);
                    }
                }
                if (mychip !=null) {
                    return mychip;
                }
            }
        }
        List fallingChips = (List)_chipsMoved.get("falling");
        Predicate myfallingpredicate =  new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return fallingChips.contains(view);
                }
                return false;
            }
        };
        if (fallingChips != null) {
            mybonues = Utils.filter(chips,myfallingpredicate);
        }

        if (mybonues.size() > 0) {
            mychip = mybonues.get(mybonues.size() - 1);
            //Also see if this chip brings special bonus as well.
            if (_specialBonus.size()>0) {
                mychip = mybonues.get(mybonues.size() - 1);
                final Object mynode = mychip;
                Predicate predicate =  new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        return object instanceof PlanetNestView ? ((PlanetNestView)object).getTag() == ((PlanetNestView)mynode).getTag() : false;
                    }
                };
                List mpatternHits= Utils.filter(_specialBonus, predicate);
                if (mpatternHits != null && mpatternHits.size() >1){
                    mychip = mybonues.get(0);
                }
            }
            return mychip;
        }

        return mychip;
    }



    /**
     * Same choice as patternMakerChip but limited to user-moved chips; it returns null when none
     * of them is in chips.
     */
    private Object patternMakerChipUsers(final List chips){
        //Picks the user-moved chip of this pattern that should hold the bonus.
        final List usersChips= (List)_chipsMoved.get("users");
        List mybonues = Utils.filter(chips, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView)object;
                    return usersChips.contains(view);
                }
                return false;
            }
        });
        Object mychip = null;
        if (mybonues.size() > 0) {
            mychip = mybonues.get(mybonues.size() - 1);
            final Object mynode = mychip;
            //Also see if this chip brings special bonus as well.
            if (_specialBonus.size() >0) {
                Predicate predicate =  new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        return object instanceof PlanetNestView ? ((PlanetNestView)object).getTag() == ((PlanetNestView)mynode).getTag() : false;
                    }
                };
                List mpatternHits= Utils.filter(_specialBonus, predicate);
                if (mpatternHits != null && mpatternHits.size() > 1){
                    mychip = mybonues.get(0);
                }
            }
            return mychip;
        }
        return mychip;
    }

    /**
     * Groups match lines into patterns. chips maps a key to the chips of one line, and lines
     * sharing a chip merge into one pattern. Result keys are "0", "1" and so on in loop order.
     * Each value has "chips", a PlanetNestView array, and, when a shape was found, "bonus" holding
     * "nest" and "tag".
     */
    private HashMap findLandT( HashMap chips ){
        //try to alwasy get only one T pattern as well as l pattern
        //Finding holder for this chip based on some sort of priority.
        HashMap results =  new HashMap();
        HashMap lrPatternHit = new HashMap();
        HashMap mybonusPattern = new HashMap();
        Integer patternCounters = 0;
        boolean markPatternFire = false;
        ArrayList processed = new ArrayList();
        ArrayList keys = new ArrayList(chips.keySet());
        for (int i = 0 ; i <keys.size(); i++){
            Object key = keys.get(i);
            // A line already merged into an earlier pattern is skipped, so each line ends up in
            // one pattern only.
            if (processed.contains(key))
                continue;
            List value = (List) chips.get(key);
            if (value.size() == 4)
            {
                List tagTemp = ListUtility.nestValues(value);
                String joinStr= TextUtils.join("",tagTemp);
                ArrayList newArray= new ArrayList(CommonUtility.break2Set(joinStr)) ;
                // A single entry from break2Set means every chip in the line gives the same value
                // from nestValues. Only then does a four-chip line earn tag "8".
                if (newArray.size() ==  1) {
                    // The bonus goes to the chip patternMakerChip picks, or to the line's last
                    // chip when it picks none.
                    Object mynode = patternMakerChip(value);
                    if (mynode == null)
                        mynode = value.get(value.size()-1);
                    HashMap tempHold = new HashMap();
                    tempHold.put("nest", mynode);
                    tempHold.put("tag", "8");
                    String ltag =  (String) tagTemp.get(0);
                    lrPatternHit.put("8", tempHold);
                    // The leaderboard is updated on every hit. The achievement is pushed only the
                    // first time its flag is set.
                    CommonUtility.updateFireLeaderboard(this);
                    //Notify Google
                    if (!AccomplishmentsOutbox.getInstance().mFireAchievement) {
                        AccomplishmentsOutbox.getInstance().mFireAchievement =  true;
                        GoogleManager.getInstance().pushAccomplishments(this);
                        markPatternFire = true;
                    }

                }
            }
            //look for diamond pattern, tag 7
            if (value.size() >= 5) {
                List tagTemp = ListUtility.nestValues(value);
                String joinStr= TextUtils.join("",tagTemp);
                ArrayList newArray= new ArrayList(CommonUtility.break2Set(joinStr)) ;
                if (newArray.size() ==  1) {
                    Object mynode = patternMakerChip(value);
                    if (mynode == null)
                        mynode = value.get(value.size()-1);
                    HashMap tempHold = new HashMap();
                    tempHold.put("nest", mynode);
                    tempHold.put("tag", "7");
                    CommonUtility.updateDiamondLeaderboard(this);

                    //Notify Google
                    if (!AccomplishmentsOutbox.getInstance().mDiamondAchivement) {
                        AccomplishmentsOutbox.getInstance().mDiamondAchivement =  true;
                        GoogleManager.getInstance().pushAccomplishments(this);
                        markPatternFire = true;
                    }

                    lrPatternHit.put("7", tempHold);

                }
            }
            final List processedFirst = value;
            Predicate masterPred  = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return processedFirst.contains(view);
                    }
                    return false;
                }
            };

            HashSet _mynewMatrix =  new HashSet(value);
            List watchFeeds = (List) new ArrayList();
            // Only later keys are scanned. An earlier key that shared a chip would already have
            // merged this one and marked it processed.
            for (int j = (i+1); j < keys.size(); j++) {
                Object nextKey = keys.get(j);
                List nextValue = (List) chips.get(nextKey);
                List cName = Utils.filter(nextValue, masterPred);
                if (cName.size() > 0){
                    _mynewMatrix.addAll(nextValue);
                    processed.add(nextKey);
                    // The last chip shared with each crossing line becomes a spoke, the candidate
                    // corner or centre of an L or T.
                    watchFeeds.add(cName.get(cName.size() - 1));
                }
            }
            if (watchFeeds.size() > 0) {
                for (Object spoke: (ArrayList<Object>)watchFeeds) {
                    // Wraps the single spoke in a list because findSurroundingPlanets takes a
                    // list.
                    ArrayList spokePtr =  new ArrayList(Arrays.asList(spoke));
                    List spokelists = findSurroundingPlanets(spokePtr);

                    final List tempSpokePtr = spokelists;
                    List biPredicate = Utils.filter(_mynewMatrix, new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof PlanetNestView) {
                                PlanetNestView view = (PlanetNestView) object;
                                return tempSpokePtr.contains(view);
                            }
                            return false;
                        }
                    });

                    // More than three merged chips around the spoke count as a T, three or fewer
                    // as an L, and both carry tag "6". A later spoke overwrites an earlier one
                    // under the same "T" or "L" key.
                    if (biPredicate.size() > 3){
                        HashMap tempHold = new HashMap();
                        tempHold.put("nest", spoke);
                        tempHold.put("tag", "6");
                        lrPatternHit.put("T", tempHold);
                        //Update out leaderboard
                        CommonUtility.updateRubyLeaderboard(this);
                        //Notify Google
                        if (!AccomplishmentsOutbox.getInstance().mRubyAchivement) {
                            AccomplishmentsOutbox.getInstance().mRubyAchivement = true;
                            GoogleManager.getInstance().pushAccomplishments(this);
                            markPatternFire = true;
                        }
                    }
                    else{

                        HashMap tempHold = new HashMap();
                        tempHold.put("nest", spoke);
                        tempHold.put("tag", "6");
                        lrPatternHit.put("L", tempHold);
                        //Update out leaderboard
                        CommonUtility.updateRubyLeaderboard(this);
                        //Notify Google
                        if (!AccomplishmentsOutbox.getInstance().mRubyAchivement) {
                            AccomplishmentsOutbox.getInstance().mRubyAchivement = true;
                            GoogleManager.getInstance().pushAccomplishments(this);
                            markPatternFire = true;
                        }

                    }

                } //End of for array loop
            }

            //Drop chips that already belong to an earlier pattern
            for (Object pkey : results.keySet()) {
                HashMap _avf = (HashMap) results.get(pkey);
                List myvalue= new ArrayList(Arrays.asList(_avf.get("chips")));
                List tempXs = Utils.filter(_mynewMatrix,new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            return myvalue.contains(view);
                        }
                        return false;
                    }
                });
                for (Object node:tempXs) {
                    _mynewMatrix.remove(node);
                }
            }

            final List nestBonus = CommonUtility.dictValues(results);
            Predicate blacklistedKeys = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof HashMap) {
                        HashMap myhash = (HashMap) object;
                        Object mynode= myhash.get("nest");
                        // With no earlier patterns, nothing is filtered out.
                        return nestBonus.size() ==0 ? true : !nestBonus.contains(mynode);
                    }
                    return false;
                }
            };


            if (lrPatternHit.size()>0) {
                List m  = new ArrayList(lrPatternHit.values());

                m = Utils.filter(m, blacklistedKeys);
                // When several shapes are found, tag "7" comes first, then "6", then "8". The
                // first hit of the best tag becomes the bonus. Example: a diamond hit and a fire
                // hit together give the diamond.
                final List tagsSet = new ArrayList(Arrays.asList("7", "6","8"));
                final List temparr = m;
                for (Object val:tagsSet){
                    final String pattern= (String)val;
                    Predicate bonusPatternKeys = new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof HashMap) {
                                HashMap tempNode = (HashMap) object;
                                String patternTag = (String) tempNode.get("tag");
                                return patternTag.equals(pattern);
                            }
                            return false;
                        }
                    };
                    List prioritizedKeys = Utils.filter(temparr,bonusPatternKeys);
                    if (prioritizedKeys.size() > 0) {
                        mybonusPattern= (HashMap) prioritizedKeys.get(0);
                        break;
                    }
                }

            }

            HashMap tempHold = new HashMap();
            tempHold.put("chips", _mynewMatrix.toArray(new PlanetNestView[_mynewMatrix.size()]));

            if (mybonusPattern != null && mybonusPattern.keySet().size()> 0) {
                tempHold.put("bonus", mybonusPattern);
            }
            results.put(patternCounters.toString(), tempHold);
            patternCounters++;

        } //end of main for loop

        //Push accomplishments when a pattern achievement was unlocked
        if (markPatternFire) {
            // The LOR flag is set once fire, ruby and diamond are all unlocked, and the final push
            // carries it.
            if (AccomplishmentsOutbox.getInstance().mFireAchievement && AccomplishmentsOutbox.getInstance().mRubyAchivement && AccomplishmentsOutbox.getInstance().mDiamondAchivement)
                AccomplishmentsOutbox.getInstance().mLORAchievement = true;

            GoogleManager.getInstance().pushAccomplishments(this);

        }


        return results;
    }

    /**
     * Breaks one matched pattern per call. The match map is grouped into patterns, one pattern is
     * picked and passed to breakinBatches, and pending bonuses are trimmed to the nests being
     * broken now.
     */
    private void killTriplets(final HashMap chipNodes) {
        if (chipNodes.size() == 0)
            return;
        // Before sliding is done, triplets are removed directly, with no patterns, bonuses or
        // animation.
        if (!_slidingDone){
            removeAllTriplets();
            return;
        }
        // While an animation runs, the same map is retried every 0.1 until _animationInAction
        // drops to zero, so two breaks never overlap.
        if (_animationInAction >0){
            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    killTriplets(chipNodes);
                }
            });
            return;
        }
        //group the matched chips into patterns
        HashMap mhlanet = findLandT(chipNodes);
        // Marked busy before breaking, so any call that arrives meanwhile goes through the retry
        // above.
        setMyAnimationInAction(1);
        List selectedArray = new ArrayList();
        //pick the pattern to break
        if (mhlanet.values().size() >1){
            HashMap resolve = findPriorityPattern(mhlanet);
            List nodes =Arrays.asList((PlanetNestView[]) resolve.get("chips"));
            selectedArray.addAll(nodes);
            if (resolve.containsKey("bonus") && ((HashMap)resolve.get("bonus")).size() >0){
                _specialBonus.add(resolve.get("bonus"));
            }
        }
        else{
            //send whole in list
            ArrayList providedList =  new ArrayList(mhlanet.values());
            // chipNodes is non-empty and findLandT always emits an entry for its first key, so
            // there is at least one pattern here.
            HashMap lastValue = (HashMap) providedList.get(providedList.size()- 1);
            List nodes=Arrays.asList((PlanetNestView[]) lastValue.get("chips"));
            selectedArray.addAll(nodes);
            if (lastValue.containsKey("bonus") && ((HashMap)lastValue.get("bonus")).size() >0){
                _specialBonus.add(lastValue.get("bonus"));
            }
        }
        // Counts one for each pattern handed to breakinBatches.
        _autoAligment ++;

        if (this._specialBonus.size() > 0){
            //check if the seleced chips has these special bonus.
            final List ringNests = ListUtility.valueHashKeys(_specialBonus,"nest");
            List providedOnes = Utils.filter(selectedArray, new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return ringNests.contains(view);
                    }
                    return false;
                }
            });
            // If the broken chips hold some pending bonus nests, only those entries are kept and
            // the rest are dropped. If none is hit, the whole list is cleared. Example: bonuses on
            // nests A and B, and a break containing A, leave only A's entry.
            if (providedOnes.size() > 0) {
                //means we found some match
                ArrayList refrenceArry = new ArrayList();
                for (Object obj : _specialBonus) {
                    Object pment = obj;
                    if (!providedOnes.contains((PlanetNestView)((HashMap) pment).get("nest")))
                        refrenceArry.add(pment);
                }
                _specialBonus.removeAll(refrenceArry);
            }
            else
                _specialBonus.clear();


        }
        // A failure while breaking is printed and not passed up to the caller.
        try {
            breakinBatches(0,selectedArray );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Breaks one chosen pattern. Ring holders in it widen the set of chips to break, and
     * animationType tells breakTheChips which widening was used.
     */
    private void breakinBatches(int batchSize, final List rankSet){
        //Find the ring chips in the batch and widen the batch by what the rings break
        List providedSet = new ArrayList(rankSet);
        Predicate masterPred  = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    // A chip counts as a ring holder either itself or as an EasyNet chip whose
                    // planet is a ring. Only these holders widen the break.
                    if (view.specialType(true).endsWith("ring") || (view.specialType(false).equals("EasyNet") && view.getPlanet().specialType(true).endsWith("ring")))
                        return true;
                    else
                        return false;

                }
                return false;
            }
        };
        final List holders = Utils.filter(providedSet,masterPred);

        int animationType = 0;

        List ptags = ListUtility.PtagValues(holders);
        String joinStr= TextUtils.join("",ptags);
        List temp = new ArrayList(CommonUtility.break2Set(joinStr));
        List neurtalHolder =   (List)ptags;
        // Holders with more than one distinct tag take the last branch. An empty holder list has
        // no distinct tags and counts as not odd.
        boolean isOddBreaker =   temp.size() >1 ? true : false;

        boolean isSufficientSize = false;
        if (isOddBreaker == false) {
            isSufficientSize = false;
            int discount = 0;
            for (String st : (List<String>) neurtalHolder) {
                if (st.equals("6")) {
                    discount += 1;
                }
            }

            // Counts tag "6" holders; only one or two of them select the diagonal break. A mix
            // with other tags never counts here because isOddBreaker is then true.
            if (discount > 0 && discount < 3) {
                isSufficientSize = true;
            }
        }

        boolean isSufficientSizeS = false;
        if (isOddBreaker == false) {
            isSufficientSizeS = false;
            int discount = 0;
            for (String st : (List<String>) neurtalHolder) {
                if (st.equals("7")) {
                    discount += 1;
                }
            }

            // Same count for tag "7" holders, which select the row or column break. This branch is
            // tested before the tag "6" one, so it wins when both could apply.
            if (discount > 0 && discount < 3) {
                isSufficientSizeS = true;
            }
        }
        int originalHolder = holders.size();
        List containeradjuster = new ArrayList(providedSet);
        // Only batches with one or two ring holders go through the tag branches below. Three
        // holders widen to their surroundings. Zero holders leave animationType at 0, so only the
        // batch itself breaks. More than three are handled after this chain.
        if (originalHolder != 1 && originalHolder != 2) {
            if (originalHolder == 3) {
                List deXters = findSurroundingPlanets(holders);
                containeradjuster.addAll(deXters);
                animationType = 4;
            }
        }
        else if (isSufficientSizeS) {
            final List tempClient = holders;
            //chips in the same row as the first ring
            List provlong = Utils.filter(providedSet,new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return view.row == ((PlanetNestView)tempClient.get(0)).row;
                    }
                    return false;
                }
            });
            if (provlong.size() > 1) {
                List steamRollers = containingRowCol(provlong);
                containeradjuster.addAll(steamRollers);
            } else {
                //meaning we are here only one misfit detected
                boolean [] isHorizontal = {true};

                int [] rowOrCol = new int[1];
                giveMyDimension((PlanetNestView) holders.get(0),containeradjuster,isHorizontal,rowOrCol);
                ArrayList subviews =  allSubViews(viewContainer);
                List permittedHolder;
                if (isHorizontal[0] == false)
                    permittedHolder= getButtonColView(rowOrCol[0],subviews);
                else
                    permittedHolder= getButtonRowView(rowOrCol[0],subviews);

                containeradjuster.addAll(permittedHolder);
            }

            animationType = 3;
        }
        else if (isOddBreaker == false)
        {
            if (isSufficientSize) {
                List corresponding = Utils.filter(holders,new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            return view.getPlanet().getTagsValue().equals("6");
                        }
                        return false;
                    }
                });
                List dryer = findDiagnolPlanets(corresponding);
                containeradjuster.addAll(dryer);
                animationType = 2;
            } else if (holders.size() > 1) {

                List steamRollers = containingRowCol(holders);
                containeradjuster.addAll(steamRollers);
                animationType = 10;
            } else {
                //meaning we are here only one misfit detected
                boolean[] isHorizontal = {true};
                int[] rowOrCol = {0};
                giveMyDimension((PlanetNestView) holders.get(0), containeradjuster, isHorizontal, rowOrCol);

                List permittedHolder;
                if (isHorizontal[0] == true)
                    permittedHolder = getButtonRowView(rowOrCol[0], null);
                else
                    permittedHolder = getButtonColView(rowOrCol[0], null);

                containeradjuster.addAll(permittedHolder);
                animationType = 1;
            }
        }
        else{
            //check the size of the batch
            if (providedSet.size() > 3) {
                boolean [] myisHorizontal= new boolean[1];
                boolean isCountablePattern = isAdjacent(holders,myisHorizontal);

                if (isCountablePattern){
                    List myrastas = sort(holders);
                    PlanetNestView randomHolder;
                    if (myisHorizontal[0]) {
                        int holderI = ((PlanetNestView) myrastas.get(0)).col;
                        //getting tester for i-1 and i+2
                        final List holderList = new ArrayList(Arrays.asList(holderI - 1, holderI + 2));
                        //for getting the correct node either its -1 or +2
                        List tempPredro = Utils.filter(providedSet, new Predicate() {
                            @Override
                            public boolean apply(Object object) {
                                if (object instanceof PlanetNestView) {
                                    PlanetNestView view = (PlanetNestView) object;
                                    return holderList.contains(view.col);
                                }
                                return false;
                            }
                        });
                        randomHolder = (PlanetNestView) tempPredro.get(tempPredro.size() - 1);

                    } else {
                        int holderI = ((PlanetNestView) holders.get(0)).row;
                        //getting tester for i-1 and i+2
                        final List holderList = new ArrayList(Arrays.asList(holderI - 1, holderI + 2));
                        //for getting the correct node either its -1 or +2
                        List tempPredro = Utils.filter(providedSet, new Predicate() {
                            @Override
                            public boolean apply(Object object) {
                                if (object instanceof PlanetNestView) {
                                    PlanetNestView view = (PlanetNestView) object;
                                    return holderList.contains(view.row);
                                }
                                return false;
                            }
                        });
                        randomHolder = (PlanetNestView) tempPredro.get(tempPredro.size() - 1);
                    }
                    final List inboundHolder = new ArrayList(holders);
                    inboundHolder.add(randomHolder);
                    containeradjuster.addAll(findSurroundingPlanets(inboundHolder));
                }
                else{
                    List deXters = findSurroundingPlanets(holders);
                    containeradjuster.addAll(deXters);
                }
            }
            else{
                List deXters = findSurroundingPlanets(containeradjuster);
                containeradjuster.addAll(deXters);

            }
            animationType = 4;
        }

        // More than three holders always widen to their surroundings, and this overrides any
        // animationType set above.
        if (holders.size() > 3){
            List deXters = findSurroundingPlanets(holders);
            containeradjuster.addAll(deXters);
            animationType = 4;
        }

        //remove the duplicates from the new array
        Set uniqSet = new HashSet(containeradjuster);
        final List uniqueArray = new ArrayList(Arrays.asList(uniqSet.toArray()));
        Set notifierSet = new HashSet(providedSet);
        final List notifierChips = new ArrayList(Arrays.asList(notifierSet.toArray()));
        //Finally animate break animation
        final int breakeLogic =  animationType;
        dispatchAfterDelay(0.0, new Runnable() {
            @Override
            public void run() {
                breakTheChips(0, uniqueArray, breakeLogic, holders, notifierChips);
            }
        });

    }

    /**
     * Chooses whether the holder's break runs along a row or a column. The result comes back
     * through the one-element arrays: upDown[0] true means a row with its index in columnOrRow[0],
     * false means a column with its index there. Some paths leave upDown untouched, so callers
     * must set it to true first, as both callers do.
     */
    private void giveMyDimension(final PlanetNestView holder, List partner, boolean [] upDown, int [] columnOrRow)
    {
        //containsFilter holds the partners sharing a row or column with the holder
        final String myName =  holder.getPlanet().getName();
        List containsFilter = Utils.filter(partner, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return holder.row == view.row || holder.col == view.col ? true : false;
                }
                return false;
            }
        });

        boolean collisionOccur = false;

        List containsPredicate = Utils.filter(containsFilter, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return holder.row != view.row ? true : false;
                }
                return false;
            }
        });

        int columnCounter = containsPredicate.size();
        // The minus one leaves room for the holder itself, which is in partner and always shares
        // its own row. Example: the holder plus two chips above it in its column gives
        // containsFilter 3 and 2 off-row chips; 2 >= 2, so column.
        if (columnCounter >= containsFilter.size() - 1) {
            upDown[0] = false;
            columnOrRow[0] = holder.col;
            collisionOccur = true;
        }

        containsPredicate = Utils.filter(containsFilter, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return holder.col != view.col ? true : false;
                }
                return false;
            }
        });

        columnCounter = containsPredicate.size();
        // Checked after the column test, so when both hold, the row wins. Example: if
        // containsFilter holds only the holder, both counts are 0 >= 0 and the result is the
        // holder's row.
        if (columnCounter >= containsFilter.size() - 1) {
            upDown[0] = true;
            columnOrRow[0] = holder.row;
            collisionOccur = true;
        }




        if (collisionOccur == false ) {

            //look for a chip of another planet in the same row or column
            List contArr = Utils.filter(containsFilter, new Predicate() {

                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return !myName.equals(view.getPlanet().getName());

                    }
                    return false;
                }

            });

            // The first partner from a different planet decides. If it is in the holder's row,
            // that row is used and upDown keeps the caller's value. Otherwise it shares the
            // holder's column and that column is used.
            if (contArr.size()>0) {
                PlanetNestView sampleObject = (PlanetNestView)contArr.get(0);
                columnOrRow[0] = sampleObject.row;
                if (sampleObject.row != holder.row) {
                    upDown[0] = false;
                    columnOrRow[0] = sampleObject.col;
                }

            }

            else {
                //this one wasnt descion maker, we can now check the possible announcment that may exist in adjcent row or col
                final int inputRow = holder.row;
                List colHandler = getButtonColView(holder.col,null);
                Predicate colPredicate = new Predicate() {

                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            return !colHandler.contains(view);

                        }
                        return false;
                    }

                };
                List containsPredicator = Utils.filter(containsFilter, colPredicate);

                // The first partner outside the holder's column view decides. One in the holder's
                // row gives the holder's column; any other gives the holder's row.
                if (containsPredicator.size()> 0){
                    Object predicateValue = containsPredicator.get(0);
                    if (((PlanetNestView)predicateValue).row == holder.row) {
                        upDown[0] = false;
                        columnOrRow[0] = holder.col;

                    }
                    else
                    {
                        upDown[0] = true;
                        columnOrRow[0] = holder.row;
                    }
                }
                else{
                    List rowHandler = getButtonRowView(inputRow,null);
                    new Predicate() {

                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof PlanetNestView) {
                                PlanetNestView view = (PlanetNestView) object;
                                return !rowHandler.contains(view);

                            }
                            return false;
                        }

                    };
                    containsPredicator = Utils.filter(containsFilter, colPredicate);
                    if (containsPredicator.size()> 0){
                        Object predicateValue = containsPredicator.get(0);
                        if (((PlanetNestView)predicateValue).row == holder.row) {
                            upDown[0] = false;
                            columnOrRow[0] = holder.col;

                        }
                        else
                        {
                            upDown[0] = true;
                            columnOrRow[0] = holder.row;
                        }

                    }
                    else{
                        upDown[0] = true;
                        columnOrRow[0] = holder.row;
                    }

                }

            }
        }
    }

}
