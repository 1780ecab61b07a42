// Stand-in for the WeChat SDK's (old package names) BaseReq, base of requests sent by IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
