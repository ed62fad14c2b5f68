/*
 * Holds a custom push message that Gson fills from JSON.
 */
package jpush;

/**
 * 自定义推送的消息
 */

public class CustomMsg {
    public String type;
    public String data;
    public String resultCode;
    public String resultMsg;
}
