/*
 * Plain holder of a server's host, user name, password and port, all kept as strings.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

public class ServerSettings {
	public String host;
	public String user;
	public String password;
	public String port;

	public ServerSettings(){}
	
	public ServerSettings(String host, String user, String password, String port){
		this.host = host;
		this.user = user;
		this.password = password;
		this.port = port;
	}
}
