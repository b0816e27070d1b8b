/*
 * Runs a feedback screen where the user picks a question type, writes a description of at most 500
 * characters, enters an email address and attaches pictures from the gallery or camera, with the
 * grid and gallery limited to three. On submit, the app log folder is zipped, the form is checked,
 * and a valid form is sent with the zip and the picture paths through HelpPresenter.uploadLog. The
 * result comes back in updataView under the content_linear id. When a band name is stored, band
 * log files are also fetched on a pool thread and the first one is posted, or a SYNC_DEVICE_LOG
 * event is fired when none exist. The adapter's LocalMedia list and imagePath stay index for
 * index, which the preview-delete receiver and saved state rely on.
 */
package com.zensatix.common.manage.advise;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.HelpPresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.fendalog.FDUploadLog;
import com.zensatix.common.fendalog.entity.BandFileUrlBean;
import com.zensatix.common.manage.advise.adapter.GridImageAdapter;
import com.zensatix.common.manage.advise.utils.FullyGridLayoutManager;
import com.zensatix.common.manage.advise.utils.GlideEngine;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.view.LoadDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.broadcast.BroadcastAction;
import com.luck.picture.lib.broadcast.BroadcastManager;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.PictureCacheManager;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.tools.ScreenUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Feedback form built on BaseActivity, which delivers view clicks to onClick and presenter results
 * to updataView.
 */
public class AdviseActivity extends BaseActivity {
    private static final String TAG = "AdviseActivity";
    /**
     * Storage read, storage write and camera are asked for on every open; requestPermission skips
     * those already granted.
     */
    public static String[] permission1 = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private EditText question_et, tel_et;
    private TextView question_counts_tv;
    private Button submit_bt;
    private HelpPresenter helpPresenter;
    /**
     * Upload paths for the attached pictures, at the same indices as the adapter's LocalMedia
     * list: compressed paths after a gallery pick, real paths after a camera shot.
     */
    private List<String> imagePath = new ArrayList<>();
    /**
     * Band log entries found by synDeviceLog; the pool thread replaces this list.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();
    /**
     * Added to the description length for the counter; it stays 0 here, so the counter shows the
     * plain length.
     */
    private int num = 0;
    /**
     * Character cap enforced by the description watcher; the counter text repeats the same 500 as
     * a literal.
     */
    private int maxLen = 500;
    private String username;
    /**
     * Band MAC read once in onCreate; upload replaces an empty value with an all-FF address and
     * keeps it in the field.
     */
    private String bleMAC;
    /**
     * Set only in upload, from the stored band name; onClick syncs device logs only when it is
     * non-empty.
     */
    private String bleName;
    /**
     * Product id sent with the upload, derived from the band name or taken from AppConfig.PID when
     * no name is stored.
     */
    private String PID;
    private String userId;
    private UserPresenter userPresenter;
    /**
     * Holds the label of the checked radio button and is sent as the first line of the uploaded
     * content.
     */
    private String question_type = ""; //描述问题的类型
    private UserInfo userInfo;
    private ImageView back_iv;

    /**
     * Selection cap given to the adapter; the gallery picker passes the same 3 as a literal.
     */
    private final int maxSelectNum = 3;
    private GridImageAdapter mAdapter;
    /**
     * Pictures shown in the grid: replaced by a gallery result, appended to by a camera result,
     * and restored from saved state.
     */
    private List<LocalMedia> selectList;
    private RecyclerView mRecyclerView;
    /**
     * Picture source popup; non-null only while shown, because closePopupWindow clears it after
     * dismissing.
     */
    private PopupWindow pop;
    /**
     * App-specific external files directory, used as the base of the log zip path.
     */
    private String mPath;
    private String IMAGE_FILE_NAME = "questionIMG";
    private RadioGroup radioGroup;
    private PictureParameterStyle mPictureParameterStyle;
    private PictureSelectorUIStyle mSelectorUIStyle;
    /**
     * Both the camera and gallery pickers are opened for images only.
     */
    private final int chooseMode = PictureMimeType.ofImage();
    private final int animationMode = -1;

    /**
     * Reads the band MAC, user id and user info before any view is built. The display name is the
     * user's name, or the user's number when that name is empty, or the stored account when there
     * is no user info. initView must run before the saved-state restore because it creates
     * mAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advise);
        bleMAC = SharedPreferencesBle.getSharedStringData(getContext(), SharedPreferencesBle.BLE_MAC);
        mPath = AppConfig.mContext.getExternalFilesDir("").getPath();
        userId = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ID);
        userPresenter = new UserPresenter(this, this);
        userInfo = userPresenter.getUserInfo();

        if (userPresenter != null) {
            if (userInfo != null) {
                username = CommonUtils.isEmtype(userInfo.getUserName()) ? userInfo.getNumber() : userInfo.getUserName();
            } else {
                username = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT);
            }
        } else {
            username = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT);
        }

        initView();

        initAction();


        // The keys "selectorList" and "imagePath" must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            // The selection and its paths are restored together so the two lists stay aligned for
            // deletions.
            selectList = savedInstanceState.getParcelableArrayList("selectorList");
            imagePath = savedInstanceState.getStringArrayList("imagePath");
            mAdapter.setList(selectList);
        }

        requestPermission(permission1);

        initData();
    }

    /**
     * Collects the permissions that are not yet granted and does nothing when none remain. If the
     * stored first-request flag is already false and none of the three would show a rationale, a
     * dialog sends the user to enable them by hand. Otherwise the flag is cleared, an explanation
     * dialog is shown and only the missing permissions are requested. Example: with storage
     * granted and camera denied, only CAMERA is requested.
     */
    private void requestPermission(String[] permission1) {
        List<String> pList = new ArrayList<>();
        for (String permission : permission1) {
            if (permission != null && !PermissionsUtils.checkSelfPermission(permission)) {
                pList.add(permission);
            }
        }
        if (!pList.isEmpty()) {
            // Defaults to true, so the first call on a device always takes the request branch.
            boolean isFirstStorage = SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true);
            if (!isFirstStorage && !PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                //不是第一次申请，且不再弹出系统授权框，提示用户去开启权限
                PermissionsUtils.showPermissionDialog(this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
            } else {
                SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                PermissionsDialog.show(this, getString(R.string.welcome_2_4) + "\n"
                        + getString(R.string.welcome_2_5) + "\n"
                        + getString(R.string.welcome_2_2) + "\n"
                        + getString(R.string.welcome_2_3));
                PermissionsUtils.requestPermissions(this, pList.toArray(new String[pList.size()]));
            }
        }
    }

    /**
     * Subscribes this screen to SYNC_DEVICE_LOG, which synDeviceLog fires when no band log exists;
     * onDestroy removes the listener.
     */
    private void initAction() {
        BleEventImp[] events = new BleEventImp[]{
                BaseBleEvent.SYNC_DEVICE_LOG
        };
        BlePropertyObservable.getInstance().addListener(this, events);
    }

    /**
     * Wires the title, buttons, question type group and the four-column picture grid, and
     * registers the preview-delete receiver that onDestroy unregisters.
     */
    private void initView() {
        initTitleBar(R.string.mine_question_advise);
        back_iv = findViewById(R.id.advise_back_iv);
        back_iv.setOnClickListener(this);

        submit_bt = (Button) findViewById(R.id.advise_submit_bt);
        submit_bt.setOnClickListener(this);

        question_counts_tv = (TextView) findViewById(R.id.advise_question_describe_count);

        tel_et = (EditText) findViewById(R.id.advise_tel);
        question_et = (EditText) findViewById(R.id.question_describe_et);

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reads the label of the newly checked button into question_type, which upload
                // puts before the description.
                RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                question_type = radioButton.getText().toString();
            }
        });
        helpPresenter = new HelpPresenter(this, this);

        // Four columns, matching the four-column decoration with 8dp spacing below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        // The add tile calls onAddPicClickListener, which hides the keyboard and opens the picture
        // source popup.
        mAdapter = new GridImageAdapter(getContext(), onAddPicClickListener);
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        // Tapping a picture opens the library's external preview at that position; only the mime
        // type matched by case 1 is handled, and other types do nothing.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                switch (mimeType) {
                    case 1:
                        // 预览图片
                        PictureSelector.create(AdviseActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(-1)
                                .isNotPreviewDownload(false)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);
                        break;
                }
            }
        });
        // Deletions made in that preview come back as this broadcast and are applied by
        // broadcastReceiver.
        BroadcastManager.getInstance(getContext())
                .registerReceiver(broadcastReceiver, BroadcastAction.ACTION_DELETE_PREVIEW_POSITION);
        mPictureParameterStyle = getWeChatStyle();
        // New-style UI given to the gallery picker in showPopView.
        mSelectorUIStyle = PictureSelectorUIStyle.ofNewStyle();
    }

    /**
     * 初始化问题描述区域
     */
    private void initData() {
        question_et.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        question_et.setSingleLine(false);
        question_et.setHorizontallyScrolling(false);
        // Keeps the counter up to date and trims any text beyond maxLen, removing the overflow
        // from just before the cursor.
        question_et.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With num at 0 the counter reads, for example, 120/500 for 120 characters.
                int number = num + editable.length();
                question_counts_tv.setText(number + "/500");

                Editable editable1 = question_et.getText();
                int len = editable1.length();

                // Example: 497 characters plus 6 pasted with the cursor ending at 300 gives len
                // 503 and overflow 3; cut is 300, so characters 297 to 299, the end of the paste,
                // are removed and the cursor moves to 297. If the cursor were at 2, below the
                // overflow, cut is len and the last 3 characters go. setText runs this watcher
                // again at length 500, which trims nothing.
                if (len > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(editable1);
                    String str = editable1.toString();
                    //截取新字符串
                    // The overflow is cut just before the cursor, where the new text went.
                    int cut = selEndIndex >= len - maxLen ? selEndIndex : len;
                    String newStr = str.substring(0, cut - (len - maxLen)) + str.substring(cut);
                    // setText installs a new Editable, so it is fetched again before the cursor is
                    // placed.
                    question_et.setText(newStr);
                    editable1 = question_et.getText();
                    selEndIndex = cut - (len - maxLen);
                    //设置新光标所在的位置
                    Selection.setSelection(editable1, selEndIndex);
                    Toast.makeText(AdviseActivity.this, AppConfig.mContext.getResources().getString(R.string.advise_world_num), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Zips the LogData folder under the log base path into the app files directory, then checks
     * and posts the form. A zip failure is only printed, and posting still goes on.
     */
    private void initLog() {

        // The zip is rebuilt on every submit attempt, including one that then fails the form
        // checks.
        String logZipPath = FDUploadLog.getInstance().mBasePath + "/LogData/";
        try {
            ZipUtil.ZipFolder(logZipPath, mPath + "HealthZone_appLog.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        postMessage(question_et.getText().toString().trim(), tel_et.getText().toString().trim(), imagePath, radioGroup.getCheckedRadioButtonId());
    }


    /**
     * Back closes the screen; submit is guarded against fast double taps. Device logs are synced
     * only once bleName is set, which upload does after the form has passed its checks.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.advise_submit_bt) {
            if (!CommonUtils.isFastDoubleClick()) {
                initLog();
                if (!TextUtils.isEmpty(bleName)) {
                    //做判断后上传数据
                    synDeviceLog(this);
                }
            }
        }
    }

    /**
     * Checks in order: a question type must be checked (-1 means none), the description and
     * contact must be non-empty, and the contact must pass checkEmail. The first failure shows its
     * toast and returns, so a phone number as contact gets the format toast. Only a passing form
     * reaches upload, always with isPostEmail true.
     */
    public void postMessage(String contentDesc, String contactInfo, List<String> imageDataArray, int checkId) {

        Log.e(TAG, "postMessage: contentDesc--->" + contentDesc);
        Log.e(TAG, "postMessage: contactInfo--->" + contactInfo);
        if (imageDataArray != null && imageDataArray.size() > 0) {
            Log.e(TAG, "postMessage: imageDataArray--->" + imageDataArray.size());

        } else {
            Log.e(TAG, "postMessage: imageDataArray null");

        }
        Log.e(TAG, "postMessage: checked--->" + checkId);

        if (checkId == -1) {
            Toast.makeText(getContext(), AppConfig.mContext.getResources().getString(R.string.toast_select_question), Toast.LENGTH_SHORT).show();
            return;
        }

        if (contentDesc == null || "".equals(contentDesc)) {
            Toast.makeText(getContext(), AppConfig.mContext.getResources().getString(R.string.toast_input_advise), Toast.LENGTH_SHORT).show();
            return;
        }
        if (contactInfo == null || "".equals(contactInfo)) {
            Toast.makeText(getContext(), AppConfig.mContext.getResources().getString(R.string.toast_input_phones), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean checkEmail = checkEmail(contactInfo);
        if (checkEmail) {
            Log.i(TAG, "postMessage: post...");
            upload(contentDesc, contactInfo, imageDataArray, true);
        } else {
            Toast.makeText(getContext(), AppConfig.mContext.getResources().getString(R.string.toast_check_format), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the loading dialog that updataView dismisses. The content sent is the question type, a
     * newline, then the description, and the contact fills two parameters. A non-empty list uses
     * the overload that takes the image list; an empty list uses the one without it.
     */
    private void upload(String contentDesc, String contactInfo, List<String> imagePaths, boolean isPostEmail) {
        LoadDialog.show(AdviseActivity.this);
        bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        if (!TextUtils.isEmpty(bleName)) {
            PID = BaseUtils.getPIDFromBleName(bleName);
        } else PID = AppConfig.PID;

        // A band MAC is always sent; the replacement stays in the field for later submits.
        if (TextUtils.isEmpty(bleMAC)) {
            bleMAC = "FF:FF:FF:FF:FF:FF";
        }

        //选择或拍摄图片之后
        File file = new File(mPath + "HealthZone_appLog.zip");
        if (imagePaths != null && imagePaths.size() > 0 && isPostEmail) {
            helpPresenter.uploadLog(R.id.content_linear, PID, bleMAC, username, question_type + "\n" + contentDesc, contactInfo, contactInfo, imagePath, file, null);
        }
        if (imagePaths != null && imagePaths.size() == 0 && isPostEmail) {
            helpPresenter.uploadLog(R.id.content_linear, PID, bleMAC, username, question_type + "\n" + contentDesc, contactInfo, contactInfo, file, null);
        }
    }

    /**
     * Runs on the shared HTTP pool: registers this screen as the log listener, reads band log
     * entries from the two band file paths and posts only the first one. With no entries it fires
     * SYNC_DEVICE_LOG itself, which this screen receives through the listener added in initAction.
     */
    public void synDeviceLog(final Context context) {
        // Cleared on the calling thread; the pool task then assigns the list it reads.
        mBandUrlList.clear();
        //获取日志路径
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            FDUploadLog.getInstance().setLogListener(AdviseActivity.this);
            mBandUrlList = FDUploadLog.getInstance().getBandLog(context,
                    FDUploadLog.getInstance().bandfilePath_1, FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e(TAG, "获取设备文件长度：" + mBandUrlList.size());
            if (mBandUrlList.size() > 0) {
                FDUploadLog.getInstance().postBandLogFile(context, mBandUrlList.get(0));
            } else {
                //没有设备日志，直接发出同步完成事件
                BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.SYNC_DEVICE_LOG, null);
            }
        });
    }


    /**
     * Every callback dismisses the loading dialog, but only content_linear, the id that upload
     * passes, is handled. Code 1 queues the success toast and the image folder deletion on the
     * handler and finishes the screen. Any other code queues the failure toast and keeps the form
     * for another try.
     */
    @Override
    public void updataView(int viewId, long code, BaseInfo data, Collection<? extends BaseInfo> datas, Object... obj) {
        super.updataView(viewId, code, data, datas, obj);
        LoadDialog.dismiss(this);
        if (viewId == R.id.content_linear) {
            Log.i(TAG, "updataView: code-->" + code);
            if (code == 1) {
                handler.sendEmptyMessage(1);
                finish();
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Created in a field initializer on the main thread, so its toasts run there. A what of 1
     * shows success and deletes the compressed image folder; a what of 0 shows failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(AdviseActivity.this, AppConfig.mContext.getResources().getString(R.string.toast_upload_success), Toast.LENGTH_SHORT).show();
                deleteDirWihtFile(setPath());
            } else if (msg.what == 0) {
                Toast.makeText(AdviseActivity.this, AppConfig.mContext.getResources().getString(R.string.toast_upload_failure2), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Hides the soft keyboard from the focused view, if any, then opens the picture source popup.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            showPopView();
        }
    };

    /**
     * Shows a bottom popup 50 pixels above the screen edge with camera, gallery and cancel
     * buttons, and dims the screen to half alpha until dismiss restores it. The popup is not
     * focusable and ignores outside touches, and dispatchTouchEvent drops touches to the screen
     * while it shows, so one of its buttons must close it.
     */
    private void showPopView() {
        View popupView = LayoutInflater.from(AdviseActivity.this).inflate(R.layout.dialog_advise_select_picture, null);
        Button buttonTakePhoto = (Button) popupView.findViewById(R.id.btn_take_photo);
        Button buttonPickPhoto = (Button) popupView.findViewById(R.id.btn_pick_photo);
        Button buttonCancel = (Button) popupView.findViewById(R.id.btn_cancel);

        pop = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop.setOutsideTouchable(false);
        pop.setTouchable(true);
        pop.setFocusable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

        });
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);

        // Each button ends by closing the popup; for cancel the second close does nothing because
        // pop is already null.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_take_photo) {
                    // 单独拍照
                    PictureSelector.create(AdviseActivity.this)
                            .openCamera(chooseMode)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .setCameraImageFormat(".jpeg")
                            .forResult(909);
                } else if (id == R.id.btn_pick_photo) {

                    // The gallery result comes back under 188. The current grid is passed as the
                    // preselection, so the result holds the whole new selection and replaces the
                    // list. Pictures are compressed into the setPath folder.
                    PictureSelector.create(AdviseActivity.this)
                            .openGallery(chooseMode)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .theme(R.style.picture_WeChat_style)
                            .isUseCustomCamera(false)
                            .setPictureUIStyle(mSelectorUIStyle)
                            .isWeChatStyle(true)
                            .isPageStrategy(false)
                            .setRecyclerAnimationMode(animationMode)
                            .isMaxSelectEnabledMask(true)
                            .maxSelectNum(3)
                            .minSelectNum(0)
                            .imageSpanCount(4)
                            .isReturnEmpty(true)
                            .setRequestedOrientation(-1)
                            .isOriginalImageControl(true)
                            .isDisplayOriginalSize(true)
                            .isEditorImage(false)
                            .selectionMode(2)
                            .isPreviewImage(true)
                            .isCamera(false)
                            .isZoomAnim(true)
                            .setCameraImageFormat(".jpeg")
                            .isEnableCrop(false)
                            .isCompress(true)
                            .isGif(false)
                            .selectionData(mAdapter.getData())
                            .minimumCompressSize(50)
                            .compressSavePath(setPath())
                            .forResult(188);
                } else if (id == R.id.btn_cancel) {
                    closePopupWindow();
                }
                closePopupWindow();
            }
        };
        buttonCancel.setOnClickListener(l);
        buttonPickPhoto.setOnClickListener(l);
        buttonTakePhoto.setOnClickListener(l);
    }


    /**
     * Returns false for every touch while the popup shows, so the form cannot be edited until it
     * closes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pop != null && pop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 关闭popupWindow
     */
    public void closePopupWindow() {
        // Clearing pop lets dispatchTouchEvent pass touches again and turns repeated calls into
        // no-ops.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * Only successful results are handled. 188, the gallery, replaces the selection; 909, the
     * camera, appends its shots and creates the list if none exists yet. Both keep imagePath
     * aligned with the list given to the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                selectList = PictureSelector.obtainMultipleResult(data);
                // Gallery pictures are uploaded from their compressed copies.
                imagePath = selectList.stream().map(LocalMedia::getCompressPath).collect(Collectors.toList());
                for (LocalMedia localMedia : selectList) {
                    Log.i(TAG, "Absolute Path:" + localMedia.getRealPath());
                    Log.i(TAG, "Compress Path:" + localMedia.getCompressPath());
                    Log.i(TAG, "宽高: " + localMedia.getWidth() + "x" + localMedia.getHeight());
                    Log.i(TAG, "Size: " + localMedia.getSize());
                }
                mAdapter.setList(selectList);
            } else if (requestCode == 909) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                // Camera shots are uploaded from their real paths.
                List<String> pathList = result.stream().map(LocalMedia::getRealPath).collect(Collectors.toList());
                if (selectList == null) {
                    selectList = new ArrayList<>();
                }
                selectList.addAll(result);
                imagePath.addAll(pathList);
                for (LocalMedia media : result) {
                    Log.i(TAG, "Absolute Path:" + media.getRealPath());
                    Log.i(TAG, "Compress Path:" + media.getCompressPath());
                    Log.i(TAG, "宽高: " + media.getWidth() + "x" + media.getHeight());
                    Log.i(TAG, "Size: " + media.getSize());
                }

                mAdapter.setList(selectList);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only for a non-empty selection. Both lists are stored live, so a screen
        // relaunched from the state kept at its stop sees a later delete in the preview in both. The
        // casts rely on both being ArrayLists.
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
            outState.putParcelableArrayList("selectorList", (ArrayList<? extends Parcelable>) mAdapter.getData());
            outState.putStringArrayList("imagePath", (ArrayList<String>) imagePath);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        BroadcastManager.getInstance(getContext())
                .unregisterReceiver(broadcastReceiver, BroadcastAction.ACTION_DELETE_PREVIEW_POSITION);
        imagePath = null;
        // A screen recreated for a configuration change keeps the chosen pictures and their files.
        if (!isChangingConfigurations()) {
            deleteDirWihtFile(setPath());
            deleteDirWihtFile(mPath + "HealthZone_appLog.zip");
            clearCache();
        }
        BlePropertyObservable.getInstance().removeListener(this);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored; only the preview delete action is acted on.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (BroadcastAction.ACTION_DELETE_PREVIEW_POSITION.equals(action)) {
                // 外部预览图片删除事件
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // position is 0 when the extra is absent. The entry is removed from the
                    // adapter's list and from the upload paths.
                    int position = extras.getInt("position");
                    Log.i(TAG, "delete image index:" + position);
                    mAdapter.remove(position);
                    imagePath.remove(position);
                    mAdapter.notifyItemRemoved(position);
                }
            }
        }
    };

    /**
     * Builds a dark WeChat-like picker style from colour and drawable resources. Sizes are
     * converted from dp by screen density; for example, the 48dp title bar becomes 144 pixels at
     * density 3.
     */
    private PictureParameterStyle getWeChatStyle() {
        // 相册主题
        PictureParameterStyle mPictureParameterStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白切换)

        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        // 是否开启右下角已完成(0/9)风格
        mPictureParameterStyle.isOpenCompletedNumStyle = false;
        // 是否开启类似QQ相册带数字选择风格
        mPictureParameterStyle.isOpenCheckNumStyle = true;
        // 状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor = Color.parseColor("#393a3e");
        // 标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e");
        // 图片列表标题栏右侧箭头
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_wechat_up;
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_wechat_down;
        // 专辑列表勾选图标
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        // 标题栏左侧返回图标
        mPictureParameterStyle.pictureLeftBackIcon = R.drawable.picture_icon_close;
        // 标题文字颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_white);
        // 标题栏右侧按钮文字颜色
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_53575e);
        // 标题栏按钮点击后的文字颜色
        mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_white);
        // 标题栏右侧按钮未完成时的背景
        mPictureParameterStyle.pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg;
        // 标题栏右侧按钮背景
        mPictureParameterStyle.pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg;
        // 标题栏选择图标
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_wechat_num_selector;
        // 微信标题栏背景
        mPictureParameterStyle.pictureWeChatTitleBackgroundStyle = R.drawable.picture_album_bg;
        // 微信图片选择图标
        mPictureParameterStyle.pictureWeChatChooseStyle = R.drawable.picture_wechat_select_cb;
        // 微信风格返回图标
        mPictureParameterStyle.pictureWeChatLeftBackStyle = R.drawable.picture_icon_back;
        // Adapter底部背景颜色
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(getContext(), R.color.picture_color_grey);
        // 数字图标
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
        // 外部预览界面文字颜色
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_white);
        // 外部预览界面取消按钮文字颜色
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_9b);
        // 外部预览界面完成按钮文字颜色
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_white);
        // 未完成时文字颜色
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_53575e);
        // 预览界面底部背景色
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(getContext(), R.color.picture_color_half_grey);
        // 外部预览界面删除按钮样式
        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
        // 原图按钮选择样式
        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox;
        // 外部预览界是否显示删除按钮
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;
        // 设置NavBar Color
        mPictureParameterStyle.pictureNavBarColor = Color.parseColor("#393a3e");
        mPictureParameterStyle.pictureTitleBarHeight = ScreenUtils.dip2px(getContext(), 48);
        mPictureParameterStyle.pictureTitleRightArrowLeftPadding = ScreenUtils.dip2px(getContext(), 3);
        return mPictureParameterStyle;
    }

    public static boolean checkEmail(String email) {
        boolean flag = false;
        if (email != null) {
            try {
                String check = "^([0-9a-zA-Z]+[-._+&])*[0-9a-zA-Z]+@([-0-9a-zA-Z]+[.])+[a-zA-Z]{2,6}$"; // 验证email
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(email);
                flag = matcher.matches();
            } catch (Exception e) {
                Log.e("验证邮箱地址错误", e.toString());
            }
        }
        return flag;
    }

    /**
     * Matches 11-digit numbers: a 1, a second and third digit from the listed ranges, then 8
     * digits. Example: 13812345678 passes and 14212345678 fails, since 2 is not in the set after
     * 14. A null input throws inside the try and yields false.
     */
    public static boolean isMobileNO(String mobiles) {
        boolean flag = false;
        try {
            Pattern p = Pattern.compile("^((13[0-9])|(14[0,1,4-9])|(15[0-3,5-9])|(16[2,5,6,7])|(17[0-8])|(18[0-9])|(19[0-3,5-9]))\\d{8}$"); // 验证手机号
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        } catch (Exception e) {
            Log.e("验证手机号码错误", e.toString());
        }
        return flag;
    }

    /**
     * 返回图片保存目录，外部存储未挂载时返回空串
     */
    private String setPath() {
        String path = "";
        String state = Environment.getExternalStorageState();
        String parentPath = FileUtils.getFolderPath();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // An empty user id is written back to the field as "1", so later calls and the cleanup
            // resolve the same folder.
            if (CommonUtils.isEmtype(userId)) {
                userId = "1";
            }
            // Example: user 42 gives questionImage/42 under the shared folder path, created on
            // first use.
            path = parentPath + "questionImage/" + userId;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    // 删除指定目录下文件及目录
    public static void deleteDirWihtFile(String path) {
        // Only a directory is handled; a missing path or any other path returns at once.
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory())
            return;
        // Only plain files directly inside are removed; File.delete on the directory then succeeds
        // only if no subdirectory remains.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
        }
        dir.delete(); // 删除目录本身
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // The picture selector cache is cleared only with write permission; otherwise the
        // permission is asked for with request code 1, but never from a destroyed screen.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureCacheManager.deleteAllCacheDirRefreshFile(getContext());
        } else if (!isDestroyed()) {
            PermissionsDialog.show(AdviseActivity.this, getString(R.string.welcome_2_4) + "\n"
                    + getString(R.string.welcome_2_5));
            PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    /**
     * Refreshes the display name each time the screen returns to the foreground; without user info
     * the earlier name stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (userPresenter != null) {
            UserInfo user = userPresenter.getUserInfo();
            if (user != null) {
                username = CommonUtils.isEmtype(user.getUserName()) ? user.getNumber() : user.getUserName();
            }
        }
    }

    /**
     * Returns the activity itself, the context used by the adapter, dialogs, styles and permission
     * checks.
     */
    public Context getContext() {
        return this;
    }

}
