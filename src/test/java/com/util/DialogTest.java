/*
 * Drives both dialog helpers of Dialog with one callback that appends to a shared log. The final
 * log order shows which button reached which callback.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.velmerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Confirm calls define(), cancel calls cancel(), each once, and the dialog closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogTest {

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty log.
     */
    private final StringBuilder calls = new StringBuilder();
    private final Dialog.DialogClickBack back = new Dialog.DialogClickBack() {
        @Override
        public void define() {
            calls.append("define;");
        }

        @Override
        public void cancel() {
            calls.append("cancel;");
        }
    };

    @Test
    public void customDialogButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.app.Dialog dialog = Dialog.showTopicDialogsCustom("确定取消订单？", activity, back);
        assertEquals("确定取消订单？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // btn2 is the confirm button: it closes the dialog and logs define, and btn1 on a second
        // dialog then logs cancel.
        dialog.findViewById(R.id.dialog_btn2).performClick();
        assertFalse(dialog.isShowing());
        Dialog.showTopicDialogsCustom("x", activity, back).findViewById(R.id.dialog_btn1).performClick();
        assertEquals("define;cancel;", calls.toString());
    }

    @Test
    public void systemDialogButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The negative button is clicked on a first dialog and the positive one on a second,
        // giving cancel before define.
        Dialog.showTopicDialogs("确认要删除该商品吗?", activity, back).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog dialog = Dialog.showTopicDialogs("确认要删除该商品吗?", activity, back);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog dismisses after a button click through a message on the main looper, so the
        // looper is idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("cancel;define;", calls.toString());
    }
}
