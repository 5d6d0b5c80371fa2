/*
 * Static helpers for IPv4 text, number and byte forms, for unsigned views of bytes and shorts, for
 * big-endian packing and for listing local addresses. The push service uses ipStr2ByteArray for
 * redirect addresses, longToByte for GET payloads and getLocalIpAddress to decide whether it is
 * behind NAT.
 */
package cn.ralrotra.push;

import cn.ralrotra.client1063511.api.LogPrint;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public class Util {
	/**
	 * 将long型IP转换为点分字符串
	 * @param l Ip
	 * @return IP字符串
	 */
	public static String iplongToIp(long l) {
		StringBuffer sb = new StringBuffer("");
		sb.append(String.valueOf(l >>> 24));
		sb.append(".");
		sb.append(String.valueOf((l & 0X00FFFFFF) >>> 16));
		sb.append(".");
		sb.append(String.valueOf((l & 0X0000FFFF) >>> 8));
		sb.append(".");
		sb.append(String.valueOf((l & 0X000000FF)));
		return sb.toString();
	}
	/**
	 * 将点分字符串IP转换为long
	 * @param strIp IP字符串
	 * @return long型IP
	 */
	public static long ipStrToLong(String strIp) {
		long[] ip = new long[4];
		// Expects exactly three dots; a string with fewer makes indexOf return -1 and substring or
		// parse throws.
		int position1 = strIp.indexOf(".");
		int position2 = strIp.indexOf(".", position1 + 1);
		int position3 = strIp.indexOf(".", position2 + 1);
		ip[0] = Long.parseLong(strIp.substring(0, position1));
		ip[1] = Long.parseLong(strIp.substring(position1 + 1, position2));
		ip[2] = Long.parseLong(strIp.substring(position2 + 1, position3));
		ip[3] = Long.parseLong(strIp.substring(position3 + 1));
		return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
	}

	public static int[] ipStr2IntArray(String strIp) {
		int[] ip = new int[4];
		int position1 = strIp.indexOf(".");
		int position2 = strIp.indexOf(".", position1 + 1);
		int position3 = strIp.indexOf(".", position2 + 1);
		ip[0] = Integer.parseInt(strIp.substring(0, position1));
		ip[1] = Integer.parseInt(strIp.substring(position1 + 1, position2));
		ip[2] = Integer.parseInt(strIp.substring(position2 + 1, position3));
		ip[3] = Integer.parseInt(strIp.substring(position3 + 1));
		return ip;
	}

	public static byte[] ipStr2ByteArray(String strIp) {
		// Parsing through short lets octets above 127 wrap into the signed byte, e.g. "200"
		// becomes -56, which is the bit pattern InetAddress.getByAddress expects. More than four
		// parts overflow the array.
		String[] temp = strIp.split("\\.", 4);
		byte[] ip = new byte[4];
		int i = 0;
		for (String s : temp) {
			ip[i++] = (byte) Short.parseShort(s);
		}
		return ip;
	}

	public static String ipIntArray2Str(int[] ip) {
		String strIp = "";
		// Joins any number of values with dots, with no dot after the last; an empty array gives
		// "".
		for (int i = 0; i < ip.length; i++) {
			if (i < ip.length - 1) {
				strIp += ip[i] + ".";
			} else {
				strIp += ip[i];
			}
		}
		return strIp;
	}

	public static int getUnsignedByte(byte data) { // 将data字节型数据转换为0~255
		// Masking drops sign extension: (byte) -56 gives 200.
		return data & 0x000000FF;
	}

	public static int getUnsignedShort(short data) { // 将data短整型数据转换为0~65535
		return data & 0x0000FFFF;
	}

	/**
	 * 将long转换为byte数组
	 * 
	 * @param 要转换的long值
	 * @return byte数组 高字节在低位
	 */
	public static byte[] longToByte(long s) {
		long temp = s;
		byte[] b = new byte[8];
		// Fills from the last index backwards so b[0] holds the most significant byte, e.g. 258
		// ends in 0x01, 0x02.
		for (int i = b.length - 1; i >= 0; i--) {
			b[i] = new Long(temp & 0XFF).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	/**
	 * 将byte数组转换为long,高字节在低位
	 * 
	 * @param 要转换的byte数组
	 * @return long 值
	 */
	public static long byteToLong(byte[] b) {
		// Inverse of longToByte; needs at least 8 bytes and reads only the first 8.
		return (b[7] & 0XFF) | ((long) (b[6] & 0XFF) << 8)
				| ((long) (b[5] & 0XFF) << 16) | ((long) (b[4] & 0XFF) << 24)
				| ((long) (b[3] & 0XFF) << 32) | ((long) (b[2] & 0XFF) << 40)
				| ((long) (b[1] & 0XFF) << 48) | ((long) (b[0] & 0XFF) << 56);
	}

	/**
	 * 将int转换为byte[],高字节在低位
	 * 
	 * @param s
	 * @return byte[]
	 */
	public static byte[] intToByte(int s) {
		int temp = s;
		byte[] b = new byte[4];
		for (int i = b.length - 1; i >= 0; i--) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	/**
	 * 将byte[]转化为int,高字节在低位
	 * 
	 * @param b
	 * @return int
	 */
	public static int byteToInt(byte[] b) {
		// Shifts bind tighter than |, so each masked byte lands in its own position without
		// brackets.
		return (b[3] & 0XFF) | (b[2] & 0XFF) << 8 | (b[1] & 0XFF) << 16
				| (b[0] & 0XFF) << 24;
	}

	/**
	 * 将short转换为byte[],高字节在低位
	 * 
	 * @param s
	 * @return byte[]
	 */
	public static byte[] shortToByte(short s) {
		short temp = s;
		byte[] b = new byte[2];
		for (int i = b.length - 1; i >= 0; i--) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = (short) (temp >> 8); // 向右移8位
		}
		return b;
	}

	/**
	 * 将byte[]转化为short,高字节在低位
	 * 
	 * @param b
	 * @return short
	 */
	public static short byteToShort(byte[] b) {
		// Inverse of shortToByte: bytes 0x01, 0x02 give 258.
		return (short) ((b[1] & 0XFF) | (b[0] & 0XFF) << 8);
	}

	public static Vector<String> getLocalIpAddress() {
		Vector<String> Addresses = new Vector<String>();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Every non-loopback address of every interface is returned, IPv6 ones
					// included; an enumeration failure is logged and the addresses gathered so far
					// are returned.
					if (!inetAddress.isLoopbackAddress()) {
						Addresses.add(inetAddress.getHostAddress()
								.toString());
					}
				}
			}
		} catch (SocketException ex) {
			LogPrint.e("WifiPreference IpAddress", ex.toString());
		}
		return Addresses;
	}
}
