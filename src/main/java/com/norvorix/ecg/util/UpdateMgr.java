/*
 * Checks a remote version endpoint and, when the reported version differs from the installed
 * version name, shows a dialog that downloads and installs the new APK. update() sends a GET with
 * an app-key parameter, and onSuccess parses the JSON into UpdateIn with Gson. It goes on only
 * when resultCode is "200" and resultData is present. The positive button acts as a small state
 * machine keyed by its own label text: the upgrade label starts a download, progress rewrites the
 * label as a percentage, and completion switches it to the install label. On completion the file
 * path is stored in the static installpath field, so a later tap can install again without another
 * download.
 */
package com.norvorix.ecg.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.model.update.UpdaeInfoUpdateContent;
import com.norvorix.ecg.model.update.UpdateIn;
import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.maning.updatelibrary.InstallUtils;
import com.zhl.cbdialog.CBDialogBuilder;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UpdateMgr {

    private static String mCheckUrl = "https://api.vendor.example/app/version";

    /**
     * isManual only controls feedback: when true, the "already latest" and "check failed" toasts
     * are shown, while an automatic check stays silent in those cases.
     */
    public static void update(Context context, boolean isManual) {
        OkGo.get(mCheckUrl)
                .tag(null)
                .params("h_app_key","YOUR_APP_KEY")
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        Gson gson = new Gson();
                        UpdateIn updateIn = gson.fromJson(s, UpdateIn.class);

                        // A null body, any other result code or missing resultData ends the check
                        // with no message, even for a manual check.
                        if (updateIn != null && updateIn.resultCode.equals("200")) {
                            if (updateIn.resultData != null) {
                                // This is plain string inequality with the installed versionName,
                                // so any difference counts as an update, not only a newer version.
                                if (!updateIn.resultData.version.equals(AppUtils.getAppVersionName())) {

                                    List<UpdaeInfoUpdateContent> contents = updateIn.resultData.contents;
                                    String s_msg = "";
                                    if (contents != null) {
                                        // Each content line gets a trailing newline, so entries
                                        // "a" and "b" give "a\nb\n". A null list leaves the
                                        // message empty.
                                        for (int i = 0; i < contents.size(); i++) {
                                            s_msg = s_msg + contents.get(i).appContent + "\n";
                                        }
                                    }
                                    // An updCode of 1 marks a forced update: the dialog cannot be
                                    // cancelled, and the dismiss button is hidden below.
                                    Dialog dialog = new CBDialogBuilder(context, R.layout.dialog_update, 0.8f)
                                            .setCancelable(updateIn.resultData.updCode != 1)
                                            .setDialoglocation(10)
                                            .setTitle("发现软件版本" + updateIn.resultData.version)
                                            .setMessage(s_msg)
                                            .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                                            .create();
                                    TextView negBtn = dialog.findViewById(R.id.dialog_neg_btn);
                                    negBtn.setText("稍后再说");
                                    if (updateIn.resultData.updCode == 1) {
                                        negBtn.setVisibility(View.GONE);
                                    } else {
                                        negBtn.setVisibility(View.VISIBLE);
                                    }
                                    TextView posiBtn = dialog.findViewById(R.id.dialog_posi_btn);
                                    posiBtn.setText("立即升级");

                                    // The button's current text is the state. While the label
                                    // shows a percentage, neither branch matches, so taps during a
                                    // download do nothing.
                                    dialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {


                                            if ("安装".equals(posiBtn.getText().toString())) {

                                                // installpath is static, so it keeps the last
                                                // completed download across dialogs. It stays null
                                                // until onComplete has run once.
                                                if (!TextUtils.isEmpty(installpath)) {
                                                    installApk(context, installpath, posiBtn);
                                                }
                                            } else if ("立即升级".equals(posiBtn.getText().toString())) {
                                                posiBtn.setText("正在下载0%");
                                                Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();

                                                // The download callbacks update posiBtn, which this
                                                // anonymous class captures from the enclosing dialog
                                                // setup.
                                                new InstallUtils(context, updateIn.resultData.url, "aiarmour", new InstallUtils.DownloadCallBack() {
                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onComplete(String path) {
                                                        // The path is stored before installing, so a later
                                                        // tap on the install label can retry the install
                                                        // without downloading again.
                                                        installpath = path;
                                                        posiBtn.setText("安装");
                                                        installApk(context, path, posiBtn);
                                                    }

                                                    @Override
                                                    public void onLoading(long total, long current) {
                                                        // Progress is rounded half-up to two decimals before
                                                        // it is scaled. For example, 1234 of 5000 gives
                                                        // 0.2468, which rounds to 0.25 and shows as 25%.
                                                        BigDecimal bigDecimal = new BigDecimal(current * 1.0f / total);
                                                        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                                        int baifenbi = (int) (bigDecimal.floatValue() * 100);
                                                        posiBtn.setText("正在下载" + baifenbi + "%");
                                                    }

                                                    @Override
                                                    public void onFail(Exception e) {
                                                        // Restoring the upgrade label lets the next tap
                                                        // start a fresh download.
                                                        posiBtn.setText("立即升级");
                                                        Toast.makeText(context, "下载失败,请重试" + e.toString(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }).downloadAPK();

                                            }
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    if (isManual)
                                        Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (isManual)
                            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                    }

                });

    }

    /**
     * Shared by every dialog: onComplete sets it, and the install-label branch reads it.
     */
    private static String installpath;

    /**
     * Hands the APK to InstallUtils using the FileProvider authority given here, which must match
     * a provider declared for the app. On failure the label returns to the upgrade text, so the
     * next tap downloads again instead of retrying the stored file.
     */
    static void installApk(Context context, String filePath, TextView posiBtn) {
        InstallUtils.installAPK(context, filePath, "com.norvorix.jsy.fileprovider", new InstallUtils.InstallCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(Exception e) {
                posiBtn.setText("立即升级");
                e.printStackTrace();
                Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
