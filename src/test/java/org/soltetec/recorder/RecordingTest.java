/*
 * Drives recording from the dashboard under Robolectric and checks several things: what the shadow
 * MediaRecorder was configured with, which files appear in the session folder, and how the
 * foreground RecordService runs and stops. It also covers how sound, a full disk, a stopped
 * projection and loop recording change that. Each test starts from a dashboard that startDashboard
 * has loaded and drawn, with a half-used disk. Settings are written with setting before recording,
 * so the dashboard finds them when recording starts.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.DeviceUtils;

/** The record icon records the screen with a data log, and the notification runs meanwhile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
    /**
     * Vertical tap position of the microphone icon, used with an x of 20 on the 800 by 480
     * landscape screen.
     */
    private static final float MIC_Y = 320;

    private final TorqueService torque = new TorqueService();
    private final Application app = RuntimeEnvironment.getApplication();
    private PluginActivity dashboard;

    @Before
    public void startDashboard() {
        // Creates the save location and registers it as 1000 blocks with 500 free and available,
        // so no low-space refusal blocks recording.
        DeviceUtils.getSaveLocation(app).mkdirs();
        ShadowStatFs.registerStats(DeviceUtils.getSaveLocation(app), 1000, 500, 500);
        dashboard = Dashboard.start(torque).get();
        Dashboard.idleUntilLoaded(dashboard);
        Dashboard.draw(dashboard);
    }

    private void setting(String key, Object value) {
        // Writes to the preferences named after PluginActivity, the file the dashboard reads;
        // commit stores the value synchronously before the next recording starts.
        android.content.SharedPreferences.Editor e = app.getSharedPreferences(PluginActivity.class.getName(), 0).edit();
        // Only Boolean and String values are handled; any other type fails the String cast.
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        e.commit();
    }

    /** The system runs the service the dashboard started */
    private ServiceController<RecordService> runStartedService() {
        // Started services come out in start order, and those not for RecordService are skipped.
        // If none is for it, the queue runs out and the resulting null intent throws.
        Intent started = shadowOf(app).getNextStartedService();
        while (!RecordService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Builds the service from the very intent the dashboard sent, then delivers one start
        // command with flags 0 and start id 1, as the system would.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, started).create();
        service.startCommand(0, 1);
        return service;
    }

    @Test
    public void aRecordingWritesTheVideoTheLogAndTheSubtitles() throws Exception {
        // High quality shows up below as 11000000 bps at 24 frames per second.
        setting("recordQuality", "High");
        ShadowMediaRecorder recorder = Dashboard.record(dashboard);
        File session = PluginActivity.getRecordingDir(dashboard);
        ServiceController<RecordService> service = runStartedService();
        // While recording, the service must be in the foreground with an immutable content intent
        // and must not have left the foreground.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).isImmutable());
        assertFalse(shadowOf(service.get()).isForegroundStopped());

        assertEquals(new File(session, "video.mp4").getAbsolutePath(), recorder.getOutputPath());
        assertEquals(11000000, recorder.getVideoEncodingBitRate());
        assertEquals(24, recorder.getVideoFrameRate());
        // 800 pixels matches the 800dp width at mdpi, where one dp is one pixel.
        assertEquals(800, recorder.getVideoWidth());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(new File(session, "dashboard.dat").exists());
        assertTrue(new File(session, ".nomedia").exists());
        // Sessions are created inside a torqueRecorder folder under the save location.
        assertTrue(session.getParentFile().getName().equals("torqueRecorder"));

        long end = System.currentTimeMillis() + 1500;
        Dashboard.idleUntil("a second and a half of recording", () -> System.currentTimeMillis() > end);
        Dashboard.stopRecording(dashboard);

        // Stopping releases the recorder and stops RecordService.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        File csv = new File(session, "pidlog.csv");
        // The log and the subtitles are waited on because they may appear only after the stop.
        Dashboard.idleUntil("the log to be written out", () -> csv.length() > 1000 && new File(session, "video.srt").length() > 0);
        List<String> log = Files.readAllLines(csv.toPath());
        // The header has ten fixed columns for time, GPS and g-force, followed by one column per
        // display's sensor, two of them with empty names and units; 16 columns in all.
        assertEquals("\"Time\",\"Lat\",\"Lon\",\"Bearing\",\"GPS Speed\",\"GPS Sats Locked\",\"GPS HDOP\",\"G(x)\",\"G(y)\",\"G(z)\","
                + "\"Revs(rpm)\",\"Speed(km/h)\",\"Coolant(°C)\",\"Throttle(%)\",\"()\",\"()\"", log.get(0));
        assertTrue(log.size() > 8);
        String[] first = log.get(1).split(",");
        String[] last = log.get(log.size() - 1).split(",");
        assertEquals(16, first.length);
        // Column 10 is revs, and a value that differs between the first and last rows shows that
        // samples were taken over time.
        assertFalse("the rpm column does not change", first[10].equals(last[10]));
        String subtitles = new String(Files.readAllBytes(new File(session, "video.srt").toPath()), "UTF-8");
        // SRT layout: cue number 1 on its own line, starting at zero time.
        assertTrue(subtitles.startsWith("1\n00:00:00,0 --> "));
        assertTrue(subtitles.contains("<font color=#FFFF00><b>Revs:</b></font>"));
        Dashboard.idleUntil("the thumbnail", () -> new File(session, "thumbnail.png").exists());
    }

    @Test
    public void theMicrophoneIconDecidesOnSoundAndAFullDiskRefusesToStart() {
        ShadowMediaRecorder recorder = Dashboard.record(dashboard);
        // With no setting, the microphone is the audio source, encoded as AAC at 44100 Hz and
        // 96000 bps.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(96000, recorder.getAudioEncodingBitRate());
        Dashboard.stopRecording(dashboard);

        // Tapping the microphone icon turns sound off for the next recording.
        Dashboard.tap(dashboard, 20, MIC_Y);
        recorder = Dashboard.record(dashboard);
        assertFalse(recorder.getAudioSource() == MediaRecorder.AudioSource.MIC);
        Dashboard.stopRecording(dashboard);

        // Now only 5 of 1000 blocks are free, which is 99.5% used; fillPercent must read above 98
        // before the record tap is refused.
        ShadowStatFs.registerStats(DeviceUtils.getSaveLocation(app), 1000, 5, 5);
        Dashboard.idleUntil("the disk check", () -> dashboard.fillPercent > 98);
        Dashboard.tap(dashboard, 20, Dashboard.RECORD_Y);
        Dashboard.idleUntil("the refusal", () -> "Not enough free space available".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dashboard.recording);
    }

    @Test
    public void theProjectionStoppingStopsTheRecording() {
        Dashboard.record(dashboard);
        // Stops the projection that the last consent gave, which calls the callback the app
        // registered on it; idling lets the app's response run on the main looper.
        ScreenCapture.granted.stop();
        ShadowLooper.idleMainLooper();
        assertFalse(dashboard.recording);
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void loopRecordingKeepsFourFoldersAndStartsAgainAfterTenMinutes() {
        // Turns loop mode on, then seeds four existing loop folders.
        setting("loopRecording", true);
        File base = new File(DeviceUtils.getSaveLocation(app), "torqueRecorder");
        for (int i = 1; i <= 4; i++) {
            new File(base, "Loop-" + i).mkdirs();
        }
        ShadowMediaRecorder recorder = Dashboard.record(dashboard);
        File session = PluginActivity.getRecordingDir(dashboard);
        assertTrue(session.getName().startsWith("Loop-"));
        // Each loop segment is capped at ten minutes, which is 600000 ms.
        assertEquals(10 * 60 * 1000, recorder.getMaxDuration());
        // Starting a new loop removed Loop-1, the lowest, while Loop-2 stays, so together with the
        // new session the count stays at four.
        assertFalse(new File(base, "Loop-1").exists());
        assertTrue(new File(base, "Loop-2").exists());

        // Fires the shadow recorder's stored info listener by hand with the max-duration event, as
        // the real recorder would after ten minutes.
        MediaRecorder media = (MediaRecorder) Dashboard.field(dashboard, "mediaRecorder");
        ((MediaRecorder.OnInfoListener) org.robolectric.util.ReflectionHelpers.getField(recorder, "infoListener"))
                .onInfo(media, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        // That event ends this recording and leaves an activity started for result, which the test
        // name takes as the start of the next segment.
        assertFalse(dashboard.recording);
        assertNotNull(shadowOf(dashboard).getNextStartedActivityForResult());
    }
}
