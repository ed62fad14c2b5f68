package jpush;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送 广播接收器 需要注册在AndroidManifest中
 */

public class TagJpushReceiver extends JPushMessageReceiver {


}
