/*
 * Discovers devices on the local network by broadcasting a query datagram to a server port and
 * listening for replies on a client port. run binds the socket, then starts a transmit thread and
 * a receive thread that share the socket, the packets and the volatile flags UdpActive (keep
 * running) and UDPdone (pause). The transmit thread sends at most 3 queries per round, and a
 * once-per-second timer opens a new round. The receive thread hands replies starting with
 * "AOFREPLY" to the registered callback. EnableBraodcast, DisableBraodcast and BroadcastStop
 * resume, pause and end the threads.
 */
package com.ao.sdk.AoCommon_device;

import android.os.Build;
import android.os.Handler;

import com.ao.sdk.BroadcastCallback;
import com.ao.sdk.Dbug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class BroadcastCommon extends Thread
{	
	private static final String	LOG_TAG						= "Common_Broadcast";
	private static final int UDPServerPort			= 5175;			//for UDP
	private static final int UDPClientPort			= 5176;			//for UDP	
	/**
	 * When true, both worker threads park in wait() until they are notified; it is set by
	 * DisableBraodcast, or by a reply when BraodcastAlways is false.
	 */
	private volatile boolean UDPdone				= false;
	private DatagramSocket UDPsocket;
	private DatagramPacket outpacket, inpacket;
	private UDPClientTxThread txThread = null;
	private UDPClientRxThread rxThread = null;
	/**
	 * Main run flag for the bind loop and both worker threads; once it is false they exit, and
	 * only EnableBraodcast sets it true again.
	 */
	private volatile boolean UdpActive = true;
	private Timer mTimer = new Timer();
	/**
	 * Sends in the current round; the transmit thread stops sending at 3 and the timer resets it
	 * to 0 each second, giving at most 3 queries per second.
	 */
	private int UDPSend_Count = 0;
	private int UDPSend_Count122 = 0;
	private int UDPSend_Time_Lapse = 0;
	/**
	 * Timer ticks allowed before the timer cancels itself, applied only when
	 * EnableBroadcastTimeout is set.
	 */
	private int UDPSend_Time_Max = 120; //120 sec	
	private boolean EnableBroadcastTimeout = true;
	private boolean BraodcastAlways = true;
	private String type = "1";
	private boolean bAPEnable = false;
	/**
	 * Query payload built once per instance from the device model and type, e.g.
	 * "AOFQUERY:<model>,1".
	 */
	private String data = "AOFQUERY" + ":" + Build.MODEL+ "," + type;
	private byte[]	buf				= new byte[256];
	private InetAddress broadcastAddr = null;
	private BroadcastCallback.IBraodcastCallback mCallback = null;
	private Handler parentHandler;	
	
	/**
	 * The address is the broadcast target; b_APEnable selects the mode that CreateUDPsocket
	 * applies.
	 */
	public BroadcastCommon(InetAddress bc_Addr, boolean b_APEnable)
	{
		bAPEnable = b_APEnable;
		broadcastAddr = bc_Addr;
	}	
	
	/**
	 * Binds the client port, retrying every 100 ms and giving up after the 16th failure, then
	 * enables broadcast and builds both packets; returns false on any failure or if BroadcastStop
	 * cleared UdpActive meanwhile.
	 */
	public boolean CreateUDPsocket()
	{
		// In AP mode broadcasting never times out and keeps going after a reply; otherwise the
		// timer stops after 120 ticks and the first reply pauses the threads.
		if(bAPEnable){ EnableBroadcastTimeout = false; BraodcastAlways = true; }
		else { EnableBroadcastTimeout = true; BraodcastAlways = false; }
		
		// Started before binding, so the timer is already running even if the bind later fails.
		CreateTimer();
		
		int bindAttempts = 0;
		Dbug.d(LOG_TAG, "starting common device broadcast connection !");

		while(UdpActive)
		{
			try
			{
				UDPsocket = new DatagramSocket(UDPClientPort);
				UDPsocket.setReuseAddress(true);
				// The 500 ms receive timeout lets the receive thread wake regularly to recheck
				// UdpActive and UDPdone.
				UDPsocket.setSoTimeout(500);
				try {Thread.sleep(300);}catch(InterruptedException e){e.printStackTrace();}
				Dbug.d(LOG_TAG, "UDP socket connected !");
				break;
			}
			catch(SocketException e)
			{
				Dbug.e(LOG_TAG, "Could not connect UDP socket ! => " + e.toString());
				bindAttempts++;				
				if (bindAttempts > 15)//wait for 1.5 sec
				{
					UDPsocket = null;
					return false; //error
				}
				
				else{
					try {Thread.sleep(100);}catch(InterruptedException e1){Dbug.e(LOG_TAG, "UDP create sleep failed !");}
				}
			} // end of catch exception
		} // end of while
		
		
		if(UdpActive)
		{
			try
			{			
				UDPsocket.setReuseAddress(true);
			}
			catch(SocketException e)
			{
				Dbug.e(LOG_TAG, "Could not set reuse address !");
			}
			
			try
			{
				UDPsocket.setBroadcast(true);
			}
			catch(SocketException e)
			{
				Dbug.e(LOG_TAG, "Could not set UDP broadcasting !");
				return false; // error
			}

			Dbug.d(LOG_TAG, "Set broadcast Address = " + broadcastAddr.toString());

			// Every query reuses this one packet, so the payload stays fixed for the life of the
			// socket.
			outpacket = new DatagramPacket(data.getBytes(), data.length(), broadcastAddr, UDPServerPort);
			inpacket  = new DatagramPacket(buf, buf.length);
		}
		else
		{
			return false; // error
		}
		
		return true; // good
	}
	
	/**
	 * Returns right after starting the two workers, so this thread ends quickly while they keep
	 * using the socket.
	 */
	public void run()
	{
		if(!CreateUDPsocket())
		{
			return;
		}

		txThread = new BroadcastCommon.UDPClientTxThread();
		txThread.start();

		rxThread = new BroadcastCommon.UDPClientRxThread();
		rxThread.start();
	}
	/**
	 * Must follow a successful run, because it synchronizes on both thread objects to wake them.
	 */
	public void EnableBraodcast()
	{
		UDPdone = false;
		UdpActive = true;
		
		synchronized(txThread)
		{
			txThread.notify();
		}
		synchronized(rxThread)
		{
			rxThread.notify();
		}
	}
	
	/**
	 * Only pauses: each thread finishes its current step and then waits, and the socket stays
	 * open.
	 */
	public void DisableBraodcast()
	{
		UDPdone = true;		
	}	
	
	public void BroadcastStop()
	{
		// UDPdone is cleared so the threads leave their wait loops, see UdpActive false and exit;
		// the socket is closed only after each join, which waits up to 1 s per thread. The
		// counter timer ends here too.
		UdpActive = false;
		UDPdone = false;
		if (mTimer != null) mTimer.cancel();
		
		if(txThread != null)
		{
			synchronized(txThread)
			{
				txThread.notify();
				Dbug.d(LOG_TAG, "Notify TX !");
			}
			try
			{
				txThread.join(1000);
			} catch (InterruptedException e)
			{
				Dbug.d(LOG_TAG, "Could not stop UDP TX !");
				e.printStackTrace();
			}						
		}
		 
		if(rxThread != null)
		{
			synchronized(rxThread)
			{
				rxThread.notify();
				Dbug.d(LOG_TAG, "Notify RX !");
			}
			try
			{
				rxThread.join(1000);
			} catch (InterruptedException e)
			{
				Dbug.d(LOG_TAG, "Could not stop UDP RX !");
				e.printStackTrace();
			}
		}
		
		if(UDPsocket!= null && !UDPsocket.isClosed())
		{
			UDPsocket.close();
			UDPsocket = null;
			Dbug.d(LOG_TAG, "UDP socket closed !");
		}
	}	
	
	/**
	 * Sends the query every 100 ms while the round count is below 3; six send failures with no
	 * successful send between them close the shared socket and end this thread.
	 */
	public class UDPClientTxThread extends Thread
	{
		public void run()
		{
			int sendFailures = 0;  		

			while (UdpActive)
			{
				synchronized(this)
				{
					while( UDPdone)
					{
						try {wait();}catch(InterruptedException e){e.printStackTrace();}
					}
				}

				// Rechecked after waking, because BroadcastStop clears UDPdone and UdpActive
				// together to release the wait.
				if (UdpActive)
				{
					try
					{
						if( UDPSend_Count < 3)
						{
							UDPsocket.send(outpacket);
							UDPSend_Count +=1;
							sendFailures = 0;
						}
					}
					catch (IOException e)
					{
						Dbug.d(LOG_TAG, "Type 1 ! Could not send broadcast data ! " + e.toString());
						sendFailures++;
					
						if (sendFailures >= 6)
						{
							if(UDPsocket != null) UDPsocket.close();
							return;
						}
					}					
					try	{Thread.sleep(100);}
					catch (InterruptedException e)
					{
						Dbug.d(LOG_TAG, "UDP tx thread sleeping failed !");
						e.printStackTrace();
					}
					
				}
				else
				{
					Dbug.d(LOG_TAG, "UDP TX unactived !");  
					break;
				}  
			}	
			Dbug.d("LOG_TAG", "UDP TX thread completed !");
		}		
	} //end of class UDPClientTxThread	
  
	/**
	 * Receives into its own 128-byte buffer; a timeout only loops back to recheck the flags, while
	 * any other I/O error closes the shared socket and ends this thread.
	 */
	public class UDPClientRxThread extends Thread
	{
		final byte[]	inBuf	= new byte[128];
		String		inStr;
		int			dataCount;

		public void run()
		{
			// Points the shared incoming packet at the 128-byte buffer, so longer datagrams are
			// truncated to 128 bytes.
			inpacket.setData(inBuf, 0, inBuf.length);

			while ( UdpActive)
			{
				synchronized(this)
				{
					while( UDPdone)
					{
						try {wait();}catch(InterruptedException e){e.printStackTrace();}
					}
				}

				if (UdpActive)
				{
					try
					{
						UDPsocket.receive(inpacket);
					}
					catch (SocketTimeoutException e)
					{
						// DO NOTHING
						continue;
					}
					catch (IOException e) //error
					{
						Dbug.e(LOG_TAG, "UDP client receive data  failed ! " + e.toString());
						if(UDPsocket != null) UDPsocket.close();
						return;
					}

					// Only this datagram's bytes are decoded, using the packet length; the buffer
					// is zeroed afterwards.
					inStr = new String(inBuf, 0, inpacket.getLength());
					Dbug.d(LOG_TAG, "UDP Server data received ! ->"+inStr);

					Arrays.fill(inBuf, (byte) 0);

					if (inStr.startsWith("AOFREPLY") && mCallback != null)
					{
						Dbug.d(LOG_TAG, "DSC AOFReply Received !!!!!!!!!!!!!!!!!!!");		
							// Outside AP mode the first reply pauses both threads until
							// EnableBraodcast is called.
							if ( !BraodcastAlways)
								UDPdone = true;
							// The specific model prefixes are tested before the generic case
							// (codes 2, 4, else 0). A reply with no callback registered is dropped.
							if (inStr.startsWith("AOFREPLY:DV138"))
							{
								mCallback.onDeviceDiscovered(2, inStr);
							}			
							else if (inStr.startsWith("AOFREPLY:DV139"))
							{
								mCallback.onDeviceDiscovered(4, inStr);
							}
							else
							{
								mCallback.onDeviceDiscovered(0, inStr);
							}
					}
				} // end of if
				else
				{
					Dbug.d(LOG_TAG, "UDP RX unactived !");
					break;
				}
			}
			Dbug.d("LOG_TAG", "UDP RX thread completed !");
		}
	}
	
	//reset the send counters every second; stop the timer after UDPSend_Time_Max seconds when EnableBroadcastTimeout is set
	private void CreateTimer()
	{
		// First runs after 100 ms, then every 1000 ms; with the timeout on, the 120th tick resets
		// the count and cancels the timer, so after at most 3 more queries no further ones go out.
		mTimer.schedule
		(
			new TimerTask()
			{
				public void run()
				{
					// The reset is skipped while paused, so a round that was in progress stays
					// counted.
					if( UDPSend_Count >= 3 && !UDPdone) //allow another round of 3 broadcasts
					{
						UDPSend_Count = 0;
					}

					if( UDPSend_Count122 >= 3 && !UDPdone) //allow another round of 3 broadcasts
					{
						UDPSend_Count122 = 0;
					}

					UDPSend_Time_Lapse++;		

					if( UDPSend_Time_Lapse >= UDPSend_Time_Max && EnableBroadcastTimeout)
					{
						mTimer.cancel(); 
						mTimer = null;
					}
				}                          
			}, 100, 1000 // start in 0.1 secs, and run this timer every 1 secs
		);	
	}
	
	/**
	 * The callback is invoked on the receive thread.
	 */
	public void RegisterBroadcastCallback(BroadcastCallback.IBraodcastCallback cb)
	{
		mCallback = cb;
	}
	
	public void UnRegisterBrodcastCallback()
	{
		mCallback = null;
	}	
}
