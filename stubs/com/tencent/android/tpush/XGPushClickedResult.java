// Stand-in for the XG (Tencent) push SDK's XGPushClickedResult: the stand-in never reports one; it only types PushReceiver's callback.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
