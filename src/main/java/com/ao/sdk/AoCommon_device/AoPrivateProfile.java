package com.ao.sdk.AoCommon_device;

/**
 * Holds the Wi-Fi SSID/password and the power and Wi-Fi saving time settings.
 *
 */
public class AoPrivateProfile {

	/**
	 * These limits are not checked anywhere in this class.
	 */
	public final static int	MAX_WIFI_SSID_LENGTH		= 32;
	public final static int MAX_WIFI_PASSWORD_LENGTH	= 64;	// buffer for password

	public int cmd_type;
	public String ssid; 	// SSID - 32 byte max
	public String passwd;	// password paramater - 64 byte max

	public cPower_Saving_Time wifi_saving_time;
	public cPower_Saving_Time power_saving_time;

	public AoPrivateProfile(){
		ssid = "";
		passwd = "";

		InitAofPrivateProfile();
	}

	/**
	 * cmd_type and recordingTime are ignored, so cmd_type stays 0.
	 */
	protected AoPrivateProfile(String ssid, String passwd, int cmd_type, int recordingTime){
		this.ssid = ssid;
		this.passwd = passwd;

		InitAofPrivateProfile();
	}

	/**
	 * The given arrays replace the preallocated ones, and count is not checked against their
	 * length. The saving-time objects must already exist; both constructors create them.
	 */
	protected void InitPowerSavingTime(int value, int count, int[] time, byte[] reserved){
		power_saving_time.value 	= value;
		power_saving_time.count 	= count;
		power_saving_time.items  	= time;
		power_saving_time.reserved 	= reserved;
	}

	protected void InitWifiSavingTime(int value, int count, int[] time, byte[] reserved){
		wifi_saving_time.value 		= value;
		wifi_saving_time.count 		= count;
		wifi_saving_time.items 		= time;
		wifi_saving_time.reserved 	= reserved;
	}

	/**
	 * Calling this again discards any saving-time values set earlier.
	 */
	public void InitAofPrivateProfile(){
		power_saving_time = new cPower_Saving_Time();
		wifi_saving_time  = new cPower_Saving_Time();
	}

	protected void InitSSIDAndPassword(String ssid, String password){
		this.ssid = ssid;
		this.passwd = password;
	}

	/**
	 * This class used to store power saving time
	 *
	 */
	// cPower_Saving_Time for both power and wifi savings
	public class cPower_Saving_Time {
		public final static int MAX_POWER_SAVING_TIME_ITEM_NUM 	= 10;
		public int value;
		public int count;
		public int[] items;			// time values
		public byte[] reserved;

		/**
		 * Starts with 10 zero time items and 16 zero reserved bytes.
		 */
		public cPower_Saving_Time() {
			items 	 = new int[MAX_POWER_SAVING_TIME_ITEM_NUM];
			reserved = new byte[16];
		}
	}
}
