/*
 * Hosts a transparent, full-screen activity whose first fragment is DownloadTipsFragement,
 * supplied to BaseActivity through getDefaultFragment. onCreate makes the window translucent,
 * applies Constant.orientation and increments a saved show counter. onResume then replaces that
 * orientation with the host activity's. Back presses are swallowed while the tips fragment is
 * showing, and every finish returns result code 1111 with the launching intent.
 */
package com.telvora.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.telvora.NutManagerImpl;
import com.telvora.constant.Constant;
import com.telvora.fragment.download.DownloadTipsFragement;
import com.telvora.utils.QGSdkUtils;

import java.lang.reflect.Method;

public class DownloadActivity extends BaseActivity {

    public static final int RESULT_CODE = 1111;

    {
        // This instance initializer runs during construction, before the framework attaches a
        // window, so the null check guards getWindow returning nothing at that point.
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setFormat(PixelFormat.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        convertToTranslucent();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);


        super.onCreate(savedInstanceState);
        setContentView(getResId("R.layout.qg_activity_layout"));
        applyHostOrientation();
        String updateShowTimes = QGSdkUtils.getString(this, "updateShowTimes");
        // The counter is stored as a decimal string. An absent or empty value saves "1", and
        // otherwise the value is parsed and incremented, so "3" becomes "4".
        if (TextUtils.isEmpty(updateShowTimes)) {
            QGSdkUtils.saveString(this, "updateShowTimes", "1");

        } else {
            int times = Integer.parseInt(updateShowTimes);
            times += 1;
            QGSdkUtils.saveString(this, "updateShowTimes", times + "");
        }
    }

    @Override
    protected Fragment getDefaultFragment() {
        return new DownloadTipsFragement();
    }


    @Override
    public void finish() {
        Intent intent = getIntent();

        setResult(RESULT_CODE, intent);
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void applyHostOrientation() {
        setRequestedOrientation(Constant.orientation);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(QGSdkUtils.getResId(this, "R.id.fragment_container"));
        // The branch is empty on purpose: while the tips fragment occupies fragment_container the
        // back key does nothing. Any other fragment, or none, falls through to the default
        // handling.
        if (fragment instanceof DownloadTipsFragement) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and on every return to the foreground, so the host activity's
        // current orientation wins over Constant.orientation.
        int orientation = NutManagerImpl.getActivity().getRequestedOrientation();
        setRequestedOrientation(orientation);
    }

    /**
     * 将不透明Activity切换为透明
     */
    private void convertToTranslucent() {
        try {
            // Failures of this reflective call are printed and ignored, leaving the translucent
            // theme from onCreate as the only effect.
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    Class.forName("android.app.Activity$TranslucentConversionListener"), ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(this, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
