/*
 * Lets the signed-in user edit a profile of name, sex and avatar, with the mobile number shown
 * masked and not editable. getData fills the shared user object and the views from stored config
 * values. Saving validates the name, then postFile uploads a newly chosen local avatar before
 * post() sends the update, or calls post() directly. Picking an avatar runs from a chooser dialog
 * to the camera or album, through a square crop with request code 3, and ends by saving or
 * compressing the image into user.avatar. The user object and headPicFile carry state between
 * these asynchronous steps.
 */
package com.brinerex.jiangtunguanjia.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.MainActivity;
import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.ProEidtImageKeeper;
import com.brinerex.jiangtunguanjia.base.SystemUtil;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.User;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The profile being edited. getData builds it from config values, the avatar handlers replace
     * its avatar with a local file path, and the save path sends it.
     */
    User user;
    @Override
    protected int getLayoutID() {
        return R.layout.activity_user_info;
    }

    View userinfo_tel_ll;
    View userinfo_avatar_ll;
    TextView userinfo_save_txt;
    ImageView userinfo_avatar_img;
    EditText userinfo_name_edt;
    EditText userinfo_tel_edt;
    RadioGroup userinfo_sex_rg;
    RadioButton male_rb;
    RadioButton female_rb;
    /**
     * Binds the views. The telephone row, the avatar row and the save text all route their clicks
     * to onClick.
     */
    @Override
    protected void init() {
        userinfo_tel_ll = findViewById(R.id.userinfo_tel_ll);
        userinfo_tel_ll.setOnClickListener(this);
        userinfo_avatar_ll = findViewById(R.id.userinfo_avatar_ll);
        userinfo_avatar_ll.setOnClickListener(this);
        userinfo_avatar_img = (ImageView) findViewById(R.id.userinfo_avatar_img);
        userinfo_save_txt = (TextView) findViewById(R.id.userinfo_save_txt);
        userinfo_save_txt.setOnClickListener(this);
        userinfo_name_edt = (EditText) findViewById(R.id.userinfo_name_edt);
        userinfo_tel_edt = (EditText) findViewById(R.id.userinfo_tel_edt);
        userinfo_sex_rg = (RadioGroup) findViewById(R.id.userinfo_sex_rg);
        male_rb = (RadioButton) findViewById(R.id.male_rb);
        female_rb = (RadioButton) findViewById(R.id.female_rb);
    }

    /**
     * The name field gets focus with the cursor placed after its last character.
     */
    @Override
    protected void getData() {
        user = new User();
        user.name = Util.getConfigtValueByKey(Constans.UNAME);
        user.mobile = Util.getConfigtValueByKey(Constans.UMOBILE);
        user.sex = Util.getConfigtValueByKey(Constans.USEX);
        user.avatar = Util.getConfigtValueByKey(Constans.UAVATAR);
        userinfo_name_edt.setText(Util.getConfigtValueByKey(Constans.UNAME));
        userinfo_name_edt.requestFocus();
        userinfo_name_edt.setSelection(userinfo_name_edt.getText().toString().length());
        String mobie = user.mobile;
        // Masks the stored mobile for display: "13812345678" shows as "138****5678". A shorter
        // one, such as none after a third-party login, is shown as it is.
        userinfo_tel_edt.setText(mobie.length() >= 11 ? mobie.substring(0,3) + "****" + mobie.substring(7,11) : mobie);

        // Only the stored value "female" checks the female button. A null, empty or any other
        // value falls back to male.
        String sex = Util.getConfigtValueByKey(Constans.USEX);
        if(Util.isNull(sex) || !sex.equals("female")) {
            male_rb.setChecked(true);
        } else {
            female_rb.setChecked(true);
        }
        TCommmUtil.displayAvatar(userinfo_avatar_img, Util.getConfigtValueByKey(Constans.UAVATAR));

    }

    @Override
    protected void clearData() {

    }

    /**
     * The telephone row only shows a toast, so the mobile is sent back unchanged on save.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userinfo_avatar_ll:
                showChooseImg();
                break;
            case R.id.userinfo_tel_ll:

                ToastUtil.getInstance().shortShow("修改手机号请联系客服");

                break;
            case R.id.userinfo_save_txt:
                if(user == null) {
                    user = new User();
                }

                // The first check catches a name made only of spaces, which is empty after trim
                // but not before. The second catches an empty field. Either one keeps the activity
                // open and refocuses the name.
                user.name = userinfo_name_edt.getText().toString().trim();
                if (Util.isNull(user.name) && userinfo_name_edt.getText().toString().length() > 0) {
                    ToastUtil.getInstance().shortShow("请输入有效的名称，不能为空格");
                    userinfo_name_edt.requestFocus();
                    break;
                }
                if (Util.isNull(user.name)) {
                    ToastUtil.getInstance().shortShow("请输入用户名称");
                    userinfo_name_edt.requestFocus();
                    break;
                }
                // Sex is read from the male button alone, so anything other than male being
                // checked is saved as female.
                if(male_rb.isChecked()) {
                    user.sex = "male";
                } else {
                    user.sex = "female";
                }
                postFile();
                break;
        }
    }

    /**
     * Saving takes up to two requests. If avatar names an existing local file, as after a new
     * pick, that file is uploaded first and post() runs from the upload's success. A null avatar,
     * or a value that is not an existing file, goes straight to post().
     */
    private void postFile() {
        if (!Util.isNetworkConnect()) {
            ToastUtil.getInstance().shortShow("无网络");
        } else {
            if(user.avatar != null && new File(user.avatar).exists()) {
                showProgress();
                RequestParams params = new RequestParams(Constans.BASE_URL + "appuser/upload");
                // The user id, login token and open ids from the config go as query parameters,
                // and the image goes as the multipart part avatarfile.
                params.addQueryStringParameter("user_ids", Util.getConfigtValueByKey(Constans.UID));
                params.addQueryStringParameter("logintoken", Util.getConfigtValueByKey(Constans.LOGIN_TOKEN));
                params.addQueryStringParameter("open_ids", Util.getConfigtValueByKey(Constans.OPEN_IDS));
                params.setMultipart(true);
                params.addBodyParameter("avatarfile", new File(user.avatar), "coverphoto/jpeg");
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        // The server's result value replaces the avatar in both user and the
                        // config before the update, so post() sends it as path. If the upload
                        // fails, or the response lacks result, post() is not called. onFinished
                        // hides the progress in every case.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String data = jsonObject.getString("result");
                            user.avatar = data;
                            Util.setConfigValues(Constans.UAVATAR, data);
                            log(data);
                            post();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        hideProgress();
                    }
                });
            } else {
                post();
            }
        }
    }

    /**
     * Sends mobile, name, sex and avatar path to appuser/update. The config's avatar is written
     * only by the upload step in postFile; name, mobile and sex are written here once isOk holds.
     */
    private void post() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("mobile", user.mobile);
        maps.put("name", user.name);
        maps.put("sex", user.sex);
        maps.put("path", user.avatar);
        MyRequestParams myRequestParams = new MyRequestParams("appuser/update", maps);
        showProgress();
        x.http().post(myRequestParams, new CustomCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // isOk, a field of CustomCallback, is read only after super.onSuccess has
                    // handled the response.
                    super.onSuccess(result);
                    if(isOk) {
                        ToastUtil.getInstance().shortShow("修改个人资料成功");
                        Util.setConfigValues(Constans.UNAME, user.name);
                        Util.setConfigValues(Constans.UMOBILE, user.mobile);
                        Util.setConfigValues(Constans.USEX, user.sex);
                        // Opens the main screen only when the activity was started with from_login
                        // set to true. It returns RESULT_OK and finishes in either case.
                        if(getIntent().getBooleanExtra("from_login" , false)) {
                            Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }


    /**
     * Index 0 opens the camera and any other index opens the album. Cancelling, or touching
     * outside the dialog, closes it with no pick.
     */
    private void showChooseImg() {
        String[] items = {"拍照","从相册选择"};
        Dialog dialog = new AlertDialog.Builder(this).setTitle("选择").setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i == 0) {
                    takePic();
                } else {
                    choosePic();
                }
            }
        }).setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void takePic() {
        // getHeadPicFile() also sets headPicFile, which the camera result (takePicRequest) reads
        // after the camera returns.
        SystemUtil.takePic(this, getHeadPicFile(), takePicRequest);
    }
    private void choosePic() {
        SystemUtil.choosePic(this, choosePicRequest);
    }

    /** Request codes of the album and the camera. */
    private static final int choosePicRequest = 98;
    private static final int takePicRequest = 99;
    /**
     * Code 11 reopens the album without checking grantResults. Code 10 takes the photo unless any
     * result is negative: for {0, -1}, grant goes 1 → 0 → -1 and the settings prompt is shown
     * instead. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11:
                choosePic();
                break;
            case 10: {
                // Permission results are 0 when granted and -1 when denied. The smallest is
                // negative when any of them is denied. An empty array leaves grant at 1 and takes
                // the photo.
                int grant = 1;
                for (int i = 0; i < grantResults.length; i++) {
                    grant = Math.min(grant, grantResults[i]);
                }
                if (grant < 0) {
                    SystemUtil.gotoPermission(this, "肥料配方专家需要照相机权限，是否去设置");
                } else {
                    takePic();
                }
            }
            break;
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, album or crop leaves user.avatar
     * as it was. Camera and album results both lead to the crop with request code 3, using
     * headPicFile as the source.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case takePicRequest: {

                    // The camera wrote into headPicFile, which getHeadPicFile set in takePic.
                    startImageAction(Uri.fromFile(headPicFile), 200, 200, 3);
                }
                break;
                case choosePicRequest: {
                    // 相册选择
                    Uri uri = data.getData();
                    // The picked image is copied into a fresh headPicFile, so the crop and the
                    // uncropped fallback both work on that file. If the copy fails, nothing more
                    // happens.
                    String imagePath = Util.getPickPhotoPath(this, uri);
                    if (Util.copy(imagePath, getHeadPicFile(), true)) {
                        startImageAction(Uri.fromFile(headPicFile), 200, 200, 3);
                    }
                }
                break;
                // The crop returns its bitmap in the data extra. It is saved to a new image file,
                // and that path becomes user.avatar, shown as a circle; headPicFile is then
                // deleted. With no bitmap, the uncropped headPicFile is compressed instead.
                case 3:
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                        ProEidtImageKeeper.instance().setSrcBitmapAsync(bitmap, Util.getImgFile().getPath(), true, new ProEidtImageKeeper.OnSavedListener() {
                            @Override
                            public void imageSaved(String path) {
                                hideProgress();
                                user.avatar = path;

                                x.image().bind(userinfo_avatar_img, new File(user.avatar).toURI().toString(), new ImageOptions.Builder().setCircular(true).build());

                                headPicFile.delete();
                            }
                        });
                    } else {
                        compressUncroppedPic();
                    }
                    break;
                case 10:
                    showChooseImg();
                    break;
            }
        }
    }

    /**
     * On API 23 and above, the image is first inserted into the MediaStore, and the crop receives
     * that content URI in place of the file URI. The crop asks for a 1:1 area scaled to outputX by
     * outputY, 200 by 200 here, returned inline as data. Any exception, such as no app handling
     * the crop action, falls back to the uncropped picture.
     */
    private void startImageAction(Uri uri, int outputX, int outputY, int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                String str = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "", "");
                uri = Uri.parse(str);
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            compressUncroppedPic();
        }
    }

    /**
     * Compresses headPicFile with Luban and uses the output path as the avatar. Nothing happens
     * when the file is null or missing, and a compression error only hides the progress.
     */
    private void compressUncroppedPic() {
        if(headPicFile != null && headPicFile.exists()) {
            Luban.with(this).load(headPicFile).setCompressListener(new OnCompressListener() {
                @Override public void onStart() {
                    showProgress();
                }

                @Override public void onSuccess(File file) {
                    hideProgress();
                    user.avatar = file.getPath();
                    x.image().bind(userinfo_avatar_img, new File(user.avatar).toURI().toString(), new ImageOptions.Builder().setCircular(true).build());
                }

                @Override public void onError(Throwable e) {
                    hideProgress();
                }
            }).launch();
        }
    }

    /**
     * Shared by the camera, album copy, crop and fallback steps. Each call to getHeadPicFile
     * replaces it.
     */
    private File headPicFile;
    /**
     * Takes a new file from Util.getImgFile on every call. A null result, meaning no storage, is
     * reported by a toast and still returned to the caller.
     */
    private File getHeadPicFile() {
        headPicFile = Util.getImgFile();
        if (headPicFile == null) {
            ToastUtil.getInstance().shortShow("没有存储卡");
        }
        return headPicFile;
    }


    @Override
    protected String getTitleContentByStr() {
        return "个人资料";
    }
}
