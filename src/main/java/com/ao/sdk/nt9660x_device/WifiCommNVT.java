package com.ao.sdk.nt9660x_device;

import com.ao.sdk.AoCommon_device.AoSAXXMLFileListParser;
import com.ao.sdk.Dbug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The NT camera's channels: each command is an HTTP GET of
 * http://<camera>/?custom=1&cmd=<n>[&par=<int>][&str=<text>], sent one at a time in order and its
 * XML reply read by XMLHandler (and a file list's by AoSAXXMLFileListParser); notifications come
 * over TCP port 3333 (SocketClientThreadNVT).
 */
public class WifiCommNVT extends Thread {
	private static final String TAG = "WifiCommNVT";

	interface Callback {
		void onCmdResponse(int cmd, CameraResponse response);

		void onServerConnection(int code);

		void onStatusNotify(int cmd, int status);
	}

	static class TargetDevice {
		String mServerAddr;
	}

	final TargetDevice targetDevice = new TargetDevice();
	private final Callback mCallback;
	private final LinkedBlockingQueue<String> mQueue = new LinkedBlockingQueue<String>();
	private final SocketClientThreadNVT mTcp;
	private volatile boolean mActive = true;

	WifiCommNVT(String serverAddr, Callback cb) {
		targetDevice.mServerAddr = serverAddr;
		mCallback = cb;
		mTcp = new SocketClientThreadNVT(this);
	}

	/** Queues cmd n with an optional int (par) and text (str) parameter. */
	void ExecuteCmd(int cmd, Integer par, String str) {
		String query = "custom=1&cmd=" + cmd;
		if (par != null) query += "&par=" + par;
		try {
			if (str != null) query += "&str=" + URLEncoder.encode(str, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		mQueue.offer(query);
	}

	@Override
	public void run() {
		mTcp.start();
		mTcp.EnableTCP();
		while (mActive) {
			String query;
			try {
				query = mQueue.take();
			} catch (InterruptedException e) {
				break;
			}
			int cmd = Integer.parseInt(query.replaceAll(".*cmd=(\\d+).*", "$1"));
			CameraResponse response = new CameraResponse();
			try {
				URL url = new URL("http://" + targetDevice.mServerAddr + "/?" + query);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
				InputStream body = conn.getInputStream();
				ByteArrayOutputStream xml = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = body.read(buf)) > 0) xml.write(buf, 0, n);
				body.close();
				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				reader.setContentHandler(new XMLHandler(cmd, response));
				reader.parse(new InputSource(new ByteArrayInputStream(xml.toByteArray())));
				// the file list's files; a list that does not parse (null) fails the command
				if (cmd == 3015) response.mFileList.addAll(AoSAXXMLFileListParser.parse(new ByteArrayInputStream(xml.toByteArray())));
			} catch (Exception e) {
				Dbug.e(TAG, "cmd " + cmd + " failed: " + e);
				response.mStatus = -1;
			}
			if (mActive) mCallback.onCmdResponse(cmd, response);
		}
	}

	void ServerConnection(int code) {
		mCallback.onServerConnection(code);
	}

	void StatusNotify(int cmd, int status) {
		mCallback.onStatusNotify(cmd, status);
	}

	void WifiCommStop() {
		mActive = false;
		interrupt();
		mTcp.TcpStop();
	}
}
