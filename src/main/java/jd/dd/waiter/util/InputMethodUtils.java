/*
 * Hides or shows the soft keyboard through the InputMethodManager system service, doing nothing
 * when the context is null.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
	public static void hideImm(Context context, View editText){
		if(context == null || editText == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
	}

	public static void showImm(Context context, View view){
        if(context == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so a keyboard already showing gets hidden; the view argument is
        // not used.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
