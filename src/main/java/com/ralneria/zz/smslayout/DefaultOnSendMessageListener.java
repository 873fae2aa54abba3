/*
 * Send hook for the SMS SDK that ignores the country and number and always returns false.
 */
package com.ralneria.zz.smslayout;

import cn.smssdk.OnSendMessageHandler;

public class DefaultOnSendMessageListener implements OnSendMessageHandler {


    @Override
    public boolean onSendMessage(String country, String phone) {
        //这里返回false，表明会继续获取验证码
        return false;
    }
}
