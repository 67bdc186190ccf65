/*
 * Binds a list of NotificationModel to ListView rows, one row per entry. getView inflates a row
 * layout once, keeps its three TextViews in a ViewHolder stored as the row's tag, and refills them
 * from the entry at that position each time the row is reused.
 */
package cn.melvotor.tianxiamendian.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.entity.NotificationModel;

import java.util.List;

/**
 * Notification list rows: title, text and time.
 */
public class NotificationAdapter extends BaseAdapter {

	/**
	 * Must not be null, because getCount and getView call it directly.
	 */
	private List<NotificationModel> list;
	private Context context;

	/**
	 * Replaces the list only; the ListView redraws only after notifyDataSetChanged() is called.
	 */
	public void setList(List<NotificationModel> list) {
		this.list = list;
	}

	public NotificationAdapter(List<NotificationModel> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle. Otherwise the holder kept in its
		// tag is reused, so no findViewById runs again.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent leaves the layout root's own layout parameters
			// unapplied, so the ListView gives the row default ones.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_notification_layout, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.notificationTitle);
			holder.contentText = (TextView) convertView.findViewById(R.id.notificationText);
			holder.timeText = (TextView) convertView.findViewById(R.id.notificationTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleText.setText(list.get(position).getTitle());
		holder.contentText.setText(list.get(position).getText());
		holder.timeText.setText(list.get(position).getCreateTime());
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView timeText;
	}

}
