/*
 * Inflates the update dialog layout through the app's R ids, and checks that the shared library's
 * id for the confirm button equals the app's id and that app_name resolves.
 */
package com.velmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The packed resource table gives each resource the id that the committed R.java names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePackingTest {

    @Test
    public void layoutInflatesThroughCommittedIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("base_dialog_update_layout", app.getResources().getResourceEntryName(R.layout.base_dialog_update_layout));
        // The library and the app must share the same id value; otherwise findViewById with the
        // library's R would miss the app's view.
        assertEquals(yb.lib.R.id.update_confirm, R.id.update_confirm);
        View layout = LayoutInflater.from(app).inflate(R.layout.base_dialog_update_layout, null);
        assertNotNull(layout.findViewById(R.id.update_confirm));
        assertNotNull((ProgressBar) layout.findViewById(R.id.update_progress_bar));
        assertEquals("Velmerex", app.getString(R.string.app_name));
    }
}
