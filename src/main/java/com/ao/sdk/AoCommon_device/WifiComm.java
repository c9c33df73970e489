package com.ao.sdk.AoCommon_device;

import android.os.Bundle;

import com.ao.sdk.Dbug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/*
 * Wire format of the command channel: one TCP connection to the AOFREPLY's server IP and command
 * port, carrying UTF-8 text lines ended by '\n' whose fields are separated by one tab. Numbers are
 * decimal text, so the AOFREPLY's endian field changes nothing here.
 *   phone to camera  C <name> [<para1> [<para2> [<para3>]]]
 *       name is the WIFIAPP_CMD constant; each Bundle parameter as Java prints it (int, long,
 *       double, String), an int[] as numbers joined by ','.
 *   camera to phone  R <cmd id> <status> {<path>=<value>}
 *       the answer to each command, in order, except sendMobileDeviceNameJNI: the camera takes the
 *       phone's name without an answer (the initial flow sends the next round at once). cmd id is
 *       the command's position in WIFIAPP_CMD counted from 1, except that the camera answers
 *       sendAppStatusJNI with 2001 when it wants the phone's name (1001 keeps an initial flow open,
 *       1029 always counts as success). status: 0 ok, 2 accepted (a 3003 notification finishes
 *       it), 3 busy, 4 no space, anything else failed.
 *       Each path=value sets one field of the camera state the SDK keeps (CameraResponse), by field
 *       names: mKey=..., mFWVersion=..., mMovieInfo=<duration>:<width>:<height>,
 *       mWiFiInfo.ev.value=1, mWiFiInfo.ev.items=-1,0,1, mDeviceStstus.captureNumber=5,
 *       mPrivateProfile.ssid=... Later values replace earlier ones; values hold no tab.
 *   camera to phone  N <type> <msg>
 *       a notification: 3001 a parameter changed (msg = its id, 5 = zoom), 3002 the status changed,
 *       3003 an event (msg as a signed 32-bit number, e.g. -1879048169 capture done, -1 link lost).
 * WIFIAPP_CMD_FILELIST and WIFIAPP_CMD_GETMOVINFOXML are not sent: their para1 is an HTTP URL that
 * is fetched here, and the answer (the parsed file list as the response object, or mMovieInfo)
 * comes back like a camera reply, status 0 or -1. NotifyCallback.onServerConnection gets 16384
 * when connected, 16386 when the connection could not be made and 16385 when the camera closed it.
 */
public class WifiComm extends Thread {
	private final String TAG = "WifiComm";

	public interface CommandCallback {
		void onCmdResponse(CameraResponse cameraInfo, Object obj);
	}

	public interface NotifyCallback {
		void onSysNotification(int type, int msg, Object obj);

		void onServerConnection(int code);
	}

	private final String mHost;
	private final int mPort;
	private CommandCallback mCmdCallback;
	private NotifyCallback mNotifyCallback;
	private volatile Socket mSocket;
	private OutputStream mOut;
	private volatile boolean mStopped = false;
	private final CameraResponse mCameraInfo = new CameraResponse();

	public WifiComm(AoDevice_Common device) {
		mHost = device.mDeviceModelInfo.getServerIPAddr();
		mPort = device.mDeviceModelInfo.getCmdPort();
		mCameraInfo.setAoWiFiInfo(new AoWiFiInfo(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		mCameraInfo.setAoDeviceStatus(new AoDeviceStatus());
		mCameraInfo.setAoPrivateProfile(new AoPrivateProfile());
	}

	public void RegisterCmdCallback(CommandCallback cb) {
		mCmdCallback = cb;
	}

	public void RegisterNotifyCallback(NotifyCallback cb) {
		mNotifyCallback = cb;
	}

	@Override
	public void run() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(mHost, mPort), 3000);
			synchronized (this) {
				mOut = socket.getOutputStream();
				mSocket = socket;
			}
		} catch (IOException e) {
			Dbug.e(TAG, "connect failed: " + e);
			if (!mStopped) mNotifyCallback.onServerConnection(16386);
			return;
		}
		mNotifyCallback.onServerConnection(16384);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields[0].equals("N")) {
					mNotifyCallback.onSysNotification(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), null);
				} else if (fields[0].equals("R")) {
					synchronized (mCameraInfo) {
						for (int i = 3; i < fields.length; i++) {
							int eq = fields[i].indexOf('=');
							setField(fields[i].substring(0, eq), fields[i].substring(eq + 1));
						}
					}
					answer(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), null);
				}
			}
		} catch (IOException e) {
			Dbug.d(TAG, "read ended: " + e);
		}
		if (!mStopped) mNotifyCallback.onServerConnection(16385);
	}

	private void answer(int cmdId, int status, Object obj) {
		mCameraInfo.mAppCmd = cmdId;
		mCameraInfo.mStatus = status;
		mCmdCallback.onCmdResponse(mCameraInfo, obj);
	}

	/** Sets the field that path names, starting at the kept CameraResponse. */
	private void setField(String path, String value) {
		try {
			Object target = mCameraInfo;
			String[] names = path.split("\\.");
			for (int i = 0; i < names.length; i++) {
				Field field = findField(target.getClass(), names[i]);
				if (i < names.length - 1) {
					target = field.get(target);
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class) field.setInt(target, Integer.parseInt(value));
				else if (type == long.class) field.setLong(target, Long.parseLong(value));
				else if (type == short.class) field.setShort(target, Short.parseShort(value));
				else if (type == int[].class) {
					String[] parts = value.isEmpty() ? new String[0] : value.split(",");
					int[] items = new int[parts.length];
					for (int k = 0; k < parts.length; k++) items[k] = Integer.parseInt(parts[k]);
					field.set(target, items);
				} else field.set(target, value);
			}
		} catch (Exception e) {
			Dbug.e(TAG, "bad value " + path + "=" + value + ": " + e);
		}
	}

	private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Sends one queued command; false when there is none or the channel is not connected. */
	public boolean ExecuteCmd(Bundle cmd) {
		if (cmd == null) return false;
		final WifiComPacket.WIFIAPP_CMD name = (WifiComPacket.WIFIAPP_CMD) cmd.getSerializable("WIFIAPP_CMD");
		if (name == WifiComPacket.WIFIAPP_CMD.WIFIAPP_CMD_FILELIST || name == WifiComPacket.WIFIAPP_CMD.WIFIAPP_CMD_GETMOVINFOXML) {
			final String url = cmd.getString("para1");
			new Thread() {
				@Override
				public void run() {
					fetch(name, url);
				}
			}.start();
			return true;
		}
		StringBuilder line = new StringBuilder("C\t").append(name.name());
		for (String key : new String[]{"para1", "para2", "para3"}) {
			Object para = cmd.get(key);
			if (para == null) break;
			line.append('\t');
			if (para instanceof int[]) {
				int[] items = (int[]) para;
				for (int i = 0; i < items.length; i++) line.append(i == 0 ? "" : ",").append(items[i]);
			} else {
				line.append(para);
			}
		}
		line.append('\n');
		synchronized (this) {
			if (mOut == null) {
				Dbug.e(TAG, "wificomm not ready");
				return false;
			}
			try {
				mOut.write(line.toString().getBytes(StandardCharsets.UTF_8));
				mOut.flush();
				return true;
			} catch (IOException e) {
				Dbug.e(TAG, "send failed: " + e);
				return false;
			}
		}
	}

	private void fetch(WifiComPacket.WIFIAPP_CMD name, String url) {
		int status = -1;
		Object obj = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			InputStream body = conn.getInputStream();
			if (name == WifiComPacket.WIFIAPP_CMD.WIFIAPP_CMD_FILELIST) {
				ArrayList<com.ao.sdk.AoDeviceDscFile> files = AoSAXXMLFileListParser.parse(body);
				if (files != null) {
					obj = files;
					status = 0;
				}
			} else {
				int duration = AoSAXXMLFileListParser.parseVDXML(body);
				synchronized (mCameraInfo) {
					mCameraInfo.mMovieInfo = duration + ":-1:-1";
				}
				status = 0;
			}
			body.close();
		} catch (IOException e) {
			Dbug.e(TAG, "fetch failed: " + e);
		}
		synchronized (mCameraInfo) {
			answer(name.ordinal() + 1, status, obj);
		}
	}

	public void WifiCommStop() {
		mStopped = true;
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			Dbug.e(TAG, "close failed: " + e);
		}
	}
}
