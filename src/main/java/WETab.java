/*
 * Builds the Web tab from a FileCvtSet and an upload form, keeping the device IP field and
 * settings it was given. Upload reads the form, refuses any file whose header is not type 0xF2,
 * takes the model number from the settings and runs FtpClient.FTPprocess on a new thread. The
 * return code is turned into a message and shown through Manager.showResult.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;
import se.datadosen.component.RiverLayout;

/**
 * Web tab: converts a folder of web pages into fsdata.anf and uploads it to the device by FTP.
 */
public class WETab extends JPanel{
	private FileCvtSet fileCvtSet = null;
	private JTextField upLoadFile = null, userName = null, deviceIP = null;
	private JPasswordField ftpPasswd = null;
	private JButton uploadBtn = null;
	/**
	 * Read only when Upload is pressed, for its model ID.
	 */
	private DeviceSettings dInfo = null;

	/**
	 * deviceIP is the Manager's field, read when Upload is pressed.
	 */
	public WETab(JFrame frame, JTextField deviceIP, DeviceSettings di){
		super(new RiverLayout());
		ControlPanel uploadPanel = new ControlPanel("Upload");

		this.deviceIP = deviceIP;
		dInfo = di;
		fileCvtSet = new FileCvtSet("File Convert");
		fileCvtSet.FileCvtSetInit(frame, this);
		upLoadFile = new JTextField(20);
		userName = new JTextField(10);
		ftpPasswd = new JPasswordField(10);
		uploadBtn = new JButton("Upload");
		uploadBtn.addActionListener(new actionHandler());

		uploadPanel.add(new JLabel("Upload file:"));
		uploadPanel.add("tab hfill", upLoadFile);
		uploadPanel.add("br", new JLabel("User name:"));
		uploadPanel.add("tab", userName);
		uploadPanel.add("br", new JLabel("Password:"));
		uploadPanel.add("tab", ftpPasswd);
		uploadPanel.add("p right", uploadBtn);
		add("hfill", fileCvtSet);
		add("br hfill", uploadPanel);
	}

	/**
	 * Puts a file's path into the upload field, where the next Upload reads it.
	 */
	public void setUpLoadFile(File file){
		upLoadFile.setText(file.getPath());
	}

	private class actionHandler implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// All form values are read here on the event thread and handed to the worker as
			// finals.
			final File file = new File(upLoadFile.getText());
			final String ip = deviceIP.getText().trim();
			final String user = userName.getText();
			final String passwd = String.valueOf(ftpPasswd.getPassword());
			int model = 0;

			// only the image FSdataCvt writes is sent
			if(GlobalFunc.checkFormat(file, (byte)0xF2) != 0){
				JOptionPane.showMessageDialog(WETab.this, "invalid file format", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// parseInt throws NumberFormatException for an empty, null or non-numeric ID, and the
			// model then stays 0.
			try{
				model = Integer.parseInt(dInfo.getModelID());
			}catch(NumberFormatException e1){
				model = 0;
			}

			final int modelType = model;
			new Thread(){
				public void run(){
					FtpClient ftp = new FtpClient(WETab.this);
					int ret = ftp.FTPprocess(ip, user, passwd, file.getPath(), modelType);
					// Runs on the upload thread; Manager.showResult moves the dialog onto the
					// event thread.
					showResult(ret, ftp.getErrorMsg());
				}
			}.start();
		}
	}

	private void showResult(int ret, String errorMsg){
		// Codes not listed keep this text, so -3 shows "upload fail: -3".
		String msg = "upload fail: " + ret;
		switch(ret){
			case 0: msg = "upload OK"; break;
			case -1: msg = "can not connect to FTP server"; break;
			case -2: msg = "FTP login fail"; break;
			case -7: msg = "can not open file"; break;
			// For -9 the FtpClient's own error message is shown.
			case -9: msg = errorMsg; break;
		}
		Manager.showResult(this, ret, msg);
	}
}
