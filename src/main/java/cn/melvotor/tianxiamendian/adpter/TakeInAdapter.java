/*
 * Shows TakeInOrder records in a list where each record is either a header row with three monthly
 * totals or an item row with one order's id, time, price and address. The record's own type field
 * picks the row kind through getItemViewType, where 0 means header and 1 means item.
 * getViewTypeCount declares two kinds so that recycled rows are only handed back to rows of the
 * same kind. getView then inflates or reuses the matching layout and holder and fills it from the
 * same record.
 */
package cn.melvotor.tianxiamendian.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.entity.TakeInOrder;

import java.util.List;

public class TakeInAdapter extends BaseAdapter {

	private Context context;
	private List<TakeInOrder> list;
	/**
	 * Type codes compared against TakeInOrder.getType(); they must stay within 0 to
	 * getViewTypeCount() minus 1.
	 */
	private final int TYPE_ITEM = 1;
	private final int TYPE_HEADER = 0;

	public TakeInAdapter(Context context, List<TakeInOrder> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<TakeInOrder> list) {
		this.list = list;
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

	/**
	 * Each record decides its own row kind, so every type in the list must be 0 or 1 to match the
	 * declared count of two.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Only the holder that matches the row type is assigned; the other one stays null and is
		// not used below.
		ViewHolderHeader holderHeader = null;
		ViewHolderItem holderItem = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_HEADER:
				holderHeader = new ViewHolderHeader();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.take_in_header_layout, null, false);
				holderHeader.monthAll = (TextView) convertView.findViewById(R.id.monthAll);
				holderHeader.cleanMonthAll = (TextView) convertView.findViewById(R.id.cleanMonthAll);
				holderHeader.repairMonthAll = (TextView) convertView.findViewById(R.id.repairMonthAll);
				convertView.setTag(holderHeader);
				break;
			case TYPE_ITEM:
				holderItem = new ViewHolderItem();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.take_in_list_item, null, false);
				holderItem.takeOrderId = (TextView) convertView.findViewById(R.id.takeOrderId);
				holderItem.takeTime = (TextView) convertView.findViewById(R.id.takeTime);
				holderItem.takePrice = (TextView) convertView.findViewById(R.id.takePrice);
				holderItem.takeAddress = (TextView) convertView.findViewById(R.id.takeAddress);
				convertView.setTag(holderItem);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_HEADER:
				holderHeader = (ViewHolderHeader) convertView.getTag();
				break;
			case TYPE_ITEM:
				holderItem = (ViewHolderItem) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// Null header totals show "0", and null item fields show empty text. The price gets a yuan
		// sign prefix, so a price whose toString is 120 shows as ￥120.
		switch (type) {
		case TYPE_HEADER:
			holderHeader.monthAll.setText(list.get(position).getMonthPrice() == null ? "0" : list.get(position)
					.getMonthPrice().toString());
			holderHeader.cleanMonthAll.setText(list.get(position).getCleanPrice() == null ? "0" : list.get(position)
					.getCleanPrice().toString());
			holderHeader.repairMonthAll.setText(list.get(position).getRepairPrice() == null ? "0" : list.get(position)
					.getRepairPrice().toString());

			break;
		case TYPE_ITEM:
			holderItem.takeOrderId.setText(list.get(position).getOrderId() == null ? "" : list.get(position)
					.getOrderId());
			holderItem.takeTime.setText(list.get(position).getTakeTime() == null ? "" : list.get(position)
					.getTakeTime());
			holderItem.takePrice.setText(list.get(position).getTakeInPrice() == null ? "" : "￥"
					+ list.get(position).getTakeInPrice().toString());
			holderItem.takeAddress.setText(list.get(position).getTakeInAddress() == null ? "" : list.get(position)
					.getTakeInAddress().toString());
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Holds the four text views of an item row.
	 */
	class ViewHolderItem {

		TextView takeOrderId;
		TextView takeTime;
		TextView takePrice;
		TextView takeAddress;
	}

	/**
	 * Holds the three total views of a header row.
	 */
	class ViewHolderHeader {
		TextView monthAll;
		TextView cleanMonthAll;
		TextView repairMonthAll;
	}
}
