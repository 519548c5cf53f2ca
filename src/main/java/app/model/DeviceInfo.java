/*
 * A Simple XML root describing the device through build fields, SDK level and dual-SIM flags. It
 * carries a required CallLogEntry list and an optional ContactStat list. Every attribute except
 * the private name is optional, so XML without them loads with the field defaults.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class DeviceInfo
{
	@Attribute(required = false)
	public String buildBRAND = "";
	@Attribute(required = false)
	public String buildDEVICE = "";
	@Attribute(required = false)
	public String buildBOARD = "";
	@Attribute(required = false)
	public String buildDISPLAY = "";
	@Attribute(required = false)
	public String buildMODEL = "";
	@Attribute(required = false)
	public String buildPRODUCT = "";
	@Attribute(required = false)
	public String buildRELEASE = "";
	@Attribute(required = false)
	public int buildSDK = 0;
	@Attribute(required = false)
	public boolean isdualsimphone = false;
	@Attribute(required = false)
	public boolean isdualsimexists = false;
	@Attribute(required = false)
	public int dualsimcolumntype = -1;
	@ElementList
	public List<CallLogEntry> list = new ArrayList<CallLogEntry>();
	@ElementList(required  = false)
	public List<ContactStat> listStatistic = new ArrayList<ContactStat>();
	
	@Attribute
	private String name = "";
}
