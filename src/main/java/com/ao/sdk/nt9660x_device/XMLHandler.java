/*
 * Turns one XML reply from the camera into fields of a CameraResponse, driven by a SAX parser that
 * calls startElement, characters and endElement in document order. startElement clears a text
 * buffer, characters appends to it, and endElement reads the finished text. The first element to
 * close moves the handler from its setup branch to its per-command branch: it copies the command
 * number given to the constructor into the working field and seeds or clears the lists for that
 * command. Every later closing tag is matched by name within that command's case and parsed into
 * mCamAck, with list entries built across several tags in holder objects.
 */
package com.ao.sdk.nt9660x_device;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance serves one parse: iCmd only moves from 0 to the sent command and is never set back,
 * so a second document fed to the same handler would skip the setup branch.
 */
public class XMLHandler extends DefaultHandler
{
    private String LOG_TAG = "saxhandler";
    /**
     * Result object supplied by the caller and filled in place.
     */
    private CameraResponse mCamAck;
    /**
     * Holders for list entries that are assembled across several closing tags; the constructor
     * creates them so the setup branch can write into them before any entry tag has closed.
     */
    private CameraResponse.cCmdStatus mCmdStatus;
    private CameraResponse.cMovieSize mMovieSize;
    private CameraResponse.cMenu mMenu;
    private CameraResponse.cMenu.cOption mOption;
    /**
     * Text of the element now open, possibly gathered over several characters callbacks.
     */
    private String mTempVal;
    /**
     * Working command number: 0 means no element has closed yet, and endElement then copies
     * CmdBeSent here.
     */
    private int iCmd = 0;
    private int CmdBeSent = 0;   //The Last Cmd be sent

    /**
     * The iCmd parameter shadows the field of the same name, so the value lands in CmdBeSent and
     * the field stays 0 until the first endElement.
     */
    public XMLHandler(int iCmd, CameraResponse camAck)
    {
        mCamAck = camAck;

        mCmdStatus = new CameraResponse.cCmdStatus();
        mMovieSize = new CameraResponse.cMovieSize();
        mMenu = new CameraResponse.cMenu();
        mOption = new CameraResponse.cMenu.cOption();

        CmdBeSent = iCmd;
    }

    /**
     * Returns the same reference passed to the constructor, so its contents are complete only
     * after the parser has finished.
     */
    public CameraResponse getResponse() {
        return mCamAck;
    }

    /**
     * The buffer is not cleared in endElement, so text after a child's closing tag, such as
     * indentation, is appended to that child's text and is what the parent's closing tag sees.
     */
    @Override
    public void startElement(String uri, String localName, String qName, 
                Attributes attributes) throws SAXException {
        
        // reset
        mTempVal = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text node over several calls, so chunks are concatenated rather than
        // replaced.
        mTempVal = mTempVal + new String(ch, start, length);
    }

    /**
     * Handles each closing tag with the text gathered since the last opening tag. Integer.parseInt
     * and Long.parseLong throw NumberFormatException on text that is not a plain decimal number,
     * surrounding whitespace included; that exception escapes the parse and leaves mCamAck partly
     * filled.
     */
    @Override
    public void endElement(String uri, String localName, String qName) 
                    throws SAXException 
    {
        // Non-zero means the first element has already closed and set iCmd.
        if (iCmd > 0)
        {
            switch (iCmd)
            {
                // Integer.parseInt runs before Long.parseLong here and in cases 1003 and 2009, so
                // a value beyond the int range throws before the long field is assigned.
                case 2016:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    } else if (qName.equalsIgnoreCase("Value")) {
                        Log.i(LOG_TAG, "Value:"+mTempVal);
                        mCamAck.mValue = Integer.parseInt(mTempVal);
                        mCamAck.mRecordingTime = Long.parseLong(mTempVal);
                    }
                    break;
                // Status goes both to the overall status and to mCapture; the other tags fill only
                // the capture record or the free picture count.
                case 1001:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                        mCamAck.mCapture.mStatus = Integer.parseInt(mTempVal);
                    } else if (qName.equalsIgnoreCase("Name")) {
                        Log.i(LOG_TAG, "Name:"+mTempVal);
                        mCamAck.mCapture.mName = mTempVal;
                    } else if (qName.equalsIgnoreCase("FPATH")) {
                        Log.i(LOG_TAG, "FPATH:"+mTempVal);
                        mCamAck.mCapture.mFPath = mTempVal;
                    } else if (qName.equalsIgnoreCase("FREEPICNUM")) {
                        Log.i(LOG_TAG, "FREEPICNUM:"+mTempVal);
                        mCamAck.mFreePicNum = Integer.parseInt(mTempVal);
                    }
                        break;  
                case 1003:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    } else if (qName.equalsIgnoreCase("Value")) {
                        Log.i(LOG_TAG, "Value:"+mTempVal);
                        mCamAck.mValue = Integer.parseInt(mTempVal);
                        mCamAck.mFreePicNum = Long.parseLong(mTempVal);
                    }
                    break;
                case 2009:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    } else if (qName.equalsIgnoreCase("Value")) {
                        Log.i(LOG_TAG, "Value:"+mTempVal);
                        mCamAck.mValue = Integer.parseInt(mTempVal);
                        mCamAck.mMaxRecordTime= Long.parseLong(mTempVal);
                    }
                    break; 
                case 3024:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    } else if (qName.equalsIgnoreCase("Value")) {
                        Log.i(LOG_TAG, "Value:"+mTempVal);
                        mCamAck.mValue = Integer.parseInt(mTempVal);
                        mCamAck.mSDCardStatus = Integer.parseInt(mTempVal);
                    }
                    break;        
                case 3017:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    } else if (qName.equalsIgnoreCase("Value")) {
                        Log.i(LOG_TAG, "Value:"+mTempVal);
                        // The long is narrowed to int for mValue, keeping its low 32 bits, while
                        // mDiskFreeSpace keeps the full number; for 5000000000, mValue becomes
                        // 705032704.
                        mCamAck.mValue = (int) Long.parseLong(mTempVal);
                        mCamAck.mDiskFreeSpace = Long.parseLong(mTempVal);
                    }
                    break;      
                case 3019:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    } else if (qName.equalsIgnoreCase("Value")) {
                        Log.i(LOG_TAG, "Value:"+mTempVal);
                        mCamAck.mValue = Integer.parseInt(mTempVal);
                        mCamAck.mBatteryLevel = Integer.parseInt(mTempVal);
                    }
                    break; 
                // Later tags are ignored; the setup branch has already set mStatus to 0 for this
                // command.
                case 3015:
                    break;   
                // Each Cmd tag appends one supported command number after the one the setup branch
                // took from the first closed element.
                case 3002:
                    if (qName.equalsIgnoreCase("Cmd")) {
                        Log.i(LOG_TAG, "Cmd:"+mTempVal);
                        mCamAck.mSupportCmdList.add(Integer.parseInt(mTempVal));
                    }
                    break;
                case 3012:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    } 
                    else if (qName.equalsIgnoreCase("String")) {
                        Log.i(LOG_TAG, "String:"+mTempVal);
                        mCamAck.mStr = mTempVal;
                        mCamAck.mFWVersion = mTempVal;
                    }
                    break ;
                // Tags other than Status and String fill mUpdateFWInfo without logging, and
                // CheckValue must parse as an int.
                case 3025:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    }
                    else if(qName.equalsIgnoreCase("String")) {
                        Log.i(LOG_TAG, "String:"+mTempVal);
                        mCamAck.mStr = mTempVal;
                        mCamAck.mUpdateFWInfo.mDownloadUrl = mTempVal;
                    }
                    else if(qName.equalsIgnoreCase("FilePath")) {
                        mCamAck.mUpdateFWInfo.mFilePath = mTempVal;
                    }
                    else if(qName.equalsIgnoreCase("Version")){
                        mCamAck.mUpdateFWInfo.mVersion = mTempVal;
                    }
                    else if(qName.equalsIgnoreCase("CheckMethord")) {
                        mCamAck.mUpdateFWInfo.mCheckMethod = mTempVal;
                    }
                    else if(qName.equalsIgnoreCase("CheckValue")){
                        mCamAck.mUpdateFWInfo.mCheckValue = Integer.parseInt(mTempVal);
                    }
                    break;
                case 3026:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    }
                    else if(qName.equalsIgnoreCase("String")) {
                        Log.i(LOG_TAG, "String:"+mTempVal);
                        mCamAck.mStr = mTempVal;
                        mCamAck.mUpdateFWPath = mTempVal;
                    }
                    break;
                
                case 4005:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    }
                    else if(qName.equalsIgnoreCase("String")) {
                        Log.i(LOG_TAG, "String:"+mTempVal);
                        mCamAck.mStr = mTempVal;
                        mCamAck.mMovieInfo = mTempVal;
                    }
                    break;
                    
                // A Cmd tag starts a new entry and the Status after it completes and appends it,
                // so each pair must come in that order; a Status before any Cmd completes the
                // holder the constructor made.
                case 3014:
                    if (qName.equalsIgnoreCase("Cmd")) {
                        Log.i(LOG_TAG, "Cmd:"+mTempVal);
                        mCmdStatus = new CameraResponse.cCmdStatus();
                        mCmdStatus.mCmd = Integer.parseInt(mTempVal);
                    }
                    else if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCmdStatus.mStatus = Integer.parseInt(mTempVal);
                        mCamAck.mCmdStatusList.add(mCmdStatus);
                    }
                    break;  
                    
                // Name starts a new entry and Type appends it, so Type must close last in each
                // entry; Index, Size and FrameRate in between fill the current holder.
                case 3030:
                    if (qName.equalsIgnoreCase("Name")) {
                        Log.i(LOG_TAG, "Name:"+mTempVal);
                        mMovieSize = new CameraResponse.cMovieSize();
                        mMovieSize.Name = mTempVal;
                    } else if(qName.equalsIgnoreCase("Index"))
                    {
                        Log.i(LOG_TAG, "Index:"+mTempVal);
                        mMovieSize.Index = Integer.parseInt(mTempVal);              
                    }
                    else if(qName.equalsIgnoreCase("Size"))
                    {
                        Log.i(LOG_TAG, "Size:"+mTempVal);
                        mMovieSize.Size = mTempVal;         
                    }
                    else if(qName.equalsIgnoreCase("FrameRate"))
                    {
                        Log.i(LOG_TAG, "FrameRate:"+mTempVal);
                        mMovieSize.FrameRate = Integer.parseInt(mTempVal);           
                    }
                    else if(qName.equalsIgnoreCase("Type"))
                    {
                        Log.i(LOG_TAG, "Type:"+mTempVal);
                        mMovieSize.Type = Integer.parseInt(mTempVal);
                        mCamAck.mMovieSize.add(mMovieSize);
                    }
                    break;
                    
                // Only the pass phrase is read here, and its value is kept out of the log; the
                // SSID came from the first closed element in the setup branch.
                case 3029:
                    if (qName.equalsIgnoreCase("PASSPHRASE")) {
                        Log.i(LOG_TAG, " PASSPHRASE received");
                        mCamAck.mSSID.PassPhrase = mTempVal;
                    }
                    break;
                    
                // Each Cmd tag first appends the menu built so far and then starts a new one, so a
                // menu is stored when the next Cmd closes or when CHK closes. The first append
                // stores the constructor's menu, whose mCmd the setup branch set. Index starts an
                // option and Id attaches it to the current menu.
                case 3031:
                    if (qName.equalsIgnoreCase("Cmd")) {
                        mCamAck.mMenu.add(mMenu);
                        Log.i(LOG_TAG, "Cmd:"+mTempVal);
                        mMenu = new CameraResponse.cMenu();                     
                        mMenu.mCmd = Integer.parseInt(mTempVal);
                    }
                    else if(qName.equalsIgnoreCase("Name"))
                    {
                        Log.i(LOG_TAG, "Name:"+mTempVal);
                        mMenu.mName = mTempVal;

                    }
                    else if(qName.equalsIgnoreCase("Index"))
                    {
                        Log.i(LOG_TAG, "Index:"+mTempVal);
                        mOption = new CameraResponse.cMenu.cOption();                                   
                        mOption.mIndex = Integer.parseInt(mTempVal);            
                    }
                    else if(qName.equalsIgnoreCase("Id"))
                    {
                        Log.i(LOG_TAG, "Id:"+mTempVal);
                        mOption.mId = mTempVal;                 
                        mMenu.mOption.add(mOption);
                    }
                    else if(qName.equalsIgnoreCase("CHK"))
                    {
                        mCamAck.mMenu.add(mMenu);
                    }
                    break;
                    
                // For any other command only the Status tag is read.
                default:
                    if (qName.equalsIgnoreCase("Status")) {
                        Log.i(LOG_TAG, "Status:"+mTempVal);
                        mCamAck.mStatus = Integer.parseInt(mTempVal);
                    }
                    break;
            }
            
        }
        else 
        {
            //this is the "Last_Cmd_Be_Send" node.
            iCmd = CmdBeSent;
            // Set once here, before any field tag of the reply is read.
            mCamAck.mCmd=iCmd;
            // Setup for some commands uses the text of this first closed element, parsing or
            // storing it, and first empties the matching list so entries left in a reused
            // CameraResponse do not remain.
            switch (iCmd)
            {
                case 3019:
                    mCamAck.mCmd=iCmd;
                    break;   
                case 3012:
                    mCamAck.mCmd=iCmd;
                    break;   
                case 3015:
                    // Command 3015 reads no later tags, so its status is fixed at 0 here.
                    mCamAck.mStatus=0;
                    break;
                case 3002:
                    mCamAck.mSupportCmdList.clear();
                    // An empty or non-numeric first element makes this parseInt throw, and the
                    // same holds for cases 3031 and 3014.
                    mCamAck.mSupportCmdList.add(Integer.parseInt(mTempVal));
                    break;
                case 3029:
                    Log.i(LOG_TAG, "SSID:"+mTempVal);
                    mCamAck.mSSID.SSID = mTempVal;
                    break;
                case 3030:
                    mCamAck.mMovieSize.clear();
                    // This name goes into the constructor's holder, which the first Name tag
                    // replaces with a new one, so the value is never added to the list.
                    mMovieSize.Name = mTempVal;
                    break;
                case 3031:
                    mCamAck.mMenu.clear();                                     
                    // This holder is the one appended when the first Cmd tag closes.
                    mMenu.mCmd = Integer.parseInt(mTempVal);
                    break;
                    
                case 3014:
                    mCamAck.mCmdStatusList.clear();                                  
                    // This holder is only added if a Status tag closes before the first Cmd tag.
                    mCmdStatus.mCmd = Integer.parseInt(mTempVal);
                    break;
                    
                default:
                    break;
            }
        }
    }
    
    /**
     * Resets the given object, which need not be mCamAck, to zero, empty strings and empty lists.
     * Fields it does not name, such as mUpdateFWInfo.mDownloadUrl, mFWVersion, mBatteryLevel and
     * mDiskFreeSpace, keep their values.
     */
    protected void ClearCameraResponse(CameraResponse CamAck)
    {
        CamAck.mCmd = 0;
        CamAck.mStatus = 0;  
        CamAck.mValue = 0;  
        CamAck.mStr = "";
        
        CamAck.mCmdStatusList.clear();
        CamAck.mSupportCmdList.clear();
        
        // The capture record is reset field by field, so the same mCapture object stays in place.
        CamAck.mCapture.mCmd = 0;
        CamAck.mCapture.mFPath = "";
        CamAck.mCapture.mName = "";
        CamAck.mCapture.mStatus = 0;
        
        CamAck.mFileList.clear();
        
        CamAck.mUpdateFWInfo.mCheckMethod = "";
        CamAck.mUpdateFWInfo.mCheckValue = 0;
        CamAck.mUpdateFWInfo.mFilePath = "";
        CamAck.mUpdateFWInfo.mVersion = "";
        
        CamAck.mMovieSize.clear();
        CamAck.mSSID.PassPhrase = "";
        CamAck.mSSID.SSID = "";
        
        CamAck.mMenu.clear();  

        // endElement never writes this map, but it is cleared along with the rest.
        CamAck.mDeviceParaInfoMap.clear();
    }


}
