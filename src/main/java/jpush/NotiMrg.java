package jpush;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.view.WindowManager;

import com.norvorix.ecg.MainActivity;
import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.zhl.cbdialog.CBDialogBuilder;

/**
 * 通知栏管理类
 */

public class NotiMrg {
    /**
     * These statics are created on first use and reused by later calls; the alert builder and
     * dialog are made again for a new context.
     */
    private static CBDialogBuilder alertDialogBuilder;//弹框
    private static Context alertContext;
    private static Dialog alertDialog;
    private static NotificationCompat.Builder mBuilder;
    //声明NotificationManager
    private static NotificationManager mNotificationManager;
    private static int notifyId = 102;

    public static void showAlertDialog(Context context, String msg) {
        // The builder is made again when the caller's context changes, so the alert never shows on
        // a finished activity; later calls from the same context only replace the message.
        if (alertDialogBuilder == null || alertContext != context) {
            alertContext = context;
            alertDialogBuilder = new CBDialogBuilder(context, R.layout.layout_custom_dialog_layout_dark11, 0.7f).setTouchOutSideCancelable(true).showCancelButton(false)
                    .setDialoglocation(10).setTitle("报警提醒").setMessageTextColor(R.color.white).setCancelable(true).
                            setMessage(msg).setConfirmButtonText("知道了").setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM);
            alertDialog = alertDialogBuilder.create();
        } else {
            // The previous alert of this context is dismissed before the next one is shown.
            alertDialog.dismiss();
            alertDialog = alertDialogBuilder.setMessage(msg).create();
        }
        alertDialog.show();
        Window window = alertDialog.getWindow();
         /*
        * lp.x与lp.y表示相对于原始位置的偏移.
        * 当参数值包含Gravity.LEFT时,对话框出现在左边,所以lp.x就表示相对左边的偏移,负值忽略. 当参数值包含Gravity.RIGHT时,对话框出现在右边,所以lp.x就表示相对右边的偏移,负值忽略;
        * 当参数值包含Gravity.TOP时,对话框出现在上边,所以lp.y就表示相对上边的偏移,负值忽略. 当参数值包含Gravity.BOTTOM时,对话框出现在下边,所以lp.y就表示相对下边的偏移,负值忽略.
        * lp.width与lp.height表示宽度和高度;lp.alpha表示透明度;lp.dimAmount表示黑暗度; lp.gravity表示重心位置;lp.windowAnimations表示窗口使用的动画效果;lp.type参数与flags参数;
        * */
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero dim leaves the screen behind the alert fully visible.
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }

    //Notication Bar 中存在通知栏 点击 跳转事件
    public static PendingIntent getDefaultIntent(int flags, Context context) {
        return PendingIntent.getActivity(context, 1, new Intent(), flags);
    }

    public static void showNotifi(String msg) {
        long[] vibrates = {0, 1000, 1000, 1000};//震动效果  等待时间 震动时间 等待时间 震动时间
        // Setup here runs once; style, time, vibration and content intent are set again below on
        // every call, so those take the latest message.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(MyApplication.getInstance());
            //设置通知栏点击意图
            mBuilder.setContentIntent(getDefaultIntent(2, MyApplication.getInstance()))
                    //设置通知时间
                    .setWhen(System.currentTimeMillis())
                    //设置震动
                    .setVibrate(vibrates)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(MyApplication.getInstance().getResources().getString(R.string.app_name)))
                    //通知的优先级
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    //设置为不可取消（点击不删除）
                    .setAutoCancel(false)
                    //设置通知小ICON（只能使用alpha图层的图片进行设置）
                    .setSmallIcon(R.mipmap.ic_launcher_round);
            mBuilder.build();
            mNotificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent hangIntent = new Intent(MyApplication.getInstance(), MainActivity.class);
        // FLAG_CANCEL_CURRENT cancels the PendingIntent from the previous call under request code
        // 0 and makes a new one.
        PendingIntent hangPendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, hangIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(MyApplication.getInstance().getResources().getString(R.string.app_name)))
                //设置通知时间
                .setWhen(System.currentTimeMillis())
                //设置震动
                .setVibrate(vibrates)
                .setContentIntent(hangPendingIntent)
                .build();
        // The fixed id 102 makes each new message replace the shown notification instead of adding
        // another.
        mNotificationManager.notify(notifyId, notification);

    }
}
