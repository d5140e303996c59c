/*
 * Shows the stored name and avatar and sends taps to the profile, nearby warnings and guide
 * screens. Display is driven by lazyLoad, which acts only once isPrepared (set here in
 * onCreateView) and isVisible (set by BaseFragment.setUserVisibleHint) are both true, and again on
 * each onResume once the view exists. The warning dot's state lives in hasWarn, so a
 * setMe_warn_red_view call made before the view exists still shows when the view is created.
 * Opening the warnings clears the flag and the dot, and broadcasts action.warn with visiable set
 * to false.
 */
package com.brinerex.jiangtunguanjia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.BaseFragment;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.me.UserInfoActivity;
import com.brinerex.jiangtunguanjia.patrol.NearWarnActivity;

/**
 * 我的: the user's avatar and name, the profile, nearby warnings and the guide.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    ImageView me_avatar_img;
    TextView me_name_txt;
    View me_warn_red_view;
    /** A warning that came before the view existed. */
    boolean hasWarn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        me_avatar_img = (ImageView) view.findViewById(R.id.me_avatar_img);
        me_name_txt = (TextView) view.findViewById(R.id.me_name_txt);
        me_warn_red_view = view.findViewById(R.id.me_warn_red_view);
        // Restores a warning that arrived while this view did not exist.
        me_warn_red_view.setVisibility(hasWarn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.me_userinfo_rl).setOnClickListener(this);
        view.findViewById(R.id.me_warn_rl).setOnClickListener(this);
        view.findViewById(R.id.me_help_rl).setOnClickListener(this);
        // isPrepared is set only after every view is bound. The direct lazyLoad call covers a tab
        // that became visible before its view was created.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        showUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile screen may have saved a new name or avatar.
        if (me_name_txt != null) {
            showUser();
        }
    }

    /**
     * Reads what LoginActivity stored under UNAME and UAVATAR; the avatar value goes to
     * TCommmUtil.displayAvatar as stored.
     */
    private void showUser() {
        me_name_txt.setText(Util.getConfigtValueByKey(Constans.UNAME));
        TCommmUtil.displayAvatar(me_avatar_img, Util.getConfigtValueByKey(Constans.UAVATAR));
    }

    /** Shows the red dot on the warnings entry. */
    public void setMe_warn_red_view() {
        // The flag is set even without a view, so onCreateView can show the dot later.
        hasWarn = true;
        if (me_warn_red_view != null) {
            me_warn_red_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_userinfo_rl:
                startActivity(new Intent(getMyContext(), UserInfoActivity.class));
                break;
            case R.id.me_warn_rl:
                // Both the flag and the dot are cleared, so a later onCreateView does not bring
                // the dot back.
                hasWarn = false;
                me_warn_red_view.setVisibility(View.GONE);
                // MainActivity hides its own red dot on this broadcast.
                getMyContext().sendBroadcast(new Intent("action.warn").putExtra("visiable", false));
                startActivity(new Intent(getMyContext(), NearWarnActivity.class));
                break;
            case R.id.me_help_rl:
                startActivity(new Intent(getMyContext(), Gauied.class).putExtra("help", true));
                break;
        }
    }
}
