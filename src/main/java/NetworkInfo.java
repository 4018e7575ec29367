/*
 * Collects the local machine's IPv4 addresses by running the platform's interface-listing command
 * and reading its text output. getIPAddress chooses ipconfig or ifconfig from the os.name
 * property. runCommand captures that command's standard output as one string. The matching parser
 * then scans the string line by line and fills the caller's array. The parsers count through the
 * static ip_number, which getIPAddress resets to zero on each call, and a local-host lookup
 * failure inside a parser reaches the caller as an IOException.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * A NetworkInfo is a utility class for getting local machine's network information
 * such as IP addresses.
 *
 */
public final class NetworkInfo{
	/**
	 * Count of addresses stored in the current call, which is also the next free slot in the
	 * caller's array.
	 */
	private static int ip_number;
	/**
	 * 
	 * @param Ips
	 * 		array that receives the IP addresses found
	 * @return
	 * 		number of IP addresses stored in Ips
	 * @throws IOException
	 * 		if the operating system is unknown or the output can't be parsed
	 */
	public static final int getIPAddress(String Ips[]) throws IOException{
		String systemProperty,result;			
		ip_number=0;
		try{
			systemProperty=System.getProperty("os.name" );
			// Only os.name values starting with "Windows" or "Linux" are handled; any other value
			// ends in IOException.
			if(systemProperty.startsWith("Windows")){
				result=runCommand("ipconfig");
				return(windowsParseIPAddress(result,Ips));
			}
			else if(systemProperty.startsWith("Linux")){
				result=runCommand("ifconfig");
				return(linuxParseIPAddress(result,Ips));
			}
			else{
				throw(new IOException("unknown operating system: "+systemProperty));
			}
		}
		catch(ParseException e){
			e.printStackTrace();
			throw(new IOException(e.getMessage()));
		}
		finally{
			systemProperty=null;
			result=null;
		}
	}

	private static final int windowsParseIPAddress(String WinIFSet,String IPset[])throws ParseException{
		String ip="";
		StringTokenizer stFile;
		int beginIndex;

		stFile=null;
		try{
			// A failed local-host lookup aborts the parse with a ParseException, which
			// getIPAddress turns into an IOException.
			ip=InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException e){
			e.printStackTrace();
			throw(new ParseException(e.getMessage(),0));
		}

		stFile=new StringTokenizer(WinIFSet,"\n");
		while(stFile.hasMoreTokens()){
			ip=stFile.nextToken().trim();
			if(ip.indexOf("IP Address")!=-1){
				if((beginIndex=ip.indexOf(":"))>0){
					if(ip_number<IPset.length)
						IPset[ip_number++]=ip.substring(beginIndex+1).trim();
				}
			}
		}

		stFile=null;
		ip=null;
		return ip_number;
	}

	// runs the command and returns all that it writes to its output
	private static final String runCommand(String command)throws IOException{
		Process p;
		StringBuffer sb;
		String result="";
		BufferedInputStream in;
		int charOfCmd;

		p=null;
		sb=null;
		in=null;
		p = Runtime.getRuntime().exec(command);
		sb = new StringBuffer();
		in = new BufferedInputStream(p.getInputStream());
		try{
			while(true){
				// Reads standard output one byte at a time until end of stream. Each byte becomes
				// one char, so only single-byte text comes through unchanged, and standard error
				// is never read.
				charOfCmd = in.read();
				if(charOfCmd == -1) 
					break;
				sb.append( (char)charOfCmd );
			}
		}
		finally{
			// Runs even if reading throws, so the stream is closed and the process ended either
			// way.
			in.close();
			p.destroy();	// also closes the process's other streams
		}

		result = sb.toString();
		p=null;
		sb=null;
		return result;
	}
	
	private static final int linuxParseIPAddress(String LinuxIFSet,String IPset[])throws ParseException{
		StringTokenizer stFile;
		String ip="";
		String tempStr="";
		int tempIndex;
		int beginIndex;

		stFile=null;
		tempStr=null;
		try{
			ip=InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException e){
			e.printStackTrace();
			throw(new ParseException(e.getMessage(),0));
		}

		stFile=new StringTokenizer(LinuxIFSet,"\n");
		while(stFile.hasMoreTokens()){
			ip=stFile.nextToken().trim();
			if(ip.indexOf("inet addr")!=-1){
				if((beginIndex=ip.indexOf(":"))>0){
					if(ip_number<IPset.length){
						tempStr=ip.substring(beginIndex+1).trim();
						tempIndex=tempStr.indexOf(" ");
						if(tempIndex>0){
							IPset[ip_number++]=tempStr.substring(0,tempIndex);
							if(IPset[ip_number-1].equals("127.0.0.1")){
								ip_number--;
							}
						  	
					  	}
					}
				}
			}
		}

		stFile=null;
		ip=null;
		tempStr=null;
		return ip_number;
	}

	/**
	 * Any string of exactly 17 characters passes; the characters themselves are not checked.
	 */
	private static final boolean linuxIsMacAddress(String macAddress) {
		if (macAddress.length() != 17){
			// mac address length is 17 
			return false;
		}
		return true;
	}
}
