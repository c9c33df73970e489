package com.ao.sdk;

/** What a discovery thread reports: a camera's AOFREPLY, or that it gave up. */
public class BroadcastCallback {
    public interface IBraodcastCallback {
        void onDeviceDiscovered(int wifi_cmd_type, String cameraModelInfo);

        void onConnectFailed(int commandType, Object extra);
    }
}
