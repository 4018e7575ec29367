/*
 * Static helpers: dotted IPv4 checking and conversion to and from a 32-bit value, bounded integer
 * parsing, local address lookup, a 128-byte file header check, and route replacement through
 * DosExec. checkIPaddr validates text, and ipStr2long turns it into a number that can be compared,
 * as IPFilterSet does.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.PatternSyntaxException;

public class GlobalFunc {
	
	static public int checkIPaddr(String ip){
		String buf[];
		int status = 0;
		int nm;
		int i;

		try{
			buf = ip.split("\\.");

			if (buf.length == 4) {
				if(buf[0].equals("0")){
					status = -1;
					return status;
				}
				// check one part by one part
				for (i = 0; i < 4; i++) {
					nm = Integer.parseInt(buf[i]);
					if (nm < 0 || nm > 255) {
						status = -1;
						break;
					}
				}

				if (i == 4) {
					status = 0;
				}
			} else {
				status = -1;
			}
		}catch(PatternSyntaxException e){
			status = -1;
			e.printStackTrace();
		}
		catch(NumberFormatException e) {
			status = -1;
		}
		catch(Throwable e) {
			// any other failure leaves the status unchanged
		}

		return status;
	}
	
	static public long ipStr2long(String ip){
		String buf[];
		long ipAddrLong=-1;
		int i;
		int[] intBuf=new int[4];
		
		try{
			buf = ip.split("\\.");

			if (buf.length == 4) {
				// check one part by one part
				for (i = 0; i < 4; i++) {
					intBuf[i]=0xff&Integer.parseInt(buf[i]);
				}

				// The int sum goes negative when the first octet is at least 128; the long mask
				// restores the unsigned value.
				ipAddrLong=((intBuf[0]<<24)+(intBuf[1]<<16)+(intBuf[2]<<8)+intBuf[3])&0xffffffffL;
			}
		}catch(PatternSyntaxException e){
			e.printStackTrace();
		}
		catch(NumberFormatException e) {
		}
		catch(Throwable e) {
		}

		return ipAddrLong;
	}


	static public void long2ipStr(long ipAddrLg, StringBuffer ipStr){
		int i;
		int[] intBuf=new int[4];
		
		ipStr.setLength(0);
		
		// check one part by one part
		for (i = 0; i < 4; i++) {
			intBuf[i]=0xff&(int)((ipAddrLg>>((3-i)*8))&0xffffffffL);
			ipStr.append(Integer.toString(intBuf[i]));
			if(i==3){
				break;
			}
			ipStr.append(".");
		}

	}

	/**
	 * Returns the parsed value, or -1 when blank, not a number or out of range; passing -1 as
	 * either bound turns that check off, so checkInt("80", 1, 65535) is 80.
	 */
	static public int checkInt(String val, int lowValue, int highValue){
		int n1;
		int ret;

		try {
			if(val==null || val.equals("")){
				return -1;
			}else{
				n1 = Integer.parseInt(val);
			}

			if (lowValue != -1 && n1 < lowValue) {
				return -1;
			} 

			if (highValue != -1 && n1 > highValue) {
				return -1;
			}

			ret = n1;

		} catch (NumberFormatException e) {
			ret = -1;
		}
		return ret;

	}

	
	static public int getIPtab(String[] ipArray){
		try {
			return NetworkInfo.getIPAddress(ipArray);
		} catch (IOException e) {
			// 0 is returned when NetworkInfo.getIPAddress throws IOException.
			return 0;
		}
	}

	
	/**
	 * Returns 0 only when a single read yields 128 bytes starting 0x55, 0xAA, deviceType; for
	 * deviceType 0xf2 the last two bytes must also be 0xAA, 0x55. The stream is closed in finally.
	 */
	static public int checkFormat(File filein, byte deviceType){
		int ret = -1;
		FileInputStream   fileInput=null;

		try {   
			if(filein.exists() == false){  
				ret = -1;
				return ret ;
			}

			fileInput = new FileInputStream(filein);  
			byte[] buf=new byte[128];
			int len = fileInput.read(buf);

			if(len != 128 || buf[0]!=0x55 ||  buf[1] != (byte)0xAA || buf[2]!=deviceType){
				ret=-1;
			}else{
				if(deviceType==(byte)0xf2 && (buf[126]!=(byte)0xaa || buf[127]!=(byte)0x55)){
					ret=-1;
				}else{
					ret = 0;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		finally{
			try {
				if(fileInput != null){fileInput.close();}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	
	static public void routerAdd(String dstIPstr, String gwIPstr, String submaskStr){
		
		// Deletes for the destination run before the adds; the gateway goes only to IPentryAddIP.
		DosExec.routeDeleteIP(dstIPstr);
		DosExec.IPentryDeleteIP(dstIPstr);
		
		DosExec.routeAddIP(dstIPstr,submaskStr );
		DosExec.IPentryAddIP(dstIPstr, gwIPstr, submaskStr);

	}

}
