/*
 * Third-party login identifiers that implement the EventType interface.
 */
package com.zensatix.common.event;

import com.zensatix.utilslibrary.events.EventType;

public enum OtherEventID implements EventType {

    //qq第三方登录
    QQ_LOGIN,
    //微信
    WX_LOGIN,
    //微博
    WB_LOGIN

}
