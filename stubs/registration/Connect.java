package registration;

/**
 * Stand-in for the client of the registration server, which is not available. It always refuses:
 * every computer is unknown, there is no server message, and nothing is ever sent or stored.
 */
public class Connect {

	public String getMacUser(String _mac) {
		return "unknown computer";
	}

	public String checkInfo(String _mac) {
		return "";
	}

	public boolean sendData(String _mac, String _first, String _last, String _institution, String _email) {
		return false;
	}

	public void setLogin(String _mac) {
	}

	public void deleteUser(String _mac) {
	}
}
