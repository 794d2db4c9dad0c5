package jp.elritec.DGuns5;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part of SoundPool that Robolectric lacks: a load from a file descriptor gives a sound
 * id (Robolectric answers 0), each play its own stream id; the calls are kept in order.
 */
@Implements(SoundPool.class)
public class SoundPoolHost extends ShadowSoundPool {
	/**
	 * Synchronized because effects load on a background thread while the test thread reads the
	 * list.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Sound ids start at 1.
	 */
	private int sounds;

	@Implementation
	protected int _load(FileDescriptor fd, long offset, long length, int priority) {
		calls.add("load " + offset + "+" + length);
		return ++sounds;
	}

	@Implementation
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
		calls.add("play " + soundId);
		// The stream id is the list size after this call; the list only grows, so every play gets
		// a new nonzero id.
		return calls.size();
	}

	@Implementation
	protected void pause(int streamId) {
		calls.add("pause " + streamId);
	}

	@Implementation
	protected void resume(int streamId) {
		calls.add("resume " + streamId);
	}

	@Implementation
	protected void stop(int streamId) {
		calls.add("stop " + streamId);
	}
}
