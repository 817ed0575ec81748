package com.umeng.socialize.media;

import unnamed.BaseResponse;

/**
 * 微博客户端发送回应事件的接口类
 */
public interface IWeiboHandler$Response {

    /**
     * 微博客户端向第三方应用发送回应消息
     * @param baseResponse 回应消息
     */
    void handleResponse(BaseResponse baseResponse);

}
