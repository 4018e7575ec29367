import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Progress dialog for the device and conversion jobs. The jobs run on threads of their own and
 * report through the static members, which act on the dialog that is open.
 */
public class MgrMonitorProgress extends JDialog{
	public static int cancelFlag = 0;
	private static volatile MgrMonitorProgress current = null;
	private JLabel message = null;

	public MgrMonitorProgress(JFrame owner, String title){
		super(owner, title, false);
		JButton cancelBtn = new JButton("Cancel");
		JPanel btnPanel = new JPanel();

		cancelFlag = 0;
		message = new JLabel(" ");
		message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cancelBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancelFlag = 1;
			}
		});
		btnPanel.add(cancelBtn);
		getContentPane().add(message, BorderLayout.CENTER);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setSize(380, 130);
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the dialog without blocking; call it on the event thread.
	 */
	public void progressPopup(String msg){
		message.setText(msg);
		current = this;
		setVisible(true);
	}

	static void set_Message(final String msg){
		final MgrMonitorProgress dialog = current;
		if(dialog == null){
			return;
		}
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				dialog.message.setText(msg);
			}
		});
	}

	static void close(){
		final MgrMonitorProgress dialog = current;
		current = null;
		if(dialog == null){
			return;
		}
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				dialog.dispose();
			}
		});
	}
}
