/*
 * SAX handler for one detail-info or calibration reply. startElement clears the text buffer and
 * characters appends to it, because a parser may deliver one text node over several calls.
 * endElement then turns the trimmed text into a value by tag name, ignoring case. Info tags fill
 * the single AoDeviceDscFile, each Value tag is appended to the calibration list in document
 * order, and other tags are ignored. Read getFile or getCalibData only after the parse has
 * finished.
 */
package com.ao.sdk.AoCommon_device;

import com.ao.sdk.AoDeviceDscFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a DV139 detail-info reply, &lt;Info&gt;&lt;Duration&gt;ms&lt;/Duration&gt;&lt;TimeLapse&gt;0|1&lt;/TimeLapse&gt;
 * &lt;Unfold&gt;n&lt;/Unfold&gt;&lt;ViewMode&gt;n&lt;/ViewMode&gt;&lt;Size&gt;bytes&lt;/Size&gt;&lt;Audio&gt;0|1&lt;/Audio&gt;&lt;/Info&gt;,
 * and a lens calibration reply, &lt;Calib&gt; with one &lt;Value&gt; per float (centerX, centerY, fx, fy,
 * cx, cy) &lt;/Calib&gt;.
 */
class AoSAXXMLDetailInfoHandler extends DefaultHandler {
	/**
	 * One file object lives as long as the handler, so reusing the handler for a second reply
	 * overwrites these fields and appends more calibration values.
	 */
	private final AoDeviceDscFile mFile = new AoDeviceDscFile();
	private final ArrayList<Float> mCalib = new ArrayList<Float>();
	private String mTempVal = "";

	public AoDeviceDscFile getFile() {
		return mFile;
	}

	public float[] getCalibData() {
		float[] data = new float[mCalib.size()];
		// Unboxes in list order, so index 0 is the first Value tag seen. With no Value tags the
		// array has length 0.
		for (int i = 0; i < data.length; i++) data[i] = mCalib.get(i);
		return data;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mTempVal = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		mTempVal += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String v = mTempVal.trim();
		if (qName.equalsIgnoreCase("Duration")) {
			// Duration, Unfold, ViewMode and Size must be decimal text. Anything else throws
			// NumberFormatException, which ends the parse.
			mFile.setMovieDuration(Long.parseLong(v));
		} else if (qName.equalsIgnoreCase("TimeLapse")) {
			// Only the exact text "1" gives true; "0", "true" or any other text gives false.
			mFile.setIsTimeLapseFile(v.equals("1"));
		} else if (qName.equalsIgnoreCase("Unfold")) {
			mFile.setFileUnfoldType(Integer.parseInt(v));
		} else if (qName.equalsIgnoreCase("ViewMode")) {
			mFile.setViewMode(Integer.parseInt(v));
		} else if (qName.equalsIgnoreCase("Size")) {
			mFile.setFileSize(Long.parseLong(v));
		} else if (qName.equalsIgnoreCase("Audio")) {
			mFile.setHasAudio(v.equals("1"));
		} else if (qName.equalsIgnoreCase("Value")) {
			mCalib.add(Float.parseFloat(v));
		}
	}
}
