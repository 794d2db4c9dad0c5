/*
 * Runs ad requests asynchronously through one shared executor and keeps a map from request id to
 * pending request. Both start methods build a PendingRequest with a listener and arguments.
 * execute then submits it, attaches the returned Future and registers it under its id, which goes
 * back to the caller. updateTask adds (type 1) or removes (type 2) entries under the instance lock
 * and ignores any other type.
 */
package jp.ralravex.smaad.video.ad.request;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

import jp.ralravex.smaad.video.ad.common.AdObject;

public class TaskManager {
	
	/**
	 *　リクエストキュー:HashMap 
	 */
	private HashMap tasks = null;
	/**
	 *　ExecutorService
	 */
	final ExecutorService executor;
	/**
	 *　Singleton用instance
	 */
	private static TaskManager instance = null;
	
	@SuppressWarnings("unchecked")
	private TaskManager(){
		executor = new RequestExecutor(this);
		tasks =  new HashMap();
	}
	
	/**
	 *　Singleton用
	 */
	public static TaskManager getInstance(){
		if(instance == null)
			instance = new TaskManager();
		
		return instance;
	}
	
	/**
	 *　キューにセットもしくは削除する。
	 */
	@SuppressWarnings("unchecked")
	final synchronized void updateTask(int type, String id, PendingRequest task){
		if(tasks == null)
			return;
		switch(type){
		case 1://AddQueue
			this.tasks.put(id, task);
			break;
		case 2://RemoveQueue
			this.tasks.remove(id);
			break;
		default:
			break;
		}
	}
	
	/**
	 *　非同期実行
	 */
	private void execute(PendingRequest task){
		// The Future is attached before the task is stored under its id, so each stored entry
		// carries its Future.
		Future future = executor.submit(new RequestRunnable(this, task));
		task.setFuture(future);
		this.updateTask(1, task.getId(), task);
	}
	
	/**
	 *　非同期実行：URI
	 */
	public String startRequest(String uri, RequestListener listener){
		PendingRequest task =  new PendingRequest();
		task.setListener(listener);
		RequestArgs args =  new RequestArgs(uri, null);
		task.setArgs(args);
		this.execute(task);
		return task.getId();
	}
	
	/**
	 *　非同期実行：JSON
	 */
	public String startJsonRequest(JSONObject json, RequestListener listener){
		PendingRequest task =  new PendingRequest();
		task.setListener(listener);
		AdObject obj = (AdObject)json.opt("object");
		// The "object" entry must be an AdObject; its name takes the place of the URI, and the
		// optional "argument" object becomes the payload.
		RequestArgs args =  new RequestArgs(obj.getName(), json.optJSONObject("argument"));
		task.setArgs(args);
		this.execute(task);
        return task.getId();
	}

}
