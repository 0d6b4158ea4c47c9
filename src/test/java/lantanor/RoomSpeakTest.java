/*
 * Runs one Robolectric scenario in a conference room as Alice, with Bob entered first through the
 * shared RoomFixture. Two clicks on the voice radio apply for speech and then stop it, and each
 * step is checked through toasts, Alice's server requests, Bob's received messages and Alice's
 * recording state. The test then checks that the speaker-mute setting zeroes the voice-call stream
 * and restores it, that the volume keys step that stream, and that a connected Bluetooth headset
 * carries the sound while a gone one does not. Last, it checks that leaving the room gives back
 * the call volume the user set outside it.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.v2.meet.phone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import v2av.ConfAV;

/** Job 18: speak (apply, stop), speaker mute, the volume keys, headset routing. */
@RunWith(RobolectricTestRunner.class)
public class RoomSpeakTest {
	static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	private RoomFixture f;

	@After
	public void tearDown() {
		f.stop();
	}

	@Test
	public void speakIsGrantedAndStoppedTheSpeakerMutesTheKeysSetTheVolumeAndAHeadsetTakesTheSound() throws Exception {
		f = RoomFixture.start();
		final AudioManager audio = (AudioManager) f.app.getSystemService(Context.AUDIO_SERVICE);
		// Level 3 is the baseline: the first unmute restores it, and the volume keys step from it
		// to 4 and then down to 2.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		// a Bluetooth headset is connected
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				BluetoothProfile.STATE_CONNECTED);
		// Set before entering so the room already sees an SCO-capable headset when speaking
		// starts.
		shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
		// Bob enters before Alice so he is present to receive her voice accept and later mute
		// notices.
		RoomFixture.Peer bob = f.enterPeer(CONF, "Bob", null);
		f.enter(CONF, "Alice", null);
		// Held in a final local so the await lambdas can poll its recording state.
		final ConfAV av = f.room.mConfRoom;
		assertFalse(audio.isBluetoothScoOn());

		// speak: no chair, so the server grants it at once
		f.room.findViewById(R.id.radio_voice).performClick();
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.meeting_speak_apply)));
		f.awaitServer("Alice", "dalsavel:voice:apply");
		RoomFixture.await("Alice records her voice", av::IsAudioRecording, RoomFixture.TIMEOUT_MS);
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.meeting_speak_allow)));
		assertNotNull(bob.awaitReceived("dalsavel:voice:accept", RoomFixture.TIMEOUT_MS));
		RoomFixture.await("Alice's row shows her speaking",
				() -> RoomUsersTest.icon(f.participantRow("Alice"), R.id.userlist_voice) == R.drawable.user_item_voice,
				RoomFixture.TIMEOUT_MS);
		// Communication mode, SCO on and speakerphone off together show the call sound is routed
		// to the headset.
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertTrue("the sound goes to the headset", audio.isBluetoothScoOn());
		assertFalse(audio.isSpeakerphoneOn());

		// stop
		f.room.findViewById(R.id.radio_voice).performClick();
		f.awaitServer("Alice", "dalsavel:voice:stop");
		RoomFixture.await("Alice stops recording", () -> !av.IsAudioRecording(), RoomFixture.TIMEOUT_MS);
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.meeting_speak_stop)));
		// Bob must get a mute notice that carries reason 1.
		assertNotNull(bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "dalsavel:voice:mute", "<reason>1</reason>"));

		// speaker mute and unmute
		TextView muteText = (TextView) ConfRoomActivity.mSettingView.findViewById(R.id.ysq_textV);
		// The setting row toggles speaker mute, and its label switches to the unmute text while
		// muted.
		f.tapSetting(R.id.linearLayout_06);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(f.app.getString(R.string.audio_Unmute_setting), muteText.getText().toString());
		f.tapSetting(R.id.linearLayout_06);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(f.app.getString(R.string.audio_setting), muteText.getText().toString());

		// volume keys act on the call volume
		f.room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One step up from 3 gives 4, and two steps down from 4 give 2.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		f.room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		f.room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// a mute now and an unmute bring back the level the keys set
		f.tapSetting(R.id.linearLayout_06);
		f.tapSetting(R.id.linearLayout_06);
		// The unmute restores 2, the level the keys set, and not the 3 in force at the first mute.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// the headset goes: speaking again leaves the sound off it
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				BluetoothProfile.STATE_DISCONNECTED);
		// SCO is also switched off by hand, so the check after speaking shows the room did not
		// turn it on again with no headset.
		audio.stopBluetoothSco();
		audio.setBluetoothScoOn(false);
		f.room.findViewById(R.id.radio_voice).performClick();
		RoomFixture.await("Alice records her voice again", av::IsAudioRecording, RoomFixture.TIMEOUT_MS);
		assertFalse(audio.isBluetoothScoOn());

		// away from the room the phone's call volume is the user's own: 6 set meanwhile stays 6
		f.roomController.pause().stop();
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 6, 0);
		f.roomController.restart().resume();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		f.roomController.pause().stop();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}
}
