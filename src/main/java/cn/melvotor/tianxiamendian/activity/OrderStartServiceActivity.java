/*
 * Loads one order by the id passed in the launching intent, lets a worker re-price a cleaning
 * order from new signboard dimensions, and starts service on the order. onCreate binds the views,
 * attaches the listeners, then calls httpData. That call fills the form, keeps the coordinates and
 * picture path, and increments flag so that later edits to the dimension fields send price
 * previews through getHttpCleanPrice. The change-price button sends the same lookup with the order
 * id, while both start buttons call startServiceHttp, which moves on to the finish screen on
 * success. Tapping the thumbnail opens a zoomable overlay, which a tap on the overlay or the back
 * key closes.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;
import cn.melvotor.tianxiamendian.entity.OrderModel;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.DialogUtil;
import cn.melvotor.tianxiamendian.widgets.photoView.Info;
import cn.melvotor.tianxiamendian.widgets.photoView.PhotoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

/**
 * Every clickable view shares the one onClick below, which tells them apart by view id.
 */
public class OrderStartServiceActivity extends Activity  implements View.OnClickListener{

    private ImageView imageBack;   // 头部返回按钮


    private ImageView orderPic;  // 订单图片缩略图
    private EditText signboardHeight;  // 招牌长度
    private EditText signboardWidth;  // 招牌宽度
    private TextView address;      //  订单地址
    private ImageView addressImg;  // 地理位置图标
    private TextView expectTime;   //  预约时间
    private TextView customerName; // 客户名字
    private TextView customerPhone; // 客户手机号
    private TextView remarkText;      // 客户补充说明
    private TextView quoteText;     //清洗价格总计

    private TextView quoteRemark;     // 修改说明
    private TextView quoteRemarkTwo;  //不可修改清洗说明


    private TextView changePrice; //修改价格
    private TextView startService; // 开始服务按钮

    private FrameLayout photoViewParentLayout;
    private PhotoView photoView;

    /**
     * Read once in onCreate and put into the detail, price-change and start-service request URLs.
     */
    private String orderId;
    /**
     * A path relative to the server host, set only when the detail response carries a picture; the
     * zoom overlay prepends the host to it.
     */
    private String orderPicUrl;
    /**
     * Strings copied from the loaded order; the map icon refuses to open while either is null or
     * empty.
     */
    private String longitude, latitude;
    private TextView signboardHeightRepair, signboardWidthRepair;  // 招牌高度不可修改
    private TextView startServiceRepair;  // 清洗维修一起修改 开始服务

    private LinearLayout changeRemarkLinear,remarkTextLinear;

    private TextView timeSpellText; // 订单时间戳

    private TextView changeRemark;    //清洗说明




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo_startservice_layout);
        Intent intent = getIntent();
        // Must be read before httpData runs, because the detail URL is built from it.
        orderId = intent.getStringExtra("orderId");
        initViews();
        initEvents();
        httpData();
        photoView.enable();
    }

    private void initViews() {
        orderPic = (ImageView)findViewById(R.id.orderPic);
        signboardHeight = (EditText) findViewById(R.id.signboardHeight);
        signboardWidth = (EditText) findViewById(R.id.signboardWidth);
        address = (TextView) findViewById(R.id.address);
        expectTime = (TextView) findViewById(R.id.expectTime);
        customerName = (TextView) findViewById(R.id.customerName);
        customerPhone = (TextView) findViewById(R.id.customerPhone);
        remarkText = (TextView) findViewById(R.id.remarkText);
        quoteText = (TextView)findViewById(R.id.quoteText);
        addressImg = (ImageView) findViewById(R.id.addressImg);
        imageBack = (ImageView) findViewById(R.id.imageBack);
        photoViewParentLayout = (FrameLayout)findViewById(R.id.photoViewParentLayout);
        photoView = (PhotoView) findViewById(R.id.photoView);
        changePrice = (TextView)findViewById(R.id.changePrice);
        startService = (TextView)findViewById(R.id.startService);
        quoteRemark = (TextView) findViewById(R.id.quoteRemark);
        quoteRemarkTwo = (TextView) findViewById(R.id.quoteRemarkTwo);
        changeRemark = (TextView) findViewById(R.id.changeRemark);
        changeRemarkLinear = (LinearLayout) findViewById(R.id.changeRemarkLinear);
        remarkTextLinear = (LinearLayout) findViewById(R.id.remarkTextLinear);
        startServiceRepair = (TextView) findViewById(R.id.startServiceRepair);
        signboardHeightRepair = (TextView) findViewById(R.id.signboardHeightRepair); // 招牌高度
        signboardWidthRepair = (TextView) findViewById(R.id.signboardWidthRepair);  // 招牌宽度
        timeSpellText = (TextView)findViewById(R.id.timeSpellText);
        }

    private void initEvents() {
        addressImg.setOnClickListener(this);
        orderPic.setOnClickListener(this);
        photoView.setOnClickListener(this);
        changePrice.setOnClickListener(this);
        startService.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        startServiceRepair.setOnClickListener(this);
        // Both watchers send a preview request on every change once both fields are non-empty, so
        // typing "120" sends up to three requests.
        signboardHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // flag is still 0 while httpData fills these fields from the server, so the
                // programmatic setText calls send no price request; only edits made after the
                // first response do.
                if(flag > 0){
                String signboardWidthStr = signboardWidth.getText().toString();
                String signboardHeightStr = signboardHeight.getText().toString();
                    if(signboardHeightStr != null && !"".equals(signboardHeightStr)){
                        if(signboardWidthStr != null && !"".equals(signboardWidthStr)){
                            getHttpCleanPrice(signboardWidthStr,signboardHeightStr,null,null);
                            // The button is enabled as soon as the preview request is sent; an
                            // error status or a network failure in getHttpCleanPrice disables it
                            // again.
                            changePrice.setEnabled(true);
                            changePrice.setBackgroundColor(getResources().getColor(R.color.blue));
                        }
                    }
                }
            }
        });
        // Mirrors the height watcher, so a change in either dimension re-prices using the current
        // values of both fields.
        signboardWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(flag > 0){
                String signboardWidthStr = signboardWidth.getText().toString();
                String signboardHeightStr = signboardHeight.getText().toString();
                    if(signboardHeightStr != null && !"".equals(signboardHeightStr)){
                        if(signboardWidthStr != null && !"".equals(signboardWidthStr)){
                            getHttpCleanPrice(signboardWidthStr,signboardHeightStr,null,null);
                            changePrice.setEnabled(true);
                            changePrice.setBackgroundColor(getResources().getColor(R.color.blue));
                        }
                    }
                }
            }
        });

        }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageBack:
                // Opens the workplatform screen without calling finish(), so this activity stays
                // beneath it.
                Intent intentImageBack = new Intent(OrderStartServiceActivity.this, WorkplatformActivity.class);
                startActivity(intentImageBack);
                break;
            case R.id.addressImg:
                // A missing coordinate shows a toast instead of opening the map, because
                // BaiduMapActivity needs both values.
                if(longitude ==null || "".equals(longitude) || latitude == null || "".equals(latitude)){
                    Toast.makeText(OrderStartServiceActivity.this, "定位异常,经度或纬度为空", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(OrderStartServiceActivity.this, BaiduMapActivity.class);
                    intent.putExtra("longitude",longitude);
                    intent.putExtra("latitude",latitude);
                    startActivity(intent);
                }
                break;
            case R.id.photoView:
                // Animates the image back to the geometry saved in info when the thumbnail was
                // tapped, and hides the overlay only after the animation ends.
                photoView.animaTo(info,
                        new Runnable() {

                            @Override
                            public void run() {
                                photoViewParentLayout.setVisibility(View.GONE);
                            }
                        });
                break;
            case R.id.orderPic:
                // The geometry is captured before the image loads, so the closing animation later
                // returns to this same position.
                info = photoView.getInfo();
                photoView.animaFrom(info);
                // Uses Picasso's default caching, unlike the thumbnail load in httpData.
                Picasso.with(OrderStartServiceActivity.this).
                        load("https://api.storefront.example"+orderPicUrl).
                        config(Bitmap.Config.RGB_565)
                        .placeholder(R.mipmap.face).into(photoView);
                photoViewParentLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.startService:

                startServiceHttp();
                break;

            case R.id.changePrice:
                String signboardWidthStr = signboardWidth.getText().toString();
                String signboardHeightStr = signboardHeight.getText().toString();
                        /*----清洗价格修改请求后台----*/

                QuoteSubmitDialog priceDialog = QuoteSubmitDialog.createDialog(OrderStartServiceActivity.this, "价格修改中..");
                DialogUtil.deployDialog(priceDialog, OrderStartServiceActivity.this, getWindowManager(), 0.45f);
                priceDialog.show();

                if(signboardWidthStr != null && !"".equals(signboardWidthStr)){
                    if(signboardHeightStr != null && !"".equals(signboardHeightStr)){
                        // The order id is passed here, which turns the lookup into a real price
                        // change; the callback then dismisses the dialog.
                        getHttpCleanPrice(signboardWidthStr,signboardHeightStr,orderId,priceDialog);
                    }

                }
                // For example, width "3" with an empty height sends no request, so the dialog that
                // was just shown is closed at once.
                if ("".equals(signboardWidthStr) || "".equals(signboardHeightStr)) priceDialog.dismiss();
                break;

            case R.id.startServiceRepair:   //维修供开始服务使用
                startServiceHttp();
                break;
            default:
                break;
        }

    }

    /**
     * Stays 0 until the first detail response arrives, whatever its status, and stays 0 after a
     * network failure, so in that case the dimension watchers never send requests.
     */
    private int flag = 0;
    private void httpData(){
        final QuoteSubmitDialog dialog = QuoteSubmitDialog.createDialog(this,"数据请求中...");
        DialogUtil.deployDialog(dialog, this, getWindowManager(), 0.45f);
        dialog.show();

        String url = "https://api.storefront.example/order/orderDetail?orderId=" + orderId;

        HttpRequestClient.httpRequest("get", null, url,new HttpRequestClient.HttpCallBack(){
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type jsonType = new TypeToken<ResponseEntity<OrderModel>>() {
                }.getType();
                ResponseEntity<OrderModel> responseEntity = gson.fromJson(result, jsonType);
                // Any status other than Constant.SUCCESS leaves the form unfilled and only shows
                // the server's detail text.
                if(responseEntity.getStatus() == Constant.SUCCESS){
                    OrderModel orderModel = responseEntity.getData();
                    address.setText(orderModel.getAddress());
                    expectTime.setText(orderModel.getExpectTime());
                    customerName.setText(orderModel.getName());
                    customerPhone.setText(orderModel.getPhone());
                    longitude = orderModel.getLongitude();
                    latitude = orderModel.getLatitude();
                    timeSpellText.setText(orderModel.getTimeSpell());
                    // Cleaning orders show the editable dimension fields and both buttons, and
                    // hide the read-only repair views and the quote remarks.
                    if(orderModel.getType() == Constant.ORDER_TYPE_CLEAN){
                        quoteRemark.setVisibility(View.GONE);
                        quoteRemarkTwo.setVisibility(View.GONE);
                        remarkTextLinear.setVisibility(View.GONE);
                        if(orderModel.getRemark()==null){
                            remarkText.setText("");
                        }else{
                            remarkText.setText(orderModel.getRemark());
                        }
                        signboardWidthRepair.setVisibility(View.GONE);
                        signboardHeightRepair.setVisibility(View.GONE);
                        signboardHeight.setVisibility(View.VISIBLE);
                        signboardWidth.setVisibility(View.VISIBLE);
                        startService.setVisibility(View.VISIBLE);
                        changePrice.setVisibility(View.VISIBLE);
                        startServiceRepair.setVisibility(View.GONE);
                        // These setText calls fire both watchers, but flag is still 0 at this
                        // point, so no preview request is sent.
                        signboardHeight.setText(orderModel.getSignboardHeight().toString());
                        signboardWidth.setText(orderModel.getSignboardWidth().toString());

                    }else{   // 维修

                        // Repair orders show the dimensions in the read-only text views and put
                        // the order remark into quoteRemarkTwo; the editable fields are not
                        // filled.
                        changeRemark.setVisibility(View.GONE);
                        changeRemarkLinear.setVisibility(View.GONE);
                        remarkText.setVisibility(View.GONE);
                        remarkTextLinear.setVisibility(View.GONE);
                        signboardWidthRepair.setText(orderModel.getSignboardWidth().toString());
                        signboardHeightRepair.setText(orderModel.getSignboardHeight().toString());
                        quoteRemarkTwo.setText(orderModel.getRemark());
                    }

                    // The server price is shown for both order types; later previews overwrite it.
                    quoteText.setText(orderModel.getPrice());

                    if(orderModel.getSignboardPicture()!=null){

                        orderPicUrl = orderModel.getSignboardPicture();
                        // NO_CACHE and NO_STORE make Picasso skip its memory cache on both read
                        // and write, so each load fetches the current picture at this path.
                        Picasso.with(OrderStartServiceActivity.this).load("https://api.storefront.example"+orderModel.getSignboardPicture()).
                                config(Bitmap.Config.RGB_565).
                                placeholder(R.mipmap.face).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).into(orderPic);

                    }else{
                        // Without a picture path, orderPicUrl keeps its previous value.
                        orderPic.setImageResource(R.mipmap.face);

                    }
                }else {
                    Toast.makeText(OrderStartServiceActivity.this,responseEntity.getDetail(),Toast.LENGTH_SHORT).show();
                }
                // Incremented after the form is filled, so only edits made after this point reach
                // the watchers' price requests.
                flag++;
                dialog.dismiss();
            }

            @Override
            public void onFailed(HttpException e, String s) {
                Toast.makeText(OrderStartServiceActivity.this,"网络请求超时",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }
    //  修改清洗价格，返回修改正确的清洗价格

    private void getHttpCleanPrice(String signboardWidthStr, String signboardHeightStr,final String oid,final QuoteSubmitDialog priceDialog){

        // The typed strings are placed into the query as entered. The order id is added only in
        // the change-price call, because the watchers pass null.
        String url = "https://api.storefront.example/order/getCleanPrice?signboardWidth="+signboardWidthStr+"&signboardHeight="+signboardHeightStr;
        if (oid!=null && !"".equals(oid)){
            url += "&orderId="+oid;
        }

        HttpRequestClient.httpRequest("get", null, url, new HttpRequestClient.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseEntity<String>>(){}.getType();
                ResponseEntity<String> responseEntity = gson.fromJson(result, type);
                if(responseEntity.getStatus() == Constant.SUCCESS){
                    // With an order id the call was a submitted change: it shows the confirmation
                    // and disables the button. Without one it was a preview, and the returned
                    // price replaces quoteText.
                    if(oid != null && !"".equals(oid)){
                        Toast.makeText(OrderStartServiceActivity.this, "修改成功,等待客户确认", Toast.LENGTH_LONG).show();
                        changePrice.setEnabled(false);
                        changePrice.setBackgroundColor(getResources().getColor(R.color.changePriceColor));

                    }else{
                        quoteText.setText(responseEntity.getData().toString());
                    }
                }else{
                    // An error status disables the change button, so the worker has to edit a
                    // dimension again before resubmitting.
                    changePrice.setEnabled(false);
                    changePrice.setBackgroundColor(getResources().getColor(R.color.changePriceColor));
                    Toast.makeText(OrderStartServiceActivity.this, responseEntity.getDetail(), Toast.LENGTH_SHORT).show();
                }
                // The watchers pass no dialog, so only the change-price path has one to dismiss.
                if (priceDialog !=null){
                    priceDialog.dismiss();
                }
            }

            @Override
            public void onFailed(HttpException e, String s) {
                changePrice.setEnabled(false);
                changePrice.setBackgroundColor(getResources().getColor(R.color.changePriceColor));
                Toast.makeText(OrderStartServiceActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                if (priceDialog !=null){
                    priceDialog.dismiss();
                }
            }
        });
    }
    //  维修-清洗订单 开始服务
    private void startServiceHttp(){
        // The same request serves the cleaning start button and the repair start button.
        final QuoteSubmitDialog startSerDialog = QuoteSubmitDialog.createDialog(OrderStartServiceActivity.this, "提交中..");
        DialogUtil.deployDialog(startSerDialog, OrderStartServiceActivity.this, getWindowManager(), 0.45f);
        startSerDialog.show();
        String url = "https://api.storefront.example/order/orderStartService?orderId="+ orderId;
        HttpRequestClient.httpRequest("get", null, url, new HttpRequestClient.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseEntity<Object>>(){}.getType();
                ResponseEntity<Object> responseEntity = gson.fromJson(result, type);
                // On success this screen finishes after launching OrderFinishActivity with the
                // order id, so back does not return here.
                if(responseEntity.getStatus() == Constant.SUCCESS){
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orderId);
                    intent.setClass(OrderStartServiceActivity.this, OrderFinishActivity.class);
                    startActivity(intent);
                    finish();
                } else{
                    Toast.makeText(OrderStartServiceActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                }
                // The dialog is dismissed on both success and error status, even after finish()
                // has been called.
                startSerDialog.dismiss();
            }

            @Override
            public void onFailed(HttpException e, String s) {
                startSerDialog.dismiss();
                Toast.makeText(OrderStartServiceActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Null until the thumbnail is first tapped; the overlay's close animation reads it.
     */
    private Info info;
    // 图片回退或者放大

    @Override
    public void onBackPressed() {
        // While the zoom overlay is visible, back closes the overlay instead of leaving the
        // screen.
        if(photoViewParentLayout != null){
            if(photoViewParentLayout.getVisibility() == View.VISIBLE){
                photoView.animaTo(info,
                        new Runnable() {

                            @Override
                            public void run() {
                                photoViewParentLayout.setVisibility(View.GONE);
                            }
                        });
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }
}
