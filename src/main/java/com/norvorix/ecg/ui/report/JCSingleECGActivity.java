/*
 * Fetches one ECG recording from a SOAP web service and draws it. onCreate sets up the title bar
 * and views, and then initData shows a loading hint and starts a background thread. That thread
 * sends the "id" intent extra as rowKey, writes the formatted "time" extra into the header, and
 * parses the JSON in the response into EcgResult. It splits the samples into 7500-point channel
 * segments, works out four more channels from the first two, and passes everything to
 * ecgStaticView.notifyData as EcgWaveData. Visibility changes are posted with runOnUiThread: the
 * data panel is shown when a result is parsed, and the error hint is shown on a fault, an empty
 * body or an exception. sortListDesc is a separate static helper that orders report items newest
 * first.
 */
package com.norvorix.ecg.ui.report;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.model.AllReportBeanV1;
import com.norvorix.ecg.view.ECGStaticView1;
import com.norvorix.ecg.view.EcgWaveData;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class JCSingleECGActivity extends BaseBusinessActivity {

    private ECGStaticView1 ecgStaticView;

    Handler handler = new Handler();

    private LinearLayout slData, llHint;
    private ImageView ivHint;
    private TextView tvHint, tvDate0;

    private List<AllReportBeanV1.ItemsBean> mDatas = new ArrayList<>();

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jc_single);
        initView();
        initData();
    }

    private void initView() {
        // The status bar and the title bar use the same color, so they look like one band.
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#003993"));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTitle("记录详情");
        mCustomTitlebar.setLineGone();
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#003993"));
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        slData = findViewById(R.id.sldata);
        llHint = findViewById(R.id.ll_hint);
        ivHint = findViewById(R.id.iv_hint);
        tvHint = findViewById(R.id.tv_hint);
        tvDate0 = findViewById(R.id.tvDate0);

        ecgStaticView = findViewById(R.id.ecgStaticView);
    }


    /**
     * Keys each item by the millisecond value of p_updateTime in a TreeMap, which yields ascending
     * order, and then reverses the result. Items with equal timestamps collapse to the one that
     * appears later in the input, and items whose time cannot be parsed are logged and dropped.
     * For example, inputs at 10:00, 09:00 and 10:00 return the second 10:00 item first, then the
     * 09:00 item.
     */
    public static List<AllReportBeanV1.ItemsBean> sortListDesc(List<AllReportBeanV1.ItemsBean> list) {
        List<AllReportBeanV1.ItemsBean> sorted = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<Long, AllReportBeanV1.ItemsBean> map =
                new TreeMap<>();
        for (int i = 0; i < list.size(); i++) {
            String dateStr = list.get(i).p_updateTime;
            try {
                map.put(sdf.parse(dateStr).getTime(), list.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // 给List赋值
        sorted.addAll(map.values());
        // 按倒序排列
        Collections.reverse(sorted);
        return sorted;
    }


    private void initData() {
        // The loading hint is shown on the main thread before the worker starts, so the user sees
        // it for the whole request.
        slData.setVisibility(View.GONE);
        ivHint.setImageResource(R.drawable.icon_state_loading);
        tvHint.setText("正在加载…");
        llHint.setVisibility(View.VISIBLE);

        // The blocking SOAP call runs on a separate thread because Android forbids network access
        // on the main thread; every view change from here goes through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                //创建HttpTransportSE，其中参数url是SoapServer所提供的wsdl文档地址
                HttpTransportSE ht = new HttpTransportSE("http://services.ecgservice.example/services/ecgData?wsdl");
                //根据所要访问的webService选择SoapSerializationEnvelope版本，这里选择version110对应SoapServer1.1
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                //创建SoapObject，其中namespace命名空间，methodName方法名
                SoapObject request = new SoapObject("http://service.nexus.newcloud.norvorix.com", "getEcg");
                //携带参数
                request.addProperty("arg1", "0");
                // The record key comes from the "id" extra of the launching intent.
                request.addProperty("rowKey", getIntent().getStringExtra("id"));

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat simpleDateFormatChinese = new SimpleDateFormat("MM月dd日 HH:mm:ss");

                // Rewrites the "time" extra into the header format. A ParseException is logged,
                // leaves the header unchanged and does not stop the request.
                try {
                    Date date = simpleDateFormat.parse(getIntent().getStringExtra("time"));
                    final String time = simpleDateFormatChinese.format(date);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDate0.setText("上次检测情况 " + time);
                        }
                    });
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //将Envelope的内容设置为所携带参数的SoapObject
                envelope.bodyOut = request;

                try {
                    //可以不传soapMethodName
                    ht.call(null, envelope);
                    // A SOAP fault is logged and turned into the error hint; nothing is drawn.
                    if (envelope.bodyIn instanceof SoapFault) {
                        String str = ((SoapFault) envelope.bodyIn).faultstring;
                        Log.d("debug", "run: " + str);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                slData.setVisibility(View.GONE);
                                ivHint.setImageResource(R.drawable.icon_state_error);
                                tvHint.setText("服务器异常, 请稍后重新尝试");
                                llHint.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // Otherwise bodyIn is cast to SoapObject, and its first property holds the
                        // JSON text that is parsed into EcgResult.
                        SoapObject object = (SoapObject) envelope.bodyIn;
                        if (object != null) {
                            String json = object.getProperty(0).toString();
                            Gson gson = new Gson();
                            EcgResult ecgResult = gson.fromJson(json, EcgResult.class);
                            // Samples are drawn only when their count is an exact multiple of
                            // 7500. Any other non-empty body draws nothing, but it still reaches
                            // the block below that shows the data panel.
                            if (ecgResult != null && ecgResult.resultData != null && ecgResult.resultData.size() > 0) {
                                if (ecgResult.resultData.size() % 7500 == 0) {
                                    Log.d("debug", "run: " + json);
                                    Log.d("debug", "run: " + ecgResult.resultData.size());
                                    final ArrayList<EcgWaveData> data = new ArrayList<>();
                                    int chanIndex = 0;
                                    ArrayList<Integer> datalead0 = new ArrayList<>();
                                    ArrayList<Integer> datalead1 = new ArrayList<>();
                                    ArrayList<Integer> datalead6 = new ArrayList<>();
                                    ArrayList<Integer> datalead7 = new ArrayList<>();
                                    // 每7500个采样点为一段，依次对应通道0、1、6、7，数值减去2048的基线
                                    for (int index = 0; index < ecgResult.resultData.size(); index++) {
                                        chanIndex = 0;
                                        if (index < 7500) {
                                            chanIndex = 0;
                                        } else if (index >= 7500 && index < 15000) {
                                            chanIndex = 1;
                                        } else if (index >= 15000 && index < 22500) {
                                            chanIndex = 6;
                                        } else if (index >= 22500 && index < 30000) {
                                            chanIndex = 7;
                                        }
                                        if (chanIndex == 0) {
                                            datalead0.add(ecgResult.resultData.get(index) - 2048);
                                            data.add(new EcgWaveData(chanIndex, ecgResult.resultData.get(index) - 2048));
                                        }
                                        if (chanIndex == 1) {
                                            datalead1.add(ecgResult.resultData.get(index) - 2048);
                                            data.add(new EcgWaveData(chanIndex, ecgResult.resultData.get(index) - 2048));
                                        }
                                        if (chanIndex == 6) {
                                            datalead6.add(ecgResult.resultData.get(index) - 2048);
                                        }
                                        if (chanIndex == 7) {
                                            datalead7.add(ecgResult.resultData.get(index) - 2048);
                                        }
                                    }
                                    // 由通道0、1推算通道2~5
                                    for (int indexECG = 0; indexECG < datalead0.size(); indexECG++) {
                                        int volLead2 = datalead1.get(indexECG) - datalead0.get(indexECG);
                                        int volAvr = -(datalead0.get(indexECG) + datalead1.get(indexECG)) / 2;
                                        int volAvl = datalead0.get(indexECG) - datalead1.get(indexECG) / 2;
                                        int volAvf = datalead1.get(indexECG) - datalead0.get(indexECG) / 2;
                                        data.add(new EcgWaveData(2, volLead2));
                                        data.add(new EcgWaveData(3, volAvr));
                                        data.add(new EcgWaveData(4, volAvl));
                                        data.add(new EcgWaveData(5, volAvf));
                                        if (datalead6.size() > 0)
                                            data.add(new EcgWaveData(6, datalead6.get(indexECG)));
                                        if (datalead7.size() > 0)
                                            data.add(new EcgWaveData(7, datalead7.get(indexECG)));
                                    }
                                    ecgStaticView.notifyData(data);
                                }
                            }
                            // The data panel replaces the hint whenever a response body exists,
                            // whether or not samples were drawn.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    slData.setVisibility(View.VISIBLE);
                                    llHint.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // A missing response body shows the same error hint as a fault.
                            runOnUiThread(new Runnable() {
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
                    // Any exception thrown by the call, the cast or JSON parsing is logged and
                    // shown as the error hint.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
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
    }

}
