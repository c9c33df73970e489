package com.ao.sdk.nt9660x_device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Socket;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SocketClientThreadNVT extends Thread {
	private static final String LOG_TAG = "Client socket";

	private WifiCommNVT m_wifiThread;
	private boolean TCPActived = false;
	private boolean TCP_Stopping = false;
	private Socket TCPsocket; // just only one client
	private InputStream input;

	public cClientThreadHandler clientThreadHandler = new cClientThreadHandler();

	public SocketClientThreadNVT(WifiCommNVT thread) {
		m_wifiThread = thread;
		TCP_Stopping = false;
	}

	public class cClientThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}//End public void handleMessage
	}//End public class cClientThreadHandler extends Handler {

	public void run() {
		// wait for event to happen before TCP tx is called
		Log.d(LOG_TAG, "Client socket starting......");
		// This waits until EnableTCP sets TCPActived. The flag is checked before waiting, so a
		// call to EnableTCP made before run starts is not lost. The loop also absorbs spurious
		// wakeups.
		synchronized (this) {
			while (TCPActived == false) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}// End while (TCPActived == false) {
		}// End synchronized (this) {

		// establish TCP connection
		int retry = 0;
		// At most four connection attempts to port 3333 are made, 100 ms apart. When retry reaches
		// 4, the socket is closed and failure 16386 is reported, unless TcpStop caused the
		// failure.
		while (true) {
			try {
				TCPsocket = new Socket(
						m_wifiThread.targetDevice.mServerAddr, 3333);
				Log.i(LOG_TAG, "TCP socket connected!");
				break;
			} catch (IOException e) {
				Log.e(LOG_TAG, "Connecting failed => " + e.toString());   
				if ((++retry) > 3) {
					ClientCloseSocket();
					if(TCP_Stopping == false)
					{
						// TCP socket failed
						m_wifiThread.ServerConnection(16386);
					}
					return;
				} else {
					try {
						sleep(100);
					} catch (InterruptedException eThread) {
						Log.e(LOG_TAG, "Connecting sleep failed => "+ e.toString());				
					}
				}
			}
		}

		try {
			input = TCPsocket.getInputStream();
		} catch (IOException e) {		
			Log.e(LOG_TAG, "Input stream get failed => " + e.toString());
			ClientCloseSocket();
			// TCP socket failed
			m_wifiThread.ServerConnection(16386);		
			return;
		}

		// TCP socket connected
		m_wifiThread.ServerConnection(16384);

		// receive callback function with XML format
		XMLReader xmlR;
		try {
			xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xmlR.setContentHandler(new AoSAXXMLHandler_Notify());
			// never load external entities
			xmlR.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		} catch (Exception e) {
			Log.d("XML", "SAXXMLParser: parser create failed" + e);
			e.printStackTrace();
			return;
		}
		
		// The loop ends when TcpStop closes the socket, when the remote side ends the stream, or
		// when a read fails. Text collected so far is kept across reads until a message is complete.
		String strBuf = "";
		while (TCPsocket.isClosed() == false) {
			byte[] buf = new byte[4096];
			int len = 0;
			InputSource ipSrc = new InputSource();

			// 1. Receive data from TCP socket
			try {
				// A read failure (for example a reset connection) ends the loop like a closed stream.
				len = input.read(buf, 0, buf.length);
			} catch (IOException e) {
				e.printStackTrace();
				len = -1;
			}

			// remote side closed the stream, or the read failed
			if (len < 0) {
				ClientCloseSocket();
				break;
			}

			// 2. Parse callback with XML
			for (int i=0; i<len; i++)
			{
				// edit the later xml with start identification.
				if(buf[i] != 0)
				{
					// Each byte becomes one char, so only single-byte text arrives as sent. Zero
					// bytes are dropped before this point.
					strBuf = String.format("%s%s", strBuf, Character.toString((char)buf[i])) ;
					// A message is parsed once the collected text is longer than 90 chars and ends
					// with </Function>. Shorter text keeps accumulating.
					if(strBuf.length() > 90 && strBuf.endsWith("</Function>"))
					{
						ipSrc.setCharacterStream(new StringReader(strBuf.trim()));

						try {
							xmlR.parse(ipSrc);
						} catch (SAXException e) {
							Log.d("XML", "SAXXMLParser: parse() failed" + e);
							e.printStackTrace();
						} catch (IOException e) {
							Log.d("XML", "SAXXMLParser: parse() failed" + e);
							e.printStackTrace();
						}
						strBuf = "";
					}
				}
			}
		}

		Log.d(LOG_TAG, "TCP RX thread completed !");
		// 16385 is reported only for a disconnect that TcpStop did not request.
		if (TCPsocket.isClosed()) {
			if(TCP_Stopping == false)
			{
				// TCP disconnected
				m_wifiThread.ServerConnection(16385);
			}
			Log.d(LOG_TAG, "TCPSocket disconnected by RX !");
		}

		return;
	}

	public void EnableTCP() {
		// The flag is set before notify, so the waiting loop in run sees it as soon as it wakes.
		TCPActived = true;
		synchronized (this) {
			notify();
		}
	}

	class AoSAXXMLHandler_Notify extends DefaultHandler
	{
		private String mTempVal;
		
		private int cmdID;
		private int statusID;
		
		public AoSAXXMLHandler_Notify()
		{
			/* no ops */
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
		{			
			mTempVal = "";  // reset when meet "<..."
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			mTempVal = mTempVal + new String(ch, start, length);
            
		}
		
	    @Override
	    public void endElement(String uri, String localName, String qName) throws SAXException 
	    {		                        
            if (qName.equalsIgnoreCase("cmd"))
            {
                 // cmd must come before status in a message, because StatusNotify is sent the last
                 // cmd value seen.
                 cmdID = Integer.parseInt(mTempVal);
                 mTempVal = "";   // clear after convert
            }
            else if (qName.equalsIgnoreCase("status"))
            {
                statusID = Integer.parseInt(mTempVal);
                m_wifiThread.StatusNotify(cmdID, statusID);
                mTempVal = "";   // clear after convert
            }
            else if (qName.equalsIgnoreCase("function"))
            {                            
                mTempVal = "";   // clear after convert
            }
	    }
	}

	/**
	 * Returns false only when close throws. A null socket counts as success.
	 */
	public boolean ClientCloseSocket() {
		try {
			if (TCPsocket != null)
				TCPsocket.close();

		} catch (Exception ex) {
			Log.d(LOG_TAG, "Client socket close failed !");
			return false;
		}

		return true;
	}

	public void TcpReset() {

		// After this, m_wifiThread is null, so this object can no longer report connection state
		// or status.
		TCPsocket = null;
		TCP_Stopping = false;
		clientThreadHandler = null;
		m_wifiThread = null;
		
		Log.d(LOG_TAG, "TCP reset completed !");
	}


	public void TcpStop() {
		TCP_Stopping = true;
		ClientCloseSocket();//make than exception can to know close
		Log.d(LOG_TAG, "TCP socket thread completed !");
	}
	
	
}
