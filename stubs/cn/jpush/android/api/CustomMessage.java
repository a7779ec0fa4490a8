// Stand-in for the JPush SDK's custom (in-app) message (cn.jpush.android.api.CustomMessage).
package cn.jpush.android.api;

public class CustomMessage {
}
