/*
 * Describes one UPnP action call and renders it as an HTTP POST that carries a SOAP envelope to
 * the service's control URL. Arguments keep the order they were added in and become child elements
 * of the action element.
 */
package com.syterix.mymediaplayer.dlna;

import com.syterix.mymediaplayer.upnp.UPnPService;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class DLNACommand {
	public UPnPService service = null;
	public String action = null;
	public DLNAResponse response = null;
	public long identify = System.nanoTime();
	public ArrayList<argument> argumentList = new ArrayList<argument>();

	public void setArgument(String name, String value) {
		// Null names or values are skipped, so every stored argument renders as an element.
		if (name != null && value != null) {
			argument mArgument = new argument(name, value);
			argumentList.add(mArgument);
		}
	}

	private String getPutData() {
		// The action element uses the u prefix bound to the service type, as in <u:Play
		// xmlns:u="type">.
		String mPutData = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:"
				+ action
				+ " xmlns:u=\""
				+ service.serviceType
				+ "\">";
		if (argumentList != null && argumentList.size() > 0) {
			for (int i = 0; i < argumentList.size(); i++) {
				mPutData += argumentList.get(i).getXMLArgument();
			}
		}
		mPutData += "</u:" + action + "></s:Body></s:Envelope>";
		return mPutData;
	}

	public String getSendStr(String serverIP, int serverPort) {
		String sendStr = "";
		String putData = getPutData();
		// Needs service and action to be set; requestCommand checks both before queuing.
		sendStr = sendStr + "POST " + service.controlURL + " HTTP/1.1" + "\r\n";
		sendStr = sendStr + "Content-Type: text/xml; charset=\"utf-8\"" + "\r\n";
		sendStr = sendStr + "User-Agent: UPnPTestTool/1.0" + "\r\n";
		// Joins service type and action with #, for example "type#Play" in quotes.
		sendStr = sendStr + "SOAPACTION: \"" + service.serviceType + "#" + action + "\"" + "\r\n";
		sendStr = sendStr + "Host: " + serverIP + ':' + serverPort + "\r\n";
		// This counts the UTF-8 encoded bytes of the body.
		sendStr = sendStr + "Content-Length: " + putData.getBytes(Charset.forName("UTF-8")).length + "\r\n";
		sendStr = sendStr + "Expect: 100-continue" + "\r\n";
		sendStr = sendStr + "Connection: Close" + "\r\n";
		// The blank line ends the headers, and the SOAP body follows it.
		sendStr = sendStr + "\r\n";
		sendStr = sendStr + putData + "\r\n";
		return sendStr;	
	}

	private static class argument {

		String name = null;
		String value = null;

		public argument(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getXMLArgument() {
			String argumentString = null;
			if (name != null && value != null) {
				argumentString = "<" + name + ">" + value + "</" + name + ">";
			}
			return argumentString;
		}
	}
}
