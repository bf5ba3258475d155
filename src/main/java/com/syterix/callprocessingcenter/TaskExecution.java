/*
 * Executes one queued call or monitor task as an AsyncTask. On the worker thread, doInBackground
 * dispatches on the task type to a static method of CallCenter, MonitorCenter or
 * MonitorPhotoCenter and stores the Result on the task. On the UI thread, onPostExecute decides
 * whether to report it and then advances CallProcessingCenter.TaskQueue under the queue's lock.
 * Tasks run one after another because each execution starts the next only when it finishes. A
 * successful outgoing or incoming call also arms a one-shot timer that later ends the call through
 * CallProcessingCenter.
 */
package com.syterix.callprocessingcenter;

import android.os.AsyncTask;

import com.syterix.mylibprintlog.Logger;

/**
 * Runs the head of CallProcessingCenter.TaskQueue on the single-thread executor, hands the task
 * with its Result to the UI, then removes it and starts the next queued task, if any.
 */
public class TaskExecution extends AsyncTask<Task, Integer, Task> {
	private static Logger Log = Logger.getLogger(TaskExecution.class);

	@Override
	protected Task doInBackground(Task... tasks) {
		// Only the first argument is used. No argument gives a null task, which still lets
		// onPostExecute advance the queue.
		Task task = (tasks != null && tasks.length > 0) ? tasks[0] : null;
		if (task != null) {
			// Stored on the task so that onPostExecute and the UI read the result from the same
			// object.
			task.mResult = execute(task);
		}
		return task;
	}

	private static Result execute(Task task) {
		Result ret = null;
		switch (task.type) {
		case Task.TYPE_CALL:
			ret = CallCenter.call(task);
			// The far end has mWaitTimeout ms to answer; then the call is released.
			if (ret.getCode() == 0 && task.mWaitTimeout > 0) {
				// No timer is set for a failed call or for a wait of zero or less. When the timer
				// fires, the release goes through CallProcessingCenter rather than straight to
				// CallCenter.
				CallCenter.callWaitTimer.schedule(new Runnable() {
					@Override
					public void run() {
						CallProcessingCenter.releaseCall("call wait timeout", null);
					}
				}, task.mWaitTimeout);
			}
			break;
		case Task.TYPE_RECEIVE_CALL:
			ret = CallCenter.receiveCall(task);
			// An unanswered incoming call is rejected when the caller's wait runs out.
			if (ret.getCode() == 0 && task.mMsg.waitTimeout > 0 && CallCenter.getLineStatus() == CallCenter.LINE_STATUS_CALLED_WAITING_ON) {
				// Uses the wait carried in the received message rather than the task's own, and
				// only while the line is still waiting for an answer after receiveCall.
				CallCenter.callWaitTimer.schedule(new Runnable() {
					@Override
					public void run() {
						CallProcessingCenter.rejectCall("answer timeout", null);
					}
				}, task.mMsg.waitTimeout);
			}
			break;
		case Task.TYPE_ANSWER_CALL:
			ret = CallCenter.answerCall(task);
			break;
		case Task.TYPE_RECEIVE_ANSWER:
			ret = CallCenter.receiveAnswer(task);
			break;
		case Task.TYPE_REJECT_CALL:
			// Reject and release need only the reason text, not the whole task.
			ret = CallCenter.rejectCall(task.mReason);
			break;
		case Task.TYPE_RECEIVE_REJECT:
			ret = CallCenter.receiveReject(task);
			break;
		case Task.TYPE_RELEASE_CALL:
			ret = CallCenter.releaseCall(task.mReason);
			break;
		case Task.TYPE_RECEIVE_RELEASE:
			ret = CallCenter.receiveRelease(task);
			break;
		case Task.TYPE_TRANSFER_BEGIN:
			// The transfer commands take no task data and act on the call state that CallCenter
			// holds.
			ret = CallCenter.transferBegin();
			break;
		case Task.TYPE_RECEIVE_TRANSFER_BEGIN:
			ret = CallCenter.receiveTransferBegin(task);
			break;
		case Task.TYPE_TRANSFER_CANCEL:
			ret = CallCenter.transferCancel();
			break;
		case Task.TYPE_RECEIVE_TRANSFER_CANCEL:
			ret = CallCenter.receiveTransferCancel(task);
			break;
		case Task.TYPE_TRANSFER_COMPLETE:
			ret = CallCenter.transferComplete();
			break;
		case Task.TYPE_RECEIVE_TRANSFER_COMPLETE:
			ret = CallCenter.receiveTransferComplete(task);
			break;
		case Task.TYPE_RECEIVE_TRANSFER:
			ret = CallCenter.receiveTransfer(task);
			break;
		case Task.TYPE_GET_RECEIVE_CALL_RESULT:
			ret = CallCenter.getReceiveCallResult();
			break;
		case Task.TYPE_SEND_USER_MESSAGE:
			ret = CallCenter.sendUserMessage(task);
			break;
		case Task.TYPE_RECEIVE_USER_MESSAGE:
			ret = CallCenter.receiveSendUserMessage(task);
			break;
		case Task.TYPE_MONITOR:
			ret = MonitorCenter.monitor(task);
			break;
		case Task.TYPE_RECEIVE_MONITOR:
			ret = MonitorCenter.receiveMonitor(task);
			break;
		case Task.TYPE_RECEIVE_ACCEPT_MONITOR:
			ret = MonitorCenter.receiveAcceptMonitor(task);
			break;
		case Task.TYPE_CLOSE_MONITOR:
			ret = MonitorCenter.closeMonitor(task);
			break;
		case Task.TYPE_RECEIVE_CLOSE_MONITOR:
			ret = MonitorCenter.receiveCloseMonitor(task);
			break;
		case Task.TYPE_MONITOR_HREATBEAT:
			ret = MonitorCenter.monitorHreatbeat();
			break;
		case Task.TYPE_RECEIVE_MONITOR_HREATBEAT:
			ret = MonitorCenter.receiveMonitorHreatbeat(task);
			break;
		case Task.TYPE_MONITOR_TIMEOUT:
			ret = MonitorCenter.monitorTimeout();
			break;
		case Task.TYPE_RECEIVE_MONITOR_REJECT:
			ret = MonitorCenter.receiveMonitorReject(task);
			break;
		case Task.TYPE_MONITOR_PHOTO:
			ret = MonitorPhotoCenter.monitorPhoto(task);
			break;
		case Task.TYPE_RECEIVE_MONITOR_PHOTO:
			ret = MonitorPhotoCenter.receiveMonitorPhoto(task);
			break;
		case Task.TYPE_TAKE_PHTO_AND_UPLOAD:
			ret = MonitorPhotoCenter.takePhotoAndUpload();
			break;
		case Task.TYPE_CLOSE_MONITOR_PHOTO:
			ret = MonitorPhotoCenter.closeMonitorPhotoAll();
			break;
		case Task.TYPE_REJECT_BE_MONITOR_PHOTO:
			ret = MonitorPhotoCenter.rejectBeMonitorPhoto();
			break;
		case Task.TYPE_MONITOR_PHOTO_HREATBEAT:
			ret = MonitorPhotoCenter.monitorPhotoHreatbeat();
			break;
		default:
			Log.info("TaskExecution: unknown task type " + task.type);
			// An unknown type ends as code 1, so the UI still gets a failure result.
			ret = new Result(1);
			break;
		}
		return ret;
	}

	/**
	 * Timer ticks (heartbeats and the timeout check) that found nothing to do are not reported.
	 */
	@Override
	protected void onPostExecute(Task task) {
		if (task != null) {
			boolean isTick = task.type == Task.TYPE_MONITOR_HREATBEAT || task.type == Task.TYPE_MONITOR_TIMEOUT
					|| task.type == Task.TYPE_MONITOR_PHOTO_HREATBEAT;
			// Tasks that are not ticks are always reported, failures included. A tick is reported
			// only on code 0, so a TYPE_MONITOR_TIMEOUT that returns 1 stays silent.
			if (!isTick || (task.mResult != null && task.mResult.getCode() == 0)) {
				task.sendMsgToUI();
			}
		}
		synchronized (CallProcessingCenter.TaskQueue) {
			if (CallProcessingCenter.TaskQueue.size() > 0) {
				// Removes the head, taken to be the task just run. This happens even for a null
				// task, so the queue cannot stall.
				CallProcessingCenter.TaskQueue.remove(0);
			}
			if (CallProcessingCenter.TaskQueue.size() > 0) {
				// With the queue [A, B], finishing A removes A and starts B here. When B finishes
				// the queue is empty, so nothing is started.
				new TaskExecution().executeOnExecutor(CallProcessingCenter.executorService, CallProcessingCenter.TaskQueue.get(0));
			}
		}
	}
}
