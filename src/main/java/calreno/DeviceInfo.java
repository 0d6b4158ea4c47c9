/*
 * Plain serializable record of one device, with public string fields that ConfUser.ContainDevice
 * reads directly.
 */
package calreno;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 65L;

	public String mMMID;
	public String mJid;
	public String mDeviceCaption;
	public String mDeviceDefault;
	public String mDeviceStyle;
}
