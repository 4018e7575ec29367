import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

/**
 * Operation mode tab: the OpSet on the left and, on the right, the DDNS settings (Tcp Server) or
 * the DNS settings (Tcp Client) that OpSet asks for when the device supports them.
 */
public class OpModeTab extends JPanel{
	private OpSet opSet = null;
	private JPanel rightPanel = null;
	private ControlPanel ddnsPanel = null, dnsPanel = null;
	private JCheckBox ddnsEnable = null, dnsEnable = null;
	private JTextField ddnsProvider = null, ddnsAccount = null, ddnsHostName = null, ddnsServerIP = null, ddnsStatus = null, dnsServerIP = null;
	private JPasswordField ddnsPasswd = null;

	/**
	 * The right panel and its sub panels exist before OpSetInit, which already fires mode changes.
	 */
	public OpModeTab(final DeviceSettings dSet){
		super(new GridLayout(1, 2));
		rightPanel = new JPanel(new BorderLayout());
		DDNSsetInit(dSet);
		DNSsetInit(dSet);
		opSet = new OpSet("Operation Mode");
		opSet.OpSetInit(dSet, this);
		add(opSet);
		add(rightPanel);
	}

	private void DDNSsetInit(DeviceSettings dSet){
		ddnsEnable = new JCheckBox("Enable DDNS", dSet.getDDNS_Enable().equals("1"));
		ddnsProvider = new JTextField(dSet.getDDNS_Provider(), 10);
		ddnsAccount = new JTextField(dSet.getDDNS_Account(), 10);
		ddnsPasswd = new JPasswordField(dSet.getDDNS_Password(), 10);
		ddnsHostName = new JTextField(dSet.getDDNS_HostName(), 10);
		ddnsServerIP = new JTextField(dSet.getDNS_IP(), 10);
		ddnsStatus = new JTextField(dSet.getDDNS_Status(), 10);
		ddnsStatus.setEditable(false);
		ddnsPanel = new ControlPanel("DDNS");
		ddnsPanel.add(ddnsEnable);
		addRow(ddnsPanel, "Provider:", ddnsProvider);
		addRow(ddnsPanel, "Account:", ddnsAccount);
		addRow(ddnsPanel, "Password:", ddnsPasswd);
		addRow(ddnsPanel, "Host name:", ddnsHostName);
		addRow(ddnsPanel, "DNS server IP:", ddnsServerIP);
		addRow(ddnsPanel, "Status:", ddnsStatus);
	}

	/**
	 * Ticking the box makes the remote host name editable in OpSet, unticking the remote IP.
	 */
	private void DNSsetInit(DeviceSettings dSet){
		dnsEnable = new JCheckBox("Enable DNS", dSet.getDNS_Enable().equals("1"));
		dnsEnable.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				opSet.RemoteSetEnabled(!dnsEnable.isSelected());
			}
		});
		dnsServerIP = new JTextField(dSet.getDNS_IP(), 10);
		dnsPanel = new ControlPanel("DNS");
		dnsPanel.add(dnsEnable);
		addRow(dnsPanel, "DNS server IP:", dnsServerIP);
	}

	private static void addRow(ControlPanel panel, String label, JComponent field){
		panel.add("br", new JLabel(label));
		panel.add("tab hfill", field);
	}

	public void cleanRightPanel(){
		rightPanel.removeAll();
		rightPanel.revalidate();
		rightPanel.repaint();
	}

	public void ShowDDNSset(){
		rightPanel.add(ddnsPanel);
		rightPanel.revalidate();
	}

	public void ShowDNSset(){
		rightPanel.add(dnsPanel);
		rightPanel.revalidate();
	}

	public boolean dnsSetIsEnable(){
		return dnsPanel.getParent() == rightPanel && dnsEnable.isSelected();
	}

	/**
	 * Returns 0 when the mode and the DDNS or DNS panel that is showing pass, and -1 after an
	 * error dialog.
	 */
	public int setDeviceInfo(final DeviceSettings dSet){
		int ret = opSet.setDeviceInfo(dSet);
		if(ret != 0){
			return ret;
		}
		if(ddnsPanel.getParent() == rightPanel){
			dSet.setDDNS_Enable(new StringBuffer(ddnsEnable.isSelected() ? "1" : "0"));
			dSet.setDDNS_Provider(new StringBuffer(ddnsProvider.getText()));
			dSet.setDDNS_Account(new StringBuffer(ddnsAccount.getText()));
			dSet.setDDNS_Password(new StringBuffer(String.valueOf(ddnsPasswd.getPassword())));
			dSet.setDDNS_HostName(new StringBuffer(ddnsHostName.getText()));
			ret = setDNS_IP(dSet, ddnsEnable, ddnsServerIP);
		}
		else if(dnsPanel.getParent() == rightPanel){
			dSet.setDNS_Enable(new StringBuffer(dnsEnable.isSelected() ? "1" : "0"));
			ret = setDNS_IP(dSet, dnsEnable, dnsServerIP);
		}
		return ret;
	}

	// the server IP is checked only when its box is ticked
	private int setDNS_IP(DeviceSettings dSet, JCheckBox enable, JTextField serverIP){
		if(enable.isSelected() && GlobalFunc.checkIPaddr(serverIP.getText()) != 0){
			JOptionPane.showMessageDialog(this, "invalid DNS server IP address", "Error", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		dSet.setDNS_IP(new StringBuffer(serverIP.getText()));
		return 0;
	}
}
