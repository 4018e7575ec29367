/**
 * Runs operating-system commands for routing, ARP entries, file deletion and arbitrary shell
 * commands, choosing the command form from the os.name system property. Each static method starts
 * a process, blocks in waitFor() until it exits, ignores its exit code, and prints any exception's
 * stack trace instead of throwing.
 */
public class DosExec {

	public DosExec() {
	}

	// add ip routing (Windows or Linux)
	public static void routeAddIP(String IP, String mask)
	{
		String osName = System.getProperty("os.name");

		try
		{
			// Only names starting with Windows or Linux run anything; other systems return without
			// a command. On Linux the second argument follows "gw"; on Windows it follows the IP
			// directly.
			if( osName.startsWith("Windows") )
			{
				Runtime.getRuntime().exec(new String[] {"route", "add", IP, mask}).
																				waitFor();
			}
			else if( osName.startsWith("Linux") )
			{
				Runtime.getRuntime().exec(new String[] {"route", "add", IP, "gw", mask}).
																				waitFor();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void routeDeleteIP(String IP)
	{
		try
		{
			Runtime.getRuntime().exec(new String[] {"route", "delete", IP}).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// add IP entry into the MAC table (Windows or Linux)
	public static void IPentryAddIP(String IP, String MAC, String adapter)
	{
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

				Runtime.getRuntime().exec(new String[] {"arp", "-s", IP,
						sb.toString(), adapter}).waitFor();
			}
			else if( osName.startsWith("Linux") )
			{
				Runtime.getRuntime().exec(new String[] {"arp", "-s", IP, MAC}).
																waitFor();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// delete IP entry from the MAC table
	public static void IPentryDeleteIP(String IP)
	{
		try
		{
			Runtime.getRuntime().exec(new String[] {"arp", "-d", IP}).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//dos delete file
	public static void fileDelete(String pathName)
	{
		try
		{
			Runtime.getRuntime().exec(new String[] {"del", pathName}).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public static void callShell(String cmd)
	{
		String lead = "";
		String osName = System.getProperty("os.name");
		// os.name is matched exactly here, so other names fall to the last branch, which empties
		// both parts; exec("") then throws IllegalArgumentException, caught and printed below.
		if( (osName.equals("Windows NT")) || (osName.equals("Windows XP")) )
			lead = "cmd.exe /C start ";
		else if( osName.equals("Windows 95") )
			lead = "command.com /C start ";
		else if( osName.equals("Linux") ){
			lead = "/bin/sh -ci ";
			cmd = new StringBuffer("'").append(cmd).append("'").toString();
		}
		else {
			lead = "";
			cmd = "";
		}

		try
		{
			Runtime.getRuntime().exec(lead + cmd).waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
