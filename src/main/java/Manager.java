/*
 * Starts the Swing program on the event thread and builds one window: device IP, host IP and
 * password fields with Login and Save above a tab pane whose tabs are built from a DeviceSettings.
 * Login and Save share one listener that checks the device IP, shows the progress dialog and hands
 * the work to a deviceThread, which calls TcpCmd_NIO off the event thread. A successful Login
 * rebuilds the tabs from the settings it read and enables Save. Save first lets the panels write
 * into the settings the tabs were built from, then sends those. Results reach the user through
 * showResult, which posts its dialog to the event thread.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import se.datadosen.component.ControlPanel;
import se.datadosen.component.RiverLayout;

/**
 * The program's start: the main window with the device login fields and the settings tabs.
 */
public class Manager{
	// the folders FileCvtSet last chose; static, so they outlive the tabs
	public static File fileCvtInputDir = null;
	public static File fileCvtOutputDir = null;

	private JFrame frame = null;
	private JTextField deviceIP = null, hostIP = null;
	private JPasswordField passwd = null;
	private JButton loginBtn = null, saveBtn = null;
	private JTabbedPane tabs = null;
	/**
	 * The settings object the tabs were last built from; Save fills this same object from the
	 * panels and sends it.
	 */
	private DeviceSettings deviceSettings = null;
	private OpModeTab opModeTab = null;
	private IPFilterSet ipFilterSet = null;

	public static void main(String[] args){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				new Manager().ManagerInit();
			}
		});
	}

	private void ManagerInit(){
		ControlPanel devicePanel = new ControlPanel("Device");
		actionHandler actionL = new actionHandler();

		frame = new JFrame("Device Server Manager");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		deviceIP = new JTextField(12);
		hostIP = new JTextField(12);
		passwd = new JPasswordField(12);
		loginBtn = new JButton("Login");
		loginBtn.addActionListener(actionL);
		saveBtn = new JButton("Save");
		saveBtn.addActionListener(actionL);
		// Only a successful Login enables Save, so a Save always sends settings that were first
		// read from a device.
		saveBtn.setEnabled(false);
		devicePanel.add(new JLabel("Device IP:"));
		devicePanel.add("tab", deviceIP);
		devicePanel.add("br", new JLabel("Host IP:"));
		devicePanel.add("tab", hostIP);
		devicePanel.add("br", new JLabel("Password:"));
		devicePanel.add("tab", passwd);
		devicePanel.add("p", loginBtn);
		devicePanel.add("tab", saveBtn);

		tabs = new JTabbedPane();
		frame.getContentPane().add(devicePanel, BorderLayout.NORTH);
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		// Before any login the tabs show an empty DeviceSettings.
		TabsInit(new DeviceSettings());
		// wide enough for the widest operation mode
		frame.setSize(720, 580);
		frame.setVisible(true);
	}

	/**
	 * Builds the tabs again from the settings, as read by the last login.
	 */
	private void TabsInit(DeviceSettings dSet){
		JPanel securityTab = new JPanel(new RiverLayout());
		PasswdSet passwdSet = new PasswdSet("Password");

		deviceSettings = dSet;
		opModeTab = new OpModeTab(dSet);
		ipFilterSet = new IPFilterSet("IP Filter");
		ipFilterSet.IPFilterSetInit(dSet);
		passwdSet.PasswdSetInit(dSet);
		securityTab.add("hfill", ipFilterSet);
		securityTab.add("br hfill", passwdSet);

		// Clearing first makes a second login replace the three tabs instead of adding three more.
		tabs.removeAll();
		tabs.addTab("Operation Mode", opModeTab);
		tabs.addTab("Security", securityTab);
		// The tab gets the deviceIP field itself, not its text, so Upload uses whatever address is
		// typed at that moment.
		tabs.addTab("Web", new WETab(frame, deviceIP, dSet));
	}

	private class actionHandler implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Both buttons share this listener; the event source tells Save from Login.
			boolean save = (e.getSource() == saveBtn);

			// checkIPaddr returns 0 for a valid address; both Login and Save stop here on a bad
			// one, before any panel is read.
			if(GlobalFunc.checkIPaddr(deviceIP.getText().trim()) != 0){
				JOptionPane.showMessageDialog(frame, "invalid device IP address", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// the panels show their own error dialogs
			if(save && (opModeTab.setDeviceInfo(deviceSettings) != 0 || ipFilterSet.setDeviceInfo(deviceSettings) != 0)){
				return;
			}
			// progressPopup records this dialog as the current one before the thread starts, so
			// the thread's MgrMonitorProgress.close() finds it.
			new MgrMonitorProgress(frame, save ? "Save" : "Login").progressPopup("connect to device...");
			new deviceThread(save).start();
		}
	}

	/**
	 * Runs Login or Save against the device while the progress dialog shows.
	 */
	private class deviceThread extends Thread{
		private final boolean save;
		/**
		 * Field initialisers run in the constructor, which is called from actionPerformed on the
		 * event thread, so the text fields are read there and not in run().
		 */
		private final String ip = deviceIP.getText().trim();
		private final String host = hostIP.getText().trim();
		private final String password;

		public deviceThread(boolean save){
			String str = String.valueOf(passwd.getPassword());
			this.save = save;
			// with no password TcpCmd_NIO logs in with a bare $LOG
			password = str.equals("") ? null : str;
		}

		public void run(){
			// Login reads into a fresh object, so a failed login leaves the tabs and their
			// settings as they were.
			final DeviceSettings dSet = save ? deviceSettings : new DeviceSettings();
			final int hr;

			if(save){
				hr = TcpCmd_NIO.setToDevice(ip, host, password, dSet);
			}
			else{
				hr = TcpCmd_NIO.loginToDevice(ip, host, password, dSet);
			}
			MgrMonitorProgress.close();
			// A successful Login shows no dialog; the tabs are rebuilt on the event thread and
			// Save is enabled.
			if(hr == 0 && !save){
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						TabsInit(dSet);
						saveBtn.setEnabled(true);
					}
				});
				return;
			}

			// Codes not listed keep this text, so -7 shows "error: -7".
			String msg = "error: " + hr;
			switch(hr){
				// 0 only gets here on Save, since a successful Login has already returned.
				case 0: msg = "saved OK"; break;
				case -1: msg = "can not connect to device"; break;
				case -2: msg = "user canceled"; break;
				case -3: msg = "read/write error"; break;
				case -4: msg = "password error"; break;
				case -5: msg = "response error"; break;
				case -6: msg = "invalid data packing config"; break;
			}
			// Called from this worker thread; showResult hands the dialog to the event thread.
			showResult(frame, hr, msg);
		}
	}

	/**
	 * Shows a job's result on the event thread: 0 as finished, any other code as an error.
	 */
	static void showResult(final Component parent, final int ret, final String msg){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(ret == 0){
					JOptionPane.showMessageDialog(parent, msg, "Process Finished", JOptionPane.INFORMATION_MESSAGE);
				}
				else{
					JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
