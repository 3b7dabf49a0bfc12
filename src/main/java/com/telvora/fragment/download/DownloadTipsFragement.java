/*
 * Shows an app-update prompt built from the "initData" entry held by DataManager. The root view is
 * sized by screen orientation, the header image and update button are themed from the app's theme
 * string, and the version name and description are filled in. The update button either adds a
 * download fragment or opens the version page in a viewer app. Closing stores a timestamp and a
 * "dontShowUpdate" flag, checks the "login" product status, starts login when a login callback is
 * registered, and finishes the activity. When the version's ismust is "1", the close controls are
 * hidden and back is swallowed.
 */
package com.telvora.fragment.download;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.R;
import com.telvora.callback.QGCallBack;
import com.telvora.entity.InitData;
import com.telvora.fragment.BaseFragment;
import com.telvora.manager.DataManager;
import com.telvora.manager.NutLoginManager;
import com.telvora.manager.QGFragmentManager;
import com.telvora.utils.DensityUtil;
import com.telvora.utils.QGSdkUtils;

public class DownloadTipsFragement extends BaseFragment  {

    private ImageView ivClose;
    /**
     * Assigned inside initTheme rather than in a lifecycle method, then read by initView and
     * onClicks, so initTheme must run before either reads it.
     */
    private InitData data;
    private TextView tvUpdateClose;
    private TextView tvUpdateUpdate;

    @Override
    protected int getRootName() {
        return R.layout.nut_update_dialog;
    }

    @Override
    protected int getTitle() {
        return R.string.qg_download_tips;
    }

    @Override
    protected void onRootViewInflated(View rootView) {

        initView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads initData straight from DataManager instead of using the field, because initView
        // may not have filled the field yet at this point.
        InitData initData  = (InitData) DataManager.getInstance().getData("initData");
        if (initData.getVersion().getIsmust().equals("1")){
            // forced update: swallow the back key
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consuming both the back key's down and up events means a forced update
                    // cannot be dismissed with back.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    private void initView() {

        // mRoot comes from BaseFragment; both orientations use a width of 320dp, and only the
        // height differs (331dp in landscape, 328dp otherwise).
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        Configuration configuration = getActivity().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            layoutParams.width = QGSdkUtils.dp2px(getActivity(), 320);
            layoutParams.height = QGSdkUtils.dp2px(getActivity(), 331);
        } else {
            layoutParams.width = QGSdkUtils.dp2px(getActivity(), 320);
            layoutParams.height = QGSdkUtils.dp2px(getActivity(), 328);
        }

        mRoot.setLayoutParams(layoutParams);

        // The background is looked up by resource name and cast to GradientDrawable so its corner
        // radius can be set to 10dp, which matches the rounding applied to the header image below.
        GradientDrawable myGrad = (GradientDrawable) ContextCompat.getDrawable(getActivity(), QGSdkUtils.getResId(getActivity(), "R.drawable.horn_while_bg_15dp"));
        myGrad.setCornerRadius(DensityUtil.dpToPx(getActivity(), 10));
        ImageView nut_iv_title_bg = findView(R.id.nut_iv_title_bg);
        RequestOptions options = new RequestOptions().transform(new RoundedCorners( DensityUtil.dpToPx(getActivity(), 10)));
        // This initTheme(1) call also stores the InitData in the data field, so it must stay
        // before the first use of data further down in this method.
        Glide.with(mActivity).load(initTheme(1)).apply(options).into(nut_iv_title_bg);

        ivClose = findView(R.id.iv_close);
        TextView tvUpdateName = findView(R.id.tv_update_name);
        TextView tvUpdateContent = findView(R.id.tv_update_content);
        TextView tvUpdateContentTitle = findView(R.id.tv_update_content_title);

        TextView nut_tv_find_new_version = findView(R.id.nut_tv_find_new_version);
        RelativeLayout nut_rl_update_root = findView(R.id.nut_rl_update_root);
        // Sizes are converted with dpToSp before setTextSize, so these texts follow the same
        // dp-based scale as the dialog's fixed dp dimensions.
        nut_tv_find_new_version.setTextSize( DensityUtil.dpToSp(mActivity,14));
        nut_rl_update_root.setBackground(myGrad);
        tvUpdateContent.setTextSize( DensityUtil.dpToSp(mActivity,12));


        tvUpdateClose = findView(R.id.tv_update_close);
        tvUpdateUpdate = findView(R.id.tv_update_update);
        tvUpdateClose.setTextSize( DensityUtil.dpToSp(mActivity,13));
        tvUpdateUpdate.setTextSize( DensityUtil.dpToSp(mActivity,13));
        tvUpdateContentTitle.setTextSize( DensityUtil.dpToSp(mActivity,13));
        // initTheme(2) returns a selector drawable whose colour family matches the header image
        // picked by initTheme(1).
        tvUpdateUpdate.setBackgroundResource(initTheme(2));

        // The same empty-or-not test on the version page decides in onClicks whether the button
        // opens that page or adds the download fragment, so the label and the behaviour stay in
        // step.
        if (!TextUtils.isEmpty(data.getVersion().getVersionPage())) {
            tvUpdateUpdate.setText("去更新");
        }

        // A forced update (ismust "1") hides both close controls, and onViewCreated also blocks
        // the back key, so the update button is the only way out.
        if (data.getVersion().getIsmust().equals("1")) {
            ivClose.setVisibility(View.GONE);
            tvUpdateClose.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
            tvUpdateClose.setVisibility(View.VISIBLE);
        }
        tvUpdateName.setText(data.getVersion().getVersionname());
        // An empty description falls back to a string looked up by name, choosing the forced or
        // optional wording from the same ismust flag.
        if (TextUtils.isEmpty(data.getVersion().getVersionDesc())) {
            if (data.getVersion().getIsmust().equals("1")) {
                tvUpdateContent.setText(getActivity().getResources().getIdentifier("text_update_force", "string", "com.qihoo360.replugin.sample.demo3"));
            } else {
                tvUpdateContent.setText(getActivity().getResources().getIdentifier("text_update", "string", "com.qihoo360.replugin.sample.demo3"));
            }
        } else {
            tvUpdateContent.setText(data.getVersion().getVersionDesc());
        }
        // Lets a long description scroll inside its fixed-height TextView instead of being cut
        // off.
        tvUpdateContent.setMovementMethod(new ScrollingMovementMethod());
        tvUpdateUpdate.setOnClickListener(listener);
        tvUpdateClose.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
    }



    /**
     * Picks a drawable from the theme string in two steps: a prefix check sets an index from 0 to
     * 5, then type chooses the family, with 1 giving the header background and 2 giving the button
     * selector. For example, theme "663..." gives index 1, and type 1 then gives
     * "pic_update_bg_purple". Any other type leaves -1. Null data or null auth info returns 0. As
     * a side effect it stores the fetched InitData in the data field.
     */
    private int initTheme(int type) {
        InitData data = (InitData) DataManager.getInstance().getData("initData");
        this.data = data;
        if (data != null && data.getAppAuthInfo() != null) {
            String theme = data.getAppAuthInfo().getTheme();
            int index = -1;

            // Prefixes are checked in order, and any unmatched theme falls through to index 5,
            // which maps to the orange drawables.
            if (theme.startsWith("1CC")) {
                index = 0;
            } else if (theme.startsWith("663")) {
                index = 1;
            } else if (theme.startsWith("07C")) {
                index = 2;
            } else if (theme.startsWith("404")) {
                index = 3;
            } else if (theme.startsWith("FC4")) {
                index = 4;
            } else {
                index = 5;
            }

            int resource = -1;

            if (type == 1 ) {
             if (index == 0){
                 resource = QGSdkUtils.getResId(getContext(),"R.drawable.pic_update_bg_blue");
             }else if (index == 1){
                 resource = QGSdkUtils.getResId(getContext(),"R.drawable.pic_update_bg_purple");
             }else if (index == 2){
                 resource = QGSdkUtils.getResId(getContext(),"R.drawable.pic_update_bg");
             }else if (index == 3){
                 resource = QGSdkUtils.getResId(getContext(),"R.drawable.pic_update_bg_black");
             }else if (index == 4){
                 resource = QGSdkUtils.getResId(getContext(),"R.drawable.pic_update_bg_red");
             }else {
                 resource = QGSdkUtils.getResId(getContext(),"R.drawable.pic_update_bg_orange");
             }
            }else if (type == 2){

                if (index == 0){
                    resource = QGSdkUtils.getResId(getContext(),"R.drawable.selector_button_update_blue");
                }else if (index == 1){
                    resource = QGSdkUtils.getResId(getContext(),"R.drawable.selector_button_update_purple");
                }else if (index == 2){
                    resource = QGSdkUtils.getResId(getContext(),"R.drawable.selector_button_update_green");
                }else if (index == 3){
                    resource = QGSdkUtils.getResId(getContext(),"R.drawable.selector_button_update_black");
                }else if (index == 4){
                    resource = QGSdkUtils.getResId(getContext(),"R.drawable.selector_button_update_red");
                }else {
                    resource = QGSdkUtils.getResId(getContext(),"R.drawable.selector_button_update_orange");
                }
            }



            return resource;
        }

            return 0;
    }


    /**
     * Uses two independent if blocks rather than else-if, so each id is checked against both the
     * update and the close branches.
     */
    @Override
    public void onClicks(int id) {
        if (tvUpdateUpdate.getId() == id) {
            // With no version page, the in-SDK download fragment is pushed; otherwise the page URI
            // is handed to whichever app handles ACTION_VIEW.
            if (TextUtils.isEmpty(data.getVersion().getVersionPage())) {
                QGFragmentManager.getInstance(mActivity).add(new DownLoadFragment());
            } else {
                Uri uri = Uri.parse(data.getVersion().getVersionPage());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            }
        }
        if (tvUpdateClose.getId() == id ||  ivClose.getId() == id) {
            // The close time is stored as a decimal string of epoch milliseconds, next to the
            // "dontShowUpdate" flag, both through QGSdkUtils.saveString.
            QGSdkUtils.saveString(getActivity(),"updateShowTimeStamp","" + System.currentTimeMillis());
            QGSdkUtils.saveString(getActivity(), "dontShowUpdate", "1");

            // The status check runs against the init activity rather than this fragment's
            // activity, which is finished right after this call.
            QGSdkUtils.getProductStatus(NutManagerImpl.getInitActivity(), "login", new QGCallBack() {
                @Override
                public void onSuccess() {
                    //回调登录方法
                    if (NutSdkImpl.getInstance().getLoginCallback() != null) {
                        // Login is posted to the init activity's UI thread so it runs there
                        // whichever thread delivers onSuccess.
                        NutManagerImpl.getInitActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NutLoginManager.getInstance().login(NutManagerImpl.getInitActivity());
                            }
                        });
                    }
                }

                // A failed status check leaves the login step out and does nothing else.
                @Override
                public void onFailed(String reason) {
                }
            });

            // Finishing happens at once and does not wait for the status callback, which is why
            // that callback refers only to the init activity.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Only delegates to BaseFragment and adds no cleanup of its own.
        super.onDestroy();
    }
}
