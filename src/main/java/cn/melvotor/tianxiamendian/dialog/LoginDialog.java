/*
 * Builds a non-cancelable loading dialog whose content is an inflated progress layout with a
 * rotating image, styled with the LoginDialog theme; callers obtain it through createDialog and
 * must dismiss it themselves.
 */
package cn.melvotor.tianxiamendian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.melvotor.tianxiamendian.R;

public class LoginDialog extends Dialog{

	public LoginDialog(Context context, int theme) {
		super(context,theme);
	}
	
	public LoginDialog(Context context) {
		super(context);
	}
	
    /**
     * The rotate animation is attached with setAnimation rather than started directly. Because
     * setCancelable(false) is set, the back key does not close the dialog.
     */
    public static LoginDialog createDialog(Context context) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.login_progress_layout, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        
        Animation rotateAnimation = AnimationUtils.
        		loadAnimation(context, R.anim.login_progress_anim);
        imageView.setAnimation(rotateAnimation);
        LoginDialog loadingDialog = new LoginDialog(context, R.style.LoginDialog);
        loadingDialog.addContentView(v, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingDialog.setCancelable(false);
        // Sets the same view again as the content, replacing what addContentView added, so the
        // layout appears once.
        loadingDialog.setContentView(v);
        return loadingDialog;
    }
}
