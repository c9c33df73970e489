/*
 * Parses a device identification reply into the model fields inherited from AoCamModel, then
 * derives from the model type the list of ids that model supports. The constructor parses
 * immediately, so getSupportList depends on the model type set during that parse. A reply without
 * the marker leaves every field at its inherited default.
 */
package com.ao.sdk.AoCommon_device;

import com.ao.sdk.AoCamModel;
import com.ao.sdk.Dbug;

import java.util.ArrayList;
import java.util.List;

class AoModelInfo extends AoCamModel {

	/**
	 * Marker that must appear somewhere in the reply; without it nothing is parsed.
	 */
	private static String aofReply = "AOFREPLY";

	protected AoModelInfo(String cmdResponse) {
		parseDeviceInfo(cmdResponse);
	}

	private void parseDeviceInfo(String cmdResponse) {
		if (cmdResponse.contains(aofReply)) {
			// Only the text between the first and second colon is used, split on commas. For
			// example, "AOFREPLY:M,1,P" yields name M, type 1 and product P, and missing trailing
			// fields are simply not set. A reply with the marker but no colon throws
			// ArrayIndexOutOfBoundsException.
			String replyFields = cmdResponse.split(":")[1];
			String[] values = replyFields.split(",");

			for (int i = 0; i < values.length; i++) {
				// Fields are positional; values beyond the tenth are ignored.
				switch (i) {
				case 0: // mModelName
					setModelName(values[i]);
					int modelType;
					// Exact, case-sensitive name matches map to a fixed model type, and any
					// unknown name gets type 16.
					if (getModelName().equals("ML1")) {
						modelType = 0;
					} else if (getModelName().equals("MDC811")) {
						modelType = 1;
					} else if (getModelName().equals("MDC818")) {
						modelType = 2;
					} else if (getModelName().equals("DC113")) {
						modelType = 3;
					} else if (getModelName().equals("DC129W")) {
						modelType = 4;
					} else if (getModelName().equals("DC149")) {
						modelType = 5;
					} else if (getModelName().equals("MDC825")) {
						modelType = 6;
					} else if (getModelName().equals("DV136")) {
						modelType = 7;
					} else if (getModelName().equals("DV138")) {
						modelType = 8;
					} else if (getModelName().equals("DC169")) {
						modelType = 9;
					} else if (getModelName().equals("DC165")) {
						modelType = 10;
					} else if (getModelName().equals("DV139")) {
						modelType = 15;
					} else {
						modelType = 16;
					}
					setModelType(modelType);
					break;

				case 1: // mType
					// Numeric fields throw NumberFormatException on non-numeric text, which aborts
					// the rest of the parse and leaves earlier fields set.
					setType(Integer.valueOf(values[i]));
					break;

				case 2: // mProductName
					setProductName(values[i]);
					break;

				case 3: // mServerIPAddr
					setServerIPAddr(values[i]);
					break;

				case 4: // mNetMask
					setNetMask(values[i]);
					break;

				case 5: // mMacAddr
					setMacAddress(values[i]);
					break;

				case 6: // mLVPort
					setLVPort( Integer.parseInt(values[i]) );
					break;

				case 7: // mCmdPort
					setCmdPort( Integer.parseInt(values[i]) );
					break;

				case 8: // Endian
					setEndian( Integer.parseInt(values[i]) );
					break;

				case 9: // mDeviceSSID
					setDeviceSSID(values[i]);
					break;
				}
			}
		}
	}

	public int[] getSupportList() {

		// Starts from a base list of 17 ids, which each model type then trims or extends.
		List<Integer> modelSupportList = new ArrayList<Integer>();
		modelSupportList.add(0);
		modelSupportList.add(1);
		modelSupportList.add(2);
		modelSupportList.add(3);
		modelSupportList.add(4);
		modelSupportList.add(7);
		modelSupportList.add(8);
		modelSupportList.add(9);
		modelSupportList.add(10);
		modelSupportList.add(16);
		modelSupportList.add(17);
		modelSupportList.add(26);
		modelSupportList.add(27);
		modelSupportList.add(31);
		modelSupportList.add(33);
		modelSupportList.add(37);
		modelSupportList.add(51);

		int modelType = getModelType();
		switch (modelType) {
		// remove(int) removes by position here, so with the base order this drops id 4; the other
		// cases pass an Integer, which removes by value.
		case 0:
			// removes the element at index 4
			modelSupportList.remove(4);
			break;

		case 1:
			modelSupportList.remove(Integer.valueOf(2));
			modelSupportList.remove(Integer.valueOf(3));
			modelSupportList.remove(Integer.valueOf(8));
			// Additions go to the end, so the returned order is the base order minus removals,
			// followed by the added ids.
			modelSupportList.add(28);
			break;

		case 2:
			modelSupportList.remove(Integer.valueOf(3));
			modelSupportList.remove(Integer.valueOf(8));
			modelSupportList.add(28);
			break;

		case 6:
			modelSupportList.remove(Integer.valueOf(1));
			modelSupportList.remove(Integer.valueOf(2));
			modelSupportList.add(28);
			break;
		// Types 3, 4, 5, 9 and 10 keep the base list unchanged.
		case 3:
		case 5:
		case 10:
		case 9:
			break;

		case 4:
			break;

		case 7:
			modelSupportList.remove(Integer.valueOf(1));
			modelSupportList.remove(Integer.valueOf(2));
			modelSupportList.remove(Integer.valueOf(3));
			modelSupportList.remove(Integer.valueOf(4));
			modelSupportList.remove(Integer.valueOf(8));
			modelSupportList.remove(Integer.valueOf(33));
			modelSupportList.remove(Integer.valueOf(16));

			modelSupportList.add(22);
			modelSupportList.add(24);
			modelSupportList.add(25);
			modelSupportList.add(28);
			modelSupportList.add(29);
			modelSupportList.add(32);
			modelSupportList.add(35);
			modelSupportList.add(40);
			break;

		case 8:
			modelSupportList.remove(Integer.valueOf(1));
			modelSupportList.remove(Integer.valueOf(2));
			modelSupportList.remove(Integer.valueOf(3));
			modelSupportList.remove(Integer.valueOf(4));
			modelSupportList.remove(Integer.valueOf(8));
			modelSupportList.remove(Integer.valueOf(33));
			modelSupportList.remove(Integer.valueOf(16));
			modelSupportList.remove(Integer.valueOf(51));

			modelSupportList.add(13);
			modelSupportList.add(38);
			modelSupportList.add(23);
			modelSupportList.add(6);
			modelSupportList.add(24);
			modelSupportList.add(25);
			modelSupportList.add(12);
			modelSupportList.add(29);
			modelSupportList.add(32);
			modelSupportList.add(35);
			modelSupportList.add(22);
			modelSupportList.add(53);
			break;
		case 15:
			// Type 15 replaces the base list entirely with its own 24 ids.
			modelSupportList.clear();
			modelSupportList.add(0);
			modelSupportList.add(6);
			modelSupportList.add(7);
			modelSupportList.add(9);
			modelSupportList.add(10);
			modelSupportList.add(12);
			modelSupportList.add(13);
			modelSupportList.add(16);
			modelSupportList.add(17);
			modelSupportList.add(22);
			modelSupportList.add(23);
			modelSupportList.add(24);
			modelSupportList.add(26);
			modelSupportList.add(27);
			modelSupportList.add(31);
			modelSupportList.add(35);
			modelSupportList.add(37);
			modelSupportList.add(39);
			modelSupportList.add(43);
			modelSupportList.add(49);
			modelSupportList.add(50);
			modelSupportList.add(51);
			modelSupportList.add(52);
			modelSupportList.add(53);
			break;
		default:
			// Any other type, including type 16 for an unknown name, gets an empty list.
			modelSupportList.clear();
			break;
		}

		int size = modelSupportList.size();
		int[] tmp = new int[size];
		// The list is unboxed into a plain int array. For example, type 1 yields
		// 0,1,4,7,9,10,16,17,26,27,31,33,37,51,28.
		for (int i = 0; i < size; i++) {
			tmp[i] = modelSupportList.get(i);
		}
		Dbug.i("AoModelInfo", "support list size: " + modelSupportList.size());
		return tmp;
	}
}
