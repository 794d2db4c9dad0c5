/*
 * Runs one PendingRequest on an executor thread. request() does the HTTP exchange, the listener
 * gets the body or the IOException, and the finally block always calls manager.updateTask with the
 * task's id.
 */
package jp.ralravex.smaad.video.ad.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *　リクエスト実行: a GET of the address, or a POST of the JSON argument when there is one. The
 * result goes to the listener, and the request leaves the TaskManager's queue when it ends.
 */
class RequestRunnable implements Runnable {
	private final TaskManager manager;
	private final PendingRequest task;

	RequestRunnable(TaskManager manager, PendingRequest task) {
		this.manager = manager;
		this.task = task;
	}

	@Override
	public void run() {
		RequestListener listener = task.getListener();
		// Only IOException is caught; any other exception from the request or the listener still
		// runs the finally block and then propagates.
		try {
			String body = request(task.getArgs());
			if (listener != null) listener.onResponse(task.getId(), body);
		} catch (IOException e) {
			if (listener != null) listener.onFailure(task.getId(), e);
		} finally {
			manager.updateTask(2, task.getId(), task);
		}
	}

	private static String request(RequestArgs args) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(args.uri).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-null argument makes the request a POST of its JSON text in UTF-8; without one
			// it stays the default GET.
			if (args.argument != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(args.argument.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// A status of 400 or more becomes an IOException, so the listener sees it through
			// onFailure, not as a body.
			if (code >= 400) throw new IOException("HTTP " + code + " from " + args.uri);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns 0 or -1; the body is decoded as UTF-8 whatever charset the
			// response declares.
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
