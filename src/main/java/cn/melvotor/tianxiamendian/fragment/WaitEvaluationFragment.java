/*
 * Shows a paged list of orders fetched from the server with orderStatus fixed at 2, and opens
 * EvaluationActivity for the order the user taps. Pulling down resets to page 0 and replaces the
 * list; it also asks the host activity to reload its own data. Pulling up requests the next page
 * and appends it. The page counter and the orderModels list are shared between the refresh
 * listener, the adapter and the HTTP callbacks. Every callback path ends the refresh indicator.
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

public class WaitEvaluationFragment extends Fragment {

    /**
     * Owned by this fragment and handed to the adapter as the same instance, so clearing or
     * appending here changes what the adapter shows once it is notified.
     */
    private List<OrderModel> orderModels = new ArrayList<>();
    /**
     * Zero-based page sent to the server. It is reset to 0 on pull-down, incremented before a
     * pull-up request, and decremented again when that request fails.
     */
    private int page = 0;
    private Integer userId;
    private OrderListAdapter orderListAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private Integer type;
    private BitmapUtils bitmapUtils;
    /**
     * Kept from onCreateView so the HTTP callbacks can inflate the no-data layout later.
     */
    private LayoutInflater waitInflater;

    /**
     * The framework recreates fragments through this constructor, so the values must then come
     * from the arguments bundle.
     */
    public WaitEvaluationFragment() {
    }

    /**
     * Also writes both values into the arguments, because onCreateView reads them back from there,
     * not from the fields.
     */
    public WaitEvaluationFragment(Integer userId, Integer type) {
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
        userId = (Integer) getArguments().getSerializable("userId");
        type = (Integer) getArguments().getSerializable("type");
        View view = inflater.inflate(R.layout.fragment_waitevaluation_layout,
                container, false);
        waitInflater = inflater;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the host activity is created, the first load starts again at page 0.
        page = 0;
        bitmapUtils = new BitmapUtils(getActivity());

        orderListAdapter = new OrderListAdapter(orderModels, getActivity(), bitmapUtils);
        // Searched in the activity's whole view hierarchy rather than in this fragment's view, so
        // the first view with this id is the one used.
        pullToRefreshListView = (PullToRefreshListView) getActivity()
                .findViewById(R.id.listview);
        // Shows the refreshing indicator at once, because the first load is only started at the
        // end of this method.
        pullToRefreshListView.setRefreshing(true);

        // Empty view with an animated progress image, shown while the list is empty during
        // loading. A callback replaces it with the no-data layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.refresh_list_view, null);
        ImageView listProgressImage = (ImageView) view.findViewById(R.id.img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_progress_anim);
        listProgressImage.setAnimation(hyperspaceJumpAnimation);
        pullToRefreshListView.setEmptyView(view);

        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Page 0 together with flag true makes onSuccess clear the list before
                        // adding rows.
                        page = 0;
                        httpData(true, type);

                        // Requires the host to be a WorkplatformActivity; any other host makes
                        // this cast throw ClassCastException.
                        WorkplatformActivity workplatformActivity = (WorkplatformActivity) getActivity();
                        workplatformActivity.httpData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Advanced before the request; onSuccess and onFailed undo it if the
                        // load-more fails.
                        page = page + 1;
                        httpData(false, type);
                    }
                });

        // BOTH enables the pull-down header and the pull-up footer. The two label sets below
        // configure each one separately: (true,false) is the header and (false,true) is the
        // footer.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新。。");
        startLabels.setRefreshingLabel("努力加载中。。");
        startLabels.setReleaseLabel("放开以刷新。。");

        ILoadingLayout endLabels = pullToRefreshListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新。。");
        endLabels.setRefreshingLabel("努力加载中。。");
        endLabels.setReleaseLabel("放开以刷新。。");

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the parent's adapter, which uses the same position
                // numbering as the click.
                OrderModel orderModel = (OrderModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), EvaluationActivity.class);
                intent.putExtra("orderId", orderModel.getId());
                startActivity(intent);
            }
        });

        pullToRefreshListView.setAdapter(orderListAdapter);

        // Initial load, issued after the adapter is attached so that the notify call in onSuccess
        // refreshes the visible list.
        httpData(true, type);
    }

    /**
     * flag true replaces the list (refresh) and false appends to it (next page). The current page,
     * userId and type are read when the URL is built.
     */
    private void httpData(final boolean flag, Integer type) {
        String url = "https://api.service.example/order/orderListData?orderStatus=2&userId=" + userId + "&page=" + page + "&type=" + type;
        HttpRequestClient.httpRequest("get", null, url,
                new HttpRequestClient.HttpCallBack() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        Gson gson = new Gson();
                        // Needs a TypeToken because generic types are erased at runtime, so Gson
                        // cannot see List<OrderModel> without it.
                        Type type = new TypeToken<ResponseEntity<List<OrderModel>>>() {
                        }.getType();
                        ResponseEntity<List<OrderModel>> responseEntity = gson.fromJson(responseInfo, type);
                        if (responseEntity.getStatus() == Constant.SUCCESS) {
                            if (flag) {
                                orderModels.clear();
                            }
                            orderModels.addAll(responseEntity.getData());
                            orderListAdapter.setList(orderModels);
                            orderListAdapter.notifyDataSetChanged();
                            // Ends the pull indicator on this path; the error branch and onFailed
                            // do the same.
                            pullToRefreshListView.onRefreshComplete();
                            // After a successful load that leaves the list empty, the animated
                            // loading view is swapped for the no-data layout.
                            if (orderModels.size() == 0) {
                                View nodataView = waitInflater.inflate(R.layout.list_nodata_layout, null);
                                pullToRefreshListView.setEmptyView(nodataView);
                            }
                        } else {
                            pullToRefreshListView.onRefreshComplete();
                            // Only a load-more is rolled back. Example: a pull-up moves page from
                            // 1 to 2; the request fails, page returns to 1, and the next pull-up
                            // asks for page 2 again.
                            if (!flag) page--;
                            // The callback can arrive after the fragment has detached, when
                            // getActivity() returns null.
                            if (getActivity() != null) Toast.makeText(getActivity(), responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailed(HttpException exception, String message) {
                        pullToRefreshListView.onRefreshComplete();
                        if (!flag) page--;
                        // Sets the no-data view on every failure; it is visible only while the
                        // list has no rows.
                        View nodataView = waitInflater.inflate(R.layout.list_nodata_layout, null);
                        pullToRefreshListView.setEmptyView(nodataView);
                        if (getActivity() != null) Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
