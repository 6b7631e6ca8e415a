/*
 * Public-field holder for an order id, nested params with an order-info string, and a real-name
 * bean.
 */
package com.evrovan.game.pay.bean;

import com.evrovan.game.user.bean.RealNameBean;

public class WxApiPayBean {

    public String orderId;

    public WxApiParamsBean params;

    public class WxApiParamsBean {
        public String orderInfo;
    }

    public RealNameBean springWindowVo;

}
