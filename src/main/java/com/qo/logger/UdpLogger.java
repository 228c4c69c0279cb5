/*
 * TestBotLogger variant whose publishToBot sends each record as a UDP datagram to a port on the
 * loopback address. The port comes from the KEY_UDP_PORT property, or 7890 by default. The parent
 * constructor still opens its file.
 */
package com.qo.logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpLogger extends TestBotLogger {
    public static final String KEY_UDP_PORT = "com.qo.android.udpLogger.port";

    public static final String TAG = "UdpLogger";

    private DatagramSocket udpSocket;

    public UdpLogger() {
        // A non-numeric property makes parseInt throw NumberFormatException out of the
        // constructor.
        int portNo = Integer.parseInt(PropertiesHelper.getProperty(KEY_UDP_PORT, "7890"));
        try {
            // udp socket creation; each line goes to the port on this device
            udpSocket = new DatagramSocket();
            udpSocket.connect(InetAddress.getLoopbackAddress(), portNo);
        } catch (SocketException e) {
            android.util.Log.e(TAG, "Cannot create udp socket:\n" + android.util.Log.getStackTraceString(e));
        }
    }

    @Override
    protected void publishToBot(StringBuilder sb) {
        // Set to null only when socket creation failed, in which case records are dropped.
        if (udpSocket == null) {
            return;
        }
        try {
            // This override skips the parent's newline replacement, and getBytes uses the platform
            // default charset; send failures are ignored.
            byte[] chars = sb.toString().getBytes();
            DatagramPacket dgp = new DatagramPacket(chars, chars.length);

            udpSocket.send(dgp);
        } catch (IOException e) {}
    }
}
