/*
 * Shared base for the app's fragments. It scales margins and sizes by the screen ratios, applies
 * fonts over a view tree, keeps a popup flag that plays a sound on change, and offers a standard
 * close that pops the back stack. Subclasses call setFonts, setMyLayout and adjustView from
 * onCreateView after inflating, and only once, since each scaling multiplies the current values.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.quaviren.MyApplication;
import com.quaviren.managers.FontManager;

public class BaseFragment extends Fragment {
    /**
     * Both are read once, when the class loads, so they keep the screen size from that moment, and
     * MyApplication's instance must already exist.
     */
    protected static int SCREENHEIGHT = MyApplication.getInstance().ScreenSize().y;
    protected static int SCREENWIDTH = MyApplication.getInstance().ScreenSize().x;
    protected boolean windowPopped;
    protected boolean cancelledPressed;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setWindowPopped(boolean windowPopped) {
        // The sound plays on every call, whether the flag changes or not.
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        this.windowPopped = windowPopped;
    }

    public void doClose(View view) {
        try {
            ((BaseActivity)getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e) {

        }
    }
    public void setFonts(View view) {
        ViewGroup root = (ViewGroup)view;
        FontManager.setAllTextView(root);
    }
    /**
     * Margins and any positive height or width are multiplied by the ratios and truncated to int;
     * for example, a 30px top margin at a height ratio of 1.5 becomes 45. MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) are not positive, so they stay unchanged. Params that are not
     * LinearLayout's are cast to FrameLayout's, so the parent must supply one of these two types.
     */
    protected void adjustView(View view) {
        double HEIGHTMP = MyApplication.getInstance().HEIGHT_RATIO();
        double WIDTHMP = MyApplication.getInstance().WIDTH_RATIO();
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = (int)(lp.topMargin * HEIGHTMP);
            lp.leftMargin = (int)(lp.leftMargin * WIDTHMP);
            lp.rightMargin = (int)(lp.rightMargin * WIDTHMP);
            lp.bottomMargin = (int)(lp.bottomMargin * HEIGHTMP);
            if (lp.height > 0)
                lp.height = (int)(lp.height * HEIGHTMP);
            if (lp.width > 0)
                lp.width = (int)(lp.width * WIDTHMP);
            // Setting the params again makes the view request a layout with the changed values.
            view.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = (int)(lp.topMargin * HEIGHTMP);
            lp.leftMargin = (int)(lp.leftMargin * WIDTHMP);
            lp.rightMargin = (int)(lp.rightMargin * WIDTHMP);
            lp.bottomMargin = (int)(lp.bottomMargin * HEIGHTMP);
            if (lp.height > 0)
                lp.height = (int)(lp.height * HEIGHTMP);
            if (lp.width > 0)
                lp.width = (int)(lp.width * WIDTHMP);
            view.setLayoutParams(lp);
        }



    }
    protected void setMyLayout(View layout) {
        // Both ids must exist in the given layout, or adjustView receives null.
        View viewTop = layout.findViewById(R.id.layout_top);
        View viewMain = layout.findViewById(R.id.layout_main);
        adjustView(viewTop);
        adjustView(viewMain);

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
