/*
 * Handles the reply to the clean-price request sent from OrderFinishActivity's text watcher. A
 * success status writes the returned data into the activity's quoteText; any other status shows
 * the server's detail, and a network failure shows a timeout toast.
 */
package cn.melvotor.tianxiamendian.activity;

import android.widget.Toast;

import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;

class QuoteTextCallback implements HttpRequestClient.HttpCallBack {
    /**
     * Used both as the target for quoteText and as the Toast context.
     */
    final OrderFinishActivity activity;

    QuoteTextCallback(OrderFinishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String responseInfo) {
        Gson gson = new Gson();
        // The quote arrives as a string payload inside the common response wrapper.
        Type type = new TypeToken<ResponseEntity<String>>() {}.getType();
        ResponseEntity<String> responseEntity = gson.fromJson(responseInfo, type);
        if(responseEntity.getStatus() == Constant.SUCCESS){
            activity.quoteText.setText(responseEntity.getData().toString());
        }else{
            Toast.makeText(activity, responseEntity.getDetail(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailed(HttpException e, String s) {
        Toast.makeText(activity, "网络连接超时", Toast.LENGTH_SHORT).show();
    }
}
