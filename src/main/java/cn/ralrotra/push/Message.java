package cn.ralrotra.push;

import java.util.Calendar;

/**
 * A push frame kept by TuisongService: a sent request waiting for its reply (sentMessage, messageID is the
 * frame's RandomID) or a message the server holds for us (message, messageID is its NewLastID).
 */
public class Message {
	//消息ID
	public long messageID;
	//消息类型
	public short type;
	//数据
	public byte[] data;
	//发送时间(秒)
	public int messageTime_send;
	//重发次数
	public int errorCount = 0;

	public Message(long messageID, short type, byte[] data) {
		this.messageID = messageID;
		this.type = type;
		this.data = data;
		// Whole seconds since the epoch, taken when the object is made rather than when it is
		// sent.
		this.messageTime_send = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
	}
}
