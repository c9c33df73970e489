package com.ao.sdk.AoCommon_device;

import android.util.Log;

import com.ao.sdk.AoDeviceDscFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Contains methods for parsing a XML files using a SAX parser and AoSAXXMLFileListHandler
 * @see AoSAXXMLFileListHandler
 */
public class AoSAXXMLFileListParser {

	// Resolves every external entity to empty content so parsed XML cannot pull in outside resources.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * This method upon receiving an InputStream, creates an SAXParserFactory object,
	 * then creates a SAXParser from that factory.
	 * It then creates an instance of the AoSAXXMLFileListHandler class to help populate
	 * the SAXParser, parse the InputSource, and return the files ArrayList with the list
	 * of parsed files.
	 *
	 * @param	instream the XML to parse
	 * @return  the list of parsed AoDeviceDscFiles, or null if parsing failed
	 */
	public static ArrayList<AoDeviceDscFile> parse(InputStream instream)
	{
		// Stays null when parsing fails, so callers must handle a null result.
		ArrayList<AoDeviceDscFile> files = null;
		try{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// The resolver must be set before parse() so any external entity in the document is
			// fetched through it.
			xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			AoSAXXMLFileListHandler aoSAXXMLHandler = new AoSAXXMLFileListHandler();     
			xmlreader.setContentHandler(aoSAXXMLHandler);
			InputSource inputSource =  new InputSource(instream);
			xmlreader.parse(inputSource);
			
			// The list is taken only after parse() returns, so a document that fails midway yields
			// null, never a partial list.
			files = aoSAXXMLHandler.getFiles();
		} catch (Exception e) {
			Log.d("XML","SAXXMLParser: parse() failed" + e);
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * This method opens the file at the given path, creates an SAXParserFactory object,
	 * then creates a SAXParser from that factory.
	 * It then creates an instance of the AoSAXXMLFileListHandler class to help populate
	 * the SAXParser, parse the InputSource, and return the files ArrayList with the list
	 * of parsed files.
	 *
	 * @param	dscFilePath path of the XML file to parse
	 * @return  the list of parsed AoDeviceDscFiles, or null if parsing failed
	 */
	public static ArrayList<AoDeviceDscFile> parse(String dscFilePath)
	{
		// If the file cannot be opened, instream stays null and is still handed to the parser
		// below; this method then returns null instead of throwing.
		InputStream instream = null;
		File xmlFile = new File(dscFilePath);
		try {
			instream = new FileInputStream(xmlFile);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		
		ArrayList<AoDeviceDscFile> files = null;
		try{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			AoSAXXMLFileListHandler aoSAXXMLHandler = new AoSAXXMLFileListHandler();     
			xmlreader.setContentHandler(aoSAXXMLHandler);
			InputSource inputSource =  new InputSource(instream);
			xmlreader.parse(inputSource);
			
			// Assigned only after a complete parse, so a failed parse returns null.
			files = aoSAXXMLHandler.getFiles();
		} catch (Exception e) {
			Log.d("XML","SAXXMLParser: parse() failed" + e);
			e.printStackTrace();
		}
		try { if (instream != null) instream.close(); } catch (IOException e) { e.printStackTrace(); }
		return files;
	}
	
	/**
	 * Returns the duration found by AoVDXMLHandler, or 0 when parsing fails or no duration element
	 * is present.
	 */
	public static int parseVDXML(InputStream instream)
	{
		int videoDuration = 0;
		try{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			AoVDXMLHandler aoVDXMLHandler = new AoVDXMLHandler();     
			xmlreader.setContentHandler(aoVDXMLHandler);
			InputSource inputSource =  new InputSource(instream);
			xmlreader.parse(inputSource);
			
			videoDuration = aoVDXMLHandler.getVideoDuration();
		} catch (Exception e) {
			Log.d("XML","SAXXMLParser: parse() failed "+ e);
			e.printStackTrace();
		}
		return videoDuration;
	}
	
	/**
	 * Writes the parsed details onto the caller's object in place. If the parse fails, the object
	 * is left unchanged.
	 */
	public static void parseDetailInfoXML(InputStream instream, AoDeviceDscFile file)
	{
		try{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			AoSAXXMLDetailInfoHandler aoSAXXMLDetailInfoHandler = new AoSAXXMLDetailInfoHandler();     
			xmlreader.setContentHandler(aoSAXXMLDetailInfoHandler);
			InputSource inputSource =  new InputSource(instream);
			xmlreader.parse(inputSource);
			// The parsed movie duration is divided by 1000 with whole-number truncation, so 125400
			// becomes 125.
			file.setMovieDuration(aoSAXXMLDetailInfoHandler.getFile().getMovieDuration()/1000L);
			file.setIsTimeLapseFile(aoSAXXMLDetailInfoHandler.getFile().getIsTimeLapseFile());
			file.setFileUnfoldType(aoSAXXMLDetailInfoHandler.getFile().getFileUnfoldType());
			file.setViewMode(aoSAXXMLDetailInfoHandler.getFile().getViewMode());
			file.setFileSize(aoSAXXMLDetailInfoHandler.getFile().getFileSize());
			file.setHasAudio(aoSAXXMLDetailInfoHandler.getFile().getHasAudio());
		} catch (Exception e) {
			Log.d("XML","SAXXMLParser: parse() failed "+ e);
			e.printStackTrace();
		}
		
	}

	/**
	 * Reuses the detail-info handler and returns only its calibration array, or null when parsing
	 * fails.
	 */
	public static float[] parseCalibDataInfo(InputStream instream)
	{
		float[] calibData = null;
		try{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			AoSAXXMLDetailInfoHandler aoSAXXMLDetailInfoHandler = new AoSAXXMLDetailInfoHandler();
			xmlreader.setContentHandler(aoSAXXMLDetailInfoHandler);
			InputSource inputSource =  new InputSource(instream);
			xmlreader.parse(inputSource);
			calibData = aoSAXXMLDetailInfoHandler.getCalibData();
		} catch (Exception e) {
			Log.d("XML","SAXXMLParser: calibDataInfo parse() failed "+ e);
			e.printStackTrace();
		}
		return calibData;

	}




}
