package jp.ralravex.smaad.video.ad.request;

/**
 *　リクエスト結果の通知: called on the request's thread with its id.
 */
public interface RequestListener {
	/**
	 * Called on a pool thread, not the main thread. Each request gets at most one of the two
	 * calls.
	 */
	void onResponse(String id, String body);

	void onFailure(String id, Exception e);
}
