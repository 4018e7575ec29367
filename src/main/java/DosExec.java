public class DosExec {

	public DosExec() {
	}

	// add ip routing (Windows or Linux)
	public static void routeAddIP(String IP, String mask)
	{
		Runtime rt = null;
		String osName = System.getProperty("os.name");

		try
		{
			if( osName.startsWith("Windows") )
			{
				(rt = Runtime.getRuntime()).exec(new String[] {"route", "add", IP, mask}).
																				waitFor();
			}
			else if( osName.startsWith("Linux") )
			{
				(rt = Runtime.getRuntime()).exec(new String[] {"route", "add", IP, "gw", mask}).
																				waitFor();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			rt = null;
		}
	}

	public static void routeDeleteIP(String IP)
	{
		Runtime rt = null;

		try
		{
			(rt = Runtime.getRuntime()).exec(new String[] {"route", "delete", IP}).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			rt = null;
		}
	}

	// add IP entry into the MAC table (Windows or Linux)
	public static void IPentryAddIP(String IP, String MAC, String adapter)
	{
		Runtime rt = null;
		String osName = System.getProperty("os.name");

		try
		{
			if( osName.startsWith("Windows") )
			{
				int len = MAC.length();
				StringBuffer sb = new StringBuffer(len);

				sb.append(MAC);

				// Windows arp expects '-' as MAC separator
				for( int i = 0; i < len; ++i )
				{
					if( sb.charAt(i) == ':' )
					{
						sb.replace(i, i+1, "-");
					}
				}

				(rt = Runtime.getRuntime()).exec(new String[] {"arp", "-s", IP,
						sb.toString(), adapter}).waitFor();
			}
			else if( osName.startsWith("Linux") )
			{
				(rt = Runtime.getRuntime()).exec(new String[] {"arp", "-s", IP, MAC}).
																waitFor();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			rt = null;
		}
	}

	// delete IP entry from the MAC table
	public static void IPentryDeleteIP(String IP)
	{
		Runtime rt = null;

		try
		{
			(rt = Runtime.getRuntime()).exec(new String[] {"arp", "-d", IP}).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			rt = null;
		}
	}

	//dos delete file
	public static void fileDelete(String pathName)
	{
		Runtime rt = null;

		try
		{
			(rt = Runtime.getRuntime()).exec(new String[] {"del", pathName}).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			rt = null;
		}
	}


	public static void callShell(String cmd)
	{
		Runtime rt = null;
		String lead = "";
		String osName = "";
		osName = System.getProperty("os.name");
		if( (osName.equals("Windows NT")) || (osName.equals("Windows XP")) )
			lead = "cmd.exe /C start ";
		else if( osName.equals("Windows 95") )
			lead = "command.com /C start ";
		else if( osName.equals("Linux") ){
			lead = new String("/bin/sh -ci ");
			cmd = new StringBuffer("'").append(cmd).append("'").toString();
		}
		else {
			lead = "";
			cmd = "";
		}

		try
		{
			(rt = Runtime.getRuntime()).exec(lead + cmd).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			rt = null;
		}
	}
}
