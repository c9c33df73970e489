/*
 * Drives a Wi-Fi camera by queuing command bundles and running them one at a time on a WifiComm
 * worker. Each command response comes back as a Message to flowHandler. Its callback either starts
 * the next queued command or, once the queue is empty or a step fails, settles the current
 * state-machine state with exactly one IDeviceManagerResponse callback. Unsolicited device
 * notifications are also reposted to flowHandler, so listener callbacks run on the handler's
 * thread. DeviceStartConnect must run before any sendCmd_ method, and the getters read
 * mCameraInfo, which holds the latest response delivered by the worker.
 */
package com.ao.sdk.AoCommon_device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ao.sdk.AoDeviceConstant;
import com.ao.sdk.AoDeviceDscFile;
import com.ao.sdk.AoDeviceFocusInfo;
import com.ao.sdk.AoDeviceOpModeInfo;
import com.ao.sdk.AoDeviceParaInfo;
import com.ao.sdk.AoDeviceStatusInfo;
import com.ao.sdk.AoDeviceZoomInfo;
import com.ao.sdk.AoGpsInfo;
import com.ao.sdk.AoRemoteDevice;
import com.ao.sdk.Dbug;
import com.ao.sdk.IDeviceManagerResponse;
import com.ao.sdk.cAoExifInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AoDevice_Common extends AoRemoteDevice implements WifiComPacket {
	private final String TAG = AoDevice_Common.class.getSimpleName();

	/**
	 * Translates values both ways: commonToSelf turns SDK values into device values, and
	 * selfToCommon turns device values back into SDK values.
	 */
	protected ConvertMap convMap;
	/**
	 * The op mode the device is in. The value -1 means playback (see isPlaybackMode), which is
	 * also its value before any mode switch succeeds.
	 */
	protected int mCurOpMode = -1;
	/**
	 * Target mode of a pending switch. It is cleared back to -1 when the switch response is
	 * handled, whatever the outcome.
	 */
	protected int mToOpMode = -1;
	/**
	 * Kept because the set-parameter response carries no id; it is echoed back in
	 * onSetDeviceParaResponse.
	 */
	private int mToSetParaID = -1;
	private WifiComm wifiThread = null;
	/**
	 * Replaced by every command response in mCmdCallback and null until the first one. Getters and
	 * the storage checks in the capture and record methods dereference it.
	 */
	protected CameraResponse mCameraInfo = null;

	/**
	 * Created in the constructor on the caller's Looper. All flow resolution and all listener
	 * notifications go through it.
	 */
	protected Handler flowHandler = null;
	protected AoModelInfo mDeviceModelInfo = null;

	/**
	 * Full path of the file most recently sent for deletion. It is used on success to drop the
	 * matching entry from the cached file list.
	 */
	private String mDeviceActionString = "";
	/**
	 * Chooses which command set sendCmd_InitialDevice enqueues: the single first-stage command
	 * while false, the full status/parameter fetch once true.
	 */
	protected boolean isGetMobileDevName = false;
	/**
	 * Handles every command response. msg.what is the command id, arg1 the device status and obj
	 * the payload, as packed in mCmdCallback.
	 */
	private Handler.Callback flowCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			final int cmdId = msg.what;
			int msgStatus = msg.arg1;
			Dbug.i(TAG, String.format("flowCallback: %s, Cmd: %d, Status: %d", getCurState(), cmdId, msgStatus));
			// Forcing success here means a chained flow carries on to its next command even if the
			// device reports an error for this one.
			if (cmdId == 1029) {
				// this command is always treated as successful
				msgStatus = 0;
			}

			// While commands remain queued, a status 0 only starts the next one and returns
			// without touching the state. A multi-command flow therefore produces one listener
			// callback, after its last response. Any error or failure to start drops the rest of
			// the queue and settles the flow with an error.
			if (!executedCmdQ.isEmpty()) {
				if (msgStatus == 0) {
					if (startExecuteCmd()) {
						return true;
					} else {
						Dbug.e(TAG, "wificomm not ready, command didn't execute");
						msgStatus = -1;
						executedCmdQ.clear();
					}

				} else {
					Dbug.e(TAG, "dsc response error");
					executedCmdQ.clear();
				}
			}

			// The state is read before resetStateToReady because the switch needs it. Branches
			// that must keep waiting for a later notification put the state back with setStateTo.
			STATE_MACHINE curState = getCurState();
			resetStateToReady();
			switch (curState) {
				case INITIAL:
					// Initial status mapping: 0 succeeds through doInitialSuccess, -9 stays -9, 7
					// becomes -2, 2 stays 2, 3 becomes 1, and anything else becomes -1.
					if (msgStatus == 0) {
						doInitialSuccess(cmdId);
						break;
					}
					if (msgStatus == -9) {
						mCallback.onDeviceInitialResponse(-9, null, null);
					} else if (msgStatus == 7) {
						mCallback.onDeviceInitialResponse(-2, null, null);
					} else if (msgStatus == 2) {
						mCallback.onDeviceInitialResponse(2, null, null);
					} else if (msgStatus == 3) {
						mCallback.onDeviceInitialResponse(1, null, null);
					} else {
						mCallback.onDeviceInitialResponse(-1, null, null);
					}
					// Runs for every failed initial status, so a mapped status can still raise a
					// device system notification as well.
					onCmdResponseWithError(msgStatus);
					break;

				// Zoom maps status 0 to 0, 3 to 1 and anything else to -1. Only the last case also
				// raises an error notification.
				case ZOOM:
					if (msgStatus == 0) {
						mCallback.onSetZoomResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onSetZoomResponse(1, null, null);
					} else {
						mCallback.onSetZoomResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// On failure the unchanged mCurOpMode is reported back. These states never call
				// onCmdResponseWithError.
				case SWITCH_MODE_CAPTURE:
				case SWITCH_MODE_MOVIE:
				case SWITCH_MODE_LOOPREC:
					if (msgStatus == 0) {
						// The handler runs on a Looper thread, so doSetOpModeSuccess's thread
						// guard passes here.
						doSetOpModeSuccess();
					} else if (msgStatus == 3) {
						mCallback.onSwitchOpModeResponse(1, mCurOpMode, null, null);
					} else {
						mCallback.onSwitchOpModeResponse(-1, mCurOpMode, null, null);
					}
					mToOpMode = -1;
					break;

				case SWITCH_MODE_PB:
					if (msgStatus == 0) {
						// Playback is represented by op mode -1, so a later switch from playback
						// always sees a different current mode.
						mCurOpMode = -1;
						mCallback.onSwitchToPlaybackModeResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onSwitchToPlaybackModeResponse(1, null, null);
					} else {
						mCallback.onSwitchToPlaybackModeResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					mToOpMode = -1;
					break;

				// Statuses 0 and 2 leave the capture unfinished. The state is restored so the
				// capture-finished notification in onSysNotification can settle it. Status 4
				// reports 3 and status 3 reports 1.
				case START_CAP:
					if (msgStatus == 4) {
						mCallback.onStartCaptureResponse(3, null, null);
					} else if (msgStatus == 2) {
						// still in capture state, and need complete the flow.
						setStateTo(STATE_MACHINE.START_CAP);
					} else if (msgStatus == 0) {
						// still in capture state, and need complete the flow.
						setStateTo(STATE_MACHINE.START_CAP);
					} else if (msgStatus == 3) {
						mCallback.onStartCaptureResponse(1, null, null);
					} else {
						mCallback.onStartCaptureResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Same waiting pattern as capture. The capture-finished notification settles it
				// through onStartPIVResponse instead.
				case START_PIV:
					if (msgStatus == 4) {
						mCallback.onStartPIVResponse(3, null, null);
					} else if (msgStatus == 2) {
						// still in capture state, and need complete the flow.
						setStateTo(STATE_MACHINE.START_PIV);
					} else if (msgStatus == 0) {
						// still in capture state, and need complete the flow.
						setStateTo(STATE_MACHINE.START_PIV);
					} else if (msgStatus == 3) {
						mCallback.onStartPIVResponse(1, null, null);
					} else {
						mCallback.onStartPIVResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				case STOP_CAP:
					if (msgStatus == 0) {
						mCallback.onStopCaptureResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onStopCaptureResponse(1, null, null);
					} else {
						mCallback.onStopCaptureResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Unlike capture, a status 0 completes recording start at once; there is no
				// notification wait.
				case START_REC:
					if (msgStatus == 4) {
						mCallback.onStartRecordResponse(3, null, null);
					} else if (msgStatus == 0) {
						mCallback.onStartRecordResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onStartRecordResponse(1, null, null);
					} else {
						mCallback.onStartRecordResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Status 2 keeps the flow open until the recording-stopped notification arrives.
				// That notification also resets the recording time to -1.
				case STOP_REC:
					if (msgStatus == 2) {
						setStateTo(STATE_MACHINE.STOP_REC);
					} else if (msgStatus == 0) {
						mCallback.onStopRecordResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onStopRecordResponse(1, null, null);
					} else {
						mCallback.onStopRecordResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// The parameter id reported is the one saved by sendCmd_SetDeviceParameter.
				case SET_PARAMETER:
					if (msgStatus == 0) {
						doSetParameterSuccess();
					} else if (msgStatus == 3) {
						mCallback.onSetDeviceParaResponse(1, mToSetParaID, null, null);
					} else {
						mCallback.onSetDeviceParaResponse(-1, mToSetParaID, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Password-only and SSID+password changes report identically, always with 2 as the
				// second argument.
				case SET_PWD:
				case SET_SSIDPWD:
					if (msgStatus == 0) {
						mCallback.onSetSSIDorPWDResponse(0, 2, null, null);
					} else if (msgStatus == 3) {
						mCallback.onSetSSIDorPWDResponse(1, 2, null, null);
					} else {
						mCallback.onSetSSIDorPWDResponse(-1, 2, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Status 2 waits for the focus-finished notification. Status 0 means the device
				// finished focusing within the response itself.
				case SET_FOCUS:
					if (msgStatus == 2) {
						setStateTo(STATE_MACHINE.SET_FOCUS);
					} else if (msgStatus == 0) {
						mCallback.onSetFocusResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onSetFocusResponse(1, null, null);
					} else {
						mCallback.onSetFocusResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Status 2 waits for the format-finished notification. Status 0 means the format
				// completed within the response.
				case DO_FORMAT:
					if (msgStatus == 2) {
						setStateTo(STATE_MACHINE.DO_FORMAT);
					} else if (msgStatus == 0) {
						mCallback.onDoFormatResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onDoFormatResponse(1, null, null);
					} else {
						mCallback.onDoFormatResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// On success, a parameter notification with id 0 goes out before the reset
				// response, so listeners can reload parameters.
				case DO_RESETSYS:
					if (msgStatus == 0) {
						mCallback.onDeviceParaNotification(0, null, null);
						mCallback.onDoResetResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onDoResetResponse(1, null, null);
					} else {
						mCallback.onDoResetResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Closing Wi-Fi never raises an error notification, even on failure.
				case CLOSE_WIFI:
					if (msgStatus == 0) {
						mCallback.onCloseDeviceWifiResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onCloseDeviceWifiResponse(1, null, null);
					} else {
						mCallback.onCloseDeviceWifiResponse(-1, null, null);
					}
					break;

				case GET_FILELIST:
					if (msgStatus == 0) {
						// The payload must be an ArrayList of AoDeviceDscFile. It replaces the
						// cached list wholesale, and toGetPBFileList reads it.
						mCameraInfo.mFileList = (ArrayList<AoDeviceDscFile>) msg.obj;
						mCallback.onGetFileListResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onGetFileListResponse(1, null, null);
					} else {
						mCallback.onGetFileListResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				case DELETE_FILE:
					if (msgStatus == 0) {
						// Removes only the first entry whose full path equals the saved path.
						// Breaking right after the removal keeps the loop from reading past the
						// shrunken list.
						if (mCameraInfo != null && mCameraInfo.mFileList != null) {
							int listSize = mCameraInfo.mFileList.size();
							if (listSize > 0 && !mDeviceActionString.isEmpty()) {
								String deleteFilePath = mDeviceActionString;
								for (int i = 0; i < listSize; ++i) {
									String path = mCameraInfo.mFileList.get(i).getFullPath();
									if (path.compareTo(deleteFilePath) == 0) {
										mCameraInfo.mFileList.remove(i);
										Dbug.d(TAG, "to delete file_path=" + deleteFilePath);
										break;
									}
								}
							}
						}

						// The payload is passed through unchanged to the listener in all three
						// outcomes.
						mCallback.onDeleteFileResponse(0, msg.obj,
								null);
					} else if (msgStatus == 3) {
						mCallback.onDeleteFileResponse(1, msg.obj,
								null);
					} else {
						mCallback.onDeleteFileResponse(-1, msg.obj,
								null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				case GET_MOV_DURATION:
					// The paths form a FIFO matched one-to-one with movie-info requests. The head
					// is consumed whatever the status, which assumes each request yields exactly
					// one response.
					String file_path = tmpStoreGetMovDurationFilePath.get(0);
					tmpStoreGetMovDurationFilePath.remove(0);
					if (msgStatus == 0) {
						int duration;
						int width;
						int height;
						// mMovieInfo holds colon-separated duration, width and height. For example
						// "125:1920:1080" gives duration 125, width 1920 and height 1080. A
						// non-numeric field throws NumberFormatException out of this handler.
						String[] movInfo = mCameraInfo.mMovieInfo.split(":");
						duration = Integer.valueOf(movInfo[0]);
						width = Integer.valueOf(movInfo[1]);
						height = Integer.valueOf(movInfo[2]);
						Dbug.d(TAG, String.format("%s - width = %d - height = %d , duration = %d", file_path, width, height, duration));
						mCallback.onGetMovInfoResponse(0, duration, width,
								height, file_path, null);
					} else if (msgStatus == 3) {
						mCallback.onGetMovInfoResponse(1, 0, -1,
								-1, null, null);
					} else {
						mCallback.onGetMovInfoResponse(-1, 0, -1, -1,
								null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// Sends a status notification first, then reports the outcome through
				// onStopRecordResponse rather than a dedicated callback.
				case UPDATE_MEMCAPACITY:
					mCallback.onDeviceStatusNotification(0, null, null);
					if (msgStatus == 0) {
						mCallback.onStopRecordResponse(0, null,null);
					} else if (msgStatus == 3) {
						mCallback.onStopRecordResponse(1, null,null);
					} else {
						mCallback.onStopRecordResponse(-1, null,null);
						onCmdResponseWithError(msgStatus);
					}
					break;
				// Responses that arrive with no flow pending are ignored once the state has been
				// reset.
				case READY_TODO:
				case IDLE:
					// don't do anything
					break;

				// Keep-alive maps 0, 3 and other statuses to 0, 1 and -1. Only the last case also
				// raises an error notification.
				case KEEP_ALIVE:
					if (msgStatus == 0) {
						mCallback.onKeepAliveResponse(0, null, null);
					} else if (msgStatus == 3) {
						mCallback.onKeepAliveResponse(1, null,null);
					} else {
						mCallback.onKeepAliveResponse(-1, null, null);
						onCmdResponseWithError(msgStatus);
					}
					break;

				// A state with no branch above throws from the handler callback.
				default:
					throw new RuntimeException("Common_Device > unKonw state machine !!");
			}

			// Returning true tells Handler the message is consumed, so no further dispatch
			// happens.
			return true;
		}
	};

	/**
	 * Receives unsolicited device events. The state is checked at arrival, but every listener
	 * callback is posted to flowHandler so it runs on the handler's thread.
	 */
	private WifiComm.NotifyCallback mSocketServiceCallback = new WifiComm.NotifyCallback() {

		@Override
		public void onSysNotification(int notificationType, int msg, Object obj) {
			Dbug.i(TAG, String.format("onSysNotification cmdID : %d - msg : %d ", notificationType, msg));
			switch (notificationType) {
				// Converts the device status id and forwards it as a status notification.
				case 3002: {
					final int aoDevStatus = convMap.selfToCommonValue_SysStatusId(msg);
					flowHandler.post(new Runnable() {

						@Override
						public void run() {
							if (isUiCallbackReady()) {
								mCallback.onDeviceStatusNotification(aoDevStatus, null, null);
							}
						}
					});
				}
				break;
				case 3001: {
					// Sub-value 5 bypasses parameter conversion. It resets the state and sends a
					// zoom notification without data.
					if (msg == 5) {
						// special case for ZoomStatusNotification
						flowHandler.post(new Runnable() {

							@Override
							public void run() {
								if (isUiCallbackReady()) {
									resetStateToReady();
									mCallback.onDeviceZoomStatusNotification(null, null);
								}
							}
						});
						break;
					}
					// A converted id of 0 also triggers toUpdateSupportList before the
					// notification.
					final int paraId = convMap.selfToCommonValue_ParaId(msg);
					flowHandler.post(new Runnable() {

						@Override
						public void run() {
							if (isUiCallbackReady()) {
								if (paraId == 0) {
									toUpdateSupportList();
								}
								// while switching mode, parameters are reported by the switch response instead
								if (getCurState() != STATE_MACHINE.SWITCH_MODE_CAPTURE &&
										getCurState() != STATE_MACHINE.SWITCH_MODE_MOVIE &&
										getCurState() != STATE_MACHINE.SWITCH_MODE_LOOPREC) {
									mCallback.onDeviceParaNotification(paraId, null, null);
								}

							}
						}
					});
				}
				break;
				// The four completion codes below settle the flow waiting in the matching state.
				// In any other state they are converted and forwarded as an ordinary system
				// notification.
				case 3003:
					switch (msg) {
						case -1879048169: {
							// capture finished
							if (getCurState() == STATE_MACHINE.START_CAP) {
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										resetStateToReady();
										if (isUiCallbackReady()) {
											mCallback.onStartCaptureResponse(0, null, null);
										}
									}
								});
								// Returning here skips the state log at the end of the method,
								// since the state change happens later on the handler.
								return;
							} else if (getCurState() == STATE_MACHINE.START_PIV) {
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										resetStateToReady();
										if (isUiCallbackReady()) {
											mCallback.onStartPIVResponse(0, null, null);
										}
									}
								});
								return;
							} else {
								final int aoSysMsg = convMap.selfToCommonValue_SysNotification(msg);
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										if (isUiCallbackReady()) {
											mCallback.onDeviceSysNotification(aoSysMsg, null, null);
										}
									}
								});
							}
						}
						break;
						case -1879048168: {
							// recording stopped
							if (getCurState() == STATE_MACHINE.STOP_REC) {
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										resetStateToReady();
										// The recording time is reset to -1 before the listener is
										// told recording stopped, so a status read in the callback
										// sees the new value.
										mCameraInfo.mDeviceStstus.setRecordingTime(-1L);
										if (isUiCallbackReady()) {
											mCallback.onStopRecordResponse(0, null, null);
										}
									}
								});
								return;
							} else {
								final int aoSysMsg = convMap.selfToCommonValue_SysNotification(msg);
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										if (isUiCallbackReady()) {
											mCallback.onDeviceSysNotification(aoSysMsg, null, null);
										}
									}
								});
							}
						}
						break;
						case -1879048167: {
							// format finished
							if (getCurState() == STATE_MACHINE.DO_FORMAT) {
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										resetStateToReady();
										if (isUiCallbackReady()) {
											mCallback.onDoFormatResponse(0, null, null);
										}
									}
								});
								return;
							} else {
								final int aoSysMsg = convMap.selfToCommonValue_SysNotification(msg);
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										if (isUiCallbackReady()) {
											mCallback.onDeviceSysNotification(aoSysMsg, null, null);
										}
									}
								});
							}
						}
						break;
						case -1879048161: {
							// focus finished
							if (getCurState() == STATE_MACHINE.SET_FOCUS) {
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										resetStateToReady();
										if (isUiCallbackReady()) {
											mCallback.onSetFocusResponse(0, null, null);
										}
									}
								});
								return;
							} else {
								final int aoSysMsg = convMap.selfToCommonValue_SysNotification(msg);
								flowHandler.post(new Runnable() {

									@Override
									public void run() {
										if (isUiCallbackReady()) {
											mCallback.onDeviceSysNotification(aoSysMsg, null, null);
										}
									}
								});
							}
						}
						break;
						// Reported as a disconnection instead of a converted system notification.
						case -1:
							flowHandler.post(new Runnable() {

								@Override
								public void run() {
									if (isUiCallbackReady()) {
										mCallback.onDeviceDisconnection(null, null);
									}
								}
							});
							return;
						// Any other sub-code is converted and forwarded as a system notification.
						default: {
							final int aoSysMsg = convMap.selfToCommonValue_SysNotification(msg);
							flowHandler.post(new Runnable() {

								@Override
								public void run() {
									if (isUiCallbackReady()) {
										mCallback.onDeviceSysNotification(aoSysMsg, null, null);
									}
								}
							});

						}
					}
					break;
				default:
					break;
			}
			Dbug.i(TAG, "onSysNotification cur state " + String.valueOf(getCurState()));
		}

		@Override
		public void onServerConnection(final int code) {
			if (mCallback != null) {
				switch (code) {
					case 16384:
						flowHandler.post(new Runnable() {
							@Override
							public void run() {
								mCallback.onDeviceConnection(null, null);
							}
						});
						break;
					case 16385:
					case 16386:
						flowHandler.post(new Runnable() {

							@Override
							public void run() {
								mCallback.onDeviceDisconnection(null, null);
							}
						});
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Stores the response object first, then packs its command id and status into a Message for
	 * flowCallback. Every command outcome therefore reaches the state machine on flowHandler's
	 * thread.
	 */
	private WifiComm.CommandCallback mCmdCallback = new WifiComm.CommandCallback() {
		@Override
		public void onCmdResponse(CameraResponse cameraInfo, Object obj) {
			mCameraInfo = cameraInfo;
			if (flowHandler != null) {
				Message.obtain(flowHandler, mCameraInfo.mAppCmd, mCameraInfo.mStatus, 0, obj).sendToTarget();
			}
		}
	};

	/**
	 * Must be called on a thread with a Looper, because Handler(Callback) binds to the current
	 * thread's Looper and throws if there is none. The support list comes from the model info
	 * string.
	 */
	public AoDevice_Common(IDeviceManagerResponse cb, String cameraModelInfo) {
		mDeviceModelInfo = new AoModelInfo(cameraModelInfo);
		mSupportList = mDeviceModelInfo.getSupportList();
		mCallback = cb;
		flowHandler = new Handler(flowCallback);
		convMap = new ConvertMap();
	}

	@Override
	protected void DeviceStartConnect() {
		Dbug.d(TAG, "DeviceStartConnect !!!");
		// A running worker is stopped before being replaced, so only one worker delivers
		// callbacks.
		if (wifiThread != null && wifiThread.isAlive()) {
			wifiThread.WifiCommStop();
		}
		wifiThread = new WifiComm(this);
		// Both callbacks are registered before start so no early response or notification is
		// missed.
		wifiThread.RegisterCmdCallback(mCmdCallback);
		wifiThread.RegisterNotifyCallback(mSocketServiceCallback);
		wifiThread.start();
	}

	@Override
	protected void DeviceStopConnect() {
		wifiThread.WifiCommStop();
	}

	/**
	 * Decides by the command id of the final response in the initial flow. 2001 moves to the
	 * second stage, 1001 keeps waiting, and any other id completes initialisation.
	 */
	protected void doInitialSuccess(int finalCmdToSend) {
		switch (finalCmdToSend) {
			case 2001: {
				// The name command is taken off the queue and started right away. The flag is then
				// set, and sendCmd_InitialDevice enqueues the six-command second stage and starts
				// its first command too.
				Bundle b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.sendMobileDeviceNameJNI);
				executedCmdQ.offer(b);
				startExecuteCmd();
				isGetMobileDevName = true;
				sendCmd_InitialDevice();
			}
			break;
			case 1001:
				// Restores INITIAL so a later response can settle the initial flow.
				setStateTo(STATE_MACHINE.INITIAL);
				break;

			default:
				// The initial flow is marked done before the support list refresh and the success
				// callback, so the listener sees a completed device.
				mIsInitialDone = true;
				toUpdateSupportList();
				mCallback.onDeviceInitialResponse(0, null, null);
				break;
		}
	}

	protected void doSetParameterSuccess() {
		mCallback.onSetDeviceParaResponse(0, mToSetParaID, null, null);
	}

	/**
	 * Runs only on a thread with a Looper. Model type 7 switches through op mode 1 when 0 is asked
	 * for (see sendCmd_SwitchOpMode), so 1 is mapped back to 0 and listeners see the mode they
	 * requested.
	 */
	protected void doSetOpModeSuccess() {
		if (isCallOnSameThread()) {
			// model type 7 uses op mode 1 in place of op mode 0
			if (mDeviceModelInfo.getModelType() == 7 && mToOpMode == 1) {
				mToOpMode = 0;
			}

			mCurOpMode = mToOpMode;
			// The switch response is followed by parameter and status notifications with id 0, so
			// listeners reload both for the new mode.
			mCallback.onSwitchOpModeResponse(0, mCurOpMode, null, null);
			mCallback.onDeviceParaNotification(0, null, null);
			mCallback.onDeviceStatusNotification(0, null, null);

		}
	}

	/**
	 * Takes the head of the queue and hands it to the worker. The result is whether the worker
	 * accepted it, and callers treat false as a failed flow.
	 */
	protected boolean startExecuteCmd() {
		return wifiThread.ExecuteCmd(executedCmdQ.poll());
	}

	private boolean isUiCallbackReady() {
		return mCallback != null;
	}

	/**
	 * True on any thread that has a Looper, not only on flowHandler's thread.
	 */
	private boolean isCallOnSameThread() {
		return Looper.myLooper() != null && Looper.myLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Turns a failed status into a system notification: 5 and 9 give 1, 6 gives 5, 8 gives 3, 10
	 * gives 2, 11 gives 4 and 12 gives 15. Any other status sends nothing.
	 */
	private void onCmdResponseWithError(int msgStatus) {
		if (!isCallOnSameThread()) {
			throw new RuntimeException("call {onCmdResponseWithError} not on the right thread.");
		}

		if (mCallback != null) {
			int notificationType = 1;
			switch (msgStatus) {
				case 5:
				case 9:
					break;
				case 6:
					notificationType = 5;
					break;
				case 8:
					notificationType = 3;
					break;
				case 10:
					notificationType = 2;
					break;
				case 11:
					notificationType = 4;
					break;
				case 12:
					notificationType = 15;
					break;
				default:
					notificationType = -1;
					break;
			}

			if (notificationType != -1) {
				mCallback.onDeviceSysNotification(notificationType, null, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending responses and posted runnables are dropped before the callback is nulled, so
		// none of them run against a destroyed listener.
		flowHandler.removeCallbacksAndMessages(null);
		mCallback = null;
		wifiThread.WifiCommStop();
		wifiThread = null;
	}

	/**
	 * The first stage sends one app-status command with three zero parameters. Once
	 * isGetMobileDevName is set, six fetch and set commands run in queue order instead. The flow
	 * is settled by doInitialSuccess when the last response arrives.
	 */
	@Override
	protected boolean sendCmd_InitialDevice() {
		setStateTo(STATE_MACHINE.INITIAL);
		if (!isGetMobileDevName) {
			Bundle b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.sendAppStatusJNI);
			b.putDouble("para1", 0);
			b.putDouble("para2", 0);
			b.putDouble("para3", 0);
			executedCmdQ.offer(b);
		} else {
			Bundle b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.getDSCStatusJNI);
			executedCmdQ.offer(b);

			b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.getDSCParamJNI);
			b.putInt("para1", 0);
			executedCmdQ.offer(b);

			b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.getDSCKeyJNI);
			executedCmdQ.offer(b);

			b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.getDSCPrivateProfileJNI);
			executedCmdQ.offer(b);

			b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.getUpdateFWInfoJNI);
			executedCmdQ.offer(b);

			b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setDateTimeJNI);
			executedCmdQ.offer(b);
		}

		boolean isSuccess = startExecuteCmd();
		// On a failed start the state returns to ready and the queue is emptied, so nothing is
		// left to run in the next flow.
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in initial flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	/**
	 * Builds the command chain from the current and target modes. For example, moving from movie
	 * mode 13 to capture mode 0 queues capture mode, live stream (0, 0, 0), capture op mode and a
	 * parameter fetch: four commands. When the target equals the current mode, the queue stays
	 * empty and success is reported asynchronously.
	 */
	@Override
	protected boolean sendCmd_SwitchOpMode(int opMode) {
		STATE_MACHINE targetState = STATE_MACHINE.SWITCH_MODE_CAPTURE;
		if (isMovieMode(opMode)) {
			targetState = STATE_MACHINE.SWITCH_MODE_MOVIE;
		} else if (isLoopRecMode(opMode)) {
			targetState = STATE_MACHINE.SWITCH_MODE_LOOPREC;
		}

		if (mDeviceModelInfo.getModelType() == 7 && opMode == 0) {
			// model type 7 uses op mode 1 in place of op mode 0
			mToOpMode = 1;
		} else {
			mToOpMode = opMode;
		}

		setStateTo(targetState);
		// Anything left from an earlier flow is dropped before the new chain is built.
		executedCmdQ.clear();
		if (mCurOpMode != mToOpMode) {
			if (isCaptureMode(mToOpMode)) {
				// Capture mode and live stream are sent only when leaving a non-capture mode.
				// Capture-to-capture needs only the op mode command.
				if (!isCaptureMode(mCurOpMode)) {
					Bundle b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setCaptureModeJNI);
					executedCmdQ.offer(b);

					b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setLiveStreamJNI);
					b.putInt("para1", 0);
					b.putLong("para2", 0);
					b.putInt("para3", 0);
					executedCmdQ.offer(b);
				}

				Bundle b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setCapOpModeJNI);
				b.putInt("para1", convMap.commonToSelfValue_OpMode(mToOpMode));
				executedCmdQ.offer(b);

			} else if (isMovieMode(mToOpMode)) {
				// Target 13 needs only record mode and live stream. Leaving 13 for another movie
				// mode needs only the op mode. Any other movie change sends all three.
				if (mToOpMode == 13) {
					Bundle b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setRecordModeJNI);
					executedCmdQ.offer(b);

					b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setLiveStreamJNI);
					b.putInt("para1", 0);
					b.putLong("para2", 0);
					b.putInt("para3", 0);
					executedCmdQ.offer(b);

				} else if (mCurOpMode == 13) {
					Bundle b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setCapOpModeJNI);
					b.putInt("para1", convMap.commonToSelfValue_OpMode(mToOpMode));
					executedCmdQ.offer(b);
				} else {
					Bundle b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setRecordModeJNI);
					executedCmdQ.offer(b);

					b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setLiveStreamJNI);
					b.putInt("para1", 0);
					b.putLong("para2", 0);
					b.putInt("para3", 0);
					executedCmdQ.offer(b);

					b = new Bundle();
					b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setCapOpModeJNI);
					b.putInt("para1", convMap.commonToSelfValue_OpMode(mToOpMode));
					executedCmdQ.offer(b);
				}
			} else if (isLoopRecMode(mToOpMode)) {
				Bundle b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setRecordLoopModeJNI);
				executedCmdQ.offer(b);

				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setLiveStreamJNI);
				b.putInt("para1", 0);
				b.putLong("para2", 0);
				b.putInt("para3", 0);
				executedCmdQ.offer(b);

			} else {
				// An op mode in none of the three groups, such as playback's -1, throws.
				throw new RuntimeException("[common dev] sendCmd_SwitchOpMode unknow opMode " + opMode);
			}

			// refresh DSC parameters
			Bundle b = new Bundle();
			b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.getDSCParamJNI);
			b.putInt("para1", 0);
			executedCmdQ.offer(b);

		}

		boolean isSuccess = true;
		if (executedCmdQ.size() == 0) {
			// Success is posted rather than called directly, so the listener hears of it after
			// this method returns, as it does on the asynchronous path.
			flowHandler.post(new Runnable() {

				@Override
				public void run() {
					doSetOpModeSuccess();
				}
			});
			resetStateToReady();
		} else {
			isSuccess = startExecuteCmd();
			if (!isSuccess) {
				Dbug.e(TAG, "CMD execute fail in SwitchOpMode flow ..");
				resetStateToReady();
				executedCmdQ.clear();
			}
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_SwitchToPlaybackMode() {
		setStateTo(STATE_MACHINE.SWITCH_MODE_PB);
		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setDSCPlaybackModeJNI);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in switchToPlaybackMode flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	/**
	 * The type argument is ignored; every request uses the same playback command.
	 */
	@Override
	protected boolean sendCmd_SwitchToPlaybackMode(int type) {
		return sendCmd_SwitchToPlaybackMode();
	}

	@Override
	protected boolean sendCmd_StartCapture(AoGpsInfo givenGps) {
		//check memory space is enough or not.
		if (mCameraInfo.mDeviceStstus.getCaptureNumber() <= 0) {
			Dbug.e(TAG, "No memory space to capture !!!");
			// notify after a short delay
			flowHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mCallback.onDeviceSysNotification(1, null, null);
				}
			}, 666);
			return false;
		}

		mGpsInfo = givenGps;
		setStateTo(STATE_MACHINE.START_CAP);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setGpsInfoJNI);
		// A null GPS sends zeros for longitude, latitude and altitude. The GPS command runs before
		// the capture command in the same chain.
		b.putDouble("para1", (givenGps == null) ? 0 : givenGps.getLongitude());
		b.putDouble("para2", (givenGps == null) ? 0 : givenGps.getLatitude());
		b.putDouble("para3", (givenGps == null) ? 0 : givenGps.getAltitude());
		executedCmdQ.offer(b);

		b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.captureImageJNI);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStartCapture flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_StopCapture() {
		setStateTo(STATE_MACHINE.STOP_CAP);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.stopCaptureImageJNI);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStopCapture flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_StartRecord() {
		//check storage space is enough or not.
		if (mCameraInfo.mDeviceStstus.getRemainingRecordTime() <= 0) {
			Dbug.e(TAG, "No memory space to record !!!");
			// notify after a short delay
			flowHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mCallback.onDeviceSysNotification(1, null, null);
				}
			}, 333);
			return false;
		}

		setStateTo(STATE_MACHINE.START_REC);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.startRecordingJNI);
		b.putInt("para1", 2);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStartRecord flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_StartRecord(AoGpsInfo gpsInfo) {
		return sendCmd_StartRecord();
	}

	@Override
	protected boolean sendCmd_StopRecord() {
		setStateTo(STATE_MACHINE.STOP_REC);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.stopRecordingJNI);
		b.putInt("para1", 3);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStopRecord flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_StartPIV(AoGpsInfo givenGps) {
		//check memory space is enough or not.
		if (mCameraInfo.mDeviceStstus.getCaptureNumber() <= 0) {
			Dbug.e(TAG, "No memory space to capture !!!");
			mCallback.onDeviceSysNotification(1, null, null);
			return false;
		}

		mGpsInfo = givenGps;
		setStateTo(STATE_MACHINE.START_PIV);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setGpsInfoJNI);
		b.putDouble("para1", (givenGps == null) ? 0 : givenGps.getLongitude());
		b.putDouble("para2", (givenGps == null) ? 0 : givenGps.getLatitude());
		b.putDouble("para3", (givenGps == null) ? 0 : givenGps.getAltitude());
		executedCmdQ.offer(b);

		b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.captureImageJNI);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStartPIV flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_SetDeviceParameter(final int paraId, int newValue) {
		Dbug.i(TAG, String.format("sendCmd_SetDeviceParameter paraId: %d  value: %d", paraId, newValue));
		setStateTo(STATE_MACHINE.SET_PARAMETER);
		mToSetParaID = paraId;

		Bundle b;

		switch (paraId) {
			case 1:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setEVJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 2:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setISOJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 3:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setShutterJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 4:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setApertureJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 5:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setPeriodCapJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);

				break;

			case 6:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setTimeLapseRecJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 7:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setWhiteBalanceModeJNI);
				// The int conversion result is stored widened to long, unlike most int-valued
				// parameters here.
				b.putLong("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 8:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setFlashJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 9:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setImageSizeJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 10:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setVideoSizeJNI);
				// Video size, color filter, scene, loop recording and EIS use the long conversion.
				b.putLong("para1", convMap.CommonToSelfLongValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 11:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setImgQualityJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 12:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setFovJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 13:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setColorFilterJNI);
				b.putLong("para1", convMap.CommonToSelfLongValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 14:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setSceneJNI);
				b.putLong("para1", convMap.CommonToSelfLongValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 15:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setShutterJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 16:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setSelfCapModeJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 17:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setBlinkJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 18:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setAscnJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 19:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setAspectRatioJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 20:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setFaceDetectJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 21:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setSaveRawJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 22:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setAinmalCapJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 23:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setBurstCaptureJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 24:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.LoopRecordCameraJNI);
				b.putLong("para1", convMap.CommonToSelfLongValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 25:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setMotionDetectJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 26:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setUnfoldModeJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 27:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setGSensorNotificationJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 28:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setEISJNI);
				b.putLong("para1", convMap.CommonToSelfLongValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 29:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setOISJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 30:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setNightViewJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 31:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setAspectRatioJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 34:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setDateTimePrintJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 37:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.powerOffCameraJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 38:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.wifiPowerOffCameraJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 42:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setLensModeJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 43:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setWindCutJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;

			case 44:
				b = new Bundle();
				b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setVolumeJNI);
				b.putInt("para1", convMap.CommonToSelfValue_At(paraId, newValue));
				executedCmdQ.offer(b);
				break;
			default:
				throw new RuntimeException(String.format("sendCmd_SetDeviceParameter unkown para ID : %d", paraId));
		}
		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStopRecord flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_DoZoom(AoDeviceConstant._CST_ZOOM_TELE_WIDE dir) {
		setStateTo(STATE_MACHINE.ZOOM);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setLensJNI);
		// The direction is converted to the device's own value before being sent.
		b.putInt("para1", convMap.commonToSelfValue_ZoomTeleWide(dir));
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in sendCmd_DoZoom flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_SetDevicePWD(String newPwd) {
		setStateTo(STATE_MACHINE.SET_PWD);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setDSCPasswordJNI);
		b.putString("para1", mCameraInfo.mPrivateProfile.ssid);
		b.putString("para2", newPwd);

		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toSetDevicePassword flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_SetDeviceSSIDPWD(String newSSID, String newPwd) {
		setStateTo(STATE_MACHINE.SET_SSIDPWD);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setDSCPasswordJNI);
		b.putString("para1", newSSID);
		b.putString("para2", newPwd);

		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toSetDevicePassword flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_SetFocus(int x, int y) {
		setStateTo(STATE_MACHINE.SET_FOCUS);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.setTouchFocusJNI);
		// Coordinates are sent widened to long, unchanged in scale.
		b.putLong("para1", x);
		b.putLong("para2", y);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toFormat flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_Format() {
		setStateTo(STATE_MACHINE.DO_FORMAT);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.formatSDCardJNI);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toFormat flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_ResetSys() {
		setStateTo(STATE_MACHINE.DO_RESETSYS);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.resetCameraJNI);
		executedCmdQ.offer(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toResetSys flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_GetAllFileList() {
		// -1 means no count limit: sendCmd_GetFileListWithCount adds the latest filter only for
		// counts above zero.
		return sendCmd_GetFileListWithCount(-1);
	}

	@Override
	protected boolean sendCmd_DeleteFile(AoDeviceDscFile dscFile) {
		// A null file is rejected before the state is touched.
		if (dscFile == null) {
			return false;
		}

		setStateTo(STATE_MACHINE.DELETE_FILE);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.deleteFileJNI);
		// Deletes by DCF index, sent as a one-element array with count 1. The index is narrowed to
		// int.
		int[] fileDCF = new int[1];
		fileDCF[0] = (int) dscFile.getFileDCFIndex();
		b.putIntArray("para1", fileDCF);
		b.putInt("para2", 1);
		executedCmdQ.add(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in DeleteFile flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}

		// Saved even if the start failed. Called on flowHandler's thread, the response cannot be
		// handled before this method returns, so the path is in place in time.
		mDeviceActionString = dscFile.getFullPath();
		return isSuccess;
	}

	/**
	 * Paths queued in request order and consumed in order by the GET_MOV_DURATION branch of
	 * flowCallback.
	 */
	List<String> tmpStoreGetMovDurationFilePath = new ArrayList<String>();

	@Override
	protected boolean sendCmd_GetMovDuration(AoDeviceDscFile dscFile) {

		if (dscFile == null || dscFile.getFullPath().isEmpty() || dscFile.getFileType() == AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO) {
			return false;
		}
		setStateTo(STATE_MACHINE.GET_MOV_DURATION);

		String thumFilePath = dscFile.getDownloadPathThm();
		Bundle b = new Bundle();

		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.WIFIAPP_CMD_GETMOVINFO);
		b.putString("para1", thumFilePath);
		executedCmdQ.add(b);

		tmpStoreGetMovDurationFilePath.add(dscFile.getFullPath());
		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toResetSys flow ..");
			resetStateToReady();
			executedCmdQ.clear();
			// The path just added is removed again, so the FIFO stays aligned with responses that
			// will really arrive.
			tmpStoreGetMovDurationFilePath.remove(tmpStoreGetMovDurationFilePath.size() - 1);
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_GetFileListWithCount(int count) {
		setStateTo(STATE_MACHINE.GET_FILELIST);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.WIFIAPP_CMD_FILELIST);
		String cmd;
		// A positive count adds a latest filter; for example, 20 asks for the 20 newest files.
		// Zero or negative counts list everything.
		if (count > 0) {
			cmd = String.format(Locale.US, "http://%s/?custom=1&latest=%d&usr=dscuser&pwd=YOUR_PASSWORD", mDeviceModelInfo.getServerIPAddr(), count);
		} else {
			cmd = String.format(Locale.US, "http://%s/?custom=1&usr=dscuser&pwd=YOUR_PASSWORD", mDeviceModelInfo.getServerIPAddr());

		}

		// The device key from the initial flow is appended only when present.
		if (mCameraInfo.mKey != null) {
			cmd += String.format(Locale.US, "&%s", mCameraInfo.mKey);
		}
		Dbug.d(TAG, "File list URL prepared, latest count : " + count);

		b.putString("para1", cmd);
		executedCmdQ.add(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toResetSys flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected boolean sendCmd_KeepAlive() {

		// Runs only when no flow is in progress, so a keep-alive never interrupts another command
		// chain.
		if (getCurState() != STATE_MACHINE.READY_TODO) {
			return false;
		}

		Dbug.d(TAG, "sendCmd_KeepAlive !!");
		setStateTo(STATE_MACHINE.KEEP_ALIVE);

		Bundle b = new Bundle();
		b.putSerializable("WIFIAPP_CMD", WIFIAPP_CMD.appNotifyJNI);
		b.putLong("para1", -1879039997L);
		executedCmdQ.add(b);

		boolean isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toResetSys flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	protected boolean isFoundInSupportList(long baseVal, long flag) {
		// Bitmask test: baseVal 0b1010 with flag 0b0010 gives 2, which is above 0, so it returns
		// true.
		return (baseVal & flag) > 0;
	}

	protected boolean isCaptureMode(int mode) {
		// Capture modes are 0 to 12 and 17, movie modes 13, 15, 16 and 18, loop recording 14 and
		// playback -1. The groups never overlap, and sendCmd_SwitchOpMode relies on that.
		return (mode >= 0 && mode <= 12) || mode == 17;
	}

	protected boolean isLoopRecMode(int mode) {
		return mode == 14;
	}

	protected boolean isMovieMode(int mode) {
		switch (mode) {
			case 13:
			case 15:
			case 16:
			case 18:
				return true;
			default:
				return false;
		}
	}

	protected boolean isPlaybackMode(int mode) {
		return mode == -1;
	}

	//*********************************************************************
	//*                  Override Getter Function

	@Override
	protected AoDeviceFocusInfo toGetFocusInfo() {
		// Reads the focus point and result from the latest cached response.
		AoDeviceFocusInfo info = new AoDeviceFocusInfo();
		info.setFocusPos(mCameraInfo.mWiFiInfo.setfocus.set_focus_id_x, mCameraInfo.mWiFiInfo.setfocus.set_focus_id_y);
		info.setResultCode(mCameraInfo.mWiFiInfo.setfocus.set_focus_result);
		return info;
	}

	@Override
	protected int[] toGetSupportList() {
		if (mSupportList == null) {
			throw new RuntimeException("unImplement support List !!!");
		}

		// Returns a copy, so callers cannot change the support list.
		int list[] = new int[mSupportList.length];
		System.arraycopy(mSupportList, 0, list, 0, mSupportList.length);
		return list;
	}

	@Override
	protected int toGetDeviceModelType() {
		if (mDeviceModelInfo == null) {
			// Falls back to model type 16 when no model info exists.
			return 16;
		}
		return mDeviceModelInfo.getModelType();
	}

	@Override
	protected String toGetLiveViewUrl() {
		String cmd = String.format(Locale.US, "http://%s:%d", mDeviceModelInfo.getServerIPAddr(), mDeviceModelInfo.getLVPort());
		Dbug.i(TAG, "LvStream URL : ".concat(cmd));
		return cmd;
	}

	/**
	 * Builds new file objects from the cached list, leaving it unchanged. For
	 * "/DCIM/Movie/A001.MP4" the lowercased path yields thumbnail "/dcim/movie/a001.thm" and scene
	 * "/scn/movie/a001.scn". A path with no dot makes substring throw.
	 */
	@Override
	protected AoDeviceDscFile[] toGetPBFileList() {
		ArrayList<AoDeviceDscFile> myFileList = new ArrayList<AoDeviceDscFile>();
		if (mCameraInfo == null || mCameraInfo.mFileList == null) {
			Dbug.d(TAG, "...mCameraInfo == null || mCameraInfo.mFileList == null");
		} else {
			int size = mCameraInfo.mFileList.size();
			for (int i = 0; i < size; ++i) {
				AoDeviceDscFile orgFile = mCameraInfo.mFileList.get(i);
				AoDeviceDscFile file = new AoDeviceDscFile(orgFile);
				String fullPath = orgFile.getFullPath().toLowerCase(Locale.ENGLISH);
				String thumbnail_path = fullPath.substring(0, fullPath.lastIndexOf(".")) + ".thm";
				String rawScn_path = (fullPath.substring(0, fullPath.lastIndexOf(".")) + ".scn").replace("dcim", "scn");
				// Loop recording scene paths get an extra "/scn" prefix. For example
				// "/scn/looprecording/x.scn" becomes "/scn/scn/looprecording/x.scn".
				if (rawScn_path.contains("looprecording")){
					rawScn_path = "/scn"  + rawScn_path;
				}

				// The key is formatted with %s, so a null key appears as "null" in the URL.
				file.setDownloadPathRaw(String.format(Locale.ENGLISH, "http://%s%s%s%s", mDeviceModelInfo.getServerIPAddr(), fullPath, "?usr=dscuser&pwd=YOUR_PASSWORD&", mCameraInfo.mKey));
				file.setDownloadPathThm(String.format(Locale.ENGLISH, "http://%s%s%s%s", mDeviceModelInfo.getServerIPAddr(), thumbnail_path, "?usr=dscuser&pwd=YOUR_PASSWORD&", mCameraInfo.mKey));
				file.setDownloadPathScn(String.format(Locale.ENGLISH, "http://%s%s%s%s", mDeviceModelInfo.getServerIPAddr(), rawScn_path, "?usr=dscuser&pwd=YOUR_PASSWORD&", mCameraInfo.mKey));
				file.setTimeInterval(orgFile.getTimeInterval());
				// Only names ending in .jpg, compared case-insensitively, are photos. Everything
				// else is treated as video.
				if (orgFile.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".jpg")) {
					file.setFileType(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO);
				} else {
					file.setFileType(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_VIDEO);
				}
				myFileList.add(file);
			}
		}
		return myFileList.toArray(new AoDeviceDscFile[0]);
	}

	@Override
	protected int[] toGetPBModeList() {
		// Playback offers the single mode 0.
		return new int[]{0};
	}

	@Override
	protected boolean toCheckSupportFuncAt(int paraId) {
		if (mSupportList == null) {
			throw new RuntimeException("unImplement support List !!!");
		}

		// Linear search for an exact id match in the support list.
		for (int i = 0; i < mSupportList.length; ++i) {
			if (mSupportList[i] == paraId) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected AoDeviceOpModeInfo toGetOpModeInfo() {
		return convMap.getDevOpModeInfo(mDeviceModelInfo.getModelType(), mCameraInfo);
	}

	@Override
	protected AoDeviceParaInfo toGetDeviceParaInfoAt(int paraId) {
		return ConvertParaInfo.getAoDevParaInfo(paraId, mCameraInfo, mDeviceModelInfo, mSupportList, convMap);
	}

	@Override
	protected AoDeviceZoomInfo toGetZoomInfo() {
		AoDeviceConstant._CST_ZOOM_TYPE zoom_type = convMap.selfToCommonValue_ZoomType(mCameraInfo.mWiFiInfo.zoom.type);
		int max_opt_step = mCameraInfo.mWiFiInfo.zoom.opt_step;
		int	max_dig_step = mCameraInfo.mWiFiInfo.zoom.dig_step;
		int	curr_opt_step = mCameraInfo.mWiFiInfo.zoom.opt_curr_value;
		int	curr_dig_step= mCameraInfo.mWiFiInfo.zoom.dig_curr_value;
		// Magnification is the integer part times 100 plus the decimal part. For example, 2 and 50
		// give 250.
		int current_curr_zoom_value =  mCameraInfo.mWiFiInfo.zoom.magnification_integer * 100;
		current_curr_zoom_value +=  mCameraInfo.mWiFiInfo.zoom.magnification_decimal;

		return new AoDeviceZoomInfo(zoom_type, max_opt_step, max_dig_step, curr_opt_step, curr_dig_step,
				current_curr_zoom_value);
	}

	@Override
	protected AoDeviceStatusInfo toGetDeviceStatusInfo() {
		int storageStatus;
		// Storage type 1 maps to 0, 2 maps to 1, and anything else maps to 2.
		switch (mCameraInfo.mDeviceStstus.getStorageType()) {
			case 1:
				storageStatus = 0;
				break;
			case 2:
				storageStatus = 1;
				break;
			default:
				storageStatus = 2;
				break;
		}

		short dscOrientation = mCameraInfo.mDeviceStstus.getDscOrientation();
		// Models other than 7 and 8 report orientations 1 and 3 swapped, so they are exchanged
		// here. Other values pass through unchanged.
		if ((mDeviceModelInfo.getModelType() != 7 &&
				mDeviceModelInfo.getModelType() != 8)) {
			// swap orientation values 1 and 3
			switch (dscOrientation) {
				case 1:
					dscOrientation = 3;
					break;
				case 3:
					dscOrientation = 1;
					break;
			}
		}
		// Counts and times are narrowed to int. The final argument is always -1.
		return new AoDeviceStatusInfo(convMap.selfToCommonValue_BatteryStatus(mCameraInfo.mDeviceStstus.getBatteryStatus()),
				convMap.selfToCommonValue_BatteryUsage(mCameraInfo.mDeviceStstus.getBatteryUsage()),
				storageStatus,
				(int)mCameraInfo.mDeviceStstus.getCaptureNumber(),
				(int)mCameraInfo.mDeviceStstus.getRemainingRecordTime(),
				dscOrientation,
				(int)mCameraInfo.mDeviceStstus.getRecordingTime(),
				mCameraInfo.mDeviceStstus.getHorizontalAngle(),
				mCameraInfo.mDeviceStstus.getVerticalAngle(),
				mCameraInfo.mDeviceStstus.getHeightAngle(),
				mCameraInfo.mDeviceStstus.getEis_Depression(),
				mCameraInfo.mDeviceStstus.getEis_Margin(),
				-1);
	}

	@Override
	protected String toGetDeviceSSID() {
		return mCameraInfo.mPrivateProfile.ssid;
	}

	@Override
	protected String toGetDevicePWD() {
		return mCameraInfo.mPrivateProfile.passwd;
	}

	@Override
	protected String toGetDeviceProductName() {
		if (mDeviceModelInfo == null) {
			return "AoProduct";

		}
		return mDeviceModelInfo.getProductName();
	}

	@Override
	protected String toGetDeviceFWVersion() {
		// Returns an empty string until initialisation completes, because the firmware version
		// comes from the initial fetch.
		if (!isDeviceInitailDone()) {
			return "";
		}
		return mCameraInfo.mFWVersion;
	}

	@Override
	protected cAoExifInfo toGetExifInfo(String filePath) {
		// A new parser is created on every call, and nothing is cached.
		return new AoExifParser_Common().ExifParse(filePath);
	}

	/**
	 * Does nothing here. It is called when initialisation succeeds and when a parameter
	 * notification with id 0 arrives.
	 */
	protected void toUpdateSupportList() {
	}

}
