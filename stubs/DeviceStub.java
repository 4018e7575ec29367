/*
 * Stand-in for the serial-to-Ethernet device server, so that the program can run and be tested on
 * this machine. It answers the command port 5001 (login, get and set settings, other commands)
 * and the FTP upload port 21 on one address, and keeps the settings it starts with in memory.
 *   java -cp target/classes DeviceStub [settings file] [upload folder] [address]
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Loads the settings file into memory, binds the command port and the upload port on the given
 * address, and starts one accept thread for each, which hands every connection to its own daemon
 * thread. Each command line gets one reply built from the shared settings; a set command changes
 * only keys already loaded, except the password command, which always stores its argument. An
 * upload session checks the login against the settings, takes one passive data connection per STOR
 * and saves the bytes under the upload folder. close shuts both listeners and waits for the accept
 * threads to end.
 */
public class DeviceStub{
	private static final String CHARSET = "ISO-8859-1";
	private final Properties settings = new Properties();
	private final File uploadDir;
	private final InetAddress address;
	private final ServerSocket cmdServer;
	private final ServerSocket ftpServer;
	private final Thread cmdAccept;
	private final Thread ftpAccept;

	public DeviceStub(File settingsFile, File uploadDir, String address) throws IOException{
		FileInputStream in = new FileInputStream(settingsFile);
		try{
			settings.load(in);
		}finally{
			in.close();
		}
		this.uploadDir = uploadDir;
		uploadDir.mkdirs();
		this.address = InetAddress.getByName(address);
		cmdServer = listen(5001);
		try{
			ftpServer = listen(21);
		}catch(IOException e){
			cmdServer.close();
			throw e;
		}
		cmdAccept = acceptLoop(cmdServer, false);
		ftpAccept = acceptLoop(ftpServer, true);
	}

	public static void main(String[] args) throws IOException{
		File settingsFile = new File(args.length > 0 ? args[0] : "stubs/device.properties");
		File uploadDir = new File(args.length > 1 ? args[1] : "target/device-upload");
		String address = args.length > 2 ? args[2] : "127.0.0.1";

		new DeviceStub(settingsFile, uploadDir, address);
		System.out.println("device stand-in on " + address + ": command port 5001, FTP port 21, uploads to "
				+ uploadDir.getAbsolutePath());
	}

	// the ports are free again when this returns
	public void close() throws IOException, InterruptedException{
		cmdServer.close();
		ftpServer.close();
		cmdAccept.join();
		ftpAccept.join();
	}

	private ServerSocket listen(int port) throws IOException{
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
		return server;
	}

	// one thread a connection; the loop ends when the server is closed
	private Thread acceptLoop(final ServerSocket server, final boolean ftp){
		Thread loop = new Thread(){
			public void run(){
				try{
					while(true){
						final Socket socket = server.accept();
						Thread session = new Thread(){
							public void run(){
								serve(socket, ftp);
							}
						};
						session.setDaemon(true);
						session.start();
					}
				}catch(IOException e){
				}
			}
		};
		loop.start();
		return loop;
	}

	private void serve(Socket socket, boolean ftp){
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHARSET));
			OutputStream out = socket.getOutputStream();
			if(ftp){
				ftpSession(in, out);
			}else{
				String req;
				while((req = in.readLine()) != null){
					System.out.println(req);
					send(out, reply(req));
				}
			}
		}catch(IOException e){
		}finally{
			try{
				socket.close();
			}catch(IOException e){
			}
		}
	}

	private static void send(OutputStream out, String line) throws IOException{
		out.write((line + "\r\n").getBytes(CHARSET));
		out.flush();
	}

	/**
	 * The reply to one command-port request, without its CRLF: "$" + the request's code + a value.
	 */
	private String reply(String req){
		if(req.length() < 4 || req.charAt(0) != '$'){
			return "$ERR";
		}
		String code = req.substring(1, 4);
		String key = code.substring(1);
		String arg = req.substring(4);

		if(code.equals("LOG")){
			String password = settings.getProperty("password", "");
			boolean ok = password.equals("") ? arg.equals("") : arg.equals(encipher(password));
			return "$LOG" + (ok ? "OK" : "NG");
		}
		if(code.charAt(0) == 'G'){
			String value = settings.getProperty(key);
			return value == null ? "$ERR" : "$" + code + value;
		}
		if(code.equals("SBP")){
			settings.setProperty("password", arg);
		}else if(code.charAt(0) == 'S' && settings.containsKey(key)){
			settings.setProperty(key, arg);
		}
		return "$" + code + "OK";
	}

	/**
	 * The login argument for a password: XTEA, 32 rounds with an all-zero key, over the password
	 * NUL-padded to 8 bytes, as 16 hex digits.
	 */
	private static String encipher(String password){
		byte[] block = new byte[8];
		int[] key = new int[4];
		byte[] bytes;
		int v0, v1, sum = 0;

		try{
			bytes = password.getBytes(CHARSET);
		}catch(IOException e){
			throw new IllegalStateException(e);
		}
		System.arraycopy(bytes, 0, block, 0, Math.min(8, bytes.length));
		v0 = ByteBuffer.wrap(block).getInt(0);
		v1 = ByteBuffer.wrap(block).getInt(4);
		for(int round = 0; round < 32; round++){
			v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
			sum += 0x9E3779B9;
			v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
		}
		return String.format("%08x%08x", v0, v1);
	}

	private void ftpSession(BufferedReader in, OutputStream out) throws IOException{
		String user = "";
		ServerSocket passive = null;
		String req;

		send(out, "220 device ready");
		while((req = in.readLine()) != null){
			int space = req.indexOf(' ');
			String cmd = space < 0 ? req : req.substring(0, space);
			String arg = space < 0 ? "" : req.substring(space + 1);

			System.out.println(cmd.equals("PASS") ? "PASS ..." : req);
			if(cmd.equals("USER")){
				user = arg;
				send(out, "331 password required");
			}else if(cmd.equals("PASS") && user.equals(settings.getProperty("ftp.user"))
					&& arg.equals(settings.getProperty("ftp.password"))){
				send(out, "230 logged in");
			}else if(cmd.equals("PASS")){
				send(out, "530 login incorrect");
			}else if(req.equals("TYPE I")){
				send(out, "200 binary type");
			}else if(cmd.equals("PASV")){
				byte[] a = address.getAddress();
				passive = new ServerSocket(0, 1, address);
				int port = passive.getLocalPort();
				send(out, "227 Entering Passive Mode (" + (a[0] & 0xff) + "," + (a[1] & 0xff) + "," + (a[2] & 0xff) + ","
						+ (a[3] & 0xff) + "," + (port >> 8) + "," + (port & 0xff) + ")");
			}else if(cmd.equals("STOR") && passive != null){
				// the client opens the data connection only after sending STOR
				send(out, "150 opening data connection");
				Socket data = passive.accept();
				passive.close();
				passive = null;
				save(data.getInputStream(), new File(uploadDir, arg.substring(Math.max(arg.lastIndexOf('/'), arg.lastIndexOf('\\')) + 1)));
				data.close();
				send(out, "226 transfer complete");
			}else if(cmd.equals("QUIT")){
				send(out, "221 bye");
				return;
			}else{
				send(out, "502 not implemented");
			}
		}
	}

	private static void save(InputStream in, File file) throws IOException{
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int n;

		try{
			while((n = in.read(buf)) > 0){
				out.write(buf, 0, n);
			}
		}finally{
			out.close();
		}
	}
}
