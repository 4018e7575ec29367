/*
 * Swing panel for turning IP filtering on and entering a start–end address range, loaded from and
 * saved to DeviceSettings. IPFilterSetInit must run first because it creates the fields that
 * ShowData, the listener and setDeviceInfo use. The check box listener makes both fields editable
 * when checked, and read-only and empty when unchecked. The range is stored as "start:end".
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

public class IPFilterSet extends ControlPanel{
	
	private JCheckBox ipFilterEn = null;
	private JTextField startIP=null;
	private JTextField endIP=null;
	
	public IPFilterSet(String title){
		super(title);
	}
	
	public void IPFilterSetInit(DeviceSettings deviceSettings){
		// The listener is attached before ShowData, so the setSelected(true) there fires it and
		// the fields become editable.
		itemListenerHandler eventHandler=new itemListenerHandler();
		
		ipFilterEn = new JCheckBox("Enable IP Filtering");
		ipFilterEn.addItemListener(eventHandler);
		
		startIP=new JTextField(10);
		endIP=new JTextField(10);

		ShowData(deviceSettings);
		
		add(ipFilterEn);
		
		add("br", new JLabel("Start IP: "));
		add("tab hfill", startIP);
		
		add("br", new JLabel("End IP: "));
		add("tab hfill", endIP);
		
	}
	
	/**
	 * Drops the component references; any later ShowData, setDeviceInfo or check box event then
	 * fails.
	 */
	public void IPFilterSetGc(){
		ipFilterEn = null;
		startIP=null;
		endIP=null;
	}
	
	
	
	private class itemListenerHandler implements ItemListener {
		 
		// handle check box state change
		public void itemStateChanged( ItemEvent event )
		{
			if(event.getSource() == ipFilterEn){
				if(ipFilterEn.isSelected()){
					startIP.setEditable(true);
					endIP.setEditable(true);
				}else{
					startIP.setEditable(false);
					startIP.setText("");
					endIP.setEditable(false);
					endIP.setText("");
				}
			}
		}
	}
	
	/**
	 * Returns 0 when filtering is off or the range is accepted, -1 after showing an error dialog.
	 * The enable flag is written as "1" before validation, so a rejected range still leaves
	 * filtering enabled with the previous IP range.
	 */
	public int setDeviceInfo(DeviceSettings deviceSettings){
		int ret=-1;
		
		String startStr="";
		String endStr="";
		
		if(ipFilterEn.isSelected()==false){
			deviceSettings.setIPFilterEn(new StringBuffer("0"));
			return 0;
		}
		
		deviceSettings.setIPFilterEn(new StringBuffer("1"));

		try {
			startStr = startIP.getText();
			endStr = endIP.getText();
			if(startStr.equals("")|| endStr.equals("")){
				String Message = "filter ip can't be blank";
				JOptionPane.showMessageDialog(this, Message, "Error", JOptionPane.ERROR_MESSAGE);
			}else{
				if(GlobalFunc.checkIPaddr(startStr)!=0 || GlobalFunc.checkIPaddr(endStr) != 0 || 		
				GlobalFunc.ipStr2long(startStr) <=0 ||
				GlobalFunc.ipStr2long(startStr) > GlobalFunc.ipStr2long(endStr) ){
					String Message = "invalid filter IP address";
					JOptionPane.showMessageDialog(this, Message, "Error", JOptionPane.ERROR_MESSAGE);
				}else{
					deviceSettings.setIPFilterIP(new StringBuffer(startStr+":"+endStr));
					ret=0;
				}

			}
		} catch (NullPointerException e) {
		} catch (Throwable e) {
		}

		return ret;
	}

	public void ShowData(DeviceSettings deviceSettings){
		
		try {
			if(deviceSettings.getIPFilterEn().equals("1")){ 
				String[] strArray;
								
				ipFilterEn.setSelected(true);
				
				strArray = deviceSettings.getIPFilterIP().split(":");
				if(strArray.length == 2){
					if(strArray[0].equals("0.0.0.0")==false){
						startIP.setText(strArray[0]);
					}
					if(strArray[1].equals("0.0.0.0")==false){
						endIP.setText(strArray[1]);
					}
					startIP.setEditable(true);
					endIP.setEditable(true);
				}
			}else{
				startIP.setEditable(false);
				startIP.setText("");
				endIP.setEditable(false);
				endIP.setText("");
			}
		} catch (PatternSyntaxException e) {
		} 
				
	}

}
