/*
 * Checks that a BaseActivity subclass receives events sent with EventUtil on the main thread while
 * it lives, and that it receives none once destroyed. Screen leaves its view hooks empty and
 * records only each event's action.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.base.event.BaseEvent;
import com.util.EventUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A BaseActivity receives sent events while it lives and none after it is destroyed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class EventUtilTest {

    public static class Screen extends BaseActivity {
        final List<String> actions = new ArrayList<>();

        {
            // The instance initializer runs as the object is built, so the flag is already false
            // before setup() drives the lifecycle.
            isCreatImageFetcher = false;
        }

        @Override
        public void setView() {
        }

        @Override
        public void initView() {
        }

        @Override
        public void setListener() {
        }

        @Override
        public void onEventMainThread(BaseEvent event) {
            actions.add(event.getAction());
        }
    }

    @Test
    public void registeredScreenGetsEventOnMainThread() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        EventUtil.sendEvent(new BaseEvent(BaseEvent.LOGIN, null));
        // Delivery goes through the main looper, which must be idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Login"), screen.actions);

        controller.pause().stop().destroy();
        EventUtil.sendEvent(new BaseEvent(BaseEvent.LOG_OUT, null));
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds only the first action, because the LOG_OUT event sent after destroy
        // never arrived.
        assertEquals(List.of("Login"), screen.actions);
    }
}
