/*
 * Shows one category of a user's orders as a pull-to-refresh list that pages through an HTTP
 * endpoint. onCreateView restores userId and type from the arguments and keeps the inflater.
 * onActivityCreated then wires the list, adapter, labels and click routing, and loads page 0.
 * httpData is the single loader: its boolean chooses between replacing the shared orderModels list
 * and appending to it, and page is the cursor that both refresh directions and both callbacks
 * adjust.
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
import cn.melvotor.tianxiamendian.activity.EvaluationActivity;
import cn.melvotor.tianxiamendian.activity.NotificationSureActivity;
import cn.melvotor.tianxiamendian.activity.OrderFinishActivity;
import cn.melvotor.tianxiamendian.activity.OrderPayActivity;
import cn.melvotor.tianxiamendian.activity.OrderStartServiceActivity;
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

public class AllOrderFragment extends Fragment {

	private PullToRefreshListView pullToRefreshListView;
	private OrderListAdapter orderListAdapter;
	private BitmapUtils bitmapUtils;
	/**
	 * The adapter holds this same list, so clearing or adding here followed by
	 * notifyDataSetChanged is what updates the rows.
	 */
	private List<OrderModel> orderModels=new ArrayList<OrderModel>();  //订单对象集合
	private Integer type;
	/**
	 * Zero-based page cursor. Pull-up increments it before requesting, and a failed append
	 * decrements it again.
	 */
	private int page = 0;
	private Integer userId;
	private LayoutInflater allInflater;

	/**
	 * The framework re-creates fragments through this constructor; userId and type come back
	 * from the arguments.
	 */
	public AllOrderFragment(){}
	public AllOrderFragment(Integer userId, Integer type) {
		this.userId = userId;
		this.type = type;
		Bundle args = new Bundle();
		args.putSerializable("userId", userId);
		args.putSerializable("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fields are re-read from the arguments so a fragment rebuilt through the empty
		// constructor gets its values back. Arguments must have been set, otherwise getArguments()
		// returns null here.
		userId = (Integer) getArguments().getSerializable("userId");
		type = (Integer) getArguments().getSerializable("type");
		System.out.println("走了oncreateView吗---------------------");
		View v = inflater.inflate(R.layout.fragment_allorder_layout, container, false);
		// Kept for the response callbacks, which inflate the no-data layout later.
		allInflater = inflater;
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resets the cursor because orderModels may still hold items when the view is recreated;
		// the initial load passes true and clears them.
		page = 0;
		bitmapUtils = new BitmapUtils(getActivity());
		orderListAdapter = new OrderListAdapter(orderModels,getActivity(),bitmapUtils);
		pullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.listview);
		// Shows the header spinner at once, before the first request is even sent.
		pullToRefreshListView.setRefreshing(true);

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.refresh_list_view, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        
        Animation rotateAnimation = AnimationUtils.
        		loadAnimation(getActivity(), R.anim.login_progress_anim);
        imageView.setAnimation(rotateAnimation);
		// Until the first response arrives, an empty list displays this spinning view; the
		// callbacks may later replace it with the no-data layout.
		pullToRefreshListView.setEmptyView(v);
		//process the refresh
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				httpData(true , type);
				
				/**
				 * 调用父Activity的方法
				 */
				WorkplatformActivity wpModel = (WorkplatformActivity) getActivity();
				// The host activity must be a WorkplatformActivity, otherwise this cast throws
				// ClassCastException on every pull-down.
				wpModel.httpData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				httpData(false , type);
			}
		});
		// BOTH enables pull-down for reload and pull-up for the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The proxy flags select the header labels (true, false) here and the footer labels
		// (false, true) below.
		ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新。。");
		startLabels.setRefreshingLabel("努力加载中。。");
		startLabels.setReleaseLabel("放开以刷新。。");

		ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新。。");
		endLabels.setRefreshingLabel("努力加载中。。");
		endLabels.setReleaseLabel("放开以刷新。。");
		
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row is taken from the parent's adapter, not from orderModels, so the
				// position is resolved by whatever adapter the list actually uses.
				OrderModel orderModel = (OrderModel) parent.getAdapter().getItem(position);
				System.out.println("订单状态-----------------" + orderModel.getStatus());
				Intent intent = new Intent();
				intent.putExtra("orderId", orderModel.getId());
				// 按订单状态打开对应的页面
				switch (orderModel.getStatus()) {
				case Constant.ORDER_STATUS_WAIT_SERVICES:
				case Constant.ORDER_STATUS_WAIT_SURE:
					intent.setClass(getActivity(), OrderStartServiceActivity.class);
					break;
				case Constant.ORDER_STATUS_WAIT_ACCEPT:
				case Constant.ORDER_STATUS_WAIT_QUOTE:
					intent.setClass(getActivity(), NotificationSureActivity.class);
					break;
				case Constant.ORDER_STATUS_SERVICE_ING:
					intent.setClass(getActivity(), OrderFinishActivity.class);
					break;
				case Constant.ORDER_STATUS_SERVICED:
					intent.setClass(getActivity(), OrderPayActivity.class);
					break;
				case Constant.ORDER_STATUS_COMMENT:
				case Constant.ORDER_STATUS_FINISH:
					intent.setClass(getActivity(), EvaluationActivity.class);
					break;
				// Statuses not listed above open nothing.
				default:
					return;
				}
				startActivity(intent);
			}
		});
		pullToRefreshListView.setAdapter(orderListAdapter);
		
		//get the data
		httpData(true,type);

	}
	
	/**
	 * flag true means a first-page load that replaces the list; false means an append. orderType
	 * is sent as the type query value.
	 */
	private void httpData(final boolean flag, final Integer orderType) {
		System.out.println("应该是走这儿了userid--------" + userId);
		System.out.println("应该是走这儿了page--------" + page);
		System.out.println("应该是走这儿了type--------" + orderType);
		// orderStatus is fixed at 0. A null userId or orderType is concatenated as the text
		// "null".
		String url = "https://api.tianxia.example/order/orderListData?orderStatus=0&userId=" + userId + "&page=" + page +"&type="+orderType;
		HttpRequestClient.httpRequest("get", null,
				url, new HttpRequestClient.HttpCallBack() {
					
					@Override
					public void onSuccess(String responseInfo) {
						Gson gson = new Gson();
						//泛型反射和类型获取
						Type type = new TypeToken<ResponseEntity<List<OrderModel>>>(){}.getType();  
						ResponseEntity<List<OrderModel>> responseEntity = gson.fromJson(responseInfo, type);
						// Status 0 means success. Any other status ends the refresh, shows its detail
						// as a toast and leaves the list as it was.
						if(responseEntity.getStatus() == Constant.SUCCESS){
							//page 0 的时候清空
							if (flag) 
								orderModels.clear();
							orderModels.addAll(responseEntity.getData());
							orderListAdapter.setList(orderModels);
							orderListAdapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
							// Checks the whole list, not the page. For example, an empty page 3
							// after earlier rows keeps the list as it is, and only an empty total
							// swaps in the no-data layout.
							if (orderModels.size() == 0) {
								System.out.println("这时大小居然为0-------"+ String.valueOf(allInflater));
								View noDateView = allInflater
										.inflate(R.layout.list_nodata_layout,null);
								pullToRefreshListView.setEmptyView(noDateView); 
							}
						}else{
							pullToRefreshListView.onRefreshComplete();
							// Undoes the pull-up increment. For example, a failed page 2 sets page
							// back to 1, so the next pull-up asks for 2 again.
							if (!flag) page--;
							// The response can arrive after the fragment has detached, when
							// getActivity() is null.
							if (getActivity() != null) Toast.makeText(getActivity(),
									responseEntity.getDetail(), Toast.LENGTH_LONG)
									.show();
						}
					}
					
					@Override
					public void onFailed(HttpException error, String msg) {
						// On failure the list is kept, the refresh ends, and the empty view changes
						// from the spinner to the no-data layout.
						pullToRefreshListView.onRefreshComplete();
						// Same rollback as the status-failure path, so the page that failed is
						// requested again next time.
						if (!flag) page--;
						View noDateView = allInflater
								.inflate(R.layout.list_nodata_layout,null);
						pullToRefreshListView.setEmptyView(noDateView); 
						if (getActivity() != null) Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

}
