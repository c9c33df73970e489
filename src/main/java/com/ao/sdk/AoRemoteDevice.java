/*
 * Subclasses supply each camera's commands and queries by implementing the abstract sendCmd_ and
 * toGet methods; this class keeps the shared bookkeeping. A flow moves mCurState away from
 * READY_TODO while it runs, which makes isBusy true, and resetStateToReady ends it. Commands wait
 * in executedCmdQ as Bundles. A few optional operations have default bodies that return false, so
 * they count as unsupported unless a subclass overrides them.
 */
package com.ao.sdk;

import android.os.Bundle;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base of every device class: the flow state, the queue of commands still to send, and the
 * calls AoDeviceManager makes on the current device.
 */
public abstract class AoRemoteDevice {
    protected enum STATE_MACHINE {
        READY_TODO, IDLE, INITIAL, ZOOM, SWITCH_MODE_CAPTURE, SWITCH_MODE_MOVIE, SWITCH_MODE_LOOPREC,
        SWITCH_MODE_PB, START_CAP, START_PIV, STOP_CAP, START_REC, STOP_REC, SET_PARAMETER, SET_PWD,
        SET_SSIDPWD, SET_FOCUS, DO_FORMAT, DO_RESETSYS, CLOSE_WIFI, GET_FILELIST, DELETE_FILE,
        GET_MOV_DURATION, UPDATE_MEMCAPACITY, KEEP_ALIVE
    }

    /**
     * Volatile so a state written by one thread is read fresh by others. A check followed by a set
     * is still two separate steps.
     */
    private volatile STATE_MACHINE mCurState = STATE_MACHINE.READY_TODO;
    /**
     * -1 until DeviceSetCommandType records a type; this class only stores the value and never
     * reads it itself.
     */
    private int mCommandType = -1;
    /**
     * First in, first out. LinkedList adds no locking of its own.
     */
    protected Queue<Bundle> executedCmdQ = new LinkedList<Bundle>();
    protected IDeviceManagerResponse mCallback = null;
    /**
     * Null until a subclass fills it.
     */
    protected int[] mSupportList = null;
    /**
     * False until a subclass finishes its initial flow; onDestroy sets it back.
     */
    protected boolean mIsInitialDone = false;
    protected AoGpsInfo mGpsInfo = null;

    protected void setStateTo(STATE_MACHINE state) {
        mCurState = state;
    }

    protected STATE_MACHINE getCurState() {
        return mCurState;
    }

    protected void resetStateToReady() {
        mCurState = STATE_MACHINE.READY_TODO;
    }

    /**
     * Every state except READY_TODO counts as busy, IDLE included.
     */
    protected boolean isBusy() {
        return mCurState != STATE_MACHINE.READY_TODO;
    }

    /** Recording runs between a start-record flow and the end of the stop-record flow. */
    protected boolean isInRecording() {
        // Any other state, including IDLE or READY_TODO after a stop flow ends, reads as not
        // recording.
        return mCurState == STATE_MACHINE.START_REC || mCurState == STATE_MACHINE.STOP_REC;
    }

    protected boolean isDeviceInitailDone() {
        return mIsInitialDone;
    }

    protected void DeviceSetCommandType(int type) {
        mCommandType = type;
    }

    protected int DeviceGetCommandType() {
        return mCommandType;
    }

    /**
     * Clears only the queue and the initial flag. mCurState, the command type, the callback and
     * the support list are left as they were.
     */
    protected void onDestroy() {
        executedCmdQ.clear();
        mIsInitialDone = false;
    }

    protected abstract void DeviceStartConnect();
    protected abstract void DeviceStopConnect();

    protected abstract boolean sendCmd_InitialDevice();
    protected abstract boolean sendCmd_SwitchOpMode(int opMode);
    protected abstract boolean sendCmd_SwitchToPlaybackMode();
    protected abstract boolean sendCmd_SwitchToPlaybackMode(int pbMode);
    protected abstract boolean sendCmd_StartCapture(AoGpsInfo gpsInfo);
    protected abstract boolean sendCmd_StopCapture();
    protected abstract boolean sendCmd_StartRecord();
    protected abstract boolean sendCmd_StartRecord(AoGpsInfo gpsInfo);
    protected abstract boolean sendCmd_StopRecord();
    protected abstract boolean sendCmd_StartPIV(AoGpsInfo gpsInfo);
    protected abstract boolean sendCmd_SetDeviceParameter(int paraId, int value);
    protected abstract boolean sendCmd_SetDeviceSSIDPWD(String ssid, String pwd);
    protected abstract boolean sendCmd_SetDevicePWD(String pwd);
    protected abstract boolean sendCmd_DoZoom(AoDeviceConstant._CST_ZOOM_TELE_WIDE zoomTeleWide);
    protected abstract boolean sendCmd_SetFocus(int x, int y);
    protected abstract boolean sendCmd_Format();
    protected abstract boolean sendCmd_ResetSys();
    protected abstract boolean sendCmd_GetFileListWithCount(int count);
    protected abstract boolean sendCmd_GetAllFileList();
    protected abstract boolean sendCmd_DeleteFile(AoDeviceDscFile file);
    protected abstract boolean sendCmd_GetMovDuration(AoDeviceDscFile file);
    protected abstract boolean sendCmd_KeepAlive();

    /** The SSID alone goes through the combined call with the current password. */
    protected boolean sendCmd_SetDeviceSSID(String ssid) {
        // A subclass that implements only the combined call gets this one too. The password is
        // read from toGetDevicePWD when this is called.
        return sendCmd_SetDeviceSSIDPWD(ssid, toGetDevicePWD());
    }

    /**
     * Default for cameras without this command: it sends nothing and returns false. Override it to
     * support the command.
     */
    protected boolean sendCmd_CloseDeviceWifi() {
        return false;
    }

    /**
     * Same default: returns false unless a subclass overrides it.
     */
    protected boolean sendCmd_GetDetailInfo(AoDeviceDscFile file) {
        return false;
    }

    /**
     * Same default: returns false unless a subclass overrides it.
     */
    protected boolean sendCmd_GetLensCalibData() {
        return false;
    }

    protected abstract AoDeviceFocusInfo toGetFocusInfo();
    protected abstract int[] toGetSupportList();
    protected abstract int toGetDeviceModelType();
    protected abstract String toGetLiveViewUrl();
    protected abstract AoDeviceDscFile[] toGetPBFileList();
    protected abstract int[] toGetPBModeList();
    protected abstract boolean toCheckSupportFuncAt(int id);
    protected abstract AoDeviceOpModeInfo toGetOpModeInfo();
    protected abstract AoDeviceParaInfo toGetDeviceParaInfoAt(int paraId);
    protected abstract AoDeviceZoomInfo toGetZoomInfo();
    protected abstract AoDeviceStatusInfo toGetDeviceStatusInfo();
    protected abstract String toGetDeviceSSID();
    protected abstract String toGetDevicePWD();
    protected abstract String toGetDeviceProductName();
    protected abstract String toGetDeviceFWVersion();
    protected abstract cAoExifInfo toGetExifInfo(String filePath);
}
