/*
 * Shows a memory-curve chart and a table of planned review intervals. onCreate styles the window
 * and hides the top-bar title until the page scrolls. It then draws two fixed ten-point line
 * series with MPAndroidChart and looks up 24 TextViews into fields. For each field it reads an
 * integer from the "app_learningcurve" preferences and formats it through setText. setText picks
 * out one special cell by reference equality, so the fields must be assigned before it runs.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.Bmob;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class User_learningcurve extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_learningcurve);

        Bmob.initialize(User_learningcurve.this,"YOUR_BMOB_APP_ID");

        //沉浸式全透明状态栏
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //控制返回按钮
        ImageButton backbtn =  findViewById(R.id.setbackbtn);
        backbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        MyScrollView mainscroll = findViewById(R.id.main_scroll);
        // Runs on every scroll change: below 50 px of vertical scroll the title and divider are
        // GONE, and from 50 px on they are VISIBLE. For example, scrollY 49 hides them and 50
        // shows them. The views are looked up again on each call.
        mainscroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                TextView topbar_text = findViewById(R.id.main_topbar_text);
                RelativeLayout topbar_line = findViewById(R.id.main_topbar_line);
                if (scrollY < 50){
                    topbar_text.setVisibility(View.GONE);
                    topbar_line.setVisibility(View.GONE);
                }else{
                    topbar_text.setVisibility(View.VISIBLE);
                    topbar_line.setVisibility(View.VISIBLE);
                }
            }
        });

        //字体
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/run.ttf");

        //图表操作
        LineChart chart = findViewById(R.id.learningcurve_graphlayout);
        // Keeps the current zoom and pan across a rotation; double-tap zoom is off, so pinch is
        // the only way to zoom.
        chart.setKeepPositionOnRotation(true);
        chart.setDoubleTapToZoomEnabled(false);

        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTypeface(tf);

        // Turns off the chart's built-in description text, so only the legend labels the lines.
        chart.getDescription().setEnabled(false);


        // Both series are fixed in code, with ten points each at x = 1 to 10. The first falls from
        // 100 to 5 and the second from 100 to 2. Neither is read from preferences or the server,
        // so the chart looks the same for every user.
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(1,100));
        entries.add(new Entry(2,62));
        entries.add(new Entry(3,40));
        entries.add(new Entry(4,30));
        entries.add(new Entry(5,25));
        entries.add(new Entry(6,19));
        entries.add(new Entry(7,10));
        entries.add(new Entry(8,8));
        entries.add(new Entry(9,6));
        entries.add(new Entry(10,5));

        List<Entry> entries1 = new ArrayList<>();
        entries1.add(new Entry(1,100));
        entries1.add(new Entry(2,70));
        entries1.add(new Entry(3,50));
        entries1.add(new Entry(4,36));
        entries1.add(new Entry(5,28));
        entries1.add(new Entry(6,16));
        entries1.add(new Entry(7,12));
        entries1.add(new Entry(8,6));
        entries1.add(new Entry(9,3));
        entries1.add(new Entry(10,2));

        //绘图
        LineDataSet set;
        LineDataSet set1;


        // The label string becomes this line's legend entry, drawn with the circle form set above.
        set = new LineDataSet(entries, "常人记忆曲线");

        set.setColor(getResources().getColor(R.color.mainblacksecondcolor));
        // Value labels are off, so each point shows only as a radius-4 circle on a width-2 line,
        // in the same colour as its line.
        set.setDrawValues(false);
        set.setLineWidth(2);
        set.setCircleRadius(4);
        set.setCircleColor(getResources().getColor(R.color.mainblacksecondcolor));

        set1 = new LineDataSet(entries1, "您的记忆曲线");

        set1.setColor(getResources().getColor(R.color.mainbluecolor));
        set1.setDrawValues(false);
        set1.setLineWidth(2);
        set1.setCircleRadius(4);
        set1.setCircleColor(getResources().getColor(R.color.mainbluecolor));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Text size 0, no labels, no axis line and no grid together hide the x axis completely;
        // only the left-to-right order of the points remains.
        xAxis.setTextSize(0);
        xAxis.setDrawLabels(false);

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        // The typeface, size and colours set here have no visible effect while labels, axis line
        // and grid are all turned off below. They take effect only if one of those is turned back
        // on.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextSize(15);
        leftAxis.setGridColor(getResources().getColor(R.color.mainwhitebgcolor_line));
        leftAxis.setTextColor(getResources().getColor(R.color.mainblacksecondcolor));
        leftAxis.setDrawLabels(false);

        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        // With the right axis disabled, the left axis alone scales both series; its range is
        // computed by the chart from the data, here 2 to 100.
        chart.getAxisRight().setEnabled(false);

        // List order is draw order and legend order: the grey reference line first, then the
        // user's blue line.
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set);    //添加第一条折线
        dataSets.add(set1);   //添加第二条折线
        // 添加多个 DataSet
        LineData data = new LineData(dataSets);
        chart.setData(data);
        // invalidate() makes the chart redraw with the data just set.
        chart.invalidate();




        // Six groups for passtime 0 to 5, each with wrongtime columns 0, 1, 2 and 4. These fields
        // must be assigned before the setText calls below, because setText compares against
        // learningcurve_saveto_passtime_5_wrongtime_0_text. If that field were still null, no cell
        // would match and the fixed text would never appear.
        learningcurve_saveto_passtime_0_wrongtime_0_text = findViewById(R.id.learningcurve_saveto_passtime_0_wrongtime_0_text);
        learningcurve_saveto_passtime_0_wrongtime_1_text = findViewById(R.id.learningcurve_saveto_passtime_0_wrongtime_1_text);
        learningcurve_saveto_passtime_0_wrongtime_2_text = findViewById(R.id.learningcurve_saveto_passtime_0_wrongtime_2_text);
        learningcurve_saveto_passtime_0_wrongtime_4_text = findViewById(R.id.learningcurve_saveto_passtime_0_wrongtime_4_text);

        learningcurve_saveto_passtime_1_wrongtime_0_text = findViewById(R.id.learningcurve_saveto_passtime_1_wrongtime_0_text);
        learningcurve_saveto_passtime_1_wrongtime_1_text = findViewById(R.id.learningcurve_saveto_passtime_1_wrongtime_1_text);
        learningcurve_saveto_passtime_1_wrongtime_2_text = findViewById(R.id.learningcurve_saveto_passtime_1_wrongtime_2_text);
        learningcurve_saveto_passtime_1_wrongtime_4_text = findViewById(R.id.learningcurve_saveto_passtime_1_wrongtime_4_text);

        learningcurve_saveto_passtime_2_wrongtime_0_text = findViewById(R.id.learningcurve_saveto_passtime_2_wrongtime_0_text);
        learningcurve_saveto_passtime_2_wrongtime_1_text = findViewById(R.id.learningcurve_saveto_passtime_2_wrongtime_1_text);
        learningcurve_saveto_passtime_2_wrongtime_2_text = findViewById(R.id.learningcurve_saveto_passtime_2_wrongtime_2_text);
        learningcurve_saveto_passtime_2_wrongtime_4_text = findViewById(R.id.learningcurve_saveto_passtime_2_wrongtime_4_text);

        learningcurve_saveto_passtime_3_wrongtime_0_text = findViewById(R.id.learningcurve_saveto_passtime_3_wrongtime_0_text);
        learningcurve_saveto_passtime_3_wrongtime_1_text = findViewById(R.id.learningcurve_saveto_passtime_3_wrongtime_1_text);
        learningcurve_saveto_passtime_3_wrongtime_2_text = findViewById(R.id.learningcurve_saveto_passtime_3_wrongtime_2_text);
        learningcurve_saveto_passtime_3_wrongtime_4_text = findViewById(R.id.learningcurve_saveto_passtime_3_wrongtime_4_text);

        learningcurve_saveto_passtime_4_wrongtime_0_text = findViewById(R.id.learningcurve_saveto_passtime_4_wrongtime_0_text);
        learningcurve_saveto_passtime_4_wrongtime_1_text = findViewById(R.id.learningcurve_saveto_passtime_4_wrongtime_1_text);
        learningcurve_saveto_passtime_4_wrongtime_2_text = findViewById(R.id.learningcurve_saveto_passtime_4_wrongtime_2_text);
        learningcurve_saveto_passtime_4_wrongtime_4_text = findViewById(R.id.learningcurve_saveto_passtime_4_wrongtime_4_text);

        learningcurve_saveto_passtime_5_wrongtime_0_text = findViewById(R.id.learningcurve_saveto_passtime_5_wrongtime_0_text);
        learningcurve_saveto_passtime_5_wrongtime_1_text = findViewById(R.id.learningcurve_saveto_passtime_5_wrongtime_1_text);
        learningcurve_saveto_passtime_5_wrongtime_2_text = findViewById(R.id.learningcurve_saveto_passtime_5_wrongtime_2_text);
        learningcurve_saveto_passtime_5_wrongtime_4_text = findViewById(R.id.learningcurve_saveto_passtime_5_wrongtime_4_text);

        // Keys follow the pattern "saveto_passtime_P_wrongtime_W", matching the field names. A
        // missing key reads as 0, which setText shows as the next-day text, so with nothing stored
        // every cell but the passtime-5/wrongtime-0 one shows that text.
        SharedPreferences sp = getSharedPreferences("app_learningcurve",MODE_PRIVATE);
        int passtime_0_wrongtime_0 = sp.getInt("saveto_passtime_0_wrongtime_0",0);
        int passtime_0_wrongtime_1 = sp.getInt("saveto_passtime_0_wrongtime_1",0);
        int passtime_0_wrongtime_2 = sp.getInt("saveto_passtime_0_wrongtime_2",0);
        int passtime_0_wrongtime_4 = sp.getInt("saveto_passtime_0_wrongtime_4",0);

        int passtime_1_wrongtime_0 = sp.getInt("saveto_passtime_1_wrongtime_0",0);
        int passtime_1_wrongtime_1 = sp.getInt("saveto_passtime_1_wrongtime_1",0);
        int passtime_1_wrongtime_2 = sp.getInt("saveto_passtime_1_wrongtime_2",0);
        int passtime_1_wrongtime_4 = sp.getInt("saveto_passtime_1_wrongtime_4",0);

        int passtime_2_wrongtime_0 = sp.getInt("saveto_passtime_2_wrongtime_0",0);
        int passtime_2_wrongtime_1 = sp.getInt("saveto_passtime_2_wrongtime_1",0);
        int passtime_2_wrongtime_2 = sp.getInt("saveto_passtime_2_wrongtime_2",0);
        int passtime_2_wrongtime_4 = sp.getInt("saveto_passtime_2_wrongtime_4",0);

        int passtime_3_wrongtime_0 = sp.getInt("saveto_passtime_3_wrongtime_0",0);
        int passtime_3_wrongtime_1 = sp.getInt("saveto_passtime_3_wrongtime_1",0);
        int passtime_3_wrongtime_2 = sp.getInt("saveto_passtime_3_wrongtime_2",0);
        int passtime_3_wrongtime_4 = sp.getInt("saveto_passtime_3_wrongtime_4",0);

        int passtime_4_wrongtime_0 = sp.getInt("saveto_passtime_4_wrongtime_0",0);
        int passtime_4_wrongtime_1 = sp.getInt("saveto_passtime_4_wrongtime_1",0);
        int passtime_4_wrongtime_2 = sp.getInt("saveto_passtime_4_wrongtime_2",0);
        int passtime_4_wrongtime_4 = sp.getInt("saveto_passtime_4_wrongtime_4",0);

        int passtime_5_wrongtime_0 = sp.getInt("saveto_passtime_5_wrongtime_0",0);
        int passtime_5_wrongtime_1 = sp.getInt("saveto_passtime_5_wrongtime_1",0);
        int passtime_5_wrongtime_2 = sp.getInt("saveto_passtime_5_wrongtime_2",0);
        int passtime_5_wrongtime_4 = sp.getInt("saveto_passtime_5_wrongtime_4",0);

        // Each call pairs a cell's field with the value read under the key of the same P and W.
        setText(learningcurve_saveto_passtime_0_wrongtime_0_text,passtime_0_wrongtime_0);
        setText(learningcurve_saveto_passtime_0_wrongtime_1_text,passtime_0_wrongtime_1);
        setText(learningcurve_saveto_passtime_0_wrongtime_2_text,passtime_0_wrongtime_2);
        setText(learningcurve_saveto_passtime_0_wrongtime_4_text,passtime_0_wrongtime_4);

        setText(learningcurve_saveto_passtime_1_wrongtime_0_text,passtime_1_wrongtime_0);
        setText(learningcurve_saveto_passtime_1_wrongtime_1_text,passtime_1_wrongtime_1);
        setText(learningcurve_saveto_passtime_1_wrongtime_2_text,passtime_1_wrongtime_2);
        setText(learningcurve_saveto_passtime_1_wrongtime_4_text,passtime_1_wrongtime_4);

        setText(learningcurve_saveto_passtime_2_wrongtime_0_text,passtime_2_wrongtime_0);
        setText(learningcurve_saveto_passtime_2_wrongtime_1_text,passtime_2_wrongtime_1);
        setText(learningcurve_saveto_passtime_2_wrongtime_2_text,passtime_2_wrongtime_2);
        setText(learningcurve_saveto_passtime_2_wrongtime_4_text,passtime_2_wrongtime_4);

        setText(learningcurve_saveto_passtime_3_wrongtime_0_text,passtime_3_wrongtime_0);
        setText(learningcurve_saveto_passtime_3_wrongtime_1_text,passtime_3_wrongtime_1);
        setText(learningcurve_saveto_passtime_3_wrongtime_2_text,passtime_3_wrongtime_2);
        setText(learningcurve_saveto_passtime_3_wrongtime_4_text,passtime_3_wrongtime_4);

        setText(learningcurve_saveto_passtime_4_wrongtime_0_text,passtime_4_wrongtime_0);
        setText(learningcurve_saveto_passtime_4_wrongtime_1_text,passtime_4_wrongtime_1);
        setText(learningcurve_saveto_passtime_4_wrongtime_2_text,passtime_4_wrongtime_2);
        setText(learningcurve_saveto_passtime_4_wrongtime_4_text,passtime_4_wrongtime_4);

        setText(learningcurve_saveto_passtime_5_wrongtime_0_text,passtime_5_wrongtime_0);
        setText(learningcurve_saveto_passtime_5_wrongtime_1_text,passtime_5_wrongtime_1);
        setText(learningcurve_saveto_passtime_5_wrongtime_2_text,passtime_5_wrongtime_2);
        setText(learningcurve_saveto_passtime_5_wrongtime_4_text,passtime_5_wrongtime_4);
    }

    /**
     * One TextView per table cell, 24 in all, assigned in onCreate. Besides holding the views,
     * learningcurve_saveto_passtime_5_wrongtime_0_text serves as the identity setText checks
     * against.
     */
    private TextView learningcurve_saveto_passtime_0_wrongtime_0_text;
    private TextView learningcurve_saveto_passtime_0_wrongtime_1_text;
    private TextView learningcurve_saveto_passtime_0_wrongtime_2_text;
    private TextView learningcurve_saveto_passtime_0_wrongtime_4_text;

    private TextView learningcurve_saveto_passtime_1_wrongtime_0_text;
    private TextView learningcurve_saveto_passtime_1_wrongtime_1_text;
    private TextView learningcurve_saveto_passtime_1_wrongtime_2_text;
    private TextView learningcurve_saveto_passtime_1_wrongtime_4_text;

    private TextView learningcurve_saveto_passtime_2_wrongtime_0_text;
    private TextView learningcurve_saveto_passtime_2_wrongtime_1_text;
    private TextView learningcurve_saveto_passtime_2_wrongtime_2_text;
    private TextView learningcurve_saveto_passtime_2_wrongtime_4_text;

    private TextView learningcurve_saveto_passtime_3_wrongtime_0_text;
    private TextView learningcurve_saveto_passtime_3_wrongtime_1_text;
    private TextView learningcurve_saveto_passtime_3_wrongtime_2_text;
    private TextView learningcurve_saveto_passtime_3_wrongtime_4_text;

    private TextView learningcurve_saveto_passtime_4_wrongtime_0_text;
    private TextView learningcurve_saveto_passtime_4_wrongtime_1_text;
    private TextView learningcurve_saveto_passtime_4_wrongtime_2_text;
    private TextView learningcurve_saveto_passtime_4_wrongtime_4_text;

    private TextView learningcurve_saveto_passtime_5_wrongtime_0_text;
    private TextView learningcurve_saveto_passtime_5_wrongtime_1_text;
    private TextView learningcurve_saveto_passtime_5_wrongtime_2_text;
    private TextView learningcurve_saveto_passtime_5_wrongtime_4_text;

    /**
     * Chooses one of three texts. The passtime-5/wrongtime-0 cell always shows "不再规划复习", whatever
     * its value. In any other cell, 0 shows "次日直接规划复习". Any other value, negative included, shows
     * "规划复习 于 N天后"; a stored 3 gives "规划复习 于 3天后". This is an activity method taking the view as
     * an argument, not TextView's own setText.
     */
    public void setText(TextView tv,int passtime){
        // == compares references, so only that exact view instance matches; another view with the
        // same text or id would not.
        if (tv == learningcurve_saveto_passtime_5_wrongtime_0_text){
            tv.setText("不再规划复习");
        }else{
            // Zero gets its own wording instead of producing "于 0天后".
            if (passtime == 0){
                tv.setText("次日直接规划复习");
            }else{
                tv.setText("规划复习 于 " + passtime + "天后");
            }
        }
    }
}
