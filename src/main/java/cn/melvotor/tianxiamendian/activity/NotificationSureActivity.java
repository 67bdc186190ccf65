/*
 * Shows one order's detail and lets the worker either quote a price or accept the order. onCreate
 * binds the views, shows a progress dialog and fetches the detail for the orderId extra. The
 * response fills the views through dependOnTypeStatus2View, which uses the order type and status
 * to hide row groups and set what the action button does. The quote path gathers price and remark
 * into fields through QuotePriceDialog, and acceptQuote posts them. A full-screen PhotoView
 * overlay zooms the signboard thumbnail and closes by tap or back press.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.QuotePriceDialog;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;
import cn.melvotor.tianxiamendian.entity.OrderModel;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.DialogUtil;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;
import cn.melvotor.tianxiamendian.widgets.photoView.Info;
import cn.melvotor.tianxiamendian.widgets.photoView.PhotoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public class NotificationSureActivity extends Activity {
    private ImageView imageBack;
    private ImageView addressImg;
    private ImageView signboardPicture;
    private TextView sureText;
    private TextView repairDesc;
    private TextView repairText;
    private TextView servicer;
    private TextView servicerPhone;
    private TextView quoteprice;
    private TextView startTime;
    private TextView endTime;
    private TextView remark;
    private TextView quoteText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView remarkText;
    private TextView signboardWidth;
    private TextView signboardHeight;
    private TextView address;
    private TextView expectTime;
    private TextView timeSpell;
    private TextView customerName;
    private TextView customerPhone;
    private TextView servicerText;
    /**
     * Read from the launching intent in httpData and reused as the order key by the accept and
     * quote posts.
     */
    private String orderId;
    /**
     * Loaded from SharedPreferencesUtil in httpData; compared with the order's userId to decide
     * whether this user already holds the order, and sent with every post.
     */
    private Integer userId;
    private TextView servicerPhoneText;
    private TextView repairTextLinear;
    private TextView repairDescLinear;
    private TextView servicerLinear;
    private TextView servicerTextLinear;
    private TextView servicerPhoneLinear;
    private TextView servicerPhoneTextLinear;
    private TextView quoteTextLinear;
    private TextView quotepriceLinear;
    private TextView startTimeLinear;
    private TextView startTimeTextLinear;
    private TextView endTimeLinear;
    private TextView endTimeTextLinear;
    private TextView remarkLinear;
    private TextView remarkTextLinear;
    private BitmapUtils bitmapUtils;
    protected FrameLayout photoViewParentLayout;
    protected PhotoView photoView;
    private QuoteSubmitDialog quoteSubmitDialog;
    /**
     * Written only by myListener when QuotePriceDialog reports its values; it stays null until
     * then and keeps its last value if the dialog is opened again.
     */
    private String quotePrice;
    private String sremark;
    /**
     * Set from the order detail on success; until that response arrives the navigation button
     * passes null for both extras.
     */
    protected String latitude;
    protected String longitude;
    /**
     * Snapshot of the PhotoView taken on a thumbnail click, so closing the overlay can animate
     * back to the same spot.
     */
    protected Info info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification_message_layout);
        //初始化bitmap工具
        bitmapUtils = new BitmapUtils(this);
        //找到控件
        initViews();

        // This progress dialog is shown before the request starts and is dismissed in both the
        // success and the failure callback of httpData, so every path that ends the request closes
        // it.
        quoteSubmitDialog = QuoteSubmitDialog.createDialog(this, null);
        DialogUtil.deployDialog(quoteSubmitDialog, this, getWindowManager(), 0.45f);
        quoteSubmitDialog.show();
        //网络获取数据
        httpData();

        //为返回按钮添加点击事件的监听
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the workplatform screen without calling finish, so this screen stays in
                // the back stack.
                startActivity(new Intent(NotificationSureActivity.this, WorkplatformActivity.class));
            }
        });
        //导航
        addressImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates travel as String extras under the keys "longitude" and
                // "latitude".
                Intent intent = new Intent(NotificationSureActivity.this, BaiduMapActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                NotificationSureActivity.this.startActivity(intent);
            }
        });

        // Once the overlay is visible, tapping the enlarged photo reverses the zoom toward the
        // saved info and hides the overlay only when that animation finishes.
        photoView.enable();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.animaTo(info, new Runnable() {
                    @Override
                    public void run() {
                        photoViewParentLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    //初始化控件
    private void initViews() {
        // Every id below must exist in activity_notification_message_layout; a missing id leaves
        // its field null and the first use throws.
        imageBack = (ImageView) findViewById(R.id.imageBack);
        addressImg = (ImageView) findViewById(R.id.addressImg);
        signboardPicture = (ImageView) findViewById(R.id.signboardPicture);
        sureText = (TextView) findViewById(R.id.sure);
        repairDesc = (TextView) findViewById(R.id.repairDesc);
        repairText = (TextView) findViewById(R.id.repairText);
        servicer = (TextView) findViewById(R.id.servicer);
        servicerPhone = (TextView) findViewById(R.id.servicerPhone);
        quoteprice = (TextView) findViewById(R.id.quoteprice);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        remark = (TextView) findViewById(R.id.remark);
        quoteText = (TextView) findViewById(R.id.quoteText);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        remarkText = (TextView) findViewById(R.id.remarkText);
        signboardWidth = (TextView) findViewById(R.id.signboardWidth);
        signboardHeight = (TextView) findViewById(R.id.signboardHeight);
        address = (TextView) findViewById(R.id.address);
        expectTime = (TextView) findViewById(R.id.expectTime);
        timeSpell = (TextView) findViewById(R.id.timeSpell);
        customerName = (TextView) findViewById(R.id.customerName);
        customerPhone = (TextView) findViewById(R.id.customerPhone);
        servicerText = (TextView) findViewById(R.id.servicerText);
        servicerPhoneText = (TextView) findViewById(R.id.servicerPhoneText);
        repairTextLinear = (TextView) findViewById(R.id.remarkTextLinear);
        repairDescLinear = (TextView) findViewById(R.id.repairDescLinear);
        servicerLinear = (TextView) findViewById(R.id.servicerLinear);
        servicerTextLinear = (TextView) findViewById(R.id.servicerTextLinear);
        servicerPhoneLinear = (TextView) findViewById(R.id.servicerPhoneLinear);
        servicerPhoneTextLinear = (TextView) findViewById(R.id.servicerPhoneTextLinear);
        quoteTextLinear = (TextView) findViewById(R.id.quoteTextLinear);
        quotepriceLinear = (TextView) findViewById(R.id.quotepriceLinear);
        startTimeLinear = (TextView) findViewById(R.id.startTimeLinear);
        startTimeTextLinear = (TextView) findViewById(R.id.startTimeTextLinear);
        endTimeLinear = (TextView) findViewById(R.id.endTimeTextLinear);
        endTimeTextLinear = (TextView) findViewById(R.id.endTimeTextLinear);
        remarkLinear = (TextView) findViewById(R.id.remarkLinear);
        remarkTextLinear = (TextView) findViewById(R.id.remarkTextLinear);
        photoViewParentLayout = (FrameLayout) findViewById(R.id.photoViewParentLayout);
        photoView = (PhotoView) findViewById(R.id.photoView);
    }

    //网络获取数据
    private void httpData() {
        //获取上个页面传过来的id
        orderId = getIntent().getStringExtra("orderId");
        // Prints the received id to standard output for debugging; it may be null when the extra
        // is absent.
        System.out.println("sure里面获取的orderId是多少啊-----------------" + orderId);
        //获取userId
        userId = SharedPreferencesUtil.getInstance().getSharpUserId(this);
        //网络请求
        String url = "https://api.storefront.example/order/orderDetail?orderId=" + orderId;
        // GET request for the order detail; the callbacks run on the UI thread, since they touch
        // views and show toasts directly.
        HttpRequestClient.httpRequest("get", null, url, new HttpRequestClient.HttpCallBack() {
            @Override
            public void onSuccess(String responseInfo) {
                //解析json数据
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic argument OrderModel, which
                // erasure would drop from a plain class literal, so Gson can build the typed data
                // field.
                Type type = new TypeToken<ResponseEntity<OrderModel>>() {
                }.getType();
                ResponseEntity<OrderModel> responseEntity = gson.fromJson(responseInfo, type);
                //请求服务器的状态是否成功
                if (responseEntity.getStatus() == Constant.SUCCESS) {
                    //拿到需要的数据实体类对象
                    final OrderModel orderModel = responseEntity.getData();
                    // A successful status with no data leaves every view at its layout default but
                    // still dismisses the dialog below.
                    if (orderModel != null) {
                        //拿到经纬度
                        latitude = orderModel.getLatitude();
                        longitude = orderModel.getLongitude();
                        //找控件赋值
                        dependOnTypeStatus2View(orderModel);
                        //预览图片
                        if (orderModel.getSignboardPicture() != null && (!"".equals(orderModel.getSignboardPicture()))) {
                            signboardPicture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The info is captured before the full image loads, so the
                                    // opening animation and the later closing one use the same
                                    // start geometry.
                                    info = photoView.getInfo();
                                    photoView.animaFrom(info);
                                    // Loads the full picture at RGB_565 to halve memory per pixel
                                    // against ARGB_8888, showing the face placeholder until it
                                    // arrives.
                                    Picasso.with(NotificationSureActivity.this).load("https://api.storefront.example" + orderModel.getSignboardPicture()).config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(photoView);
                                    photoViewParentLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else {
                    Toast.makeText(NotificationSureActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                }
                // Runs for both the success and the error status, so the dialog never stays up
                // after a parsed reply.
                quoteSubmitDialog.dismiss();
            }

            @Override
            public void onFailed(HttpException error, String msg) {
                quoteSubmitDialog.dismiss();
                Toast.makeText(NotificationSureActivity.this, "网络连接超时", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hides each id in the current content view. Duplicate ids are harmless, since hiding twice
     * has no extra effect; every id must resolve to a view, because findViewById returning null
     * would throw on setVisibility.
     */
    private void hideViews(int[] viewIds) {
        if (viewIds.length != 0) {
            for (int i = 0; i < viewIds.length; i++) {
                View view = NotificationSureActivity.this.findViewById(viewIds[i]);
                view.setVisibility(View.GONE);
            }
        }
    }

    //依赖于type和status的控件的一些隐藏现实及其赋值
    private void dependOnTypeStatus2View(final OrderModel orderModel) {
        // Width and height must be non-null here, since toString is called on them directly.
        if (orderModel != null) {
            //控件赋值
            signboardWidth.setText(orderModel.getSignboardWidth().toString());
            signboardHeight.setText(orderModel.getSignboardHeight().toString());
            address.setText(orderModel.getAddress());
            expectTime.setText(orderModel.getExpectTime());
            customerName.setText(orderModel.getName());
            customerPhone.setText(orderModel.getPhone());
            timeSpell.setText(orderModel.getTimeSpell());

            //网络图片加载
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.lianicon);
            bitmapUtils.configDefaultBitmapMaxSize(100, 100);
            // Display runs even for an empty picture path; a failed load then shows the lianicon
            // fallback configured above.
            bitmapUtils.display(signboardPicture, "https://api.storefront.example" + orderModel.getSignboardPicture());

            //判断type、status和servicer_uid的具体情况
            if (orderModel.getType() == Constant.ORDER_TYPE_REPAIR) { //指派接单
                // The redirect needs three things: a status past waiting-accept and waiting-quote,
                // a known userId, and a userId equal to the order's. For example, status
                // ORDER_STATUS_SERVICE_ING with a matching user opens OrderFinishActivity. A
                // WAIT_QUOTE order, or any order held by another user, falls to the quote branch
                // instead.
                if (orderModel.getStatus() != Constant.ORDER_STATUS_WAIT_ACCEPT && orderModel.getStatus() != Constant.ORDER_STATUS_WAIT_QUOTE
                        && userId != null && userId.equals(orderModel.getUserId())) {
                    //已接单，按状态跳转到对应界面
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orderModel.getId());
                    // Maps each later stage to its screen: waiting service or waiting confirm go
                    // to start-service, in-service to finish, serviced to pay, and comment or
                    // finished to evaluation.
                    switch (orderModel.getStatus()) {
                        case Constant.ORDER_STATUS_WAIT_SERVICES:
                        case Constant.ORDER_STATUS_WAIT_SURE:
                            intent.setClass(this, OrderStartServiceActivity.class);
                            break;
                        case Constant.ORDER_STATUS_SERVICE_ING:
                            intent.setClass(this, OrderFinishActivity.class);
                            break;
                        case Constant.ORDER_STATUS_SERVICED:
                            intent.setClass(this, OrderPayActivity.class);
                            break;
                        case Constant.ORDER_STATUS_COMMENT:
                        case Constant.ORDER_STATUS_FINISH:
                            intent.setClass(this, EvaluationActivity.class);
                            break;
                    }
                    startActivity(intent);
                    // Finishing removes this detail screen, so back from the stage screen does not
                    // return here.
                    finish();
                } else { //没接单
                    //隐藏没用的控件组
                    hideViews(new int[] {R.id.servicer,R.id.servicerText,R.id.servicerPhone,R.id.servicerPhoneText,R.id.quoteprice,R.id.startTime,R.id.endTime,R.id.remark,R.id.quoteText,R.id.startTimeText,R.id.endTimeText,R.id.remarkText,R.id.remarkTextLinear,
                            R.id.servicerLinear,R.id.servicerTextLinear,R.id.servicerPhoneLinear,R.id.servicerPhoneTextLinear,R.id.quoteTextLinear,R.id.quotepriceLinear,R.id.startTimeLinear,R.id.startTimeTextLinear,R.id.endTimeLinear,R.id.endTimeTextLinear,R.id.remarkLinear,R.id.remarkTextLinear});
                    // The quote branch hides the servicer, quote, time and remark rows, since an
                    // unquoted order has no values for them, and shows the order remark as the
                    // repair text.
                    quoteText.setText("");
                    repairText.setText(orderModel.getRemark());
                    sureText.setText("报价");
                    sureText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // myListener is passed in so the dialog can push its price and remark
                            // into quotePrice and sremark before the confirm check below reads
                            // them.
                            QuotePriceDialog.Builder mybuilder = new QuotePriceDialog.Builder(NotificationSureActivity.this, myListener);

                            mybuilder.setCancelButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            mybuilder.setConfirmButton("报价", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a non-null, non-empty quotePrice starts the post;
                                    // otherwise a toast appears and the dialog stays open for
                                    // another try.
                                    if (quotePrice != null && (!"".equals(quotePrice))) {
                                        // A local progress dialog shadows the field; acceptQuote
                                        // receives this instance so its callbacks dismiss the one
                                        // shown here.
                                        QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog.createDialog(NotificationSureActivity.this, null);
                                        DialogUtil.deployDialog(quoteSubmitDialog, NotificationSureActivity.this, getWindowManager(), 0.45f);
                                        quoteSubmitDialog.show();
                                        // The request is sent before the quote dialog is
                                        // dismissed; the progress dialog opened above stays up
                                        // until acceptQuote's callback closes it.
                                        acceptQuote(quoteSubmitDialog);
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(NotificationSureActivity.this, "报价不能为空", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            //使用基类 Dialog的方式创建 Dialog
                            QuotePriceDialog quotePriceDialog = mybuilder.createView();
                            // The quote dialog uses a 0.85f factor, while every progress dialog in
                            // this class uses 0.45f.
                            DialogUtil.deployDialog(quotePriceDialog, NotificationSureActivity.this, getWindowManager(), 0.85f);
                            quotePriceDialog.show();
                        }
                    });
                }
            } else if (orderModel.getType() == Constant.ORDER_TYPE_CLEAN) {//抢单
                //隐藏没有数据的控件组
                hideViews(new int[] {R.id.repairDesc,R.id.repairText,R.id.servicer,R.id.servicerText,R.id.servicerPhone,R.id.startTime,R.id.endTime,R.id.startTimeText,R.id.endTimeText,R.id.remarkTextLinear,
                        R.id.servicerPhoneText,R.id.repairDescLinear,R.id.servicerLinear,R.id.servicerTextLinear,R.id.servicerPhoneLinear,R.id.servicerPhoneTextLinear,R.id.startTimeLinear,R.id.endTimeLinear,
                        R.id.endTimeTextLinear,R.id.quoteTextLinear});
                //控件赋值
                sureText.setText("接受订单");
                quoteText.setText(orderModel.getPrice());
                remarkText.setText(orderModel.getRemark());
                //设置按钮点击事件之后发送请求接受订单
                sureText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declared final and local, so the inner callbacks dismiss this instance
                        // and leave the field's load dialog untouched.
                        final QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog.createDialog(NotificationSureActivity.this, "提交中..");
                        DialogUtil.deployDialog(quoteSubmitDialog, NotificationSureActivity.this, getWindowManager(),0.45f);
                        quoteSubmitDialog.show();

                        RequestParams params = new RequestParams();
                        //必须有一个orderid和一个userid
                        params.addBodyParameter("orderId", orderId);
                        params.addBodyParameter("userId", userId.toString());

                        String url = "https://api.storefront.example/order/acceptOrder";
                        //网络请求
                        HttpRequestClient.httpRequest("post", params, url, new HttpRequestClient.HttpCallBack() {
                            @Override
                            public void onSuccess(String responseInfo) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ResponseEntity<Object>>() {
                                }.getType();
                                ResponseEntity<Object> responseEntity = gson.fromJson(responseInfo, type);
                                if (responseEntity.getStatus() == Constant.SUCCESS) {
                                    // On success the start-service screen opens with the same
                                    // orderId; this screen is not finished, so back returns to it.
                                    Intent intent = new Intent(NotificationSureActivity.this, OrderStartServiceActivity.class);
                                    intent.putExtra("orderId",orderId);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(NotificationSureActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                                }
                                quoteSubmitDialog.dismiss();
                            }

                            @Override
                            public void onFailed(HttpException error, String msg) {
                                quoteSubmitDialog.dismiss();
                                Toast.makeText(NotificationSureActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Posts userId, orderId, quotePrice and sremark to the quote endpoint; the caller has already
     * checked quotePrice. On success it opens the workplatform with userId as a String extra and
     * finishes; on an error status or a failed request it closes the given dialog and shows the
     * reason.
     */
    private void acceptQuote(final QuoteSubmitDialog quoteSubmitDialog) {
        String url = "https://api.storefront.example/order/quote";
        RequestParams params = new RequestParams();
        //必须有userid&orderid&price&comment
        params.addBodyParameter("userId", userId.toString());
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("price", quotePrice);
        params.addBodyParameter("comment", sremark);

        HttpRequestClient.httpRequest("post", params, url, new HttpRequestClient.HttpCallBack() {
            @Override
            public void onSuccess(String responseInfo) {
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseEntity<Object>>() {
                }.getType();
                ResponseEntity<Object> responseEntity = gson.fromJson(responseInfo, type);
                if (responseEntity.getStatus() == Constant.SUCCESS) {
                    Intent intent = new Intent(NotificationSureActivity.this, WorkplatformActivity.class);
                    intent.putExtra("userId", userId.toString());
                    startActivity(intent);
                    // The dialog is dismissed before finish so it does not stay attached to a
                    // finishing activity.
                    quoteSubmitDialog.dismiss();
                    finish();
                } else {
                    quoteSubmitDialog.dismiss();
                    Toast.makeText(NotificationSureActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(HttpException error, String msg) {
                quoteSubmitDialog.dismiss();
                Toast.makeText(NotificationSureActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the zoom overlay is visible, back closes it with the reverse animation instead of
        // leaving. The overlay only becomes visible after a thumbnail click has stored info.
        if (photoViewParentLayout != null) {
            if (photoViewParentLayout.getVisibility() == View.VISIBLE) {
                photoView.animaTo(info, new Runnable() {
                    @Override
                    public void run() {
                        photoViewParentLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Created during construction, before onCreate, so it is non-null by the time the quote button
     * builds its dialog.
     */
    private QuotePriceDialog.MyListener myListener = new QuotePriceDialog.MyListener() {
        //调用接口获取dialog中值
        @Override
        public void resultToActivity(String price, String remark) {
            quotePrice = price;
            sremark = remark;
        }
    };
}
