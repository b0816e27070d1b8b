package com.zensatix.common.manage.message;

/**
 * One entry of the message centre. message_type (0 or 1) picks the row's label and icon.
 */
public class MessageInfo {

    private int message_type;
    private String message_title;
    private String message_tip;
    private String time;

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_tip() {
        return message_tip;
    }

    public String getTime() {
        return time;
    }
}
