/*
 * Keeps a UDP session with a push server and turns the pushes it receives into broadcasts for apps
 * on the device. onCreate builds TSID from an MD5 of the Wi‑Fi MAC plus the device ID, then a
 * worker thread runs createConn (register with TOUCH, start the keepalive thread) and then recv
 * (start the receive thread). The sender loops while keepalive and isRunning hold, the receiver
 * while isRunning holds; onDestroy clears both and closes the socket. The static vectors are
 * shared by these threads: sentMessage holds recorded packets for resend, and message holds IDs
 * still to fetch with GET. recv rewrites serviceIP, servicePort and UseNAT, which change where
 * packets go and how often keepalives are sent.
 */
package cn.ralrotra.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.LogPrint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

/**
 * Message types 1 to 4 are written as the third header field; type 0 means "send nothing" in
 * sendMsg.
 */
public class TuisongService extends Service {
	// MSG_SYS_TOUCH 注册
	public static final short MSG_SYS_TOUCH = (short) 0X0001;
	// MSG_SYS_KEEPALIVE 保活
	public static final short MSG_SYS_KEEPALIVE = (short) 0X0002;
	// MSG_MSG_RECEIVE 推送收到
	public static final short MSG_MSG_RECEIVE = (short) 0X0003;
	// MSG_MSG_GET 获取推送消息
	public static final short MSG_MSG_GET = (short) 0X0004;
	//最大重新发送次数
	public static final byte RESENT_MAX = (byte) 5;
	//生成消息随机ID
	private Random random;
	//TSID 唯一识别用户标识
	public static String TSID;
	//DatagramSocket
	private DatagramSocket ds;
	//错误
	private int errorcount;
	//保活状态
	public static boolean keepalive = true;
	//接收最后的ID
	private long lastmsgID = 0;
	//TelephonyManager
	private TelephonyManager tm;
	//是否运行
	private boolean isRunning = false;
	//发送的类型
	public static short msgType = (short) 0x0000;
	//推送服务器地址
	private String serviceName = "apns.ralrotra.cn";
	//推送服务器端口
	private int servicePort = 31415;
	//推送服务器ip
	private byte[] serviceIP;
	//缓冲最近一次接受
	public static Vector<Message> message = new Vector<Message>();
	//缓冲最近一次发送
	public static Vector<Message> sentMessage = new Vector<Message>();
	//是否使用nat
	public static boolean UseNAT = true;

	/**
	 * 在onCreate函数中初始化数据
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("TuisongService", "onCreate");
		LogPrint.d("TuisongService", "onCreate");
		random = new Random();
		// keepalive is static and onDestroy sets it false, so a new service instance in the same
		// process must reset it or the keepalive loop would exit at once.
		keepalive = true;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String strMac = wifiManager.getConnectionInfo().getMacAddress();
		LogPrint.println("MAC = " + strMac);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		LogPrint.println("tm.getDeviceId() = " + tm.getDeviceId());
		// TSID is written raw into every non-RECEIVE packet, so its length fixes the header size
		// the server parses.
		TSID = Func.EncodeMD5Hex(strMac + tm.getDeviceId());
		LogPrint.println("TSID = " + TSID);
		// Socket setup runs off the main thread because createConn can sleep for minutes on
		// failure and recv then blocks on receive.
		if (!isRunning) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					createConn();
					// recv runs only after createConn returns; if every attempt failed, isRunning
					// is still false and the receive loop ends at once.
					recv();
				}
			}).start();
		}
	}
	/**
	 * onStart函数
	 */
	public void onStart(Intent intent, int startid) {
		Log.d("TuisongService", "onStart");
	}
	/**
	 * 在onDestroy函数销毁服务
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("TuisongService", "destroy");
		// Clearing the flags stops the keepalive loop at its next wake-up; closing the socket
		// makes a blocked receive throw, so the receive loop rechecks isRunning and ends.
		this.isRunning = false;
		TuisongService.keepalive = false;
		if (ds != null) ds.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	/**
	 * 创建推送服务连接
	 */
	private void createConn() {
		try {
			ds = new DatagramSocket();
			// isRunning must be true before keepAlive, whose loop tests it; the TOUCH packet is
			// recorded so the keepalive thread resends it.
			this.isRunning = true;
			sendMsg(MSG_SYS_TOUCH, null, true, null);
			LogPrint.d("TuisongService", "createConn ok");
			keepAlive();
		} catch (SocketException e) {
			e.printStackTrace();
			// On failure it waits 30 s, and while fewer than 5 failures have occurred it waits a
			// further 300 s and retries recursively, giving at most 5 attempts.
			try {
				errorcount++;
				Thread.sleep(30000);
				if (errorcount < 5) {
					Thread.sleep(300000);
					createConn();
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * 保活进程函数
	 */
	private void keepAlive() {
		new Thread() {
			int i = 0;
			@Override
			public void run() {
				while (TuisongService.keepalive && isRunning) {
					LogPrint.d("TuisongService", "send keepAlive");
					sendMsg(MSG_SYS_KEEPALIVE, null, false, null);
					// Each pass resends every recorded packet that is at least 30 s old and counts
					// the attempt. At RESENT_MAX (5) the packet is dropped, and i-- revisits the
					// element that shifted into the freed slot. The send time is not refreshed, so
					// an old entry is resent on every pass until dropped.
					if (sentMessage.size() > 0) {
						int currentTime = (int) (Calendar.getInstance()
								.getTimeInMillis() / 1000);
						for (i = 0; i < TuisongService.sentMessage.size(); i++) {
							if (currentTime
									- TuisongService.sentMessage.elementAt(i).messageTime_send >= 30) {
								LogPrint.d("TuisongService", "resend!!!!");
								LogPrint.d("TuisongService",
										"resend TYPE = "
												+ TuisongService.sentMessage
														.elementAt(i).type);
								sendMsg(TuisongService.sentMessage.elementAt(i).type,
										TuisongService.sentMessage.elementAt(i).data,
										false, null);
								TuisongService.sentMessage.elementAt(i).errorCount++;
								if (TuisongService.sentMessage.elementAt(i).errorCount >= RESENT_MAX) {
									TuisongService.sentMessage.remove(i);
									i--;
								}
							}
						}
					}
					try {
						// UseNAT is set by recv: 28 s between keepalives behind NAT, 300 s when
						// the server sees one of this device's own addresses.
						if (UseNAT) {
							Thread.sleep(28000);
						} else {
							Thread.sleep(300000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	/**
	 * 发送数据
	 * @param msgType 消息类型
	 * @param data 数据
	 * @param addMsg 是否记录
	 */
	private void sendMsg(short msgType,byte[] data,boolean addMsg,TuisongMessage tmsg) {
		if (msgType != 0x0000) {
			byte[] msg = createMsg(msgType, data,addMsg,tmsg);
			try {
				DatagramPacket dp = null;
				// serviceIP stays null until a TOUCH reply carries a redirect; until then the host
				// name is resolved on every send.
				if (serviceIP == null) {
					dp = new DatagramPacket(msg, msg.length,
							InetAddress.getByName(serviceName), servicePort);
				} else {
					dp = new DatagramPacket(msg, msg.length,
							InetAddress.getByAddress(serviceIP), servicePort);
				}
				LogPrint.d("TuisongService", "send msgType = " + msgType);
				ds.send(dp);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Builds one of two layouts. RECEIVE echoes the received header (byte 3, its version, type,
	 * random ID, MD5, time) plus short 1 and byte 0 as an acknowledgement. Every other type writes
	 * byte 2, version 1, type, a fresh random ID, TSID and Unix seconds; GET then adds a 2-byte
	 * length and the payload. sendMsg passes addMsg true only for TOUCH or GET.
	 */
	private byte[] createMsg(short msgType, byte[] data,boolean addMsg,TuisongMessage tmsg) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] dest = null;
		// nextInt(32767) yields 0..32766, so the short is never negative.
		short RandomID = (short) random.nextInt(32767);
		Message msg = null;
		try {	
			if (msgType == MSG_MSG_RECEIVE) {
				dos.writeByte(0x03);
				dos.writeShort(tmsg.getVersion());
				dos.writeShort(msgType);
				dos.writeShort(tmsg.getRandomID());
				dos.writeBytes(tmsg.getMD5());
				dos.writeInt(tmsg.getTime());
				dos.writeShort(1);
				dos.writeByte(0x00);
			} else {
				dos.writeByte(0x02);
				dos.writeShort(1);
				dos.writeShort(msgType);
				dos.writeShort(RandomID);
				dos.writeBytes(TSID);
				dos.writeInt((int) (Calendar.getInstance().getTimeInMillis() / 1000));
				switch (msgType) {
				case MSG_SYS_TOUCH:
					msg = new Message(RandomID,msgType,null);
					break;
				case MSG_SYS_KEEPALIVE:
					// The NAT flag is stored only in the resend record; it is not written into the
					// packet.
					msg = new Message(RandomID,msgType,new byte[]{(UseNAT)?(byte)0x00:(byte)0x01});
					break;
				case MSG_MSG_GET:
					dos.writeShort(data.length);
					dos.write(data);
					msg = new Message(RandomID,msgType,data);
					break;
				default:
					break;
				}
			}
			if (addMsg) {
				sentMessage.add(msg);
				LogPrint.d("TuisongService", "sentMessage.size = "+ sentMessage.size());
				LogPrint.d("TuisongService", "addMsg = " + msg.type);
			} 
			dest = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return dest;
	}
	/**
	 * 接受数据的线程
	 */
	private void recv() {
		new Thread() {
			public void run() {
				while(isRunning) {
					try {
						// A fresh 2048-byte buffer per packet; DatagramPacket cuts longer
						// datagrams to this length.
						byte[] data = new byte[2048];
						DatagramPacket dp = new DatagramPacket(data,
								data.length);
						ds.receive(dp);
						if (!isFromServer(dp)) {
							LogPrint.d("TuisongService", "ignore packet from " + dp.getAddress());
							continue;
						}
						TuisongMessage msg = new TuisongMessage();
						msg.readMsg(data);
						String receiveIP = msg.getData().ip;
						// A non-empty ip is the address the server saw; NAT is assumed unless it
						// matches one of the local interface addresses.
						if (!receiveIP.equals("")) {
							Vector<String> v = Util.getLocalIpAddress();
							// 本机IP中没有服务器看到的IP时使用NAT
							boolean tonat = true;
							for (int i = 0; i < v.size(); i++) {
								LogPrint.d("TuisongService", "LocalIP = "+ v.get(i));
								if (v.get(i).equals(receiveIP)) {
									UseNAT = false;
									tonat = false;
								}
							}
							if (tonat) {
								UseNAT = true;
							}
						}
						LogPrint.d("TuisongService","recv()  msg.getCmdID() = " + msg.getCmdID());
						switch (msg.getCmdID()) {
						case MSG_SYS_TOUCH:
							if (msg.getData().redirect == 1) {
								// After a redirect, sendMsg and isFromServer both use this address
								// and port instead of the host name.
								serviceIP = Util.ipStr2ByteArray(msg.getData().redirectIP);
								LogPrint.d("TuisongService", "receiver redirectIP = "+ serviceIP[0] + "."
												+ serviceIP[1] + "."+ serviceIP[2] + "." + serviceIP[3]);
								servicePort = msg.getData().redirectPort;
							}
							break;
						case MSG_SYS_KEEPALIVE:
							// A keepalive reply triggers a recorded GET for each pending message
							// ID, sent as 8 big-endian bytes, and stamps its send time.
							for (int i = 0; i < message.size(); i++) {
								LogPrint.d("TuisongService","send getMsg ID = "+message.elementAt(i).messageID);
								sendMsg(MSG_MSG_GET, Util.longToByte(message.elementAt(i).messageID),true,null);
								message.elementAt(i).messageTime_send = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
							}
							break;
						case MSG_MSG_RECEIVE:
							LogPrint.d("TuisongService", "reportMsg------MSG_MSG_RECEIVE");
							// Echoed back unrecorded, so it is sent once.
							sendMsg(MSG_MSG_RECEIVE, null, false, msg);
							break;
						case MSG_MSG_GET:
							if (msg.getData().tuisong != null) {
								if (msg.getData().tuisong.NewLastID != 0) {
									// A GET reply clears the pending entry whose ID equals
									// NewLastID.
									for (int i = 0; i < message.size(); i++) {
										if (message.elementAt(i).messageID == msg.getData().tuisong.NewLastID) {
											message.remove(i);
										}
									}
								}
							}
							break;
						default:
							break;
						}
						if (msg.getCmdID() == MSG_MSG_GET
								|| msg.getCmdID() == MSG_MSG_RECEIVE) {
							LogPrint.d("TuisongService","NewLastID = "+msg.getData().tuisong.NewLastID);
							if (msg.getData().tuisong != null) {
								// Broadcasts only when NewLastID is non-zero and differs from the
								// last broadcast ID, so a repeat of the latest push is not
								// rebroadcast. Appending SoftID to the action lets each app
								// register for its own pushes.
								if (msg.getData().tuisong.NewLastID != 0 && lastmsgID != msg.getData().tuisong.NewLastID) {
									LogPrint.d("TuisongService",
													"sendBroadcast action = android.cn.zhui.push"
														+ msg.getData().tuisong.SoftID);
									lastmsgID = msg.getData().tuisong.NewLastID;
									Intent intent = new Intent();
									intent.setAction("android.cn.zhui.push"+msg.getData().tuisong.SoftID);
									Bundle mBundle = new Bundle();
									mBundle.putInt("SCID",msg.getData().tuisong.SCID);
									mBundle.putInt("SoftID",msg.getData().tuisong.SoftID);
									mBundle.putLong("NewLastID",msg.getData().tuisong.NewLastID);
									mBundle.putString("NewContent",msg.getData().tuisong.NewContent);
									mBundle.putInt("ZhuiType",msg.getData().tuisong.ZhuiType);
									mBundle.putInt("ZhuiID",msg.getData().tuisong.ZhuiID);
									intent.putExtras(mBundle);
									sendBroadcast(intent);
								}
							}
						}
					} catch (Exception e) {
						// Any failure, including the exception from a closed socket, is logged and
						// the loop continues while isRunning holds.
						e.printStackTrace();
						LogPrint.e("TuisongService", "receive error");
					}
				}
			}
		}.start();
	}

	/**
	 * 判断数据包是否来自当前推送服务器
	 */
	private boolean isFromServer(DatagramPacket dp) {
		// Before a redirect the host name is resolved on every call and any of its addresses is
		// accepted; after one, only the exact raw bytes of serviceIP are. A failed lookup rejects
		// the packet.
		InetAddress from = dp.getAddress();
		if (from == null) {
			return false;
		}
		byte[] currentIP = serviceIP;
		if (currentIP != null) {
			return Arrays.equals(currentIP, from.getAddress());
		}
		try {
			for (InetAddress addr : InetAddress.getAllByName(serviceName)) {
				if (addr.equals(from)) {
					return true;
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
