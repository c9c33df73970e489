package com.ao.sdk.nt9660x_device;

import android.os.Build;

import com.ao.sdk.BroadcastCallback;
import com.ao.sdk.Dbug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Discovery of an NT9666x camera: sends "AOFQUERY:<phone model>,2" (2 = the NT query type) to
 * port 5175 of the given address from a free local port, three times a second, and reports the
 * first "AOFREPLY:" as command type 3. Its fields are those of BroadcastCommon's reply; field 3,
 * the camera's IP, is kept for AoDevice_nt9666x. After 120 s without a reply (unless told to
 * wait) it reports onConnectFailed(3).
 */
public class Broadcast extends Thread {
	private static final String TAG = "NT_Broadcast";
	private static volatile String sServerAddr = null;
	private final InetAddress mAddr;
	private final boolean mWait;
	private volatile boolean mActive = true;
	private DatagramSocket mSocket;
	private BroadcastCallback.IBraodcastCallback mCallback;

	public Broadcast(InetAddress addr, boolean wait) {
		mAddr = addr;
		mWait = wait;
	}

	/** The IP of the last NT camera that answered. */
	static String getServerAddr() {
		return sServerAddr;
	}

	public void RegisterBroadcastCallback(BroadcastCallback.IBraodcastCallback cb) {
		mCallback = cb;
	}

	@Override
	public void run() {
		byte[] query = ("AOFQUERY:" + Build.MODEL + ",2").getBytes();
		byte[] buf = new byte[128];
		long end = System.currentTimeMillis() + 120000;
		try {
			mSocket = new DatagramSocket();
			mSocket.setBroadcast(true);
			mSocket.setSoTimeout(333);
			while (mActive && (mWait || System.currentTimeMillis() < end)) {
				mSocket.send(new DatagramPacket(query, query.length, mAddr, 5175));
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				try {
					mSocket.receive(in);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String reply = new String(buf, 0, in.getLength());
				if (reply.startsWith("AOFREPLY:")) {
					sServerAddr = reply.split(":")[1].split(",")[3];
					mActive = false;
					mCallback.onDeviceDiscovered(3, reply);
					return;
				}
			}
		} catch (IOException e) {
			Dbug.e(TAG, "discovery failed: " + e);
		}
		if (mActive && mCallback != null) {
			mCallback.onConnectFailed(3, null);
		}
	}

	public void BroadcastStop() {
		mActive = false;
		if (mSocket != null) mSocket.close();
	}
}
