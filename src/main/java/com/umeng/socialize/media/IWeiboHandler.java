/*
 * Two callback interfaces share one holder. Request receives a BaseRequest that the client app
 * sends in, and Response receives a BaseResponse answer. An implementer may take either one or
 * both.
 */
package com.umeng.socialize.media;

import unnamed.BaseRequest;
import unnamed.BaseResponse;

public interface IWeiboHandler {

    /**
     * 微博客户端请求事件的接口类
     */
    interface Request {

        /**
         * 微博客户端向第三方应用发送请求
         * @param baseRequest 请求消息
         */
        void handleRequest(BaseRequest baseRequest);

    }

    /**
     * 微博客户端发送回应事件的接口类
     */
    interface Response {

        /**
         * 微博客户端向第三方应用发送回应消息
         * @param baseResponse 回应消息
         */
        void handleResponse(BaseResponse baseResponse);

    }
}
