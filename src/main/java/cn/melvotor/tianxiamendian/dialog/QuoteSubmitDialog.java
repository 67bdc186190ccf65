/*
 * Builds a non-cancelable progress dialog for quote submission: the spinning image and theme match
 * the login dialog, and the tip text can be swapped per call through createDialog's second
 * argument.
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
import android.widget.TextView;

import cn.melvotor.tianxiamendian.R;

/**
 * 报价提交进度dialog
 */
public class QuoteSubmitDialog extends Dialog{

	public QuoteSubmitDialog(Context context, int theme) {
		super(context,theme);
	}
	
	public QuoteSubmitDialog(Context context) {
		super(context);
	}

	
	/**
	 * 创建一个等待对话框
	 * @param context
	 * @param  loadIngType 提示文字，为空时使用布局中的默认文字
	 * @return
	 */
    public static QuoteSubmitDialog createDialog(Context context ,String loadIngType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.quote_progress_layout, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        TextView tipsWordsTv = (TextView) v.findViewById(R.id.tipWords);
        // Only a non-null, non-empty string replaces the text. For example, both null and "" leave
        // the default wording from quote_progress_layout.
        if(loadIngType!=null && !"".equals(loadIngType)){
        	tipsWordsTv.setText(loadIngType);
        }
        
        Animation rotateAnimation = AnimationUtils.
        		loadAnimation(context, R.anim.login_progress_anim);
        imageView.setAnimation(rotateAnimation);
        // Reuses the LoginDialog style and the same rotate animation resource, so this dialog
        // differs from the login one only in layout and tip text.
        QuoteSubmitDialog loadingDialog = new QuoteSubmitDialog(context, R.style.LoginDialog);
        loadingDialog.addContentView(v, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With cancelable off, only the caller's dismiss() closes the dialog, for example once the
        // submission request returns.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v);
        return loadingDialog;
    }
}
