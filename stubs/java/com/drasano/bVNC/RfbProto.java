/*
 * Stand-in for the bVNC remote-display library's RfbProto class. The renderer is not rebuilt; this
 * plain stand-in only holds the two shared sockets the project's code sets.
 */
package com.drasano.bVNC;

import java.net.ServerSocket;
import java.net.Socket;

public class RfbProto {

	public static ServerSocket serverSocket;

	public static Socket clientSocket;
}
