/*
 * Request payload carrying a customer's device identity, such as sequence numbers, phone and SIM
 * identifiers, network name and a position, through plain getters and setters. Only the network
 * name is transformed on the way in.
 */
package com.telsarix.v3esandroid.apiserver.remote;

import com.telsarix.v3esandroid.apiserver.remote.array.position;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public 	class RCUsimReqData{  
	
    private long	custSeq;
	private long	deviceSeq;
    /**
     * String fields start as a single space rather than null, so a field that is never set still
     * yields a non-empty value.
     */
    private String	cellNo	=	" ";
    private String	usim	=	" ";
    private String	imei	=	" ";
    private String	uiccid	=	" ";
	private String  cellNetwork =   " ";
    private position 		position;
	
	public String getCellNetwork() {
		return cellNetwork;
	}
	public void setCellNetwork(String cellNetwork) {
						
		try 
		{	
			// The name is URL-encoded as UTF-8, so getCellNetwork returns the encoded form; for
			// example "My Net" is stored as "My+Net".
			this.cellNetwork = URLEncoder.encode(cellNetwork,"UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			// If the charset is rejected, the raw value is kept; every Java platform is required
			// to support UTF-8.
			this.cellNetwork = cellNetwork;
		}
	}
	public String getCellNo() {
		return cellNo;
	}
	public long getCustSeq() {
		return custSeq;
	}
	public long getDeviceSeq() {
		return deviceSeq;
	}
	public String getImei() {
		return imei;
	}
	public position getPosition() {
		return position;
	}	
	
	public String getUiccid() 
	{
		return uiccid;
	}
	public String getUsim() {
		return usim;
	}
	public void setCellNo(String cellNo) {
		this.cellNo = cellNo;
	}
	public void setCustSeq(long custSeq) {
		this.custSeq = custSeq;
	}
	public void setDeviceSeq(long deviceSeq) {
		this.deviceSeq = deviceSeq;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setPosition(position position) {
		this.position = position;
	}	
	
	public void setUiccid(String uiccid) 
	{
		this.uiccid = uiccid;
	}
	public void setUsim(String usim) {
		this.usim = usim;
	}   
}
