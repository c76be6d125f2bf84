/*
 * Sends one statistics request over HTTP on its own thread and discards the result. The query
 * string is built from the stored ids and the first two params, with the host also sent in an
 * X-Online-Host header. On a 200 response up to two bytes are read and ignored; any error is
 * swallowed, and the stream and connection are closed in every case.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class StatReporter extends Thread {
    private String url = null;
    private String gfid = null;
    private String uuid = null;
    private String sid = null;
    private String gid = null;
    /**
     * Must hold at least two entries: index 0 is sent as code and index 1 as stat.
     */
    private String[] params = null;

    public StatReporter(String url, String sid, String gid, String gfid, String uuid, String[] params) {
        this.url = url;
        this.gfid = gfid;
        this.uuid = uuid;
        this.params = params;
        this.gid = gid;
        this.sid = sid;
    }

    public final void run() {
        DataInputStream stream = null;
        HttpConnection connection = null;

        try {
            // The url field is overwritten with the full query URL, which getHostFromUrl then
            // reads.
            connection = (HttpConnection)Connector.open(NetUtil.buildHttpUrl(this.url = new StringBuffer().append(this.url).append("?m=w&gfid=").append(this.gfid).append("&gid=").append(this.gid).append("&sid=").append(this.sid).append("&uuid=").append(this.uuid).append("&code=").append(this.params[0]).append("&stat=").append(this.params[1]).toString()));
            connection.setRequestProperty("X-Online-Host", NetUtil.getHostFromUrl(this.url));
            connection.setRequestProperty("Accept", "*/*");
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                stream = connection.openDataInputStream();
                // Reads at most two bytes into a discarded buffer.
                stream.read(new byte[2]);
            }

        } catch (Exception e) {
            // reporting is best effort; failures are ignored
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }

                if (connection != null) {
                    connection.close();
                }

                // Cleared after every attempt, whether it succeeded or failed.
                this.url = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
