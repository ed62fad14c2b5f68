/*
 * Shows a static ECG report for one recording, chosen by the intent's "id" extra. initData first
 * shows a loading hint, then calls ReportApi.staticreport for the summary figures. Only when that
 * reply parses with resultCode "200" does it fill the text views and start a background thread
 * that fetches the raw waveform over SOAP with the same id. That waveform is split into leads,
 * further leads are computed from it, and the result goes to ECGStaticView. The scroll view and
 * the hint panel are toggled as a pair: loading and every failure show the hint, and success shows
 * the data.
 */
package com.norvorix.ecg.ui.report;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.model.MachineReportDetailBeanV1;
import com.norvorix.ecg.view.ECGStaticView;
import com.norvorix.ecg.view.EcgWaveData;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 心电图机静态心电报告
 */

public class MachineReportDetailActivity extends BaseBusinessActivity {
    /**
     * Summary views, filled only from the resultData of the first, non-SOAP response.
     */
    private TextView tvHealthRate,tvStateRate;

    private TextView tvArrhythmia,tvBradycardia,tvTachycardia,tvSinusrhythm,tvAvgRate,tvMaxRate,tvMinRate,tvNvbeat,tvNsbeat;
    /**
     * Holds the whole report; hidden while loading or on any error, and shown only after the
     * waveform request returns a body.
     */
    private ScrollView slData;
    private ImageView ivHint;
    private TextView tvHint;
    /**
     * Icon-plus-message panel shown in place of slData while loading or after a failure.
     */
    private LinearLayout llHint;

    private ECGStaticView ecgStaticView;

    Handler handler=new Handler();

    /**
     * Makes the base activity show its title bar, which initView then styles through the inherited
     * mCustomTitlebar.
     */
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, because initData writes to those fields at once.
        setContentView(R.layout.activity_machine_report_detail);

        initView();
        initData();
    }

    private void initView() {
        // Status bar and title bar get the same color so they read as one band.
        StatusBarUtil.setColorNoTranslucent(this,Color.parseColor("#11C311"));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTitle("心电图机—静态心电报告");
        mCustomTitlebar.setLineGone();
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#11C311"));
        // The title bar's left button simply closes this screen.
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MachineReportDetailActivity.this.finish();
            }
        });

        slData= findViewById(R.id.sl_data);

        tvHealthRate= findViewById(R.id.tv_health_rate);
        tvStateRate= findViewById(R.id.tv_state_rate);
        tvArrhythmia= findViewById(R.id.tv_arrhythmia);
        tvBradycardia= findViewById(R.id.tv_bradycardia);
        tvTachycardia= findViewById(R.id.tv_tachycardia);
        tvSinusrhythm= findViewById(R.id.tv_sinusrhythm);
        tvAvgRate= findViewById(R.id.tv_avgRate);
        tvMaxRate= findViewById(R.id.tv_maxRate);
        tvMinRate= findViewById(R.id.tv_minRate);
        tvNvbeat= findViewById(R.id.tv_nvbeat);
        tvNsbeat= findViewById(R.id.tv_nsbeat);
        llHint= findViewById(R.id.ll_hint);
        ivHint= findViewById(R.id.iv_hint);
        tvHint= findViewById(R.id.tv_hint);

        ecgStaticView= findViewById(R.id.ecgStaticView);
    }


    /**
     * Puts the screen into its loading state, then starts the summary request whose callback
     * drives everything after it.
     */
    private void initData(){
        slData.setVisibility(View.GONE);
        ivHint.setImageResource(R.drawable.icon_state_loading);
        tvHint.setText("报告生成中…");
        llHint.setVisibility(View.VISIBLE);

        ReportApi.staticreport(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                Gson gson=new Gson();
                // Gson returns null for an empty body, so the check below covers that case as well
                // as a non-200 code.
                MachineReportDetailBeanV1 ecgReport= gson.fromJson(s,MachineReportDetailBeanV1.class);


                if (ecgReport!=null&&"200".equals(ecgReport.resultCode)){
                    MachineReportDetailBeanV1.ObjectBean data=ecgReport.resultData;

                    // Appending an empty string passes a String, so setText shows the number as
                    // text rather than looking it up as a resource id when the field is an int.
                    tvHealthRate.setText(data.score+"");
                    tvArrhythmia.setText(data.arrhythmia+"");
                    tvBradycardia.setText(data.bradycardia+"");
                    tvTachycardia.setText(data.tachycardia+"");
                    // The row reads "正常" (normal) only when the arrhythmia count is exactly 0; any
                    // other value reads "异常" (abnormal).
                    if (data.arrhythmia == 0) {
                        tvSinusrhythm.setText("正常");
                    } else {
                        tvSinusrhythm.setText("异常");
                    }
                    tvAvgRate.setText(data.avgRate+"");
                    tvMaxRate.setText(data.maxRate+"");
                    tvMinRate.setText(data.minRate+"");
                    tvNvbeat.setText(data.nvbeat+"");
                    tvNsbeat.setText(data.nsbeat+"");

                    // The SOAP call blocks on the network, so it runs off the main thread; every
                    // view change inside goes back through runOnUiThread.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();

                            HttpTransportSE ht=new HttpTransportSE("http://services.ecg-service.example/services/ecgData?wsdl");
                            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            SoapObject request=new SoapObject("http://service.reportcloud.example","getEcg");
                            request.addProperty("arg1","0");
                            // Uses the same intent "id" as the summary request, so both responses
                            // describe the same recording.
                            request.addProperty("rowKey",MachineReportDetailActivity.this.getIntent().getStringExtra("id"));

                            envelope.bodyOut=request;

                            try {
                                // Sends with a null SOAP action; the reply lands in
                                // envelope.bodyIn, either as a SoapFault or as a SoapObject.
                                ht.call(null,envelope);

                                if (envelope.bodyIn instanceof SoapFault){
                                    String result=((SoapFault)(envelope.bodyIn)).faultstring;
                                    Log.d("debug", "run: "+result);


                                    MachineReportDetailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            slData.setVisibility(View.GONE);
                                            ivHint.setImageResource(R.drawable.icon_state_error);
                                            tvHint.setText("服务器异常, 请稍后重新尝试");
                                            llHint.setVisibility(View.VISIBLE);
                                        }
                                    });

                                }else {
                                    // If bodyIn is some other type, this cast throws and the catch
                                    // below shows the error state.
                                    final SoapObject result= (SoapObject) envelope.bodyIn;

                                    if (result!=null){
                                        // The first property carries JSON text that Gson maps to
                                        // EcgResult.
                                        String resultStr=result.getProperty(0).toString();
                                        Gson gson=new Gson();
                                        EcgResult ecgResult=gson.fromJson(resultStr,EcgResult.class);

                                        // samples come as consecutive blocks of 7500 per lead, offset by 2048
                                        if (ecgResult!=null&&ecgResult.resultData!=null
                                                &&ecgResult.resultData.size()>0&&ecgResult.resultData.size()%7500==0){
                                            Log.d("debug", "run: "+resultStr);
                                            Log.d("debug", "run: "+ecgResult.resultData.size());

                                            int lead;

                                            // dataList gets the raw lead 0 and lead 1 samples
                                            // first, in arrival order; the computed leads and
                                            // leads 6 and 7 are appended afterwards in the second
                                            // loop.
                                            ArrayList<EcgWaveData> dataList=new ArrayList<>();
                                            ArrayList<Integer> datalead0=new ArrayList<>();
                                            ArrayList<Integer> datalead1=new ArrayList<>();
                                            ArrayList<Integer> datalead6=new ArrayList<>();
                                            ArrayList<Integer> datalead7=new ArrayList<>();

                                            // With 30000 samples, indices 0–7499 go to lead 0,
                                            // 7500–14999 to lead 1, 15000–22499 to lead 6 and
                                            // 22500–29999 to lead 7. With 15000 samples, only
                                            // leads 0 and 1 are filled.
                                            for (int i=0;i<ecgResult.resultData.size();i++){
                                                if (i<7500){
                                                    lead = 0;
                                                } else if (i>=7500&&i<15000){
                                                    lead = 1;
                                                }else if (i>=15000&&i<22500){
                                                    lead = 6;
                                                }else if (i>=22500&&i<30000){
                                                    lead = 7;
                                                }else {
                                                    // Indices from 30000 on are also routed to lead 0.
                                                    lead = 0;
                                                }

                                                if (lead == 0) {
                                                    // Only leads 0 and 1 go into dataList here; leads 6
                                                    // and 7 are kept in their own lists until the second
                                                    // loop.
                                                    datalead0.add(ecgResult.resultData.get(i)-2048);
                                                    dataList.add(new EcgWaveData(lead,ecgResult.resultData.get(i)-2048));
                                                }
                                                if (lead == 1) {
                                                    datalead1.add(ecgResult.resultData.get(i)-2048);
                                                    dataList.add(new EcgWaveData(lead,ecgResult.resultData.get(i)-2048));
                                                }
                                                if (lead == 6) {
                                                    datalead6.add(ecgResult.resultData.get(i)-2048);
                                                }
                                                if (lead == 7) {
                                                    datalead7.add(ecgResult.resultData.get(i)-2048);
                                                }
                                            }


                                            // derive the remaining limb leads from the first two
                                            for (int i=0;i<datalead0.size();i++){
                                                // Runs once per lead 0 sample and reads the same
                                                // index from the other lists. For lead0=100 and
                                                // lead1=300, Java's operator order gives iii=200,
                                                // avr=-(400)/2=-200, avl=100-300/2=-50,
                                                // avf=300-100/2=250.
                                                int iii=datalead1.get(i)-datalead0.get(i);
                                                int avr=-(datalead0.get(i)+datalead1.get(i))/2;
                                                int avl=datalead0.get(i)-datalead1.get(i)/2;
                                                int avf=datalead1.get(i)-datalead0.get(i)/2;
                                                dataList.add(new EcgWaveData(2,iii));
                                                dataList.add(new EcgWaveData(3,avr));
                                                dataList.add(new EcgWaveData(4,avl));
                                                dataList.add(new EcgWaveData(5,avf));


                                                // Leads 6 and 7 are added only when their lists are
                                                // non-empty, so a 15000-sample reply produces leads
                                                // 0 to 5 only.
                                                if (datalead6.size()>0)dataList.add(new EcgWaveData(6,datalead6.get(i)));
                                                if (datalead7.size()>0)dataList.add(new EcgWaveData(7,datalead7.get(i)));
                                            }

                                            // Hands the assembled list, with lead numbers 0 to 7,
                                            // to the waveform view in one call.
                                            ecgStaticView.notifyData(dataList);
                                        }

                                        // Reached whenever the body is non-null, including when
                                        // the size check failed; the report then shows without
                                        // waveform data.
                                        MachineReportDetailActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                slData.setVisibility(View.VISIBLE);
                                                llHint.setVisibility(View.GONE);
                                            }
                                        });
                                    }else {
                                        // A reply with no body is treated like a SOAP fault.
                                        MachineReportDetailActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                slData.setVisibility(View.GONE);
                                                ivHint.setImageResource(R.drawable.icon_state_error);
                                                tvHint.setText("服务器异常, 请稍后重新尝试");
                                                llHint.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception in the call, cast, parse or sample loops ends here
                                // and shows the same error state as a fault.
                                e.printStackTrace();
                                MachineReportDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        slData.setVisibility(View.GONE);
                                        ivHint.setImageResource(R.drawable.icon_state_error);
                                        tvHint.setText("服务器异常, 请稍后重新尝试");
                                        llHint.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }.start();

                }else {
                    // Summary reply missing or not "200": the waveform request is never started.
                    slData.setVisibility(View.GONE);
                    ivHint.setImageResource(R.drawable.icon_state_error);
                    tvHint.setText("服务器异常, 请稍后重新尝试");
                    llHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport or HTTP failure of the summary request shows the same error state, so
                // the user sees a single message for every failure path.
                super.onError(call, response, e);
                e.printStackTrace();
                slData.setVisibility(View.GONE);
                ivHint.setImageResource(R.drawable.icon_state_error);
                tvHint.setText("服务器异常, 请稍后重新尝试");
                llHint.setVisibility(View.VISIBLE);
            }
        },getIntent().getStringExtra("id"));

    }
}
