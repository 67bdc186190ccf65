/*
 * Shows a paged list of the user's orders for one month, with a horizontal pager of twelve month
 * cards to pick the month and pull gestures to reload or load more. The fields page and date hold
 * the query state: pulling down resets page to 1, pulling up increments it, and tapping a month
 * card sets date to that month of the current year and reloads from page 1. httpData fetches one
 * page using the user id from SharedPreferencesUtil, then replaces or appends to list, which
 * TakeInAdapter displays. The two top icons switch to the user centre or the work platform and
 * finish this activity.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.adpter.TakeInAdapter;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.entity.TakeInOrder;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @desc 收入首页主界面
 */

public class TakeInActivity extends Activity implements View.OnClickListener{

    private ImageView topleft;
    private ImageView topRight;
    private TakeInAdapter takeInAdapter;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Loading indicator used as the list's empty view while a request runs; httpData inflates a
     * fresh one on every call, so this always refers to the latest.
     */
    private View view;
    private ViewPager viewPager;
    private LinearLayout containerLinear;
    /**
     * Twelve month cards built once in initTopView, index 0 for month 1; MyPageAdapter hands out
     * these same instances instead of creating new ones.
     */
    private List<View> views = new ArrayList<View>();

    /**
     * Backing data for takeInAdapter: cleared on a refresh and appended to on a load-more.
     */
    private List<TakeInOrder> list = new ArrayList<TakeInOrder>();
    /**
     * One-based index of the page to request; a failed load-more steps it back so the same page is
     * asked for again.
     */
    private int page = 1;
    private Integer userId;
    private View nodataView;
    /**
     * Month being queried, as yyyy-MM; starts at the current month and changes only when a month
     * card is tapped.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_in_layout);
        initTopView();
        takeInAdapter = new TakeInAdapter(this,list);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The refresh listener is not registered yet, so this only shows the refreshing state; the
        // first load is the explicit httpData call below.
        pullToRefreshListView.setRefreshing(true);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase
                        .OnRefreshListener2<ListView>() {
                    //下拉
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts at page 1 and passes flag true so the response
                        // replaces the list.
                        page = 1;
                        view.setVisibility(View.GONE);
                        httpData(true,date);
                    }

                    //上拉
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-up asks for the next page with flag false so rows are appended;
                        // httpData undoes the increment if the request fails.
                        page++;
                        view.setVisibility(View.GONE);
                        httpData(false,date);
                    }
                });
        // BOTH enables both the pull-down and pull-up callbacks above.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) addresses only the header and (false, true) only the footer, so each end
        // gets its own labels.
        ILoadingLayout mineStartLabels = pullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        mineStartLabels.setPullLabel("下拉刷新...");
        mineStartLabels.setRefreshingLabel("努力加载中...");
        mineStartLabels.setReleaseLabel("放开以刷新...");
        ILoadingLayout mineEndLabels = pullToRefreshListView
                .getLoadingLayoutProxy(false, true);
        mineEndLabels.setPullLabel("上拉刷新...");
        mineEndLabels.setRefreshingLabel("努力加载中...");
        mineEndLabels.setReleaseLabel("放开以刷新...");
        pullToRefreshListView.setAdapter(takeInAdapter);
        // Relies on initTopView having set date and view, so it must stay after that call.
        httpData(true,date);
        initEvents();
    }
    private void initEvents(){
        topleft.setOnClickListener(this);
        topRight.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topleft:
                Intent intentTwo = new Intent(TakeInActivity.this, UserCenterActivity.class);
                startActivity(intentTwo);
                // Each top icon replaces this screen instead of stacking on top of it.
                this.finish();
                break;
            case R.id.topRight:
                Intent intent = new Intent(TakeInActivity.this, WorkplatformActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    private void initTopView(){
        // Same yyyy-MM form the month cards produce, so the first query matches what tapping the
        // current month would send.
        date = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Inflated here so view is non-null before the refresh callbacks or httpData call
        // setVisibility on it.
        view = LayoutInflater.from(TakeInActivity.this).inflate(R.layout.refresh_list_view, null);
        topleft = (ImageView) findViewById(R.id.topleft);
        topRight = (ImageView) findViewById(R.id.topRight);
        nodataView = getLayoutInflater().inflate(R.layout.list_nodata_layout, null);
        containerLinear = (LinearLayout)findViewById(R.id.container);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // One card per month; monthNumber holds the plain number 1 to 12, which instantiateItem
        // and the click handler parse back.
        for (int i = 1; i <= 12; i++) {
            View view = getLayoutInflater().inflate(R.layout.view_pager_item, null);
            TextView textView = (TextView) view.findViewById(R.id.pageItemText);
            textView.setText(i + "月");
            TextView monthText = (TextView) view.findViewById(R.id.monthNumber);
            monthText.setText(i + "");
            views.add(view);
        }
        viewPager.setOffscreenPageLimit(8);
        //页面左右间距
        viewPager.setPageMargin(30);
        // Touches on the surrounding container are passed on to the pager, so swipes outside the
        // pager's own bounds also scroll it.
        containerLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.setAdapter(new MyPageAdapter());
    }
    /**
     * Puts every card back to the unselected background and grey text; run before a tapped card is
     * highlighted so only that one stays highlighted.
     */
    private void resetView(){
        for(View view : views){
            ((LinearLayout)view.findViewById(R.id.pagerItemLinear)).setBackgroundResource(
                    R.mipmap.yuefen2);
            ((TextView)view.findViewById(R.id.pageItemText)).setTextColor(
                    getResources().getColor(R.color.pageItemTextGray));
        }
    }
    /**
     * flag true means refresh (replace list), false means load-more (append); the date parameter
     * shadows the field, and callers pass the field.
     */
    private void httpData(final boolean flag, String date){
        SharedPreferencesUtil sharedPreUtil = SharedPreferencesUtil.getInstance();
        // Read again on every request, so a newly stored user id applies from the next load.
        userId = sharedPreUtil.getSharpUserId(TakeInActivity.this);
        //设置listView自定义emptyView
        nodataView.setVisibility(View.GONE);
        // Hides the previous indicator, then replaces it with a freshly inflated one whose spinner
        // animation is attached before it becomes the empty view.
        view.setVisibility(View.GONE);
        view = LayoutInflater.from(TakeInActivity.this).inflate(R.layout.refresh_list_view, null);
        final ImageView listProgressImage = (ImageView) view.findViewById(R.id.img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                TakeInActivity.this, R.anim.login_progress_anim);
        listProgressImage.setAnimation(hyperspaceJumpAnimation);
        pullToRefreshListView.setEmptyView(view);
        HttpRequestClient.httpRequest(
                "get",
                null,
                "https://api.store.example/order/staffMonthDetail" +
                        "?pageIndex=" + page + "&date=" + date + "&userId=" + userId,
                new HttpRequestClient.HttpCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ResponseEntity<List<TakeInOrder>>>(){}.getType();
                        ResponseEntity<List<TakeInOrder>> responseObj =
                                gson.fromJson(json, type);
                        // Only an explicit Constant.SUCCESS touches the list; any other status is
                        // shown to the user as an error.
                        if (responseObj.getStatus() == Constant.SUCCESS) {
                            if (flag) {
                                // A refresh drops old rows first; a load-more keeps them, so 10
                                // rows from page 1 plus 5 from page 2 leave 15.
                                list.clear();
                            }
                            list.addAll(responseObj.getData());
                            takeInAdapter.setList(list);
                            takeInAdapter.notifyDataSetChanged();
                            pullToRefreshListView.onRefreshComplete();
                            view.setVisibility(View.GONE);
                            // The no-data view replaces the hidden indicator as empty view only
                            // when the combined list is empty.
                            if (list.size() == 0) {
                                ((TextView) nodataView.findViewById(R.id.nodata))
                                        .setText("暂无数据");
                                pullToRefreshListView.setEmptyView(nodataView);
                            }
                        } else {
                            pullToRefreshListView.onRefreshComplete();
                            view.setVisibility(View.GONE);
                            // A rejected load-more moves page back, e.g. 3 to 2, so the next
                            // pull-up requests page 3 again; a refresh leaves page at 1.
                            if (!flag) page--;
                            Toast.makeText(TakeInActivity.this, responseObj.getDetail(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(HttpException error, String msg) {
                        // Same cleanup as a rejected response: end the refresh animation, hide the
                        // indicator and undo a load-more's page increment.
                        pullToRefreshListView.onRefreshComplete();
                        view.setVisibility(View.GONE);
                        if (!flag) page--;
                        Toast.makeText(TakeInActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Serves the prebuilt cards from views by position; the page key is the View itself, which
     * isViewFromObject compares by identity.
     */
    class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the card; it stays in views and is added back by instantiateItem.
            container.removeView((View) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            TextView month = (TextView) view.findViewById(R.id.monthNumber);
            // Two-digit current month; the card's number is zero-padded below, e.g. 3 becomes 03,
            // so the two compare as strings.
            String dateNow = new SimpleDateFormat("MM").format(new Date());
            String textMonth = month.getText().toString().trim();
            if(textMonth.length() == 1){
                textMonth = "0" + textMonth;
            }
            // The card of the current calendar month is highlighted whenever it is instantiated.
            if(dateNow.equals(textMonth)){
                ((LinearLayout)view.findViewById(R.id.pagerItemLinear)).setBackgroundResource(
                        R.mipmap.yuefenbg1);
                ((TextView)view.findViewById(R.id.pageItemText)).setTextColor(
                        getResources().getColor(R.color.pageItemTextTwo));
            }
            // The listener is set again each time the card is instantiated, and it reads the month
            // back from the card's own monthNumber text.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetView();
                    ((LinearLayout)v.findViewById(R.id.pagerItemLinear)).setBackgroundResource(
                            R.mipmap.yuefenbg1);
                    ((TextView)v.findViewById(R.id.pageItemText)).setTextColor(
                            getResources().getColor(R.color.pageItemTextTwo));
                    TextView monthText = (TextView) v.findViewById(R.id.monthNumber);
                    int month = Integer.parseInt(monthText.getText().toString().trim());
                    // Turns the month into yyyy-MM for the current year, e.g. 7 gives the year
                    // followed by -07; any other number leaves date unchanged.
                    switch (month){
                        case 1:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-01";
                            break;
                        case 2:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-02";
                            break;
                        case 3:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-03";
                            break;
                        case 4:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-04";
                            break;
                        case 5:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-05";
                            break;
                        case 6:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-06";
                            break;
                        case 7:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-07";
                            break;
                        case 8:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-08";
                            break;
                        case 9:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-09";
                            break;
                        case 10:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-10";
                            break;
                        case 11:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-11";
                            break;
                        case 12:
                            date = new SimpleDateFormat("yyyy").format(new Date()) + "-12";
                            break;
                    }
                    // A newly chosen month starts from page 1 and replaces the list.
                    page =1;
                    httpData(true,date);
                }
            });
            // Adds the shared card instance; destroyItem's removeView detaches it so it can be
            // added again later.
            container.addView(view);
            return views.get(position);
        }
    }
}
