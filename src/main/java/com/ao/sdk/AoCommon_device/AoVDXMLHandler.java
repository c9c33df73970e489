package com.ao.sdk.AoCommon_device;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class AoVDXMLHandler extends DefaultHandler {
	public AoVDXMLHandler(){
	}
	private String mTempVal;
	private String mStrData;
	
	public int getVideoDuration() {
		return VideoDuration;
	}
	private int VideoDuration;
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// reset
		mTempVal = "";
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 * This method appends the element's text to mTempVal.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException 
	{
		// SAX may deliver one element's text in several chunks, so each chunk is appended;
		// startElement clears the text.
		mTempVal += new String(ch, start, length);
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Cmd and Status elements are matched here so that they never change VideoDuration.
		if(qName.equalsIgnoreCase("Cmd") ||qName.equalsIgnoreCase("Status")){}
		else if(qName.equalsIgnoreCase("String")){
			mStrData = mTempVal;
			int indStart = mStrData.indexOf("Length:");
			int indEnd = mStrData.indexOf("sec");
			// Takes the text between "Length:" and "sec". For example, "Length: 42 sec" and
			// "Length: 42sec" give " 42 " and " 42", which are trimmed to 42. If either marker is
			// missing, the parse fails and parseVDXML returns 0.
			String tempStr = mStrData.substring(indStart + "Length:".length(), indEnd);
			tempStr = tempStr.trim();
			VideoDuration = Integer.parseInt(tempStr);
		}else if(qName.equalsIgnoreCase("duration")){
			// The integer value is divided by 1000 with truncation, so 90500 becomes 90.
			VideoDuration = Integer.parseInt(mTempVal);
			VideoDuration /= 1000;
		}
	}
}
