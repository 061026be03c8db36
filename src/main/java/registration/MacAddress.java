package registration;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Hardware address of this machine, read from its network interfaces.
 */
public class MacAddress {

	private String macAddress = "";

	/**
	 * Takes the first interface that has a hardware address, written as hex pairs joined by "-".
	 */
	public void getMacAddresses() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements() && macAddress.equals("")) {
				byte[] mac = interfaces.nextElement().getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}
					macAddress = sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMacAddress() {
		return macAddress;
	}
}
