/*
 * Acts as the single entry point of the camera SDK: a lazily created singleton that finds a camera
 * on the local network, builds the matching device object and lets the app query and command it.
 * AoStartDeviceConnection starts two broadcast discovery threads aimed at the address from
 * GetBroadcastAddr. Their callbacks are posted to mHandler, where the first discovery creates
 * mCurDevice by command type and stops both threads. Queries return null, false or a default while
 * mCurDevice is null, SendCommand methods return the ResultCode values, and device replies are
 * relayed to the callback set by registerCallback.
 */
package com.ao.sdk;

import android.content.Context;
import android.os.Handler;

import com.ao.sdk.AoCommon_device.AoDevice_Common;
import com.ao.sdk.AoCommon_device.AoDevice_DV139;
import com.ao.sdk.AoCommon_device.AoDevice_Pana;
import com.ao.sdk.AoCommon_device.BroadcastCommon;
import com.ao.sdk.AoCommon_device.streaming.AoMjpegPlayView;
import com.ao.sdk.expanderview.AoExpanderView;
import com.ao.sdk.nt9660x_device.AoDevice_nt9666x;
import com.ao.sdk.nt9660x_device.Broadcast;
import com.ao.sdk.utility.streaming.AoMJpegPlayer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Implements IDeviceManagerResponse itself because every device is constructed with mInstance, so
 * device events enter here and are then relayed to mCallback.
 */
public class AoDeviceManager implements IDeviceManagerResponse {
    private final String TAG = "AoDeviceManager";
    private final String SDK_VERSION = "V0.0.5";
    /**
     * Shared by getInstance, createInstance and delInstance; the device constructors in
     * onDeviceDiscovered also receive this reference.
     */
    private static AoDeviceManager mInstance = null;
    /**
     * The one connected device; null means offline. onDeviceDiscovered sets it only while it is
     * null, so a later discovery never replaces it until aoDeviceDestroy clears it.
     */
    AoRemoteDevice mCurDevice = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, and every
     * broadcast callback is posted here, so discovery state changes happen on that one thread.
     */
    Handler mHandler = null;
    /**
     * Set by registerCallback and cleared by aoDeviceDestroy; every relay method checks it for
     * null before forwarding.
     */
    IDeviceManagerResponse mCallback = null;
    // Broadcast stuff
    private Broadcast broadcastThread = null;
    /**
     * The two discovery threads are independent; onConnectFailed stops this one on command type 0
     * and broadcastThread on type 3. A null field means that thread is stopped or was never
     * started.
     */
    private BroadcastCommon broadcastThreadCommon = null;

    private final int BROADCAST_COMMON_TYPE = 1;
    private final int BROADCAST_NT9666X_TYPE = 2;
    private final int mEnableBroadcastType = BROADCAST_COMMON_TYPE;
    /**
     * Values returned by the SendCommand methods: 0 success, -1 failure or no device, 1 device
     * busy or recording.
     */
    public final static int ResultCode_Success = 0;
    public final static int ResultCode_fail = -1;
    public final static int ResultCode_Busy = 1;
    public final static int ResultCode_NotSupport = -2;

    /**
     * Handler() needs a Looper on the calling thread, so the first getInstance or createInstance
     * call must come from such a thread, such as the main thread.
     */
    private AoDeviceManager() {
        mHandler = new Handler();
    }

    /**
     * The context argument is not stored; only the handler is created, as in the no-argument
     * constructor.
     */
    private AoDeviceManager(Context context) {
        mHandler = new Handler();
    }

    private void AoDumpVersion() {
        Dbug.d(TAG, "SDK Version : " + SDK_VERSION);
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards until
     * delInstance; the SDK version is logged on every call, not only on creation.
     */
    public static AoDeviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new AoDeviceManager();
        }
        mInstance.AoDumpVersion();
        return mInstance;
    }

    /**
     * Shares mInstance with getInstance, so if an instance already exists the given context plays
     * no part and that instance is returned.
     */
    public static AoDeviceManager createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AoDeviceManager(context);
        }
        mInstance.AoDumpVersion();
        return mInstance;
    }

    /**
     * Replaces any earlier callback; passing null silences every relayed event.
     */
    public void registerCallback(IDeviceManagerResponse callback) {
        mCallback = callback;
    }

    /**
     * Order matters: discovery threads are stopped and the device told to stop connecting before
     * onDestroy, then the device is cleared so aoDeviceConnectStatus reports offline. The manager
     * stays usable and AoStartDeviceConnection can start discovery again.
     */
    public void aoDeviceDestroy() {
        AoStopDeviceConnection();
        if (mCurDevice != null) {
            mCurDevice.onDestroy();
            mCurDevice = null;
        }
        mCallback = null;
    }

    /**
     * Destroys the current manager and drops the singleton, so the next getInstance builds a new
     * manager with a new handler on the calling thread.
     */
    public static void delInstance() {
        if (mInstance != null) {
            mInstance.aoDeviceDestroy();
            mInstance = null;
        }
    }


    /**
     * Returns at once only when both threads already exist; if just one is missing, only that one
     * is created. Both use the same broadcast address and callback, and the wait flag is handed to
     * each unchanged.
     */
    public void AoStartDeviceConnection(boolean wait) {
        if (broadcastThreadCommon != null && broadcastThread != null) {
            return;
        }
        // Computed before checking which thread is missing, so the address lookup runs even when
        // one thread already exists.
        InetAddress broadcastAddr = GetBroadcastAddr();
        if (broadcastThreadCommon == null) {
            Dbug.i(TAG, "Create broadcastThreadCommon");
            broadcastThreadCommon = new BroadcastCommon(broadcastAddr, wait);
            broadcastThreadCommon.RegisterBroadcastCallback(mBroadcastCallback);
            broadcastThreadCommon.start();
        }
        if (broadcastThread == null) {
            broadcastThread = new Broadcast(broadcastAddr, wait);
            broadcastThread.RegisterBroadcastCallback(mBroadcastCallback);
            broadcastThread.start();
        }
    }

    /**
     * Stops discovery and asks the current device to stop connecting but keeps mCurDevice, so
     * status and getters still see the device; only aoDeviceDestroy clears it.
     */
    public void AoStopDeviceConnection() {
        if (broadcastThread != null) {
            broadcastThread.BroadcastStop();
            broadcastThread = null;
        }
        if (broadcastThreadCommon != null) {
            broadcastThreadCommon.BroadcastStop();
            broadcastThreadCommon = null;
        }
        if (mCurDevice != null) {
            mCurDevice.DeviceStopConnect();
        }
    }

    /**
     * Picks the discovery destination in three steps: the host named by the system property if it
     * resolves, else the broadcast address of a non-loopback IPv4 address on an interface accepted
     * by VerifyInterfaceName, else the all-ones address.
     */
    private InetAddress GetBroadcastAddr() {
        InetAddress broadcastIP = null;
        // Setting: -Dcom.ao.sdk.discovery.host=127.0.0.1 sends the query to that host instead.
        String host = System.getProperty("com.ao.sdk.discovery.host");
        if (host != null) {
            try {
                // An unknown host is only logged, and the method falls through to the interface
                // scan.
                return InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        try {
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            while (niEnum.hasMoreElements()) {
                NetworkInterface ni = niEnum.nextElement();
                if (VerifyInterfaceName(ni.getName()) == false) {
                    continue;
                }
                Enumeration<InetAddress> addrEnum = ni.getInetAddresses();
                while (addrEnum.hasMoreElements()) {
                    InetAddress inetAddress = addrEnum.nextElement();
                    // Only non-loopback IPv4 addresses
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                        for (InterfaceAddress interfaceAddress : NetworkInterface.getByInetAddress(inetAddress)
                                .getInterfaceAddresses()) {
                            // IPv6 entries of the same interface give null here, so the loop keeps
                            // going until an IPv4 entry supplies an address.
                            broadcastIP = interfaceAddress.getBroadcast();
                            if (broadcastIP != null) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (broadcastIP == null) {
            Dbug.w(TAG, "Broadcast address is null");
            // Fall back to 255.255.255.255
            final int mSubMaskBit = -1;
            byte[] ipAddr = new byte[4];
            for (int k = 0; k < 4; k++) {
                ipAddr[k] = (byte) ((mSubMaskBit >> k * 8) & 0xff);
            }
            try {
                broadcastIP = InetAddress.getByAddress(ipAddr);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return broadcastIP;
    }

    /**
     * Matches by substring, so wlan0 and mon.wlan1 pass while rmnet0 fails; lo admits the loopback
     * interface, whose addresses the scan then rejects. Every call logs the name it checks.
     */
    private boolean VerifyInterfaceName(String name) {
        boolean result = false;
        Dbug.i(TAG, String.format("My name is %s", name));
        if (name.contains("ap0")) result = true;
        if (name.contains("eth0")) result = true;
        if (name.contains("lo")) result = true;
        if (name.contains("mon.wlan1")) result = true;
        if (name.contains("sit0")) result = true;
        if (name.contains("wlan0")) result = true;
        if (name.contains("wlan1")) result = true;
        return result;
    }


    /**
     * Shared by both discovery threads; each method re-posts its work to mHandler so the device
     * and thread fields change on the handler thread, one event at a time.
     */
    private BroadcastCallback.IBraodcastCallback mBroadcastCallback = new BroadcastCallback.IBraodcastCallback() {
        @Override
        public void onDeviceDiscovered(final int wifi_cmd_type, final String cameraModelInfo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first discovery builds a device; later reports while one exists
                    // skip straight to stopping the threads.
                    if (mCurDevice == null) {
                        // The command type chooses the device class and is stored on the device so
                        // onConnectFailed can compare failures against it; type 2 builds
                        // AoDevice_Pana with the camera model string, while type 3 builds
                        // AoDevice_nt9666x without it.
                        switch (wifi_cmd_type) {
                            case 3:
                                mCurDevice = new AoDevice_nt9666x(mInstance);
                                // Set device command type
                                mCurDevice.DeviceSetCommandType(3);
                                break;

                            case 2:
                                mCurDevice = new AoDevice_Pana(mInstance, cameraModelInfo);
                                // Set device command type
                                mCurDevice.DeviceSetCommandType(2);
                                break;

                            case 4:
                                mCurDevice = new AoDevice_DV139(mInstance, cameraModelInfo);
                                // Set device command type
                                mCurDevice.DeviceSetCommandType(4);
                                break;

                            case 0:
                                mCurDevice = new AoDevice_Common(mInstance, cameraModelInfo);
                                // Set device command type
                                mCurDevice.DeviceSetCommandType(0);
                                break;
                        }
                        Dbug.d(TAG, "Start to connect device... wifi_cmd_type:" + wifi_cmd_type);
                        // Connection starts right after creation, with the device holding
                        // mInstance from its constructor.
                        mCurDevice.DeviceStartConnect();
                    }
                    // Both threads stop after any discovery, even one ignored because a device
                    // already exists, so discovery ends once a camera has answered.
                    if (broadcastThread != null) {
                        broadcastThread.BroadcastStop();
                        broadcastThread = null;
                    }
                    if (broadcastThreadCommon != null) {
                        broadcastThreadCommon.BroadcastStop();
                        broadcastThreadCommon = null;
                    }
                }
            });
        }

        @Override
        public void onConnectFailed(final int commandType, Object extra) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only command types 0 and 3 stop a thread; any other type leaves both threads
                    // as they are.
                    switch (commandType) {
                        case 0:
                            if (broadcastThreadCommon != null) {
                                broadcastThreadCommon.BroadcastStop();
                                broadcastThreadCommon = null;
                            }
                            break;
                        case 3:
                            if (broadcastThread != null) {
                                broadcastThread.BroadcastStop();
                                broadcastThread = null;
                            }
                            break;
                    }
                    // With a device present, only a failure of its own command type is reported; a
                    // device of type 2 receiving a type 0 failure stops the common thread but
                    // reports nothing.
                    if (mCurDevice != null) {
                        if (mCurDevice.DeviceGetCommandType() == commandType) {
                            if (mCallback != null) {
                                mCallback.onDeviceDisconnection(null, null);
                            }
                        }
                    } else {
                        // With no device, the first discovery thread to fail (type 0 or 3, just
                        // cleared above) reports while the other one still runs; the second one
                        // to fail then reports nothing more.
                        if ((broadcastThread == null) != (broadcastThreadCommon == null)) {
                            if (mCallback != null) {
                                mCallback.onDeviceDisconnection(null, null);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Three states: no device is offline, a device that has not finished initialisation is online,
     * and one whose isDeviceInitailDone is true is initiated.
     */
    public AoDeviceConstant._CST_DEVICE_STATUS aoDeviceConnectStatus() {
        if (mCurDevice == null) {
            return AoDeviceConstant._CST_DEVICE_STATUS.CST_DEVICE_OFFLINE;
        } else {
            if (mCurDevice.isDeviceInitailDone()) {
                return AoDeviceConstant._CST_DEVICE_STATUS.CST_DEVICE_INITIATED;
            } else {
                return AoDeviceConstant._CST_DEVICE_STATUS.CST_DEVICE_ONLINE;
            }
        }
    }

    /**
     * Like the getters that follow, returns null while no device exists, so callers must check
     * before use; otherwise it returns what the device reports.
     */
    public int[] aoDeviceGetSupportList() {
        int[] retList = null;
        if (mCurDevice != null) {
            retList = mCurDevice.toGetSupportList();
        }
        return retList;
    }

    public AoDeviceStatusInfo aoDeviceGetStatusInfo() {
        AoDeviceStatusInfo retInfo = null;
        if (mCurDevice != null) {
            retInfo = mCurDevice.toGetDeviceStatusInfo();
        }
        return retInfo;
    }

    public AoDeviceParaInfo aoDeviceGetParaInfoAt(int paraFuncId) {
        AoDeviceParaInfo retInfo = null;
        if (mCurDevice != null) {
            retInfo = mCurDevice.toGetDeviceParaInfoAt(paraFuncId);
        }
        return retInfo;
    }

    public String aoDeviceGetPWD() {
        String pwd = null;
        if (mCurDevice != null) {
            pwd = mCurDevice.toGetDevicePWD();
        }
        return pwd;
    }

    public String aoDeviceGetSSID() {
        String ssid = null;
        if (mCurDevice != null) {
            ssid = mCurDevice.toGetDeviceSSID();
        }
        return ssid;
    }

    public String aoDeviceGetProductName() {
        String productName = null;
        if (mCurDevice != null) {
            productName = mCurDevice.toGetDeviceProductName();
        }
        return productName;
    }

    public int aoDeviceGetModelType() {
        // Model type reported when no device is connected
        int modelType = 16;
        if (mCurDevice != null) {
            modelType = mCurDevice.toGetDeviceModelType();
        }
        return modelType;
    }

    public String aoDeviceGetFWVersion() {
        String fwVersion = null;
        if (mCurDevice != null) {
            fwVersion = mCurDevice.toGetDeviceFWVersion();
        }
        return fwVersion;
    }

    public AoDeviceDscFile[] aoDeviceGetFileList() {
        AoDeviceDscFile[] fileList = null;
        if (mCurDevice != null) {
            fileList = mCurDevice.toGetPBFileList();
        }
        return fileList;
    }

    public String aoDeviceGetLiveViewUrl() {
        String liveViewUrl = null;
        if (mCurDevice != null) {
            liveViewUrl = mCurDevice.toGetLiveViewUrl();
        }
        return liveViewUrl;
    }

    public AoDeviceZoomInfo aoDeviceGetZoomInfo() {
        AoDeviceZoomInfo zoomInfo = null;
        if (mCurDevice != null) {
            zoomInfo = mCurDevice.toGetZoomInfo();
        }
        return zoomInfo;
    }

    /**
     * With no device every function counts as unsupported; SendCommandGetLatestFiles relies on
     * this check.
     */
    public boolean aoDeviceCheckSupportFuncAt(int supportFuncId) {
        if (mCurDevice == null) {
            return false;
        }
        return mCurDevice.toCheckSupportFuncAt(supportFuncId);
    }

    public AoDeviceFocusInfo aoDeviceGetFocusInfo() {
        if (mCurDevice == null) {
            return null;
        }
        return mCurDevice.toGetFocusInfo();
    }

    public AoDeviceOpModeInfo aoDeviceGetOperationMode() {
        if (mCurDevice == null) {
            return null;
        }
        return mCurDevice.toGetOpModeInfo();
    }

    public int[] aoDeviceGetPlaybackModeList() {
        if (mCurDevice == null) {
            return null;
        }
        return mCurDevice.toGetPBModeList();
    }

    /**
     * Static and independent of any connection: builds a new view on every call.
     */
    public static AoExpanderView aoDeviceGetExpanderView(Context context, int expandMode, AoExpanderView.IExpanderViewCallback expanderViewCallback, boolean debugMode) {
        return new AoExpanderView(context, expandMode, expanderViewCallback, debugMode);
    }

    /**
     * Works without a connected device: parses the stream with the shared parser, copies duration,
     * unfold mode, EIS values and model name, then releases the parser singleton so the next call
     * gets a fresh one.
     */
    public AoExifInfo aoDeviceGetExif(InputStream inputStream) {
        final int MDTYPE_360 = 1;
        final int MDTYPE_360_L = 2;
        final int MDTYPE_360_R = 3;
        final int MDTYPE_QUAD = 5;
        final int MDTYPE_QUAD_L = 6;
        final int MDTYPE_180 = 9;
        AoExifInfo exifInfo = new AoExifInfo();
        AoEXIFParser exifParse = AoEXIFParser.getInstance();
        exifParse.toParsing(inputStream);
        exifInfo.setDuration(exifParse.getDuration());
        // Map the parser's unfold mode to the SDK unfold mode type
        switch (exifParse.getUnfoldMode()) {
            case MDTYPE_360:
                exifInfo.setUnfoldModeType(1);
                break;
            case MDTYPE_360_L:
                exifInfo.setUnfoldModeType(2);
                break;
            case MDTYPE_360_R:
                exifInfo.setUnfoldModeType(3);
                break;
            case MDTYPE_QUAD:
                exifInfo.setUnfoldModeType(6);
                break;
            case MDTYPE_QUAD_L:
                exifInfo.setUnfoldModeType(4);
                break;
            case MDTYPE_180:
                exifInfo.setUnfoldModeType(5);
                break;
            default:
                exifInfo.setUnfoldModeType(0);
                break;
        }
        // Integer division truncates before the cast to short: 125 becomes 12 and -15 becomes -1.
        exifInfo.setEISDepression((short) (exifParse.getEISDepression() / 10));
        exifInfo.setEISMargin((short) (exifParse.getEISMargin() / 10));
        exifInfo.setModelName(exifParse.getModelName());
        AoEXIFParser.delInstance();
        return exifInfo;
    }

    /**
     * Unlike aoGetExifInfo, this asks the connected device and returns null without one.
     */
    public cAoExifInfo aoDeviceGetExifInfo(String filePath) {
        if (mCurDevice == null) {
            return null;
        }
        return mCurDevice.toGetExifInfo(filePath);
    }

    /**
     * A view is made only for an AoDevice_Pana device; any other device, or none, gives null.
     */
    public AoMjpegPlayView aoDeviceGetSP3604KPlayer() {
        AoMjpegPlayView aoMjpegPlayer = null;
        if (mCurDevice == null) {
            return aoMjpegPlayer;
        }
        if (mCurDevice instanceof AoDevice_Pana) {
            aoMjpegPlayer = new AoMjpegPlayView();
        }
        return aoMjpegPlayer;
    }

    /**
     * Needs no connected device; the shared parser reads the file by path.
     */
    public cAoExifInfo aoGetExifInfo(String filePath) {
        AoEXIFParser exifParse = AoEXIFParser.getInstance();
        return exifParse.ExifParseAll(filePath);
    }

    public AoMediaMetaDataInfo aoGetMetaDataInfo(String filePath) {
        AoMediaMetaDataParser metaDataParse = AoMediaMetaDataParser.getInstance();
        return metaDataParse.ExifParseAll(filePath);
    }

    /**
     * The second constructor argument depends on the device class, 1 for AoDevice_Pana and 2 for
     * AoDevice_DV139; any other device, or none, gives null.
     */
    public AoMJpegPlayer aoGetMJpegPlayer(AoExpanderView.IExpanderViewCallback expanderViewCallback) {
        AoMJpegPlayer aoMjpegPlayer = null;
        if (mCurDevice == null) {
            return aoMjpegPlayer;
        }
        if (mCurDevice instanceof AoDevice_Pana) {
            aoMjpegPlayer = new AoMJpegPlayer(expanderViewCallback, 1);
        } else if (mCurDevice instanceof AoDevice_DV139) {
            aoMjpegPlayer = new AoMJpegPlayer(expanderViewCallback, 2);
        }
        return aoMjpegPlayer;
    }

    /**
     * Unlike most commands this skips the busy check, so it is sent even while the device is busy;
     * no device gives ResultCode_fail.
     */
    public int SendCommandDeviceInitial() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            result = (mCurDevice.sendCmd_InitialDevice() == true) ? ResultCode_Success : ResultCode_fail;
        }
        return result;
    }

    /**
     * Also sent without a busy check; a false from the device, or no device, gives
     * ResultCode_fail.
     */
    public int SendCommandSwitchOpMode(int opMode) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            result = (mCurDevice.sendCmd_SwitchOpMode(opMode) == true) ? ResultCode_Success : ResultCode_fail;
        }
        return result;
    }

    /**
     * Pattern shared by the SendCommand methods below: no device gives ResultCode_fail, a busy
     * device gives ResultCode_Busy without anything being sent, otherwise the device's boolean
     * maps to success or fail.
     */
    public int SendCommandSwitchToPlaybackMode(int pbMode) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_SwitchToPlaybackMode(pbMode) == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * Same checks as the overload above; no mode is passed to the device.
     */
    public int SendCommandSwitchToPlaybackMode() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_SwitchToPlaybackMode() == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandStartCapture(AoGpsInfo gpsInfo) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_StartCapture(gpsInfo) == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandStopCapture() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_StopCapture() == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandStartRecord() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_StartRecord() == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandStartRecord(AoGpsInfo gpsInfo) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_StartRecord(gpsInfo) == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandStopRecord() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_StopRecord() == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * Gated on isInRecording instead of isBusy: while recording it returns ResultCode_Busy,
     * otherwise the command is sent even if the device is busy with something else.
     */
    public int SendCommandStartPIV(AoGpsInfo aoGpsInfo) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isInRecording() == false) {
                result = (mCurDevice.sendCmd_StartPIV(aoGpsInfo) == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandSetDevicePara(int paraId, int paraValue) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_SetDeviceParameter(paraId, paraValue) == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * Chooses the command from which arguments are null: both set sends the combined command, a
     * null ssid sends the password only, a null password sends the ssid only. If both are null the
     * password command receives null, since the ssid test comes first.
     */
    protected int SendCommandSetSSIDorPWD(String ssid, String password) {
        int result = ResultCode_fail;
        boolean ret = false;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                if (ssid != null && password != null) {
                    ret = mCurDevice.sendCmd_SetDeviceSSIDPWD(ssid, password);
                } else if (ssid == null) {
                    ret = mCurDevice.sendCmd_SetDevicePWD(password);
                } else if (password == null) {
                    ret = mCurDevice.sendCmd_SetDeviceSSID(ssid);
                }
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * A null password returns ResultCode_fail before the busy check, without contacting the
     * device.
     */
    public int SendCommandSetDevicePWD(String password) {
        int result = ResultCode_fail;
        if (mCurDevice != null && password != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_SetDevicePWD(password) == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * A null ssid returns ResultCode_fail before the busy check, without contacting the device.
     */
    public int SendCommandSetDeviceSSID(String ssid) {
        int result = ResultCode_fail;
        if (mCurDevice != null && ssid != null) {
            if (mCurDevice.isBusy() == false) {
                result = (mCurDevice.sendCmd_SetDeviceSSID(ssid) == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandSetZoom(AoDeviceConstant._CST_ZOOM_TELE_WIDE zoomTeleWide) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_DoZoom(zoomTeleWide);
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandSetFocus(int x, int y) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_SetFocus(x, y);
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }


    public int SendCommandDoFormat() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_Format();
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandDoReset() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_ResetSys();
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * A device lacking function 51 gets ResultCode_fail before the busy check, the same value as
     * when no device exists.
     */
    public int SendCommandGetLatestFiles(int count) {
        int result = ResultCode_fail;
        // Function 51: get the latest files by count
        if (mCurDevice != null && aoDeviceCheckSupportFuncAt(51)) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_GetFileListWithCount(count);
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandGetAllFiles() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_GetAllFileList();
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandDeleteFile(AoDeviceDscFile deleteFile) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_DeleteFile(deleteFile);
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandGetMovInfo(AoDeviceDscFile movFile) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_GetMovDuration(movFile);
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandGetDetailInfo(AoDeviceDscFile detailFile) {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = mCurDevice.sendCmd_GetDetailInfo(detailFile);
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    public int SendCommandGetLensCalibDataInfo() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = (mCurDevice.sendCmd_GetLensCalibData());
                result = (ret == true) ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * Passes the same busy gate, so a busy device gets ResultCode_Busy and no keep-alive is sent.
     */
    public int SendCommandKeepAlive() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = null != mCurDevice && mCurDevice.sendCmd_KeepAlive();
                result = ret ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * Same gate as the other commands: no device gives ResultCode_fail and a busy device gives
     * ResultCode_Busy.
     */
    public int SendCommandCloseDeviceWifi() {
        int result = ResultCode_fail;
        if (mCurDevice != null) {
            if (mCurDevice.isBusy() == false) {
                boolean ret = null != mCurDevice && mCurDevice.sendCmd_CloseDeviceWifi();
                result = ret ? ResultCode_Success : ResultCode_fail;
            } else {
                result = ResultCode_Busy;
            }
        }
        return result;
    }

    /**
     * These overrides forward each device event to mCallback with its arguments unchanged.
     */
    @Override
    public void onDeviceConnection(Object response, Object extra) {
        if (mCallback != null) {
            mCallback.onDeviceConnection(response, extra);
        }
    }

    @Override
    public void onDeviceDisconnection(Object response, Object extra) {
        if (mCallback != null) {
            mCallback.onDeviceDisconnection(response, extra);
        }
    }

    @Override
    public void onDeviceInitialResponse(int result, Object response, Object extra) {
        if (mCallback != null) {
            mCallback.onDeviceInitialResponse(result, response, extra);
        }
    }

    /**
     * A response that comes while no callback is registered (after registerCallback(null) or
     * aoDeviceDestroy) is dropped.
     */
    @Override
    public void onSwitchOpModeResponse(int result, int opMode, Object response, Object extra) {
        if (mCallback != null) mCallback.onSwitchOpModeResponse(result, opMode, response, extra);
    }

    @Override
    public void onSwitchToPlaybackModeResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onSwitchToPlaybackModeResponse(result, response, extra);
    }

    @Override
    public void onStartCaptureResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onStartCaptureResponse(result, response, extra);
    }

    @Override
    public void onStopCaptureResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onStopCaptureResponse(result, response, extra);
    }

    @Override
    public void onStartRecordResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onStartRecordResponse(result, response, extra);
    }

    @Override
    public void onStopRecordResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onStopRecordResponse(result, response, extra);
    }

    @Override
    public void onStartPIVResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onStartPIVResponse(result, response, extra);
    }

    @Override
    public void onSetDeviceParaResponse(int result, int paraId, Object response, Object extra) {
        if (mCallback != null) mCallback.onSetDeviceParaResponse(result, paraId, response, extra);
    }

    @Override
    public void onSetFocusResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onSetFocusResponse(result, response, extra);
    }

    @Override
    public void onSetSSIDorPWDResponse(int result, int list, Object response, Object extra) {
        if (mCallback != null) mCallback.onSetSSIDorPWDResponse(result, list, response, extra);
    }

    @Override
    public void onDoFormatResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onDoFormatResponse(result, response, extra);
    }

    @Override
    public void onDoResetResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onDoResetResponse(result, response, extra);
    }

    @Override
    public void onDeviceParaNotification(int paraId, Object response, Object extra) {
        if (mCallback != null) mCallback.onDeviceParaNotification(paraId, response, extra);
    }

    @Override
    public void onDeviceStatusNotification(int statusId, Object response, Object extra) {
        if (mCallback != null) mCallback.onDeviceStatusNotification(statusId, response, extra);
    }

    @Override
    public void onDeviceSysNotification(int type, Object response, Object extra) {
        if (mCallback != null) mCallback.onDeviceSysNotification(type, response, extra);
    }

    @Override
    public void onDeleteFileResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onDeleteFileResponse(result, response, extra);
    }

    @Override
    public void onGetFileListResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onGetFileListResponse(result, response, extra);
    }

    @Override
    public void onSetZoomResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onSetZoomResponse(result, response, extra);
    }

    @Override
    public void onDeviceZoomStatusNotification(Object response, Object extra) {
        if (mCallback != null) mCallback.onDeviceZoomStatusNotification(response, extra);
    }

    @Override
    public void onGetMovInfoResponse(int result, int duration, int width, int height, Object response, Object extra) {
        if (mCallback != null) mCallback.onGetMovInfoResponse(result, duration, width, height, response, extra);
    }

    @Override
    public void onGetDetailInfoResponse(int result, int sdatetime, int duration, int fcc, Object response, Object extra) {
        if (mCallback != null) mCallback.onGetDetailInfoResponse(result, sdatetime, duration, fcc, response, extra);
    }

    /**
     * The only relay without result or response objects; the six calibration values pass straight
     * through.
     */
    @Override
    public void onGetCalibDataInfoResponse(float centerX, float centerY, float fx, float fy, float cx, float cy) {
        if (mCallback != null) mCallback.onGetCalibDataInfoResponse(centerX, centerY, fx, fy, cx, cy);
    }

    @Override
    public void onKeepAliveResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onKeepAliveResponse(result, response, extra);
    }

    @Override
    public void onCloseDeviceWifiResponse(int result, Object response, Object extra) {
        if (mCallback != null) mCallback.onCloseDeviceWifiResponse(result, response, extra);
    }
}
