/*
 * Order-detail screen for the evaluation stage, which supplies its own layout to the shared base
 * and adds a back icon.
 */
package cn.melvotor.tianxiamendian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.melvotor.tianxiamendian.R;

/**
 * 订单详情界面---评价界面
 */
public class EvaluationActivity extends BaseActivity {
    private ImageView imageBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageBack = (ImageView) findViewById(R.id.imageBack);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back icon opens WorkplatformActivity explicitly and then finishes, unlike
				// the system back key, which leaves through the base class.
				startActivity(new Intent(EvaluationActivity.this, WorkplatformActivity.class));
				finish();
			}
		});
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_orderinfo_evaluation_layout);
	}
}
