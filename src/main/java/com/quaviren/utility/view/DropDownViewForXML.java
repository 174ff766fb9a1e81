/*
 * A TextView that works as a drop-down picker: clicking it opens a PopupWindow holding a ListView
 * of titled, optionally iconed items, and choosing one closes the popup and shows that item's
 * title as the view's text. setItems builds a PopupListItemAdapter and attaches it to a ListView
 * created on first use; the popup is built anew each time it opens and forgotten when dismissed.
 * Popup height and width can come from XML attributes, and outside listeners for clicks, item
 * clicks and selections are kept apart and called after the view's own handling.
 */
package com.quaviren.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviren.tonydumdum.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownViewForXML extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, AdapterView.OnItemSelectedListener {
    /**
     * Eight radii, an x and y pair for each of the four corners, rounding the popup background by
     * 12 pixels.
     */
    private final float[] radii = {12, 12, 12, 12,
            12, 12, 12, 12};
    private int popupWidth;
    private int popupHeight;
    private ListView lv;
    private Drawable listDrawable;
    /**
     * Index into the current adapter: 0 after items are set, -1 when the adapter is cleared.
     */
    private int selectedPosition;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private PopupWindow pw;
    /**
     * Outside click listener; the view stays its own click listener and calls this one afterwards.
     */
    private View.OnClickListener onClickListener = null;
    private PopupListItemAdapter adapter;
    private List<DropMenuItem> list;

    private Context mContext;

    public DropDownViewForXML(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public DropDownViewForXML(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        initFromXML(context, attrs);
    }

    /**
     * Unlike the two-argument constructor, this one does not read the XML attributes, so popup
     * width and height stay 0.
     */
    public DropDownViewForXML(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Skipped in the layout editor preview. super.setOnClickListener is used because this
        // class's own setOnClickListener only stores an outside listener.
        if (!isInEditMode()) {
            listDrawable = getRoundDrawable();
            super.setOnClickListener(this);
        }
    }

    private void initFromXML(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            TypedArray arr = context.obtainStyledAttributes(attrs,
                    R.styleable.DropDownViewForXML);
            if (arr.length() > 0) {

                for (int i = 0; i < arr.length(); i++) {

                    int attr = arr.getIndex(i);

                    // getIndex yields only attributes set in XML, as positions in the
                    // DropDownViewForXML styleable array, so 0 and 1 are its first two entries,
                    // read here as height and width.
                    if (attr == 0) {
                        popupHeight = arr.getInt(attr, 150);
                        Log.d("popupHeight", "PopUpHeight:1 " + popupHeight);

                    }

                    if (attr == 1) {
                        popupWidth = arr.getInt(attr, 0);
                        // A width of 0 falls back to the measured width, which is itself 0 before
                        // the view is measured; onClick then falls back again to the view's
                        // current width.
                        if (popupWidth == 0) {
                            popupWidth = getMeasuredWidth();
                        }
                    }
                }
            }

            arr.recycle();
        }
    }

    private Drawable getRoundDrawable() {
        ShapeDrawable rect = new ShapeDrawable();
        rect.getPaint().setColor(getResources().getColor(android.R.color.background_light));
        rect.setShape(new RoundRectShape(radii, null, null));

        return rect;
    }

    private void setAdapter(PopupListItemAdapter arrayAdapter) {
        if (arrayAdapter != null) {
            adapter = arrayAdapter;
            Log.d("dropDown", "adapter not null....");

            // One ListView is kept for the view's life; later setItems calls swap only its adapter
            // and listeners.
            if (lv == null) {
                lv = new ListView(getContext());
                Log.d("dropDown", "ListView null....");
            }

            lv.setCacheColorHint(0);
            lv.setAdapter(adapter);
            lv.setDividerHeight(1);
            lv.setOnItemClickListener(this);
            lv.setOnItemSelectedListener(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(5, 15, 5, 5);
            lv.setLayoutParams(params);

            // A new adapter resets the selection to the first item but leaves the text alone; that
            // changes only on an item click or setSelectedPosition.
            this.selectedPosition = 0;
        } else {
            this.selectedPosition = -1;
            adapter = null;
        }
    }

    private void refreshView() {
        if (adapter != null) {
            // selectedPosition must be a valid index here; -1 or a value past the end makes
            // getItem throw.
            this.setText(adapter.getItem(selectedPosition).getItemTitle());
        }
    }

    @Override
    public void onClick(View v) {
        // A popup that is already showing is left alone; otherwise a new one is built around the
        // shared ListView, which is null until setItems has run.
        if (pw == null || !pw.isShowing()) {
            pw = new PopupWindow(v);
            lv.setPadding(5, 15, 5, 5);
            pw.setContentView(lv);
            // Example: with popupWidth 0 and a 300 pixel wide view, the popup is 300 pixels wide
            // and opens 5 pixels right of and below the view's bottom-left corner, shifted by the
            // view's scroll.
            pw.setWidth(popupWidth == 0 ? v.getWidth() : popupWidth);
            pw.setHeight(popupHeight);
            pw.setBackgroundDrawable(listDrawable);
            pw.setOutsideTouchable(false);
            pw.setFocusable(true);
            pw.setClippingEnabled(true);
            pw.showAsDropDown(v, v.getScrollX() + 5, v.getScrollY() + 5);
            // onDismiss clears pw so the next click builds a fresh popup.
            pw.setOnDismissListener(this);
        }

        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pw != null) {
            pw.dismiss();
        }

        this.selectedPosition = position;
        refreshView();

        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    public void setItems(String[] array) {
        if (array == null) {
            throw new NullPointerException("Items Array is null.");
        }

        // The same list is cleared and refilled on each call, and a new adapter is made over it
        // each time; String items get no icon.
        if (list == null) {
            list = new ArrayList<DropMenuItem>();
        }

        list.clear();

        for (String s : array) {
            DropMenuItem item = new DropMenuItem();
            item.setItemIcon(null);
            item.setItemTitle(s);
            list.add(item);
        }

        adapter = new PopupListItemAdapter(getContext(), list);
        setAdapter(adapter);
    }

    public void setItems(ArrayList<DropMenuItem> objectList) {
        if (objectList == null) {
            throw new NullPointerException("Items Array is null.");
        }

        // The adapter keeps the caller's list itself rather than its items, so getView reads
        // whatever that list holds when rows are drawn.
        adapter = new PopupListItemAdapter(getContext(), objectList);
        setAdapter(adapter);
    }

    @Override
    public void onDismiss() {
        pw = null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(parent);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * No range check; an index outside the adapter makes refreshView throw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        refreshView();
    }

    /**
     * A non-static inner class, so outside code needs an instance of the view to create one, as in
     * dropDown.new DropMenuItem().
     */
    public class DropMenuItem {

        private String itemTitle;
        private Drawable itemIcon;

        public DropMenuItem() {
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public Drawable getItemIcon() {
            return itemIcon;
        }

        public void setItemIcon(Drawable itemIcon) {
            this.itemIcon = itemIcon;
        }

    }

    private class PopupListItemAdapter extends ArrayAdapter<DropMenuItem> {

        List<DropMenuItem> objectList;

        public PopupListItemAdapter(Context context, List<DropMenuItem> list) {
            // getView inflates rows from drop_menu_item, so the platform layout given here is not
            // used for them.
            super(context, android.R.layout.activity_list_item, list);
            this.objectList = list;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            DropMenuItem item;

            // Rows are reused through the holder in their tag, so findViewById runs once per
            // inflated row.
            if (view == null) {
                view = View.inflate(mContext, R.layout.drop_menu_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            item = objectList.get(position);
            holder.tvText.setText(item.getItemTitle());
            // A row with no icon hides the image with GONE, so a recycled row never keeps an older
            // icon visible.
            if (item.getItemIcon() != null) {
                holder.ivIcon.setBackgroundDrawable(item.getItemIcon());
                holder.ivIcon.setVisibility(VISIBLE);
            } else {
                holder.ivIcon.setVisibility(GONE);
            }

            return view;
        }

        private class ViewHolder {

            TextView tvText;
            ImageView ivIcon;

            public ViewHolder(View v) {
                tvText = (TextView) v.findViewById(R.id.tv_DropMenuTitle);
                ivIcon = (ImageView) v.findViewById(R.id.iv_DropMenuIcon);

            }
        }
    }
}
