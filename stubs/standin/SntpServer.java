// Stand-in for the SNTP time server the app's SntpClient asks (configuration key 224 names the
// host): a UDP responder that answers NTP v3/v4 client requests (mode 3) with this machine's clock
// in a mode-4 reply: originate = the client's transmit timestamp, receive and transmit = now.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class SntpServer {

    /** Seconds from 1900 (NTP era 0) to 1970 (Unix epoch). */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final Thread thread;

    private SntpServer(int port) throws SocketException {
        socket = new DatagramSocket(port);
        thread = new Thread(this::serve, "sntp-standin");
        thread.setDaemon(true);
    }

    /** Listens on this UDP port of every local address (the app asks port 123; 0 = any free port). */
    public static SntpServer start(int port) throws SocketException {
        SntpServer server = new SntpServer(port);
        server.thread.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Closes the socket and waits for the serving thread, so the port is free when this returns. */
    public void stop() throws InterruptedException {
        socket.close();
        thread.join(5000);
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(request);
                long received = System.currentTimeMillis();
                int version = (buffer[0] >> 3) & 0x07;
                int mode = buffer[0] & 0x07;
                if (request.getLength() < 48 || mode != 3 || version < 3 || version > 4) {
                    continue;
                }
                byte[] reply = new byte[48];
                reply[0] = (byte) ((version << 3) | 4);     // leap indicator 0, client's version, mode 4 (server)
                reply[1] = 1;                                // stratum 1: this machine's clock is the reference
                reply[2] = buffer[2];                        // poll interval as asked
                reply[3] = (byte) -20;                       // precision about one microsecond
                reply[12] = 'L';                             // reference id "LOCL"
                reply[13] = 'O';
                reply[14] = 'C';
                reply[15] = 'L';
                writeTimestamp(reply, 16, received);         // reference time
                System.arraycopy(buffer, 40, reply, 24, 8);  // originate = the client's transmit time
                writeTimestamp(reply, 32, received);         // receive time
                writeTimestamp(reply, 40, System.currentTimeMillis()); // transmit time
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("sntp stand-in: " + e);
                }
            }
        }
    }

    /** Writes epoch milliseconds as a 64-bit NTP timestamp (seconds since 1900, 32-bit fraction). */
    private static void writeTimestamp(byte[] data, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (seconds >> (24 - 8 * i));
            data[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
