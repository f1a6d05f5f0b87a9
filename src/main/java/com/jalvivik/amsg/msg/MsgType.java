/*
 * Wire codes for message kinds. WebSocketClientManager uses these to decide how each incoming
 * message is handled and to tag outgoing ones.
 */
package com.jalvivik.amsg.msg;

public enum MsgType {
    None(0),
    Text(101),
    Plate(102),
    Service(103),
    File(104),
    Position(105),
    App(107),
    ReturnOnlineAccountList(108),
    UnReadMsgNum(110),
    ClientLogin(501),
    //ClientConnect:WebSocket连接建立成功之后
    ClientConnect(502),
    //ClientDisConnect:WebSocket连接断开成功之后
    ClientDisConnect(503),
    ClientHeartBeat(504),
    ClientLoginSuccess(508),
    ClientLoginFailed(509),

    ClientSetTarget(510),
    ClientReLogin(511),
    ClientLogout(500),
    Attend(520),
    Feedback(530),
    Update(540),
    AppList(550),
    GetOnlineAccountList(560),
    MsgGetRequest(600);

    private Integer value;
    MsgType(Integer value)
    {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Linear search over all constants. For example, 502 gives ClientConnect and 999 gives None. A
     * null argument throws a NullPointerException, because equals is called on it.
     */
    public static MsgType valueOf(Integer value)
    {
        for (MsgType tradeFromType : MsgType.values())
        {
            if (value.equals( tradeFromType.getValue()))
            {
                return tradeFromType;
            }
        }
        return None;
    }
}
