/*
 * Hosts the order workspace: a row of five tabs (all, new, awaiting evaluation, finished,
 * notifications) swaps fragments into one container, and two buttons switch the service type
 * between cleaning and repair. onCreate builds the views, loads the per-tab order counts, shows
 * the all-orders list, wires the click handlers, reports the push client id and starts the
 * location service. The userId and type fields are shared state: the count request, the push-id
 * request and every fragment constructor read them. Switching type drops the cached order
 * fragments so they are rebuilt with the new type.
 */
package cn.melvotor.tianxiamendian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.OrderCountModel;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.fragment.AllOrderFragment;
import cn.melvotor.tianxiamendian.fragment.NewOrderFragment;
import cn.melvotor.tianxiamendian.fragment.NotificationFragment;
import cn.melvotor.tianxiamendian.fragment.OrderFinishedFragment;
import cn.melvotor.tianxiamendian.fragment.WaitEvaluationFragment;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.service.LocationService;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;

/**
 * One activity acts as the click listener for every tab and type button, telling them apart by
 * view id in onClick.
 */
public class WorkplatformActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Filled from SharedPreferencesUtil in httpData, so it stays null until httpData has run once.
	 */
	public Integer userId;
	//服务类型
	private Integer type = Constant.ORDER_TYPE_CLEAN;
	/**
	 * Fragments are cached per tab so that going back to a tab reuses the same instance; they stay
	 * null until their tab is first opened.
	 */
	private AllOrderFragment allOrderFragment;
	private NewOrderFragment newOrderFragment;
	private WaitEvaluationFragment waitEvaluationFragment;
	private OrderFinishedFragment orderFinishedFragment;
	private NotificationFragment notificationFragment;
	private RelativeLayout allLayout,newOrderLayout,evaluateLayout,isOverLayout,notificationLayout;
	private TextView allText,newOrderText,evaluateText,isOverText,notificationText,userCenter;
	private TextView allNumber,newOrderNumber,evaluateNumber,isOverNumber,notificationNumber;
	private ImageView allImage,newOrderImage,evaluateImage,isOverImage,notificationImage;
	private LinearLayout cleanOrder,repairOrder,cleanLinear,repairLinear;
	private ImageView redclean,grayweixiu;
	private LinearLayout workspaceTop;
	private RelativeLayout notificationTop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_workplatform_layout);
		PushManager.getInstance().initialize(this.getApplicationContext());
		initViews();
		// Must run before the fragment and updateClientId below, because it is what assigns
		// userId; it also needs initViews first, since its callback writes into the count views.
		httpData();
		// The first list is built straight away and not stored in allOrderFragment, so a later All
		// tab click creates and caches its own instance.
		replaceFragment(new AllOrderFragment(userId,type));
		initEvents();
		// Reads userId, which httpData has set by this point.
		updateClientId();
		// The location service is started on every creation of this activity.
		Intent intent = new Intent(this, LocationService.class);
		startService(intent);
	}

	private void initViews(){
		allLayout = (RelativeLayout)findViewById(R.id.allLayout);
		newOrderLayout = (RelativeLayout)findViewById(R.id.newOrderLayout);
		evaluateLayout = (RelativeLayout)findViewById(R.id.evaluateLayout);
		isOverLayout = (RelativeLayout)findViewById(R.id.isOverLayout);
		notificationLayout = (RelativeLayout)findViewById(R.id.notificationLayout);
		allText = (TextView)findViewById(R.id.allText);
		newOrderText = (TextView)findViewById(R.id.newOrderText);
		evaluateText = (TextView)findViewById(R.id.evaluateText);
		isOverText = (TextView)findViewById(R.id.isOverText);
		notificationText = (TextView)findViewById(R.id.notificationText);
		allNumber = (TextView)findViewById(R.id.allNumber);
		newOrderNumber = (TextView)findViewById(R.id.newOrderNumber);
		evaluateNumber = (TextView)findViewById(R.id.evaluateNumber);
		isOverNumber = (TextView)findViewById(R.id.isOverNumber);
		notificationNumber = (TextView)findViewById(R.id.notificationNumber);
		cleanOrder = (LinearLayout)findViewById(R.id.cleanOrder);
		repairOrder = (LinearLayout)findViewById(R.id.repairOrder);
		cleanLinear = (LinearLayout)findViewById(R.id.cleanLinear);
		repairLinear = (LinearLayout)findViewById(R.id.repairLinear);
		allImage = (ImageView)findViewById(R.id.allImage);
		newOrderImage = (ImageView)findViewById(R.id.newOrderImage);
		evaluateImage = (ImageView)findViewById(R.id.evaluateImage);
		isOverImage = (ImageView)findViewById(R.id.isOverImage);
		notificationImage = (ImageView)findViewById(R.id.notificationImage);
		grayweixiu = (ImageView)findViewById(R.id.grayweixiu);
		redclean = (ImageView)findViewById(R.id.redclean);
		userCenter = (TextView)findViewById(R.id.userCenter);
	}
	private void initEvents(){
		allLayout.setOnClickListener(this);
		newOrderLayout.setOnClickListener(this);
		evaluateLayout.setOnClickListener(this);
		isOverLayout.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		userCenter.setOnClickListener(this);
		cleanOrder.setOnClickListener(this);
		repairOrder.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Repair and clean share the same steps: restyle the All tab as selected, swap the type
		// icons and underline, set type, clear the cached order fragments, show a fresh all-orders
		// list and reload the counts for the new type.
		if(v.getId() == R.id.repairOrder){
			resetView();
			allLayout.setBackgroundResource(R.color.workplatformOne);
			allText.setTextColor(getResources().getColor(R.color.workplatformText));
			allNumber.setTextColor(getResources().getColor(R.color.workplatformText));
			allImage.setImageResource(R.mipmap.allordersicon);
			redclean.setImageResource(R.mipmap.grayclean);
			cleanLinear.setVisibility(View.INVISIBLE);
			grayweixiu.setImageResource(R.mipmap.redweixiu);
			repairLinear.setVisibility(View.VISIBLE);
			type = Constant.ORDER_TYPE_REPAIR;
			// Clearing these forces each tab to build a new fragment with the new type on its next
			// click; notificationFragment is kept because it is created from userId alone.
			allOrderFragment = null;
			newOrderFragment = null;
			waitEvaluationFragment = null;
			orderFinishedFragment = null;
			replaceFragment(new AllOrderFragment(userId,type));
			// Counts are fetched again because the query includes type.
			httpData();

		} else if(v.getId() == R.id.cleanOrder){
			resetView();
			allLayout.setBackgroundResource(R.color.workplatformOne);
			allText.setTextColor(getResources().getColor(R.color.workplatformText));
			allNumber.setTextColor(getResources().getColor(R.color.workplatformText));
			allImage.setImageResource(R.mipmap.allordersicon);
			grayweixiu.setImageResource(R.mipmap.grayweixiu);
			repairLinear.setVisibility(View.INVISIBLE);
			redclean.setImageResource(R.mipmap.redclean);
			cleanLinear.setVisibility(View.VISIBLE);
			type = Constant.ORDER_TYPE_CLEAN;
			allOrderFragment = null;
			newOrderFragment = null;
			waitEvaluationFragment = null;
			orderFinishedFragment = null;
			replaceFragment(new AllOrderFragment(userId,type));
			httpData();
		}else if(v.getId() == R.id.userCenter){
			// Opens the user center without changing the selected tab or fragment.
			startActivity(new Intent(WorkplatformActivity.this,UserCenterActivity.class));
		}
		else {
			// Every tab is first painted as unselected, then the case below paints only the
			// clicked one as selected.
			resetView();
			switch (v.getId()){
				case R.id.allLayout:
					allLayout.setBackgroundResource(R.color.workplatformOne);
					allText.setTextColor(getResources().getColor(R.color.workplatformText));
					allNumber.setTextColor(getResources().getColor(R.color.workplatformText));
					allImage.setImageResource(R.mipmap.allordersicon);
					// Build the fragment lazily on first click with the current userId and type,
					// then reuse it.
					if (allOrderFragment == null) {
						allOrderFragment = new AllOrderFragment(userId,type);
					}
					replaceFragment(allOrderFragment);
					break;
				case R.id.newOrderLayout:
					newOrderLayout.setBackgroundResource(R.color.workplatformOne);
					newOrderText.setTextColor(getResources().getColor(R.color.workplatformText));
					newOrderNumber.setTextColor(getResources().getColor(R.color.workplatformText));
					newOrderImage.setImageResource(R.mipmap.newordersicon1);
					if (newOrderFragment == null) {
						newOrderFragment = new NewOrderFragment(userId,type);
					}
					replaceFragment(newOrderFragment);
					break;
				case R.id.evaluateLayout:
					evaluateLayout.setBackgroundResource(R.color.workplatformOne);
					evaluateText.setTextColor(getResources().getColor(R.color.workplatformText));
					evaluateNumber.setTextColor(getResources().getColor(R.color.workplatformText));
					evaluateImage.setImageResource(R.mipmap.evaluateicon1);
					if (waitEvaluationFragment == null) {
						waitEvaluationFragment = new WaitEvaluationFragment(userId,type);
					}
					replaceFragment(waitEvaluationFragment);
					break;
				case R.id.isOverLayout:
					isOverLayout.setBackgroundResource(R.color.workplatformOne);
					isOverText.setTextColor(getResources().getColor(R.color.workplatformText));
					isOverNumber.setTextColor(getResources().getColor(R.color.workplatformText));
					isOverImage.setImageResource(R.mipmap.completeicon1);
					if (orderFinishedFragment == null) {
						orderFinishedFragment = new OrderFinishedFragment(userId,type);
					}
					replaceFragment(orderFinishedFragment);
					break;
				case R.id.notificationLayout:
					notificationLayout.setBackgroundResource(R.color.workplatformOne);
					notificationText.setTextColor(getResources().getColor(R.color.workplatformText));
					notificationNumber.setTextColor(getResources().getColor(R.color.workplatformText));
					notificationImage.setImageResource(R.mipmap.messageicon1);
					if (notificationFragment == null) {
						// No type is passed, so this tab shows the same content whether cleaning
						// or repair is active.
						notificationFragment = new NotificationFragment(userId);
					}
					replaceFragment(notificationFragment);
					break;
			}
		}
	}
	/**
	 * Swaps whatever is in the allContent container for the given fragment; the commit is queued
	 * and runs asynchronously on the main thread.
	 */
	public void replaceFragment(Fragment fragment){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.allContent, fragment);
		ft.commit();
	}

	/**
	 * Restores all five tabs to the unselected background, white text and unselected icon; onClick
	 * relies on this running before it highlights one tab.
	 */
	public void resetView(){
		allLayout.setBackgroundResource(R.color.workplatformTwo);
		allText.setTextColor(getResources().getColor(R.color.white));
		allNumber.setTextColor(getResources().getColor(R.color.white));
		allImage.setImageResource(R.mipmap.allordersicon1);
		newOrderLayout.setBackgroundResource(R.color.workplatformTwo);
		newOrderText.setTextColor(getResources().getColor(R.color.white));
		newOrderNumber.setTextColor(getResources().getColor(R.color.white));
		newOrderImage.setImageResource(R.mipmap.newordersicon);
		evaluateLayout.setBackgroundResource(R.color.workplatformTwo);
		evaluateText.setTextColor(getResources().getColor(R.color.white));
		evaluateNumber.setTextColor(getResources().getColor(R.color.white));
		evaluateImage.setImageResource(R.mipmap.evaluaticon);
		isOverLayout.setBackgroundResource(R.color.workplatformTwo);
		isOverText.setTextColor(getResources().getColor(R.color.white));
		isOverNumber.setTextColor(getResources().getColor(R.color.white));
		isOverImage.setImageResource(R.mipmap.completeicon);
		notificationLayout.setBackgroundResource(R.color.workplatformTwo);
		notificationText.setTextColor(getResources().getColor(R.color.white));
		notificationNumber.setTextColor(getResources().getColor(R.color.white));
		notificationImage.setImageResource(R.mipmap.messageicon);
	}

	// 订单数量初始化
	public void httpData(){
		// Refreshes userId on each call, so a changed stored id is picked up on the next count
		// load.
		userId = SharedPreferencesUtil.getInstance().getSharpUserId(this);
		// The count query is scoped to both the current user and the current service type.
		String url = "https://api.backend.example/order/orderCountInfo?userId=" + userId + "&type=" + type;
		HttpRequestClient.httpRequest("get", null, url, new HttpRequestClient.HttpCallBack() {
			@Override
			public void onSuccess(String responseInfo) {
				Gson gson = new Gson();
				Type types = new TypeToken<ResponseEntity<OrderCountModel>>() {}.getType();
				ResponseEntity<OrderCountModel> responseEntity = gson.fromJson(responseInfo,types);
				// Any status other than success shows a toast and leaves the old counts on screen.
				if (responseEntity.getStatus() == Constant.SUCCESS) {
					OrderCountModel orderCountModel = responseEntity.getData();
					// A success response without data changes nothing.
					if (orderCountModel != null) {
						// Each count is shown in brackets, e.g. all = 12 shows "(12)"; the
						// notification count also comes from this same response.
						allNumber.setText("(" + orderCountModel.getAll() + ")");
						newOrderNumber.setText("(" + orderCountModel.getWaitService() + ")");
						evaluateNumber.setText("(" + orderCountModel.getComment() + ")");
						isOverNumber.setText("(" + orderCountModel.getFinish() + ")");
						notificationNumber.setText("(" + orderCountModel.getNotification() + ")");
					}
				} else {
					Toast.makeText(WorkplatformActivity.this,"订单数量初始化失败",Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailed(HttpException error, String msg) {
				// Any transport failure shows the timeout toast, whatever the actual error was.
				Toast.makeText(WorkplatformActivity.this,"网络连接超时",Toast.LENGTH_LONG).show();
			}
		});
	}

	private void updateClientId(){
		// Reads the client id that the push SDK holds after the initialize call in onCreate.
		String pushId = PushManager.getInstance().getClientid(WorkplatformActivity.this);
		RequestParams params = new RequestParams();
		// userId must already be set; a null id here would throw on toString.
		params.addBodyParameter("userId",userId.toString());
		params.addBodyParameter("pushId",pushId);
		String url = "https://api.backend.example/user/updatePushId";
		HttpRequestClient.httpRequest("post",params,url,new HttpRequestClient.HttpCallBack() {
			@Override
			public void onSuccess(String responseInfo) {
				Gson gson = new Gson();
				Type types = new TypeToken<ResponseEntity<Object>>() {}.getType();
				ResponseEntity<Object> responseEntity = gson.fromJson(responseInfo,types);
				// Only an explicit failed status warns the user; any other status is treated as
				// success.
				if (responseEntity.getStatus() == Constant.FAILED) {
					Toast.makeText(WorkplatformActivity.this,"应用推送更新失败,可能会影响推送功能",Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailed(HttpException error, String msg) {
				// A network failure shows the same warning as a failed status, since either way
				// the server may not have the new push id.
				Toast.makeText(WorkplatformActivity.this,"应用推送更新失败,可能会影响推送功能",Toast.LENGTH_LONG).show();
			}
		});
	}
}
