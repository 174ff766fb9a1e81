/*
 * Stand-in for PopField (rb.popview; not served by any registry here): a view laid over the
 * activity's window that pops views away. It draws no pop: popView takes the view out of its parent
 * and then runs the handler.
 */
package rb.popview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class PopField extends View {

    public interface PCompletionHandler {
        void execute(Object... args);
    }

    private PopField(Context context) {
        super(context);
    }

    public static PopField attach2Window(Activity activity) {
        PopField popField = new PopField(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(popField,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return popField;
    }

    public void popView(View view, PCompletionHandler handler) {
        ((ViewGroup) view.getParent()).removeView(view);
        handler.execute();
    }
}
