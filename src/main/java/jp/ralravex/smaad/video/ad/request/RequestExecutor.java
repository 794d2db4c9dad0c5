package jp.ralravex.smaad.video.ad.request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *　リクエスト実行スレッド: the pool that a TaskManager submits its requests to. Its threads are
 * daemons, so pending requests do not keep the process alive.
 */
class RequestExecutor extends ThreadPoolExecutor {
	RequestExecutor(final TaskManager manager) {
		// At most two requests run at once. The queue is unbounded, so further requests wait
		// instead of being rejected, and the pool never grows past two.
		super(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "TaskManager-request");
				t.setDaemon(true);
				return t;
			}
		});
		// Even the core threads end after 30 s idle.
		allowCoreThreadTimeOut(true);
	}
}
