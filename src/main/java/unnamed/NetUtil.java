/*
 * Helpers for sending HTTP through a proxy and reading replies. URLs are split after the scheme's
 * "//": the host is taken out for a header, and the proxy address replaces it. Replies are read
 * one '\r'-terminated line at a time. decodeString separately shifts each character back by the
 * key-table entry at the same index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** 网络工具 */
final public class NetUtil {

	/** 密匙表 */
	private static char[] decodeKey = "DECODE_KEY_PLACEHOLDER".toCharArray();
	
	/** 按密匙表逐字符解码 */
	public static String decodeString(String inString) {
		char[] inChars = inString.toCharArray();
		char[] outChars = new char[inChars.length];
		for (int i = 0; i < inChars.length; ++i) {
			// Input longer than the key table throws ArrayIndexOutOfBoundsException.
			outChars[i] = (char) (inChars[i] - decodeKey[i]);
		}
		String ret = new String(outChars);
		return  ret;
	}

	/** 从URL中取出主机名 */
	public static String getHostFromUrl(String url) {
		String afterScheme = url.substring(url.indexOf("/") + 2);
		// 主机后没有路径时整段即是主机名
		int slash = afterScheme.indexOf("/");
		String host = slash < 0 ? afterScheme : afterScheme.substring(0, slash);
		return host;
	}
	
	/** 代理地址，默认10.0.0.172:80；系统属性 unnamed.proxy 可改为别的地址（如 127.0.0.1:8080） */
	public static String proxy = System.getProperty("unnamed.proxy") != null ? System.getProperty("unnamed.proxy") : "10.0.0.172:80";

	/** 把URL的主机部分换成代理地址 */
	public static String buildHttpUrl(String url) {
		String afterScheme = url.substring(url.indexOf("/") + 2);
		int slash = afterScheme.indexOf("/");
		String proxyUrl = "http://" + proxy + "/" + (slash < 0 ? "" : afterScheme.substring(slash + 1));
		return proxyUrl;
	}
	
	/** 读取一行，以'\r'结束；首字符即为'\r'时返回空串，流结束时返回null */
	public static String readLine(DataInputStream dis) throws IOException {
		StringBuffer sb = new StringBuffer();
		int readedTotal = 0;
		int readedLength = 0;
		int ch = dis.read();
		if (ch == '\r') {
			return "";
		} 
		// A '\n' after '\r' is not consumed, so with CRLF input every following line starts with
		// '\n'.
		while (ch != '\r' && ch != -1) {
			sb.append((char) ch);
			readedLength++;
			readedTotal++;
			ch = dis.read();
		}
		String line = sb.toString();
		if (readedLength > 0) {
			sb.delete(0, sb.length());
		}
		// Null only when the stream ends before any character is read.
		if (readedTotal == 0)	return null;
		return line;
	}
}
