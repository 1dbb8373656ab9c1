/*
 * Checks three things about AudioStreamManager. Acquiring asks for transient audio focus that lets
 * other audio duck. The music stream volume follows the level given to acquireStream. Releasing
 * restores the volume from before the first acquire and abandons focus.
 */
package com.velvadex.android.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.velvadex.android.storage.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioStreamManagerTest {

	@Test
	public void acquiringDucksOtherAudioAtTheLevelsVolumeAndReleasingRestoresTheVolumeBefore() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int stream = AudioManager.STREAM_MUSIC;
		audio.setStreamVolume(stream, 3, 0);
		AudioStreamManager manager = AudioStreamManager.getInstance();

		manager.acquireStream(10, true);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).getLastAudioFocusRequest().durationHint);
		// Level 10 reads back as the stream's maximum and level 0 as 0; a second acquire changes
		// the volume again.
		assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
		manager.acquireStream(0, true);
		assertEquals(0, audio.getStreamVolume(stream));

		manager.releaseStream();
		// Release returns to 3, the volume before the first acquire, not the 0 set by the second
		// one.
		assertEquals(3, audio.getStreamVolume(stream));
		assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
	}
}
