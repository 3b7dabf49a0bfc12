/*
 * Builds an abstract dialog from qg_alert_dialog: the constructor fills the title and message,
 * sets up the two buttons through initButton and passes each dismissal, whether from the close
 * icon or from elsewhere, to the subclass's onDismiss(). Button clicks read the click field only
 * at the moment they happen. So setClickListener may be called after construction, and until then
 * clicks do nothing.
 */
package com.telvora.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvora.R;

/**
 * A dialog with a title, a message, a close icon and two buttons; an empty button text hides that
 * button. Its clicks go to the onClick given, its dismissal to onDismiss().
 */
public abstract class AlertDialog extends Dialog {
    private onClick click;

    public AlertDialog(Activity activity, View view, String title, String message, String leftText, String rightText) {
        super(activity, R.style.qg_dialog_style_fullscreen);
        setContentView(R.layout.qg_alert_dialog);
        ((TextView) findViewById(R.id.qg_alert_title)).setText(title);
        ((TextView) findViewById(R.id.qg_alert_message)).setText(message);
        initButton(R.id.qg_alert_left, leftText, true);
        initButton(R.id.qg_alert_right, rightText, false);
        findViewById(R.id.qg_alert_close).setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> onDismiss());
    }

    /**
     * A null or empty text hides the button with GONE and leaves it without a listener; left
     * decides whether a click reaches onLeftClick or onRightClick.
     */
    private void initButton(int id, String text, final boolean left) {
        TextView button = findViewById(id);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            // With no listener set yet, the click is ignored instead of failing.
            if (click == null) {
                return;
            }
            if (left) {
                click.onLeftClick();
            } else {
                click.onRightClick();
            }
        });
    }

    public abstract void onDismiss();

    public void setClickListener(onClick click) {
        this.click = click;
    }

    public void hideClose() {
        findViewById(R.id.qg_alert_close).setVisibility(View.GONE);
    }

    public interface onClick {
        void onLeftClick();

        void onRightClick();
    }
}
