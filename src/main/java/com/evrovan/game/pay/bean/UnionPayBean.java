/*
 * Plain public-field holder for an order id, a nested order-info string and a real-name bean.
 */
package com.evrovan.game.pay.bean;

import com.evrovan.game.user.bean.RealNameBean;

public class UnionPayBean {

    public String orderId;

    public UnionParamBean params;

    public class UnionParamBean {

        public String orderInfo;
    }

    public RealNameBean springWindowVo;
}
