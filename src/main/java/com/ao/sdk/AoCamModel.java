/*
 * Holds one camera's connection and identity settings: a model type, server IP address, command
 * and live-view ports, name, SSID, MAC and net-mask strings, plus type and endian integers. String
 * setters store a fresh String built from the argument's characters, and getters return the fields
 * directly. No call order is enforced; anything never set stays 0 or null.
 */
package com.ao.sdk;

public class AoCamModel {

	private int modelType;
	private String ipAddress;
	private int cmdPort;
	private int liveViewPort;
	private String mModelName;
	private String mProductName;
	private String mDeviceSSID;
	private String mMacAddress;
	private String mNetMask;
	private int mType;
	private int mEndian;

	public AoCamModel() {
		// The default model type is 0x10 until setModelType replaces it; every other int field
		// starts at 0.
		modelType = 0x10;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public void setServerIPAddr(String ip) {
		// A null argument throws NullPointerException from toCharArray, as in every string setter
		// here. Clone therefore assigns the string fields directly, so a field never set can be
		// carried over as null.
		this.ipAddress = String.copyValueOf(ip.toCharArray());
	}

	public void setCmdPort(int port) {
		this.cmdPort = port;
	}

	public void setLVPort(int port) {
		this.liveViewPort = port;
	}

	public void setModelName(String name) {
		this.mModelName = String.copyValueOf(name.toCharArray());
	}

	public void setProductName(String name) {
		this.mProductName = String.copyValueOf(name.toCharArray());
	}

	public void setMacAddress(String mac) {
		this.mMacAddress = String.copyValueOf(mac.toCharArray());
	}

	public void setNetMask(String mask) {
		this.mNetMask = String.copyValueOf(mask.toCharArray());
	}

	public void setDeviceSSID(String ssid) {
		this.mDeviceSSID = String.copyValueOf(ssid.toCharArray());
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	
	public void setEndian(int endian) {
		this.mEndian = endian;
	}

	public int getModelType() {
		return modelType;
	}

	public String getServerIPAddr() {
		return ipAddress;
	}

	public int getCmdPort() {
		return cmdPort;
	}

	public int getLVPort() {
		return liveViewPort;
	}
	
	public String getProductName() {
		return mProductName;
	}

	public String getModelName() {
		return mModelName;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public String getNetMask() {
		return mNetMask;
	}

	public String getDeviceSSID() {
		return mDeviceSSID;
	}
	
	public int getType() {
		return mType;
	}
	
	public int getEndian() {
		return mEndian;
	}
	
	@Override
	protected AoCamModel clone() throws CloneNotSupportedException {
		// Builds a new instance rather than using super.clone, so it never throws
		// CloneNotSupportedException. The strings are copied as they are, so one never set stays
		// null in the copy.
		AoCamModel model = new AoCamModel();
		
		model.setModelType(this.getModelType());
		model.ipAddress = this.ipAddress;
		model.setCmdPort(this.getCmdPort());
		model.setLVPort(this.getLVPort());
		model.mModelName = this.mModelName;
		model.mProductName = this.mProductName;
		model.mMacAddress = this.mMacAddress;
		model.mNetMask = this.mNetMask;
		model.mDeviceSSID = this.mDeviceSSID;
		model.setType(this.getType());
		model.setEndian(this.getEndian());
		
		return model;
	}

}
