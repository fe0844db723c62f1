/*
 * Tests PluginConnector's picture support. The picture folder must be the public Pictures
 * directory, and a saved file must go to the media scanner as a JPEG and be followed by the
 * expected toast. CompletingScanner replaces MediaScannerConnection so each scan finishes at once.
 */
package com.example.alarmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginConnectorTest.CompletingScanner.class)
public class PluginConnectorTest {

    /** A media scanner that completes each scan as soon as it is handed the file. */
    @Implements(MediaScannerConnection.class)
    public static class CompletingScanner {
        static String scanned;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path and MIME type are recorded, which is enough for one file per
            // scan.
            scanned = paths[0] + " " + mimeTypes[0];
            // The callback runs at once, on the calling thread, with a null Uri, so scanMedia's
            // completion handling happens inside the call.
            callback.onScanCompleted(paths[0], null);
        }
    }

    @Test
    public void picturesGoToThePublicPicturesFolder() {
        assertTrue(PluginConnector.getPictureDir().endsWith("/" + Environment.DIRECTORY_PICTURES));
    }

    @Test
    public void aSavedPictureIsScannedThenToasted() {
        Robolectric.buildActivity(UnityFirstActivity.class).setup();
        String path = PluginConnector.getPictureDir() + "/shot.jpg";

        PluginConnector.scanMedia(path);
        // Runs pending main-thread work, so anything posted there, such as the toast, happens
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(path + " image/jpeg", CompletingScanner.scanned);
        assertEquals("画像を保存しました", ShadowToast.getTextOfLatestToast());
    }
}
