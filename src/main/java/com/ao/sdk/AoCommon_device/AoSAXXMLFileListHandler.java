/*
 * SAX handler that builds one AoDeviceDscFile per File element and collects them in document
 * order. startElement clears the text buffer and opens a new file at each File tag, and characters
 * gathers text that may arrive in pieces. endElement stores the trimmed text on the open file by
 * tag name, ignoring case. A closed File is appended and the open file cleared, so tags outside
 * any File are skipped.
 */
package com.ao.sdk.AoCommon_device;

import com.ao.sdk.AoDeviceDscFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a camera file list:
 * <pre>
 * &lt;FileList&gt;&lt;File&gt;&lt;Name&gt;IMG0001.JPG&lt;/Name&gt;&lt;FPath&gt;/DCIM/100MEDIA/IMG0001.JPG&lt;/FPath&gt;
 * &lt;Index&gt;1&lt;/Index&gt;&lt;Time&gt;2024/05/01 10:00:00&lt;/Time&gt;&lt;Size&gt;2048&lt;/Size&gt;&lt;Duration&gt;ms&lt;/Duration&gt;
 * &lt;Thm&gt;/DCIM/100MEDIA/IMG0001.THM&lt;/Thm&gt;&lt;Scn&gt;/SCN/100MEDIA/IMG0001.SCN&lt;/Scn&gt;&lt;/File&gt;...&lt;/FileList&gt;
 * </pre>
 * Thm and Scn (paths on the camera) are kept as the download paths a device class completes.
 */
class AoSAXXMLFileListHandler extends DefaultHandler {
	private final ArrayList<AoDeviceDscFile> mFiles = new ArrayList<AoDeviceDscFile>();
	/**
	 * The File element being read; null before the first File and between File elements.
	 */
	private AoDeviceDscFile mFile;
	private String mTempVal = "";

	/**
	 * Returns the live list, not a copy; it grows while the parse runs.
	 */
	public ArrayList<AoDeviceDscFile> getFiles() {
		return mFiles;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mTempVal = "";
		if (qName.equalsIgnoreCase("File")) {
			mFile = new AoDeviceDscFile();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		mTempVal += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Skips end tags met with no open File, such as FileList's own end tag.
		if (mFile == null) return;
		String v = mTempVal.trim();
		if (qName.equalsIgnoreCase("File")) {
			// A file is added only at its end tag, so a File cut short by a parse error never
			// reaches the list.
			mFiles.add(mFile);
			mFile = null;
		} else if (qName.equalsIgnoreCase("Name")) {
			mFile.setFileName(v);
		} else if (qName.equalsIgnoreCase("FPath")) {
			mFile.setFullPath(v);
		} else if (qName.equalsIgnoreCase("Index")) {
			// Index, Size and Duration must be decimal long text. Anything else throws
			// NumberFormatException and stops the whole list.
			mFile.setFileDCFIndex(Long.parseLong(v));
		} else if (qName.equalsIgnoreCase("Time")) {
			// Kept as the tag's text exactly as listed; it is not parsed into a time.
			mFile.setTimeInterval(v);
		} else if (qName.equalsIgnoreCase("Size")) {
			mFile.setFileSize(Long.parseLong(v));
		} else if (qName.equalsIgnoreCase("Duration")) {
			mFile.setMovieDuration(Long.parseLong(v));
		} else if (qName.equalsIgnoreCase("Thm")) {
			mFile.setDownloadPathThm(v);
		} else if (qName.equalsIgnoreCase("Scn")) {
			mFile.setDownloadPathScn(v);
		}
	}
}
