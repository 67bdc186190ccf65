/*
 * Builds a non-cancelable progress dialog for image upload from upload_progress_layout, with a
 * rotating image; it otherwise matches the login dialog's construction and theme.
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

/**
 * 上传图片进度dialog
 */
public class UploadDialog extends Dialog{

	public UploadDialog(Context context, int theme) {
		super(context,theme);
	}
	
	public UploadDialog(Context context) {
		super(context);
	}

	
	/**
	 * 创建一个等待对话框
	 * @param context
	 * @return
	 */
    public static UploadDialog createDialog(Context context) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.upload_progress_layout, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        
        Animation rotateAnimation = AnimationUtils.
        		loadAnimation(context, R.anim.login_progress_anim);
        imageView.setAnimation(rotateAnimation);
        // The LoginDialog theme and login_progress_anim are shared with the other progress
        // dialogs, so a change to either resource alters all of them.
        UploadDialog loadingDialog = new UploadDialog(context, R.style.LoginDialog);
        loadingDialog.addContentView(v, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses cannot close it; the code that starts the upload has to call dismiss() when
        // it ends.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v);
        return loadingDialog;
    }
}
