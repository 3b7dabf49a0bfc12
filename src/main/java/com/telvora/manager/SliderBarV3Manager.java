package com.telvora.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

// SKELETON (to be written)
public class SliderBarV3Manager {
    public boolean isOrdering, isToPay, isCreateOrder;
    private static SliderBarV3Manager instance;

    public static SliderBarV3Manager getInstance(Context context) {
        if (instance == null) instance = new SliderBarV3Manager();
        return instance;
    }

    public void setAction(String action) {}
    public void setActivityType(String type) {}
    public void setActivity(Activity activity) {}
    public void initOtherView(Activity activity, LinearLayout web, FrameLayout blank, RelativeLayout close, LinearLayout slider) {}
    public void show(LinearLayout web, LinearLayout error) {}
    public void show(LinearLayout web, LinearLayout error, String showGift) {}
    public void retry() {}
    public void reloadPage() {}
    public void registReciver() {}
    public void unRegitReciver() {}
    public void uploadImagePath(Intent data) {}
    public void callJsFunc(JSONObject json) {}
    public void hide(LinearLayout web) {}
    public void onPhoneBackButtonClick() {}
}
