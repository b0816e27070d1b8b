/*
 * Shows and edits the signed-in user's profile: avatar, name and signature. onCreate builds a
 * UserPresenter, reads its UserInfo and fills the views from it. Taps on the rows open edit
 * dialogs with a byte limit, or start the picture picker after a network check and a
 * camera-permission check; the picked file is compressed, shown and uploaded. Edits change the
 * shared userInfo object and go out through saveUserToNet with a command code. updataView matches
 * those codes and posts what to show to mHandler. The profile is saved again on the back button,
 * the back key and onDestroy.
 */
package com.zensatix.common.manage.account;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.clipimage.activity.ChoosePicActivity;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.ImageUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountPersonalActivity extends BaseActivity {
    /**
     * Request code for the picture picker started in takePhoto; it is the only case
     * onActivityResult handles.
     */
    public static final int REQUEST_CODE_CALLBACK_IMAGE = 4;
    private final String TAG = AccountPersonalActivity.class.getSimpleName();
    private CircleImageView circleImageView;
    private RelativeLayout imgRly, nameRly, signRly;
    private ImageView backIv;
    private TextView nameTv, signTv;
    /**
     * 修改名称
     */
    private final int SURE_TO_CHANGE_NAME = 22102;
    /**
     * 修改签名
     */
    private final int SURE_TO_CHANGE_SIGN = 22101;
    /**
     * Created in initView before userInfo is read from it. It is the target of every save and
     * upload.
     */
    private UserPresenter userPresenter;
    /**
     * May be null when the presenter has no user. Every later use checks for null, except the save
     * in the back-button branch of onClick.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_personal);
        // initView must run first: it creates userPresenter and loads userInfo, and initdata reads
        // both.
        initView();
        initdata();
    }

    private void initView() {
        initTitleBar(R.string.account_person_title);
        // Passes this activity twice. Command codes given to this presenter come back through
        // updataView.
        userPresenter = new UserPresenter(this, this);
        userInfo = userPresenter.getUserInfo();
        nameTv = findViewById(R.id.acccount_info_name_tv);
        signTv = findViewById(R.id.accout_info_sign_tv);
        circleImageView = findViewById(R.id.account_person_pic_iv);
        backIv = findViewById(R.id.account_personal_back_iv);
        imgRly = findViewById(R.id.accout_person_img_rly);
        nameRly = findViewById(R.id.accout_person_name_rly);
        signRly = findViewById(R.id.accout_person_sign_rly);
        // All four rows share the activity-level onClick, which tells them apart by view id.
        backIv.setOnClickListener(this);
        imgRly.setOnClickListener(this);
        nameRly.setOnClickListener(this);
        signRly.setOnClickListener(this);
    }

    private void initdata() {
        // The avatar is set before the null check, so the default image still appears when there
        // is no user.
        initImg();
        if (userInfo == null) {
            return;
        }
        // Empty name or signature leaves the layout's own text in place.
        if (!CommonUtils.isEmtype(userInfo.getUserName())) {
            nameTv.setText(userInfo.getUserName());
        }
        if (!CommonUtils.isEmtype(userInfo.getSign())) {
            signTv.setText(userInfo.getSign());
        }
    }

    private void initImg() {
        //本地头像地址
        initHeadImagePath();
        if (userInfo == null) {
            circleImageView.setImageResource(R.drawable.avatar);
        } else if (!CommonUtils.isEmtype(userInfo.getIcon())) {
            //服务端头像
            if (userInfo.getIcon().contains("http")) {
                imgUrl = userInfo.getIcon();
            } else {
                imgUrl = getString(R.string.http_setting_resource) + userInfo.getIcon();
            }
            Log.i(TAG, "show: imgUrl--->" + imgUrl + "local===>" + headImageFilePath);
            // Both listener callbacks return false, so Glide goes on with its own handling: the
            // loaded image on success, the avatar error drawable on failure.
            Glide.with(this)
                    .load(imgUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                                isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                       boolean
                                                               isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .dontAnimate()
                    .into(circleImageView);
        } else {
            circleImageView.setImageResource(R.drawable.avatar);
        }
    }

    private static final int PERMISSIONS_REQUEST_CODE = 1;//权限请求码
    private static final int PERMISSIONS_SETTING_CODE = 2;//设置权限请求码

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.account_personal_back_iv) {
            finish();
            // Saves with command code 1008611. updataView has no branch for this code, so no toast
            // or view update follows.
            userPresenter.saveUserToNet(1008611, userInfo);
        } else if (id == R.id.accout_person_name_rly) {
            showAccountNameDailog();
        } else if (id == R.id.accout_person_sign_rly) {
            showAccountSignDailog();
        } else if (id == R.id.accout_person_img_rly) {
            // A second tap within the fast-double-click window is ignored, so two pickers are not
            // stacked.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            try {
                if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                    requestPermission();
                } else {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void requestPermission() {
        // Two paths ask for the permission. The CAMERA_PERMISSION flag defaults to true, so the
        // first attempt shows the explanation dialog and the system request, then clears the flag.
        // Later attempts ask again only when the system says a rationale should be shown.
        // Otherwise a dialog tells the user to enable the camera permission.
        if (!PermissionsUtils.checkSelfPermission(Manifest.permission.CAMERA)) {
            //如果没有授予该权限，就去提示用户请求
            if (SharedPreferencesSet.getSharedBooleanData(AccountPersonalActivity.this, SharedPreferencesSet.CAMERA_PERMISSION, true) || PermissionsUtils.shouldShowRequestPermissionRationale(AccountPersonalActivity.this, Manifest.permission.CAMERA)) {
                SharedPreferencesSet.setSharedBooleanData(AccountPersonalActivity.this, SharedPreferencesSet.CAMERA_PERMISSION, false);
                //弹框
                PermissionsDialog.show(AccountPersonalActivity.this,
                        getString(R.string.welcome_2_2) + "\n" + getString(R.string.welcome_2_3));
                //请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
            } else {
                PermissionsUtils.showPermissionDialog(AccountPersonalActivity.this, AppConfig.mContext.getResources().getString(R.string.dialog_open_camera_permissions));
            }
        } else {
            //已经授予了该权限
            takePhoto();
        }
    }

    /**
     * 从相册中取图片或拍照
     */
    private void takePhoto() {
        // Passes the absolute path of the temporary avatar file as "FILE" and the current remote
        // avatar as "head_icon". onActivityResult later reads the same path.
        Intent intent = new Intent(this, ChoosePicActivity.class);
        Log.i(TAG, "requestPermission: mHeadIMGFileTemp.getAbsolutePath()--->" + mHeadIMGFileTemp.getAbsolutePath());
        intent.putExtra("FILE", mHeadIMGFileTemp.getAbsolutePath());
        intent.putExtra("head_icon", imgUrl);
        startActivityForResult(intent, REQUEST_CODE_CALLBACK_IMAGE);
    }

    /**
     * 头像路径
     */
    private String headImageFilePath;
    /**
     * Temporary file for the picked avatar. initHeadImagePath sets it again on each call.
     */
    private File mHeadIMGFileTemp;
    private String HEAD_IMAGE_FILE_NAME = "headIMG.jpg";

    private void initHeadImagePath() {
        // The per-user folder is keyed by the stored user id, so different accounts use different
        // folders.
        String objectId = SharedPreferencesUser.getSharedStringData(AccountPersonalActivity.this, SharedPreferencesUser.USER_ID);
        // With external storage mounted, the path is FileUtils.getFolderPath() + "headIcon/" + id.
        // The file name gets a millisecond timestamp prefix, so each call gives a new file.
        // Without external storage, the app's internal files dir is used with the fixed name
        // headIMG.jpg.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            /**
             * 如果用户没填objectId则objectId默认为1
             */
            if (CommonUtils.isEmtype(objectId)) {
                objectId = "1";
            }
            headImageFilePath = FileUtils.getFolderPath() + "headIcon/" + objectId;
            File dirFile = new File(headImageFilePath);
            if (!dirFile.exists()) {
                // The folder must exist before the file path inside it is written to.
                dirFile.mkdirs();
            }
            mHeadIMGFileTemp = new File(headImageFilePath, System.currentTimeMillis() + "_" + HEAD_IMAGE_FILE_NAME);
        } else {
            mHeadIMGFileTemp = new File(this.getFilesDir(), HEAD_IMAGE_FILE_NAME);
        }
        Log.i(TAG, "initHeadImagePath: mHeadIMGFileTemp--->" + mHeadIMGFileTemp.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is RESULT_CANCELED. Any other result code, including custom ones, counts as
        // a picked image.
        if (resultCode != 0) {
            switch (requestCode) {
                case REQUEST_CODE_CALLBACK_IMAGE:
                    // The file at mHeadIMGFileTemp is compressed and made round for display only.
                    // The upload below sends the file itself, even when the bitmap is null.
                    Bitmap bitmap = ImageUtils.toRoundBitmap(ImageUtils.compressImageUpload(mHeadIMGFileTemp.getAbsolutePath()));
                    if (bitmap != null) {
                        circleImageView.setImageBitmap(bitmap);
                    } else {
                        Log.i(TAG, "onActivityResult: bitmap is null...");
                    }
                    // Uses the image row's view id as the command code; updataView matches it to
                    // pick the success or failure toast.
                    userPresenter.uploadUserIcon(R.id.accout_person_img_rly, mHeadIMGFileTemp, 0, userInfo);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAccountNameDailog() {
        // The dialog is shown before its window gets the transparent background and the content
        // view.
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_account_info_name, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(view);
        // Blocks dismissal by touching outside, so the dialog closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false);

        EditText nameEt = view.findViewById(R.id.accout_name_et);
        // Keeps the name within 20 GBK bytes. A CJK character is two bytes in GBK, so that is 20
        // ASCII characters or 10 Chinese ones.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = nameEt.getText();

                int len = editable.length();
                int line = editable.length();
                int length = line;
                //按GBK编码的字节数限制长度
                try {
                    String name = nameEt.getText().toString();
                    byte[] context = name.getBytes("GBK");
                    // If GBK is unavailable, length stays at the character count, so the limit
                    // falls back to 20 characters.
                    length = context.length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (length > 20) {
                    // Trim example: the text is 10 Chinese characters (20 bytes) and an 11th is
                    // typed at the end. That gives 22 bytes with the cursor at 11. The loop
                    // removes the character at index 10, leaving cut at 10 and 20 bytes, and the
                    // cursor is put at 10.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //去掉光标前的字符，直到字节数不超过最大值
                    int cut = selEndIndex > 0 ? selEndIndex : len;
                    String newStr = str;
                    while (cut > 0 && newStr.getBytes(Charset.forName("GBK")).length > 20) {
                        newStr = newStr.substring(0, cut - 1) + newStr.substring(cut);
                        cut--;
                    }
                    // setText runs this watcher again. The nested call sees at most 20 bytes,
                    // unless the loop stopped at cut 0, and leaves the text alone.
                    nameEt.setText(newStr);
                    editable = nameEt.getText();
                    selEndIndex = cut;

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (userInfo != null) {
            if (userInfo.getUserName() != null) {
                // Pre-filling goes through the watcher above, so an over-long stored name is
                // trimmed when shown.
                nameEt.setText(userInfo.getUserName());
            }
        }
        //取消
        TextView sureCannelTv = view.findViewById(R.id.account_name_cancel_tv);
        sureCannelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定
        TextView sureTv = view.findViewById(R.id.account_name_sure_tv);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //判断网络连接状态是否可用
                    if (NetWorkUtils.isMobileDataEnable(AccountPersonalActivity.this) || NetWorkUtils.isWifiDataEnable(AccountPersonalActivity.this)) {
                        // Saved in a field so handler case 4 can show it once updataView reports
                        // the result.
                        inputNameText = nameEt.getText().toString();
                        // If presenter or user is missing, nothing is saved and the dialog stays
                        // open.
                        if (userPresenter != null && userInfo != null) {
                            if (inputNameText != null) {
                                userInfo.setUserName(inputNameText);
                            }
                            userPresenter.saveUserToNet(SURE_TO_CHANGE_NAME, userInfo);//修改昵称
                            dialog.dismiss();
                        }
                    } else {
                        // Offline: shows the network-error toast and closes the dialog without
                        // changing userInfo.
                        mHandler.sendEmptyMessage(2);
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showAccountSignDailog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_account_info_sign, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        EditText signEt = view.findViewById(R.id.accout_sign_et);
        // Same trimming as the name dialog, but with a 40-byte GBK limit: 40 ASCII characters or
        // 20 Chinese ones.
        signEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = signEt.getText();
                int len = editable.length();
                int length = len;
                //按GBK编码的字节数限制长度
                try {
                    String sign = signEt.getText().toString();
                    byte[] context = sign.getBytes("GBK");
                    length = context.length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (length > 40) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //去掉光标前的字符，直到字节数不超过最大值
                    int cut = selEndIndex > 0 ? selEndIndex : len;
                    String newStr = str;
                    while (cut > 0 && newStr.getBytes(Charset.forName("GBK")).length > 40) {
                        newStr = newStr.substring(0, cut - 1) + newStr.substring(cut);
                        cut--;
                    }
                    // The re-entrant watcher call from setText finds the text within the limit and
                    // returns.
                    signEt.setText(newStr);
                    editable = signEt.getText();
                    selEndIndex = cut;

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (userInfo != null) {
            if (userInfo.getSign() != null) {
                signEt.setText(userInfo.getSign());
            }
        }
        //取消
        TextView sureCannelTv = view.findViewById(R.id.account_sign_cancel_tv);
        sureCannelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定
        TextView sureTv = view.findViewById(R.id.account_sign_sure_tv);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //判断网络连接状态是否可用
                    if (NetWorkUtils.isMobileDataEnable(AccountPersonalActivity.this) || NetWorkUtils.isWifiDataEnable(AccountPersonalActivity.this)) {
                        if (userPresenter != null && userInfo != null) {
                            // Kept so handler case 3 can show the signature, or the default text
                            // if it is empty.
                            inputSignText = signEt.getText().toString();
                            if (inputSignText != null) {
                                userInfo.setSign(inputSignText);
                            }
                            userPresenter.saveUserToNet(SURE_TO_CHANGE_SIGN, userInfo);
                            dialog.dismiss();
                        }
                    } else {
                        // Same offline path as the name dialog: error toast, dialog closed,
                        // userInfo unchanged.
                        mHandler.sendEmptyMessage(2);
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Last text confirmed in each dialog, read by mHandler cases 3 and 4.
     */
    String inputSignText = "", inputNameText = "";
    /**
     * Bound to the looper of the thread that constructs the activity, so updataView's messages are
     * handled there. Cases: 0 and 1 are upload failure and success toasts, 2 is the network-error
     * toast, 3 and 4 show the new signature or name and push userInfo back to the presenter.
     */
    Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The switch runs after the default dispatch.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0: //显示上传头像失败！
                    Toast.makeText(AccountPersonalActivity.this, AppConfig.mContext.getResources().getString(R.string.upload_head_failure), Toast.LENGTH_LONG).show();
                    break;
                case 1://显示上传头像成功！
                    Toast.makeText(AccountPersonalActivity.this, AppConfig.mContext.getResources().getString(R.string.upload_head_success), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(AccountPersonalActivity.this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // An empty signature shows the default signature text instead of a blank line.
                    if (!CommonUtils.isEmtype(inputSignText)) {
                        signTv.setText(inputSignText);
                    } else {
                        signTv.setText(getText(R.string.account_person_sign_default));
                    }
                    if (userPresenter != null && userInfo != null) {
                        userPresenter.setUserInfo(userInfo);
                    }
                    break;
                case 4:
                    //更改昵称修改显示
                    if (inputNameText != null) {
                        nameTv.setText(inputNameText);
                    }
                    if (userPresenter != null && userInfo != null) {
                        userPresenter.setUserInfo(userInfo);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pushes the edited userInfo into the presenter and saves it once more, using the name
        // view's id as command code; updataView has no branch for that code.
        if (userPresenter != null && userInfo != null) {
            userPresenter.setUserInfo(userInfo);
            userPresenter.saveUserToNet(R.id.acccount_info_name_tv, userInfo);
        }
    }

    /**
     * Remote avatar URL built in initImg and passed to the picker as "head_icon". It stays empty
     * when the user has no icon.
     */
    private String imgUrl = "";


    @Override
    public void updataView(int cmd, long errorcode, BaseInfo baseInfo, Collection<? extends BaseInfo> values, Object... args) {
        super.updataView(cmd, errorcode, baseInfo, values, args);
        // For the avatar upload, errorcode 1 shows the success toast and every other code shows
        // the failure toast.
        if (cmd == R.id.accout_person_img_rly) {
            if (errorcode == 1) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
        /**
         * 修改签名
         */
        if (cmd == SURE_TO_CHANGE_SIGN) {
            // For the name and signature saves, errorcode 0 shows the network-error toast. Any
            // other value applies the edit on screen and in the presenter.
            if (errorcode == 0) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        }
        /**
         * 修改昵称
         */
        if (cmd == SURE_TO_CHANGE_NAME) {
            if (errorcode == 0) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty grantResults array leaves nothing to handle.
                if (grantResults.length > 0) {
                    List<String> denyPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        // The request covers only the camera, but any number of results is
                        // handled.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            denyPermissions.add(permissions[i]);
                        }
                    }
                    // Photo-taking starts only if every requested permission was granted.
                    if (!denyPermissions.isEmpty()) {
                        for (String s : denyPermissions) {
                            // A denied permission with no rationale to show means the user chose
                            // not to be asked again. The settings dialog is shown once, and the
                            // loop stops.
                            boolean b = shouldShowRequestPermissionRationale(s);
                            if (!b) {
                                //权限已被拒绝，且是“以后不再提示该权限”。
                                OnNeverAskAgain();
                                break;
                            }
                        }
                    } else {
                        takePhoto();
                    }
                }
                break;
        }
    }

    // 引导用户到设置界面
    private void OnNeverAskAgain() {
        // Not cancelable, so the user must pick a button. OK opens this app's system details page,
        // where permissions can be turned on. onActivityResult has no case for
        // PERMISSIONS_SETTING_CODE, so coming back does nothing here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_tip));
        builder.setMessage(getString(R.string.text_setting_detail));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, PERMISSIONS_SETTING_CODE);
            }
        });
        builder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Saves with command code 1008611 before the default back handling, only when a user
            // is loaded. It returns the super result, so the back key still closes the activity.
            case KeyEvent.KEYCODE_BACK:
                if (userInfo != null) {
                    userPresenter.saveUserToNet(1008611, userInfo);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
