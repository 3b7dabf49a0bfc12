/*
 * Builds a bottom share sheet for one link, with four targets: WeChat chat, WeChat moments, QQ and
 * copy to clipboard. setShareLink stores the share JSON and starts loading its image, so a
 * compressed thumbnail is ready for WeChat. Each tap then reads link, title, desc and imgUrl from
 * that JSON, checks that the target app is installed, hands off the share and dismisses the sheet.
 * The sheet's rows slide up in a staggered animation once the builder is constructed. The share
 * fields live in static state, so setShareLink must run before any target is tapped.
 */
package com.telvora.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telvora.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareDialog {

    @SuppressWarnings("unused")
    public static final class Builder
            extends BaseDialog.Builder<Builder> {
        private LinearLayout llWechat,llWechatMoment,llShareQQ,llShareLink;

        /**
         * Each Builder keeps its own activity. The share data and thumbnail fields are static, so
         * they are shared by all Builder instances, and the most recently configured builder wins.
         */
        private Activity context;
        private TextView btnCancel;
        private static  JSONObject shareParams;
        private static String link,title,desc,imgUrl;
        // 每个列表项的动画时间
        private int animDuration = 500 ;
        private RelativeLayout ll_up;
        private LinearLayout popListView;
        private View bottomSheetView;
        public Builder(Activity activity) {
            super(activity);
            this.context = activity;
            // The layout must be set before initView, which looks up the row views in it.
            setContentView(R.layout.dialog_share_pop_v);

            initView();
        }
        /**
         * JPEG thumbnail bytes attached to WeChat shares. They are written from the Glide
         * callback, so they hold the result of whichever image load finished last, and stay null
         * until one finishes.
         */
        private static byte[] thumbData;
        public Builder setShareLink(JSONObject shareParams){
            this.shareParams = shareParams;
            try {
                // A missing imgUrl key makes getString throw, which surfaces as an unchecked
                // RuntimeException from this builder call.
                imgUrl = shareParams.getString("imgUrl");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Glide requires into() to be called on the main thread, so the load is started
            // through runOnUiThread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = downShortcutICon(imgUrl);
                    if (bitmap != null)
                        thumbData = bmpToByteArray(bitmap, false);
                }
            });
            return this;
        }

        private void initView() {
            btnCancel = findViewById(R.id.btn_cancel);
            llWechat = findViewById(R.id.ll_wechat);
            llWechatMoment = findViewById(R.id.ll_wechat_moment);
            llShareQQ = findViewById(R.id.ll_share_qq);
            llShareLink = findViewById(R.id.ll_share_link);

            popListView = findViewById(R.id.popListView);

            // Every row and the cancel button route their clicks to this builder's onClick.
            llWechat.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            llWechatMoment.setOnClickListener(this);
            llShareQQ.setOnClickListener(this);
            llShareLink.setOnClickListener(this);

            // Runs at construction time, not at show time; the animators start immediately.
            startAnim();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Every branch ends in dismiss(), so the sheet closes after any choice, even when the
            // target app is missing.
            if (id == R.id.btn_cancel) {
                dismiss();
            }
            else if (id == R.id.ll_wechat) {
                // 分享微信
                if (isAppInstalled("com.tencent.mm")){
                    // true selects a chat session and false the moments timeline, as chosen in
                    // shareToWx.
                    shareToWx(true);
                }
                else{
                    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    toast.setText("未检测到微信应用，请先安装微信应用");
                    toast.show();
                }
                dismiss();
            }
            else if (id == R.id.ll_wechat_moment) {
                // 分享朋友圈
                if (isAppInstalled("com.tencent.mm")){
                    shareToWx(false);
                }
                else{
                    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    toast.setText("未检测到微信应用，请先安装微信应用");
                    toast.show();
                }
                dismiss();
            }
            else if (id == R.id.ll_share_qq) {
                // 分享QQ
                if (isAppInstalled("com.tencent.mobileqq")) {
                    shareToQQ();
                }
                else {
                    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    toast.setText("未检测到QQ应用，请先安装QQ应用");
                    toast.show();
                }
                dismiss();
            }
            else if (id == R.id.ll_share_link) {
                // 复制链接
                copyTextToClipboard();
                dismiss();
            }
        }

        private void shareToWx(boolean isWXSceneSession) {
            try {
                // If any of the four keys is missing from shareParams, the share stops with an
                // unchecked RuntimeException before WeChat is contacted.
                link = shareParams.getString("link");
                title = shareParams.getString("title");
                desc = shareParams.getString("desc");
                imgUrl = shareParams.getString("imgUrl");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // The API object is created and registered on every share, and registration binds it
            // to the app id before sendReq.
            IWXAPI api = WXAPIFactory.createWXAPI(context , "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = link;

            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = title;
            msg.description = desc;

            // Uses whatever thumbnail bytes exist at this moment; if the image has not loaded yet,
            // this is null.
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            if (isWXSceneSession) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);

        }

        private void shareToQQ() {
            // The sheet is closed before the QQ flow starts.
            dismiss();
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            try {
                link = shareParams.getString("link");
                title = shareParams.getString("title");
                desc = shareParams.getString("desc");
                imgUrl = shareParams.getString("imgUrl");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            final Bundle params = new Bundle();
            // targetUrl mode shares a web link: title, summary and image describe it, and
            // targetUrl is where a tap leads.
            params.putString("req_type", "targetUrl");
            //应用名称
            params.putString("appName", "坚果游戏工具");
            //标题（必填）
            params.putString("title", title);
            //摘要
            params.putString("summary", desc);
            //图片链接 （选填）
            params.putString("imageUrl", imgUrl);
            // 点击标题跳转的链接
            params.putString("targetUrl", link);

            // The listener only logs; no result is passed back to the caller.
            mTencent.shareToQQ(context, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.d("onComplete测试",o.toString());
                }

                @Override
                public void onError(UiError uiError) {
                    Log.d("onComplete测试",uiError.toString());
                }

                @Override
                public void onCancel() {
                    Log.d("onComplete测试","取消了");
                }

                @Override
                public void onWarning(int i) {

                }
            });
        }

        // 复制文本到剪贴板的方法
        public void copyTextToClipboard( ) {
            // Closes the sheet first; a missing link key then throws before the clipboard is
            // touched.
            dismiss();
            try {
                link = shareParams.getString("link");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // 获取ClipboardManager实例
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // If the clipboard service is unavailable, both the copy and the toast are skipped
            // without notice.
            if (clipboard != null) {
                // 创建ClipData (可以保存文本、图片、文件等)
                ClipData clip = ClipData.newPlainText("label", link);

                // 将ClipData复制到系统剪贴板
                clipboard.setPrimaryClip(clip);

                // 显示提示信息
                Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
                toast.setText("链接已复制");
                // The toast is built with LENGTH_LONG but switched to LENGTH_SHORT before it
                // shows.
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        // 获取路径下图片
        private Bitmap downShortcutICon(String imgUrl) {
            // A one-element array lets the anonymous target write its result. The method returns
            // whatever the array holds at return time, and the thumbnail bytes are stored from the
            // callback itself.
            final  Bitmap[] bitmap = new Bitmap[1];
            Glide.with(context)
                    .asBitmap()
                    .load(imgUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            bitmap[0] = resource;
                            // Glide answers later than this method returns, so the bytes are made here too
                            thumbData = bmpToByteArray(resource, false);
                        }
                    });
            return bitmap[0];
        }


        // 封面信息必须小于32k
        private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
            // Starts at JPEG quality 100 and lowers the quality until the bytes fit in 32 KB,
            // which is 32768 bytes.
            int i=100;
            byte [] data=bmpToByteArray(bmp, i);
            Log.d(">>>", "zipBitmap: quality=100   size=" + data.length);
            while(data.length>32*1024){
                // Quality drops in steps of 10 while above 10, then in steps of 1: 100, 90, …, 20,
                // 10, 9, …, 1. When it reaches 0 the loop ends and returns the last oversized
                // result, made at quality 1.
                i=(i>10)?(i-10):(i-1);
                if(i<=0){
                    Log.e(">>>", "zipBitmap: 失败，很无奈清晰度已经降为0，但压缩的图像依然不符合微信的要求，最后size=" + data.length);
                    break;
                }
                data=bmpToByteArray(bmp, i);
                Log.d(">>>", "zipBitmap: quality=" + i +"   size=" +data.length);
            }
            // needRecycle is false at both call sites, so the source bitmap is left to its owner.
            if (needRecycle)
                bmp.recycle();
            return data;
        }

        public static byte[] bmpToByteArray(Bitmap bmp, int quality){
            // Both sides are set to the shorter edge, so the output is square: a 300 × 200 bitmap
            // gives a 200 × 200 crop.
            int height = ( bmp.getHeight() > bmp.getWidth() ) ? bmp.getWidth() : bmp.getHeight();
            int width = ( bmp.getHeight() > bmp.getWidth() ) ? bmp.getWidth() : bmp.getHeight();

            // RGB_565 has no alpha channel, and the JPEG output carries none either.
            Bitmap localBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
            Canvas localCanvas = new Canvas(localBitmap);

            while (true)
            {
                // The source and target rectangles are the same square at the origin, so this
                // copies the top-left corner without scaling.
                localCanvas.drawBitmap(bmp, new Rect(0, 0, height, width), new Rect(0, 0, height, width), null);
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

                localBitmap.compress(Bitmap.CompressFormat.JPEG, quality, localByteArrayOutputStream);
                localBitmap.recycle();
                byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
                try
                {
                    // ByteArrayOutputStream.close has no effect, so the first pass returns here.
                    localByteArrayOutputStream.close();
                    return arrayOfByte;
                }
                catch (Exception e)
                {
                }
                height = bmp.getHeight();
                width = bmp.getHeight();
            }
        }

        /**
         * 检查应用是否安装
         * @param packageName 包名
         * @return 是否已安装对应的应用
         */
        public boolean isAppInstalled(String packageName) {
            // 获取PackageManager对象
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            try {
                // 使用PackageManager获取包名对应的应用信息
                packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // 如果找不到包名对应的应用，返回false
                return false;
            }
            // 如果找到了对应的应用，返回true
            return true;
        }

        private void startAnim() {
            int childCount = popListView.getChildCount();
            long delay = 0;
            // 初始化所有子视图到底部的位置（Y轴）
            for (int i = 0; i < childCount; i++) {
                View child = popListView.getChildAt(i);
                // Every row is moved down and hidden before any animator starts, so rows still
                // waiting on their delay stay out of sight.
                child.setTranslationY(600); // 初始位置在屏幕下方
                child.setAlpha(0f);
            }
            // 为每个子视图添加动画
            for (int i = 0; i < childCount; i++) {
                final View child = popListView.getChildAt(i);
                // The value runs from 1 to 0 and drives both offset and alpha: at 0.5 a row sits
                // 300 px below its rest position at half opacity. The overshoot interpolator
                // carries the value briefly below 0, so each row rises a little past its rest
                // position before it settles.
                ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                animator.setDuration(animDuration);
                animator.setInterpolator(new OvershootInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        // 更新子视图的Y轴位置
                        child.setTranslationY(600 * progress);
                        // 更新子视图的透明度
                        child.setAlpha(1.0f - progress);
                    }
                });
                animator.setStartDelay(delay);
                animator.start();
                delay += 100; // 每个子视图延迟100毫秒
            }
        }
    }
}
