package com.umeng.socialize.media;

import unnamed.BaseRequest;

/**
 * 微博客户端请求事件的接口类
 */
public interface IWeiboHandler$Request {

    /**
     * 微博客户端向第三方应用发送请求
     * @param baseRequest 请求消息
     */
    void handleRequest(BaseRequest baseRequest);

}
