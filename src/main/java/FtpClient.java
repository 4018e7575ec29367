/*
 * Uploads one local file to an FTP server in passive binary mode while a Swing ProgressMonitor
 * shows how far it has got. FTPprocess runs every step in order: control connection on port 21,
 * greeting, USER/PASS, TYPE I, PASV, parsing the data address, STOR, data connection, then
 * streaming the file. Any failed step calls bye and returns its own negative code. Progress lives
 * in the volatile currProcess, which the Timer copies into the monitor every 200 ms. A cancel in
 * the monitor sets cancelFlag, which the connect loops, cmdProcess and putFile poll. The
 * constructor starts the timer and bye stops it, and nothing restarts it, so an instance serves a
 * single upload.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class FtpClient {
	/**
	 * Control-connection streams; set by ConnectServer and closed by closeConnection.
	 */
	private OutputStream output;
	private InputStream input; 
	/**
	 * Data-connection streams; set by ConnectDataServer, and only doutput is used, to carry the
	 * file bytes.
	 */
	private OutputStream doutput;
	private InputStream dinput; 



	/**
	 * Opened by openFile, then read and closed by putFile.
	 */
	private FileInputStream fileInput ;
	
	private ProgressMonitor progressMonitor;
	private Timer timer; 
	/**
	 * Progress on the monitor's 0..2000 scale; written by the upload code and read by the timer on
	 * the Swing event thread, hence volatile.
	 */
	private volatile int currProcess;
	/**
	 * 0 until the user cancels, then 1; checked between network steps and between file chunks.
	 */
	private volatile int cancelFlag;
	/**
	 * Step added to currProcess: 50 per protocol stage, then replaced in putFile by a per-chunk
	 * share of 1800.
	 */
	private int incNm;



	public FtpClient(Component parentComponent){
		
		//Make a real progress monitor.
		progressMonitor = new ProgressMonitor(
				parentComponent,
				"upload progress...",
				"", 0, 2000);
		// The monitor's range is 0 to 2000, so 2010 (used on cancel and in bye) lies past the
		// maximum and closes it.
		progressMonitor.setProgress(10);
		progressMonitor.setMillisToDecideToPopup(1);

		timer = new Timer(200, new TimerListener());
		currProcess = 50;
		incNm=50;
		timer.start();
		cancelFlag=0;
	}
	
    /**
     * The actionPerformed method in this class
     * is called each time the Timer "goes off".
     */
    class TimerListener implements ActionListener {
        /**
         * Copies the shared progress into the monitor on each tick; on cancel it stops the timer
         * and raises cancelFlag so the upload loops stop at their next check.
         */
        public void actionPerformed(ActionEvent evt) {
        	progressMonitor.setProgress(currProcess);
            if (progressMonitor.isCanceled()) {
                progressMonitor.setProgress(2010);
                progressMonitor.close();
                timer.stop();
                cancelFlag=1;
            } 
        }
    }

	/**
	 * Returns 0 on success; -1 connect or greeting, -2 login, -3 TYPE, -4 PASV, -5 bad PASV
	 * address, -6 data connect, -7 local file, -8 transfer or cancel during transfer, -9 STOR
	 * refused (text kept in errorMsg). Nine stage steps of 50 bring progress from 50 to 500 before
	 * the file data moves.
	 */
	public int FTPprocess(
			String ftpServer, 
			String ftpUserName, 
			String ftpPassword,
			String fileNameWithPath,
			int modelType
			){
		
		currProcess+=incNm;
		
		int ret=ConnectServer(ftpServer, 21);
		if(ret!=0){
			bye();
			return -1;
		}

		System.out.println("connect ok");

		// The first getResponse also sets the 3-second socket timeout that every later cmdProcess
		// read inherits.
		String reply = getResponse();
		if(reply.equals("") || !reply.substring(0,3).equals("220")){
			bye();
			return -1;
		}

		System.out.println(reply);
		
		currProcess+=incNm;
		
		reply = cmdProcess("USER " + ftpUserName);
		if(reply.equals("") || !reply.substring(0,3).equals("331")){
			bye();
			return -2;
		}

		System.out.println(reply);

		currProcess+=incNm;

		reply = cmdProcess("PASS "+ftpPassword);

		if(reply.equals("") || !reply.substring(0,3).equals("230")){
			bye();
			return -2;
		}

		System.out.println(reply);

		// A further read picks up any remaining login text before TYPE is sent; with nothing
		// pending it returns "" after the 3-second timeout and the result is only printed.
		reply = getResponse();
		System.out.println(reply);

		currProcess+=incNm;

		reply = cmdProcess("TYPE I");
		if(reply.equals("") || !reply.substring(0,3).equals("200")){
			bye();
			return -3;
		}        

		System.out.println(reply);

		currProcess+=incNm;

		reply = cmdProcess("PASV");
		if(reply.equals("") || !reply.substring(0,3).equals("227")){
			bye();
			return -4;
		}        

		System.out.println(reply);

		currProcess+=incNm;

		if(parseSockAddr(reply)!=0){
			bye();
			return -5;
		}

		currProcess+=incNm;

		String storFileName = "unknown";

		// The name sent is the part after the last '\' or '/'; for "C:\fw\a.bin" or "/fw/a.bin" it is
		// "a.bin", and with neither separator it is "unknown".
		int idx= Math.max(fileNameWithPath.lastIndexOf('\\'), fileNameWithPath.lastIndexOf('/'));
		if(idx >= 0){
			storFileName = fileNameWithPath.substring(idx+1);
		}

		// For modelType 166 the file is stored under /tmp/ on the server; otherwise it goes under
		// the bare name.
		if(modelType == 166){
			sendReq("STOR /tmp/"+storFileName);
		}else{
			sendReq("STOR " + storFileName);
		}

		// The STOR reply is read only after the data connection is opened, using the address
		// parseSockAddr stored in serIP and serPort.
		if(ConnectDataServer(this.serIP, this.serPort)!=0){
			bye();
			return -6;
		}

		System.out.println("connect data port ok");

		reply = getResponse();
		System.out.println(reply);
		if(reply.equals("") || !reply.substring(0,3).equals("150")){
			errorMsg = reply;
			System.out.println("errorMsg: " + Integer.toString(errorMsg.length()) + " " + reply.length());
			bye();
			return -9;
		}
		
		currProcess+=incNm;

		if(openFile(fileNameWithPath)<0){
			bye();
			return -7;
		}

		currProcess+=incNm;

		if(putFile()!=0){
			bye();
			return -8;
		}


		// Success also goes through bye, which closes the data socket and so ends the uploaded
		// file.
		bye();
		return 0;
	}


	/**
	 * Up to three attempts; returns 0 once connected, or -1 after three failures or when
	 * cancelled, including a cancel before the first attempt.
	 */
	private int ConnectServer(String serverIP, int serverPort)
	{
		int count=0;
		int ret=-1;
		InetAddress destAddress;
		while(count < 3 && cancelFlag==0)
		{
			try {
				destAddress = InetAddress.getByName(serverIP);
				clientSocket = new Socket(destAddress, serverPort);
				output = clientSocket.getOutputStream();  
				input = clientSocket.getInputStream();  
				ret=0;
				break; 
				}
			catch (IOException e) 
				{  
				closeConnection();
				count++ ; 
				ret=-1; 
				}   
		}
		return ret;
	}


	private void closeConnection(){
		try{
			if(output != null){output.close();}
			if(input != null){input.close();}
			if(clientSocket != null){clientSocket.close();}
		}
		catch (IOException e) {           
		} 
	}

	/**
	 * One read of at most 1024 bytes, returning the first line without CRLF, or all that was read
	 * when it holds no CRLF. A timeout returns ""; any other I/O error also closes the control
	 * connection.
	 */
	private String getResponse(){
		byte[] buf=new byte[1024];
		String resp;
		int rdSize;

		try  
		{
			clientSocket.setSoTimeout(3000);
			rdSize = input.read(buf);   
			if(rdSize > 0){
				resp=new String(buf, 0, rdSize);   
				int end=resp.indexOf("\r\n");
				return end >= 0 ? resp.substring(0, end) : resp;

			}else{
				return "";

			}
		} 
		catch (SocketTimeoutException e) 
		{           
			return "";
		}
		catch (IOException e) 
		{           
			closeConnection();
			return "";
		}

	}


	/**
	 * Sends one command terminated by CRLF without reading a reply; text containing CR or LF is
	 * refused so one call can never issue two commands. Returns -1 on refusal, no connection, or a
	 * write error.
	 */
	private int sendReq(String req){

		if(req.indexOf('\r') >= 0 || req.indexOf('\n') >= 0){
			return -1;
		}

		byte[] org=req.getBytes();
		byte[] reqb=new byte[org.length+2];
		int len = org.length;

		int i;
		for(i=0;i< len;i++){
			reqb[i]=org[i];
		}

		reqb[i++]=(byte)0x0d;
		reqb[i++]=(byte)0x0a;

		// no control connection was ever opened
		if(output == null){
			return -1;
		}

		try {
			output.write(reqb, 0, i);
		}
		catch (IOException e) 
		{           
			return -1;
		} 

		return 0;

	}

	/**
	 * Sends the command and returns the whole 1024-byte buffer as text, so callers only look at
	 * the first three characters; a failed read is tried once more, without sending the command
	 * again.
	 */
	private String cmdProcess(String req)
	{
		if(req.indexOf('\r') >= 0 || req.indexOf('\n') >= 0){
			return "";
		}

		byte[] resp=new byte[1024];
		byte[] org=req.getBytes();
		byte[] reqb=new byte[org.length+2];
		int len = org.length;

		int i;
		for(i=0;i< len;i++){
			reqb[i]=org[i];
		}

		reqb[i++]=(byte)0x0d;
		reqb[i++]=(byte)0x0a;

		len =i;

		int count=0;
		int ret=0;

		// The second pass only reads again, so a timed-out read gets one more 3-second wait
		// without the command being sent twice.
		while(count < 2)
		{
			if(cancelFlag==1){
				ret=-1;
				break;
			}

			try  
			{
				if(count == 0)
					output.write(reqb, 0, len);
				ret = input.read(resp); 
				if(ret > 0){
					break;                  
				}
			} 
			catch (IOException e) 
			{           
				ret=-1;
			}
			count ++;          

		}        

		if(ret<=0){
			return "";            
		}

		return new String(resp);
	}


	private String serIP;
	private int serPort;


	private int parseSockAddr(String str){
		//227 entering PASV mode (203,0,113,10,1,58)

		try  
		{
			int pos1 = str.indexOf('(');
			if(pos1 == -1){
				return -1;
			}

			int pos2 = str.indexOf(')');
			if(pos2 == -1 || pos2< pos1){
				return -1;
			}

			pos1++;

			String addrStr = str.substring(pos1, pos2);
			System.out.println(addrStr);

			serIP="";

			int i;
			String[] buf = addrStr.split(",");

			for(i=0;i<3;i++){
				serIP = serIP+buf[i];
				serIP = serIP+'.';
			}

			// The loop leaves i at 3, so the fourth field is added without a trailing dot.
			serIP = serIP+buf[i];

			serPort = Integer.parseInt(buf[4]);
			serPort = 256*serPort;
			serPort += Integer.parseInt(buf[5]);

			System.out.println(serIP+" , "+ Integer.toString(serPort));


		}
		catch(IndexOutOfBoundsException e){
			return -1;
		}        
		return 0;    }

	
	/**
	 * Same three-attempt, cancel-aware loop as ConnectServer, but for the passive data socket.
	 */
	private int ConnectDataServer(String serverIP, int serverPort)
	{
		int count=0;
		int ret=-1;
		InetAddress destAddress;
		while(count < 3 && cancelFlag==0)
		{
			try {
				destAddress = InetAddress.getByName(serverIP);
				dclientSocket = new Socket(destAddress, serverPort);
				doutput = dclientSocket.getOutputStream();  
				dinput = dclientSocket.getInputStream();  
				ret=0;
				break; 
				}
			catch (IOException e) 
				{  
				closeDataConnection();
				count++ ; 
				ret=-1; 
				}   
		}
		return ret;
	}
	
	private void closeDataConnection(){
		try{
			if(doutput != null){doutput.close();}
			if(dinput != null){dinput.close();}
			if(dclientSocket != null){dclientSocket.close();}
		}
		catch (IOException e) {           
		} 
	}

	
	
	private Socket clientSocket = null;
	private Socket dclientSocket = null;


	/**
	 * Returns -1 when the path does not exist or cannot be opened; otherwise fileInput is ready
	 * for putFile.
	 */
	private int openFile(String filename){
		try {
			inputfile = new File(filename);  
			if(inputfile.exists() == false)  
				return -1;
			fileInput = new FileInputStream(inputfile); 
			}
		catch (IOException e) 
		{           
			return -1; 
		}

		return 0;
	}



	private File inputfile;

	private int putFile(){
		int ret=0;
		byte[] reqb=new byte[2048];


		// The +2 keeps the divisor non-zero for files under 1440 bytes: those get 1800/2 = 900. A
		// 14400-byte file gives 1800/(10+2) = 150 per chunk, so ten full reads add 1500.
		incNm=1800/((int)(inputfile.length()/1440)+2);
		
		try {

			while(true){
				// Reads at most 1440 bytes per pass, though the buffer holds 2048.
				ret = fileInput.read(reqb,0,1440);
				if(ret==-1){
					ret=0;
					break;
				}

				doutput.write(reqb, 0, ret);                

				currProcess+=incNm;
				
				// Cancel is checked after each write, so the chunk in progress is still sent
				// before the loop stops with -1.
				if(cancelFlag==1){
					ret=-1;
					break;
				}
			}
		}
		catch (IOException e) 
		{           
			ret=-1; 
		} 

		// The file stream is closed on every outcome: end of file, cancel or I/O error.
		try {   
			fileInput.close();
		} catch (IOException e) {
		}

		return ret;
	}

	/**
	 * Sends QUIT, closes both connections, pushes progress past the maximum and closes the
	 * monitor.
	 */
	private void bye(){
		sendReq("QUIT");
		closeDataConnection();
		closeConnection();
		currProcess=2010;
		progressMonitor.close();
		timer.stop(); 
	}
	
	private String errorMsg;
	
	/**
	 * Null unless FTPprocess returned -9, the only path that sets it.
	 */
	public String getErrorMsg(){
		return errorMsg;
	}

}
