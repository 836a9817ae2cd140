package app.net;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Single request/response SNTP exchange that keeps the computed time together with the
 * elapsed-realtime reading it belongs to.
 */
public class SntpClient {

    /**
     * Time computed from the last NTP response.
     */
    private long ntpTime;
    /**
     * Elapsed realtime at which ntpTime was computed.
     */
    private long ntpTimeReference;

    /**
     * @param buffer The byte buffer to read and build long out of it.
     * @param offset the offset in the in byte corresponding to the ntp
     *               response.
     * @return the unsigned 32-bit big-endian value of the 4 bytes at offset.
     */
    private long readTimestamp(byte[] buffer, int offset) {
        // Java bytes are signed, so a byte 0xFF arrives as -1.
        long b0 = buffer[offset];
        long b1 = buffer[offset + 1];
        long b2 = buffer[offset + 2];
        long b3 = buffer[offset + 3];

        // signed bytes need conversion depending on their value
        if ((b0 & 0x80) == 0x80) {
            // Example: -1 & 0x7F = 0x7F, plus 0x80 gives 255, the unsigned value.
            b0 = (0x7F & b0) + 0x80;
        }

        if ((b1 & 0x80) == 0x80) {
            b1 = (0x7F & b1) + 0x80;
        }

        if ((b2 & 0x80) == 0x80) {
            b2 = (0x7F & b2) + 0x80;
        }

        if ((b3 & 0x80) == 0x80) {
            b3 = (0x7F & b3) + 0x80;
        }

        // combine the four bytes, most significant first
        long time = (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3);

        // Example: bytes 00 00 01 02 give 258. The result stays within 0..2^32-1.
        return time;
    }

    /**
     * @param data   the byte array the timestamp is written into.
     * @param offset the offset in the in byte corresponding to the ntp
     *               response.
     * @param time the time in milliseconds to be converted into the byte array.
     */
    private void writeTimestamp(byte data[], int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        // Moves Unix seconds to the NTP era starting in 1900.
        seconds += 0x83AA7E80L;

        data[offset++] = (byte) (seconds >> 24);
        data[offset++] = (byte) (seconds >> 16);
        data[offset++] = (byte) (seconds >> 8);
        data[offset++] = (byte) (seconds >> 0);

        // Milliseconds as a 32-bit binary fraction: 500 ms gives 500 * 2^32 / 1000 = 0x80000000.
        // Only the top three bytes are written.
        long fraction = (milliseconds * 4294967296L) / 1000L;
        data[offset++] = (byte) (fraction >> 24);
        data[offset++] = (byte) (fraction >> 16);
        data[offset++] = (byte) (fraction >> 8);

        // low order bits should be random data
        data[offset++] = (byte) (Math.random() * 255.0);
    }

    /**
     * Transform the 8 bytes starting at the specified offset in the byte
     * buffer to an amount of milliseconds from the 0 epoch reference.
     *
     * @param buffer used to parse the data
     * @param offset the position in the array for retrieval
     * @return amount of milliseconds from the 0 time reference
     */
    private long readTimestampMillis(byte[] buffer, int offset) {
        long seconds = readTimestamp(buffer, offset);
        long fraction = readTimestamp(buffer, offset + 4);
        seconds -= 0x83AA7E80L;    // 2208988800 seconds -> 1900 to 1970
        // Example: fraction 0x80000000 gives 500 ms. Fraction times 1000 stays below 2^42, so the
        // long does not overflow.
        return (seconds * 1000L) + ((fraction * 1000L) / 0x100000000L);
    }

    public long getNtpTime() {
        return ntpTime;
    }

    /**
     * Sends a request to the given NTP server and computes the current time
     * from its response.
     *
     * @param ntpServer the host name of the NTP server
     * @param timeout   the socket timeout in milliseconds
     * @return true if the time was obtained, false otherwise
     */
    public boolean requestTime(String ntpServer, int timeout) {

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpServer);
            // 48 bytes is the NTP header. The response overwrites the request in the same buffer.
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

            // set mode = 3 (client) and version = 3
            // mode is in low 3 bits of first byte
            // version is in bits 3-5 of first byte
            buffer[0] = 0x1B;

            // get current time and write it to the request packet
            long requestTicks = System.currentTimeMillis();
            // The round trip is timed with the monotonic elapsed clock, so a wall-clock change
            // during the request cannot skew it.
            long requestTime = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTicks);

            socket.send(request);

            // read the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Blocks until a reply arrives or the timeout expires. A timeout throws and returns
            // false.
            socket.receive(response);
            long responseTime = SystemClock.elapsedRealtime();
            long responseTicks = requestTicks + (responseTime - requestTime);

            // The server echoes the transmit timestamp written above, so this is requestTicks to
            // within a millisecond.
            long originateTime = readTimestampMillis(buffer, 24);  // T1 = Time Message Sent by Client
            long receiveTime = readTimestampMillis(buffer, 32);    // T2 = Time Message Received by Server
            long transmitTime = readTimestampMillis(buffer, 40);  // T3 = Time Message Sent by Server

            // Example: T1=1000, T2=1600, T3=1610, T4=1030 gives (600 + 580) / 2 = 590 ms.
            long offset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;
            // The current time can later be estimated as ntpTime + (elapsedRealtime() -
            // ntpTimeReference).
            ntpTime = responseTicks + offset;
            ntpTimeReference = responseTime;

        } catch (Exception e) {
            Log.d("SntpClient", "request time failed: " + e);
            // On failure, ntpTime and ntpTimeReference keep their previous values.
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return true;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }
}
