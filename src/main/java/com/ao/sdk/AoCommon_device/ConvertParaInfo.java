/*
 * Builds one AoDeviceParaInfo for a common parameter id from a camera status snapshot.
 * getAoDevParaInfo switches on the id and asks isSupport whether the matching capability code is
 * in the support list. It then maps the camera's current value through convertMap and builds the
 * visible and available option lists with one of the getAoItemList overloads: a count-limited
 * array, or a 32- or 64-bit mask scanned bit by bit. A parameter ends as NOTSUPPORT when its
 * capability is absent or its id is recognised but unhandled, GRAY when supported without usable
 * options, and VISIBLE otherwise. Nothing is stored between calls; every method is static and
 * reads only its arguments.
 */
package com.ao.sdk.AoCommon_device;

import com.ao.sdk.AoDeviceParaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static helpers live here; the class holds no fields, so concurrent calls share nothing but
 * the arguments they are given.
 */
class ConvertParaInfo {

    /**
     * 根据paraId、相机状态及支持列表获得AoDeviceParaInfo
     */
    protected static AoDeviceParaInfo getAoDevParaInfo(int paraId, CameraResponse cameraInfo, AoModelInfo modelInfo, int[] supportList,
                                                       ConvertMap convertMap) {
        int[] visibles = null;
        int[] availables = null;
        // Starts at -1 rather than 0 because cases 9 and 10 map the camera value only when it is
        // positive, so -1 is what reaches the result when the camera reports zero or less there.
        int value = -1;
        AoDeviceParaInfo.PARA_STATUS paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
        // The support code checked in each case is not always the paraId. Ids 1 to 4 check codes 0
        // to 3, ids 6 to 16 check the same number, and later ids use unrelated codes, such as 19
        // with 37, 28 with 35 and 37 with 28.
        switch (paraId) {
            case 1: {
                if (isSupport(supportList, 0)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    // Each handled case first marks the parameter GRAY and upgrades it to VISIBLE
                    // only once a non-empty option list has been produced.
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.ev.value);
                    // The count-based overload converts only the first count entries of items, so
                    // a camera reporting count 0 yields an empty list and the parameter stays
                    // GRAY.
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.ev.items, cameraInfo.mWiFiInfo.ev.count);
                    // visibles and availables point to the same array object here, so in this case
                    // every offered option is also selectable, and changing one changes the other.
                    visibles = availables;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 2: {
                if (isSupport(supportList, 1)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.iso.value);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.iso.items, cameraInfo.mWiFiInfo.iso.count);
                    visibles = availables;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 3: {
                if (isSupport(supportList, 2)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.shutter.value);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.shutter.items, cameraInfo.mWiFiInfo.shutter.count);
                    visibles = availables;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 4: {
                if (isSupport(supportList, 3)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.aperture.value);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.aperture.items, cameraInfo.mWiFiInfo.aperture.count);
                    visibles = availables;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 6: {
                if (isSupport(supportList, 6)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.time_lapse.value);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.time_lapse.items, cameraInfo.mWiFiInfo.time_lapse.count);
                    visibles = availables;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;

            case 7: {
                if (isSupport(supportList, 7)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.wb.value);
                    // For this and the following mask-based cases, visible and available come from
                    // separate camera fields, so an option can be shown without being selectable.
                    // Only the available mask decides between GRAY and VISIBLE.
                    visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.wb.visible);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.wb.available);
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;

            case 8: {
                if (isSupport(supportList, 8)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.flash.value);
                    visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.flash.visible);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.flash.available);
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 9: {
                if (isSupport(supportList, 9)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;

                    // The current size is mapped only when positive; for example, a reported value
                    // of 0 leaves value at -1 in the returned info.
                    if (cameraInfo.mWiFiInfo.cap_size.value > 0)
                        value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.cap_size.value);

                    // Here the decision is made on the raw available mask rather than on the
                    // converted list length. A zero mask gives GRAY with one shared empty array
                    // for both lists instead of null.
                    if (cameraInfo.mWiFiInfo.cap_size.available > 0) {
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;

                        visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.cap_size.visible);
                        availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.cap_size.available);
                    } else {
                        visibles = new int[0];
                        availables = visibles;
                    }
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 10: {
                if (isSupport(supportList, 10)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;

                    // Same pattern as case 9, but the value and masks are compared as longs and
                    // the value goes through the long mapping.
                    if (cameraInfo.mWiFiInfo.mov_size.value > 0L)
                        value = convertMap.selfLongToCommonValue_At(paraId, cameraInfo.mWiFiInfo.mov_size.value);
                    if (cameraInfo.mWiFiInfo.mov_size.available > 0L) {
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                        availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.mov_size.available);
                        visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.mov_size.visible);
                    } else {
                        visibles = new int[0];
                        availables = visibles;
                    }
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 11: {
                if (isSupport(supportList, 11)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.img_quality.value);
                    visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.img_quality.visible);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.img_quality.available);
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 12: {
                if (isSupport(supportList, 12)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.fov.value);
                    visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.fov.visible);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.fov.available);
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 13: {
                if (isSupport(supportList, 13)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;

                    // color_filter uses the long value mapping even though its masks go through
                    // whichever getAoItemList overload matches the field's type.
                    value = convertMap.selfLongToCommonValue_At(paraId, cameraInfo.mWiFiInfo.color_filter.value);
                    visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.color_filter.visible);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.color_filter.available);
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 16: {
                if (isSupport(supportList, 16)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;

                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.self_cap_mode.value);
                    visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.self_cap_mode.visible);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.self_cap_mode.available);

                    // Both lists get a 0 entry prepended, so a camera mask of 0b1 that maps to {m}
                    // becomes {0, m} before the length check below.
                    visibles = appendSelfCountMode(visibles);
                    availables = appendSelfCountMode(availables);

                    // The threshold is 1, not 0, because the prepended entry is always present. A
                    // camera reporting no modes yields {0} and the parameter stays GRAY.
                    if (availables.length > 1)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 19: {
                if (isSupport(supportList, 37)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    // Only the value is filled in here; visibles and availables stay null and the
                    // status stays GRAY whenever the capability is present.
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.cs_aspectratio);
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 24: {
                if (isSupport(supportList, 22)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;

                    value = convertMap.selfLongToCommonValue_At(paraId, cameraInfo.mWiFiInfo.loop_record.value);
                    // Both masks are longs, so they go through the Long overload and the long
                    // mapping, as for mov_size.
                    visibles = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.loop_record.visible);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mWiFiInfo.loop_record.available);
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 25: {
                if (isSupport(supportList, 23)) {
                    // The on/off switches in cases 25, 27, 29 and 30 are VISIBLE as soon as they
                    // are supported, with no check on what the camera reports as selectable.
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.motion_detect);
                    //availables为0,1
                    visibles = new int[]{1, 0};
                    availables = visibles;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
                break;
            }
            case 26: {
                if (isSupport(supportList, 24)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    // The unfold list depends on modelInfo rather than on camera-reported masks,
                    // so the same camera state can give different lists for different model types.
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.unfold_mode);

                    // Only model types 7 and 8 get a fixed unfold list: type 7 has six entries and
                    // type 8 has seven. Any other type has no choice and stays GRAY.
                    switch (modelInfo.getModelType()) {
                        case 7: {
                            visibles = new int[]{0, 1, 2, 3, 4, 5};
                        }
                        break;
                        case 8: {
                            visibles = new int[]{0, 1, 2, 3, 4, 5, 6};
                        }
                        break;
                        default:
                            visibles = new int[0];
                    }
                    availables = visibles;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 27: {
                if (isSupport(supportList, 25)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.notify_g_sensor);
                    //availables为0,1
                    visibles = new int[]{1, 0};
                    availables = visibles;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 28: {
                if (isSupport(supportList, 35)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    // 1L is mapped as a default first, so a supported but non-selectable setting
                    // still carries a mapped value while it is GRAY.
                    value = convertMap.selfLongToCommonValue_At(paraId, 1L);
                    // Only a selectable field equal to exactly 2 makes the setting VISIBLE and
                    // replaces the default with the camera's actual on value; any other number
                    // keeps the default.
                    if (cameraInfo.mWiFiInfo.eis.selectable == 2) {
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                        value = convertMap.selfLongToCommonValue_At(paraId, cameraInfo.mWiFiInfo.eis.on);
                    }
                    //availables为0,1
                    visibles = new int[]{1, 0};
                    availables = visibles;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 29: {
                if (isSupport(supportList, 36)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.mOISMode.on);
                    //availables为0,1
                    visibles = new int[]{1, 0};
                    availables = visibles;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 30: {
                if (isSupport(supportList, 38)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mWiFiInfo.mNightView_Enable);
                    //availables为0,1
                    visibles = new int[]{1, 0};
                    availables = visibles;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 37: {
                if (isSupport(supportList, 28)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    // This case and case 38 read from mPrivateProfile instead of mWiFiInfo, but
                    // follow the same count-based list path as cases 1 to 6.
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mPrivateProfile.power_saving_time.value);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mPrivateProfile.power_saving_time.items, cameraInfo.mPrivateProfile.power_saving_time.count);
                    visibles = availables;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 38: {
                if (isSupport(supportList, 29)) {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.GRAY;
                    value = convertMap.selfToCommonValue_At(paraId, cameraInfo.mPrivateProfile.wifi_saving_time.value);
                    availables = getAoItemList(convertMap, paraId, cameraInfo.mPrivateProfile.wifi_saving_time.items, cameraInfo.mPrivateProfile.wifi_saving_time.count);
                    visibles = availables;
                    if (availables.length > 0)
                        paraStatus = AoDeviceParaInfo.PARA_STATUS.VISIBLE;
                } else {
                    paraStatus = AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT;
                    value = 0;
                }
            }
            break;
            case 5:
            case 14:
            case 15:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44: {
                // These ids are accepted without a support check. The result has value 0, the
                // initial NOTSUPPORT status and null lists, so callers must not assume the lists
                // are non-null.
                value = 0;
                break;
            }
            default:
                // Any id not listed above, for example 0 or 45, throws instead of returning info,
                // so callers may pass only the ids covered by this switch.
                throw new RuntimeException(String.format("ConvertParaInfo UnKown common para id = %d", paraId));
        }

        // visibles and availables may be null here, for unsupported ids and for case 19, or may be
        // the very same array, depending on the case taken.
        return new AoDeviceParaInfo(paraId, value, paraStatus, visibles, availables);
    }

    /**
     * Linear search of the support list for one capability code. A null list is treated as a
     * programming error and throws, while an empty list simply returns false for every code.
     */
    private static boolean isSupport(int[] supportList, int support) {
        if (supportList == null)
            throw new RuntimeException("unImplement support List !!!");

        for (int i = 0; i < supportList.length; i++) {
            // The first match returns, so duplicate codes in the list make no difference.
            if (supportList[i] == support)
                return true;
        }
        return false;
    }

    /**
     * Turns a 32-bit option mask into a list of converted values. Each set bit is passed to the
     * mapping as a single-bit value, lowest bit first, so the output order follows bit position,
     * not the order of values after conversion.
     */
    private static int[] getAoItemList(ConvertMap convertMap, int paraId, Integer items) {
        List<Integer> aoItems = new ArrayList<>();

        // All 32 positions are tested, including bit 31, whose single-bit value is negative as an
        // int. For example, items 5 (binary 101) yields the mapped values for 1 and then 4.
        for (int i = 0; i < 32; i++) {
            int item = 0x1 << i;
            // items is an Integer, so it is unboxed here and a null mask would throw a
            // NullPointerException.
            if ((items & item) != 0)
                aoItems.add(convertMap.selfToCommonValue_At(paraId, item));
        }

        // The boxed list is copied into a primitive array sized to exactly the number of set bits;
        // a zero mask gives an empty array, never null.
        int[] result = new int[aoItems.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = aoItems.get(i);
        }

        return result;
    }

    /**
     * Long counterpart of the mask overload. It scans 64 bit positions and converts each set bit
     * through the long mapping, so options above bit 31 are reachable only through this path.
     */
    private static int[] getAoItemList(ConvertMap convertMap, int paraId, Long items) {
        List<Integer> aoItems = new ArrayList<>();

        for (int i = 0; i < 64; i++) {
            // The shift uses 1L; an int shift would wrap every 32 positions and test the low bits
            // twice.
            long item = 0x1L << i;
            if ((items & item) != 0)
                aoItems.add(convertMap.selfLongToCommonValue_At(paraId, item));
        }

        int[] result = new int[aoItems.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = aoItems.get(i);
        }

        return result;
    }

    /**
     * Converts the first count entries of an item array one by one, keeping the camera's order.
     * count must lie between 0 and items.length: a larger count throws
     * ArrayIndexOutOfBoundsException and a negative one NegativeArraySizeException.
     */
    private static int[] getAoItemList(ConvertMap convertMap, int paraId, int[] items, int count) {
        int[] aoItems = new int[count];

        for (int i = 0; i < aoItems.length; i++) {
            aoItems[i] = convertMap.selfToCommonValue_At(paraId, items[i]);
        }

        return aoItems;
    }

    /**
     * Returns a new array one longer than modes, with 0 at index 0 and the original entries
     * shifted right. For example, {3, 5} becomes {0, 3, 5}, and an empty array becomes {0}. The
     * input array is left unchanged.
     */
    private static int[] appendSelfCountMode(int[] modes) {
        int[] result = new int[modes.length + 1];
        result[0] = 0;

        for (int i = 1; i < modes.length + 1; i++)
            result[i] = modes[i - 1];

        return result;
    }

}
