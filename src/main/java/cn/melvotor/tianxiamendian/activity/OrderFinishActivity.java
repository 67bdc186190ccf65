/*
 * Runs the end-of-service screen for one order. The user shoots or picks up to three pictures;
 * each is compressed and uploaded as soon as it is chosen, and finishing posts the sign width and
 * height and then moves on to the payment screen. onClick stores the chosen slot (1–3) in
 * PICTURE_FLAG and opens a camera/gallery sheet. onActivityResult reads that flag to send the slot
 * number with the upload and to store the returned server path in submitFilePathOne/Two/Three.
 * filePath and PICTURE_FLAG are saved in onSaveInstanceState, so a result that arrives after the
 * activity was recreated still knows its file and slot. A text watcher asks for a new cleaning
 * price when the sign dimensions are edited.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;
import cn.melvotor.tianxiamendian.dialog.UploadDialog;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.DialogUtil;
import cn.melvotor.tianxiamendian.util.FileUtils;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;

/**
 * Fills the three picture slots from camera or gallery results and submits the order once slots
 * one and two both hold a path.
 */
public class OrderFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes used to tell camera results from gallery results in onActivityResult.
     */
    private int REQ_CAMERA_CODE = 1;
    private int PHOTO_PICKED_CODE = 2;
    /**
     * Slot of the picture being chosen: 0 until a slot is tapped, then 1, 2 or 3; the upload
     * result is routed by this value.
     */
    private int PICTURE_FLAG;

    private ImageView uploadImgOne;
    private ImageView uploadImgTwo;
    private ImageView uploadImgThree;
    private BitmapUtils bitmapUtils;
    private ImageView topleft;
    private ImageView home;
    private ImageView imageBack;
    private TextView completeText;

    private String orderId;
    /**
     * Path of the file the camera app is told to write to; it is set before the camera starts and
     * read back in onActivityResult.
     */
    private String filePath;
    private LinearLayout uploadImageLinearThree;
    /**
     * Server paths returned by uploads, without the host prefix; completion requires the first two
     * to be non-empty.
     */
    private String submitFilePathThree;
    String submitFilePathOne;
    String submitFilePathTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bitmapUtils = new BitmapUtils(this);
        Intent intent = getIntent();
        // Sent with every upload and with the end-service request; it is null if the launching
        // intent has no such extra.
        orderId = intent.getStringExtra("orderId");

        uploadImgOne = (ImageView) findViewById(R.id.uploadImageOne);
        uploadImgTwo = (ImageView) findViewById(R.id.uploadImageTwo);
        uploadImgThree = (ImageView) findViewById(R.id.uploadImageThree);

        imageBack = (ImageView) findViewById(R.id.imageBack);

        uploadImageLinearThree = (LinearLayout) findViewById(R.id.uploadImageLinearThree);

        uploadImgOne.setOnClickListener(this);
        uploadImgTwo.setOnClickListener(this);
        uploadImgThree.setOnClickListener(this);

        // 修改清洗订单的门头长宽时重新计算价格(数据加载时填入的长宽不算)
        TextWatcher priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both fields are read each time, so an edit to either one re-checks the full
                // pair.
                String signboardWidthStr = signboardWidth.getText().toString();
                String signboardHeightStr = signboardHeight.getText().toString();
                // A request is sent only for cleaning orders, only when both fields have text, and
                // only when the pair differs from the loaded values in their String.valueOf form.
                // For example, a loaded width of 2.5 is compared as "2.5": typing "2.5" back sends
                // nothing, but "2.50" sends a request.
                if (orderType == Constant.ORDER_TYPE_CLEAN && !"".equals(signboardWidthStr) && !"".equals(signboardHeightStr)
                        && !(signboardWidthStr.equals(String.valueOf(signboardWidthf))
                        && signboardHeightStr.equals(String.valueOf(signboardHeightf)))) {
                    String url = "https://api.storefront.example/order/getCleanPrice?signboardWidth=" + signboardWidthStr
                            + "&signboardHeight=" + signboardHeightStr;
                    // The reply is handled by QuoteTextCallback, which writes the price into
                    // quoteText or shows the server's message.
                    HttpRequestClient.httpRequest("get", null, url, new QuoteTextCallback(OrderFinishActivity.this));
                }
            }
        };
        // The same watcher instance serves both fields, so the rule above applies whichever one
        // changes.
        signboardWidth.addTextChangedListener(priceWatcher);
        signboardHeight.addTextChangedListener(priceWatcher);

        // Restores the camera file path and slot after recreation; each key may be absent because
        // onSaveInstanceState writes only non-null and non-zero values.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            String pictureFlag = savedInstanceState.getString("pictureFlag");
            if (pictureFlag != null) {
                // The flag was stored as a string, so it is parsed back to an int here.
                PICTURE_FLAG = Integer.parseInt(pictureFlag);
            }
        }

        completeText = (TextView) findViewById(R.id.complete);

        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String signboardWidthStr = signboardWidth.getText().toString();
                String signboardHeightStr = signboardHeight.getText().toString();
                // Width is checked before height, and each empty field has its own prompt.
                if(signboardWidthStr!=null && !"".equals(signboardWidthStr)) {
                    if(signboardHeightStr!=null && !"".equals(signboardHeightStr)) {
                        // Fall back to the finish pictures already known for this order
                        if((submitFilePathOne==null || "".equals(submitFilePathOne)) && finishPicOne!=null && !"".equals(finishPicOne)){
                            submitFilePathOne = finishPicOne;
                        }
                        if((submitFilePathTwo==null || "".equals(submitFilePathTwo)) && finishPicTwo!=null && !"".equals(finishPicTwo)) {
                            submitFilePathTwo = finishPicTwo;
                        }
                        // With no path in either slot the user is asked to upload; with both
                        // filled the order is submitted; with exactly one filled (for example only
                        // slot one) the "at least two pictures" prompt is shown.
                        if((submitFilePathOne==null || "".equals(submitFilePathOne)) && (submitFilePathTwo==null || "".equals(submitFilePathTwo))){
                            Toast.makeText(OrderFinishActivity.this, "请上传完成图片", Toast.LENGTH_LONG).show();
                        }else if(submitFilePathOne!=null && !"".equals(submitFilePathOne) && submitFilePathTwo!=null && !"".equals(submitFilePathTwo)){
                            // The progress dialog stays up for the whole request and is dismissed
                            // in both callbacks.
                            final QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog.createDialog(OrderFinishActivity.this,null);
                            DialogUtil.deployDialog(quoteSubmitDialog, OrderFinishActivity.this, getWindowManager(), 0.45f);
                            quoteSubmitDialog.show();
                            RequestParams params = new RequestParams();
                            // Only the order id and dimensions are posted; the pictures were
                            // already linked to the order when each upload sent orderId and its
                            // slot number.
                            params.addBodyParameter("orderId", orderId);
                            params.addBodyParameter("signboardWidth", signboardWidthStr);
                            params.addBodyParameter("signboardHeight", signboardHeightStr);
                            String url = "https://api.storefront.example/order/endService";
                            HttpRequestClient.httpRequest("post", params, url, new HttpRequestClient.HttpCallBack() {
                                @Override
                                public void onSuccess(String responseInfo) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ResponseEntity<Object>>() {}.getType();
                                    ResponseEntity<Object> responseEntity = gson.fromJson(responseInfo, type);
                                    // On success this opens the payment screen for the same order
                                    // and finishes, so Back does not return to this screen.
                                    if (responseEntity.getStatus() == Constant.SUCCESS) {
                                        Intent intent = new Intent(OrderFinishActivity.this,OrderPayActivity.class);
                                        intent.putExtra("orderId",orderId);
                                        startActivity(intent);
                                        quoteSubmitDialog.dismiss();
                                        finish();
                                    }else{
                                        // On a non-success status the server's detail message is
                                        // shown and the user stays here to retry.
                                        Toast.makeText(OrderFinishActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                                        quoteSubmitDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailed(HttpException e, String s) {
                                    quoteSubmitDialog.dismiss();
                                    Toast.makeText(OrderFinishActivity.this, "网络连接超时", Toast.LENGTH_LONG).show();
                                }
                            });
                        }else{
                            Toast.makeText(OrderFinishActivity.this, "请至少上传两张图片", Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Toast.makeText(OrderFinishActivity.this, "门头宽不能为空", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(OrderFinishActivity.this, "门头长不能为空", Toast.LENGTH_LONG).show();
                }
            }});

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon opens WorkplatformActivity explicitly instead of just closing this
                // screen.
                startActivity(new Intent(OrderFinishActivity.this, WorkplatformActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only values that are set get saved; onCreate checks for their absence.
        if (filePath != null) {
            outState.putString("filePath", filePath);
        }
        if (PICTURE_FLAG != 0) {
            outState.putString("pictureFlag", String.valueOf(PICTURE_FLAG));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // The tapped slot decides PICTURE_FLAG. Slot two needs slot one's path first, otherwise
        // the method returns before the sheet opens.
        switch (view.getId()) {
            case R.id.uploadImageOne:
                PICTURE_FLAG = 1;
                break;
            case R.id.uploadImageTwo:
                if (submitFilePathOne != null && !"".equals(submitFilePathOne)) {
                    PICTURE_FLAG = 2;
                } else {
                    Toast.makeText(OrderFinishActivity.this, "请先上传服务前照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.uploadImageThree:
                PICTURE_FLAG = 3;
                break;
        }

        // In the sheet, position 0 starts the camera and position 1 opens the gallery.
        final String[] items = new String[]{"进行拍照", "从相册选择"};
        final ActionSheetDialog photoDialog = new ActionSheetDialog(this, items, null);
        photoDialog.show();
        photoDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        // The camera is offered only while external storage is mounted; otherwise
                        // a toast is shown and nothing starts.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = FileUtils.initANewFile();
                            // The path is kept because the camera writes to this file, and
                            // onActivityResult reopens it by path rather than reading the returned
                            // intent.
                            filePath = file.getPath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(intent, REQ_CAMERA_CODE);
                        } else {
                            Toast.makeText(OrderFinishActivity.this, "内存卡不存在", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        intent.setType("image/*");
                        // Before KitKat ACTION_GET_CONTENT is used; from KitKat on ACTION_PICK is
                        // used. Both are read the same way through data.getData().
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        } else {
                            intent.setAction(Intent.ACTION_PICK);
                        }
                        startActivityForResult(intent, PHOTO_PICKED_CODE);
                        break;
                }
                // The sheet closes after either choice.
                photoDialog.dismiss();
            }
        });
    }

    @Override
    protected void initLayout() {
        // Sets this screen's layout.
        setContentView(R.layout.activity_orderinfo_endservice_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A fresh upload dialog is built for every result, including cancelled ones.
        final UploadDialog uploadDialog = UploadDialog.createDialog(OrderFinishActivity.this);
        DialogUtil.deployDialog(uploadDialog, this, getWindowManager(), 0.45f);
        // Because && binds tighter than ||, the dialog shows for any camera result and for gallery
        // results only when data is present. Results that are not RESULT_OK dismiss it in the
        // final else.
        if (requestCode == REQ_CAMERA_CODE || requestCode == PHOTO_PICKED_CODE && data != null) {
            uploadDialog.show();
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_PICKED_CODE) {
                if (data != null) {
                    Uri dataUri = data.getData();
                    Bitmap bitmap = null;
                    File bitmapFile = null;
                    try {
                        BitmapFactory.Options bfoptions = new BitmapFactory.Options();
                        // A sample size of 2 halves each side, so a 4000×3000 image decodes as
                        // 2000×1500, a quarter of the pixels.
                        bfoptions.inSampleSize = 2;
                        InputStream in = getContentResolver().openInputStream(dataUri);
                        bitmap = BitmapFactory.decodeStream(in, null, bfoptions);
                        in.close();
                        // Each picked image is copied into the cache dir under a random UUID name,
                        // so repeated picks never overwrite one another.
                        bitmapFile = new File(getCacheDir() + File.separator + UUID.randomUUID().toString() + ".jpeg");
                        if (!bitmapFile.exists()) {
                            bitmapFile.createNewFile();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(bitmapFile));
                        FileUtils.compressImg(bitmap, bitmapFile, bos);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        uploadDialog.dismiss();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        uploadDialog.dismiss();
                        return;
                    }
                    String url = "https://api.storefront.example/common/upload";
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("file", bitmapFile);
                    params.addBodyParameter("orderId", orderId);
                    // The slot number tells the server which of the order's pictures this file is.
                    params.addBodyParameter("number", String.valueOf(PICTURE_FLAG));
                    HttpRequestClient.httpRequest("post", params, url, new HttpRequestClient.HttpCallBack() {
                        @Override
                        public void onSuccess(String responseInfo) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResponseEntity<Map<String, Object>>>() {
                            }.getType();
                            ResponseEntity<Map<String, Object>> responseEntity = gson.fromJson(responseInfo, type);
                            if (responseEntity.getStatus() == Constant.SUCCESS) {
                                // Thumbnails are capped at 100×100, and a fallback icon is used if
                                // loading fails.
                                bitmapUtils.configDefaultLoadFailedImage(R.mipmap.lianicon);
                                bitmapUtils.configDefaultBitmapMaxSize(100, 100);
                                Map<String, Object> mapData = responseEntity.getData();
                                // uploadPath is relative: the host is prefixed only for display,
                                // while the bare path is stored for the submit check.
                                String txfilePath = mapData.get("uploadPath").toString();
                                String uploadTime = mapData.get("uploadTime").toString();
                                // Slot 1 also sets startTimeText, and slot 2 sets endTimeText. In
                                // this gallery branch, any other flag value updates slot 3.
                                if (PICTURE_FLAG == 1) {
                                    if (txfilePath == null) {
                                        txfilePath = "";
                                        submitFilePathOne = "";
                                    } else {
                                        submitFilePathOne = txfilePath;
                                    }
                                    bitmapUtils.display(uploadImgOne, "https://api.storefront.example" + txfilePath);
                                    startTimeText.setText(uploadTime);
                                } else if (PICTURE_FLAG == 2) {
                                    if (txfilePath == null) {
                                        txfilePath = "";
                                        submitFilePathTwo = "";
                                    } else {
                                        submitFilePathTwo = txfilePath;
                                    }
                                    // The third picture row becomes visible only after the second
                                    // picture has uploaded successfully.
                                    uploadImageLinearThree.setVisibility(View.VISIBLE);
                                    bitmapUtils.display(uploadImgTwo, "https://api.storefront.example" + txfilePath);
                                    endTimeText.setText(uploadTime);
                                } else {
                                    if (txfilePath == null) {
                                        txfilePath = "";
                                        submitFilePathThree = "";
                                    } else {
                                        submitFilePathThree = txfilePath;
                                    }
                                    bitmapUtils.display(uploadImgThree, "https://api.storefront.example" + txfilePath);
                                }
                            } else {
                                Toast.makeText(OrderFinishActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                            }
                            // The dialog closes whether or not the server accepted the file.
                            uploadDialog.dismiss();
                        }

                        @Override
                        public void onFailed(HttpException e, String s) {
                            uploadDialog.dismiss();
                            Toast.makeText(OrderFinishActivity.this, "网络连接超时", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (requestCode == REQ_CAMERA_CODE) {
                // The camera output is read back from filePath, which may have been restored after
                // recreation. It is decoded, then recompressed over the same file before upload.
                Bitmap bitmap = FileUtils.decodeSampledBitmapFromFile(filePath, OrderFinishActivity.this);
                File f = new File(filePath);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                    FileUtils.compressImg(bitmap, f, bos);
                    // The bitmap is freed once it has been written, since only the file is
                    // uploaded.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    uploadDialog.dismiss();
                    return;
                }
                String url = "https://api.storefront.example/common/upload";
                RequestParams params = new RequestParams();
                params.addBodyParameter("file", f);
                params.addBodyParameter("orderId", orderId);
                // As in the gallery branch, the slot number goes with the file so the server can
                // place it.
                params.addBodyParameter("number", String.valueOf(PICTURE_FLAG));
                HttpRequestClient.httpRequest("post", params, url, new HttpRequestClient.HttpCallBack() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ResponseEntity<Map<String, Object>>>() {
                        }.getType();
                        ResponseEntity<Map<String, Object>> responseEntity = gson.fromJson(responseInfo, type);
                        if (responseEntity.getStatus() == Constant.SUCCESS) {
                            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.lianicon);
                            bitmapUtils.configDefaultBitmapMaxSize(100, 100);
                            Map<String, Object> mapData = responseEntity.getData();
                            String txfilePath = mapData.get("uploadPath").toString();
                            String uploadTime = mapData.get("uploadTime").toString();
                            if (PICTURE_FLAG == 1) {
                                if (txfilePath == null) {
                                    txfilePath = "";
                                    submitFilePathOne = "";
                                } else {
                                    submitFilePathOne = txfilePath;
                                }
                                bitmapUtils.display(uploadImgOne, "https://api.storefront.example" + txfilePath);
                                startTimeText.setText(uploadTime);
                            } else if (PICTURE_FLAG == 2) {
                                if (txfilePath == null) {
                                    txfilePath = "";
                                    submitFilePathTwo = "";
                                } else {
                                    submitFilePathTwo = txfilePath;
                                }
                                uploadImageLinearThree.setVisibility(View.VISIBLE);
                                bitmapUtils.display(uploadImgTwo, "https://api.storefront.example" + txfilePath);
                                endTimeText.setText(uploadTime);
                            } else if (PICTURE_FLAG == 3) {
                                if (txfilePath == null) {
                                    txfilePath = "";
                                    submitFilePathThree = "";
                                } else {
                                    submitFilePathThree = txfilePath;
                                }
                                bitmapUtils.display(uploadImgThree, "https://api.storefront.example" + txfilePath);
                            }
                        } else {
                            Toast.makeText(OrderFinishActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                        }
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onFailed(HttpException e, String s) {
                        uploadDialog.dismiss();
                        Toast.makeText(OrderFinishActivity.this, "网络连接超时", Toast.LENGTH_LONG).show();
                    }
                });

            }
        } else {
            // Cancelled or failed picker and camera results only close the dialog; the slot state
            // stays as it was.
            uploadDialog.dismiss();
        }
    }

}
