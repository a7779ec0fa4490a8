/*
 * Callback that receives a context and a message string from a web view.
 */
package com.galrero.pbkit.pbsdk;

import android.content.Context;

/** the third call<webview>*/
public interface IWebViewThirdCallback
{
	public void webViewCallback(Context context, String msg);
}
