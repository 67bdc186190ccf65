/*
 * Notification screen with two ways out: the back image opens the workplatform and the accept text
 * opens the new-order quote screen.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.R;

public class NotificationAcceptActivity extends Activity {
	private ImageView imageBack;
	private TextView acceptText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_accept_layout);
		imageBack = (ImageView) findViewById(R.id.imageBack);
		acceptText = (TextView) findViewById(R.id.accept);
		// Neither handler calls finish, so this screen stays on the back stack behind whichever
		// activity it opens.
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NotificationAcceptActivity.this,
						WorkplatformActivity.class));
			}
		});
		acceptText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting leads straight to NewOrderQuoteActivity, where the price for the order
				// is entered.
				startActivity(new Intent(NotificationAcceptActivity.this,
						NewOrderQuoteActivity.class));
			}
		});
	}
}
