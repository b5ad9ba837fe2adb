/*
 * Builds a fragment screen with a blurred backdrop, a header that slides in, a custom-font title
 * and a grid of items fed by a SimpleAdapter. onCreateView does all the setup in one pass and
 * returns the inflated view. The back button later puts a fresh MainActivity fragment into the
 * content container and records it in FP. The adapter, its list and the view live in static
 * fields, so every instance shares them and each new view overwrites them. ChatRoom maps rows of
 * the Bmob table named ChatRoom.
 */
package com.brinotia.study.dertastudy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;

import com.fivehundredpx.android.blur.BlurringView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class more extends Fragment {
    private GridView mAppGridView = null;//定义一个网格视图对象
    static SimpleAdapter simpleAdapter = null;//网格适配器
    static List<Map<String, Object>> listItems = null;//网格适配器数据源
    static Map<String, Object> listItem = null;//网格适配器数据映射
    /**
     * Static, so after a second onCreateView it points at the newest blur view, not the one an
     * older instance inflated.
     */
    static BlurringView mBlurringView;
    static View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_more, container, false);
        // Bmob has to be initialized before any Bmob object, such as ChatRoom, is saved or
        // queried.
        Bmob.initialize(getActivity(), "YOUR_BMOB_APP_ID");
        mBlurringView = (BlurringView) view.findViewById(R.id.blurring_view);
        // The blur is drawn from the view held in FP.indexbg, so that shared view has to exist by
        // the time this fragment builds its layout.
        mBlurringView.setBlurredView(FP.indexbg);
        RelativeLayout scrollrelative = (RelativeLayout) view.findViewById(R.id.scrollrelative);
        Animation translate_head = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fmin);
        // Attaching the animation and then starting it plays the header's entry animation once as
        // the view appears.
        scrollrelative.setAnimation(translate_head);
        translate_head.start();
        ImageButton backbtn = (ImageButton) view.findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Animation translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottomeasy);

                    // The new fragment is kept in FP.mainlayout as well as being placed in
                    // id_content.
                    FP.mainlayout = new MainActivity();
                    transaction.setCustomAnimations(R.anim.fragin_wait, R.anim.fragout_wait);
                    transaction.replace(R.id.id_content, FP.mainlayout);
                    // commitAllowingStateLoss does not throw when the activity's state is already
                    // saved; the swap may then be lost if the activity is restored.
                    transaction.commitAllowingStateLoss();

                    translateAnimation.start();
                    // Records in FP that screen 1 is now the current one.
                    FP.nowscreen = 1;
                }

            }
        });
        Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "font/hind.ttf");
        TextView morentitletext = (TextView) view.findViewById(R.id.scrolltitletext);

        morentitletext.setTypeface(fontFace);

        mAppGridView = (GridView) view.findViewById(R.id.gridview);//获取网格视图引用
        listItems = new ArrayList<Map<String, Object>>();
        simpleAdapter = new SimpleAdapter(getActivity(),//上下文
                listItems,//数据源
                R.layout.gridview_item,//子布局文件，定义数据源key值中图片和文字在子布局中的位置
                new String[]{"icon", "name", "id"},//网格适配器数据映射参数
                new int[]{R.id.cr_icon, R.id.cr_name, R.id.cr_id});//使用数据元素填充的子布局中控件的id

        mAppGridView.setAdapter(simpleAdapter);//将网格视图与网格适配器挂接起来


        mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each map given to the adapter has to hold name and id keys, because calling
                // toString on a missing value throws a NullPointerException.
                Map mapItem = (Map) mAppGridView.getItemAtPosition(i);//获取网格视图上的数据源
                final String mapItemName = mapItem.get("name").toString();//获取网格视图里用户点击的具体某一项数据中的name值
                final String mapItemId = mapItem.get("id").toString();


            }
        });
        return view;
    }

    /**
     * Bmob row type; the constructor sets the table name so that saves and queries go to ChatRoom.
     * As a non-static inner class, it can only be created through a more instance.
     */
    public class ChatRoom extends BmobObject {
        private String name;
        private String id;
        private String owner;
        private int allow;

        public ChatRoom() {
            this.setTableName("ChatRoom");
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getOwner() {
            return owner;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

    }
}
