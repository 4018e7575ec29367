/**
 * Holds several dozen named text settings, grouped by name into password, serial, LAN, filter,
 * connection, DDNS, DNS and UDP fields, plus boolean support flags and a password-change flag.
 * Each text value lives in its own StringBuffer created once in the constructor. Setters clear
 * that buffer and append the new content, so the buffer object is reused and the caller's
 * characters are copied, not kept. Getters return a String snapshot. gc() drops every buffer
 * reference, after which any text getter or setter throws NullPointerException, so it must be the
 * last text call on an instance.
 */
public class DeviceSettings {

  /**
   * Every buffer field starts null here and is replaced in the constructor; the setters depend on
   * that buffer existing, since they mutate it in place instead of assigning a new one.
   */
  private StringBuffer OldPasswd = null;
  private StringBuffer NewPasswd = null;
  /**
   * Kept apart from NewPasswd: setting new password text does not change this flag, only
   * setNewPasswdFlag does, and gc() leaves it and the other booleans untouched.
   */
  private boolean NewPasswdFlag ;
  private StringBuffer DeviceName = null;
  private StringBuffer ModelName = null;
  private StringBuffer FwVer = null;
  private StringBuffer Baudrate = null;
  private StringBuffer DataFormat = null;
  private StringBuffer FlowCtrl = null;
  private StringBuffer SerialIF = null;
  private StringBuffer DataPkCfg = null;
  private StringBuffer DataPkDlm = null;
  private StringBuffer DataPkTmoutMs = null;
  private StringBuffer DataPkLen = null;
  private StringBuffer LanIP = null;
  private StringBuffer LanCfg = null;
  private StringBuffer LanNM = null;
  private StringBuffer LanGW = null;
  private StringBuffer LanMAC = null;
  private StringBuffer LanStatus = null;
  private StringBuffer IPFilterEn = null;
  private StringBuffer IPFilterIP = null;
  private StringBuffer OpMode = null;
  private StringBuffer ConTmoutEn = null;
  private StringBuffer ConTmoutMin = null;
  private StringBuffer TcpSerPort = null;
  private StringBuffer TcpCltPort = null;
  private StringBuffer TcpCltDestIP = null;
  private StringBuffer TcpCltConAt = null;
  /**
   * Plain boolean stored directly, false on a new instance, and still usable after gc() because it
   * is not cleared there.
   */
  private boolean SupportDDNS;
  private StringBuffer DDNS_Enable = null;
  private StringBuffer DDNS_Provider = null;
  private StringBuffer DDNS_Account = null;
  private StringBuffer DDNS_Password = null;
  private StringBuffer DDNS_HostName = null;
  private StringBuffer DDNS_Status = null;
  private StringBuffer DNS_IP = null;
  private boolean SupportDNS;
  private StringBuffer DNS_Enable = null;
  private StringBuffer DNS_QueryName = null;
  private boolean SupportLanWinSize;
  private StringBuffer LanWinSize = null;
  private StringBuffer UDPrport = null;
  private StringBuffer UDPlport = null;
  private StringBuffer UDPdestIP = null;
  private StringBuffer OpModeSupport = null;
  private StringBuffer SerialIfSupport = null;
  private StringBuffer ModelID = null;

  /**
   * Gives every text field its own buffer so the setters can clear and refill it; most start
   * empty, while the port, enable, window-size and support fields get the literal defaults below,
   * which a fresh instance reports before any setter runs.
   */
  public DeviceSettings() {
    // Init variables
    this.OldPasswd = new StringBuffer("");
    this.NewPasswd = new StringBuffer("");
    this.NewPasswdFlag = false;
    this.DeviceName = new StringBuffer();
    this.ModelName = new StringBuffer();
    this.FwVer = new StringBuffer();
    this.Baudrate = new StringBuffer();
    this.DataFormat = new StringBuffer();
    this.FlowCtrl = new StringBuffer();
    this.SerialIF = new StringBuffer();
    this.DataPkCfg = new StringBuffer();
    this.DataPkDlm = new StringBuffer();
    this.DataPkTmoutMs = new StringBuffer();
    this.DataPkLen = new StringBuffer();
    this.LanIP = new StringBuffer();
    this.LanCfg = new StringBuffer();
    this.LanNM = new StringBuffer();
    this.LanGW = new StringBuffer();
    this.LanMAC = new StringBuffer();
    this.LanStatus = new StringBuffer();
    this.IPFilterEn = new StringBuffer();
    this.IPFilterIP = new StringBuffer();
    this.OpMode = new StringBuffer();
    this.ConTmoutEn = new StringBuffer();
    this.ConTmoutMin = new StringBuffer();
    // A new instance reports "4000" for both TCP port fields and, further down, both UDP port
    // fields until a setter overwrites them.
    this.TcpSerPort = new StringBuffer("4000");
    this.TcpCltPort = new StringBuffer("4000");
    this.TcpCltDestIP = new StringBuffer();
    this.TcpCltConAt = new StringBuffer("0");
    this.SupportDDNS = false;
    this.DDNS_Enable = new StringBuffer("0");
    this.DDNS_Provider = new StringBuffer();
    this.DDNS_Account = new StringBuffer();
    this.DDNS_Password = new StringBuffer();
    this.DDNS_HostName = new StringBuffer();
    this.DDNS_Status = new StringBuffer();
    this.DNS_IP = new StringBuffer();
    this.SupportDNS = false;
    this.DNS_Enable = new StringBuffer("0");
    this.DNS_QueryName = new StringBuffer();
    this.SupportLanWinSize = false;
    this.LanWinSize = new StringBuffer("0");
    this.UDPrport = new StringBuffer("4000");
    this.UDPlport = new StringBuffer("4000");
    this.UDPdestIP = new StringBuffer();
    // These two support strings are preset to fixed digit patterns rather than left empty, and
    // their getters return them unchanged until set.
    this.OpModeSupport = new StringBuffer("1100");
    this.SerialIfSupport = new StringBuffer("111");
    this.ModelID = new StringBuffer();
  }

  /**
   * Releases every text buffer by nulling its reference; afterwards any text getter or setter
   * throws NullPointerException, while the boolean getters and setters keep working because those
   * flags are not touched. Calling it twice is harmless.
   */
  public void gc() {
    this.OldPasswd = null;
    this.NewPasswd = null;
    this.DeviceName = null;
    this.ModelName = null;
    this.FwVer = null;
    this.Baudrate = null;
    this.DataFormat = null;
    this.FlowCtrl = null;
    this.SerialIF = null;
    this.DataPkCfg = null;
    this.DataPkDlm = null;
    this.DataPkTmoutMs = null;
    this.DataPkLen = null;
    this.LanIP = null;
    this.LanCfg = null;
    this.LanNM = null;
    this.LanGW = null;
    this.LanMAC = null;
    this.LanStatus = null;
    this.IPFilterEn = null;
    this.IPFilterIP = null;
    this.OpMode = null;
    this.ConTmoutEn = null;
    this.ConTmoutMin = null;
    this.TcpSerPort = null;
    this.TcpCltPort = null;
    this.TcpCltDestIP = null;
    this.TcpCltConAt = null;
    this.DDNS_Enable = null;
    this.DDNS_Provider = null;
    this.DDNS_Account = null;
    this.DDNS_Password = null;
    this.DDNS_HostName = null;
    this.DDNS_Status = null;
    this.DNS_IP = null;
    this.DNS_Enable = null;
    this.DNS_QueryName = null;
    this.LanWinSize = null;
    this.UDPrport = null;
    this.UDPlport = null;
    this.UDPdestIP = null;
    this.OpModeSupport = null;
    this.SerialIfSupport = null;
    this.ModelID = null;

  }

   /**
    * Returns a new String built from the buffer, so later setter calls do not alter a value
    * already handed out.
    */
   public String getOldPasswd() {
      return OldPasswd.toString();
   }

   /**
    * setLength(0) before append makes this a replace rather than an extend; a null argument is
    * appended by StringBuffer as the four characters "null", not stored as null.
    */
   public void setOldPasswd(String paswd) {
      OldPasswd.setLength(0);
      OldPasswd.append(paswd);
   }

   public String getNewPasswd() {
      return NewPasswd.toString();
   }

   public void setNewPasswd(String paswd) {
      NewPasswd.setLength(0);
      NewPasswd.append(paswd);
   }

   public String getDeviceName() {
      return DeviceName.toString();
   }

   /**
    * Copies the argument's current characters, so edits the caller makes to that buffer afterwards
    * do not reach DeviceName: passing a buffer holding "A1" and then appending "B" to it still
    * leaves getDeviceName() returning "A1".
    */
   public void setDeviceName(StringBuffer name) {
     DeviceName.setLength(0);
      DeviceName.append(name);
   }

   public String getModelName() {
     return ModelName.toString();
   }

  public void setModelName(StringBuffer mod) {
    ModelName.setLength(0);
    ModelName.append(mod);
  }

  public String getFwVer() {
    return FwVer.toString();
  }

  public void setFwVer(StringBuffer fw) {
    FwVer.setLength(0);
    FwVer.append(fw);
  }

  public String getBaudrate() {
    return Baudrate.toString();
  }

  public void setBaudrate(StringBuffer num) {
    Baudrate.setLength(0);
    Baudrate.append(num);
  }

  public String getDataFormat() {
    return DataFormat.toString();
  }

  public void setDataFormat(StringBuffer fmt) {
    DataFormat.setLength(0);
    DataFormat.append(fmt);
  }

  public String getFlowCtrl() {
    return FlowCtrl.toString();
  }

  public void setFlowCtrl(StringBuffer fc) {
    FlowCtrl.setLength(0);
    FlowCtrl.append(fc);
  }

  public String getSerialIF() {
    return SerialIF.toString();
  }

  public void setSerialIF(StringBuffer sif) {
    SerialIF.setLength(0);
    SerialIF.append(sif);
  }

  public String getDataPkCfg() {
    return this.DataPkCfg.toString();
  }

  public void setDataPkCfg(StringBuffer pcfg) {
   this.DataPkCfg.setLength(0);
    this.DataPkCfg.append(pcfg);
 }

 public String getDataPkDlm() {
    return this.DataPkDlm.toString();
  }

  public void setDataPkDlm(StringBuffer pdlm){
    this.DataPkDlm.setLength(0);
    this.DataPkDlm.append(pdlm);
  }

  public String getDataPkTmoutMs() {
    return this.DataPkTmoutMs.toString();
  }

  public void setDataPkTmoutMs(StringBuffer ptout){
    this.DataPkTmoutMs.setLength(0);
    this.DataPkTmoutMs.append(ptout);
  }

  public String getDataPkLen() {
    return this.DataPkLen.toString();
  }
  /**
   * Stores any text as given; nothing here checks that the length is numeric or positive, so the
   * getter returns exactly what was last set.
   */
  public void setDataPkLen(StringBuffer plen){
    this.DataPkLen.setLength(0);
    this.DataPkLen.append(plen);
  }
  public String getLanIP() {
    return this.LanIP.toString();
  }

  public void setLanIP(StringBuffer lan) {
    this.LanIP.setLength(0);
    this.LanIP.append(lan);
  }

   public String getLanCfg() {
     return this.LanCfg.toString();
   }

    public void setLanCfg(StringBuffer lancfg) {
      this.LanCfg.setLength(0);
      this.LanCfg.append(lancfg);
    }

   public String getLanNM() {
     return this.LanNM.toString();
   }

    public void setLanNM(StringBuffer lannm) {
      this.LanNM.setLength(0);
      this.LanNM.append(lannm);
    }

   public String getLanGW() {
     return this.LanGW.toString();
   }

   public void setLanGW(StringBuffer langw) {
     this.LanGW.setLength(0);
     this.LanGW.append(langw);
   }

  public String getLanMAC() {
    return this.LanMAC.toString();
  }

  public void setLanMAC(StringBuffer mac) {
    this.LanMAC.setLength(0);
    this.LanMAC.append(mac);
  }

  public String getLanStatus() {
    return this.LanStatus.toString();
  }

  public void setLanStatus(StringBuffer status) {
    this.LanStatus.setLength(0);
    this.LanStatus.append(status);
  }
   public String getIPFilterEn() {
     return this.IPFilterEn.toString();
   }

   public void setIPFilterEn(StringBuffer ipflen) {
      this.IPFilterEn.setLength(0);
      this.IPFilterEn.append(ipflen);
   }

   public String getIPFilterIP() {
     return this.IPFilterIP.toString();
   }

   public void setIPFilterIP(StringBuffer ip) {
      this.IPFilterIP.setLength(0);
      this.IPFilterIP.append(ip);
   }



   public String getOpMode() {
     return this.OpMode.toString();
   }

  /**
   * Replaces the whole mode text each call; an empty buffer argument leaves the field empty rather
   * than restoring any earlier value.
   */
  public void setOpMode(StringBuffer opmode) {
    this.OpMode.setLength(0);
    this.OpMode.append(opmode);
  }

  public String getConTmoutEn() {
    return this.ConTmoutEn.toString();
  }

  public void setConTmoutEn(StringBuffer tmen){
    this.ConTmoutEn.setLength(0);
    this.ConTmoutEn.append(tmen);
  }

  public String getConTmoutMin() {
    return this.ConTmoutMin.toString();
  }

  public void setConTmoutMin(StringBuffer tmout){
    this.ConTmoutMin.setLength(0);
    this.ConTmoutMin.append(tmout);
  }

  public String getTcpSerPort() {
    return this.TcpSerPort.toString();
  }

  /**
   * No check that the value is numeric or within a port range; getTcpSerPort() returns exactly the
   * last text set, or "4000" if none was.
   */
  public void setTcpSerPort(StringBuffer port) {
    this.TcpSerPort.setLength(0);
    this.TcpSerPort.append(port);
  }

  public String getTcpCltPort() {
    return this.TcpCltPort.toString();
  }

  public void setTcpCltPort(StringBuffer port) {
    this.TcpCltPort.setLength(0);
    this.TcpCltPort.append(port);
  }

  public String getTcpCltDestIP() {
    return this.TcpCltDestIP.toString();
  }

  public void setTcpCltDestIP(StringBuffer ip) {
    this.TcpCltDestIP.setLength(0);
    this.TcpCltDestIP.append(ip);
  }

  public String getTcpCltConAt() {
    return this.TcpCltConAt.toString();
  }

  public void setTcpCltConAt(StringBuffer conAt) {
    this.TcpCltConAt.setLength(0);
    this.TcpCltConAt.append(conAt);
  }

  /**
   * Returns the stored flag directly; nothing ties it to the DDNS text fields, which can be set
   * while it is false.
   */
  public boolean getSupportDDNS() {
    return this.SupportDDNS;
  }

  public void setSupportDDNS(boolean enable) {
    this.SupportDDNS = enable;
  }

  public String getDDNS_Enable() {
    return this.DDNS_Enable.toString();
  }

  /**
   * Overwrites the "0" preset from the constructor; passing an empty buffer leaves the field
   * empty, not "0".
   */
  public void setDDNS_Enable(StringBuffer enable) {
    this.DDNS_Enable.setLength(0);
    this.DDNS_Enable.append(enable);
  }

  public String getDDNS_Provider(){
    return this.DDNS_Provider.toString();
  }

  public void setDDNS_Provider(StringBuffer prov){
    this.DDNS_Provider.setLength(0);
    this.DDNS_Provider.append(prov);
  }

  public String getDDNS_Account(){
    return this.DDNS_Account.toString();
  }

  public void setDDNS_Account(StringBuffer acc){
    this.DDNS_Account.setLength(0);
    this.DDNS_Account.append(acc);
  }

  public String getDDNS_Password(){
    return this.DDNS_Password.toString();
  }

  public void setDDNS_Password(StringBuffer pass){
    this.DDNS_Password.setLength(0);
    this.DDNS_Password.append(pass);
  }

  public String getDDNS_HostName(){
    return this.DDNS_HostName.toString();
  }

  public void setDDNS_HostName(StringBuffer name){
    this.DDNS_HostName.setLength(0);
    this.DDNS_HostName.append(name);
  }

  public String getDDNS_Status(){
    return this.DDNS_Status.toString();
  }

  public void setDDNS_Status(StringBuffer stat){
    this.DDNS_Status.setLength(0);
    this.DDNS_Status.append(stat);
  }

  public String getDNS_IP(){
    return this.DNS_IP.toString();
  }

  public void setDNS_IP(StringBuffer ip){
    this.DNS_IP.setLength(0);
    this.DNS_IP.append(ip);
  }

  public boolean getSupportDNS(){
    return this.SupportDNS;
  }

  public void setSupportDNS(boolean enable){
    this.SupportDNS = enable;
  }

  public String getDNS_Enable(){
    return this.DNS_Enable.toString();
  }

  public void setDNS_Enable(StringBuffer en){
    this.DNS_Enable.setLength(0);
    this.DNS_Enable.append(en);
  }

  public String getDNS_QueryName(){
    return this.DNS_QueryName.toString();
  }

  public void setDNS_QueryName(StringBuffer qn){
    this.DNS_QueryName.setLength(0);
    this.DNS_QueryName.append(qn);
  }

  public boolean getSupportLanWinSize(){
    return this.SupportLanWinSize;
  }

  public void setSupportLanWinSize(boolean sup){
    this.SupportLanWinSize = sup;
  }

  public String getLanWinSize() {
    return this.LanWinSize.toString();
  }

  /**
   * Independent of SupportLanWinSize: the window size text can be set and read even while that
   * flag is false.
   */
  public void setLanWinSize(StringBuffer win){
    this.LanWinSize.setLength(0);
    this.LanWinSize.append(win);
  }

  public String getUDPrport(){
    return this.UDPrport.toString();
  }

  public void setUDPrport(StringBuffer port){
    this.UDPrport.setLength(0);
    this.UDPrport.append(port);
  }

  public String getUDPlport(){
    return this.UDPlport.toString();
  }

  public void setUDPlport(StringBuffer port ){
    this.UDPlport.setLength(0);
    this.UDPlport.append(port);
  }

  public String getUDPdestIP(){
    return this.UDPdestIP.toString();
  }

  public void setUDPdestIP(StringBuffer dip){
    this.UDPdestIP.setLength(0);
    this.UDPdestIP.append(dip);
  }

  public String getOpModeSupport(){
    return this.OpModeSupport.toString();
  }

  /**
   * Overwrites the preset digit string from the constructor with whatever the caller passes, with
   * no check on its length or characters.
   */
  public void setOpModeSupport(StringBuffer os){
    this.OpModeSupport.setLength(0);
    this.OpModeSupport.append(os);
  }

  public String getSerialIfSupport(){
    return this.SerialIfSupport.toString();
  }

  public void setSerialIfSupport(StringBuffer sp){
    this.SerialIfSupport.setLength(0);
    this.SerialIfSupport.append(sp);
  }

  /**
   * Returns only what setNewPasswdFlag last stored; setNewPasswd never updates it, so the two must
   * be kept in step by the caller.
   */
  public boolean getNewPasswdFlag() {
          return NewPasswdFlag;
  }

  public void setNewPasswdFlag(boolean flg) {
          NewPasswdFlag = flg;
  }
  public String getModelID() {
    return this.ModelID.toString();
  }

  /**
   * Like the other text setters, copies into the existing ModelID buffer, so it throws
   * NullPointerException once gc() has run.
   */
  public void setModelID(StringBuffer sp){
    this.ModelID.setLength(0);
    this.ModelID.append(sp);
  }
}
