/*
 * Holds one request's state: an id taken from a counter shared by every instance, plus the
 * listener and args that RequestRunnable reads and the Future from its submission.
 */
package jp.ralravex.smaad.video.ad.request;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 *　実行待ちリクエスト: an id unique to each request, with its listener, its args and its future.
 */
public class PendingRequest {
	/**
	 * Atomic, so ids stay distinct across threads: the first request is req-1 and the next req-2.
	 */
	private static final AtomicLong sequence = new AtomicLong();

	private final String id = "req-" + sequence.incrementAndGet();
	private RequestListener listener;
	private RequestArgs args;
	private Future future;

	public String getId() {
		return id;
	}

	public RequestListener getListener() {
		return listener;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public RequestArgs getArgs() {
		return args;
	}

	public void setArgs(RequestArgs args) {
		this.args = args;
	}

	public void setFuture(Future future) {
		this.future = future;
	}
}
