package cn.ralrotra.push;

import cn.ralrotra.client1063511.api.Model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

/**
 * One frame from the push server, big-endian:
 * [0x01][short version][short cmd][short RandomID][32 bytes TSID][int time][short len][len bytes JSON].
 * The JSON always has "ip" (our address as the server sees it); a TOUCH reply has "redirect", "redirectIP",
 * "redirectPort"; a KEEPALIVE reply has "msgs", the ids the server still holds for us; a pushed (RECEIVE)
 * or fetched (GET) message has the Model.Tuisong keys. Unreadable input gives cmd 0.
 * Reading a reply also settles TuisongService's queues: it drops the request it answers from sentMessage
 * and adds the held ids to message, which the KEEPALIVE reply then fetches with MSG_MSG_GET.
 */
public class TuisongMessage {
	private short version = 0;
	private short cmdID = 0;
	private short randomID = 0;
	private String md5 = "";
	private int time = 0;
	private Data data = new Data();

	public static class Data {
		//服务器看到的本机IP
		public String ip = "";
		public int redirect = 0;
		public String redirectIP = "";
		public int redirectPort = 0;
		public Model.Tuisong tuisong = null;
	}

	public void readMsg(byte[] buf) {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
			// A frame not starting with 0x01 returns with every field as it was and leaves the
			// queues untouched.
			if (dis.readByte() != 0x01) {
				return;
			}
			version = dis.readShort();
			short cmd = dis.readShort();
			randomID = dis.readShort();
			// The 32-byte TSID is read as ASCII into md5.
			byte[] b = new byte[32];
			dis.readFully(b);
			md5 = new String(b, "US-ASCII");
			time = dis.readInt();
			// The length is unsigned, up to 65535 bytes; a frame shorter than declared throws
			// EOFException and ends with cmd 0.
			b = new byte[dis.readUnsignedShort()];
			dis.readFully(b);
			// An empty body is read as an empty object, so ip falls back to "".
			JSONObject json = new JSONObject(b.length > 0 ? new String(b, "UTF-8") : "{}");
			data.ip = json.optString("ip", "");
			switch (cmd) {
			case TuisongService.MSG_SYS_TOUCH:
				data.redirect = json.optInt("redirect");
				data.redirectIP = json.optString("redirectIP", "");
				data.redirectPort = json.optInt("redirectPort");
				break;
			case TuisongService.MSG_SYS_KEEPALIVE:
				JSONArray ids = json.optJSONArray("msgs");
				// Each held id goes through addHeld, so a repeated KEEPALIVE reply does not queue
				// a second fetch of the same id.
				for (int i = 0; ids != null && i < ids.length(); i++) {
					addHeld(ids.getLong(i));
				}
				break;
			case TuisongService.MSG_MSG_RECEIVE:
			case TuisongService.MSG_MSG_GET:
				data.tuisong = new Model.Tuisong(json);
				break;
			default:
				break;
			}
			// Walks backwards so a removal does not shift entries not yet visited. A request
			// matches on the same command and either its RandomID or the NewLastID it asked for,
			// as Util.longToByte encodes it.
			for (int i = TuisongService.sentMessage.size() - 1; i >= 0; i--) {
				Message m = TuisongService.sentMessage.elementAt(i);
				if (m.type == cmd && (m.messageID == randomID
						|| (data.tuisong != null && Arrays.equals(m.data, Util.longToByte(data.tuisong.NewLastID))))) {
					TuisongService.sentMessage.remove(i);
				}
			}
			// Set last: a failure at any earlier step ends in cmd 0 with empty data.
			cmdID = cmd;
		} catch (Exception e) {
			e.printStackTrace();
			cmdID = 0;
			data = new Data();
		}
	}

	/**
	 * Skips an id already in message, so each held message is fetched once.
	 */
	private void addHeld(long id) {
		for (int i = 0; i < TuisongService.message.size(); i++) {
			if (TuisongService.message.elementAt(i).messageID == id) {
				return;
			}
		}
		TuisongService.message.add(new Message(id, TuisongService.MSG_MSG_GET, null));
	}

	public short getVersion() {
		return version;
	}

	public short getCmdID() {
		return cmdID;
	}

	public short getRandomID() {
		return randomID;
	}

	public String getMD5() {
		return md5;
	}

	public int getTime() {
		return time;
	}

	public Data getData() {
		return data;
	}
}
