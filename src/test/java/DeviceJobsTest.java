import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.management.UnixOperatingSystemMXBean;

/**
 * The device jobs against the device stand-in on this machine.
 */
public class DeviceJobsTest{
	private static final String IP = "127.0.0.1";
	/**
	 * A relative path, resolved against the directory the tests run in.
	 */
	private static final File SETTINGS = new File("stubs/device.properties");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File uploadDir;
	private DeviceStub device;

	@Before
	public void startDevice() throws IOException{
		uploadDir = tmp.newFolder("upload");
		device = new DeviceStub(SETTINGS, uploadDir, IP);
	}

	@After
	public void stopDevice() throws Exception{
		device.close();
	}

	/**
	 * Asserts a successful login with an empty host IP and returns the settings it read.
	 */
	private static DeviceSettings login(String password){
		DeviceSettings ds = new DeviceSettings();
		assertEquals(0, TcpCmd_NIO.loginToDevice(IP, "", password, ds));
		return ds;
	}

	@Test
	public void loginReadsTheDeviceSettings(){
		DeviceSettings ds = login("admin");

		assertEquals("Office-Port-1", ds.getDeviceName());
		assertEquals("TS", ds.getOpMode());
		assertEquals("000", ds.getDataPkCfg());
		assertEquals("0.0.0.0:0.0.0.0", ds.getIPFilterIP());
		assertTrue(ds.getSupportDDNS());
		assertEquals("device.example.org", ds.getDDNS_HostName());
		assertTrue(ds.getSupportDNS());
		assertEquals("1101", ds.getOpModeSupport());
		assertEquals("1", ds.getModelID());
		assertEquals("admin", ds.getOldPasswd());
		assertEquals(-4, TcpCmd_NIO.loginToDevice(IP, "", "wrong", new DeviceSettings()));
		// A null password is refused just like a wrong one.
		assertEquals(-4, TcpCmd_NIO.loginToDevice(IP, "", null, new DeviceSettings()));
	}

	@Test
	public void deviceWithoutDDNSIsReadToTheEnd() throws Exception{
		// Copies the settings without any line starting "VE="; the login must still read DNS
		// support and the model ID.
		List<String> lines = new ArrayList<String>();
		for(String line : Files.readAllLines(SETTINGS.toPath())){
			if(!line.startsWith("VE=")){
				lines.add(line);
			}
		}
		File noDDNS = tmp.newFile("noddns.properties");
		Files.write(noDDNS.toPath(), lines);
		// The first DeviceStub is closed before a second one is started on the same IP.
		device.close();
		device = new DeviceStub(noDDNS, uploadDir, IP);

		DeviceSettings ds = login("admin");
		assertFalse(ds.getSupportDDNS());
		assertTrue(ds.getSupportDNS());
		assertEquals("1", ds.getModelID());
	}

	@Test
	public void setToDeviceWritesWhatTheNextLoginReads(){
		DeviceSettings ds = login("admin");
		ds.setDeviceName(new StringBuffer("Lab-Port"));
		ds.setOpMode(new StringBuffer("TC"));
		ds.setTcpCltDestIP(new StringBuffer("127.0.0.3"));
		ds.setNewPasswd("newpw");
		ds.setNewPasswdFlag(true);

		// Sent with the old password; afterwards "admin" fails with -4 and only "newpw" logs in.
		assertEquals(0, TcpCmd_NIO.setToDevice(IP, "", "admin", ds));
		assertEquals(-4, TcpCmd_NIO.loginToDevice(IP, "", "admin", new DeviceSettings()));
		DeviceSettings back = login("newpw");
		assertEquals("Lab-Port", back.getDeviceName());
		assertEquals("TC", back.getOpMode());
		assertEquals("127.0.0.3", back.getTcpCltDestIP());
	}

	@Test
	public void changeModeAndSendCmdToDeviceNeedThePassword(){
		assertEquals(-4, TcpCmd_NIO.changeMode(IP, "", "wrong", "$SOMUD"));
		assertEquals(-4, TcpCmd_NIO.sendCmdToDevice(IP, "", "wrong", "$SBNRenamed\r\n"));
		// The refused commands left the mode unchanged.
		assertEquals("TS", login("admin").getOpMode());

		assertEquals(0, TcpCmd_NIO.changeMode(IP, "", "admin", "$SOMUD"));
		assertEquals(0, TcpCmd_NIO.sendCmdToDevice(IP, "", "admin", "$SBNRenamed\r\n"));
		DeviceSettings ds = login("admin");
		assertEquals("UD", ds.getOpMode());
		assertEquals("Renamed", ds.getDeviceName());
	}

	private static long openFiles(){
		// The cast needs a Unix JVM that provides com.sun.management; elsewhere it throws
		// ClassCastException.
		return ((UnixOperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}

	@Test
	public void deviceJobsCloseTheirSocketsAndSelectors() throws Exception{
		// One login runs before the count is taken, so anything opened once on the first job is
		// already counted.
		login("admin");
		long before = openFiles();
		login("admin");
		for(int i = 0; i < 5; i++){
			assertEquals(-4, TcpCmd_NIO.sendCmdToDevice(IP, "", "wrong", "$SBNRenamed\r\n"));
		}
		// the stand-in closes its side once the program has closed its own
		Thread.sleep(300);
		// Six jobs run after the count, one login and five commands, so one descriptor left open
		// per job gives 6 and fails.
		assertTrue(openFiles() - before < 5);
	}

	@Test
	public void loginWithNothingListeningCannotConnect() throws Exception{
		device.close();
		// With the DeviceStub closed nothing accepts the connection, so login returns -1.
		assertEquals(-1, TcpCmd_NIO.loginToDevice(IP, "", "admin", new DeviceSettings()));
	}

	@Test
	public void ftpUploadStoresTheSameBytes() throws Exception{
		byte[] data = new byte[5000];
		for(int i = 0; i < data.length; i++){
			// i * 7 wraps in a byte: i = 37 gives 259, stored as 3.
			data[i] = (byte)(i * 7);
		}
		File file = tmp.newFile("fsdata.anf");
		Files.write(file.toPath(), data);

		// A null parent; user "admin" with FTP password "upload".
		assertEquals(0, new FtpClient(null).FTPprocess(IP, "admin", "upload", file.getPath(), 0));
		// the stand-in may still be saving when the client has closed
		byte[] stored = null;
		// Polls up to 50 times 100 ms, five seconds, until the stored bytes match.
		for(int i = 0; i < 50 && !Arrays.equals(data, stored); i++){
			Thread.sleep(100);
			File[] files = uploadDir.listFiles();
			if(files.length == 1){
				stored = Files.readAllBytes(files[0].toPath());
			}
		}
		assertArrayEquals(data, stored);
		assertEquals("fsdata.anf", uploadDir.listFiles()[0].getName());
		// A wrong FTP password gives -2.
		assertEquals(-2, new FtpClient(null).FTPprocess(IP, "admin", "wrong", file.getPath(), 0));
	}
}
