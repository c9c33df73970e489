/*
 * Translates setting values and parameter ids between the device's own numbering ("self") and a
 * shared numbering ("common") in both directions, using fixed switch tables. The two _At methods
 * take a common parameter id and pass the value to the matching per-setting table, or pass it
 * through unchanged. Most selfTo/commonTo pairs undo each other, so converting a value one way and
 * back returns it unchanged; the exceptions are BatteryUsage self 4 and para id 26. Input with no
 * case throws RuntimeException, except in SysNotification, which logs the value and returns 60.
 * The class holds no mutable state, and a shared instance is kept in a static field.
 */
package com.ao.sdk.nt9660x_device;

import com.ao.sdk.Dbug;

/**
 * Device self define convert map file.
 *
 */
public class ConvertMap {
    /**
     * Log tag; only the SysNotification default branch uses it.
     */
    final String TAG = "ConvertMap";
    /**
     * Lazily created shared instance. The constructor is public, so other instances can also
     * exist; since the class holds no mutable state, any instance gives the same results.
     */
    private static ConvertMap mInstance = null;

    public ConvertMap(){

    }

    /**
     * Creates the instance on the first call, or on the first call after delInstance, and returns
     * the same object after that. The check and the assignment are not synchronized.
     */
    public static ConvertMap getInstance(){
        if(mInstance == null){
            mInstance = new ConvertMap();
        }
        return mInstance;
    }

    /**
     * Drops the shared reference, so the next getInstance builds a new object. Callers that still
     * hold the old one can keep using it.
     */
    public static void delInstance(){
        mInstance = null;
    }

    //------------------------------------------------------------------------------------
    // get self define value.
    //------------------------------------------------------------------------------------
    public int selfToCommonValue_At(int n_para_id, int self){
        // The starting value is never returned as is: every listed case assigns a value and the
        // default throws. The accepted ids are exactly the common ids that
        // selfToCommonValue_ParaId can produce, so an id converted there can be used here. For
        // example, self para id 2005 becomes common id 1, which routes to the EV table.
        int common = self;
        switch(n_para_id){
            case 1:
                common = selfToCommonValue_EV(self);
                break;
            case 9:
                common = selfToCommonValue_CSSize(self);
                break;
            case 10:
                common = selfToCommonValue_MovSize(self);
                break;
            case 24:
                common = selfToCommonValue_LoopRec(self);
                break;
            // These ids carry values that are the same in both numberings, so they are copied as
            // is.
            case 25:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 39:
            case 40:
                common = self;
                break;
            case 37:
                common = selfToCommonValue_PowerOff(self);
                break;
            // Any other id throws, including 26, which commonToSelfValue_ParaId accepts. The
            // message prints the value rather than the id.
            default:
                throw new RuntimeException(String.format("UnKnown self para id = %d \r\n", self));
        }
        return common;
    }

    public int CommonToSelfValue_At(int n_para_id, int common){
        // Mirror of selfToCommonValue_At with the same id set, using the commonTo tables. For each
        // id, a value converted by one method comes back unchanged through the other.
        int self = common;
        switch(n_para_id){
            case 1:
                self = commonToSelfValue_EV(common);
                break;
            case 9:
                self = commonToSelfValue_CSSize(common);
                break;
            case 10:
                self = commonToSelfValue_MovSize(common);
                break;
            case 24:
                self = commonToSelfValue_LoopRec(common);
                break;
            // Pass-through ids, the same set as in selfToCommonValue_At.
            case 25:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 39:
            case 40:
                self = common;
                break;
            case 37:
                self = commonToSelfValue_PowerOff(common);
                break;
            // Unlisted ids throw here as well; the message shows the value, not the id.
            default:
                throw new RuntimeException(String.format("UnKown self para id = %d \r\n", common));
        }
        return self;
    }

    public int selfToCommonValue_CSSize(int self) {
        // Self values 0..5 map to strictly falling common values 12, 10, 8, 5, 3, 0. For example,
        // self 3 gives 5, and commonToSelfValue_CSSize(5) gives 3 again.
        int common = 0;
        switch(self){
            case 0:
                common = 12;
                break;
            case 1:
                common = 10;
                break;
            case 2:
                common = 8;
                break;
            case 3:
                common = 5;
                break;
            case 4:
                common = 3;
                break;
            case 5:
                common = 0;
                break;
            // Self values outside 0..5 throw; the 0 set above is never returned for them.
            default:
                throw new RuntimeException(String.format("UnKown self capture size = %d \r\n", self));
        }
        return common;
    }

    public int commonToSelfValue_CSSize(int common) {
        // Exact inverse of selfToCommonValue_CSSize. Only the six common values 0, 3, 5, 8, 10 and
        // 12 are accepted; anything else, such as 4, throws.
        int self = 0;
        switch(common){
            case 0:
                self = 5;
                break;
            case 3:
                self = 4;
                break;
            case 5:
                self = 3;
                break;
            case 8:
                self = 2;
                break;
            case 10:
                self = 1;
                break;
            case 12:
                self = 0;
                break;
            default:
                throw new RuntimeException(String.format("UnKown common capture size = %d \r\n", common));
        }
        return self;
    }

    public int selfToCommonValue_MovSize(int self) {
        // The initial 1 is never returned for an unknown value, because the default throws. Self
        // 0..13 is covered except 2 and 3, which also throw.
        int common = 1;
        switch(self){
            case 0:
                common = 47;
                break;
            case 1:
                common = 48;
                break;
            case 4:
                common = 36;
                break;
            case 5:
                common = 35;
                break;
            case 6:
                common = 33;
                break;
            case 7:
                common = 32;
                break;
            case 8:
                common = 31;
                break;
            case 9:
                common = 22;
                break;
            case 10:
                common = 9;
                break;
            case 11:
                common = 6;
                break;
            case 12:
                common = 1;
                break;
            // The highest self index maps to the highest common value. For example, 13 gives 49,
            // and commonToSelfValue_MovSize(49) gives 13.
            case 13:
                common = 49;
                break;
            default:
                throw new RuntimeException(String.format("UnKown self movie size = %d \r\n", self));
        }
        return common;
    }

    public int commonToSelfValue_MovSize(int common) {
        // Exact inverse of selfToCommonValue_MovSize over its twelve common values. Unlisted
        // values throw.
        int self = 0;
        switch(common){
            case 1:
                self = 12;
                break;
            case 6:
                self = 11;
                break;
            case 9:
                self = 10;
                break;
            case 22:
                self = 9;
                break;
            case 31:
                self = 8;
                break;
            case 32:
                self = 7;
                break;
            case 33:
                self = 6;
                break;
            case 35:
                self = 5;
                break;
            case 36:
                self = 4;
                break;
            case 47:
                self = 0;
                break;
            case 48:
                self = 1;
                break;
            case 49:
                self = 13;
                break;
            default:
                throw new RuntimeException(String.format("UnKown common movie size = %d \r\n", common));
        }
        return self;
    }

    public int selfToCommonValue_EV(int self) {
        // Self indexes 0..12 map to common values that fall by 3 or 4 per step, from 50 down to
        // 10. For example, self 6 gives 30 and self 9 gives 20.
        int common = 0;
        switch(self){
            case 0:
                common = 50;
                break;
            case 1:
                common = 46;
                break;
            case 2:
                common = 43;
                break;
            case 3:
                common = 40;
                break;
            case 4:
                common = 36;
                break;
            case 5:
                common = 33;
                break;
            case 6:
                common = 30;
                break;
            case 7:
                common = 27;
                break;
            case 8:
                common = 24;
                break;
            case 9:
                common = 20;
                break;
            case 10:
                common = 17;
                break;
            case 11:
                common = 14;
                break;
            case 12:
                common = 10;
                break;
            default:
                throw new RuntimeException(String.format("UnKown self ev = %d \r\n", self));
        }
        return common;
    }

    public int commonToSelfValue_EV(int common) {
        // Exact inverse of the EV table. Only the thirteen listed common values are accepted, so a
        // value between steps, such as 31, throws.
        int self = 0;
        switch(common){
            case 50:
                self = 0;
                break;
            case 46:
                self = 1;
                break;
            case 43:
                self = 2;
                break;
            case 40:
                self = 3;
                break;
            case 36:
                self = 4;
                break;
            case 33:
                self = 5;
                break;
            case 30:
                self = 6;
                break;
            case 27:
                self = 7;
                break;
            case 24:
                self = 8;
                break;
            case 20:
                self = 9;
                break;
            case 17:
                self = 10;
                break;
            case 14:
                self = 11;
                break;
            case 10:
                self = 12;
                break;
            default:
                throw new RuntimeException(String.format("UnKown common ev = %d \r\n", common));
        }
        return self;
    }


    public int selfToCommonValue_LoopRec(int self){
        // Self 0..3 map to 0, 3, 5 and 10. For example, self 2 gives 5. Other values throw.
        int common = 0;
        switch(self) {
            case 0:
                common = 0;
                break;
            case 1:
                common = 3;
                break;
            case 2:
                common = 5;
                break;
            case 3:
                common = 10;
                break;
            default:
                throw new RuntimeException(String.format("UnKown self loopRec = %d \r\n", self));
        }
        return common;
    }

    public int commonToSelfValue_LoopRec(int common){
        // Inverse of the LoopRec table. Common values other than 0, 3, 5 and 10 throw.
        int self = 0;
        switch(common) {
            case 0:
                self = 0;
                break;
            case 3:
                self = 1;
                break;
            case 5:
                self = 2;
                break;
            case 10:
                self = 3;
                break;
            default:
                throw new RuntimeException(String.format("UnKown common loopRec = %d \r\n", common));
        }
        return self;
    }

    public int selfToCommonValue_PowerOff(int self){
        // Self 0..3 are returned unchanged; 4 and 5 map to 5 and 10.
        int common = 0;
        switch(self){
            case 0:
                common = 0;
                break;
            case 1:
                common = 1;
                break;
            case 2:
                common = 2;
                break;
            case 3:
                common = 3;
                break;
            case 4:
                common = 5;
                break;
            case 5:
                common = 10;
                break;
            default:
                throw new RuntimeException(String.format("UnKown self power off = %d \r\n", self));
        }
        return common;
    }

    public int commonToSelfValue_PowerOff(int common){
        // Inverse of the PowerOff table. Common 5 gives 4 and 10 gives 5, while 4 and any value
        // above 10 throw.
        int self = 0;
        switch(common){
            case 0:
                self = 0;
                break;
            case 1:
                self = 1;
                break;
            case 2:
                self = 2;
                break;
            case 3:
                self = 3;
                break;
            case 5:
                self = 4;
                break;
            case 10:
                self = 5;
                break;
            default:
                throw new RuntimeException(String.format("UnKown common power off = %d \r\n", common));
        }
        return self;
    }

    public int selfToCommonValue_ParaId(int self){
        // Maps the device's four-digit parameter ids to common ids; for example, 1002 gives 9 and
        // 3007 gives 37. The initial 1 is never returned for unknown ids, because the default
        // throws.
        int common = 1;
        switch(self){
            case 1002:
                common = 9;
                break;
            case 2002:
                common = 10;
                break;
            case 2003:
                common = 24;
                break;
            case 2004:
                common = 32;
                break;
            case 2005:
                common = 1;
                break;
            case 2006:
                common = 25;
                break;
            case 2007:
                common = 33;
                break;
            case 2008:
                common = 34;
                break;
            case 2011:
                common = 35;
                break;
            case 2012:
                common = 36;
                break;
            case 3007:
                common = 37;
                break;
            case 3008:
                common = 39;
                break;
            case 3009:
                common = 40;
                break;
            default:
                throw new RuntimeException(String.format("UnKown self para id = %d \r\n", self));
        }
        return common;
    }

    public int commonToSelfValue_ParaId(int common){
        // Inverse of selfToCommonValue_ParaId. Every listed common id except 26 returns the self
        // id that maps back to it.
        int self = 0;
        switch(common) {
            case 1:
                self = 2005;
                break;
            case 9:
                self = 1002;
                break;
            case 10:
                self = 2002;
                break;
            case 24:
                self = 2003;
                break;
            case 25:
                self = 2006;
                break;
            // Id 26 has no case in selfToCommonValue_ParaId or the _At methods, so converting the
            // result back, or converting its value, throws.
            case 26:
                // passed through unchanged
                self = 26;
                break;
            case 32:
                self = 2004;
                break;
            case 33:
                self = 2007;
                break;
            case 34:
                self = 2008;
                break;
            case 35:
                self = 2011;
                break;
            case 36:
                self = 2012;
                break;
            case 37:
                self = 3007;
                break;
            case 39:
                self = 3008;
                break;
            case 40:
                self = 3009;
                break;
            default:
                throw new RuntimeException(String.format("UnKown common para id = %d \r\n", common));
        }
        return self;
    }

    public int selfToCommonValue_BatteryUsage (int self){
        // Self 0, 1 and 2 map to 4, 2 and 1. Self 3 and 4 both fall through to the initial 0.
        int common = 0;
        switch(self){
            case 0:
                common = 4;
                break;
            case 1:
                common = 2;
                break;
            case 2:
                common = 1;
                break;
            // Both ids keep the initial 0. Because commonToSelfValue_BatteryUsage(0) returns 3, a
            // self 4 comes back as 3 after a round trip.
            case 3:
            case 4:
                break;
            default:
                throw new RuntimeException(String.format("UnKown self BatteryUsage = %d \r\n", self));
        }
        return common;
    }

    public int commonToSelfValue_BatteryUsage (int common){
        // Accepts only common 4, 2, 1 and 0; common 0 is sent to self 3.
        int self = 0;
        switch(common){
            case 4:
                self = 0;
                break;
            case 2:
                self = 1;
                break;
            case 1:
                self = 2;
                break;
            case 0:
                self = 3;
                break;
            default:
                throw new RuntimeException(String.format("UnKown common BatteryUsage = %d \r\n", common));
        }
        return self;
    }

    public int selfToCommonValue_SysNotification (int self){
        // One-way table from the device's status ids to common codes, with no inverse in this
        // class. Unknown ids do not throw: they are logged and the initial 60 is returned.
        int common = 60;
        switch(self){
            case -256:
                common = 55;
                break;
            case -21:
                common = 54;
                break;
            // These ids keep the initial 60 without logging. Ids in the same range that are not
            // listed, such as -18, reach the default branch and are logged before returning 60.
            case -20:
            case -19:
            case -17:
            case -16:
            case -15:
            case -14:
            case -13:
                break;
            case -12:
                common = 4;
                break;
            // Two different ids, -11 and -7, both map to 1, so the common code alone cannot tell
            // them apart.
            case -11:
            case -7:
                common = 1;
                break;
            case -10:
                common = 15;
                break;
            case -9:
                common = 30;
                break;
            case -8:
                common = 0;
                break;
            case -6:
                common = 53;
                break;
            case -5:
                common = 52;
                break;
            case -4:
                common = 51;
                break;
            case -2:
                common = 49;
                break;
            case -1:
                common = 48;
                break;
            case 1:
                common = 22;
                break;
            case 2:
                common = 23;
                break;
            case 3:
                common = 46;
                break;
            case 4:
                common = 44;
                break;
            case 5:
                common = 45;
                break;
            case 6:
                common = 42;
                break;
            case 7:
                common = 47;
                break;
            // Logs the unknown id through Dbug.e and returns 60, the same result as the silent
            // cases above.
            default:
                Dbug.e(TAG, String.format("onSysNotification unkown state_id : %d ", self));
                break;
        }
        return common;
    }
    
    public int paraIDtoSupportID(int commonPara){
        // Maps a common parameter id to another index. It mostly shifts by a small offset, but
        // several ids jump or swap, so each entry must be read individually.
        int nSupportID = -1;
        switch(commonPara){
            // These ids have no index and return -1. Callers need to handle -1 apart from the real
            // indexes, which start at 0.
            case 0:
            case 19:
            case 22:
            case 23:
                nSupportID = -1;
                break;
            case 1:
                nSupportID = 0;
                break;
            case 2:
                nSupportID = 1;
                break;
            case 3:
                nSupportID = 2;
                break;
            case 4:
                nSupportID = 3;
                break;
            // Index 4 is skipped: common 4 gives 3 and common 5 gives 5.
            case 5:
                nSupportID = 5;
                break;
            case 6:
                nSupportID = 6;
                break;
            case 7:
                nSupportID = 7;
                break;
            case 8:
                nSupportID = 8;
                break;
            case 9:
                nSupportID = 9;
                break;
            case 10:
                nSupportID = 10;
                break;
            case 11:
                nSupportID = 11;
                break;
            case 12:
                nSupportID = 12;
                break;
            case 13:
                nSupportID = 13;
                break;
            case 14:
                nSupportID = 14;
                break;
            case 15:
                nSupportID = 15;
                break;
            case 16:
                nSupportID = 16;
                break;
            // From here the index runs one ahead of the id (17 gives 18, 18 gives 19). After the
            // -1 gap at 19, 20 and 21 map to themselves again.
            case 17:
                nSupportID = 18;
                break;
            case 18:
                nSupportID = 19;
                break;
            case 20:
                nSupportID = 20;
                break;
            case 21:
                nSupportID = 21;
                break;
            case 24:
                nSupportID = 22;
                break;
            case 25:
                nSupportID = 23;
                break;
            case 26:
                nSupportID = 24;
                break;
            case 27:
                nSupportID = 25;
                break;
            case 28:
                nSupportID = 35;
                break;
            case 29:
                nSupportID = 36;
                break;
            // 30 and 31 cross over, giving 38 and 37. Further down, 37 and 38 drop back to 28 and
            // 29, below the indexes used for 28..36.
            case 30:
                nSupportID = 38;
                break;
            case 31:
                nSupportID = 37;
                break;
            case 32:
                nSupportID = 41;
                break;
            case 33:
                nSupportID = 42;
                break;
            case 34:
                nSupportID = 43;
                break;
            case 35:
                nSupportID = 44;
                break;
            case 36:
                nSupportID = 45;
                break;
            case 37:
                nSupportID = 28;
                break;
            case 38:
                nSupportID = 29;
                break;
            case 39:
                nSupportID = 46;
                break;
            case 40:
                nSupportID = 47;
                break;
            case 41:
                nSupportID = 48;
                break;
            // Ids above 41, negative ids and any other missing value throw.
            default:
                throw new RuntimeException("paraIDtoSupportID, unkown paraID : " + commonPara);
        }
        return nSupportID;
    }

	public int commonToSelfValue_UnfoldMode(int nParamValue) {
		// Unfold mode values are the same in both numberings, so the value is returned as given.
		return nParamValue;
	}

	public int selfToCommonValue_UnfoldMode(int nParamValue) {
		// Identity as well, so either direction returns its input.
		return nParamValue;
	}
}
