/*
 * Adapts the shared Wi-Fi device flow in AoDevice_Common to the DV139 camera. Queued flows put
 * Bundles keyed by "WIFIAPP_CMD" (with optional "para1".."para3") into executedCmdQ, set a
 * state-machine state and start the queue. The file-list command carries a URL built from the
 * camera's server IP, while detail info and lens calibration are fetched over HTTP directly. Raw
 * camera data held in mCameraInfo is turned into common values through convMap, and option
 * bitmasks are decoded by parseDscListToArray. Several results arrive later through flowHandler
 * and mCallback, and each queued flow clears the queue and resets to ready if its first command
 * fails to start.
 */
package com.ao.sdk.AoCommon_device;

import android.os.Bundle;

import com.ao.sdk.AoDeviceConstant;
import com.ao.sdk.AoDeviceDscFile;
import com.ao.sdk.AoDeviceParaInfo;
import com.ao.sdk.AoDeviceStatusInfo;
import com.ao.sdk.AoGpsInfo;
import com.ao.sdk.AoRemoteDevice;
import com.ao.sdk.Dbug;
import com.ao.sdk.IDeviceManagerResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of common functions for DV139 camera device communication by
 * Wi-Fi method.
 */
public class AoDevice_DV139 extends AoDevice_Common {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name rather than this
     * one.
     */
    final String TAG = this.getClass().getSimpleName();

    final int ITEM_DISEANBLE = 1;
    final int ITEM_ENABLE = 2;

    /**
     * Hands the response listener and model info string straight to the common base, which owns
     * the queue, handler and callback used below.
     */
    public AoDevice_DV139(IDeviceManagerResponse response, String cameraModelInfo) {
        super(response, cameraModelInfo);
    }

    /**
     * Queues the start-up commands for the INITIAL state and starts the first one. The queue runs
     * them head first, so offer order is execution order.
     */
    @Override
    protected boolean sendCmd_InitialDevice() {

        // 1st cmd in the flow
        setStateTo(AoRemoteDevice.STATE_MACHINE.INITIAL);

        // Until the mobile device name has been obtained, only the app-status command is queued,
        // with all three parameters zero. The status, parameter, profile, firmware and date-time
        // queries are queued only once isGetMobileDevName is true.
        if (!isGetMobileDevName) {
            Bundle appStatusCmd = new Bundle();

            appStatusCmd.putSerializable("WIFIAPP_CMD",
                    WifiComPacket.WIFIAPP_CMD.sendAppStatusJNI);
            appStatusCmd.putDouble("para1", 0.0);
            appStatusCmd.putDouble("para2", 0.0);
            appStatusCmd.putDouble("para3", 0.0);

            executedCmdQ.offer(appStatusCmd);

        } else {
            Bundle statusCmd = new Bundle();

            // Once the name is known, the five commands run in this order: status, parameters
            // (para1 0), private profile, firmware update info, then date/time.
            statusCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.getDSCStatusJNI);
            executedCmdQ.offer(statusCmd);

            Bundle paramCmd = new Bundle();

            paramCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.getDSCParamJNI);
            paramCmd.putInt("para1", 0);
            executedCmdQ.offer(paramCmd);

            Bundle profileCmd = new Bundle();

            profileCmd.putSerializable("WIFIAPP_CMD",
                    WifiComPacket.WIFIAPP_CMD.getDSCPrivateProfileJNI);
            executedCmdQ.offer(profileCmd);

            Bundle fwInfoCmd = new Bundle();

            fwInfoCmd.putSerializable("WIFIAPP_CMD",
                    WifiComPacket.WIFIAPP_CMD.getUpdateFWInfoJNI);
            executedCmdQ.offer(fwInfoCmd);

            Bundle dateTimeCmd = new Bundle();

            dateTimeCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setDateTimeJNI);
            executedCmdQ.offer(dateTimeCmd);
        }

        // If the head command cannot start, the state goes back to ready and the rest of the queue
        // is dropped, so the next flow does not run leftover initial commands.
        boolean status = startExecuteCmd();
        if (status == false) {
            Dbug.e(TAG, "first CMD execute fail in initial flow ..");
            // reset states and clear commands in waiting queue
            resetStateToReady();
            executedCmdQ.clear();
        }

        return status;
    }

    /**
     * A single close-Wi-Fi command in the CLOSE_WIFI state. On a failed start it is cleaned up the
     * same way as the initial flow.
     */
    @Override
    protected boolean sendCmd_CloseDeviceWifi() {
        setStateTo(AoRemoteDevice.STATE_MACHINE.CLOSE_WIFI);

        Bundle cmd = new Bundle();
        cmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.requestCloseWifi);
        executedCmdQ.offer(cmd);

        boolean status = startExecuteCmd();
        if (status == false) {
            Dbug.e(TAG, "first CMD execute fail in CloseDeviceWifi flow ..");
            // reset states and clear commands in waiting queue
            resetStateToReady();
            executedCmdQ.clear();
        }

        return status;
    }

    @Override
    protected String toGetLiveViewUrl() {
        String url_live = String.format(Locale.US,
                "http://%s/?cmd=liveview&type=start",
                mDeviceModelInfo.getServerIPAddr());

        Dbug.d(TAG, "LvStream URL : " + url_live);
        return url_live;
    }

    @Override
    protected boolean sendCmd_SetDeviceParameter(int paraId, int newValue) {
        return super.sendCmd_SetDeviceParameter(paraId, newValue);
    }

    /**
     * Always passes a non-null AoGpsInfo to the base. Any coordinate that is -1, and all three
     * when gpsInfo is null, become 255.
     */
    @Override
    protected boolean sendCmd_StartCapture(AoGpsInfo gpsInfo) {

        // send gps info unless it is illegal value
        double longitude = 255;
        double latitude = 255;
        double altitude = 255;
        if (gpsInfo != null) {
            if (gpsInfo.getLongitude() != -1) {
                longitude = gpsInfo.getLongitude();
            }
            if (gpsInfo.getLatitude() != -1) {
                latitude = gpsInfo.getLatitude();
            }
            if (gpsInfo.getAltitude() != -1) {
                altitude = gpsInfo.getAltitude();
            }
        }
        // The caller's object is not modified; a fresh AoGpsInfo carries the substituted values.
        gpsInfo = new AoGpsInfo(longitude, latitude, altitude);

        return super.sendCmd_StartCapture(gpsInfo);
    }


    /**
     * Refuses to record when remaining record time is zero or less. In that case it returns false
     * without touching the state or queue, and 333 ms later posts system notification 1 with null
     * payloads.
     */
    @Override
    protected boolean sendCmd_StartRecord(AoGpsInfo gpsInfo) {

        // check remaining storage space
        // maybe insufficiency
        if (mCameraInfo.mDeviceStstus.getRemainingRecordTime() <= 0) {
            Dbug.e(TAG, "No memory space to record !!!");
            flowHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDeviceSysNotification(1,
                            null,
                            null);
                }
            }, 333);
            return false;
        }

        // The original gpsInfo, possibly null or holding -1 values, is what gets stored in
        // mGpsInfo. Only the queued command gets the 255 substitutes.
        this.mGpsInfo = gpsInfo;
        setStateTo(AoRemoteDevice.STATE_MACHINE.START_REC);

        // The GPS command is queued ahead of the record command, so the camera receives the
        // coordinates before recording begins.
        Bundle gpsCmd = new Bundle();
        gpsCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setGpsInfoJNI);

        // send gps info unless it is illegal value
        double longitude = 255;
        double latitude = 255;
        double altitude = 255;
        if (gpsInfo != null) {
            if (gpsInfo.getLongitude() != -1) {
                longitude = gpsInfo.getLongitude();
            }
            if (gpsInfo.getLatitude() != -1) {
                latitude = gpsInfo.getLatitude();
            }
            if (gpsInfo.getAltitude() != -1) {
                altitude = gpsInfo.getAltitude();
            }
        }
        gpsCmd.putDouble("para1", longitude);
        gpsCmd.putDouble("para2", latitude);
        gpsCmd.putDouble("para3", altitude);

        executedCmdQ.offer(gpsCmd);

        Bundle recordCmd = new Bundle();
        recordCmd.putSerializable("WIFIAPP_CMD",
                WifiComPacket.WIFIAPP_CMD.startRecordingJNI);
        // The record command is sent with para1 fixed at 2.
        recordCmd.putInt("para1", 2);

        executedCmdQ.offer(recordCmd);

        // On a failed start both queued commands are discarded and the state returns to ready.
        boolean status = startExecuteCmd();
        if (status == false) {
            Dbug.e(TAG, "first CMD execute fail in toStartRecord flow ..");
            // reset states and clear commands in waiting queue
            resetStateToReady();
            executedCmdQ.clear();
        }

        return status;
    }

    @Override
    protected AoDeviceParaInfo toGetDeviceParaInfoAt(int paraId) {

        // pack device default parameter info for required para ID
        switch (paraId) {
            // Para IDs and support-function indexes differ: 26 checks 24, 42 checks 49, 34
            // checks 43, 43 checks 50 and 44 checks 52. Keep each pair together when adding cases.
            // Unsupported items report value -1 with null option lists.
            case 26: // unfold mode
                if (toCheckSupportFuncAt(24)) {
                    return handleUnfoldModeInfo();
                } else {
                    return new AoDeviceParaInfo(paraId,
                            -1,
                            AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT,
                            null,
                            null);
                }
            case 42: // lens mode
                if (toCheckSupportFuncAt(49)) {
                    return handleLensModeInfo();
                } else {
                    return new AoDeviceParaInfo(paraId,
                            -1,
                            AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT,
                            null,
                            null);
                }
            case 34: // date time stamp
                if (toCheckSupportFuncAt(43)) {
                    return handleDateTimePrint();
                } else {
                    return new AoDeviceParaInfo(paraId,
                            -1,
                            AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT,
                            null,
                            null);
                }
            case 43: // wind cut
                if (toCheckSupportFuncAt(50)) {
                    return handleWindCut();
                } else {
                    return new AoDeviceParaInfo(paraId,
                            -1,
                            AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT,
                            null,
                            null);
                }
            case 44: // sound volume
                if (toCheckSupportFuncAt(52)) {
                    return handleVolumeInfo();
                } else {
                    return new AoDeviceParaInfo(paraId,
                            -1,
                            AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT,
                            null,
                            null);
                }
            // Every para ID not handled above, including support checks and value mapping, is
            // resolved by the common implementation.
            default:
                // call super method
                return super.toGetDeviceParaInfoAt(paraId);
        }
    }



    @Override
    protected void toUpdateSupportList() {
        // nothing need to be done in DV139
    }



    /**
     * Builds the common status object from the raw camera status. Storage type and orientation are
     * remapped here; battery fields go through convMap.
     */
    @Override
    protected AoDeviceStatusInfo toGetDeviceStatusInfo() {
        // convert DSC value to common format
        int mCommonStorageType = 2;
        short mStorageType = mCameraInfo.mDeviceStstus.getStorageType();
        // Storage types map 1 to 0 and 2 to 1, and any other raw value stays at the default 2.
        switch (mStorageType) {
            case 1:
                mCommonStorageType = 0;
                break;
            case 2:
                mCommonStorageType = 1;
                break;
        }

        short dscOrientation = mCameraInfo.mDeviceStstus.getDscOrientation();
        // Orientations 1 and 3 swap, for example raw 1 is reported as 3. Every other value passes
        // through unchanged.
        switch (dscOrientation) {
            case 1:
                dscOrientation = 3;
                break;
            case 3:
                dscOrientation = 1;
                break;
        }

        // get recording time
        int recordingSec = -1;
        // A negative recording time is reported as -1. Non-negative times are cast to int seconds.
        if (mCameraInfo.mDeviceStstus.getRecordingTime() >= 0) {
            recordingSec = (int) mCameraInfo.mDeviceStstus.getRecordingTime();
        }


        // create parameter object
        AoDeviceStatusInfo result = new AoDeviceStatusInfo(
                convMap.selfToCommonValue_BatteryStatus(mCameraInfo.mDeviceStstus.getBatteryStatus()),
                convMap.selfToCommonValue_BatteryUsage(mCameraInfo.mDeviceStstus.getBatteryUsage()),
                mCommonStorageType,
                (int) mCameraInfo.mDeviceStstus.getCaptureNumber(),
                (int) mCameraInfo.mDeviceStstus.getRemainingRecordTime(),
                dscOrientation, recordingSec,
                mCameraInfo.mDeviceStstus.getHorizontalAngle(),
                mCameraInfo.mDeviceStstus.getVerticalAngle(),
                mCameraInfo.mDeviceStstus.getHeightAngle(),
                mCameraInfo.mDeviceStstus.getEis_Depression(),
                mCameraInfo.mDeviceStstus.getEis_Margin(),
                mCameraInfo.mDeviceStstus.getTimeLapseProgress());

        return result;
    }



    /**
     * A count of -1 falls into the non-positive branch below, which requests the basic full list.
     */
    @Override
    protected boolean sendCmd_GetAllFileList() {
        return sendCmd_GetFileListWithCount(-1);
    }

    /**
     * Queues one file-list command whose para1 is the request URL.
     */
    @Override
    protected boolean sendCmd_GetFileListWithCount(int count) {
        setStateTo(AoRemoteDevice.STATE_MACHINE.GET_FILELIST);

        Bundle fileListCmd = new Bundle();
        fileListCmd.putSerializable("WIFIAPP_CMD",
                WifiComPacket.WIFIAPP_CMD.WIFIAPP_CMD_FILELIST);

        // default parameter is get all file list from DSC
        String url;
        if (count > 0) {
            url = String.format(Locale.US,
                    "http://%s/?cmd=filelist&last=%d",
                    mDeviceModelInfo.getServerIPAddr(), count);
        } else {
            url = String.format(Locale.US,
                    "http://%s/?cmd=filelist&type=basic",
                    mDeviceModelInfo.getServerIPAddr());
        }

        Dbug.d(TAG, "The URL of getting file list is  " + url);
        fileListCmd.putString("para1", url);
        executedCmdQ.add(fileListCmd);

        // On a failed start the state returns to ready and the queue is cleared.
        boolean status = startExecuteCmd();
        if (status == false) {
            Dbug.e(TAG, "first CMD execute fail in GetAllFileList flow ..");
            // reset states and clear commands in waiting queue
            resetStateToReady();
            executedCmdQ.clear();
        }

        return status;
    }

    /**
     * Converts the cached file list into copies with download URLs filled in. A missing
     * mCameraInfo or file list yields an empty array, never null.
     */
    @Override
    protected AoDeviceDscFile[] toGetPBFileList() {
        final List<AoDeviceDscFile> mResultList = new ArrayList<AoDeviceDscFile>();
        if (!(mCameraInfo == null || mCameraInfo.mFileList == null)) {
            int mListSize = mCameraInfo.mFileList.size();
            for (int idx = 0; idx < mListSize; idx++) {
                AoDeviceDscFile orgFile = mCameraInfo.mFileList.get(idx);
                // A copy is modified so the cached list entries keep their original fields. The
                // original is still read for path, index, interval and duration.
                AoDeviceDscFile file = new AoDeviceDscFile(mCameraInfo.mFileList.get(idx));

                // generate download paths
                String fullPath = orgFile.getFullPath();
                // Path + File Name . fullPath include full path now
                file.setDownloadPathRaw(String.format(Locale.US,
                        "http://%s%s",
                        mDeviceModelInfo.getServerIPAddr(), fullPath));
                // Thumbnail and screennail URLs add the file's DCF index as a query. For example,
                // path /A/B.MP4 with index 7 gives ".../A/B.MP4?cmd=get&type=THM&dcfIdx=7".
                file.setDownloadPathThm(String.format(Locale.US,
                        "http://%s%s?cmd=get&type=THM&dcfIdx=%d",
                        mDeviceModelInfo.getServerIPAddr(), fullPath,
                        orgFile.getFileDCFIndex()));
                file.setDownloadPathScn(String.format(Locale.US,
                        "http://%s%s?cmd=get&type=SCN&dcfIdx=%d",
                        mDeviceModelInfo.getServerIPAddr(), fullPath,
                        orgFile.getFileDCFIndex()));

                // get info from get file list

                // raw's time interval
                file.setTimeInterval(orgFile
                        .getTimeInterval());

                // type
                if (orgFile.getFileName().toLowerCase(
                        Locale.ENGLISH).endsWith(".jpg")) {
                    // Only names ending in ".jpg", in any letter case, are photos; every other
                    // extension is classed as video.
                    file.setFileType(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO);
                } else {
                    file.setFileType(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_VIDEO);
                }

                // movie
                file.setMovieDuration((orgFile
                        .getMovieDuration() / 1000));

                mResultList.add(file);
                Dbug.d(TAG, "=========");
                Dbug.d(TAG, "" + file.getFileName());
                Dbug.d(TAG, "" + file.getFullPath());
                Dbug.d(TAG, "" + file.getDownloadPathRaw());
                Dbug.d(TAG, "" + file.getDownloadPathThm());
                Dbug.d(TAG, "" + file.getDownloadPathScn());
                Dbug.d(TAG, "" + file.getFileSize());
                Dbug.d(TAG, "" + file.getTimeInterval());
                Dbug.d(TAG, "" + file.getFileType());
            }
        } else {
            Dbug.d(TAG,
                    "...mCameraInfo == null || mCameraInfo.mFileList == null");
        }

        return mResultList.toArray(new AoDeviceDscFile[0]);
    }

    /**
     * Answers from the cached duration instead of querying the camera. Null files, empty paths and
     * photos return false at once with no callback.
     */
    @Override
    protected boolean sendCmd_GetMovDuration(AoDeviceDscFile file) {
        if (file == null || file.getFullPath().isEmpty() ||
                file.getFileType() == AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO) {
            return false;
        }

        setStateTo(AoRemoteDevice.STATE_MACHINE.GET_MOV_DURATION);

        final int movDuration = (int) file.getMovieDuration();
        final String filePath = file.getFullPath();
        // send async response
        flowHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetStateToReady();
                mCallback.onGetMovInfoResponse(0, movDuration, -1, -1, filePath, null);
            }
        }, 333);

        return true;
    }

    /**
     * Performs the HTTP request synchronously on the calling thread, and the XML parser writes the
     * detail fields into the passed file object. Only after parsing succeeds is a success callback
     * posted 10 ms later.
     */
    @Override
    protected boolean sendCmd_GetDetailInfo(AoDeviceDscFile file) {
        String url = String.format(Locale.US, "http://%s?cmd=getinfo&dcfIdx=%d",
                mDeviceModelInfo.getServerIPAddr(), file.getFileDCFIndex());

        try {
            URL serverUrl = new URL(url);
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) serverUrl.openConnection(Proxy.NO_PROXY);
            InputStream responseBody = mHttpURLConnection.getInputStream();
            AoSAXXMLFileListParser.parseDetailInfoXML(responseBody, file);
            responseBody.close();

            final String filePath = file.getFullPath();
            // send async response
            flowHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetStateToReady();
                    mCallback.onGetDetailInfoResponse(0, -1, -1, -1, filePath, null);
                }
            }, 10);

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }

        return false;
    }

    /**
     * Fetches lens calibration synchronously over HTTP and passes the first six parsed values to
     * the callback 10 ms later. Failures return false with no callback.
     */
    @Override
    protected boolean sendCmd_GetLensCalibData() {
        String url = String.format(Locale.US, "http://%s?cmd=get&type=lensCalib",
                mDeviceModelInfo.getServerIPAddr());

        try {
                URL serverUrl = new URL(url);
                HttpURLConnection mHttpURLConnection = (HttpURLConnection) serverUrl.openConnection(Proxy.NO_PROXY);
                InputStream responseBody = mHttpURLConnection.getInputStream();
                final float[] calibData = AoSAXXMLFileListParser.parseCalibDataInfo(responseBody);
                responseBody.close();

            // send async response
            flowHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads indexes 0 through 5, so the parsed array must hold at least six values
                    // when the runnable runs.
                    mCallback.onGetCalibDataInfoResponse(calibData[0], calibData[1], calibData[2],
                            calibData[3], calibData[4], calibData[5]);
                }
            }, 10);

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }

        return false;
    }

    // parameters mapping

    private AoDeviceParaInfo handleUnfoldModeInfo() {

        // The unfold options are chosen from the current lens mode, converted with lens-mode ID
        // 42. The unfold value itself is converted with ID 26.
        int mLens = convMap.selfToCommonValue_At(42, mCameraInfo.mWiFiInfo.lensMode.value);

        int mMode = convMap.selfToCommonValue_At(26,
                mCameraInfo.mWiFiInfo.unfold_mode);

        int[] mOption;
        int[] mEnable;
        // unfold options depend on the current lens type
        switch (mLens) {
            // Each lens value offers a fixed option list, and the same list is passed as the
            // enabled list. Any lens value other than 0, 1 or 2 throws a RuntimeException.
            case 0:
                mOption = new int[]{9, 10, 11, 12};
                mEnable = new int[]{9, 10, 11, 12};
                break;
            case 1:
                mOption = new int[]{3, 5, 6, 1, 4, 2};
                mEnable = new int[]{3, 5, 6, 1, 4, 2};
                break;
            case 2:
                mOption = new int[]{0};
                mEnable = new int[]{0};
                break;
            default:
                throw new RuntimeException("handleUnfoldModeInfo unknown lens type -> " + mLens);
        }

        return new AoDeviceParaInfo(26, mMode,
                AoDeviceParaInfo.PARA_STATUS.VISIBLE,
                mOption,
                mEnable);
    }

    /**
     * Options come from the available bitmask and the fifth argument from the visible bitmask,
     * both decoded with ID 42.
     */
    private AoDeviceParaInfo handleLensModeInfo() {
        int mValue = convMap.selfToCommonValue_At(42, mCameraInfo.mWiFiInfo.lensMode.value);

        int lensMode = mCameraInfo.mWiFiInfo.lensMode.available;
        int[] mOption = parseDscListToArray(42, lensMode);

        int lensModeVisible = mCameraInfo.mWiFiInfo.lensMode.visible;
        int[] mVisible = parseDscListToArray(42, lensModeVisible);

        AoDeviceParaInfo.PARA_STATUS mStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
        // An empty or negative available mask still returns the current value, but with GRAY
        // status and an empty option array.
        if (lensMode <= 0) { // gray out when no available value
            mStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
        }
        return new AoDeviceParaInfo(42, mValue, mStatus, mOption, mVisible);

    }

    /**
     * An enableState below 2 reports GRAY with value 0 and skips the value conversion. Otherwise
     * the raw stamp value is converted with ID 34 and shown as VISIBLE.
     */
    private AoDeviceParaInfo handleDateTimePrint() {
        int mEnableState = mCameraInfo.mWiFiInfo.dateStamp.enableState;
        int[] mOption = {1, 0};  // only enable and disable supported

        if (mEnableState < 2) { // date stamp option is not supported
            return new AoDeviceParaInfo(34, 0, AoDeviceParaInfo.PARA_STATUS.GRAY, mOption, mOption);
        }

        // map to common
        int mValue = convMap.selfToCommonValue_At(34, mCameraInfo.mWiFiInfo.dateStamp.value);
        return new AoDeviceParaInfo(34, mValue, AoDeviceParaInfo.PARA_STATUS.VISIBLE, mOption, mOption);
    }

    /**
     * Same rule as the date stamp, using ID 43. For example, enableState 1 gives GRAY with value
     * 0, and enableState 2 gives VISIBLE with the converted value.
     */
    private AoDeviceParaInfo handleWindCut() {
        int mEnableState = mCameraInfo.mWiFiInfo.windCutInfo.enableState;
        int[] mOption = {1, 0};  // only enable and disable supported
        if (mEnableState < 2) { // wind cut option is not supported
            return new AoDeviceParaInfo(43, 0, AoDeviceParaInfo.PARA_STATUS.GRAY, mOption, mOption);
        }
        // map to common
        int mValue = convMap.selfToCommonValue_At(43, mCameraInfo.mWiFiInfo.windCutInfo.value);
        return new AoDeviceParaInfo(43, mValue, AoDeviceParaInfo.PARA_STATUS.VISIBLE, mOption, mOption);
    }

    /**
     * Mirrors the lens-mode handling: the available and visible bitmasks are decoded with ID 44,
     * and GRAY is used when available is zero or less.
     */
    private AoDeviceParaInfo handleVolumeInfo() {
        int mValue = convMap.selfToCommonValue_At(44, mCameraInfo.mWiFiInfo.soundVolume.value);

        // parse available
        int available = mCameraInfo.mWiFiInfo.soundVolume.available;

        int[] mOption = parseDscListToArray(44, available);

        int visible = mCameraInfo.mWiFiInfo.soundVolume.visible;
        int[] mVisible = parseDscListToArray(44, visible);

        AoDeviceParaInfo.PARA_STATUS mStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
        if (available <= 0) {
            mStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
        }

        return new AoDeviceParaInfo(44, mValue,
                mStatus, mOption, mVisible);
    }

    /**
     * Decodes a bitmask lowest bit first, converting each set bit's value (1, 2, 4, ...) with the
     * given type. For example, 5 (binary 101) yields conversions of 1 and 4, in that order. A zero
     * or negative mask skips the loop and returns an empty array.
     */
    private int[] parseDscListToArray(int type, int dscOption) {
        List<Integer> mList = new ArrayList<>();
        int mCheckIdx = 1;
        while (dscOption > 0) {
            if ((dscOption & 1) > 0) {
                mList.add(convMap.selfToCommonValue_At(type, mCheckIdx));
            }
            // The bit value and the mask shift together, so mCheckIdx always equals the bit
            // currently under test.
            mCheckIdx = mCheckIdx << 1;
            dscOption = dscOption >> 1;
        }

        int[] mResult = new int[mList.size()];
        for (int idx = 0; idx < mResult.length; idx++) {
            mResult[idx] = mList.get(idx);
        }
        return mResult;
    }

}
