/*
 * Shows the signed-in user's profile (name, account, position, points, invite code, avatar and
 * star rating) above a pull-to-refresh list of paged order comments, and lets the user change the
 * avatar or log out. userHttpData fetches one page of comments for the current page index and
 * fills the profile header only when that page is the first one. Pulling down resets the index and
 * replaces the list, and pulling up advances it and appends. Tapping the avatar opens a camera or
 * gallery chooser, and onActivityResult then downsizes the chosen image and uploads it. Logging
 * out clears stored preferences, stops the location service and returns to the login screen.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.adpter.OrderCommentAdapter;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;
import cn.melvotor.tianxiamendian.dialog.UploadDialog;
import cn.melvotor.tianxiamendian.entity.OrderComment;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.entity.User;
import cn.melvotor.tianxiamendian.entity.UserComment;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.service.LocationService;
import cn.melvotor.tianxiamendian.util.DialogUtil;
import cn.melvotor.tianxiamendian.util.FileUtils;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The click handler is the activity itself, and onClick dispatches on the view id set up in
 * initEvents.
 */
@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public class UserCenterActivity extends Activity implements View.OnClickListener {
    /** 个人中心 */

    private ImageView topleftImage;
    // These five images form the rating row, and userHttpData hides the ones above the user's star
    // count.
    private ImageView starOne, starTwo, starThree, starFour, starFive;
    private ImageView headImage;
    private TextView logOut;
    private TextView points;
    private TextView userName;
    private TextView topUsername;
    private TextView mobilephone;
    private TextView business;
    private TextView inviteCode;
    // Tapping this view opens TakeInActivity.
    private View moneyDetailLayout;
    private PullToRefreshListView pullToRefreshListView;
    private OrderCommentAdapter orderCommentAdapter;
    // This one list instance is shared with orderCommentAdapter and handed back to it after each
    // load, so clearing or appending here changes what the list shows.
    private List<OrderComment> orderComments = new ArrayList<OrderComment>();
    // This is the zero-based page index sent with each comment request, and page 0 is also the
    // only page whose response refreshes the profile header.
    private int page = 0;
    // These two request codes tell camera results from gallery results in onActivityResult.
    private int REQ_CAMERA_CODE = 1;
    private int PHOTO_PICKED_CODE = 2;
    // This holds the path of the file the camera app writes to, set just before the capture intent
    // is started and read back when the camera returns.
    private String filePath;
    // userHttpData sets this from shared preferences before each request, and the avatar upload
    // sends it as a parameter, so the upload depends on userHttpData having run first.
    private Integer userId;
    // One loader serves both the list adapter and the avatar, so the default-image and max-size
    // settings made before each avatar display also apply to what the adapter loads afterwards.
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_layout);
        bitmapUtils = new BitmapUtils(this);
        // The adapter must exist before the first request, because the request callback writes
        // into it.
        orderCommentAdapter = new OrderCommentAdapter(this, orderComments,
                bitmapUtils);
        // This restores the pending camera file path if the activity was recreated while the
        // camera app was in front.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        }
        // initEvents attaches click listeners to views that initViews looks up, so initViews must
        // run first.
        initViews();
        initEvents();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        pullToRefreshListView.setRefreshing(true);
        // This inflated view, with its looping progress animation, is the empty view shown while
        // no comments are loaded yet.
        View view = this.getLayoutInflater().inflate(
                R.layout.refresh_list_view, null);
        ImageView listProgressImage = (ImageView) view.findViewById(R.id.img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
                R.anim.login_progress_anim);
        listProgressImage.setAnimation(hyperspaceJumpAnimation);
        pullToRefreshListView.setEmptyView(view);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    /** 下拉刷新 */
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down restarts at page 0 and passes true so the callback clears
                        // the list before adding the new page.
                        page = 0;
                        userHttpData(true);
                    }

                    /** 上拉加载 */
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-up requests the next page and passes false so the results are
                        // appended, and on failure the callback steps the index back.
                        page = page + 1;
                        userHttpData(false);
                    }

                });
        // BOTH enables the pull-down header and the pull-up footer, which have their own label
        // sets below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) selects only the header's labels, and the proxy at the next call, (false,
        // true), selects only the footer's.
        ILoadingLayout headerLayout = pullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        headerLayout.setPullLabel("下拉刷新。。");
        headerLayout.setRefreshingLabel("努力加载中。。");
        headerLayout.setReleaseLabel("放开以刷新。。");
        ILoadingLayout footerLayout = pullToRefreshListView
                .getLoadingLayoutProxy(false, true);
        footerLayout.setPullLabel("上拉刷新。。");
        footerLayout.setRefreshingLabel("努力加载中。。");
        footerLayout.setReleaseLabel("放开以刷新。。");
        pullToRefreshListView.setAdapter(orderCommentAdapter);
        // This initial load uses the same refresh path as a pull-down, with page still 0, so the
        // header and the first page are filled.
        userHttpData(true);
    }

    private void initViews() {
        topleftImage = (ImageView) findViewById(R.id.topleft);
        starOne = (ImageView) findViewById(R.id.starOne);
        starTwo = (ImageView) findViewById(R.id.starTwo);
        starThree = (ImageView) findViewById(R.id.starThree);
        starFour = (ImageView) findViewById(R.id.starFour);
        starFive = (ImageView) findViewById(R.id.starFive);
        headImage = (ImageView) findViewById(R.id.headImage);
        logOut = (TextView) findViewById(R.id.logOut);
        points = (TextView) findViewById(R.id.points);
        userName = (TextView) findViewById(R.id.userName);
        mobilephone = (TextView) findViewById(R.id.mobilephone);
        business = (TextView) findViewById(R.id.business);
        topUsername = (TextView) findViewById(R.id.topUsername);
        inviteCode = (TextView) findViewById(R.id.inviteCode);
        moneyDetailLayout = findViewById(R.id.moneyDetailLayout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera path is saved only when a capture has been started, so that onCreate can
        // restore it.
        if (filePath != null) {
            outState.putString("filePath", filePath);
        }
        super.onSaveInstanceState(outState);
    }

    // This fetches comment page `page` for the stored user id. flag true means replace the list
    // and false means append. Both the success path and the failure path end the pull-to-refresh
    // spinner.
    @SuppressWarnings("serial")
    private void userHttpData(final boolean flag) {
        SharedPreferencesUtil sharedPreUtil = SharedPreferencesUtil
                .getInstance();
        // The user id is reread from preferences on every call, and the avatar upload later reuses
        // the value stored here.
        userId = sharedPreUtil.getSharpUserId(this);
        String url = "https://api.shop.example/order/userComment?userId=" + userId + "&page=" + page;
        HttpRequestClient.httpRequest("get", null, url,
                new HttpRequestClient.HttpCallBack() {

                    @Override
                    public void onSuccess(String responseInfo) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type
                        // ResponseEntity<UserComment>, so Gson can build the nested payload and
                        // not just raw maps.
                        Type type = new TypeToken<ResponseEntity<UserComment>>() {
                        }.getType();
                        ResponseEntity<UserComment> responseEntity = gson
                                .fromJson(responseInfo,
                                        type);
                        if (responseEntity.getStatus() == Constant.SUCCESS) {
                            User user = responseEntity.getData()
                                    .getUser();
                            // Only the first page refreshes the profile header, so appending page
                            // 3, for example, leaves the header untouched.
                            if (page < 1) {
                                if (user != null) {
                                    userName.setText(user.getName());
                                    topUsername.setText(user.getName());
                                    mobilephone.setText(user.getAccount());
                                    business.setText(user.getPosition());
                                    points.setText(user.getPoints()
                                            .toString());
                                    inviteCode.setText(user.getCode());
                                    // The server returns a relative avatar path, which is prefixed
                                    // with the API host, and a null path falls back to the bundled
                                    // icon.
                                    if (user.getHead() != null) {
                                        bitmapUtils
                                                .configDefaultLoadFailedImage(R.mipmap.lianicon);
                                        bitmapUtils
                                                .configDefaultLoadingImage(R.mipmap.lianicon);
                                        // The loader is configured right before display, so these
                                        // settings hold for this avatar request and for any later
                                        // loads through the same instance.
                                        bitmapUtils
                                                .configDefaultBitmapMaxSize(
                                                        100,
                                                        100);
                                        bitmapUtils.display(
                                                headImage,
                                                "https://api.shop.example"
                                                        + user.getHead());
                                    } else {
                                        headImage
                                                .setImageResource(R.mipmap.lianicon);
                                    }
                                    // Each case hides the stars above the count: star 3, for
                                    // example, hides stars four and five. Values of 5 or more, and
                                    // negative values, fall to default and leave all stars as they
                                    // are. Because visibility is only ever set to INVISIBLE here,
                                    // stars hidden by an earlier response stay hidden after a
                                    // later one.
                                    switch (user.getStar()) {
                                        case 0:
                                            starFive.setVisibility(View.INVISIBLE);
                                            starFour.setVisibility(View.INVISIBLE);
                                            starThree
                                                    .setVisibility(View.INVISIBLE);
                                            starTwo.setVisibility(View.INVISIBLE);
                                            starOne.setVisibility(View.INVISIBLE);
                                            break;
                                        case 1:
                                            starFive.setVisibility(View.INVISIBLE);
                                            starFour.setVisibility(View.INVISIBLE);
                                            starThree
                                                    .setVisibility(View.INVISIBLE);
                                            starTwo.setVisibility(View.INVISIBLE);
                                            break;
                                        case 2:
                                            starFive.setVisibility(View.INVISIBLE);
                                            starFour.setVisibility(View.INVISIBLE);
                                            starThree
                                                    .setVisibility(View.INVISIBLE);
                                            break;
                                        case 3:
                                            starFive.setVisibility(View.INVISIBLE);
                                            starFour.setVisibility(View.INVISIBLE);
                                            break;
                                        case 4:
                                            starFive.setVisibility(View.INVISIBLE);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    Toast.makeText(UserCenterActivity.this,
                                            "个人信息异常", Toast.LENGTH_LONG).show();
                                }
                            }

                            // A refresh clears the old rows before adding the new ones, while a
                            // load-more keeps them, so page 0 replaces and page n>0 extends the
                            // list.
                            if (flag) {
                                orderComments.clear();
                            }
                            orderComments.addAll(responseEntity.getData()
                                    .getCommentList());
                            // The adapter gets the same shared list again and is then told to
                            // redraw.
                            orderCommentAdapter
                                    .setOrderCommentList(orderComments);
                            orderCommentAdapter.notifyDataSetChanged();
                            pullToRefreshListView.onRefreshComplete();
                            // Only a successful but empty result swaps the loading animation for a
                            // "no comments" view, so a failed first load leaves the spinner view
                            // as the empty view.
                            if (orderComments.size() == 0) {
                                View nodataView = getLayoutInflater().inflate(
                                        R.layout.list_nodata_layout, null);
                                TextView nodatatxt = (TextView) nodataView
                                        .findViewById(R.id.nodata);
                                nodatatxt.setText("暂无评论");
                                pullToRefreshListView
                                        .setEmptyView(nodataView);
                            }
                        } else {
                            // On a server-side error status, a failed load-more steps the page
                            // index back, so the next pull-up asks for the same page again. For
                            // example, page 2 failing returns the index to 1, and the next pull-up
                            // requests 2.
                            pullToRefreshListView.onRefreshComplete();
                            if (!flag) page--;
                            Toast.makeText(UserCenterActivity.this,
                                    responseEntity.getDetail(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailed(HttpException e, String s) {
                        pullToRefreshListView.onRefreshComplete();
                        // A network failure rolls the page back just like a server error, while a
                        // failed refresh leaves page at 0.
                        if (!flag) page--;
                        Toast.makeText(UserCenterActivity.this, s, Toast.LENGTH_LONG).show();
                    }

                });
    }

    // These are the four clickable views, all routed to onClick below.
    private void initEvents() {
        headImage.setOnClickListener(this);
        logOut.setOnClickListener(this);
        topleftImage.setOnClickListener(this);
        moneyDetailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back image opens the workplatform screen and finishes this activity, so it is
            // not left on the back stack.
            case R.id.topleft:
                startActivity(new Intent(this, WorkplatformActivity.class));
                finish();
                break;
            case R.id.headImage:
                // The action sheet's item order fixes the positions tested in its listener: 0
                // takes a photo and 1 picks from the gallery.
                String[] items = new String[]{"进行拍照", "从相册选择"};
                final ActionSheetDialog photoDialog = new ActionSheetDialog(
                        this, items, null);
                photoDialog.show();
                photoDialog
                        .setOnOperItemClickL(new OnOperItemClickL() {
                            @Override
                            public void onOperItemClick(
                                    AdapterView<?> parent,
                                    View itemView, int position, long id) {
                                Intent intent = new Intent();
                                switch (position) {
                                    case 0:
                                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes its full-size image to a new file, and
                                        // its path is stored in filePath before launching, because
                                        // onActivityResult reads the image back from that path.
                                        File fileTemp = FileUtils
                                                .initANewFile();
                                        filePath = fileTemp.getPath();
                                        intent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(fileTemp));
                                        startActivityForResult(intent,
                                                REQ_CAMERA_CODE);
                                        break;
                                    case 1:
                                        intent.setType("image/*");
                                        // Below KitKat, the picker uses GET_CONTENT, and from
                                        // KitKat on, PICK, and both are limited to images by the
                                        // type set above.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // below KITKAT
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                        } else { // KITKAT and above
                                            intent.setAction(Intent.ACTION_PICK);
                                        }
                                        startActivityForResult(intent,
                                                PHOTO_PICKED_CODE);
                                        break;
                                    default:
                                        break;
                                }
                                // The sheet is dismissed after any item click, including positions
                                // that start nothing.
                                photoDialog.dismiss();
                            }
                        });
                break;
            case R.id.moneyDetailLayout:
                startActivity(new Intent(this, TakeInActivity.class));
                break;
            // The progress dialog stays up for the logout request, and each callback path
            // dismisses it once.
            case R.id.logOut:
                final QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog
                        .createDialog(this, "正在退出...");
                // DialogUtil sizes and positions the dialog against this window, with 0.45F passed
                // as its size argument.
                DialogUtil.deployDialog(quoteSubmitDialog, UserCenterActivity.this,
                        getWindowManager(), 0.45F);
                quoteSubmitDialog.show();
                String url = "https://api.shop.example/user/loginOut";
                HttpRequestClient.httpRequest("get", null, url,
                        new HttpRequestClient.HttpCallBack() {

                            @Override
                            public void onSuccess(String responseInfo) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ResponseEntity<Object>>() {
                                }.getType();
                                ResponseEntity<Object> responseEntity = gson
                                        .fromJson(responseInfo,
                                                type);
                                // Only a successful logout clears stored preferences, stops
                                // LocationService and moves to the login screen, while any other
                                // status keeps the user here and shows the server's detail text.
                                if (responseEntity.getStatus() == Constant.SUCCESS) {
                                    SharedPreferencesUtil sharedPreUtil = SharedPreferencesUtil
                                            .getInstance();
                                    sharedPreUtil.clearData(UserCenterActivity.this);
                                    stopService(new Intent(UserCenterActivity.this,
                                            LocationService.class));
                                    startActivity(new Intent(
                                            UserCenterActivity.this,
                                            LoginActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(UserCenterActivity.this,
                                            responseEntity.getDetail(),
                                            Toast.LENGTH_LONG).show();
                                }
                                // The dialog is dismissed after either branch, including after
                                // finish() has been called.
                                quoteSubmitDialog.dismiss();
                            }

                            @Override
                            public void onFailed(HttpException e, String s) {
                                Toast.makeText(UserCenterActivity.this,
                                        s.toString(), Toast.LENGTH_LONG)
                                        .show();
                                quoteSubmitDialog.dismiss();
                            }

                        });
                break;
        }
    }

    // This handles the camera and gallery results: it downsizes the image, writes it to a file,
    // uploads it with the user id, and on success shows the returned avatar path. The upload
    // dialog stays visible until the upload callback, an early file error or a cancelled result
    // dismisses it.
    @SuppressWarnings({"deprecation"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is created for every result but shown only under the next condition.
        final UploadDialog uploadDialog = UploadDialog
                .createDialog(UserCenterActivity.this);
        DialogUtil.deployDialog(uploadDialog, UserCenterActivity.this,
                getWindowManager(), 0.45F);
        // && binds tighter than ||, so the dialog shows for any camera result, but for a gallery
        // result only when data is non-null.
        if (requestCode == REQ_CAMERA_CODE || requestCode == PHOTO_PICKED_CODE && data != null) {
            uploadDialog.show();
        }
        // Any result other than RESULT_OK, such as the user cancelling, goes to the final branch
        // and dismisses the dialog.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_PICKED_CODE) {
                if (data != null) {
                    Uri uri = data.getData();
                    File commpressFile = null;
                    try {
                        BitmapFactory.Options bfoptions = new BitmapFactory.Options();
                        // A sample size of 2 decodes at half the width and half the height, so a
                        // 4000x3000 photo becomes a 2000x1500 bitmap.
                        bfoptions.inSampleSize = 2;
                        InputStream in = getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(
                                in,
                                null, bfoptions);
                        in.close();
                        // The downsized copy goes to the app cache with a random UUID name, so
                        // each pick gets its own file, and the create call runs only if that name
                        // somehow exists already.
                        commpressFile = new File(getCacheDir()
                                + File.separator + UUID.randomUUID().toString() + ".jpeg");
                        if (!commpressFile.exists()) {
                            commpressFile.createNewFile();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(commpressFile));
                        // FileUtils.compressImg writes the bitmap through bos into commpressFile,
                        // and any file or IO error dismisses the dialog and skips the upload.
                        FileUtils.compressImg(bitmap, commpressFile, bos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        uploadDialog.dismiss();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        uploadDialog.dismiss();
                        return;
                    }
                    String url = "https://api.shop.example/common/upload";
                    RequestParams params = new RequestParams();
                    // The multipart upload sends the image as "file" together with the user id
                    // taken from the last userHttpData call.
                    params.addBodyParameter("file", commpressFile);
                    params.addBodyParameter("userId", userId.toString());
                    HttpRequestClient.httpRequest("post", params, url,
                            new HttpRequestClient.HttpCallBack() {

                                @Override
                                public void onSuccess(String responseInfo) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ResponseEntity<String>>() {
                                    }.getType();
                                    ResponseEntity<String> responseEntity = gson
                                            .fromJson(responseInfo,
                                                    type);
                                    if (responseEntity.getStatus() == Constant.SUCCESS) {
                                        bitmapUtils
                                                .configDefaultLoadFailedImage(R.mipmap.lianicon);
                                        bitmapUtils
                                                .configDefaultLoadingImage(R.mipmap.lianicon);
                                        bitmapUtils
                                                .configDefaultBitmapMaxSize(
                                                        100, 100);
                                        // The upload responds with the new relative avatar path,
                                        // which is joined to the API host the same way as the
                                        // profile avatar.
                                        String txfilePath = responseEntity.getData();
                                        bitmapUtils
                                                .display(headImage,
                                                        "https://api.shop.example"
                                                                + txfilePath);
                                    } else {
                                        Toast.makeText(
                                                UserCenterActivity.this,
                                                responseEntity.getDetail(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                    // The dialog is dismissed whether or not the server reports
                                    // success.
                                    uploadDialog.dismiss();
                                }

                                @Override
                                public void onFailed(HttpException e, String s) {
                                    uploadDialog.dismiss();
                                    Toast.makeText(
                                            UserCenterActivity.this, s,
                                            Toast.LENGTH_LONG).show();
                                }

                            });
                }
            } else {
                if (requestCode == REQ_CAMERA_CODE) {
                    // The camera image is decoded from filePath before the FileOutputStream below
                    // truncates that same file, so the compressed bitmap then replaces the
                    // original photo in place.
                    Bitmap bitmap = FileUtils.decodeSampledBitmapFromFile(
                            filePath, this);
                    File cameraFile = new File(filePath);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(cameraFile));
                        // Unlike the gallery branch, only FileNotFoundException is caught here.
                        FileUtils.compressImg(bitmap, cameraFile, bos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        uploadDialog.dismiss();
                        return;
                    }
                    String url = "https://api.shop.example/common/upload";
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("file", cameraFile);
                    params.addBodyParameter("userId", userId.toString());
                    HttpRequestClient.httpRequest("post", params, url,
                            new HttpRequestClient.HttpCallBack() {

                                @Override
                                public void onSuccess(String responseInfo) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ResponseEntity<String>>() {
                                    }.getType();
                                    ResponseEntity<String> responseEntity = gson
                                            .fromJson(responseInfo,
                                                    type);
                                    if (responseEntity.getStatus() == Constant.SUCCESS) {
                                        bitmapUtils
                                                .configDefaultLoadingImage(R.mipmap.lianicon);
                                        bitmapUtils
                                                .configDefaultLoadFailedImage(R.mipmap.lianicon);
                                        bitmapUtils
                                                .configDefaultBitmapMaxSize(
                                                        100, 100);
                                        String txfilePath = responseEntity.getData();
                                        // A null path is turned into an empty string, so the
                                        // display call receives the bare host instead of the text
                                        // "null".
                                        if (txfilePath == null) {
                                            txfilePath = "";
                                        }
                                        bitmapUtils
                                                .display(headImage,
                                                        "https://api.shop.example"
                                                                + txfilePath);
                                    } else {
                                        Toast.makeText(
                                                UserCenterActivity.this,
                                                responseEntity.getDetail(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                    uploadDialog.dismiss();
                                }

                                @Override
                                public void onFailed(HttpException e, String s) {
                                    uploadDialog.dismiss();
                                    Toast.makeText(
                                            UserCenterActivity.this, s,
                                            Toast.LENGTH_LONG).show();
                                }

                            });
                }
            }
        } else {
            // This branch covers every non-OK result, closing the dialog that may have been shown
            // above for a camera result or for a gallery result with data.
            uploadDialog.dismiss();
        }
    }
}
