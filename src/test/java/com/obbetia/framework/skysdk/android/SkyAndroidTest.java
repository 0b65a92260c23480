/*
 * Robolectric tests that each build their own state and check four utilities through their public
 * calls: a singleton SQLite store of users, families and tasks; system-property scene and OS-type
 * checks; a touch analyser that turns raw motion events into click, horizontal and vertical
 * callbacks; and video thumbnails plus thread priority. The database test clears the store's
 * static instance before calling getDB. It then reads the private database handle to check columns
 * that the query methods do not return.
 */
package com.obbetia.framework.skysdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brasalin.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkyAndroidTest {

    @Test
    public void userDbStoresAndFindsUsersAndFamilies() throws Exception {
        // Clearing the static singleton makes getDB open a new store under this test's files
        // directory rather than return one left over from an earlier test.
        TestUtil.setField(SkyUserDb.class, "instance", null);
        SkyUserDb db = SkyUserDb.getDB(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        // Arguments go in the order location, name, password, a number, icon and a second number;
        // the query below returns that number as the string "1001" and the second number as 7.
        db.insert("loc1", "ann", "pw", 1001, "icon", 7);
        db.insert("loc2", "bob", "pw2", 1002, "icon", 8);

        assertEquals(Arrays.asList(1, "loc1", "1001", null, 7), db.query("ann", "pw"));
        // A wrong password gives an empty list, whereas a failed family lookup below gives null.
        assertTrue(db.query("ann", "wrong").isEmpty());
        assertEquals(1002, db.query("bob"));
        // With two rows stored, the no-argument query gives 2 followed by the second row's name
        // and password.
        assertEquals(Arrays.asList(2, "bob", "pw2"), db.query());
        assertEquals(2, db.query(2));

        db.insertLocationFamily("home", "fpw", "icon", "mac", "2026-12-16", 1, "street 1");
        assertEquals(Arrays.asList(1), db.queryFamily("home", "fpw"));
        assertNull(db.queryFamily("home", "wrong"));

        // The update is keyed by the row id passed as the string "1"; null arguments leave columns
        // unchanged, so location "loc1" and the trailing 7 survive.
        db.updateUserTable("1", "anna", "1003", null, "pw3", null);
        assertEquals(Arrays.asList(1, "loc1", "1003", null, 7), db.query("anna", "pw3"));
        db.updateFamilyTable("1", "house", "fpw2", null, "mac2", "2026-12-17", "2", null);
        // A call with only the address set changes only f_address, as the raw read below confirms
        // alongside the earlier mac, date and u_id values.
        db.updateFamilyTable("1", null, null, null, null, null, null, "street 2");
        assertEquals(Arrays.asList(1), db.queryFamily("house", "fpw2"));
        // The private handle is read by reflection so columns that no query method returns can be
        // checked directly.
        SQLiteDatabase raw = TestUtil.field(SkyUserDb.class, "db");
        Cursor family = raw.rawQuery("SELECT f_mac, f_date, u_id, f_address FROM family", null);
        family.moveToFirst();
        assertEquals(Arrays.asList("mac2", "2026-12-17", "2", "street 2"), Arrays.asList(
                family.getString(0), family.getString(1), family.getString(2), family.getString(3)));
        family.close();
        // Null location and icon are stored as SQL NULL, not as empty strings.
        db.insert(null, "cid", "pw4", 1004, null, 9);
        Cursor user = raw.rawQuery("SELECT location_id, user_icon FROM user WHERE u_name = 'cid'", null);
        user.moveToFirst();
        assertTrue(user.isNull(0) && user.isNull(1));
        user.close();
        // The task table exists, and its first row is given t_id 1 without an explicit value.
        raw.execSQL("INSERT INTO task (task_status) VALUES (1)");
        Cursor task = raw.rawQuery("SELECT t_id FROM task", null);
        task.moveToFirst();
        assertEquals(1, task.getInt(0));
        task.close();
    }

    @Test
    public void osTypeCheckerReadsSceneAndTypeProperties() {
        // With no properties overridden the scene is SCENE_DEFAULT, which still counts as a normal
        // scene.
        assertEquals(CoocaaOSTypeChecker.CooaaMixOSScene.SCENE_DEFAULT, CoocaaOSTypeChecker.getCoocaaMixOSScene());
        assertTrue(CoocaaOSTypeChecker.isCurrentNormalScene());
        assertFalse(CoocaaOSTypeChecker.isMixedCoocaaOSType());
        assertFalse(CoocaaOSTypeChecker.isCoocaaOSUpper5_0());

        // Overridden system properties are read on each call, so a later override changes the next
        // answer.
        ShadowSystemProperties.override("coocaa.user.scene", "child");
        ShadowSystemProperties.override("ro.build.ccos.type", "tv-mix");
        assertTrue(CoocaaOSTypeChecker.isCurrentChildScene());
        assertFalse(CoocaaOSTypeChecker.isCurrentNormalScene());
        assertTrue(CoocaaOSTypeChecker.isMixedCoocaaOSType());
        ShadowSystemProperties.override("coocaa.user.scene", "old");
        assertTrue(CoocaaOSTypeChecker.isCurrentOldScene());
        ShadowSystemProperties.override("coocaa.user.scene", "thirdapp");
        assertEquals(CoocaaOSTypeChecker.CooaaMixOSScene.SCENE_THIRDPARTY, CoocaaOSTypeChecker.getCoocaaMixOSScene());
        ShadowSystemProperties.override("coocaa.user.scene", "other");
        // An unrecognised scene value maps to SCENE_NORMAL, not to the SCENE_DEFAULT seen when the
        // property is unset.
        assertEquals(CoocaaOSTypeChecker.CooaaMixOSScene.SCENE_NORMAL, CoocaaOSTypeChecker.getCoocaaMixOSScene());
    }

    /**
     * Builds a single-pointer event stamped with the current uptime and feeds it straight to
     * getOffset, bypassing any view.
     */
    private static void touch(AnalysisMouseEvent analysis, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        analysis.getOffset(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void mouseEventsBecomeClicksAndSwipes() {
        final List<String> gestures = new ArrayList<>();
        AnalysisMouseEvent analysis = new AnalysisMouseEvent() {
            public void onClick() { gestures.add("click"); }
            public void onVertical(int step) { gestures.add("vertical " + step); }
            public void onHorizontal(int offset) { gestures.add("horizontal " + offset); }
        };
        touch(analysis, MotionEvent.ACTION_DOWN, 100, 100);
        touch(analysis, MotionEvent.ACTION_UP, 100, 100);
        // The click is posted to the main looper, so it appears only after idling, after the
        // "vertical 0" that the UP produced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("vertical 0", "click"), gestures);

        gestures.clear();
        touch(analysis, MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first move reports x relative to DOWN (130 - 100 = 30) and the next relative to the
        // previous point (150 - 130 = 20); no click follows once the finger has moved.
        touch(analysis, MotionEvent.ACTION_MOVE, 130, 105);
        touch(analysis, MotionEvent.ACTION_MOVE, 150, 140);
        touch(analysis, MotionEvent.ACTION_UP, 150, 140);
        assertEquals(Arrays.asList("horizontal 30", "horizontal 20", "vertical 0"), gestures);

        gestures.clear();
        touch(analysis, MotionEvent.ACTION_DOWN, 100, 100);
        touch(analysis, MotionEvent.ACTION_MOVE, 160, 100);
        touch(analysis, MotionEvent.ACTION_UP, 160, 100);
        // Idling after a moved tap still yields no click, only the movement and the UP's "vertical
        // 0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("horizontal 60", "vertical 0"), gestures);

        gestures.clear();
        touch(analysis, MotionEvent.ACTION_DOWN, 100, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Changes in x of 2, 1 and 0 produce no horizontal callback; the single vertical callback
        // comes on UP with step 1.
        touch(analysis, MotionEvent.ACTION_MOVE, 102, 250);
        touch(analysis, MotionEvent.ACTION_MOVE, 103, 160);
        touch(analysis, MotionEvent.ACTION_MOVE, 103, 150);
        touch(analysis, MotionEvent.ACTION_MOVE, 103, 400);
        touch(analysis, MotionEvent.ACTION_UP, 103, 400);
        assertEquals(Arrays.asList("vertical 1"), gestures);
    }

    @Test
    public void thumbnailsAndThreadPriority() {
        // Nonexistent paths give null for both video and album thumbnails.
        SkyThumbnailUtil thumbnails = new SkyThumbnailUtil(160, 90);
        assertNull(thumbnails.createVideoThumbnail("/no/such/video.mp4"));
        assertNull(thumbnails.createAlbumThumbnail("/no/such/song.mp3"));
        String clip = "/videos/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The only frame is registered at 500000 microseconds, half of the 1000 ms duration; the
        // thumbnail below is built from the clip's registered data.
        ShadowMediaMetadataRetriever.addFrame(clip, 500000, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        Bitmap frame = thumbnails.createVideoThumbnail(clip);
        assertFalse(frame.isRecycled());
        assertEquals(160, frame.getWidth());

        // The priority is applied to the calling thread, which is why it is read back through
        // myTid.
        SkyProcessUtil.setThreadPriority(true);
        assertEquals(Process.THREAD_PRIORITY_FOREGROUND, Process.getThreadPriority(Process.myTid()));
        SkyProcessUtil.setThreadPriority(false);
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority(Process.myTid()));
    }
}
