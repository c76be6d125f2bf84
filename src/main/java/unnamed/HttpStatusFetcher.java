/*
 * Sends a request for a URL through the proxy address from NetUtil and scans the reply body line
 * by line, keeping the text after "hret=" and the text after "status=". Both values start as "-1",
 * which is also what a non-200 reply or any exception inside the request leaves, so callers always
 * get a two-element array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Http状态提取 */
final public class HttpStatusFetcher  {
	/** 链接 */
	private String url = null;

	public HttpStatusFetcher(String url) {
		this.url = url;
	}

	protected final String[] requestStatus() throws IOException {
		/** 字符串数组 */
		String[] ret = new String[] { "-1", "-1" };
		/** 数据输入流 */
		DataInputStream is = null;
		/** HTTP链接 */
		HttpConnection hc = null;
		try {
			hc = (HttpConnection) Connector.open(NetUtil.buildHttpUrl(url));
			// The connection itself goes to the proxy URL, so the real host is carried in this
			// header.
			hc.setRequestProperty("X-Online-Host", NetUtil.getHostFromUrl(url));
			hc.setRequestProperty("Accept", "*/*");
			int responseCode = hc.getResponseCode();
			if (responseCode == HttpConnection.HTTP_OK) {
				is = hc.openDataInputStream();
				String line = null;
				while ((line = NetUtil.readLine(is)) != null) {
					// The "hret=" match ignores case but the "status=" match does not; a later
					// matching line overwrites an earlier value.
					if (line.toLowerCase().indexOf("hret=") != -1) {
						ret[0] = line.substring(line.indexOf("=") + 1, line.length());
					}
					if (line.indexOf("status=") > -1) {
						ret[1] = line.substring(line.indexOf("=") + 1, line.length());
					}
				}
			}
		} catch (Exception e) {
			ret[0] = "-1";
			ret[1] = "-1";
		} finally {
			if (is != null) {
				is.close();
			}
			if (hc != null) {
				hc.close();
			}
		}
		if (ret[1] == null) {
			ret[1] = "0";
		}
		return ret;
	}
}
