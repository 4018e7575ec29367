/*
 * Runs configuration sessions with a networked serial device over a TCP command channel on port
 * 5001. Each public entry point calls connectDevice first. connectDevice tries nioConnect
 * directly, then again after adding a route through each gateway from the system IP table, and on
 * success leaves the open channel in the static rwChl. All traffic then goes through
 * nioCmdProcess, which writes one "$XXX...\r\n" command and waits for a reply whose three-letter
 * code echoes it. Every session that connects begins with a $LOG login whose reply must be "OK",
 * optionally carrying a password turned into 16 hex characters by se_encipher. Every entry point
 * closes and nulls rwChl and calls the DosExec deletions for the device before returning, and
 * MgrMonitorProgress.cancelFlag is polled between steps.
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.AlreadyConnectedException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.ConnectionPendingException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.util.Iterator;

/**
 * TCP command process
 */
public class TcpCmd_NIO 
{
	/**
	 * The one connection shared by every method here. nioConnect stores the connected channel,
	 * nioCmdProcess reads and writes through it, and each public entry point nulls it before
	 * connecting and closes and nulls it when done, so only one device session is held at a time.
	 */
	private static SocketChannel rwChl = null;
	
	//return 
	//-1 time out or can not connect to device
	//0 success
	//-2 cancel
	//-3 read/write error
	//-4 password error
	//-5 response error
	/**
	 * login to device and get device information
	 * @param deviceIP  
	 * @param hostIP
	 * @param password old password 
	 * @param deviceSettings
	 * @return 0 success
	 */
	public static int loginToDevice(String deviceIP, String hostIP, String password, DeviceSettings deviceSettings)
	{		
		int hr;
				
		//connect to device
		rwChl = null;
		// Progress text for the caller's display; connecting can take several seconds for each
		// gateway tried.
		MgrMonitorProgress.set_Message("connect to device...");
		// connectDevice returns 0 only after nioConnect has set rwChl, so a -1 or -2 from
		// connecting becomes the result without any command being sent.
		hr = connectDevice(deviceIP, hostIP);
		if(hr == 0 && rwChl != null)
		{
			MgrMonitorProgress.set_Message("get device information...");
			// Any failure inside getDeviceInformation returns early, so deviceSettings may be left
			// partly filled; the channel is still closed below.
			hr = getDeviceInformation(password, deviceSettings);
		}
		
		// rwChl is non-null whenever a connection was made, whatever getDeviceInformation
		// returned, so the socket is closed on every path that opened it.
		if(rwChl != null)
		{
			try
			{
			    System.out.println("rwChl.close");
				rwChl.close();
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		
		System.out.println("loginToDevice: "+hr);
		// The route and IP-entry deletions for deviceIP run even when connecting failed, because
		// connectDevice may already have added routes through gateways before giving up.
		DosExec.routeDeleteIP(deviceIP);
		DosExec.IPentryDeleteIP(deviceIP);
	
		rwChl = null;
		return hr;
	}
		
	// return 0: Success
	//        -1: Connect time out
	//        -2: Canceled
	private static int connectDevice(String deviceIP, String hostIP)
	{
		// Stays -1 when gatewayCount is negative and the loop never runs.
		int hr = -1;
						
		// Holds at most 128 gateway addresses filled by GlobalFunc.getIPtab, whose return value is
		// used as the number of entries.
		String[] gatewayIPs = new String[128];
		int gatewayCount = GlobalFunc.getIPtab(gatewayIPs); //get ip table from system
		// Makes gatewayCount + 1 attempts: the first uses the existing routes, and after each
		// failure a route via the next gateway is added before retrying. With gatewayCount 2 the
		// order is: try, add a route via gatewayIPs[0], try, add a route via gatewayIPs[1], try,
		// then return the last result.
		for(int i=0;i<=gatewayCount;i++)
		{
		    System.out.println("connectDevice: "+i);
			hr = nioConnect(deviceIP);
			if(hr == 0)
				break;
				
			// Cancellation is checked only after a failed attempt, so a success is never turned
			// into -2. A -2 that nioConnect returned because of the flag is kept as -2 here as
			// well.
			if(MgrMonitorProgress.cancelFlag == 1)
			{
				hr = -2;
				break;
			}
			// The final attempt has no further gateway to add, which also keeps the index within
			// the gatewayCount entries.
			if(i < gatewayCount)
			{
				GlobalFunc.routerAdd(deviceIP, hostIP, gatewayIPs[i]);
			}
		}//for
			
		gatewayIPs = null;
		
		return hr;
	}
	
	/** 
     * @param dstHostIP destination host IP
     * @return 0 connected, -1 time out, -2 canceled
     */
	private static int nioConnect(String dstHostIP)
	{
        // Stays -1 unless a connection completes (0) or the cancel flag is seen (-2); any
        // exception below also leaves the current value.
        int hr = -1;
        SocketChannel channel = null;
        Selector selector = null;
        try
        {
            // The device is always contacted on TCP port 5001. An address that cannot be resolved
            // surfaces as UnresolvedAddressException at connect.
            InetSocketAddress socketAddress = new InetSocketAddress(dstHostIP, 5001);

            // Up to three attempts, each ending when a 2 s select round finds nothing ready. An
            // unreachable device therefore normally costs about 6 s per call, and connectDevice
            // may repeat this once per gateway.
            for (int i = 0; i < 3; ++i)
            {
                System.out.println("nioConnect: " + i);
                
                if(MgrMonitorProgress.cancelFlag == 1)
                {
                    hr = -2;
                    break;
                }
                
                // A fresh non-blocking channel and selector are made for each attempt. connect
                // returns at once, and completion is reported through OP_CONNECT readiness.
                channel = SocketChannel.open();
                channel.configureBlocking(false);
                channel.connect(socketAddress);

                selector = Selector.open();
                channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
                // select returns 0 after 2000 ms with nothing ready, which ends this attempt.
                // While keys keep arriving without being connectable, the loop waits again.
                while (selector.select(2000) > 0)// 2 second
                {
                    
                    if(MgrMonitorProgress.cancelFlag == 1)
                    {
                        hr = -2;
                        return hr;
                    }

                    Iterator<SelectionKey> regKeys = selector.selectedKeys().iterator();
                    while (regKeys.hasNext())
                    {
                        if(MgrMonitorProgress.cancelFlag == 1)
                        {
                            hr = -2;
                            return hr;
                        }
                                                
                        SelectionKey key = regKeys.next();
                        // The key must be removed from the selected set, or the same key would be
                        // reported again by the next select.
                        regKeys.remove();

                        SocketChannel sc = (SocketChannel) key.channel();
                        if (key.isConnectable())
                        {
                            // finishConnect completes the handshake. A refused connection throws
                            // IOException here, which is caught below with hr still -1, so finally
                            // closes the channel.
                            if (sc.isConnectionPending())
                                sc.finishConnect();
                            // The channel is handed to rwChl before returning. Because hr is now
                            // 0, finally closes only the selector, which deregisters the channel
                            // so nioCmdProcess can register it with its own selector.
                            rwChl = sc;
                            hr = 0;
                            return hr;
                        }                        
                    } // while(hasNext())
                } // while(selector.select)
                //not connected within the timeout, retry
                selector.close();
                // References are cleared after closing, so finally does not close them again if
                // the next attempt throws before reassigning them.
                selector = null;

                channel.close();
                channel = null;
            } // for(i)
        } // try
        catch (NoRouteToHostException ex)
        {
            // Each failure is only logged and hr keeps its value, normally -1; the finally block
            // releases the selector and any unconnected channel.
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (AlreadyConnectedException ex)
        {
            ex.printStackTrace();
        }
        catch (ConnectionPendingException ex)
        {
            ex.printStackTrace();
        }
        catch (UnresolvedAddressException ex)
        {
            ex.printStackTrace();
        }
        catch (UnsupportedAddressTypeException ex)
        {
            ex.printStackTrace();
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (ClosedSelectorException ex)
        {
            ex.printStackTrace();
        }
        catch (NoConnectionPendingException ex)
        {
            ex.printStackTrace();
        }
        catch (Throwable ex)
        {
            //any other error: return the current result
        }
        finally
        {
            //the connected channel stays open as rwChl
            try
            {
                if(selector != null)
                    selector.close();
                // A channel is closed here only when this call failed or was cancelled; on success
                // it stays open as rwChl for the caller to close.
                if(hr != 0 && channel != null)
                    channel.close();
            }
            catch(IOException ex)
            {
            }
        }

        return hr;
    }//nioConnect
	
	//return 0  success
	//      -1  can not connect to device
	//      -2  cancel
	//      -3  read/write error
	//      -4  password error
	//      -5  response error
	private static int getDeviceInformation(String password, DeviceSettings deviceSettings)
	{
	    // One buffer is reused for every reply. nioCmdProcess empties it before each command, so
	    // each setter is called while it holds only the latest payload.
	    StringBuffer response = new StringBuffer();
	    int hr;
	    
	    //login to the device
	    if(password == null)
	    {
	        // Without a password the bare $LOG command is sent. Any non-zero result, including -2
	        // for a reply whose code does not echo LOG, becomes -3.
	        hr = nioCmdProcess("$LOG\r\n", response);
	        if(hr != 0)
	            return -3;
	    }
	    else
	    {
	        // The password is sent as 16 hex characters produced by se_encipher, appended directly
	        // after $LOG.
	        String passwdSe = se_encipher(password); //encipher password
	        String cmdLog =  "$LOG" + passwdSe + "\r\n";
	        hr = nioCmdProcess(cmdLog, response);
	        if(hr != 0)
	            return -3;
	        // The plain password is recorded once the login command got a matching reply; whether
	        // the device accepted it is decided by the OK check that follows.
	        deviceSettings.setOldPasswd(password);
	    }
	    String responseStr = response.toString();
	    // The device answers an accepted login with the payload OK. Anything else ends the session
	    // with -4.
	    if(!responseStr.equals("OK"))
	        return -4;
	    
	    // Total shown in progress messages: each numbered step reports "n/35", and the DDNS and
	    // DNS sub-queries add no message of their own.
	    String diStrTotal = "35";// the number of device information, for display progress percent
	    
	    //device name
	    MgrMonitorProgress.set_Message("get device information..." + 1 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }        
        // Steps 1 to 22 are required: any nonzero result, including -2 for a reply with the wrong
        // code, aborts with -3.
        hr = nioCmdProcess("$GBN\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setDeviceName(response);
        
        //model name
        MgrMonitorProgress.set_Message("get device information..." + 2 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GBM\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setModelName(response);
        
        //firmware version
        MgrMonitorProgress.set_Message("get device information..." + 3 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GBV\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setFwVer(response);
                
        //baudrate
        MgrMonitorProgress.set_Message("get device information..." + 4 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GSB\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setBaudrate(response);
                    
        //data format
        MgrMonitorProgress.set_Message("get device information..." + 5 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GSD\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setDataFormat(response);
                
        //flow control
        MgrMonitorProgress.set_Message("get device information..." + 6 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
		}
		hr = nioCmdProcess("$GSF\r\n", response);
		if (hr != 0)
			return -3;
		deviceSettings.setFlowCtrl(response);

        //serial interface
        MgrMonitorProgress.set_Message("get device information..." + 7 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GSI\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setSerialIF(response);
        
        //data packing config
        MgrMonitorProgress.set_Message("get device information..." + 8 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOD\r\n", response);
        if(hr != 0)
            return -3;
        // The data packing config must be exactly three characters, one flag each for the
        // delimiter, timeout and length that setDeviceInformation checks later. Any other length
        // returns -5.
        if(response.length() == 3) //data packing config must have 3 characters
        {
            deviceSettings.setDataPkCfg(response);
        }
        else
            return -5;
        
        //data packing delimiter
        MgrMonitorProgress.set_Message("get device information..." + 9 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOS\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setDataPkDlm(response);
        
        //data packing timeout
        MgrMonitorProgress.set_Message("get device information..." + 10 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOT\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setDataPkTmoutMs(response);
        
        //data packing length
        MgrMonitorProgress.set_Message("get device information..." + 11 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOL\r\n", response);
		if (hr != 0)
			return -3;
		deviceSettings.setDataPkLen(response);

        //ip address
        MgrMonitorProgress.set_Message("get device information..." + 12 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GLI\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setLanIP(response);  
        
        //ip config
        MgrMonitorProgress.set_Message("get device information..." + 13 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GLC\r\n", response);
        if(hr != 0)
            return -3;
        String responseCfg = response.toString();
        // Only "0" or "1" is accepted for the IP config; setDeviceInformation writes the address,
        // netmask and gateway only when it is "0".
        if(responseCfg.equals("0") || responseCfg.equals("1"))        
            deviceSettings.setLanCfg(response);
        else
            return -5;
        
        //netmask
        MgrMonitorProgress.set_Message("get device information..." + 14 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GLN\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setLanNM(response);       
        
        //gateway
        MgrMonitorProgress.set_Message("get device information..." + 15 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GLG\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setLanGW(response); 
        
        //mac
        MgrMonitorProgress.set_Message("get device information..." + 16 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GLM\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setLanMAC(response);
        
        //status
        MgrMonitorProgress.set_Message("get device information..." + 17 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GLS\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setLanStatus(response);    
        
        //ip filter enable
        MgrMonitorProgress.set_Message("get device information..." + 18 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOF\r\n", response);
        if(hr != 0)
            return -3;
        responseCfg = response.toString();
        // Same 0/1 check for the IP filter enable flag; the filter address is queried next
        // whatever the flag is.
        if(responseCfg.equals("0") || responseCfg.equals("1"))
            deviceSettings.setIPFilterEn(response);  
        else
            return -5;
        
        //ip filter
        MgrMonitorProgress.set_Message("get device information..." + 19 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOI\r\n", response);
        if(hr != 0)
            return -3;
        deviceSettings.setIPFilterIP(response); 
                
        //operation mode
        MgrMonitorProgress.set_Message("get device information..." + 20 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOM\r\n", response);
        if(hr != 0)
            return -3; 
        deviceSettings.setOpMode(response);
        
        //connection timeout enable
        MgrMonitorProgress.set_Message("get device information..." + 21 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOC\r\n", response);
        if(hr != 0)
            return -3; 
        deviceSettings.setConTmoutEn(response);
        
        //connection timeout value
        MgrMonitorProgress.set_Message("get device information..." + 22 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOU\r\n", response);
        if(hr != 0)
            return -3; 
        deviceSettings.setConTmoutMin(response);
        
        //TCP Server: listen port
        MgrMonitorProgress.set_Message("get device information..." + 23 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GVP\r\n", response);
        // From here on, items are optional. -1 (no usable reply) still aborts with -3, but -2
        // means the reply code did not match, so the item is skipped and its setter is not called.
        if(hr == 0)
            deviceSettings.setTcpSerPort(response);
        else if(hr == -1)
            return -3; 
        
        //TCP Client: remote port
        MgrMonitorProgress.set_Message("get device information..." + 24 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GCP\r\n", response);
        if(hr == 0)
            deviceSettings.setTcpCltPort(response);
        else if(hr == -1)
            return -3; 
        
        //TCP Client: remote IP
        MgrMonitorProgress.set_Message("get device information..." + 25 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GCI\r\n", response);
        if(hr == 0)
            deviceSettings.setTcpCltDestIP(response);
        else if(hr == -1)
            return -3; 
        
        //TCP Client: connect at
        MgrMonitorProgress.set_Message("get device information..." + 26 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GCC\r\n", response);
        // Connect-at is validated only when a matching reply came back; a mismatched reply skips
        // it like the other optional items.
        if(hr == 0)
		{
		    responseCfg = response.toString();
		    if(responseCfg.equals("0") || responseCfg.equals("1"))
		        deviceSettings.setTcpCltConAt(response);
		    else
		        return -5;
		}
        else if(hr == -1)
            return -3; 
		
		//DDNS 	
		MgrMonitorProgress.set_Message("get device information..." + 27 + "/" + diStrTotal);
	    if(MgrMonitorProgress.cancelFlag == 1)
	    {
	        return -2;
	    }
		hr = nioCmdProcess("$GVE\r\n", response);
		// nioCmdProcess returns only 0, -1 or -2. So a -2 here marks DDNS as unsupported, and
		// anything else is 0, which leads to the 0/1 check and the DDNS sub-queries below, all of
		// them required.
		if(hr == -1)
			return -3; 
		else if(hr == -2) //not support
		{
			deviceSettings.setSupportDDNS(false);			
		}
		else //support DDNS 
		{	
			responseCfg = response.toString();
		    if(responseCfg.equals("0") || responseCfg.equals("1"))
		        deviceSettings.setDDNS_Enable(response);
		    else
		        return -5;
			deviceSettings.setSupportDDNS(true);
			if(MgrMonitorProgress.cancelFlag == 1)
			{
			    return -2;
			}
			hr = nioCmdProcess("$GVS\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDDNS_Provider(response);
			
			if(MgrMonitorProgress.cancelFlag == 1)
			{
			    return -2;
			}
			hr = nioCmdProcess("$GVN\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDDNS_Account(response);
			
			if(MgrMonitorProgress.cancelFlag == 1)
			{
			    return -2;
			}
			hr = nioCmdProcess("$GVW\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDDNS_Password(response);
			
			if(MgrMonitorProgress.cancelFlag == 1)
			{
			    return -2;
			}
			hr = nioCmdProcess("$GVH\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDDNS_HostName(response);
			
			if(MgrMonitorProgress.cancelFlag == 1)
			{
			    return -2;
			}
			hr = nioCmdProcess("$GVD\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDDNS_Status(response);
			
			if(MgrMonitorProgress.cancelFlag == 1)
			{
			    return -2;
			}
			// $GCS is read again in the DNS block; when both features are supported, that later
			// reply is the last one passed to setDNS_IP.
			hr = nioCmdProcess("$GCS\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDNS_IP(response);
		}
		
		//DNS 
		MgrMonitorProgress.set_Message("get device information..." + 28 + "/" + diStrTotal);
	    if(MgrMonitorProgress.cancelFlag == 1)
	    {
	        return -2;
	    }
		// Same pattern as DDNS: -2 means DNS is unsupported; otherwise the enable flag must be 0
		// or 1, and the server IP and query name are required.
		hr = nioCmdProcess("$GCE\r\n", response);
		if(hr == -1)
			return -3; 
		else if(hr == -2) //not support
		{
			deviceSettings.setSupportDNS(false);			
		}
		else //support DNS 
		{
			responseCfg = response.toString();
		    if(responseCfg.equals("0") || responseCfg.equals("1"))			
				deviceSettings.setDNS_Enable(response);
			else
			    return -5;
			deviceSettings.setSupportDNS(true);
			//get dns server ip
			if(MgrMonitorProgress.cancelFlag == 1)
			{
				return -2;
			}
			hr = nioCmdProcess("$GCS\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDNS_IP(response);
						
			//get query name
			if(MgrMonitorProgress.cancelFlag == 1)
			{
				return -2;
			}
			hr = nioCmdProcess("$GCN\r\n", response);
			if(hr != 0)
				return -3; 
			deviceSettings.setDNS_QueryName(response);
		}

		//lan windows size
		MgrMonitorProgress.set_Message("get device information..." + 29 + "/" + diStrTotal);
	    if(MgrMonitorProgress.cancelFlag == 1)
	    {
	        return -2;
	    }
		// The window size has no value check; support is judged only from whether the reply code
		// matched.
		hr = nioCmdProcess("$GLW\r\n", response);
		if(hr == -1)
			return -3; 
		else if(hr == -2)
		{
			deviceSettings.setSupportLanWinSize(false);			
		}
		else
		{
			deviceSettings.setSupportLanWinSize(true);
			deviceSettings.setLanWinSize(response);
		}		
		
		//udp remote port
		MgrMonitorProgress.set_Message("get device information..." + 30 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GUP\r\n", response);
        if(hr == 0)
            deviceSettings.setUDPrport(response);
        else if(hr == -1)
            return -3; 

		//udp local port
		MgrMonitorProgress.set_Message("get device information..." + 31 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GUL\r\n", response);
        if(hr == 0)
            deviceSettings.setUDPlport(response);
        else if(hr == -1)
            return -3; 

		//udp dest IP
		MgrMonitorProgress.set_Message("get device information..." + 32 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GUI\r\n", response);
        if(hr == 0)
            deviceSettings.setUDPdestIP(response);
        else if(hr == -1)
            return -3; 
		
		//get support mode
		MgrMonitorProgress.set_Message("get device information..." + 33 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GOP\r\n", response);
        if(hr == 0)
        {
            // The supported-mode list must be at least four characters; shorter matched replies
            // return -5.
            if(response.length() < 4)
                return -5;
            deviceSettings.setOpModeSupport(response);
		}
        else if(hr == -1)
            return -3; 

		//get support serial interface
		MgrMonitorProgress.set_Message("get device information..." + 34 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GSP\r\n", response);
        // The nested if takes the first else, so a matched reply of any length other than 3
        // returns -5, while the outer else still handles -1.
        if(hr == 0)
            if(response.length() == 3)
                deviceSettings.setSerialIfSupport(response);
		    else
		        return -5;
        else if(hr == -1)
            return -3; 
		
		//get model ID
		MgrMonitorProgress.set_Message("get device information..." + 35 + "/" + diStrTotal);
        if(MgrMonitorProgress.cancelFlag == 1)
        {
            return -2;
        }
        hr = nioCmdProcess("$GBI\r\n", response);
        if(hr == 0)
            deviceSettings.setModelID(response);
        else if(hr == -1)
            return -3; 
        
        
        // $SEI is sent after all reads and its result is ignored; success was already settled by
        // the steps above.
        nioCmdProcess("$SEI\r\n", response);
        
		response = null;
   		// Reaching here means every required item was read and validated, so 0 is returned
   		// whatever the last optional query gave.
   		return 0;
	}
	
	//return -1 time out or read/write error
	//        0 success
	//       -2 response does not match the command (not supported)
	private static int nioCmdProcess(String cmdStr, StringBuffer response)
	{	    
		// Returns -1 unless a readable reply arrives within a 1 s wait. Any exception below also
		// yields -1, since hr is assigned only just before the returns.
		int hr = -1;
		Selector selector = null;
		
		try
		{
			// Clearing first means a failed command leaves the caller's buffer empty rather than
			// holding the previous reply.
			response.setLength(0);					
			//send command to device
			ByteBuffer buf = ByteBuffer.wrap(cmdStr.getBytes());
			// One write is made on the non-blocking channel. The command bytes use the platform
			// default charset, as does the reply decoding below.
			rwChl.write(buf);
			buf.clear();
        	
			selector = Selector.open();
			// The channel gets a new selector for each command. Registering a channel that is
			// already closed throws an IOException, which gives -1.
			rwChl.register(selector, SelectionKey.OP_READ);
            
			// Waits at most 1000 ms per round; a timeout returns 0 and ends the loop with hr still
			// -1.
			while (selector.select(1000)> 0 ){
				Iterator<SelectionKey> sKeys = selector.selectedKeys().iterator();
				while (sKeys.hasNext()) {
					SelectionKey key = sKeys.next();
					sKeys.remove();
					SocketChannel sc = (SocketChannel) key.channel();
					if( key.isReadable()) {
						ByteBuffer bb = ByteBuffer.allocate(1024);
						// Only one read is made into a 1024-byte buffer, so the reply is taken
						// from whatever that read returns.
						int nbytes = sc.read(bb);
						// Six bytes is the smallest reply: a 4-character prefix plus CRLF. Shorter
						// reads, including -1 at end of stream, close both the selector and the
						// shared channel and return -1.
						if(nbytes < 6){//error response
						    selector.close();
			                sc.close();
			                hr = -1;
						    return hr;
						}

						bb.flip();
						byte[] bytes = new byte[nbytes];
						bb.get(bytes,0,nbytes);

						String receiveStr = new String(bytes,0,nbytes);
						// Characters 1 to 3 of the reply must equal those of the command; for
						// example "$GBN\r\n" and "$GBNABC\r\n" both give "GBN". The first
						// character is not compared.
						if(receiveStr.substring(1,4).equals(cmdStr.substring(1,4))) //cmd prefix
						{	
							// The payload is everything between the 4-character prefix and the
							// last two bytes: for "$GBNABC\r\n" (9 bytes) that is substring(4, 7)
							// = "ABC", and a 6-byte reply gives an empty payload.
							response.append(receiveStr.substring(4,receiveStr.length()-2)); //remove 4-byte prefix and "\r\n" at the end
							hr = 0;							
						}
						else
							hr = -2;
						// Returns after the first readable key; any bytes not taken by this single
						// read stay in the socket.
						return hr;
					}
				}
			}
		}
		catch(NotYetConnectedException ex)
		{
		    // Every exception below is logged or ignored and the current hr, -1, is returned, so
		    // callers only ever see 0, -1 or -2.
		    ex.printStackTrace();
		}
		catch(IOException e)
		{
		} 
		catch (IllegalArgumentException ex)
        {
		    ex.printStackTrace();
        }
        catch (BufferUnderflowException ex)
        {
            ex.printStackTrace();
        }
        catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
        catch (AlreadyConnectedException ex)
        {
            ex.printStackTrace();
        }
        catch (ConnectionPendingException ex)
        {
            ex.printStackTrace();
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        catch (ClosedSelectorException ex)
        {
            ex.printStackTrace();
        }
        catch (NoConnectionPendingException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassCastException ex)
        {
            ex.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        catch (UnsupportedOperationException ex)
        {
            ex.printStackTrace();
        }
        catch (CancelledKeyException ex)
        {
            ex.printStackTrace();
        }
        catch (Throwable ex)
        {
            //any other error: return the current result
        }
        finally
        {
            try
            {
                // The selector made for this command is closed on every path, while rwChl stays
                // open for the next command.
                if(selector != null)
                    selector.close();
            }
            catch(IOException ex)
            {
            }
        }
        
		return hr;
	}
	
	//return 0: success
	//      -1: can not connect device
	//      -2: cancel
	//      -3: read/write error
	//      -4: password not match
	public static int setToDevice(String deviceIP, String hostIP, String password, DeviceSettings deviceSettings)
	{
		int hr = 0;
		//connect to device		
		rwChl = null;
		MgrMonitorProgress.set_Message("connect to device...");
		// Same connect, work, close and clean-up order as loginToDevice, with setDeviceInformation
		// as the work step.
		hr = connectDevice(deviceIP, hostIP);
		if(hr == 0 && rwChl != null)
		{
			MgrMonitorProgress.set_Message("set to device...");
			hr = setDeviceInformation(password, deviceSettings);
		}
		
		if(rwChl != null)
		{
			try 
			{
				rwChl.close();
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		
		System.out.println("setToDevice: "+hr);
		DosExec.routeDeleteIP(deviceIP);
		DosExec.IPentryDeleteIP(deviceIP);
	
		rwChl = null;
		return hr;
	}
	
	//return 0: success
	//      -2: cancel
	//      -3: read/write error
	//      -4: password error
	//      -5: response error
	//      -6: invalid data packing config
	private static int setDeviceInformation(String password, DeviceSettings deviceSettings)
	{
	    // Reused reply buffer, as in getDeviceInformation. Every write below goes through
	    // setValue, which needs the reply OK.
	    StringBuffer response = new StringBuffer();
	    int hr = 0;
	    
	    //login to the device
	    if(password == null)
	    {
	        hr = nioCmdProcess("$LOG\r\n", response);
	        if(hr != 0)
	            return -3;
	    }
	    else
	    {
	        // Login works as in getDeviceInformation: enciphered password after $LOG, any non-zero
	        // result gives -3, and a reply other than OK gives -4.
	        String passwdSe = se_encipher(password);
	        String cmdLog =  "$LOG" + passwdSe + "\r\n";
	        hr = nioCmdProcess(cmdLog, response);
	        if(hr != 0)
	            return -3;
	        deviceSettings.setOldPasswd(password);
	    }
	    
	    String responseStr = response.toString();
	    if(!responseStr.equals("OK"))
	        return -4;
	    
	    //device name
	    String cmdStr = "$SBN" + deviceSettings.getDeviceName() + "\r\n";
	    // Each setting is sent as "$S", a three-letter code, the value from deviceSettings and
	    // CRLF. The first error from setValue (-2 cancel, -3 transport, -5 not OK) stops the
	    // sequence, and earlier writes are not undone.
	    hr = setValue("save to device...device name", cmdStr, response);
	    if(hr!=0)
	        return hr;
	    
	    //baudrate
	    cmdStr = "$SSB" + deviceSettings.getBaudrate() + "\r\n";
	    hr = setValue("save to device...serial baudrate", cmdStr, response);
        if(hr!=0)
            return hr;
        
        //data format
        cmdStr = "$SSD" + deviceSettings.getDataFormat() + "\r\n";
        hr = setValue("save to device...data format", cmdStr, response);
        if(hr!=0)
            return hr;
        
        //flow control
        cmdStr = "$SSF" + deviceSettings.getFlowCtrl() + "\r\n";
        hr = setValue("save to device...flow control", cmdStr, response);
        if(hr!=0)
            return hr;        
        
        //serial interface
        cmdStr = "$SSI" + deviceSettings.getSerialIF() + "\r\n";
        hr = setValue("save to device...serial interface", cmdStr, response);
        if(hr!=0)
            return hr;
        
        //data packing cfg
        cmdStr = "$SOD" + deviceSettings.getDataPkCfg() + "\r\n";
        hr = setValue("save to device...data packing config", cmdStr, response);
        if(hr!=0)
            return hr;
        
        // Each of the three config characters enables one optional value; for "101" the delimiter
        // and length are written and the timeout is skipped.
        try
        {
            //data packing delimiter
            if(deviceSettings.getDataPkCfg().charAt(0) == '1')
            {
                cmdStr = "$SOS" + deviceSettings.getDataPkDlm() + "\r\n";
                hr = setValue("save to device...data packing delimiter", cmdStr, response);
                if(hr!=0)
                    return hr;
            }
            
            //data packing timeout
            if(deviceSettings.getDataPkCfg().charAt(1) == '1')
            {
                cmdStr = "$SOT" + deviceSettings.getDataPkTmoutMs() + "\r\n";
                hr = setValue("save to device...data packing timeout", cmdStr, response);
                if(hr!=0)
                    return hr;
            }

            //data packing length
            if(deviceSettings.getDataPkCfg().charAt(2) == '1')
            {
                cmdStr = "$SOL" + deviceSettings.getDataPkLen() + "\r\n";
                hr = setValue("save to device...data packing length", cmdStr, response);
                if(hr!=0)
                    return hr;
            }                     
        } //try
        catch(IndexOutOfBoundsException ex)
        {
            // A config shorter than three characters throws from charAt and yields -6. Values for
            // the earlier characters may already have been written; with "1" the delimiter is sent
            // first.
            return -6;
        }
             
        //ip config
        cmdStr = "$SLC" + deviceSettings.getLanCfg() + "\r\n";
        hr = setValue("save to device...ip config", cmdStr, response);
        if(hr!=0)
            return hr;
        // The address, netmask and gateway are written only when the IP config is "0"; otherwise
        // only the config flag is sent.
        if(deviceSettings.getLanCfg().equals("0"))
        {
            //ip address
            cmdStr = "$SLI" + deviceSettings.getLanIP() + "\r\n";
            hr = setValue("save to device...ip address", cmdStr, response);
            if(hr!=0)
                return hr;
            //netmask
            cmdStr = "$SLN" + deviceSettings.getLanNM() + "\r\n";
            hr = setValue("save to device...netmask", cmdStr, response);
            if(hr!=0)
                return hr;
            //gateway
            cmdStr = "$SLG" + deviceSettings.getLanGW() + "\r\n";
            hr = setValue("save to device...gateway", cmdStr, response);
            if(hr!=0)
                return hr;
        }
        
        //tcp window size
        if(deviceSettings.getSupportLanWinSize())
        {
            // Written only when the window-size support flag, set from the $GLW reply in
            // getDeviceInformation, is true.
            cmdStr = "$SLW" + deviceSettings.getLanWinSize() + "\r\n";
            hr = setValue("save to device...tcp window size", cmdStr, response);
            if(hr!=0)
                return hr;
        }
        
        //operation mode
        cmdStr = "$SOM" + deviceSettings.getOpMode() + "\r\n";
        hr = setValue("save to device...op mode", cmdStr, response);
        if(hr!=0)
            return hr;
        
        // Mode-specific values follow. TS, TC and UD each have their own set, and any other mode
        // string writes none of them.
        if(deviceSettings.getOpMode().equals("TS"))
        {
            //tcp server : listen port
            cmdStr = "$SVP" + deviceSettings.getTcpSerPort() + "\r\n";
            hr = setValue("save to device...listen port", cmdStr, response);
            if(hr!=0)
                return hr;
            
            //connection timeout enable
            cmdStr = "$SOC" + deviceSettings.getConTmoutEn() + "\r\n";
            hr = setValue("save to device...connection timeout enable", cmdStr, response);
            if(hr!=0)
                return hr;
            
            //connection timeout
            if(deviceSettings.getConTmoutEn().equals("TO"))
            {
                // The timeout minutes are written only when the enable value equals "TO".
                cmdStr = "$SOU" + deviceSettings.getConTmoutMin() + "\r\n";
                hr = setValue("save to device...connection timeout", cmdStr, response);
                if(hr!=0)
                    return hr;
            }
            
            // DDNS settings belong to the TS branch only. When the enable flag is "1", provider,
            // account, password, host name and the DNS server IP are written in that order.
            if(deviceSettings.getSupportDDNS())
            {
            	//DDNS Enable
                cmdStr = "$SVE" + deviceSettings.getDDNS_Enable() + "\r\n";
                hr = setValue("save to device...ddns enable", cmdStr, response);
                if(hr!=0)
                    return hr;               
                //if enable, set ddns provider, account, password, host name, server ip
                if(deviceSettings.getDDNS_Enable().equals("1"))
                {
                	cmdStr = "$SVS" + deviceSettings.getDDNS_Provider() + "\r\n";
                	hr = setValue("save to device...ddns provider", cmdStr, response);
                    if(hr!=0)
                        return hr;
                    cmdStr = "$SVN" + deviceSettings.getDDNS_Account() + "\r\n";
                    hr = setValue("save to device...ddns account", cmdStr, response);
                    if(hr!=0)
                        return hr;
                    cmdStr = "$SVW" + deviceSettings.getDDNS_Password() + "\r\n";
                    hr = setValue("save to device...ddns password", cmdStr, response);
                    if(hr!=0)
                        return hr;
                    cmdStr = "$SVH" + deviceSettings.getDDNS_HostName() + "\r\n";
                    hr = setValue("save to device...ddns host name", cmdStr, response);
                    if(hr!=0)
                        return hr;
                    cmdStr = "$SCS" + deviceSettings.getDNS_IP() + "\r\n";
                    hr = setValue("save to device...dns server ip", cmdStr, response);
                    if(hr!=0)
                        return hr;
                }
            }
            
        } //mode: TS: TCP server
        else if(deviceSettings.getOpMode().equals("TC"))
        {
            //tcp client : remote port
            cmdStr = "$SCP" + deviceSettings.getTcpCltPort() + "\r\n";
            hr = setValue("save to device...client remote port", cmdStr, response);
            if(hr!=0)
                return hr;
            
            //tcp client : connect at
            cmdStr = "$SCC" + deviceSettings.getTcpCltConAt() + "\r\n";
            hr = setValue("save to device...client connect at", cmdStr, response);
            if(hr!=0)
                return hr;
            
            //connection timeout enable
            cmdStr = "$SOC" + deviceSettings.getConTmoutEn() + "\r\n";
            hr = setValue("save to device...connection timeout enable", cmdStr, response);
            if(hr!=0)
                return hr;
                        
            //connection timeout
            if(deviceSettings.getConTmoutEn().equals("TO"))
            {
                cmdStr = "$SOU" + deviceSettings.getConTmoutMin() + "\r\n";
                hr = setValue("save to device...connection timeout", cmdStr, response);
                if(hr!=0)
                    return hr;
            }
            
            //tcp client : remote ip
			if(!deviceSettings.getSupportDNS() 
				|| deviceSettings.getDNS_Enable().equals("0"))
			{
				// The remote IP is written only when DNS is unsupported or disabled; because of
				// short-circuit evaluation, getDNS_Enable is not read when DNS is unsupported.
				cmdStr = "$SCI" + deviceSettings.getTcpCltDestIP() + "\r\n";
				hr = setValue("save to device...client remote ip", cmdStr, response);
				if(hr!=0)
					return hr;
			}

			if(deviceSettings.getSupportDNS())
            {
            	// With DNS supported the enable flag is always written; query name and then server
            	// IP follow only for "1".
            	cmdStr = "$SCE" + deviceSettings.getDNS_Enable() + "\r\n";
                hr = setValue("save to device...dns enable", cmdStr, response);
                if(hr!=0)
                    return hr;               
                //if enable, set server ip, query name
                if(deviceSettings.getDNS_Enable().equals("1"))
                {
                	cmdStr = "$SCN" + deviceSettings.getDNS_QueryName() + "\r\n";
                	hr = setValue("save to device...dns query name", cmdStr, response);
                    if(hr!=0)
                        return hr;
                    cmdStr = "$SCS" + deviceSettings.getDNS_IP() + "\r\n";
                    hr = setValue("save to device...dns server ip", cmdStr, response);
                    if(hr!=0)
                        return hr;
                }
            }
        }//TC: TCP client
        else if(deviceSettings.getOpMode().equals("UD"))
        {
            // UDP mode writes destination IP, remote port and local port, with no conditions.
            cmdStr = "$SUI" + deviceSettings.getUDPdestIP() + "\r\n";
            hr = setValue("save to device...udp remote ip", cmdStr, response);
            if(hr!=0)
                return hr;
            
            cmdStr = "$SUP" + deviceSettings.getUDPrport() + "\r\n";
            hr = setValue("save to device...udp remote port", cmdStr, response);
            if(hr!=0)
                return hr;
            
            cmdStr = "$SUL" + deviceSettings.getUDPlport() + "\r\n";
            hr = setValue("save to device...udp local port", cmdStr, response);
            if(hr!=0)
                return hr;
        }//UDP
        
        //password
        if(deviceSettings.getNewPasswdFlag())
        {
            // The new password is written only when its flag is set, and its value is appended
            // exactly as getNewPasswd returns it.
            cmdStr = "$SBP" + deviceSettings.getNewPasswd() + "\r\n";
            hr = setValue("save to device...password", cmdStr, response);
            if(hr!=0)
                return hr;
        }
        
        //ip filter enable
        cmdStr = "$SOF" + deviceSettings.getIPFilterEn() + "\r\n";
        // The IP filter enable is the last setting written, followed by the filter address only
        // for "1".
        hr = setValue("save to device...ip filter enable", cmdStr, response);
        if(hr!=0)
            return hr;
        //if enable, set ip filter
        if(deviceSettings.getIPFilterEn().equals("1"))
        {
            cmdStr = "$SOI" + deviceSettings.getIPFilterIP() + "\r\n";
            hr = setValue("save to device...filter ip", cmdStr, response);
            if(hr!=0)
                return hr;
        }
        
        // $SYCR is sent after all settings and its reply is ignored. hr is 0 at this point because
        // every failure returned earlier.
        nioCmdProcess("$SYCR\r\n", response);
        
        response = null;
  		return hr;
	}
	
	//return
	//-1: can not connect to device
	//-2: cancel
	//-3: read/write error
	//-4: password not match
	public static int changeMode(String deviceIP, String hostIP, String password, String cmdStr)
	{
	    StringBuffer response = new StringBuffer();
	    int hr = -1;
	    
	    // Everything runs inside try so that finally calls disconnectDevice on every exit,
	    // including the early returns for a failed connect, a failed login and a rejected
	    // password.
	    try
		{
    		//connect to device    		
    		rwChl = null;
    		MgrMonitorProgress.set_Message("connect to device...");
    		hr = connectDevice(deviceIP, hostIP);
    		if(hr != 0 || rwChl == null)
    		{
    			// Returns connectDevice's result unchanged when no connection was made.
    			return hr;	
    		}
    		
    	    MgrMonitorProgress.set_Message("login to device...");
    		//login to the device
    	    if(password == null)
    	    {
    	        hr = nioCmdProcess("$LOG\r\n", response);
    	        if(hr != 0)
    	            return -3;
    	    }
    	    else
    	    {
    	        String passwdSe = se_encipher(password);
    	        String cmdLog =  "$LOG" + passwdSe + "\r\n";
    	        hr = nioCmdProcess(cmdLog, response);
    	        if(hr != 0)
    	            return -3;
    	    }
    	    
    	    String responseStr = response.toString();
    	    if(!responseStr.equals("OK"))
    	        return -4;
    	    // The caller's command gets CRLF appended, and its reply or failure is ignored: once
    	    // login succeeded, the result is 0.
    	    nioCmdProcess(cmdStr + "\r\n", response);
    	    hr = 0;	 
		}
	    catch(NullPointerException ex)
		{
	    	// An exception leaves hr at its last assigned value; finally still disconnects.
	    	ex.printStackTrace();
		}
	    catch(Throwable ex)
	    {
	        //any other error: return the current result
	    }
	    finally
	    {
			disconnectDevice(deviceIP);
	    }
		return hr;
	}
	
	//delete the route and ARP entry set for the device, and close the channel
	private static void disconnectDevice(String deviceIP)
	{
		// The route and IP-entry deletions run before the channel is closed, and both happen
		// whether or not rwChl is set.
		DosExec.routeDeleteIP(deviceIP);
		DosExec.IPentryDeleteIP(deviceIP);
		
		if(rwChl != null)
		{
			try
			{
				rwChl.close();
			}
			catch(IOException ex)
			{
			}
		}
		rwChl = null;
	}
		
	/**
	 * Shows progressStr and checks cancellation, then sends valueCmd and maps the outcome: -2 if
	 * cancelled before sending, -3 for any transport result other than 0 (a mismatched reply code
	 * included), -5 when the reply payload is not OK, else 0.
	 */
	private static int setValue(String progressStr, String valueCmd, StringBuffer response)
	{
	    MgrMonitorProgress.set_Message(progressStr);
	    if(MgrMonitorProgress.cancelFlag == 1)
	    {
	        return -2;
	    }
	    int hr = nioCmdProcess(valueCmd, response);
	    if(hr != 0)
	        return -3;
	    if(response.toString().equals("OK"))
	        hr = 0;
	    else
	        hr = -5;
	    return hr;
	}
	//return: encrypted password
	private static String se_encipher(String sourcePwd)
	{
		int[] in = new int[2];
		byte[] out_temp = new byte[8];
		char[] password=new char[8];
		byte[] password_encryption = new byte[16];
		int i = 0;
		int j = 0;
		
		//padding
		for(i=0,j=0; i<sourcePwd.length() && j<8; i++,j++){
			// Only the first 8 characters are used, and shorter passwords are filled with zero
			// chars below; for example "abc" becomes a, b, c followed by five zeros.
			password[j] = sourcePwd.charAt(i);
		}
		for(; j<8; j++){
			password[j] = 0;
		}
		
		in[0] = password[3] + (password[2] << 8) + (password[1] << 16) + (password[0]<<24);
		// The 8 characters are packed big-endian, four per int: password[0] goes to the top byte
		// of in[0] and password[7] to the low byte of in[1].
		in[1] = password[7] + (password[6] << 8) + (password[5] << 16) + (password[4]<<24);
		
		 int[] v = new int[2];
		 int[] n = new int[4];
		 
		 v[0]=in[0];
		 v[1]=in[1];
		 n[0] = 0x00000000;
		 n[1] = 0x00000000;
		 n[2] = 0x00000000;
		 n[3] = 0x00000000;
		 
		 // encipher returns the two mixed words, which are split back into 8 bytes, most
		 // significant first.
		 int[] result = encipher(v,n);
		 
		 out_temp[0] = (byte) (result[0] >>> 24);
		 out_temp[1] = (byte) (result[0] >>> 16);
		 out_temp[2] = (byte) (result[0] >>> 8);
		 out_temp[3] = (byte) (result[0] & 0xFF);
		 out_temp[4] = (byte) (result[1] >>> 24);
		 out_temp[5] = (byte) (result[1] >>> 16);
		 out_temp[6] = (byte) (result[1] >>> 8);
		 out_temp[7] = (byte) (result[1] & 0xFF);
		
		 for(i=0,j=0; i<8; i++)
		 {
			// Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xF
			// after the shift removes the sign extension of the byte, so 0xA3 gives "a" then "3".
			byte[] hexDigits = (Integer.toHexString((out_temp[i]>>>4) & 0xF) + Integer.toHexString((out_temp[i]) & 0xF)).getBytes();
			password_encryption[j++]=hexDigits[0];
			password_encryption[j++]=hexDigits[1];
		 }
		 out_temp = null;
		 n = null;
		 v = null;
		 result = null;
		 password = null;
		 
		 // Always 16 characters, two per byte, in the order of out_temp.
		 return new String(password_encryption, 0, 16);
		 
	}
	
	//XTEA encipher, 32 rounds
	private static int[] encipher(int[] v, int[] n)
	{
		int[] result = new int[2];
		int y,z,sum,DELTA,q;
		// Runs 32 rounds on the two words y and z with wrapping int arithmetic; sum grows by DELTA
		// between the two half-updates of each round.
		y=v[0];
		z=v[1];
		sum=0;
		q=32;
		DELTA=0x9e3779b9;
		while (q-- > 0)
		{
			// In Java, + binds tighter than ^, so this computes ((z<<4 ^ z>>>5) + z) ^ (sum +
			// n[sum & 3]). The z update does the same with y and picks n by bits 11 and 12 of sum.
			y+=(z<<4 ^ z>>>5)+z^sum+n[sum & 3];
			sum+=DELTA;
			z+=(y<<4 ^ y>>>5)+y^sum+n[sum>>>11 & 3];
		}
		
		result[0] = y;
		result[1] = z;
		return result;
	}
	
	//return: 0: success; -1: can not connect to device; -2: canceled; -3: read/write error; -4: password error
	public static int sendCmdToDevice(String deviceIP, String hostIP, String password, String cmd)
	{
		StringBuffer response = null;
		int hr = -1;
		// Reset before try; finally then calls disconnectDevice on every return, including a
		// cancel before any connection.
		rwChl = null;
		try
		{
			MgrMonitorProgress.set_Message("connect to device...");
			if(MgrMonitorProgress.cancelFlag == 1)
			{
				return -2;
			}
			hr = connectDevice(deviceIP, hostIP);
					        
			// When connecting fails, hr keeps connectDevice's -1 or -2 and this block is skipped.
			if(hr == 0 && rwChl != null)
			{
				MgrMonitorProgress.set_Message("login to device...");
				// Cancellation is checked before each stage: connecting, login and sending the
				// command.
				if(MgrMonitorProgress.cancelFlag == 1)
				{
					return -2;
				}
			    response = new StringBuffer();
    			if(password == null)
				{
			        hr = nioCmdProcess("$LOG\r\n", response);
			        if(hr != 0)
			        {
			        	return -3; //read/write error
			        }
				}
			    else
			    {
			        String passwdSe = se_encipher(password);
			        String cmdLog =  "$LOG" + passwdSe + "\r\n";
			        hr = nioCmdProcess(cmdLog, response);
			        if(hr != 0)
			        {
			        	 return -3; //read/write error
			        }
			    }
			    String responseStr = response.toString();
			    if(!responseStr.equals("OK"))
			    {
			    	return -4; //password error
			    }
			    
			    MgrMonitorProgress.set_Message("send command...");
			    if(MgrMonitorProgress.cancelFlag == 1)
				{
					return -2;
				}
				
        		// The command is written exactly as given, with no CRLF appended, unlike
        		// changeMode. Its reply and errors are ignored, and the result is 0 once login has
        		// passed.
        		nioCmdProcess(cmd, response); //send command
			    response = null;
			    hr = 0;
			}
		}
		catch(Throwable ex)
		{
		    //any other error: return the current result
		}
		finally
		{
			disconnectDevice(deviceIP);
		}
		
		return hr;
		
	}
	

}
