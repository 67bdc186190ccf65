/*
 * Binds a list of OrderComment records to rows of a list view, one row inflated from
 * list_comment_layout per comment. getView reuses rows through a ViewHolder kept as the view's
 * tag. It fills in the name, time and comment text and has the shared BitmapUtils load the head
 * image. It then shows as many of the five star images as the comment's star count.
 * setOrderCommentList swaps the backing list, and getCount, getItem and getView all read whichever
 * list is current.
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
import cn.melvotor.tianxiamendian.entity.OrderComment;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderCommentAdapter extends BaseAdapter {

    private Context context;

    /**
     * Backing list read by every adapter method; a row position indexes straight into it.
     */
    private List<OrderComment> orderCommentList;

    /**
     * Image loader supplied by the caller; getView reconfigures its default failure image and
     * maximum size on every row before loading.
     */
    private BitmapUtils bitmapUtils;

    public OrderCommentAdapter(Context context, List<OrderComment> orderCommentList,
                               BitmapUtils bitmapUtils) {
        super();
        this.context = context;
        this.orderCommentList = orderCommentList;
        this.bitmapUtils = bitmapUtils;
    }

    /**
     * Replaces the list reference that later getCount, getItem and getView calls read.
     */
    public void setOrderCommentList(List<OrderComment> orderCommentList) {
        this.orderCommentList = orderCommentList;
    }

    @Override
    public int getCount() {
        return this.orderCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.orderCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means no recycled row is available: a new row is inflated, its child
        // views are looked up once and kept in a ViewHolder stored as the tag, so later reuse
        // skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.list_comment_layout, null);
            holder.customerName = (TextView) convertView.findViewById(R.id.customerName);
            holder.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
            holder.evaluationDesc = (TextView) convertView.findViewById(R.id.evaluationDesc);
            holder.customerHead = (ImageView) convertView.findViewById(R.id.customerHead);
            holder.starOne = (ImageView) convertView.findViewById(R.id.starOne);
            holder.starTwo = (ImageView) convertView.findViewById(R.id.starTwo);
            holder.starThree = (ImageView) convertView.findViewById(R.id.starThree);
            holder.starFour = (ImageView) convertView.findViewById(R.id.starFour);
            holder.starFive = (ImageView) convertView.findViewById(R.id.starFive);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Falls back to a fixed placeholder name when the user name is null or empty; calling
        // equals on the literal cannot throw on null, and the second check rules null out.
        holder.customerName.setText(
                (!"".equals(this.orderCommentList.get(position).getWechatUserName())
                        && this.orderCommentList.get(position).getWechatUserName() != null)
                        ? (this.orderCommentList.get(position).getWechatUserName()) : "匿名");
        holder.commentTime.setText(this.orderCommentList.get(position).getCommentTime());
        holder.evaluationDesc.setText(this.orderCommentList.get(position).getComment());
        // Loader defaults are reset per row: the face image shows if loading fails, and decoding
        // is capped at 100 by 100.
        this.bitmapUtils.configDefaultLoadFailedImage(R.mipmap.face);
        this.bitmapUtils.configDefaultBitmapMaxSize(100, 100);
        this.bitmapUtils.display(holder.customerHead, this.orderCommentList.get(position).getWechatUserHead());

        // recycled rows may have stars hidden from a previous item
        holder.starOne.setVisibility(View.VISIBLE);
        holder.starTwo.setVisibility(View.VISIBLE);
        holder.starThree.setVisibility(View.VISIBLE);
        holder.starFour.setVisibility(View.VISIBLE);
        holder.starFive.setVisibility(View.VISIBLE);
        // Stars are hidden from the fifth one down, so a count of n leaves the first n visible;
        // for example, 3 hides starFive and starFour and leaves three shown. Counts above 4 or
        // below 0 fall to default and keep all five visible.
        switch (this.orderCommentList.get(position).getCommentStar()) {
            case 0:
                holder.starFive.setVisibility(View.GONE);
                holder.starFour.setVisibility(View.GONE);
                holder.starThree.setVisibility(View.GONE);
                holder.starTwo.setVisibility(View.GONE);
                holder.starOne.setVisibility(View.GONE);
                break;
            case 1:
                holder.starFive.setVisibility(View.GONE);
                holder.starFour.setVisibility(View.GONE);
                holder.starThree.setVisibility(View.GONE);
                holder.starTwo.setVisibility(View.GONE);
                break;
            case 2:
                holder.starFive.setVisibility(View.GONE);
                holder.starFour.setVisibility(View.GONE);
                holder.starThree.setVisibility(View.GONE);
                break;
            case 3:
                holder.starFive.setVisibility(View.GONE);
                holder.starFour.setVisibility(View.GONE);
                break;
            case 4:
                holder.starFive.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that a recycled row is refilled without looking them up
     * again.
     */
    class ViewHolder {
        ImageView customerHead;

        TextView customerName;

        TextView commentTime;

        TextView evaluationDesc;

        ImageView starFive;

        ImageView starFour;

        ImageView starThree;

        ImageView starTwo;

        ImageView starOne;
    }

}
