/*
 * Wraps one renderer found by UPnP discovery and sends DLNA actions to it through a DLNAClient
 * built from the discovered IP and port. Commands go out in two ways: a blocking call that waits
 * on the command's monitor until the reply or a timeout, and a queued call that sends one command
 * at a time and reports each result to a Handler. Both paths copy ConnectionID and AVTransportID
 * from a successful PrepareForConnection reply into shared fields.
 */
package com.syterix.mymediaplayer.dlna;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.upnp.UPnPResponse;
import com.syterix.mymediaplayer.upnp.UPnPServiceList;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Media renderer device built from a UPnP discovery response.
 *
 */
public class MediaRenderer {
	private static Logger Log = Logger.getLogger(MediaRenderer.class);
	
	public JSONObject device = null;
	public UPnPServiceList serviceList = null;
	public DLNAClient dlnaClient = null;
	public String deviceAddress = null;
	
	/**
	 * Both stay "0" until a PrepareForConnection reply with code 200 supplies values.
	 */
	public String currentConnectionID = "0";
	public String currentAVTransportID = "0";
	
	private class Command {
		public DLNACommand command=null;
		public WeakHandler handler=null;
	}
	/**
	 * FIFO queue guarded by its own monitor; the head entry is the command currently awaiting a
	 * reply.
	 */
	private ArrayList<Command> commandList=new ArrayList<Command>();
	
	// Queued commands are sent one at a time; the next one goes out when the previous one is answered
	private DLNAClient.responseCallback _callback = new DLNAClient.responseCallback() {
		
		@Override
		public void response(int code, DLNACommand command) {
			synchronized (commandList) {
				if(commandList.size()>0){
					// Only the head is ever in flight, so the reply is taken to belong to it.
					Command command1 = commandList.remove(0);
					if(code==200){
						if(command1.command.action.compareTo("PrepareForConnection")==0){
							if (command.response!=null && command.response.response!=null) {
								try {
									if(command.response.response.has("ConnectionID")){
										currentConnectionID = command.response.response.getString("ConnectionID");
									}
									if(command.response.response.has("AVTransportID")){
										currentAVTransportID = command.response.response.getString("AVTransportID");
									}
								} catch (Exception e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
					}
					// what carries the response code and obj the returned command; the handler is
					// notified for non-200 codes as well.
					Message message = new Message();
					message.what = code;
					message.obj = command;
					command1.handler.sendMessage(message);
					// Sending the new head from inside the callback keeps the chain going until
					// the queue drains.
					if(commandList.size()>0 && commandList.get(0)!=null && commandList.get(0).command!=null){
						dlnaClient.requestCommand(commandList.get(0).command, _callback);
					}
				}
			}
		}
	};
	
	private DLNACommand mCommand=null;
	
	public MediaRenderer(UPnPResponse uPnPResponse) {
		super();
		if(uPnPResponse!=null){
			device = uPnPResponse.device;
			serviceList = uPnPResponse.serviceList;
			deviceAddress = uPnPResponse.serviceIP+":"+uPnPResponse.servicePort;
			if(uPnPResponse.serviceIP!=null && uPnPResponse.serviceIP.length()>0){
				// The client is created only for a non-empty IP.
				dlnaClient = new DLNAClient(uPnPResponse.serviceIP, uPnPResponse.servicePort);
			}
		}
	}
	
	/**
	 * Synchronized, so only one blocking command per renderer waits at a time; returns null for a
	 * command without service or action.
	 */
	public synchronized DLNAResponse sendCommand(DLNACommand command, int timeout){
		DLNAResponse rt = null;
		if(command!=null && command.service!=null && command.action!=null){
			mCommand = command;
			// The monitor is taken before the request, and the callback must take the same monitor
			// to notify, so its notifyAll cannot run before wait has started.
			synchronized (command) {
				dlnaClient.requestCommand(command, new DLNAClient.responseCallback() {
					
					@Override
					public void response(int code, DLNACommand command) {
						// Matching identify ignores a reply that arrives after mCommand was
						// cleared or replaced.
						if(command!=null && mCommand!=null && mCommand.identify == command.identify){
							if(code==200){
								if(command.action.compareTo("PrepareForConnection")==0){
									if (command.response!=null && command.response.response!=null) {
										try {
											if(command.response.response.has("ConnectionID")){
												currentConnectionID = command.response.response.getString("ConnectionID");
											}
											if(command.response.response.has("AVTransportID")){
												currentAVTransportID = command.response.response.getString("AVTransportID");
											}
										} catch (Exception e) {
											ConfigureLog4J.printStackTrace(e, Log);
										}
									}
								}
							}
							if(command!=null && mCommand!=null && mCommand.identify == command.identify){
								synchronized (mCommand) {
									if(command!=null && mCommand!=null && mCommand.identify == command.identify){
										mCommand.response = command.response;
										mCommand.notifyAll();
									}
								}
							}
						}
					}
				});
				// Wait for the response callback or the timeout
				try{
					// Timeout is in milliseconds; a value of 0 waits until notified.
					mCommand.wait(timeout);
					rt = mCommand.response;
					mCommand = null;
				}catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return rt;
	}
	
	/**
	 * Returns false only when service or action is missing; true means queued, not answered.
	 */
	public boolean sendCommand(DLNACommand command, Handler handler){
		if(command!=null && command.service!=null && command.action!=null){
			synchronized (commandList) {
				Command command1 = new Command();
				command1.command = command;
				command1.handler = new WeakHandler(handler);
				commandList.add(command1);
				// A size of 1 means nothing was in flight, so this command is sent now; otherwise
				// _callback sends it later.
				if(commandList.size()==1){
					//只有一个命令，直接发送
					dlnaClient.requestCommand(command, _callback);
				}
			}
		}else{
			return false;
		}
		return true;
	}
}
