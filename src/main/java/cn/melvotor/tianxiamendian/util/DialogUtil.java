/*
 * Stops taps outside the dialog from closing it and sets the dialog window's width to the fraction
 * x of the screen width.
 */
package cn.melvotor.tianxiamendian.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtil {

    public static void deployDialog(Dialog dialog, Context context, WindowManager windowManager, float x) {
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        Display d = windowManager.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: a 1080-pixel-wide screen with x = 0.8 gives a width of 864; the height is left
        // unchanged.
        lp.width = (int) (size.x * x);
        dialogWindow.setAttributes(lp);
    }
}
