package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.models.MatrixState;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper bound on tiles generated during a bonus before both step flags are switched on.
     */
    private static int MAXKAPUT = 35;

    /**
     * Layout names that mark a nest as special. fill0PlanetNests fills these nests.
     */
    private String[] specialNests = new String[] { "4", "T", "<", "S","g","h","i","m","r","k","p","c","?","/","E","6","7","8"};
    private String[] specialNestsDummy = new String[] { "T", "<", "S", "/"};
    private String[] specialNestsSpecials = new String[] { "g","h","i","m","r","k","p","c"};
    private String[] specialPlanets = new String[] { "M", "R", "(", ")", ">", "U", "6", "7", "8" };
    private String[] specialPlanetsDummy = new String[] { "M", "R", "(", ")", ">", "U"};

    private int getRow(int _nest) {
        // Nest tags are 1-based. Example: with tileWidth 7, nest 8 gives row 1. Rows outside the
        // grid wrap to the opposite edge.
        int _row = (_nest - 1) / tileWidth;
        if (_row > (tileHeight - 1)) {
            _row = 0;
        }
        else if (_row < 0) {
            _row = tileHeight - 1;
        }
        return _row;
    }
    private int getCol(int _nest) {
        // Example: with tileWidth 7, nest 8 gives 0 and nest 7 gives -1, which wraps to column 6,
        // the last column.
        int _col = _nest % tileWidth -1;
        if (_col > (tileWidth - 1)) {
            _col = 0;
        }
        else if (_col < 0) {
            _col = tileWidth - 1;
        }
        return _col;
    }

    private Map<String, Object> _levelDictionary;
    private HashMap _specialElements;
    private HashMap _afterTarget;
    private ArrayList<String> _fallingChipsArray;

    private ArrayList _startRandoms;
    private ArrayList _leftRandoms = new ArrayList<>();

    private String[] _customNumbers;
    private String[] _alphabets;

    private ArrayList<String[]> typesArray;

    private HashMap<Integer, Integer> _colCounter;

    private int _chipCount = 0;
    private int _stepCount = 35;
    private int _chipdrop = 0;
    private int _dropCount = 3;
    private int _kaputLimit;
    private int _matrixType;

    private boolean _randomRowsStep;
    private boolean _allRingsStep;
    private boolean enableHint;
    private boolean _initializing;
    private boolean _bonusInAction;

    public int buttonWidth;
    private int buttonHeight;
    private int tileWidth;
    private int tileHeight;
    private String _previousName = "";

    private FrameLayout mainView;
    private FrameLayout viewContainer;
    Handler handler;
    Handler timerHandler;
    public interface CompletionHandler {
        void execute(Object...args);
    }

    private void fill0PlanetNests() {
        int _size = viewContainer.getChildCount();
        for (int i = 0; i < _size; i++) {
            PlanetNestView _nestView = (PlanetNestView)viewContainer.getChildAt(i);

            String _name = typesArray.get(_nestView.row)[_nestView.col];
            // Fills only nests of type "0" and special nests. fillSpecialPlanets handles the rest.
            if (_nestView.myType.equals("0") || Arrays.asList(specialNests).contains(_name)) {
                Planet _newPlanet = null;

                char _firstLetter = _name.charAt(0);
                if (Arrays.asList(specialNestsDummy).contains(_name)) {
                    _newPlanet = generateDummyPlanet();
                }
                else if (Arrays.asList(specialNestsSpecials).contains(_name)){
                    // Of the special nests, only g, h and i get a real planet, taken from the
                    // preset or drawn at random. The others get the placeholder "Z" planet.
                    if (_firstLetter > 'f' && _firstLetter < 'k') {
                        if (_levelDictionary.containsKey("preset")) {
                            // The preset holds one space-separated string per row, with one
                            // character per column. A "0" in the preset leaves that nest empty.
                            String[] preset = ((String)_levelDictionary.get("preset")).split(" ");
                            int row = getRow((int)_nestView.getTag());
                            int col = getCol((int)_nestView.getTag());
                            String currentValue = preset[row].substring(col, col+1);
                            _newPlanet = generateFixedPlanet(currentValue);
                        }
                        else {
                            _newPlanet = generateNewTile(-1);
                        }

                    }
                    else {
                        _newPlanet = generateDummyPlanet();
                    }
                    _newPlanet.tagSpecial(_name);
                }
                else {
                    if (_levelDictionary.containsKey("preset")) {
                        String[] preset = ((String)_levelDictionary.get("preset")).split(" ");
                        int row = getRow((int)_nestView.getTag());
                        int col = getCol((int)_nestView.getTag());
                        String currentValue = preset[row].substring(col, col+1);
                        if (!currentValue.equals("0")) {
                            _newPlanet = generateFixedPlanet(currentValue);
                        }
                        else {
                            _newPlanet = null;
                        }

                    }
                    else {
                        _newPlanet = generateNewTile(-1);
                    }
                }
                if (_newPlanet != null) {
                    if (!_name.equals("1")) {
                        _newPlanet.tagSpecial(_name);
                    }

                    _nestView.addPlanet(_newPlanet);
                }
            }
        }
        displayTime();
    }
    public void initializeRandomArray() {
        ArrayList _tempArr = new ArrayList();
        ArrayList <Integer>_intArr = new ArrayList();
        for (String _valueStr : _alphabets) {
            // Every entry in _alphabets must parse as an integer, or this throws
            // NumberFormatException.
            Integer _int = Integer.parseInt(_valueStr);
            _intArr.add(_int);
        }
        switch (_matrixType) {
            // Type 2 keeps only odd values and types 1 and 3 keep only even values. Values left
            // out go to _leftRandoms so that extendedRandom can add them later.
            case 2:
            {
                ArrayList _newArr = new ArrayList();
                for(int val: _intArr) {
                    if (val % 2 != 0) {
                        _newArr.add(val);
                    }
                }
                _tempArr.addAll(_newArr);
                break;
            }
            case 1:
            case 3: {
                ArrayList _newArr = new ArrayList();
                for (int val : _intArr) {
                    if (val % 2 == 0) {
                        _newArr.add(val);
                    }
                }
                _tempArr.addAll(_newArr);
                break;
            }
            case 5: {
                _tempArr.add(_customNumbers);
                break;
            }
            default:
                _tempArr.addAll(_intArr);
                break;
        }
        _startRandoms = new ArrayList(_tempArr);

        _leftRandoms.addAll(_intArr);
        _leftRandoms.removeAll(_startRandoms);
    }
    public int randomIndex(int randomLength) {
        Random r = new Random();
        int randomIndex = r.nextInt(randomLength);
        return randomIndex;
    }
    public ArrayList extendedRandom() {
        _chipCount ++;
        switch (_matrixType) {
            case 2:
            case 3: {
                // One extra value from the excluded set is added for each full _stepCount chips.
                // Example: with a step of 35, chip 70 gives 2 extra draws, which may repeat.
                // _leftRandoms must not be empty once _chipCount reaches _stepCount.
                int _remainder = _chipCount / _stepCount;
                ArrayList _newArray = new ArrayList();
                for (int i = 0; i < _remainder; i++) {
                    Collections.shuffle(_leftRandoms);
                    _newArray.add(_leftRandoms.get(0));
                }
                _newArray.addAll(_startRandoms);
                if (_chipdrop != 0 && _chipCount < _chipdrop) {
                    return _newArray;
                }
                _dropCount = 3;
                return _newArray;
            }
            case 1:
            case 5: {
                // Returns the shared pool itself rather than a new list, so callers must not
                // modify it.
                return _startRandoms;
            }
            default: {
                ArrayList _newArray = new ArrayList();
                for (String valueStr : _alphabets) {
                    Integer _int = Integer.parseInt(valueStr);
                    _newArray.add(_int);
                }
                return _newArray;
            }
        }
    }
    public String randomTileName() {
        if (!_initializing) {
            if (_levelDictionary.containsKey("fallingchips")) {
                if (_fallingChipsArray == null) {
                    Object _chipObj = _levelDictionary.get("fallingchips");
                    String[] _newArr = CommonUtility.breakToArray((String)_chipObj);
                    List _asList = Arrays.asList(_newArr);
                    List<String> _tmpArr = new ArrayList();
                    _tmpArr.addAll(_asList);
                    // The list is reversed and then taken from the end, so scripted chips come out
                    // in the order the level lists them. They are used only after initialisation,
                    // and once they run out, random names take over.
                    Collections.reverse(_tmpArr);
                    _fallingChipsArray = new ArrayList(_tmpArr);
                }
                if (_fallingChipsArray.size() > 0) {
                    String obj = _fallingChipsArray.get(_fallingChipsArray.size() - 1);
                    _fallingChipsArray.remove(_fallingChipsArray.size() - 1);
                    return obj;
                }
            }
        }
        if (_startRandoms == null) {
            initializeRandomArray();
        }
        ArrayList _tmpRandoms = new ArrayList(_startRandoms);
        if (!_initializing) {
            _tmpRandoms = extendedRandom();
        }
        String _tempName = String.format(Locale.US,"%d", _tmpRandoms.get(randomIndex(_tmpRandoms.size())));
        // Rejects a repeat of the last name. If the pool has only one distinct value and it equals
        // _previousName, this loop never ends.
        while (_tempName.equals(_previousName)) {
            _tempName = String.format(Locale.US,"%d", _tmpRandoms.get(randomIndex(_tmpRandoms.size())));
        }
        _previousName = _tempName;
        return _tempName;
    }
    private Planet generateNewTile(Integer _col) {
        if (_colCounter == null) {
            _colCounter = new HashMap<Integer, Integer>();
        }
        // A special stored for this column takes priority over a random tile and is used once. A
        // column of -1 marks the initial fill, which skips both this and the "after" counting.
        if (!_initializing && _specialElements != null && _specialElements.containsKey(_col)) {
            Planet _existingTile = (Planet)_specialElements.get(_col);
            _specialElements.remove(_col);
            return _existingTile;
        }
        String _tmpName = randomTileName();
        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);

        Planet retVal = new Planet(this, null, _params, _tmpName, 1);
        retVal.setDisplay("1");

        if (_col >= 0 && !_initializing) {
            if (!_colCounter.containsKey(_col)) {
                _colCounter.put(_col, 0);
            }
            _colCounter.put(_col, _colCounter.get(_col) + 1);
            int _counter = _colCounter.get(_col);

            String _colObj = _col.toString();
            // The "after" map goes from a column to intervals, and each interval maps to "name
            // limit [score]". The per-column counter injects the special on every multiple of the
            // interval.
            HashMap _afterDict = (HashMap) _levelDictionary.get("after");
            if (_afterDict != null && _afterDict.containsKey(_colObj)) {
                HashMap _tempDict = (HashMap)_afterDict.get(_colObj);
                Set _tempkeys = _tempDict.keySet();
                for (Object _key : _tempkeys) {

                    String _keyObj = (String) _key;
                    int _iter = Integer.parseInt(_keyObj);

                    int _remainder = _counter % _iter;
                    if (_remainder != 0) {
                        continue;
                    }

                    String _specialName = "";
                    int _maxLimit = 0;
                    int _scoreValue = 0;
                    String _string = (String) _tempDict.get(_keyObj);
                    String[] _values = _string.split(" ");
                    if (_values.length < 2) {
                        continue;
                    }
                    _specialName = _values[0];
                    // "*" means no limit on how often the special appears
                    if (_values[1].equals("*")) {
                        if (_specialName.equals("1")) {
                            continue;
                        }
                        retVal = generateDummyPlanet();
                        retVal.tagSpecial(_specialName);
                        continue;
                    }

                    // A special is placed while the counter divided by the interval is at most the
                    // limit. Example: interval 5 and limit 2 place it at tiles 5 and 10, but not
                    // at 15 (15/5 = 3).
                    _maxLimit = Integer.parseInt(_values[1]);
                    _remainder = _counter / Integer.parseInt(_keyObj);
                    if (_remainder <= _maxLimit) {
                        // The name "1" places no special planet but still counts against the
                        // target.
                        if (!_specialName.equals("1")) {
                            retVal = generateDummyPlanet();
                            retVal.tagSpecial(_specialName);
                        }

                        decrementSpecialTarget(_specialName, _colObj);

                        if (_values.length > 2) {
                            _scoreValue = Integer.parseInt(_values[2]);
                        }
                    }
                }
            }
        }
        // Counts the tiles generated during a bonus. Past MAXKAPUT, both step flags are switched
        // on.
        if (_bonusInAction) {
            _kaputLimit ++;
            if (_kaputLimit > MAXKAPUT) {
                _randomRowsStep = true;
                _allRingsStep = true;
            }
        }
        return retVal;
    }

    private Planet generateFixedPlanet(String _name) {
        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet retVal = new Planet(this, null, _params, _name, 1);
        retVal.setDisplay("1");
        return retVal;
    }

    private Planet generateDummyPlanet() {
        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet retVal = new Planet(this, null, _params, "Z", 1);
        retVal.setDisplay("1");
        return retVal;
    }

    private void fillSpecialPlanets() {
        Predicate p = new Predicate<PlanetNestView>() {
            @Override
            public boolean apply(PlanetNestView input) {
                // Selects nests of type "3" and non-zero, non-special-nest positions whose layout
                // name is a special planet.
                if (input.myType.equals("3")) {
                    return true;
                }
                String _name = typesArray.get(input.row)[input.col];
                if (!input.myType.equals("0") && !Arrays.asList(specialNests).contains(_name)) {
                    if (Arrays.asList(specialPlanets).contains(_name)) {
                        return true;
                    }
                    if (Arrays.asList(specialNestsSpecials).contains(_name)) {

                    }
                }
                return false;
            }
        };
        ArrayList<PlanetNestView> _list = allSubNests(viewContainer);
        Collection allSubs = Utils.filter(_list, p);
        Iterator iterator = allSubs.iterator();
        while (iterator.hasNext()) {
            PlanetNestView _view = (PlanetNestView)iterator.next();

            String _name = typesArray.get(_view.row)[_view.col];
            String _planetName = typesArray.get(_view.row)[_view.col];
            if (displayAtRow(_view.row, _view.col).equals("3")) {
                _view.addPlanet(generateDummyPlanet());
                continue;
            }
            if (!_planetName.equals("1")) {
                Planet _newPlanet;
                if (Arrays.asList(specialPlanetsDummy).contains(_planetName)) {
                    _newPlanet = generateDummyPlanet();
                }
                else {
                    _newPlanet = generateNewTile(-1);
                }
                if (_planetName.equals("T")) {
                    // A "T" planet always shows the number 1.
                    _newPlanet.setNewNumber("1");
                }
                _newPlanet.setDisplay(_view.myType);
                _newPlanet.tagSpecial(_planetName);
                _view.addPlanet(_newPlanet);

            }
            else {
                _view.addPlanet(generateNewTile(-1));
            }

        }
    }
    private void fillTargetDictionary() {
        _afterTarget = new HashMap();
        if (_levelDictionary.containsKey("after")) {
            Map _afterDict = (Map)_levelDictionary.get("after");
            Set _afterKeys = _afterDict.keySet();
            for (Object obj : _afterKeys) {
                HashMap _tempdict = (HashMap)_afterDict.get(obj);
                int _size = _tempdict.size();
                if (_size > 0) {
                    // Only the first value of each column's map is used. This is a HashMap, so
                    // when a column has several intervals, which one comes first is not defined.
                    // Example: column "2" with {"5": "g 3"} stores "g-2" mapped to 3.
                    String[] _allValues = (String[])_tempdict.values().toArray(new String[_size]);
                    String[] _tempArray = _allValues[0].split(" ");
                    if (_tempArray.length > 1) {
                        int _counter = Integer.parseInt(_tempArray[1]);
                        String _key = String.format("%s-%s", _tempArray[0], obj);
                        _afterTarget.put(_key, _counter);
                    }
                }
            }
        }
    }
    private void startingAnimation(MatrixState _state) {
        // Nests are tagged before filling, and the two fill passes cover nests from different
        // sets. View changes are posted to the UI thread.
        tagSpecialNests();
        fill0PlanetNests();
        fillSpecialPlanets();
        fillTargetDictionary();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewContainer.setVisibility(View.VISIBLE);
                disableView();
                MyApplication.getInstance().disissPD();
                findEmptyNests();
            }
        });

    }
    private void slideViews(final List<View> _viewObj, final boolean _offset, final CompletionHandler _completion) {
        int _pos = Constants.SCREENWIDTH;
        int duration = PlayConstants.STARTING_DURATION;
        // true slides one screen width over the full duration. false slides two widths in half the
        // time.
        if (!_offset) {
            _pos = _pos * 2;
            duration = duration/2;
        }
        final List<Animator> animList = new ArrayList<Animator>();
        PropertyValuesHolder holder = null;
        for (View v : _viewObj) {
            // A single value animates from the current translation to this absolute offset.
            holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, _pos);
            PropertyValuesHolder[] holderArray = { holder, };
            ObjectAnimator objectAnim = ObjectAnimator.ofPropertyValuesHolder(v, holderArray);
            animList.add(objectAnim);
            v.setVisibility(View.VISIBLE);
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(duration);
        animSet.playTogether(animList);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View _view: _viewObj) {
                    _view.clearAnimation();
                }
                if ( _completion != null) {
                    _completion.execute();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        animSet.start();

    }
    private void slideBack(List<View> _views) {
        for (View _view: _views) {
            FrameLayout.LayoutParams _params = (FrameLayout.LayoutParams)_view.getLayoutParams();
            // Moves the view by its layout margin, not by translation, so the shift persists after
            // animations are cleared.
            _params.leftMargin += Constants.SCREENWIDTH;
            _view.setLayoutParams(_params);
        }
    }

    /**
     * The delay is in seconds. Handler() binds to the calling thread's looper, so the caller must
     * be on a looper thread. Each call replaces the field, but earlier posts still run.
     */
    public void dispatchAfterDelay(double _afterTime, Runnable _completion) {
        handler = new Handler();
        handler.postDelayed(_completion, (long)(_afterTime * 1000));
    }

    public void dispatchOnUIAfterDelay(double _afterTime, Runnable _completion) {
        mainView.postDelayed(_completion, (long)(_afterTime * 1000));
    }

    private void resetHintTimer() {
        if (!enableHint) {
            return;
        }
        // Cancels any pending hint first, so at most one hint is waiting. The hint shows after 2.5
        // seconds.
        stopHintTimer();
        timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHint();
            }
        }, 2500);
    }

    public void allPopusRemoved() {
        resetHintTimer();
    }

    private void stopHintTimer() {
        if (!enableHint) {
            return;
        }
        if (timerHandler != null) {
            // A null token removes every callback and message on this handler.
            timerHandler.removeCallbacksAndMessages(null);
        }
        timerHandler = null;
    }
    public void initiateTimeOnNest(PlanetNestView nestView) {
        String obj = (String)_levelDictionary.get("bomb");
        String[] tmpArr = null;
        // When the level has no "bomb", the nest gets a null array.
        if (obj != null) {
            tmpArr = obj.split(":");
        }
        nestView.startMyTimer(this, tmpArr);
    }

    public ArrayList<View> allSubViews(ViewGroup _view) {
        ArrayList _tempArr = new ArrayList();
        int _size = _view.getChildCount();
        for (int i = 0; i < _size; i++) {
            View _tmpView = _view.getChildAt(i);
            _tempArr.add(_tmpView);
        }
        return _tempArr;
    }
    public ArrayList<PlanetNestView> allSubNests(ViewGroup _view) {
        ArrayList _tempArr = new ArrayList();
        int _size = _view.getChildCount();
        for (int i = 0; i < _size; i++) {
            View _tmpView = _view.getChildAt(i);
            if (_tmpView instanceof PlanetNestView) {
                _tempArr.add(_tmpView);
            }
        }
        return _tempArr;
    }

    private ArrayList<View> filterList(ArrayList<View> _list, final int _id) {
        Predicate p = new Predicate<View>() {
            @Override
            public boolean apply(View input) {
                // Every view in the list must be a PlanetNestView, or this cast throws.
                if (((PlanetNestView)input).col == _id) {
                    return true;
                }
                return false;
            }
        };
        ArrayList _allSubs = (ArrayList)Utils.filter(_list, p);
        return _allSubs;
    }

    public boolean changeTriplets(List _list, boolean b) {
        String _joinStr = TextUtils.join("", ListUtility.nestValues(_list));
        // Finds a run of three or more equal digits. The string index is used as the list index
        // below, so every nest value must be exactly one character.
        Pattern pattern = Pattern.compile("(\\d)\\1{2,}");   // the pattern to search for
        Matcher matcher = pattern.matcher(_joinStr);
        boolean isChanged = false;
        if (matcher.find()) {
            // The pattern has one group, so this runs once with i = 0, which covers the whole
            // match. Only the first run in the list is handled, because find() is called once.
            for (int i = 0; i<matcher.groupCount(); i++) {
                int _start = matcher.start(i);
                int _end = matcher.end(i);
                ArrayList _subList = new ArrayList(_list.subList(_start, _end));

                List<String> _tmpList1 = CommonUtility.break2Set(TextUtils.join("", ListUtility.nestValues(_subList)));
                ArrayList _planetList = ListUtility.nestPlanet(_subList);
                String _lastName = _tmpList1.get(_tmpList1.size() -1);
                Iterator iterator = _planetList.iterator();
                while (iterator.hasNext()) {
                    Planet _planet = (Planet)iterator.next();
                    if (_planet.getName().length() == 0) {
                        continue;
                    }
                    String _newName = randomTileName();
                    // Each planet in the run gets a name that differs from the one before it, so
                    // the same run cannot form again. _lastName starts from the last entry that
                    // break2Set returns for the run.
                    while(_newName.equals(_lastName)) {
                        _newName = randomTileName();
                    }
                    _planet.setNewNumber(_newName);
                    _lastName = _newName;
                }
                isChanged = true;
            }
            return isChanged;
        }
        return isChanged;
    }

    private List sort(List<PlanetNestView> _nestList) {
        final Comparator<PlanetNestView> COMPARATOR = new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView s1, PlanetNestView s2) {

                // This never returns 0, so nest tags must be unique. The list is sorted in place,
                // and the same list is returned.
                if ((int)s1.getTag() > (int)s2.getTag()) {return 1;}
                else return -1;
            }
        };
        Collections.sort(_nestList,COMPARATOR);
        return _nestList;
    }
    private List reverseSort(List<PlanetNestView> _nestList) {
        final Comparator<PlanetNestView> COMPARATOR = new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView s1, PlanetNestView s2) {
                if ((int)s1.getTag() > (int)s2.getTag()) {return -1;}
                else return 1;
            }
        };
        Collections.sort(_nestList,COMPARATOR);
        return _nestList;
    }

    private List findTriplets(List _list, boolean b) {
        String _joinStr = String.format(Locale.US,"%s:", TextUtils.join(":", ListUtility.nestDoubleValues(sort(_list))));
        List retVal = new ArrayList();

        Pattern pattern = Pattern.compile("(\\d+:)\\1{2,}");   // the pattern to search for
        Matcher matcher = pattern.matcher(_joinStr);

        while (matcher.find()) {
            int _pos = matcher.start();
            int _length = matcher.end() - _pos;
            // Each value is joined as a token plus ":", and the position is divided by 3, so this
            // assumes every token from nestDoubleValues is two characters long. Example:
            // "05:05:05:07:" matches at 0 with length 9, giving nests 0 to 3. The indices refer to
            // the list after sort() has reordered it in place.
            retVal.add(new ArrayList(_list.subList(_pos / 3, (_pos / 3) + (_length / 3))));
        }
        return retVal;
    }
    private HashMap allMatches() {
        HashMap retVal = new HashMap();
        int _pos =0;
        // Column matches are stored first and row matches after them, under consecutive keys
        // starting at 0. Example: two column runs and one row run give keys 0, 1 and 2. Row and
        // column runs can share nests.
        for (int i = 0; i < tileWidth; i++) {
            final int _id = i;
            Predicate p = new Predicate() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof PlanetNestView && ((PlanetNestView) input).getCol() == _id) {
                        return true;
                    }
                    return false;
                }
            };
            Collection _allSubs =Utils.filter(allSubViews(viewContainer), p);
            List arry = findTriplets((ArrayList)_allSubs, false);
            if (arry.size() > 0) {
                for (ArrayList arr2 : (List<ArrayList>)arry) {
                    retVal.put(_pos++, arr2);
                }
            }
        }

        for (int i = 0; i < tileHeight; i++) {
            final int j = i;
            Predicate p = new Predicate() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof PlanetNestView && ((PlanetNestView) input).getRow() == j) {
                        return true;
                    }
                    return false;
                }
            };
            Collection _allSubs =Utils.filter(allSubViews(viewContainer), p);
            List arry = findTriplets((ArrayList)_allSubs, true);
            if (arry.size() > 0) {
                for (ArrayList arr2 : (List<ArrayList>)arry) {
                    retVal.put(_pos++, arr2);
                }
            }
        }
        return retVal;
    }
}
