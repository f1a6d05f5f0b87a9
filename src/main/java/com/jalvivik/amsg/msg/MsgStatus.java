/*
 * Integer codes for message delivery states (0–3) and for unread, read and all search filters
 * (11–13).
 */
package com.jalvivik.amsg.msg;

public class MsgStatus {
    public static final Integer STATUS_UNSEND = 0;//未发送
    public static final Integer STATUS_SENDED = 1;//已发送
    public static final Integer STATUS_RECEIVED = 2;//已接收
    public static final Integer STATUS_READ = 3;//已读

    public static final Integer SEARCH_UNREAD = 11;//获取未读
    public static final Integer SEARCH_READ = 12;//获取已读
    public static final Integer SEARCH_ALL = 13;//获取所有
}
