/*
 * Provides a Swing panel where the user picks a source directory and an output directory and
 * starts a conversion. FileCvtSetInit builds the widgets after construction, and FileCvtSetGc
 * drops them. Chosen directories are stored in Manager's static fields, so they prefill the text
 * fields next time. Convert checks both paths, opens a progress popup and hands the work to a
 * background thread. That thread runs FSdataCvt.Convert, releases its state, and then either
 * passes the new fsdata.anf to the owning WETab or shows the message for the returned code.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

public class FileCvtSet extends ControlPanel{

	private JTextField fileDir = null;
	private JTextField outputDir = null;
    private JButton fcvtBrsBtn = null;
    private JButton opBrsBtn = null;
    private JButton fcvtBtn = null;
	private JFileChooser fileChooser = null;
	private JFrame pFrame = null;
	private WETab pTab = null;

	public FileCvtSet(String label){
		super(label);
	}

	/**
	 * Must run before the panel is used, since every field and the listener are created here; one
	 * shared listener serves all three buttons and tells them apart by event source.
	 */
	public void FileCvtSetInit(JFrame frame, WETab Tab){
		actionHandler actHdler = null;
		pFrame = frame;
		pTab = Tab;
		actHdler = new actionHandler();

		fileDir = new JTextField(12);
		if(Manager.fileCvtInputDir != null) fileDir.setText(Manager.fileCvtInputDir.getAbsolutePath());
		fcvtBrsBtn = new JButton("Browse...");
        fcvtBrsBtn.addActionListener(actHdler);
		outputDir = new JTextField(12);
		if(Manager.fileCvtOutputDir != null) outputDir.setText(Manager.fileCvtOutputDir.getAbsolutePath());
		opBrsBtn = new JButton("Browse...");
        opBrsBtn.addActionListener(actHdler);
		fcvtBtn = new JButton("Convert");
        fcvtBtn.addActionListener(actHdler);

		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		add("p", new JLabel("source directory: "));
		add("p", fileDir);
		add("tab", fcvtBrsBtn);
		add("p", new JLabel("output directory: "));
		add("p", outputDir);
		add("tab", opBrsBtn);

		add("p hfill", new JSeparator());
		add("p right", fcvtBtn);

		actHdler = null;
	}

	/**
	 * Clears the widget and frame references but keeps pTab.
	 */
	public void FileCvtSetGc(){
		fileDir = null;
		outputDir = null;
		fcvtBrsBtn = null;
		opBrsBtn = null;
		fcvtBtn = null;
		fileChooser = null;
		pFrame = null;
	}
	
	private class actionHandler implements ActionListener{
        public void actionPerformed(ActionEvent e){
			if(e.getSource() == fcvtBrsBtn){
				// Opens the chooser at the last chosen input directory; a null there makes
				// JFileChooser fall back to its default directory.
				fileChooser.setCurrentDirectory(Manager.fileCvtInputDir);
				if(fileChooser.showOpenDialog(FileCvtSet.this) == JFileChooser.CANCEL_OPTION){
					return;
				}

				// Saved in Manager so the choice outlives this panel and prefills the field on the
				// next FileCvtSetInit.
				Manager.fileCvtInputDir = fileChooser.getSelectedFile();
				fileDir.setText(Manager.fileCvtInputDir.getAbsolutePath());
			}else if(e.getSource() == opBrsBtn){
				fileChooser.setCurrentDirectory(Manager.fileCvtOutputDir);
				if(fileChooser.showOpenDialog(FileCvtSet.this) == JFileChooser.CANCEL_OPTION){
					return;
				}

				Manager.fileCvtOutputDir = fileChooser.getSelectedFile();
				outputDir.setText(Manager.fileCvtOutputDir.getAbsolutePath());
			}else if(e.getSource() == fcvtBtn){
				File dir = null;
				File output = null;
				String[] names = null;

				try{
					// The text field is read rather than Manager, so a typed path works too.
					// dir.list() returns null for a non-directory, and it also counts
					// subdirectories and hidden files, which the converter later skips.
					dir = new File(fileDir.getText());
					names = dir.list();
					if((names == null) || (names.length == 0)){
						JOptionPane.showMessageDialog(FileCvtSet.this, "source dir does not denote a directory or directory is empty", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}

					output = new File(outputDir.getText());
					if(output.isDirectory() == false){
						JOptionPane.showMessageDialog(FileCvtSet.this, "output dir does not denote a directory", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					doConvert("Convert web files to binary", "converting...", dir, output);
					
				}catch(NullPointerException ee){
					ee.printStackTrace();
				}catch(SecurityException ee){
					ee.printStackTrace();
				}finally{
					dir = null;
					output = null;
					names = null;
				}
			}
		}
	}

	/**
	 * Shows the progress popup, spins until it is visible, then starts the worker and returns at
	 * once, so results arrive as dialogs raised from the worker thread.
	 */
	private void doConvert(String popup, String title, File input, File output){
		MgrMonitorProgress progress = new MgrMonitorProgress(pFrame, popup);
		progress.progressPopup(title);
		while(progress.isShowing() == false){}	// wait until it appears

		doConvertThread thread = new doConvertThread(FileCvtSet.this, input, output);
		thread.start();
	}

	/**
	 * Runs one conversion away from the calling thread; ret holds the code returned by
	 * FSdataCvt.Convert.
	 */
	private static class doConvertThread extends Thread{
		File th_input;
		File th_output;
		int ret;
		private final FileCvtSet owner;
		
		public doConvertThread(FileCvtSet owner, File input, File output){
			this.owner = owner;
			th_input = input;
			th_output = output;
		}

		public void run() {
			ret = FSdataCvt.Convert(th_input, th_output);
			th_input = null;

			if(ret == 0){
				// On success the output is kept (remove is false), and the streams are closed
				// before the file is handed to the tab.
				FSdataCvt.FSdataCvtGc(false);
				MgrMonitorProgress.close();
				JOptionPane.showMessageDialog(owner, "Convert file OK", "Process Finished", JOptionPane.INFORMATION_MESSAGE);		
				owner.pTab.setUpLoadFile(new File(th_output, "fsdata.anf"));
				th_output = null;
			
				return;
			}

			th_output = null;
			// Any failure closes the streams and deletes the partial output before the code is
			// reported; a code with no case below shows no message.
			FSdataCvt.FSdataCvtGc(true);
			MgrMonitorProgress.close();
			
			switch(ret){
				case -7:
					JOptionPane.showMessageDialog(owner, "user canceled", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -6:
					JOptionPane.showMessageDialog(owner, "index.html not found", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -5:
					JOptionPane.showMessageDialog(owner, "output file size is limited, 64640 bytes at most", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -4:
					JOptionPane.showMessageDialog(owner, "full file name should be 14 btyes at most", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -3:
					JOptionPane.showMessageDialog(owner, "convert fail", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -2:
					JOptionPane.showMessageDialog(owner, "write output file fail", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -1:
					JOptionPane.showMessageDialog(owner, "create output file fail", "Error", JOptionPane.ERROR_MESSAGE);
					break;
			}
		}
	}

}
