/*
 * Shows the gift list as a draggable window over the activity that can be closed with a button or
 * by dropping it on a delete area near the bottom of the screen. The constructor inflates the
 * layout, shows a one-time guide, wires the adapter so that toggling a row posts the change
 * through changeGiftStatus, and adds the view to the WindowManager, then moves it to the right
 * edge once measured. Dragging the move handle updates the shared params, shows the
 * VoucheDeleteViewManager area when the window sinks far enough, and sets isNeedHide, which the
 * touch-up handler uses to remove the window. The context must be an Activity, since it is cast
 * for the guide and the delete area.
 */
package com.telvora.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvora.NutManagerImpl;
import com.telvora.constant.Constant;
import com.telvora.entity.Gift;
import com.telvora.entity.InitData;
import com.telvora.manager.DataManager;
import com.telvora.manager.VoucheDeleteViewManager;
import com.telvora.net.HttpRequest;
import com.telvora.net.QGParameter;
import com.telvora.toast.Toaster;
import com.telvora.utils.QGSdkUtils;

import java.util.List;

/**
 * 浮窗
 */
public class FloatingWidget {
    private WindowManager windowManager;
    private View speedView;//悬浮窗view

    private Context context;
    private List<Gift> gifts;

    private InitData initData;

    private final FloatViewGiftsAdapter floatViewGiftsAdapter;

    // 是否在删除区域内
    private boolean isNeedHide;
    // 是否震动过
    private boolean isVibrator;
    private int removeY;

    private RelativeLayout linear_float_view;
    private View nut_view_move;
    private ListView qg_float_view_gifts_listview;
    private RelativeLayout nut_rl_close;

    /**
     * Height captured once after the first layout; the drop test uses it, while the zone entry and
     * clamping checks read the live height.
     */
    private int speedHeight;

    public FloatingWidget(Context context, List<Gift> gifts) {
        this.context = context;
        this.gifts = gifts;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initData = (InitData) DataManager.getInstance().getData("initData");

        //加载布局文件
        speedView = LayoutInflater.from(context).inflate(QGSdkUtils.getResId(context,"R.layout.nut_voucher_float_view"), null, false);

        linear_float_view = speedView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_linear_float_view"));
        nut_view_move = speedView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_view_move"));

        qg_float_view_gifts_listview = speedView.findViewById(QGSdkUtils.getResId(context, "R.id.qg_float_view_gifts_listview"));
        nut_rl_close = speedView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_rl_close"));

        //判断是否显示过引导，如未显示则直接显示引导View，并进行标记
        if (TextUtils.isEmpty(QGSdkUtils.getString(context, "isGuideShow"))){
            // The guide is given speedView, and the cast requires the context to be an Activity.
            new VoucherGuideView((Activity) context,"first",speedView);
            // Only emptiness is checked, so any stored value marks the guide as seen for every
            // later instance.
            QGSdkUtils.saveString(context, "isGuideShow", "1");
        }

        nut_rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFloatingWidget();
            }
        });

        floatViewGiftsAdapter = new FloatViewGiftsAdapter(context, gifts, initData);
        floatViewGiftsAdapter.setOnSelectItemListener(new FloatViewGiftsAdapter.onSelectItemListener() {
            @Override
            public void onClick(int position, boolean isChecked) {
                // The adapter holds this same list, so the position indexes the tapped gift here
                // too.
                changeGiftStatus(gifts.get(position).getCode(), NutManagerImpl.getUID(), position, isChecked);
            }
        });
        qg_float_view_gifts_listview.setAdapter(floatViewGiftsAdapter);

        //获取屏幕 宽高
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // 设置WindowManager布局参数
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT);
        // The window is a fixed 215 × 214 dp; the 100, 100 position holds only until the posted
        // callback below runs.
        params.width = QGSdkUtils.dp2px(context, 215);
        params.height = QGSdkUtils.dp2px(context, 214);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 100;
        params.y = 100;
        //首次显示默认靠右对齐
        speedView.post(() -> {
            params.x = screenWidth - speedView.getWidth();
            speedHeight = speedView.getHeight();
            windowManager.updateViewLayout(speedView, params);
        });

        // 给悬浮窗添加触摸事件
        nut_view_move.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window and raw finger positions; each move adds the finger's
                        // offset, e.g. window (435, 100) pressed at (500, 800) and moved to (450,
                        // 900) goes to (385, 200). Every press vibrates once.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        vibrator();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Release resets the vibration flag, hides the delete area, and removes
                        // the window if the last move left it in the drop zone.
                        isVibrator = false;
                        if (VoucheDeleteViewManager.getInstance().isInit && VoucheDeleteViewManager.getInstance().isShowing()) {
                            VoucheDeleteViewManager.getInstance().hide();
                        }
                        if (isNeedHide) {
                            removeFloatingWidget();
                            isNeedHide = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //判断悬浮窗是否已经移动到删除区域
                        if (params.y + speedView.getHeight() > screenHeight + (speedView.getHeight() / 3)) {
                            // 如果VoucheDeleteViewManager未初始化则先初始化
                            if (!VoucheDeleteViewManager.getInstance().isInit) {
                                // The first entry only initializes the manager; the area is shown
                                // on a later move event that is still in the zone.
                                VoucheDeleteViewManager.getInstance().init((Activity) context);
                            } else {
                                //如果未显示
                                if (!VoucheDeleteViewManager.getInstance().isShowing()) {
                                    //显示删除区域view
                                    VoucheDeleteViewManager.getInstance().show();
                                    // 震动一下
                                    if (!isVibrator) {
                                        vibrator();
                                        isVibrator = true;
                                    }
                                    // A drop counts when the bottom edge lies strictly between
                                    // screenHeight and screenHeight + 9/10 of speedHeight, with
                                    // the integer divide by 10 done first, and x is strictly
                                    // between a fifth and half of the screen width; e.g. 1080 ×
                                    // 2000 with height 600 needs y in 1401–1939 and x in 217–539.
                                    if (params.y + speedHeight > screenHeight &&
                                            params.y + speedHeight < screenHeight + (((speedHeight) / 10) * 9)) {
                                        if (params.x > (screenWidth / 5) && params.x < (screenWidth / 2)) {
                                            isNeedHide = true;
                                        } else {
                                            isNeedHide = false;
                                        }
                                    } else {
                                        isNeedHide = false;
                                    }
                                    Log.e("removeY", removeY + "");
                                } else {
                                    // The same test repeats while the area is already showing, so
                                    // isNeedHide follows the finger; the vibration happens only
                                    // when the area first appears.
                                    if (params.y + speedHeight > screenHeight &&
                                            params.y + speedHeight < screenHeight + (((speedHeight) / 10) * 9)) {
                                        if (params.x > (screenWidth / 5) && params.x < (screenWidth / 2)) {
                                            isNeedHide = true;
                                        } else {
                                            isNeedHide = false;
                                        }
                                    } else {
                                        isNeedHide = false;
                                    }
                                }
                            }
                        } else {
                            //如果删除区域显示，则需要隐藏删除区域
                            if (VoucheDeleteViewManager.getInstance().isInit && VoucheDeleteViewManager.getInstance().isShowing()) {
                                VoucheDeleteViewManager.getInstance().hide();
                            }
                            // Leaving the zone clears both flags, so the next entry vibrates again
                            // and a release here does not remove the window.
                            isNeedHide = false;
                            isVibrator = false;
                        }

                        // 限制悬浮窗不出屏幕
                        if (params.x < 0) {
                            params.x = 0;
                        } else if (params.x + speedView.getWidth() > screenWidth) {
                            params.x = screenWidth - speedView.getWidth();
                        }
                        if (params.y < 0) {
                            params.y = 0;
                        } else if (params.y + speedView.getHeight() > screenHeight + (speedView.getHeight() / 10) * 9) {
                            // Keeps one tenth of the view on screen: with height 600 on a 2000 px
                            // screen, y is capped at 1940.
                            params.y = screenHeight - speedView.getHeight() / 10;
                        }
                        windowManager.updateViewLayout(speedView, params);

                        return true;
                }
                return false;
            }
        });

        windowManager.addView(speedView, params);
    }

    /**
     * Called both by the close button and by a release inside the drop zone.
     */
    public void removeFloatingWidget() {
        if (speedView != null && windowManager != null) {
            windowManager.removeView(speedView);
        }
    }

    public int getResId(String resName, String resType) {
        Resources resources = context.getResources();
        // Resolves the name against a fixed package name rather than the context's;
        // Resources.getIdentifier returns 0 when nothing matches.
        return resources.getIdentifier(resName, resType, "com.qihoo360.replugin.sample.demo3");
    }

    /**
     * 修改礼包的标记状态
     */
    public void changeGiftStatus(String gift_code, String uid, int pos, boolean isChecked) {
        // Sends the uid and the gift code as the request parameters.
        String parameter = new QGParameter(context).addParameter("uid", NutManagerImpl.getUID()).addParameter("gift_code", gift_code).create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String info) {
                Log.e("getGift", info);
                if (isChecked) {
                    Toaster.showShort("标记成功");
                } else {
                    Toaster.showShort("取消标记");
                }
                // On success the gift takes the requested state and the list redraws to show or
                // hide its check mark.
                gifts.get(pos).setChecked(isChecked);
                floatViewGiftsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String msg) {
                Toaster.showShort("标记失败");
                // On failure the gift is set to the opposite of the request, which is the state it
                // had before the tap.
                gifts.get(pos).setChecked(!isChecked);
                floatViewGiftsAdapter.notifyDataSetChanged();
            }
        }.addParameter(parameter).post().setUrl(Constant.HOST + "/v1/user/changeGiftStatus");
        // The request is a POST to Constant.HOST plus the path and is dispatched only through this
        // call.
        DataManager.getInstance().requestHttp(request);
    }

    // 震动一下
    private void vibrator() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A single 50 ms pulse at amplitude 10 on the 1–255 scale; VibrationEffect needs API 26 or
        // later.
        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(50, 10);
        vibrator.vibrate(vibrationEffect);
    }

}
