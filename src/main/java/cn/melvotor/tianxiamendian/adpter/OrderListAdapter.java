/*
 * Binds OrderModel records to rows inflated from list_item_layout, each showing order id, creation
 * time, content text, address, a type icon, a status icon with label and a signboard picture.
 * getView reuses rows through a ViewHolder kept in the view tag. It then maps the order's type and
 * status constants from Constant to icons and labels. The shared BitmapUtils loads the signboard
 * picture from a path appended to a fixed host, and a face image stands in when there is no path.
 * setList replaces the list the other methods read.
 */
package cn.melvotor.tianxiamendian.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.OrderModel;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderModel> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	/**
	 * Swaps the backing list; getCount, getItem and getView read the new one on their next call.
	 */
	public void setList(List<OrderModel> list) {
		this.list = list;
	}

	public OrderListAdapter(List<OrderModel> list, Context context, BitmapUtils bitmapUtils) {
		super();
		this.list = list;
		this.context = context;
		this.bitmapUtils = bitmapUtils;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Child views are looked up and cached only when no recycled row is passed in; otherwise
		// the holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_layout, null);
			holder.orderIdText = (TextView) convertView.findViewById(R.id.orderId);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.addressText = (TextView) convertView.findViewById(R.id.address);
			holder.signboardPicture = (ImageView) convertView.findViewById(R.id.pic);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.rightPic2);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.rightPic4);
			holder.statusText = (TextView) convertView.findViewById(R.id.textStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.orderIdText.setText(list.get(position).getId());
		// A null creation time shows a fixed placeholder text; otherwise the time's toString form
		// is shown.
		holder.timeText.setText(list.get(position).getCreateTime() == null ? "现在" : list.get(position).getCreateTime()
				.toString());
		// A null type value shows a fixed placeholder text instead.
		holder.contentText.setText(list.get(position).getTypeValue() == null ? "无" : list.get(position).getTypeValue());
		// The period type overwrites the content text set just above with a fixed prefix plus the
		// interval unit, and it reuses the clean icon.
		switch (list.get(position).getType()) {
		case Constant.ORDER_TYPE_CLEAN:
			// 清洗
			holder.typeIcon.setImageResource(R.mipmap.cleanicon);
			break;
		case Constant.ORDER_TYPE_REPAIR:
			// 维修
			holder.typeIcon.setImageResource(R.mipmap.repairicon);
			break;
		case Constant.ORDER_TYPE_PERIOD:
			// 清洗门头
			holder.contentText.setText("清洗门头" + list.get(position).getIntervalUnit());
			holder.typeIcon.setImageResource(R.mipmap.cleanicon);
			break;
		default:
			break;
		}
		// Each listed status sets both label and icon. The two waiting statuses, accept, quote,
		// in-service and unpaid all use servedicon, while comment and finish get their own icons.
		// ORDER_STATUS_WAIT_SERVICES and ORDER_STATUS_WAIT_SURE show the same label.
		switch (list.get(position).getStatus()) {
		case Constant.ORDER_STATUS_WAIT_SERVICES:
			holder.statusIcon.setImageResource(R.mipmap.servedicon);
			holder.statusText.setText("待服务");
			break;
		case Constant.ORDER_STATUS_WAIT_ACCEPT:// 待接单
			holder.statusText.setText("待接单");
			holder.statusIcon.setImageResource(R.mipmap.servedicon);
			break;
		case Constant.ORDER_STATUS_WAIT_QUOTE:// 待报价
			holder.statusText.setText("待报价");
			holder.statusIcon.setImageResource(R.mipmap.servedicon);
			break;
		case Constant.ORDER_STATUS_SERVICE_ING:// 服务中
			holder.statusIcon.setImageResource(R.mipmap.servedicon);
			holder.statusText.setText("服务中");
			break;
		case Constant.ORDER_STATUS_SERVICED:// 未支付
			holder.statusIcon.setImageResource(R.mipmap.servedicon);
			holder.statusText.setText("未支付");
			break;
		case Constant.ORDER_STATUS_COMMENT:// 待评价
			holder.statusText.setText("待评价");
			holder.statusIcon.setImageResource(R.mipmap.smallevaluateicon);
			break;
		case Constant.ORDER_STATUS_FINISH:// 已完成
			holder.statusText.setText("已完成");
			holder.statusIcon.setImageResource(R.mipmap.smallcompleteicon);
			break;
		case Constant.ORDER_STATUS_WAIT_SURE:// 待服务
			holder.statusIcon.setImageResource(R.mipmap.servedicon);
			holder.statusText.setText("待服务");
			break;
		default:
			break;
		}
		holder.addressText.setText(list.get(position).getAddress());
		// Loader defaults are reset per row: face image on failure, with decode size capped at 100
		// by 100.
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.face);
		bitmapUtils.configDefaultBitmapMaxSize(100, 100);
		// With no picture path the face resource is set directly without the loader; otherwise the
		// stored value is appended unchanged to a fixed host prefix to form the request URL.
		if (list.get(position).getSignboardPicture() == null) {// 判断是否有图片
			holder.signboardPicture.setImageResource(R.mipmap.face);
		} else {
			bitmapUtils.display(holder.signboardPicture, "https://api.shop.example" + list.get(position).getSignboardPicture());
		}
		return convertView;
	}

	class ViewHolder {
		TextView orderIdText;
		TextView timeText;
		TextView contentText;
		TextView addressText;
		ImageView signboardPicture;
		ImageView typeIcon;
		ImageView statusIcon;
		TextView statusText;
	}

}
