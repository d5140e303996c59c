/*
 * Builds a patrol record on one screen, starting with a main photo from the camera. After capture
 * the photo is compressed into the cache directory, and the screen prefills the record's position,
 * shooting angle, address, time and altitude from stored configuration. Once the main photo
 * exists, an info panel and a photo grid appear, and the grid can take extra photos. On submit the
 * record is passed to PatrolDistanceActivity, and that screen's OK result is relayed back to this
 * screen's caller. Three pieces of state tie the flow together: `record`, the `imagePath` list
 * (which ends in an empty placeholder) and `file`, the target of the latest capture.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.ImageAdapter;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.SystemUtil;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.XGridView;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.dialog.ShowTipDialog;
import com.brinerex.jiangtunguanjia.entity.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加巡护
 *
 */
public class AddPatrolActivity extends BaseActivity implements ImageAdapter.ImageDeleteInterface, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request codes handed to the camera through takePic and matched in onActivityResult: 88 marks
     * the main photo and 89 an extra grid photo, while 100, used inline, marks the return from
     * PatrolDistanceActivity.
     */
    static final int takePicRequest = 89; //拍照请求码
    static final int takeFirstPicRequest = 88; //拍照请求码
    /**
     * Backs the photo grid. After the first main photo it ends with one empty string, which the
     * grid treats as the add tile. New photos are inserted just before that entry, so ["a.jpg",
     * ""] becomes ["a.jpg", "b.jpg", ""].
     */
    List<String> imagePath = new ArrayList<>();
    ImageAdapter imageAdapter;
    XGridView gridview;
    Record record;
    View add_patrol_info_ll;
    ImageView add_patrol_img;
    TextView add_patrol_lat_lng_txt, add_patrol_altitude_txt, add_patrol_angle_txt, add_patrol_address_txt, submit_txt;


    @Override
    protected void init() {
        gridview = (XGridView) findViewById(R.id.gridview);

        imageAdapter = new ImageAdapter(imagePath, this);
        imageAdapter.setImageDeleteInterface(this);

        gridview.setAdapter(imageAdapter);
        gridview.setOnItemClickListener(this);

        add_patrol_info_ll = findViewById(R.id.add_patrol_info_ll);

        add_patrol_img = (ImageView) findViewById(R.id.add_patrol_img);
        add_patrol_img.setOnClickListener(this);

        add_patrol_lat_lng_txt = (TextView) findViewById(R.id.add_patrol_lat_lng_txt);

        add_patrol_altitude_txt = (TextView) findViewById(R.id.add_patrol_altitude_txt);

        add_patrol_angle_txt = (TextView) findViewById(R.id.add_patrol_angle_txt);

        add_patrol_address_txt = (TextView) findViewById(R.id.add_patrol_address_txt);

        submit_txt = (TextView) findViewById(R.id.submit_txt);
        submit_txt.setOnClickListener(this);

        findViewById(R.id.back_txt).setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // getData runs again after each successful main photo, so the fields below are refreshed
        // at that moment, and so are the labels that show them.
        record = (Record) getIntent().getSerializableExtra("record");

        record.eventangle = Constans.EVENT_ANGLE;

        // The event position starts out equal to the device position taken from the stored
        // coordinates.
        GeoPoint startGeoPoint = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());
        record.lat = startGeoPoint.getLatitude();
        record.lng = startGeoPoint.getLongitude();
        record.eventlat = record.lat;
        record.eventlng = record.lng;
        // The label shows longitude first and latitude second, each passed through formatPrice.
        add_patrol_lat_lng_txt.setText(TCommmUtil.formatPrice(record.lng) + "°E，" + TCommmUtil.formatPrice(record.lat) + "°N");

        record.eventangle = Constans.EVENT_ANGLE;
        add_patrol_angle_txt.setText("拍摄角度：" + TCommmUtil.getAngle(record.eventangle));

        record.address = Util.getConfigtValueByKey(Constans.DETAL_ADDRES);

        add_patrol_address_txt.setText(record.address);

        record.eventtime = TimeHelper.getInstance().dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");

        // Altitude is stored as a float with a default of 0 when absent, and the cast drops the
        // fraction, so 12.7 is stored as 12 m.
        record.atd = (int) Util.getConfigtValueByKey(Constans.ALTITUDE, 0f);

        add_patrol_altitude_txt.setText("拍摄海拔：" + TCommmUtil.formatData(record.atd) + "m");
    }

    /**
     * The tip dialog shows before the main photo until it has been confirmed once, because only
     * the confirm callback clears the "first_pic" flag; after that, calls go straight to the
     * camera.
     */
    private void firstPic() {
        if (Util.getConfigtValueByKey("first_pic", true)) {
            new ShowTipDialog(this, "请正面朝向事件发生位置拍摄主照片").setShowTipDialogInterface(new ShowTipDialog.ShowTipDialogInterface() {
                @Override
                public void onConfrim(ShowTipDialog showTipDialog) {
                    showTipDialog.dismissDialog();
                    takePic(takeFirstPicRequest);
                    Util.setConfigValues("first_pic", false);
                }
            }).showDialog();
        } else {
            takePic(takeFirstPicRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_txt:
                onTitleLeftClick(null);
                break;
            case R.id.add_patrol_img:
                firstPic();
                break;
            case R.id.submit_txt:
                try {
                    // Submitting without a main photo starts the main capture instead of moving
                    // on.
                    if (Util.isNull(record.image)) {
                        firstPic();
                        return;
                    }
                    //删除空图片
                    JSONArray jsonArray = new JSONArray();
                    // Empty entries, such as the trailing add tile, are skipped. For ["a.jpg", ""]
                    // the stored JSON is [{"desc":"","path":"a.jpg"}].
                    for (int i = 0; i < imagePath.size(); i++) {
                        if (!Util.isNull(imagePath.get(i))) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("desc", "");
                            jsonObject.put("path", imagePath.get(i));
                            jsonArray.put(jsonObject);
                        }
                    }
                    record.recordimageInfos = jsonArray.toString();//图片

                    Intent intent = new Intent(this, PatrolDistanceActivity.class);
                    intent.putExtra("record", record);
                    // When this request returns RESULT_OK, onActivityResult forwards the returned
                    // data unchanged and finishes this screen.
                    startActivityForResult(intent, 100);

                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the empty add tile starts a capture; taps on existing photos do nothing
        // here.
        if (position >= 0 && position < imagePath.size()) {
            //+的是图片加号  其他为照片墙
            if (Util.isNull(imagePath.get(position))) {
                // The size includes the placeholder, so three grid photos give a size of 4 and the
                // capture is refused. Those three plus the main photo make the four allowed.
                if (imagePath.size() > 3) {//最多只能上传4张拍照照片
                    ToastUtil.getInstance().shortShow("最多只能上传4张图片");
                } else {
                    //请求拍照
                    takePic(takePicRequest);
                }
            }
        }
    }

    @Override
    public void imgDelete(int position) {
        if (position >= 0 && position < imagePath.size()) {
            imagePath.remove(position);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            //-1为确定 0为取消
            switch (requestCode) {
                case takeFirstPicRequest: //专门用于拍主输入界面的默认拍照
                    // `file` is the capture target set by takePic. When the camera wrote nothing
                    // there, compression is skipped and the record is left as it was.
                    if (file != null && file.exists()) {
                        // The media-scan broadcast makes the full-size photo visible to gallery
                        // apps, and compression then writes a separate copy into the cache
                        // directory.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        sendBroadcast(intent);
                        // 使用luban压缩图片
                        Luban.with(this)
                                .load(file)                                   //传人要压缩的图片
                                .setTargetDir(Util.getCacheDir())                        //设置压缩后文件存储位置
                                .setCompressListener(new OnCompressListener() { //设置回调
                                    @Override
                                    public void onStart() {
                                        showProgress();
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        hideProgress();
                                        //压缩成功后调用，返回压缩后的图片文件
                                        record.image = file.getPath();
                                        TCommmUtil.display(add_patrol_img, file.getPath());
                                        getData();
                                        // Only the first successful main photo reveals the info
                                        // panel, relabels the submit button and appends the
                                        // placeholder. Retakes only replace the image, so a second
                                        // placeholder is never added.
                                        if (imagePath.size() <= 0) {
                                            submit_txt.setText("下一步");
                                            add_patrol_info_ll.setVisibility(View.VISIBLE);

                                            imagePath.add("");
                                            imageAdapter.notifyDataSetChanged();
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure record.image is not touched, so if no main
                                        // photo existed yet, submit still asks for one.
                                        hideProgress();
                                    }
                                }).launch();
                    }

                    break;
                // Reads the same `file` field, which the capture started from onItemClick has just
                // overwritten.
                case takePicRequest: //拍照图片
                    startImageAction(file);
                    break;
                case 100:
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    private void startImageAction(File picFile) {
        if (picFile != null) {
            if (picFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(picFile);
                intent.setData(uri);
                sendBroadcast(intent);
                // 使用luban压缩图片
                Luban.with(this)
                        .load(picFile)                                   //传人要压缩的图片
                        .setTargetDir(Util.getCacheDir())                        //设置压缩后文件存储位置
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                                showProgress();
                            }

                            @Override
                            public void onSuccess(File file) {
                                hideProgress();
                                //压缩成功后调用，返回压缩后的图片文件
                                imagePath.add(imagePath.size() - 1, file.getPath()); // 添加到集合中然后重新加载界面就好
                                imageAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgress();
                            }
                        }).launch();
            }
        }
    }

    /**
     * Shared between takePic and onActivityResult. Each capture overwrites it, so the result
     * handlers always work on the latest capture target.
     */
    File file;

    private void takePic(int requestCode) {
        file = Util.getImgFile();
        SystemUtil.takePic(this, file, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // `grant` starts at 1, so an empty result array never opens the settings prompt, while
            // results {0, -1} reduce to -1 and do open it.
            case 10: {
                // Each granted result is 0 and each denied result is -1, so the smallest is
                // negative when any is denied.
                int grant = 1;
                for (int i = 0; i < grantResults.length; i++) {
                    grant = Math.min(grant, grantResults[i]);
                }

                if (grant < 0) {
                    SystemUtil.gotoPermission(this, "江豚管家需要照相机权限，是否去设置");
                }
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both the back text and the title's left action land here. Confirming exit finishes with
     * RESULT_OK but no data, unlike the request-100 path, which forwards the next screen's data.
     */
    @Override
    public void onTitleLeftClick(View v) {
        new NotifyDialog(this, "提示", "您尚未完成记录，是否要退出？", "不退出", "退出").setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
            @Override
            public void onOkClick(NotifyDialog notifyDialog) {
                notifyDialog.dismissDialog();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancelClick(NotifyDialog notifyDialog) {
                notifyDialog.dismissDialog();
            }
        }).showDialog();
    }

    @Override
    protected String getTitleContentByStr() {
        return "巡护记录";
    }

    @Override
    protected void clearData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_add_patrol;
    }
}
