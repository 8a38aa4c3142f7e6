// Stand-in for JDAddressSelector (chihane.jdaddressselector): a small ListView-based replacement.
package chihane.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog along the bottom of the screen, half its height, holding an AddressSelector's view.
 */
public class BottomDialog extends Dialog {

    /**
     * Builds no AddressSelector, unlike the library's BottomDialog, so callers must pass a
     * selector's view to setContentView.
     */
    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDisplayMetrics().heightPixels / 2);
    }

    // The AddressSelector whose view is shown reports the selection to its own listener.
    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
    }
}
