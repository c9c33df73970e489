/*
 * Stores a device's settings as plain scalar fields plus nested holder objects, and updates them
 * through setters that also write to the log. The constructor copies the scalar flags and then
 * calls InitAofWifiInfo to allocate every holder, so no holder field is null once an instance
 * exists. The holders come in two shapes. List holders keep a current value, a count and an items
 * array, and the Init* methods fill them. Bitmask holders keep available, visible and value masks,
 * which the Init* methods and the set* methods overwrite. Setters only write fields and check
 * nothing, so keeping counts and masks consistent is up to the caller.
 */
package com.ao.sdk.AoCommon_device;

import com.ao.sdk.Dbug;

/**
 * Mutable settings record whose public fields callers read directly, while most writes go through
 * the protected methods below, which are reachable from this package and from subclasses.
 */
public class AoWiFiInfo {
    /**
     * Tag passed to every Dbug call in this class, so all its log lines can be filtered together.
     */
    final String TAG = "AoWiFiInfo";
    public int infoID;
    public int ascn;
    public int blink;

    public int cs_aspectratio;

    public int face_detect;

    public int save_raw;


    /**
     * Holder references stay null until InitAofWifiInfo assigns them; the constructor calls it, so
     * they are set by the time the constructor returns.
     */
    public cEV ev;
    public cISO iso;
    public cShutter shutter;
    public cAperture aperture;
    public cZoom zoom;
    public cPeriod_Cap period_cap;
    public cTimeElapse time_lapse;
    public cBitWise32 wb;
    public cBitWise32 flash;
    public cBitWise32 cap_size;
    public cBitWise64 mov_size;
    public cBitWise32 img_quality;
    public cBitWise32 fov;
    public cBitWise64 color_filter;
    public cBitWise64 scene;
    public cBitWise32 cap_mode;
    public cBitWise32 self_cap_mode;
    public cBitWise32 cap_op_mode;
    public cBitWise64 loop_record;
    public cSetFocus setfocus;
    public int animal_cap;
    public int burst_cap;
    public int motion_detect;
    public cEisMode eis;
    /**
     * Package-private holder, written only through InitOIS, which changes just its on field.
     */
    cOisMode mOISMode;

    /**
     * Stays 0 until SetNightViewValue is called; the constructor does not take it.
     */
    public int mNightView_Enable = 0;
    /**
     * Stays 0 until setSupportListInfo is called.
     */
    public long mSupportListInfo = 0;
    /**
     * Package-private holder filled only through InitResAspectRatioInfo.
     */
    cRes_Aspect_Ratio mResAspectRatio;
    public cBitWise32 lensMode;
    public cBitWise32 soundVolume;
    /**
     * WindCutInfo and DateTimePrintInfo start with value and enableState at -1, which marks them
     * as not yet set by setWindCutInfo or setDateStamp.
     */
    public WindCutInfo windCutInfo;
    public DateTimePrintInfo dateStamp;

    public int unfold_mode;
    public int notify_g_sensor;

    private int mEV;
    /**
     * Copies the eleven scalar arguments in order, logs unfold_mode, and only then allocates the
     * holders, so nothing here reads a holder.
     */
    public AoWiFiInfo(int infoID,
                      int blink,
                      int ascn,
                      int cs_aspectratio,
                      int face_detect,
                      int save_raw,
                      int animal_cap,
                      int burst_cap,
                      int motion_detect,
                      int unfold_mode,
                      int notify_g_sensor
    )
    {
        this.infoID = infoID;
        this.blink = blink;
        this.ascn = ascn;
        this.cs_aspectratio = cs_aspectratio;
        this.face_detect = face_detect;
        this.save_raw = save_raw;
        this.animal_cap = animal_cap;
        this.burst_cap = burst_cap;
        this.motion_detect = motion_detect;
        this.unfold_mode = unfold_mode;
        this.notify_g_sensor = notify_g_sensor;
        Dbug.d(TAG, "unfold_mode : " + this.unfold_mode);
        // Must run before any getter or setter that touches a holder, or that call would throw
        // NullPointerException on the null field.
        InitAofWifiInfo();
    }
    /**
     * Returns only the current 64-bit value; the available and visible masks must be read from
     * loop_record itself.
     */
    public long getLoopRecord()
    {
        return loop_record.value;
    }

    /**
     * Writes currentValue into both available and visible, so the two masks are equal after this
     * call. For value=0x2 and currentValue=0x7 the log reads "0x2 , 0x7, 0x7", with fields in the
     * order value, available, visible.
     */
    protected void setLoopRecord(long value, long currentValue)
    {
        loop_record.value = value;
        loop_record.available = currentValue;
        loop_record.visible = currentValue;

        Dbug.d(TAG, "setLoopRecord - " + String.format("0x%x , 0x%x, 0x%x", loop_record.value, loop_record.available, loop_record.visible));
    }

    /**
     * Reads ev.value only; the EV list set by InitEV lives in ev.items and ev.count.
     */
    public int getEv()
    {
        return ev.value;
    }
    /**
     * Changes only the current EV; items, count and reserved keep what InitEV stored.
     */
    protected void setEv(int value)
    {
        ev.value = value;
    }

    /**
     * Same pattern as setLoopRecord but with 32-bit masks: one argument becomes both available and
     * visible.
     */
    protected void setCapOpMode(int value, int currentValue)
    {
        cap_op_mode.value = value;
        cap_op_mode.available = currentValue;
        cap_op_mode.visible = currentValue;

        Dbug.d(TAG, "setCapOpMode - " + String.format("0x%x , 0x%x, 0x%x", cap_op_mode.value, cap_op_mode.available, cap_op_mode.visible));
    }

    /**
     * Same one-argument-for-both-masks rule as setCapOpMode, logged in value, available, visible
     * order.
     */
    protected void setSelfCapMode(int value, int currentValue)
    {
        self_cap_mode.value = value;
        self_cap_mode.available = currentValue;
        self_cap_mode.visible = currentValue;

        Dbug.d(TAG, "setSelfCapMode - " + String.format("0x%x , 0x%x, 0x%x", self_cap_mode.value, self_cap_mode.available, self_cap_mode.visible));
    }

    /**
     * Same mask update as setCapOpMode, but nothing is logged.
     */
    protected void setCapMode(int value, int currentValue)
    {
        cap_mode.value = value;
        cap_mode.available = currentValue;
        cap_mode.visible = currentValue;
    }

    /**
     * 64-bit version of setCapMode: currentValue fills both masks, with no log.
     */
    protected void setScene(long value, long currentValue)
    {
        scene.value = value;
        scene.available = currentValue;
        scene.visible = currentValue;
    }

    /**
     * Updates value and available only; visible keeps whatever InitImgQuality last stored, unlike
     * the sibling setters that overwrite both masks.
     */
    protected void setImageQuality(int value, int currentValue)
    {
        img_quality.value = value;
        img_quality.available = currentValue;
    }

    /**
     * 64-bit holder, so %x prints the full long; value=0x10 and currentValue=0x1F log "0x10 ,
     * 0x1f, 0x1f".
     */
    protected void setMovSize(long value, long currentValue)
    {
        mov_size.value = value;
        mov_size.available = currentValue;
        mov_size.visible= currentValue;

        Dbug.d(TAG, "setMovSize - " + String.format("0x%x , 0x%x, 0x%x", mov_size.value, mov_size.available, mov_size.visible));
    }

    /**
     * Same rule as setWhiteBalance on the cap_size holder, which InitCap_Size also fills.
     */
    protected void setCapSize(int value, int currentValue)
    {
        cap_size.value = value;
        cap_size.available = currentValue;
        cap_size.visible = currentValue;

        Dbug.d(TAG, "setCapSize - " + String.format("0x%x , 0x%x, 0x%x", cap_size.value, cap_size.available, cap_size.visible));
    }

    /**
     * Takes the current value and one mask. InitWB instead takes available and visible separately
     * and in a different argument order.
     */
    protected void setWhiteBalance(int value, int currentValue)
    {
        wb.value = value;
        wb.available = currentValue;
        wb.visible = currentValue;

        Dbug.d(TAG, "setWhiteBalance - " + String.format("0x%x , 0x%x, 0x%x", wb.value, wb.available, wb.visible));
    }

    /**
     * The short is widened with sign extension, so -1 is stored as -1 and 0x7FFF as 32767; the
     * value is logged in decimal.
     */
    protected void setAspectRatio(short val)
    {
        cs_aspectratio = val;
        Dbug.d(TAG, "setAspectRatio - " + String.format("%d", cs_aspectratio));
    }

    /**
     * Overwrites the flag set by the constructor and logs it in decimal.
     */
    protected void setUnfoldMode(int val)
    {
        unfold_mode = val;
        Dbug.d(TAG, "setUnfoldMode - " + String.format("%d", unfold_mode));
    }

    /**
     * Overwrites the id given to the constructor; nothing here checks or reacts to the new id.
     */
    protected void setInfoId(int val)
    {
        infoID = val;
        Dbug.d(TAG, "setInfoId - " + String.format("%d", infoID));
    }

    /**
     * Plain assignment with no logging, unlike the neighbouring scalar setters.
     */
    protected void setNotifySensor(int val)
    {
        notify_g_sensor = val;
    }

    /**
     * Public, and it replaces every holder with a fresh instance. Calling it again discards all
     * data from earlier Init* and set* calls: list holders go back to zeroed items with count at
     * their maximum, masks go back to 0, and wind-cut and date-stamp go back to -1.
     */
    public void InitAofWifiInfo()
    {
        ev = new cEV();
        iso = new cISO();
        shutter = new cShutter();
        aperture = new cAperture();
        zoom = new cZoom();
        period_cap = new cPeriod_Cap();
        time_lapse = new cTimeElapse();
        wb = new cBitWise32();
        flash = new cBitWise32();
        cap_size = new cBitWise32();
        mov_size = new cBitWise64();
        img_quality = new cBitWise32();
        fov = new cBitWise32();
        color_filter = new cBitWise64();
        scene = new cBitWise64();
        cap_mode = new cBitWise32();
        self_cap_mode = new cBitWise32();
        cap_op_mode = new cBitWise32();
        loop_record = new cBitWise64();
        setfocus= new cSetFocus();
        eis= new cEisMode();
        mOISMode = new cOisMode();
        mResAspectRatio = new cRes_Aspect_Ratio();
        lensMode = new cBitWise32();
        soundVolume = new cBitWise32();
        windCutInfo = new WindCutInfo();
        dateStamp = new DateTimePrintInfo();
    }

    /**
     * Keeps the caller's items and reserved arrays by reference in place of the preallocated ones.
     * The log loop runs count times, so items must hold at least count entries, or it throws
     * ArrayIndexOutOfBoundsException, or NullPointerException for null with count above 0.
     */
    protected void InitEV(int value,  int count, int[] items, byte[] reserved)
    {
        ev.value = value;
        ev.count = count;
        ev.items = items;
        ev.reserved = reserved;

        Dbug.d(TAG, "InitEV value = " + ev.value);
        for (int i = 0; i < ev.count; i++) {
            Dbug.d(TAG, String.format("EV(%d) = %d", i, ev.items[i]));
        }
    }

    /**
     * Same contract as InitEV: count may not exceed items.length, and the arrays are kept by
     * reference.
     */
    protected void InitISO(int value, int count, int[] items,  byte[] reserved)
    {
        iso.value = value;
        iso.count = count;
        iso.items = items;
        iso.reserved = reserved;

        Dbug.d(TAG, "InitISO value = " + iso.value);
        for (int i = 0; i < iso.count; i++) {
            Dbug.d(TAG, String.format("ISO(%d) = %d", i, iso.items[i]));
        }
    }

    /**
     * Stores the list without logging, so no bound between count and items is enforced here.
     */
    protected void InitShutter(int value, int count, int[] items,  byte[] reserved)
    {
        shutter.value = value;
        shutter.count = count;
        shutter.items = items;
        shutter.reserved = reserved;
    }

    /**
     * Stores the list without logging and checks no bounds, like InitShutter.
     */
    protected void InitAperture(int value, int count, int[] items,  byte[] reserved)
    {
        aperture.value = value;
        aperture.count = count;
        aperture.items = items;
        aperture.reserved = reserved;
    }

    /**
     * Copies each field as given; reserved replaces the 12-byte buffer allocated by the cZoom
     * constructor.
     */
    protected void InitZoom(int type, int opt_step, int dig_step, int opt_curr_value, int dig_curr_value,
                            int magnification_integer, int magnification_decimal, byte[] reserved)
    {
        zoom.type=type;
        zoom.opt_step=opt_step;
        zoom.dig_step=dig_step;
        zoom.opt_curr_value=opt_curr_value;
        zoom.dig_curr_value=dig_curr_value;
        zoom.magnification_integer=magnification_integer;
        zoom.magnification_decimal=magnification_decimal;
        zoom.reserved=reserved;
    }
    /**
     * Stores the list without logging, so count is not checked against items.
     */
    protected void InitPeriod_Cap(int value, int count, int[] items,  byte[] reserved)
    {
        period_cap.value = value;
        period_cap.count = count;
        period_cap.items = items;
        period_cap.reserved = reserved;
    }
    /**
     * Logs each of the first count items, so the same count-versus-length rule as InitEV applies.
     */
    protected void InitTimeElapse(int value, int count, int[] items,  byte[] reserved)
    {
        time_lapse.value = value;
        time_lapse.count = count;
        time_lapse.items = items;
        time_lapse.reserved = reserved;

        Dbug.d(TAG, "InitTimeElapse value = " + time_lapse.value);
        for (int i = 0; i < time_lapse.count; i++)
        {
            Dbug.d(TAG, String.format("time_lapse(%d) = %d", i, time_lapse.items[i]));
        }
    }

    /**
     * Argument order is available, visible, value, but the log prints value first; for 0x3, 0x1,
     * 0x2 it reads "0x2 , 0x3, 0x1".
     */
    protected void InitWB(int available, int visible, int value, byte[] reserved)
    {
        wb.available = available;
        wb.visible = visible;
        wb.value = value;
        wb.reserved = reserved;

        Dbug.d(TAG, "InitWB - " + String.format("0x%x , 0x%x, 0x%x", wb.value, wb.available, wb.visible));
    }

    /**
     * Sets all three masks independently, with no log.
     */
    protected void InitFlash(int available, int visible, int value, byte[] reserved)
    {
        flash.available = available;
        flash.visible = visible;
        flash.value = value;
        flash.reserved = reserved;
    }

    /**
     * Independent masks, unlike setCapSize, which copies one argument into both available and
     * visible.
     */
    protected void InitCap_Size(int available, int visible, int value, byte[] reserved)
    {
        cap_size.available = available;
        cap_size.visible = visible;
        cap_size.value = value;
        cap_size.reserved = reserved;

        Dbug.d(TAG, "InitCap_Size - " + String.format("0x%x , 0x%x, 0x%x", cap_size.value, cap_size.available, cap_size.visible));
    }

    /**
     * 64-bit variant of InitCap_Size.
     */
    protected void InitMov_Size(long available, long visible, long value, byte[] reserved)
    {
        mov_size.available = available;
        mov_size.visible = visible;
        mov_size.value = value;
        mov_size.reserved = reserved;

        Dbug.d(TAG, "InitMov_Size - " + String.format("0x%x , 0x%x, 0x%x", mov_size.value, mov_size.available, mov_size.visible));
    }

    /**
     * The only place that sets img_quality.visible, because setImageQuality leaves that mask
     * untouched.
     */
    protected void InitImgQuality(int available, int visible, int value, byte[] reserved)
    {
        img_quality.available = available;
        img_quality.visible = visible;
        img_quality.value = value;
        img_quality.reserved = reserved;

    }

    /**
     * Sets the fov masks and logs them; no setter here changes fov afterwards.
     */
    protected void InitFov(int available, int visible, int value, byte[] reserved)
    {
        fov.available = available;
        fov.visible = visible;
        fov.value = value;
        fov.reserved = reserved;

        Dbug.d(TAG, "InitFov - " + String.format("0x%x , 0x%x, 0x%x", fov.value, fov.available, fov.visible));
    }

    /**
     * 64-bit masks; no setter here changes color_filter afterwards.
     */
    protected void InitColorFilter(long available, long visible, long value, byte[] reserved)
    {
        color_filter.available = available;
        color_filter.visible = visible;
        color_filter.value = value;
        color_filter.reserved = reserved;

        Dbug.d(TAG, "InitColorFilter - " + String.format("0x%x , 0x%x, 0x%x", color_filter.value, color_filter.available, color_filter.visible));
    }

    /**
     * Initializes the scene masks that setScene later overwrites, with no log.
     */
    protected void InitScene(long available, long visible, long value, byte[] reserved)
    {
        scene.available = available;
        scene.visible = visible;
        scene.value = value;
        scene.reserved = reserved;
    }

    /**
     * Initializes the masks that setCapMode later overwrites, with no log.
     */
    protected void InitCap_Mode(int available, int visible, int value, byte[] reserved)
    {
        cap_mode.available = available;
        cap_mode.visible = visible;
        cap_mode.value = value;
        cap_mode.reserved = reserved;
    }

    /**
     * Sets each mask independently, logged in value, available, visible order.
     */
    protected void InitSelfCapMode(int available, int visible, int value, byte[] reserved)
    {
        self_cap_mode.available = available;
        self_cap_mode.visible = visible;
        self_cap_mode.value = value;
        self_cap_mode.reserved = reserved;

        Dbug.d(TAG, "InitSelfCapMode - " + String.format("0x%x , 0x%x, 0x%x", self_cap_mode.value, self_cap_mode.available, self_cap_mode.visible));
    }

    /**
     * Sets each mask independently, logged in value, available, visible order.
     */
    protected void InitCapOpMode(int available, int visible, int value, byte[] reserved)
    {
        cap_op_mode.available = available;
        cap_op_mode.visible = visible;
        cap_op_mode.value = value;
        cap_op_mode.reserved = reserved;

        Dbug.d(TAG, "InitCapOpMode - " + String.format("0x%x , 0x%x, 0x%x", cap_op_mode.value, cap_op_mode.available, cap_op_mode.visible));
    }

    /**
     * Sets all three masks independently, while setLoopRecord later forces available and visible
     * to one value.
     */
    protected void InitLoopRecord(long available, long visible, long value, byte[] reserved)
    {
        loop_record.available = available;
        loop_record.visible = visible;
        loop_record.value = value;
        loop_record.reserved = reserved;

        Dbug.d(TAG, "InitLoopRecord - " + String.format("0x%x , 0x%x, 0x%x", loop_record.value, loop_record.available, loop_record.visible));
    }

    /**
     * The cSetFocus fields are 0 until this runs, because that class has no constructor.
     */
    protected void InitSetFocus(int set_focus_id_x, int set_focus_id_y, int set_focus_result)
    {
        setfocus.set_focus_id_x = set_focus_id_x;
        setfocus.set_focus_id_y = set_focus_id_y;
        setfocus.set_focus_result = set_focus_result;
    }

    /**
     * Both fields are long and are logged in decimal with %d, so a mask like 0x3 prints as 3.
     */
    protected void setEis(long selectable, long on)
    {
        eis.selectable = selectable;
        eis.on = on;

        Dbug.d(TAG, String.format("setEis - %d, %d", eis.selectable, eis.on));
    }

    /**
     * Overwrites the motion_detect value set by the constructor and logs it.
     */
    protected void setMotionDetectionInfo(int motion_detect) {
        this.motion_detect = motion_detect;
        Dbug.d(TAG, "setMotionDetectionInfo : " + this.motion_detect);
    }

    /**
     * Sets only the on flag; the 12-byte reserved buffer is left as allocated.
     */
    protected void InitOIS(int on){
        mOISMode.on = on;
    }

    /**
     * Unlike the other list holders, count starts at 0 here, so this call sets the first
     * meaningful count. The log loop still needs items.length to be at least count.
     */
    protected void InitResAspectRatioInfo(int value,  int count, int[] items, byte[] reserved)
    {
        mResAspectRatio.value = value;
        mResAspectRatio.count = count;
        mResAspectRatio.items = items;
        mResAspectRatio.reserved = reserved;

        Dbug.d(TAG, "InitResAspectRatioInfo value = " + mResAspectRatio.value);
        for (int i = 0; i < mResAspectRatio.count; i++) {
            Dbug.d(TAG, String.format("mResAspectRatio(%d) = %d", i, mResAspectRatio.items[i]));
        }
    }
    /**
     * Parameter shadows the field, hence the this qualifier.
     */
    protected void SetNightViewValue(int mNightView_Enable)
    {
        this.mNightView_Enable = mNightView_Enable;
    }

    /**
     * Parameter shadows the field, hence the this qualifier; the value is stored unlogged.
     */
    protected void setSupportListInfo(long mSupportListInfo)
    {
        this.mSupportListInfo = mSupportListInfo;
    }


    /**
     * Takes value, available and visible as separate arguments instead of folding one argument
     * into both masks.
     */
    protected void setLensMode(int value, int available, int visible)
    {
        lensMode.value = value;
        lensMode.available = available;
        lensMode.visible = visible;

        Dbug.d(TAG, "SetLensMode - " + String.format("0x%x , 0x%x, 0x%x", lensMode.value, lensMode.available, lensMode.visible));
    }

    /**
     * Same three-argument form as setLensMode.
     */
    protected void setVolume(int value, int available, int visible)
    {
        soundVolume.value = value;
        soundVolume.available = available;
        soundVolume.visible = visible;

        Dbug.d(TAG, "setVolume - " + String.format("0x%x , 0x%x, 0x%x", soundVolume.value, soundVolume.available, soundVolume.visible));
    }

    /**
     * Replaces the -1 defaults from WindCutInfo and logs both values in decimal.
     */
    protected void setWindCutInfo(int value, int enableState)
    {
        windCutInfo.value = value;
        windCutInfo.enableState = enableState;

        Dbug.d(TAG, "setWindCutInfo - " + String.format("%d , %d", windCutInfo.value, windCutInfo.enableState));
    }

    /**
     * Replaces the -1 defaults from DateTimePrintInfo and logs both values in decimal.
     */
    protected void setDateStamp(int value, int enableState)
    {
        dateStamp.value = value;
        dateStamp.enableState = enableState;

        Dbug.d(TAG, "setDateStamp - " + String.format("%d , %d", dateStamp.value, dateStamp.enableState));
    }
    /**
     * Inner non-static class, so it is created through an outer instance, as InitAofWifiInfo does.
     * count starts at 30, matching items.length, until InitEV replaces both.
     */
    public class cEV
    {
        public static final int MAX_EV_ITEM_NUM = 30;

        public int value;
        public int[] items;
        public int count;

        public byte[] reserved;
        cEV(){
            items = new int[MAX_EV_ITEM_NUM];
            reserved = new byte[16];
            count = MAX_EV_ITEM_NUM;
        }
    }

    /**
     * ISO list holder with 16 zeroed slots and count preset to 16.
     */
    public class cISO
    {
        public int value;
        public int[] items;
        public int count;
        public byte[] reserved;

        public static final int MAX_ISO_ITEM_NUM = 16;
        cISO(){
            items = new int[MAX_ISO_ITEM_NUM];
            reserved = new byte[16];
            count = MAX_ISO_ITEM_NUM;
        }
    }

    /**
     * Shutter list holder with 66 zeroed slots and count preset to 66.
     */
    public class cShutter
    {
        public int value;
        public int[] items;
        public int count;
        public byte[] reserved;
        public static final int MAX_SHUTTER_ITEM_NUM = 66;
        cShutter(){
            items = new int[MAX_SHUTTER_ITEM_NUM];
            reserved = new byte[16];
            count = MAX_SHUTTER_ITEM_NUM;
        }
    }

    /**
     * Aperture list holder with the same 66-slot layout as cShutter.
     */
    public class cAperture
    {
        public int value;
        public int[] items;
        public int count;
        public byte[] reserved;
        public static final int MAX_APERTURE_ITEM_NUM = 66;
        cAperture(){
            items = new int[MAX_APERTURE_ITEM_NUM];
            reserved = new byte[16];
            count = MAX_APERTURE_ITEM_NUM;
        }
    }

    /**
     * Both flags are longs and default to 0; the 8-byte reserved buffer is never written by this
     * class.
     */
    public class cEisMode
    {
        public long selectable;
        public long on;
        public byte[] reserved;
        cEisMode(){
            reserved = new byte[8];
        }
    }

    /**
     * on defaults to 0 until InitOIS; reserved is 12 bytes.
     */
    public class  cOisMode
    {
        public int on;
        public byte[] reserved;
        cOisMode(){
            reserved = new byte[12];
        }
    }
    /**
     * Zoom state is stored as separate ints with no derived values; all of them are 0 until
     * InitZoom.
     */
    public class cZoom {
        public int type;
        public int opt_step;

        public int dig_step;
        public int opt_curr_value;
        public int dig_curr_value;
        public int magnification_integer;
        public int magnification_decimal;
        public byte[] reserved;

        cZoom(){
            reserved = new byte[12];
        }
    }

    /**
     * List holder with 16 zeroed slots and count preset to 16.
     */
    public class cPeriod_Cap {
        public int value;
        public int[] items;
        public int count;
        public byte[] reserved;
        public static final int MAX_PERIOD_CAP_ITEM_NUM = 16;
        cPeriod_Cap(){
            items = new int[MAX_PERIOD_CAP_ITEM_NUM];
            reserved = new byte[16];
            count = MAX_PERIOD_CAP_ITEM_NUM;
        }
    }

    /**
     * List holder with 16 zeroed slots and count preset to 16, logged by InitTimeElapse.
     */
    public class cTimeElapse {
        public int value;
        public int[] items;
        public int count;
        public byte[] reserved;
        public static final int MAX_TIME_LAPSE_ITEM_NUM = 16;
        cTimeElapse(){
            items = new int[MAX_TIME_LAPSE_ITEM_NUM];
            reserved = new byte[16];
            count = MAX_TIME_LAPSE_ITEM_NUM;
        }
    }

    /**
     * Three 32-bit masks and a 20-byte reserved buffer, all zero until an Init* or set* call.
     */
    public class cBitWise32 {
        public int available;
        public int visible;
        public int value;
        public byte[] reserved;
        cBitWise32(){
            reserved = new byte[20];
        }
    }

    /**
     * 64-bit counterpart of cBitWise32, with a 24-byte reserved buffer.
     */
    public class cBitWise64 {
        public long available;
        public long visible;
        public long value;
        public byte[] reserved;
        cBitWise64(){
            reserved = new byte[24];
        }
    }

    /**
     * Three ints that start at 0 and are written only by InitSetFocus.
     */
    public class cSetFocus
    {
        public int set_focus_id_x;
        public int set_focus_id_y;
        public int set_focus_result;
    }





    public void setAvailableValues(int ev, int iso, int shutter, long aperture, int zoom, long period, int timelapse, int wb, long flash, int capSize, int movSize, long fov)
    {
    }

    /**
     * items comes from a field initializer while count stays 0, so any loop over count does
     * nothing before InitResAspectRatioInfo runs.
     */
    public class cRes_Aspect_Ratio{
        public int value;

        /**
         * Instance constant, not static like the MAX_* values in the sibling holders, but it still
         * fixes the default array at 16 slots.
         */
        final int MAX_UI_RESOLUTION_NUM = 16;
        public int[] items = new int[MAX_UI_RESOLUTION_NUM];

        public int count;
        public byte[] reserved;
        cRes_Aspect_Ratio(){
            reserved = new byte[8];
        }
    }

    /**
     * Package-private fields, so code outside this package can read them only through the class
     * that owns them; -1 means not yet set.
     */
    public class WindCutInfo {
        int value = -1;
        int enableState = -1;
    }

    /**
     * Same layout and -1 defaults as WindCutInfo, written by setDateStamp.
     */
    public class DateTimePrintInfo {
        int value = -1;
        int enableState = -1;
    }





}
