package com.ralvavio.ulala.download;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.shown;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check of the main screen against the stand-in's version address. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void newerVersionIsOfferedAndItsPackageDownloadedAndOpened() throws Exception {
        logIn("nickName=" + unique("update"));
        String log = call("/test/version?version=1.1", null).get("updateLog").getAsString();
        try {
            Robolectric.buildActivity(UActivity.class).setup();
            waitFor(() -> shown(UpdateDialog.class) != null, 5000);
        } finally {
            call("/test/version?version=1.0", null);
        }
        UpdateDialog dialog = shown(UpdateDialog.class);
        assertEquals(log, ((TextView) dialog.findViewById(R.id.update_log)).getText().toString());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started itself
        }
        dialog.findViewById(R.id.update).performClick();
        assertFalse(dialog.isShowing());

        File apk = new File(AppUtils.getImageCacheDir(), "ulala-1.1.apk");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("Stand-in update package 1.1\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aFailedDownloadClosesItsProgressDialog() throws Exception {
        logIn("nickName=" + unique("update"));
        call("/test/version?version=1.2", null);
        try {
            Robolectric.buildActivity(UActivity.class).setup();
            waitFor(() -> shown(UpdateDialog.class) != null, 5000);
        } finally {
            call("/test/version?version=1.0", null);
        }
        // a folder stands where the package goes, so it can't be written
        File apk = new File(AppUtils.getImageCacheDir(), "ulala-1.2.apk");
        assertTrue(apk.mkdirs() || apk.isDirectory());
        try {
            shown(UpdateDialog.class).findViewById(R.id.update).performClick();
            ProgressDialog progress = shown(ProgressDialog.class);
            assertNotNull(progress);
            waitFor(() -> !progress.isShowing(), 10000);
        } finally {
            apk.delete();
        }
    }
}
