/*
 * Builds IPFilterSet, PasswdSet and OpModeTab from a DeviceSettings without a window, finds their
 * widgets by type in the component tree, sets values and checks what setDeviceInfo or a button
 * writes. A refusal is seen as the HeadlessException thrown by its error dialog, so the tests need
 * a headless JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The setting panels, headless: their message dialogs throw HeadlessException.
 */
public class PanelsTest{

	/**
	 * Depth first in getComponents order; the tests rely on this order, the first text field being
	 * the range start and the second its end.
	 */
	private static <T> List<T> find(Container root, Class<T> type){
		List<T> found = new ArrayList<T>();
		for(Component c : root.getComponents()){
			if(type.isInstance(c)){
				found.add(type.cast(c));
			}
			// Every Swing component is a Container, so the search reaches all nested widgets.
			if(c instanceof Container){
				found.addAll(find((Container)c, type));
			}
		}
		return found;
	}

	private static DeviceSettings settings(String opMode){
		DeviceSettings ds = new DeviceSettings();
		// The op mode support string the device login test reads from the DeviceSettings.
		ds.setOpModeSupport(new StringBuffer("1101"));
		ds.setOpMode(new StringBuffer(opMode));
		return ds;
	}

	// the error dialog that refuses the input throws here
	private static boolean refused(OpModeTab tab){
		try{
			tab.setDeviceInfo(new DeviceSettings());
		}catch(HeadlessException e){
			return true;
		}
		return false;
	}

	@Test
	public void ipFilterStoresOnlyAnOrderedRange(){
		DeviceSettings ds = new DeviceSettings();
		ds.setIPFilterEn(new StringBuffer("1"));
		ds.setIPFilterIP(new StringBuffer("127.0.0.1:127.0.0.9"));
		IPFilterSet panel = new IPFilterSet("IP Filter");
		panel.IPFilterSetInit(ds);
		List<JTextField> range = find(panel, JTextField.class);

		DeviceSettings out = new DeviceSettings();
		// With the filter enabled, the range is copied as "from:to".
		assertEquals(0, panel.setDeviceInfo(out));
		assertEquals("1", out.getIPFilterEn());
		assertEquals("127.0.0.1:127.0.0.9", out.getIPFilterIP());

		// A range whose start is after its end is refused and leaves the fresh settings' empty
		// IPFilterIP.
		range.get(0).setText("127.0.0.9");
		range.get(1).setText("127.0.0.1");
		out = new DeviceSettings();
		assertEquals(-1, panel.setDeviceInfo(out));
		assertEquals("", out.getIPFilterIP());

		// With the box unticked the same reversed range is accepted and only "0" is stored.
		find(panel, JCheckBox.class).get(0).setSelected(false);
		assertEquals(0, panel.setDeviceInfo(out));
		assertEquals("0", out.getIPFilterEn());
	}

	@Test
	public void passwordIsAcceptedOnlyWithTheOldOneAndAMatchingNewOne(){
		DeviceSettings ds = new DeviceSettings();
		ds.setOldPasswd("admin");
		PasswdSet panel = new PasswdSet("Password");
		panel.PasswdSetInit(ds);

		accept(panel, "wrong", "newpw", "newpw");
		accept(panel, "admin", "newpw", "other");
		// A nine-character new password is refused, where the five-character one is accepted.
		accept(panel, "admin", "123456789", "123456789");
		assertFalse(ds.getNewPasswdFlag());
		accept(panel, "admin", "newpw", "newpw");
		assertTrue(ds.getNewPasswdFlag());
		assertEquals("newpw", ds.getNewPasswd());
	}

	private static void accept(PasswdSet panel, String oldPw, String newPw, String again){
		List<JPasswordField> fields = find(panel, JPasswordField.class);
		fields.get(0).setText(oldPw);
		fields.get(1).setText(newPw);
		fields.get(2).setText(again);
		// Refused inputs raise HeadlessException from their dialog; it is swallowed so the flag
		// can be checked afterwards.
		try{
			find(panel, JButton.class).get(0).doClick();
		}catch(HeadlessException e){
		}
	}

	@Test
	public void serverAndUdpModesStoreTheirFields(){
		DeviceSettings ds = settings("TS");
		// Values for the Tcp Server mode come back unchanged.
		ds.setTcpSerPort(new StringBuffer("5000"));
		ds.setConTmoutEn(new StringBuffer("TO"));
		ds.setConTmoutMin(new StringBuffer("30"));
		DeviceSettings out = new DeviceSettings();
		assertEquals(0, new OpModeTab(ds).setDeviceInfo(out));
		assertEquals("TS", out.getOpMode());
		assertEquals("5000", out.getTcpSerPort());
		assertEquals("TO", out.getConTmoutEn());
		assertEquals("30", out.getConTmoutMin());

		ds = settings("UD");
		ds.setUDPdestIP(new StringBuffer("127.0.0.2"));
		ds.setUDPrport(new StringBuffer("4001"));
		ds.setUDPlport(new StringBuffer("4002"));
		out = new DeviceSettings();
		assertEquals(0, new OpModeTab(ds).setDeviceInfo(out));
		assertEquals("UD", out.getOpMode());
		assertEquals("127.0.0.2", out.getUDPdestIP());
		assertEquals("4001", out.getUDPrport());
		assertEquals("4002", out.getUDPlport());

		// A UDP local port of 0 is refused.
		ds.setUDPlport(new StringBuffer("0"));
		assertTrue(refused(new OpModeTab(ds)));
	}

	@Test
	public void realComIsRefusedNotSaved(){
		DeviceSettings ds = settings("TS");
		ds.setOpModeSupport(new StringBuffer("1111"));
		OpModeTab tab = new OpModeTab(ds);

		// Real COM is refused even when the support string offers it.
		find(tab, JComboBox.class).get(0).setSelectedItem("Real COM");
		assertTrue(refused(tab));
	}

	@Test
	public void clientStoresTheHostNameWhileDnsIsTickedElseTheRemoteIP(){
		DeviceSettings ds = settings("TC");
		ds.setSupportDNS(true);
		ds.setDNS_Enable(new StringBuffer("1"));
		ds.setDNS_IP(new StringBuffer("127.0.0.1"));
		ds.setDNS_QueryName(new StringBuffer("device.example.org"));
		ds.setTcpCltDestIP(new StringBuffer("127.0.0.2"));
		// With DNS ticked the host name is stored and the remote IP left empty.
		OpModeTab tab = new OpModeTab(ds);

		DeviceSettings out = new DeviceSettings();
		assertEquals(0, tab.setDeviceInfo(out));
		assertEquals("TC", out.getOpMode());
		assertEquals("1", out.getDNS_Enable());
		assertEquals("device.example.org", out.getDNS_QueryName());
		assertEquals("", out.getTcpCltDestIP());

		for(JCheckBox box : find(tab, JCheckBox.class)){
			if(box.getText().equals("Enable DNS")){
				// doClick fires the item listener, which switches OpSet to the remote IP.
				box.doClick();
			}
		}
		out = new DeviceSettings();
		assertEquals(0, tab.setDeviceInfo(out));
		assertEquals("0", out.getDNS_Enable());
		assertEquals("127.0.0.2", out.getTcpCltDestIP());
		assertEquals("", out.getDNS_QueryName());
	}

	@Test
	public void ddnsPanelValuesReachTheSettings(){
		DeviceSettings ds = settings("TS");
		ds.setSupportDDNS(true);
		ds.setDDNS_Enable(new StringBuffer("1"));
		ds.setDDNS_Provider(new StringBuffer("dyndns"));
		ds.setDDNS_Account(new StringBuffer("account"));
		ds.setDDNS_Password(new StringBuffer("secret"));
		ds.setDDNS_HostName(new StringBuffer("device.example.org"));
		// The DDNS server IP reaches the settings through setDNS_IP.
		ds.setDNS_IP(new StringBuffer("127.0.0.1"));

		DeviceSettings out = new DeviceSettings();
		assertEquals(0, new OpModeTab(ds).setDeviceInfo(out));
		assertEquals("1", out.getDDNS_Enable());
		assertEquals("dyndns", out.getDDNS_Provider());
		assertEquals("account", out.getDDNS_Account());
		assertEquals("secret", out.getDDNS_Password());
		assertEquals("device.example.org", out.getDDNS_HostName());
		assertEquals("127.0.0.1", out.getDNS_IP());
	}
}
