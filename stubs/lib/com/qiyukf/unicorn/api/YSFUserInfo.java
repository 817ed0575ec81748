// Stand-in for the customer-service SDK's API: the user shown to the service staff
// (an id and a JSON string of extra fields).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
