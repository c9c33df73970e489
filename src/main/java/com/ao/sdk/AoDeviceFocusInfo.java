/*
 * Mutable holder for a focus request's position and result code. Setters store values as given,
 * with no range check, and getters return them.
 */
package com.ao.sdk;

public class AoDeviceFocusInfo {
    private int mX;
    private int mY;
    private int mResultCode;

    public void setFocusPos(int x, int y) {
        mX = x;
        mY = y;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public int getFocusX() {
        return mX;
    }

    public int getFocusY() {
        return mY;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
