/*
 * Shows a paged, pull-to-refresh list of the user's orders requested with orderStatus=1 and the
 * given type, and opens OrderFinishActivity for a tapped order. The order list is shared by this
 * fragment and its adapter: httpData clears it for a first-page load and appends to it for a later
 * page, then notifies the adapter. The page counter goes up on pull-up, back to 0 on pull-down,
 * and down again when a later-page load fails. The arguments must be set before onCreateView, and
 * onActivityCreated must build the adapter and list before results arrive.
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
import cn.melvotor.tianxiamendian.activity.OrderFinishActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;
import cn.melvotor.tianxiamendian.adpter.OrderListAdapter;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.OrderModel;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 新订单Fragnment(status:1开始)
 */
public class NewOrderFragment extends Fragment {

	/**
	 * Reloaded from the arguments bundle in onCreateView, so the value survives when the framework
	 * recreates the fragment through the no-arg constructor.
	 */
	private Integer userId;
	private Integer type;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The same instance is handed to the adapter, so clearing or appending here changes what the
	 * list shows once notifyDataSetChanged is called.
	 */
	private List<OrderModel> orderModels=new ArrayList<OrderModel>();
	private OrderListAdapter orderListAdapter;
	/**
	 * Zero-based page sent in the URL; for example page 2 becomes 3 on pull-up, and back to 2 if
	 * that load fails, so the next pull-up asks for 3 again.
	 */
	private int page = 0;
	private BitmapUtils bitmapUtils;
	/**
	 * Kept from onCreateView so the network callbacks can inflate the no-data view later.
	 */
	private LayoutInflater newInflater;

	/**
	 * Used when the framework recreates the fragment; the arguments bundle must already be set,
	 * otherwise getArguments() returns null in onCreateView.
	 */
	public NewOrderFragment() {
	}

	public NewOrderFragment(Integer uId, Integer type) {
		this.userId = uId;
		this.type = type;
		Bundle args = new Bundle();
		args.putSerializable("userId", uId);
		args.putSerializable("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userId = (Integer) getArguments().getSerializable("userId");
		type = (Integer) getArguments().getSerializable("type");
		View view = inflater.inflate(R.layout.fragment_neworder_layout,
				container, false);
		newInflater = inflater;
		// Starts a first-page load before the list exists; onActivityCreated starts another, and
		// because both pass true and clear the list first, the last reply to arrive leaves exactly
		// one page.
		httpData(true,type); // 网络请求数据
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resets paging each time the host activity is created, so the first request asks for page
		// 0.
		page = 0; // 装载page页位置
		bitmapUtils = new BitmapUtils(getActivity());
		orderListAdapter = new OrderListAdapter(orderModels,
				getActivity(), bitmapUtils);
		// Looked up in the activity's view tree, which works only because onActivityCreated runs
		// after this fragment's view is attached.
		pullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.listview);
		pullToRefreshListView.setRefreshing(true);// 开始刷新数据
		// Animated placeholder shown while the list is empty during the first load; it is replaced
		// by the no-data view when a load finds nothing or fails.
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
						// Pull-down reloads page 0 and also refreshes the host, which must be a
						// WorkplatformActivity or the cast throws.
						page = 0;
						httpData(true,type);
						// 拿到主页面并同时刷新
						WorkplatformActivity workplatformActivity = (WorkplatformActivity) getActivity();
						workplatformActivity.httpData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Incremented before the request so the URL carries the next page number.
						page++;
						httpData(false,type);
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
				// The item comes from the list view's own adapter, so the position matches
				// whatever rows the list view adds around the data.
				OrderModel orderModel = (OrderModel) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent(getActivity(),
						OrderFinishActivity.class);
				intent.putExtra("orderId", orderModel.getId());
				startActivity(intent);
			}
		});
		pullToRefreshListView.setAdapter(orderListAdapter);
		httpData(true,type);
	}
	private void httpData(final boolean flag,final Integer type) {
		
		// The status is fixed at 1; a null userId or type is appended as the text "null".
		String url = "https://api.backend.example/order/orderListData?orderStatus=1&userId="+userId+"&page="+page+"&type="+type;
		HttpRequestClient.httpRequest("get", null, url, new HttpRequestClient.HttpCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String responseInfo) {
				Gson gson = new Gson();
			  // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds
			  // OrderModel objects instead of maps.
			  Type listtype = new TypeToken<ResponseEntity<List<OrderModel>>>(){}.getType();  
			  ResponseEntity<List<OrderModel>> responseEntity  = gson.fromJson(responseInfo, listtype);
				if (responseEntity.getStatus() == Constant.SUCCESS) {
					// 加载的pullToRefreshListView数据
					if (flag) {
						orderModels.clear();
					}
					orderModels.addAll(responseEntity.getData());
					orderListAdapter.setList(orderModels);
					orderListAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					// An empty result swaps the loading placeholder for the no-data layout.
					if (orderModels.size()==0) {
						View emptyView = newInflater.inflate(R.layout.list_nodata_layout, null);
						pullToRefreshListView.setEmptyView(emptyView);
					}
				} else {
					pullToRefreshListView.onRefreshComplete();
					// Only a failed later-page load rolls the counter back; page 0 is left as is.
					if (!flag) page--;
					// The callback may run after the fragment is detached, so the toast needs an
					// activity.
					if (getActivity() != null) Toast.makeText(getActivity(), responseEntity.getDetail(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailed(HttpException e, String s) {
				// Any transport failure ends the spinner and sets the no-data view, which the list
				// shows only when it has no rows.
				pullToRefreshListView.onRefreshComplete();
				if (!flag) page--;
				View emptyView = newInflater.inflate(R.layout.list_nodata_layout, null);
				pullToRefreshListView.setEmptyView(emptyView);
				if (getActivity() != null) Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_LONG).show();
			}
		});
	}
}
