/*
 * Builds and runs a settings panel for a device's operating mode: a mode combo box plus one
 * sub-panel each for TCP server, TCP client and UDP fields. OpSetInit creates every component from
 * a DeviceSettings, fills them through ShowData and attaches the sub-panel matching the stored
 * mode code ("TS", "TC" or "UD"). The item listener swaps sub-panels when the mode changes and
 * asks the parent OpModeTab to clear or show its DNS/DDNS panel. setDeviceInfo validates the shown
 * fields and writes them back as mode codes and text values.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;
import se.datadosen.component.RiverLayout;

class OpSet extends ControlPanel{
	/**
	 * At most one of these sub-panels is attached below the mode combo box at a time.
	 */
	private JPanel clientPanel=null,serverPanel=null,udpPanel=null;
	private JComboBox Opmode=null,ClientConAt=null;
	private JTextField TcpListenPort=null,sTmout=null,TcpDestPort=null,DestIpAddr=null,QueryNameText=null,cTmout=null,UDP_DestIpAddr=null,UDP_LocalPort=null,UDP_DestPort=null;
	private JCheckBox sTmoutEn=null,cTmoutEn=null;
	private OpModeTab parentTab=null;
	/**
	 * Read once in OpSetInit. DNS support adds the host-name row and lets client saves use a host
	 * name instead of an IP; DDNS support lets server mode show the parent's DDNS panel.
	 */
	private boolean supportDNS;
	private boolean supportDDNS;
	
	public OpSet(String title){
		super(title);
	}
	
	/**
	 * Must run before ShowData, setDeviceInfo or RemoteSetEnabled, since every field they use is
	 * created here.
	 */
	public void OpSetInit(final DeviceSettings dSet,OpModeTab parent){
		// The selected index of these entries is saved as the connect-at code: "0" for Startup and
		// "1" for Serial data in.
		String ClientConAt_str[]={"Startup","Serial data in"};
		
		parentTab=parent;
		supportDNS=dSet.getSupportDNS();
		supportDDNS=dSet.getSupportDDNS();
		itemListenerHandler itemL=new itemListenerHandler();
		Opmode=new JComboBox();
		// The listener is attached before any item is added, and adding the first item to an empty
		// combo box selects it and fires a SELECTED event. That is why parentTab and the support
		// flags are set first and why the handler checks the sub-panels for null.
		Opmode.addItemListener(itemL);
		try{
			// Characters 0 to 3 of the support string flag server, client, Real COM and UDP, in
			// that order. A shorter string stops at the first missing position and keeps the modes
			// added so far.
			if(dSet.getOpModeSupport().charAt(0)=='1')
				Opmode.addItem("Tcp Server");
			if(dSet.getOpModeSupport().charAt(1)=='1')
				Opmode.addItem("Tcp Client");
			if(dSet.getOpModeSupport().charAt(2)=='1')
				Opmode.addItem("Real COM");
			if(dSet.getOpModeSupport().charAt(3)=='1')
				Opmode.addItem("UDP");
		}
		catch(IndexOutOfBoundsException e){}
		TcpListenPort=new JTextField();
		sTmout=new JTextField(4);
		sTmoutEn=new JCheckBox("Timeout:");
		sTmoutEn.addItemListener(itemL);
		serverPanel=new JPanel();
		serverPanel.setLayout(new RiverLayout());
		serverPanel.add(new JLabel("Listen Port:"));
		serverPanel.add("tab tab hfill",TcpListenPort);
		serverPanel.add("p hfill",new JSeparator());
		serverPanel.add("br",sTmoutEn);
		serverPanel.add("tab",sTmout);
		serverPanel.add("tab hfill",new JLabel("(1~65535 ms)"));
		
		TcpDestPort=new JTextField();
		DestIpAddr=new JTextField();
		QueryNameText=new JTextField(10);
		ClientConAt=new JComboBox(ClientConAt_str);
		ClientConAt.addItemListener(itemL);
		cTmout=new JTextField(4);
		cTmoutEn=new JCheckBox("Timeout:");
		cTmoutEn.addItemListener(itemL);
		clientPanel=new JPanel();	
		clientPanel.setLayout(new RiverLayout());
		clientPanel.add(new JLabel("Remote IP:"));
		clientPanel.add("tab tab hfill",DestIpAddr);
		// QueryNameText is created even without DNS support, because ShowData and RemoteSetEnabled
		// always use it; it just isn't shown.
		if(supportDNS){
			clientPanel.add("br",new JLabel("Remote host name:"));
			clientPanel.add("tab tab hfill",QueryNameText);	
		}
		clientPanel.add("br",new JLabel("Remote Port:"));
		clientPanel.add("tab tab hfill",TcpDestPort);
		clientPanel.add("br",new JLabel("Connect At:"));
		clientPanel.add("tab tab hfill",ClientConAt);
		clientPanel.add("p hfill",new JSeparator());
		clientPanel.add("br",cTmoutEn);
		clientPanel.add("tab",cTmout);
		clientPanel.add("tab hfill",new JLabel("(1~65535 ms)"));

		UDP_DestIpAddr=new JTextField(10);
		UDP_DestPort=new JTextField();
		UDP_LocalPort=new JTextField();
		udpPanel=new JPanel();
		udpPanel.setLayout(new RiverLayout());
		udpPanel.add(new JLabel("Remote IP:"));
		udpPanel.add("tab tab hfill",UDP_DestIpAddr);
		udpPanel.add("br",new JLabel("Remote Port:"));
		udpPanel.add("tab tab hfill",UDP_DestPort);
		udpPanel.add("br",new JLabel("Local Port:"));
		udpPanel.add("tab tab hfill",UDP_LocalPort);
		
		// Runs only after all three sub-panels exist. The mode selection it makes can fire the
		// listener, which then attaches a sub-panel itself.
		ShowData(dSet);
		add(new JLabel("OpMode: "));
		add("tab hfill",Opmode);	
		// A stored mode code other than TS, TC or UD leaves no sub-panel attached.
		if(dSet.getOpMode().equals("TS")){
			add("br",serverPanel);
		}	
		else if(dSet.getOpMode().equals("TC")){
			add("br",clientPanel);
		}
		else if(dSet.getOpMode().equals("UD")){
			add("br",udpPanel);
		}
		ClientConAt_str=null;
	}
	
	/**
	 * Afterwards the listener, ShowData, setDeviceInfo and RemoteSetEnabled would reach null
	 * fields, so this must be the last call on the panel.
	 */
	public void OpSetGc(){
		clientPanel=null;
		serverPanel=null;
		udpPanel=null;
		Opmode=null;
		TcpListenPort=null;
		TcpDestPort=null;
		DestIpAddr=null;
		sTmout=null;
		sTmoutEn=null;
		cTmout=null;
		cTmoutEn=null;
		QueryNameText=null;
		UDP_DestIpAddr=null;
		UDP_LocalPort=null;
		UDP_DestPort=null;
		parentTab=null;
	}
	/**
	 * Shared by the mode combo box, the connect-at combo box and both timeout check boxes. Events
	 * are told apart by their source, and connect-at changes need no action here.
	 */
	private class itemListenerHandler implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			String str=null;
			// Only a newly selected mode is acted on; the matching deselect event is ignored.
			if(e.getStateChange()==ItemEvent.SELECTED){
				if(e.getSource()==Opmode){
					str=Opmode.getSelectedItem().toString();
					if(str.equals("Tcp Server")){
						// Removing first keeps a single sub-panel attached, and revalidate lays
						// the panel out again after the swap.
						removeSubPanel();
						if(serverPanel!=null)
							add("br",serverPanel);
						revalidate();
						// The parent's right-hand panel is cleared on every mode change. It is
						// refilled only for server mode with DDNS support or client mode with DNS
						// support.
						parentTab.cleanRightPanel();
						if(supportDDNS)
							parentTab.ShowDDNSset();
					}
					else if(str.equals("Tcp Client")){
						removeSubPanel();
						if(clientPanel!=null)
							add("br",clientPanel);
						revalidate();
						parentTab.cleanRightPanel();
						if(supportDNS)
							parentTab.ShowDNSset();
					}
					else if(str.equals("UDP")){
						removeSubPanel();
						if(udpPanel!=null)
							add("br",udpPanel);
						revalidate();
						parentTab.cleanRightPanel();
					}
					else if(str.equals("Real COM")){	// no sub panel and no right panel
						removeSubPanel();
						revalidate();
						repaint();
						parentTab.cleanRightPanel();
					}
					str=null;
				}
			}
			// The check boxes react to both ticking and unticking. Unticking also empties the
			// timeout field, so an old value isn't left showing.
			if(e.getSource()==sTmoutEn){
				if(sTmoutEn.isSelected()){
					sTmout.setEditable(true);
				}
				else{
					sTmout.setEditable(false);
					sTmout.setText("");
				}
			}
			if(e.getSource()==cTmoutEn){
				if(cTmoutEn.isSelected()){
					cTmout.setEditable(true);
				}
				else{
					cTmout.setEditable(false);
					cTmout.setText("");
				}
			}
			
			str=null;
		}
	}
	/**
	 * Returns 0 when all fields pass and -1 after showing an error dialog. Values are written to
	 * dSet as they pass, so a failure can leave it partly updated. Real COM, for which no mode code
	 * is known, is refused.
	 */
	public int setDeviceInfo(final DeviceSettings dSet){
		int retVal=-1;
		StringBuffer tempSB=new StringBuffer();
		String str=null;
		try{
			str=Opmode.getSelectedItem().toString();
			if(str.equals("Tcp Server")){
				tempSB.setLength(0);
				tempSB.append("TS");
				// The mode code is stored before the port is checked, so a bad port still leaves
				// dSet in server mode.
				dSet.setOpMode(tempSB);
				
				// checkInt gives -1 for text outside 1..65535, so "0" or "70000" shows the error
				// and makes the call return -1.
				if(GlobalFunc.checkInt(TcpListenPort.getText(),1,65535)==-1){
					JOptionPane.showMessageDialog(OpSet.this,"invalid listen port","Error",JOptionPane.ERROR_MESSAGE);
					retVal=-1;
				}
				else{
					tempSB.setLength(0);
					tempSB.append(TcpListenPort.getText());
					dSet.setTcpSerPort(tempSB);
					// Server and client modes write the same pair of values. With the timeout off,
					// only "AC" is written; with it on, the timeout text is written plus "TO".
					// ShowData reads that one stored value back into both timeout fields.
					if(sTmoutEn.isSelected()==false){
						tempSB.setLength(0);
						tempSB.append("AC");
						dSet.setConTmoutEn(tempSB);
						retVal=0;
					}
					else{
						if(GlobalFunc.checkInt(sTmout.getText(),1,65535)==-1){
							JOptionPane.showMessageDialog(OpSet.this,"invalid timeout","Error",JOptionPane.ERROR_MESSAGE);
							retVal=-1;	
						}
						else{
							tempSB.setLength(0);
							tempSB.append(sTmout.getText());
							dSet.setConTmoutMin(tempSB);
							tempSB.setLength(0);
							tempSB.append("TO");
							dSet.setConTmoutEn(tempSB);
							retVal=0;
						}
					}
				}
			}
			else if(str.equals("Tcp Client")){
				tempSB.setLength(0);
				tempSB.append("TC");
				dSet.setOpMode(tempSB);

				if(GlobalFunc.checkInt(TcpDestPort.getText(),1,65535)==-1){
					JOptionPane.showMessageDialog(OpSet.this,"invalid remote port","Error",JOptionPane.ERROR_MESSAGE);
					retVal=-1;
				}
				else{
					tempSB.setLength(0);
					tempSB.append(TcpDestPort.getText());
					dSet.setTcpCltPort(tempSB);
					if(cTmoutEn.isSelected()==true){
						if(GlobalFunc.checkInt(cTmout.getText(),1,65535)==-1){
							JOptionPane.showMessageDialog(OpSet.this,"invalid timeout","Error",JOptionPane.ERROR_MESSAGE);
							retVal=-1;
							// Returns at once and skips the connect-at and address steps, so dSet
							// keeps only the new mode and port.
							return retVal;
						}
						else{
							tempSB.setLength(0);
							tempSB.append(cTmout.getText());
							dSet.setConTmoutMin(tempSB);
							
							tempSB.setLength(0);
							tempSB.append("TO");
							dSet.setConTmoutEn(tempSB);
						}
					}
					else{
						tempSB.setLength(0);
						tempSB.append("AC");
						dSet.setConTmoutEn(tempSB);
					}
					tempSB.setLength(0);
					// Stored as the index text; for example, "Serial data in" gives "1".
					tempSB.append(Integer.toString(ClientConAt.getSelectedIndex()));
					dSet.setTcpCltConAt(tempSB);
					// When DNS is supported and enabled on the parent tab, the host name (1 to 24
					// characters) is saved in place of the remote IP. Otherwise the IP must pass
					// checkIPaddr, which returns 0 for a valid address.
					if(supportDNS && parentTab.dnsSetIsEnable()){
						if(QueryNameText.getText().equals("")){
							JOptionPane.showMessageDialog(OpSet.this,"Remote host name can't be blank","Error",JOptionPane.ERROR_MESSAGE);
							retVal=-1;
						}
						else if(QueryNameText.getText().length()>24){
							JOptionPane.showMessageDialog(OpSet.this,"24 bytes most for remote host name","Error",JOptionPane.ERROR_MESSAGE);
							retVal=-1;
						}
						else{
							tempSB.setLength(0);
							tempSB.append(QueryNameText.getText());
							dSet.setDNS_QueryName(tempSB);
							retVal=0;
						}
					}
					else{
						tempSB.setLength(0);
						tempSB.append(DestIpAddr.getText());
						if(tempSB==null || tempSB.equals("") || GlobalFunc.checkIPaddr(DestIpAddr.getText())!=0){
							JOptionPane.showMessageDialog(OpSet.this,"invalid remote IP address","Error",JOptionPane.ERROR_MESSAGE);
							retVal=-1;
						}
						else{
							dSet.setTcpCltDestIP(tempSB);
							retVal=0;
						}
					}
				}
			}
			else if(str.equals("UDP")){	
				tempSB.setLength(0);
				tempSB.append("UD");
				dSet.setOpMode(tempSB);
				
				tempSB.setLength(0);
				tempSB.append(UDP_DestIpAddr.getText());
				// UDP fields are checked in the order remote IP, remote port, local port, and each
				// is written as soon as it passes. A bad local port therefore still leaves the new
				// remote address and port in dSet.
				if(tempSB==null || tempSB.equals("") || GlobalFunc.checkIPaddr(UDP_DestIpAddr.getText())!=0){
					JOptionPane.showMessageDialog(OpSet.this,"invalid remote IP address","Error",JOptionPane.ERROR_MESSAGE);
					retVal=-1;
				}
				else{
					dSet.setUDPdestIP(tempSB);
					if(GlobalFunc.checkInt(UDP_DestPort.getText(), 1, 65535)==-1){
						JOptionPane.showMessageDialog(OpSet.this,"invalid remote port","Error",JOptionPane.ERROR_MESSAGE);
						retVal=-1;
					}
					else{
						tempSB.setLength(0);
						tempSB.append(UDP_DestPort.getText());
						dSet.setUDPrport(tempSB);
						if(GlobalFunc.checkInt(UDP_LocalPort.getText(),1,65535)==-1){
							JOptionPane.showMessageDialog(OpSet.this,"invalid local port","Error",JOptionPane.ERROR_MESSAGE);
							retVal=-1;
						}
						else{
							tempSB.setLength(0);
							tempSB.append(UDP_LocalPort.getText());
							dSet.setUDPlport(tempSB);
							retVal=0;
						}
					}
				}	
			}
			else{
				JOptionPane.showMessageDialog(OpSet.this,"Real COM mode can't be saved","Error",JOptionPane.ERROR_MESSAGE);
				retVal=-1;
			}
		}
		catch(NumberFormatException e1){
			retVal=-1;	
		}
		finally{
			str=null;
			tempSB=null;
		}
		return retVal;
	}
	public void ShowData(final DeviceSettings dSet){
		String str=null;
		TcpListenPort.setText(dSet.getTcpSerPort());
		TcpDestPort.setText(dSet.getTcpCltPort());
		DestIpAddr.setText(dSet.getTcpCltDestIP());
		// Any connect-at code other than "1" shows Startup.
		if(dSet.getTcpCltConAt().equals("1"))
			ClientConAt.setSelectedIndex(1);
		else
			ClientConAt.setSelectedIndex(0);		
		if(supportDNS){
			str=dSet.getDNS_QueryName();
			// A stored name that is empty or starts with a NUL character is shown as blank.
			if(str.length()==0 || str.charAt(0)==(char)0x00)
				QueryNameText.setText("");
			else
				QueryNameText.setText(str);
			// Only one of the remote IP and host-name fields is editable at a time, the same
			// pairing RemoteSetEnabled applies.
			if(dSet.getDNS_Enable().equals("0")){
				DestIpAddr.setEditable(true);
				QueryNameText.setEditable(false);
			}
			else{
				DestIpAddr.setEditable(false);
				QueryNameText.setEditable(true);
			}
		}
		UDP_DestIpAddr.setText(dSet.getUDPdestIP());
		UDP_LocalPort.setText(dSet.getUDPlport());		
		UDP_DestPort.setText(dSet.getUDPrport());
		// When the timeout is off, the fields become read-only but keep whatever text they already
		// held.
		if(dSet.getConTmoutEn().equals("TO")){
			sTmoutEn.setSelected(true);
			sTmout.setEditable(true);
			sTmout.setText(dSet.getConTmoutMin());
			cTmoutEn.setSelected(true);
			cTmout.setEditable(true);
			cTmout.setText(dSet.getConTmoutMin());
		}
		else{
			sTmoutEn.setSelected(false);
			sTmout.setEditable(false);		
			cTmoutEn.setSelected(false);
			cTmout.setEditable(false);
		}
		// Selecting a mode item can fire the listener, which swaps the sub-panel and the parent's
		// right panel. A code not offered in the combo box leaves the selection unchanged.
		if(dSet.getOpMode().equals("TS")){
			Opmode.setSelectedItem("Tcp Server");
		}
		else if(dSet.getOpMode().equals("TC")){
			Opmode.setSelectedItem("Tcp Client");
		}
		else if(dSet.getOpMode().equals("UD")){
			Opmode.setSelectedItem("UDP");
		}
		str=null;
	}
	/**
	 * true lets the user type a remote IP and locks the host name; false does the opposite.
	 */
	public void RemoteSetEnabled(boolean flag){
		DestIpAddr.setEditable(flag);
		QueryNameText.setEditable(!flag);
	}
	//detach whichever sub panel is currently shown
	private void removeSubPanel(){
		if(clientPanel!=null && clientPanel.isVisible()==true)
			remove(clientPanel);
		if(udpPanel!=null && udpPanel.isVisible()==true)
			remove(udpPanel);
		if(serverPanel!=null && serverPanel.isVisible()==true)
			remove(serverPanel);
	}
}
