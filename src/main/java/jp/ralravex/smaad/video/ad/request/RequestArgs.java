package jp.ralravex.smaad.video.ad.request;

import org.json.JSONObject;

/**
 *　リクエスト引数: the address, and the JSON argument to post (null for a GET).
 */
public class RequestArgs {
	final String uri;
	/**
	 * A null argument means a GET; otherwise the JSON is posted.
	 */
	final JSONObject argument;

	public RequestArgs(String uri, JSONObject argument) {
		this.uri = uri;
		this.argument = argument;
	}
}
