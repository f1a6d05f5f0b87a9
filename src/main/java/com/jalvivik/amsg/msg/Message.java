package com.jalvivik.amsg.msg;

/**
 * One message of the message server, sent and received as fastjson JSON, for example
 * {"msgId":"rideEasy-20240101120000-2-00000001","msgType":510,"fromUser":"driver1",
 * "toAppId":"appsrv01","msgBody":"{...}","feedBackTime":0}.
 */
public class Message {
    /**
     * Unique id, set by WebSocketClientManager.sendMsg from MsgIdCreator.
     */
    private String msgId;
    /**
     * A MsgType value.
     */
    private Integer msgType;
    /**
     * The account (alias) of the sender.
     */
    private String fromUser;
    /**
     * The server application the message is meant for.
     */
    private String toAppId;
    /**
     * The content: a JSON text for Text, login and re-login messages, the acknowledged id for
     * Feedback.
     */
    private String msgBody;
    /**
     * 0 or more: the receiver acknowledges the message (Feedback); negative: no acknowledgement.
     */
    private int feedBackTime;

    public Message() {
    }

    /**
     * A new message with the same fields.
     */
    public Message copy() {
        Message message = new Message();
        message.setMsgId(msgId);
        message.setMsgType(msgType);
        message.setFromUser(fromUser);
        message.setToAppId(toAppId);
        message.setMsgBody(msgBody);
        message.setFeedBackTime(feedBackTime);
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToAppId() {
        return toAppId;
    }

    public void setToAppId(String toAppId) {
        this.toAppId = toAppId;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public int getFeedBackTime() {
        return feedBackTime;
    }

    public void setFeedBackTime(int feedBackTime) {
        this.feedBackTime = feedBackTime;
    }
}
