/*
 * Shows a paged, pull-to-refresh list of notifications for one user and opens
 * NotificationSureActivity for a tapped notification, passing its order id and the user id. The
 * notification list is shared with the adapter: httpData clears it when it loads the first page,
 * appends to it for later pages, and then notifies the adapter. The page counter goes up on
 * pull-up, back to 0 on pull-down, and down again when a later-page load fails. The only fetch at
 * startup is the one at the end of onActivityCreated, which runs after the list and adapter are
 * built.
 */
package cn.melvotor.tianxiamendian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.activity.NotificationSureActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;
import cn.melvotor.tianxiamendian.adpter.NotificationAdapter;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.NotificationModel;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知Fragnment
 */
public class NotificationFragment extends Fragment {

	/**
	 * Taken from the arguments bundle in onCreateView and sent as text in the item-click intent,
	 * so it must not be null when a row is tapped.
	 */
	private Integer userId; // 用户id
	/**
	 * The adapter is built on this same instance, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private List<NotificationModel> notificationModels=new ArrayList<NotificationModel>();
	private PullToRefreshListView pullToRefreshListView;
	private NotificationAdapter notificationAdapter;
	/**
	 * Zero-based page index used in the request URL; pull-down sets it to 0, and pull-up raises it
	 * before the request.
	 */
	private int page = 0;
	/**
	 * Saved so the network callbacks can inflate the no-data layout.
	 */
	private LayoutInflater notInflater;

	/**
	 * Framework recreation path; the arguments must already hold userId or getArguments() returns
	 * null in onCreateView.
	 */
	public NotificationFragment() {
	}

	public NotificationFragment(Integer uId) {
		this.userId = uId;
		Bundle args = new Bundle();
		args.putSerializable("userId", uId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the id from arguments, so a recreated fragment gets the same user as the one
		// built with the constructor.
		userId = (Integer) getArguments().getSerializable("userId");
		View view = inflater.inflate(R.layout.fragment_notification_layout,
				container, false);
		notInflater = inflater;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page = 0; // 装载page页位置
		notificationAdapter = new NotificationAdapter(notificationModels,
				getActivity());
		// Found through the activity, which works because this fragment's view is attached by the
		// time onActivityCreated runs.
		pullToRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.listview);
		pullToRefreshListView.setRefreshing(true);// 开始刷新数据
		// Animated placeholder shown until the first load finishes; it is replaced by the no-data
		// layout if that load returns nothing or fails.
		View emptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.refresh_list_view, null);
		ImageView img = (ImageView) emptyView.findViewById(R.id.img);
		// 进入页面时执行一个动画，动画效果
		Animation jump = AnimationUtils.loadAnimation(getActivity(),
				R.anim.login_progress_anim);
		img.setAnimation(jump);
		pullToRefreshListView.setEmptyView(emptyView);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from page 0 and asks the host WorkplatformActivity to
						// reload too; any other host would make the cast throw.
						page = 0;
						httpData(true);
						// 拿到主页面并同时刷新
						WorkplatformActivity workplatformActivity = (WorkplatformActivity) getActivity();
						workplatformActivity.httpData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The counter rises first, so page 1 becomes 2 and the request asks for 2;
						// a failure brings it back to 1.
						page++;
						httpData(false);
					}
				});
		
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = pullToRefreshListView
				.getLoadingLayoutProxy(true, false);// 下拉刷新设置
		startLabels.setPullLabel("下拉刷新。。");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("努力加载中。。");// 刷新时
		startLabels.setReleaseLabel("放开以刷新。。");// 下拉到达一定位置时，显示的提示

		ILoadingLayout endLabels = pullToRefreshListView
				.getLoadingLayoutProxy(false, true);// 上拉刷新设置
		endLabels.setPullLabel("上拉刷新。。");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("努力加载中。。");// 刷新时
		endLabels.setReleaseLabel("放开以刷新。。");// 上拉到达一定位置时，显示的提示
		
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NotificationModel notificationModel = (NotificationModel) parent.getAdapter()
						.getItem(position);
				WorkplatformActivity workplatformActivity = (WorkplatformActivity) getActivity();
				// Reuses the host activity's own intent and only changes its target class, so any
				// extras it already carries are sent along with orderId and userId.
				Intent intent=workplatformActivity.getIntent();
				intent.putExtra("orderId", notificationModel.getOrderId());
				
				// Sent as a String rather than an Integer, so the receiver must read it as a
				// string extra.
				intent.putExtra("userId", userId.toString());
				
				intent.setClass(workplatformActivity, NotificationSureActivity.class);
				startActivity(intent);
			}
		});
		pullToRefreshListView.setAdapter(notificationAdapter);
		httpData(true);
	}
	private void httpData(final boolean flag) {
		
		// Asks for one page of the user's notifications; a null userId is appended as "null".
		String url = "https://api.backend.example/order/notificationListData?userId="+userId+"&page="+page;
		HttpRequestClient.httpRequest("get", null, url, new HttpRequestClient.HttpCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String responseInfo) {
				Gson gson = new Gson();
			  // The TypeToken subclass keeps the generic type, so Gson builds NotificationModel
			  // objects.
			  Type listtype = new TypeToken<ResponseEntity<List<NotificationModel>>>(){}.getType();  
			  ResponseEntity<List<NotificationModel>> responseEntity  = gson.fromJson(responseInfo, listtype);
				if (responseEntity.getStatus() == Constant.SUCCESS) {
					// 加载的pullToRefreshListView数据
					if (flag) {
						notificationModels.clear();
					}
					notificationModels.addAll(responseEntity.getData());
					notificationAdapter.setList(notificationModels);
					notificationAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					// An empty result after a success shows the no-data layout in place of the
					// loading placeholder.
					if (notificationModels.size()==0) {
						View emptyView = notInflater.inflate(R.layout.list_nodata_layout, null);
						pullToRefreshListView.setEmptyView(emptyView);
					}
				} else {
					pullToRefreshListView.onRefreshComplete();
					// Only a failed later-page load undoes the increment; a failed first-page load
					// leaves page at 0.
					if (!flag) page--;
					// Guards against a reply that comes after the fragment has left its activity.
					if (getActivity() != null) Toast.makeText(getActivity(), responseEntity.getDetail(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailed(HttpException e, String s) {
				// Ends the spinner and sets the no-data view, which the list shows only while it
				// has no rows.
				pullToRefreshListView.onRefreshComplete();
				if (!flag) page--;
				View emptyView = notInflater.inflate(R.layout.list_nodata_layout, null);
				pullToRefreshListView.setEmptyView(emptyView);
				if (getActivity() != null) Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_LONG).show();
			}
		});
	}
}
