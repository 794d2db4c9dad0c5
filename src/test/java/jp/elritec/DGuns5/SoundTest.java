/*
 * Checks the archive index reader, the effect and BGM managers and how they react to focus
 * changes, by feeding SndCmd.Analyze the same int command buffers the game sends. start() launches
 * with a media info provider so MediaPlayer can prepare, then waits for the background effect
 * load. It also caches the SoundPool shadow, the effect slots and the first BGM player. Effect
 * actions are checked through the shadow's ordered call log, and BGM through ShadowMediaPlayer's
 * state and volume.
 */
package jp.elritec.DGuns5;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundTest extends AppTestBase {
	/**
	 * Filled by start(): the recording SoundPool shadow, the effect slot array and the first BGM
	 * player's MediaPlayer.
	 */
	SoundPoolHost pool;
	SePlayInf[] slots;
	MediaPlayer bgm;

	@Test
	public void arcInfReadsOffsetsAndSizesAndRejectsOtherIndexes() {
		ArcInf arc = new ArcInf();
		// Eleven 32-bit words are packed little-endian into 44 bytes, with byte b of word i taking
		// bits 8b to 8b+7 at offset 4i+b.
		byte[] head = new byte[44];
		int[] words = {2, 2048, 1024, 16, 0xffff, 0, 0, 0, 0, 0x00030002, 0x00050001};
		for (int i = 0; i < words.length; i++) {
			for (int b = 0; b < 4; b++) head[4 * i + b] = (byte) (words[i] >> (8 * b));
		}
		arc.IniInfo(null, "x", head);
		assertEquals(6144, arc.GetOfs(1));
		assertEquals(2048, arc.GetSize(1));
		assertEquals(10240, arc.GetOfs(2));
		assertEquals(1024, arc.GetSize(2));
		// Index 0 and index 3 are rejected with 0, while index 2 is accepted with 1.
		assertEquals(0, arc.ChkFidx(0));
		assertEquals(1, arc.ChkFidx(2));
		assertEquals(0, arc.ChkFidx(3));
	}

	@Test
	public void effectsLoadInTheBackgroundThenPlayPauseResumeAndStopByAppId() {
		start();
		ArcInf arc = SndCmd.m_SeMng.m_Arc;
		// The first pool load is archive entry 1, logged by its offset and size, so effects are
		// loaded from the archive file by position.
		assertEquals("load " + arc.GetOfs(1) + "+" + arc.GetSize(1), pool.calls.get(0));
		assertEquals(4, LoadSeCtl.m_Entry_num);
		SeMng_SeArc.s_loadEndf = 0;   // still loading: effect commands are dropped
		sound(201, 10, 2, 1000, 1000, 0);
		assertEquals(SePlayInf.STS_BLANK, slots[0].m_Sts);
		SeMng_SeArc.s_loadEndf = 1;

		// Command 201 takes an app id, a sound number and three more arguments. With loading done,
		// it fills slot 0 and plays that sound's pool id.
		sound(201, 10, 2, 1000, 500, 0);
		assertEquals(SePlayInf.STS_PLAY, slots[0].m_Sts);
		assertEquals("play " + SndCmd.m_SeMng.m_LoadSeCtl.GetSoundId(2), last());
		int stream = slots[0].m_StreamID;
		// Commands 203, 204 and 202 address the effect by app id 10, not by stream. Pause and
		// resume reach its stream at once, while fade-out only changes the slot state.
		sound(203, 10);
		assertEquals("pause " + stream, last());
		sound(204, 10);
		assertEquals("resume " + stream, last());
		sound(202, 10);
		assertEquals(SePlayInf.STS_FADEOUT, slots[0].m_Sts);
		// A 250 ms update ends the fade: the stream is stopped and the slot is freed.
		SndCmd.m_SeMng.UpDate(250);
		assertEquals("stop " + stream, last());
		assertEquals(SePlayInf.STS_BLANK, slots[0].m_Sts);

		// Two effects start from one buffer and 206 then pauses both; 207 brings slot 1 back to
		// playing, and 205 fades both out.
		sound(201, 11, 1, 1000, 1000, 0, 201, 12, 3, 1000, 1000, 0, 206, 0);
		assertEquals(SePlayInf.STS_PAUSE, slots[0].m_Sts);
		assertEquals(SePlayInf.STS_PAUSE, slots[1].m_Sts);
		sound(207, 0);
		assertEquals(SePlayInf.STS_PLAY, slots[1].m_Sts);
		sound(205, 0);
		assertEquals(SePlayInf.STS_FADEOUT, slots[0].m_Sts);
		assertEquals(SePlayInf.STS_FADEOUT, slots[1].m_Sts);
	}

	@Test
	public void aNewEffectTakesTheSlotWithTheLeastTimeLeftWhenAllAreBusy() {
		start();
		core(101, 1);   // SE_GEN_MAX slots only
		// Each effect gets 100 ms of updates after it starts, so slot 0, the first filled, has the
		// least play time left once all slots are busy.
		for (int app = 1; app <= gInfo.SE_GEN_MAX; app++) {
			sound(201, app, 1, 1000, 1000, 0);
			SndCmd.m_SeMng.UpDate(100);
		}
		int oldest = slots[0].m_StreamID;
		// App 99 evicts slot 0. Its stream is stopped, the slot takes the new app id with a full
		// SE_PLAY_TIME, and slot 1 still holds app 2.
		sound(201, 99, 4, 1000, 1000, 0);
		assertTrue(pool.calls.contains("stop " + oldest));
		assertEquals(99, slots[0].m_soundID_App);
		assertEquals(gInfo.SE_PLAY_TIME, slots[0].m_PlayTime);
		assertEquals(2, slots[1].m_soundID_App);
	}

	@Test
	public void bgmPlaysPausesResumesFadesAndStops() {
		start();
		// Command 101 plays archive file 2 on player 0. File 3 lies past the archive's two files,
		// so the data source must not change.
		sound(101, 0, 2, 1);
		assertTrue(bgm.isPlaying());
		String source = shadowOf(bgm).getDataSource().toString();
		sound(101, 0, 3, 0);   // outside the archive: the playing BGM stays
		assertTrue(bgm.isPlaying());
		assertEquals(source, shadowOf(bgm).getDataSource().toString());
		// 104 and 105 pause and resume player 0, 107 and 108 do the same without a player
		// argument, and 109 with 50 sets the volume to 0.5.
		sound(104, 0);
		assertFalse(bgm.isPlaying());
		sound(105, 0);
		assertTrue(bgm.isPlaying());
		sound(107);
		assertFalse(bgm.isPlaying());
		sound(108);
		assertTrue(bgm.isPlaying());
		sound(109, 50);
		assertEquals(0.5f, shadowOf(bgm).getLeftVolume(), 1e-6);

		sound(103, 0, 250);   // fade-out: eases from the start volume, then stops
		// The asserted factors fit 1 − (t/250)²: t = 100 gives 1 − 0.16 = 0.84 and t = 200 gives 1
		// − 0.64 = 0.36, each times the 0.5 start volume.
		SndCmd.m_BgmMng.UpDate(100);
		assertEquals(0.5f * 0.84f, shadowOf(bgm).getLeftVolume(), 1e-4);
		SndCmd.m_BgmMng.UpDate(100);
		assertEquals(0.5f * 0.36f, shadowOf(bgm).getLeftVolume(), 1e-4);
		sound(103, 0, 250);   // a new fade starts from where the last one got to
		SndCmd.m_BgmMng.UpDate(100);
		assertEquals(0.5f * 0.36f * 0.84f, shadowOf(bgm).getLeftVolume(), 1e-4);
		assertTrue(bgm.isPlaying());
		// The second fade's elapsed time reaches 300 ms, past its 250, so playback stops.
		SndCmd.m_BgmMng.UpDate(200);
		assertFalse(bgm.isPlaying());

		// 102 stops player 0, and a later 105 does not restart it: ShadowMediaPlayer still reports
		// STOPPED.
		sound(101, 0, 1, 1);
		sound(102, 0);
		sound(105, 0);   // resume after stop: stays stopped
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(bgm).getState());
	}

	@Test
	public void focusLossPausesWhatPlaysAndItsReturnResumesOnlyThat() {
		start();
		activity.onWindowFocusChanged(true);
		// The BGM plays, app 20 plays in slot 0, and app 21 plays in slot 1 before the game pauses
		// it.
		sound(101, 0, 1, 1, 201, 20, 1, 1000, 1000, 0, 201, 21, 2, 1000, 1000, 0, 203, 21);
		controller.pause();
		assertFalse(bgm.isPlaying());
		// On focus loss the BGM stops and the log ends with slot 0's stream paused; on return the
		// BGM plays again and the log ends with that stream resumed.
		assertEquals("pause " + slots[0].m_StreamID, last());
		controller.resume();
		assertTrue(bgm.isPlaying());
		assertEquals("resume " + slots[0].m_StreamID, last());

		sound(104, 0);   // paused by the game: stays paused
		controller.pause();
		controller.resume();
		assertFalse(bgm.isPlaying());
	}

	/** Starts the app and its sound on the first frames, with the effects loaded. */
	private void start() {
		// Gives every data source a 60 s duration and no preparation delay, so ShadowMediaPlayer
		// can prepare and play the BGM.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		launch();
		surface(800, 480);
		// Effects load on another thread, and commands sent before s_loadEndf turns 1 are dropped,
		// so each test waits for it here.
		await(() -> SeMng_SeArc.s_loadEndf == 1);
		// Shadow.extract returns the shadow bound to the pool instance, which the tests read as a
		// SoundPoolHost.
		pool = Shadow.extract(SeBase.m_SoundPool);
		slots = SndCmd.m_SeMng.m_SePlayCtl.m_SePlayInf;
		bgm = SndCmd.m_BgmMng.m_BgmPlayer[0].m_Bgm;
	}

	/** The core's command buffer, as SndNvIf hands it to SndCmd. */
	private static void sound(int... commands) {
		// A leading word holds the whole buffer length: sound(104, 0) builds {3, 104, 0}, and
		// Analyze must report consuming all 3 words.
		int[] buffer = new int[commands.length + 1];
		buffer[0] = buffer.length;
		System.arraycopy(commands, 0, buffer, 1, commands.length);
		assertEquals(buffer.length, SndCmd.Analyze(buffer));
	}

	/**
	 * The most recent SoundPool call in the shadow's log.
	 */
	private String last() {
		return pool.calls.get(pool.calls.size() - 1);
	}
}
