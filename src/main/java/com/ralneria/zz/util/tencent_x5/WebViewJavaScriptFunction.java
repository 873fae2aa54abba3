/*
 * Single-method callback that receives a string tag; implementers decide what each tag does.
 */
package com.ralneria.zz.util.tencent_x5;

/*
 * WebView与js交互接口
 * 需要在js中，像调用接口一样调用该接口中的方法
 */
public interface WebViewJavaScriptFunction{
	
    void onJsFunctionCalled(String tag);
}
