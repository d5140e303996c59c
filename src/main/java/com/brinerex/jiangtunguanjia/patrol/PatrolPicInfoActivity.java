/*
 * Shows one picture record from the intent, with its image, event time and description, and offers
 * deletion for a record whose ids is empty. For such a record, a missing image file is replaced by
 * the path stored in the local database under the same idss. Confirming deletion sends a server
 * request when there is a network and an ids value. It then returns RESULT_OK with a delete flag,
 * the caller's index and the record.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class PatrolPicInfoActivity extends BaseActivity {
    ImageView add_pic_info_img;
    TextView add_pic_info_txt;
    TextView patrol_record_time_txt;
    Record record;
    @Override
    protected void init() {
        add_pic_info_txt= (TextView) findViewById(R.id.add_pic_info_txt);
        patrol_record_time_txt= (TextView) findViewById(R.id.patrol_record_time_txt);
        add_pic_info_img= (ImageView) findViewById(R.id.add_pic_info_img);
    }

    @Override
    protected void getData() {
        try {
            // Any failure in this block, such as a missing record extra, is swallowed and leaves
            // the views partly filled.
            record= (Record) getIntent().getSerializableExtra("record");
            // For a record with empty ids, the image path is checked. If the file is gone, the
            // first database row with the same idss supplies the path; with no such row, the old
            // path is kept.
            if(Util.isNull(record.ids)){
                if(!new File(record.image).exists()) {
                    Record recordDb=Util.getDbManager().selector(Record.class).where("idss", "=", record.idss).findFirst();
                    if(recordDb!=null) record.image=recordDb.image;
                }
            }
            TCommmUtil.display(add_pic_info_img,record.image);

            patrol_record_time_txt.setText(record.eventtime);
            add_pic_info_txt.setText(record.desc);
            if(Util.isNull(record.ids)){
                // Only records with empty ids get the delete icon and this title.
                getTitleView().setRightImg(R.drawable.tab_button_shanchu_nor);
                getTitleView().setTitleContent("拍摄照片");
            }


        }catch (Exception e){

        }

    }

    @Override
    protected String getTitleContentByStr() {
        return "拍摄照片";
    }

    @Override
    protected void clearData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_patrol_pic_info;
    }

    @Override
    public void onTitleRightClick(View view) {
        new NotifyDialog(this,"提示","确定要删除吗?","不删除","删除")
                .setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                    @Override
                    public void onOkClick(NotifyDialog notifyDialog) {
                        notifyDialog.dismissDialog();
                        // delete() does not wait for its request, and the result below is returned
                        // whatever the request's outcome. delete() changes nothing locally itself.
                        delete();
                        Intent intent=new Intent();
                        intent.putExtra("delete",true);
                        // The index comes back from the launching intent, or -1 when none was
                        // given.
                        intent.putExtra("index",getIntent().getIntExtra("index",-1));
                        intent.putExtra("record", record);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onCancelClick(NotifyDialog notifyDialog) {
                      notifyDialog.dismissDialog();
                    }
                }).showDialog();
    }

    private void delete(){
        // With no network or an empty ids, nothing is sent. The response gets only the callback's
        // base handling, and any exception from it is swallowed.
        if(Util.isNetworkConnect()&&!Util.isNull(record.ids)) {
            //删除
            Map<String,String> maps=new HashMap<>();
            maps.put("record_ids",record.ids);
            MyRequestParams myRequestParams=new MyRequestParams("record/delete",maps);
            x.http().post(myRequestParams, new CustomCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        super.onSuccess(s);
                    }catch (Exception e){}
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }
            });

        }
    }
}
