package com.telvora.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.telvora.Await;
import com.telvora.GameTest;
import com.telvora.NutSdkImpl;
import com.telvora.entity.OrderInfo;

import org.robolectric.shadows.ShadowWebView;

/** A game with the server stand-in, whose pay callback records into results. */
public abstract class PageTest extends GameTest {

    /** The game pays; gives the intent of the pay page. */
    Intent pay() {
        NutSdkImpl.getInstance().pay(game, new OrderInfo("60 钻石", "6.00"), record);
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    static ShadowWebView web(LinearLayout frame) {
        return shadowOf((WebView) frame.getChildAt(0));
    }
}
