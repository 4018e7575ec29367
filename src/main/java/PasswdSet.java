/*
 * Lets the user change the device password with three password fields and Accept and Abort
 * buttons. PasswdSetInit must run first, because it stores the DeviceSettings and builds the
 * components. On Accept, the handler checks the old password against the stored one, limits the
 * new one to 8 characters and requires the confirmation to match. It then marks the change as
 * pending in DeviceSettings, while Abort clears the pending flag and empties the fields.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;

import se.datadosen.component.ControlPanel;

public class PasswdSet extends ControlPanel{
	private JPasswordField OldPasswd=null,NewPasswd=null,CnfPasswd=null;
	private JButton acceptBtn=null,abortBtn=null;
	/**
	 * The settings being edited: they hold the stored old password and receive the new one.
	 */
	private DeviceSettings dInfo=null;
	
	public PasswdSet(String title){
		super(title);	
	}
	
	public void PasswdSetInit(final DeviceSettings di){
		actionHandler actionL;
		
		dInfo=di;
		OldPasswd=new JPasswordField(8);
		NewPasswd=new JPasswordField(8);
		CnfPasswd=new JPasswordField(8);
		actionL=new actionHandler();
		acceptBtn=new JButton("Accept");
		acceptBtn.addActionListener(actionL);
		abortBtn=new JButton("Abort");
		abortBtn.addActionListener(actionL);
		add(new JLabel("Old Password: "));
		add("tab", OldPasswd);
		add("br",new JLabel("New Password: "));
		add("tab", NewPasswd);
		add("br",new JLabel("Re-type again: "));
		add("tab", CnfPasswd);
		add("p hfill",new JSeparator());
		add("p",acceptBtn);
		add("tab",abortBtn);
		actionL=null;
	}
	
	/**
	 * Drops all references; after this the button handler would reach null fields.
	 */
	public void PasswdSetGc(){
		OldPasswd=null;
		NewPasswd=null;
		CnfPasswd=null;
		acceptBtn=null;
		abortBtn=null;
		dInfo=null;
	}
	private class actionHandler implements ActionListener{	

		public void actionPerformed(ActionEvent e){
			String tempPasswd=null;
			if(e.getSource() == acceptBtn){
				tempPasswd=null;
				try{
					// The old password must match exactly. The new password's length is checked
					// before the confirmation, so "123456789" is refused as too long even when
					// both fields agree.
					if(dInfo.getOldPasswd().equals(String.valueOf(OldPasswd.getPassword()))==true){		
						tempPasswd=new String(NewPasswd.getPassword());
						if(tempPasswd.length()<=8){
							if(tempPasswd.equals(String.valueOf(CnfPasswd.getPassword()))==true){								
								// The flag marks a new password as pending. Abort resets only this
								// flag and does not call setNewPasswd.
								dInfo.setNewPasswdFlag(true);
								dInfo.setNewPasswd(tempPasswd);
								JOptionPane.showMessageDialog(PasswdSet.this, "New password accepted","Process OK",JOptionPane.PLAIN_MESSAGE);									
							}
							else{
								JOptionPane.showMessageDialog(PasswdSet.this, "Confirm password not match","Error",JOptionPane.ERROR_MESSAGE);	
							}						
						}
						else{
							JOptionPane.showMessageDialog(PasswdSet.this, "Password should be 8 bytes at most","Error",JOptionPane.ERROR_MESSAGE);
						}	
					}
					else{
						JOptionPane.showMessageDialog(PasswdSet.this, "Password error","Error",JOptionPane.ERROR_MESSAGE);							
					}
				}
				catch(NullPointerException e1){
					
				}
				finally{
					tempPasswd=null;
				}
			}
			else if(e.getSource()==abortBtn){
				dInfo.setNewPasswdFlag(false);
				OldPasswd.setText("");
				NewPasswd.setText("");
				CnfPasswd.setText("");
			}
		}//end of actionPerformed
	}//end of actionHandler
}
