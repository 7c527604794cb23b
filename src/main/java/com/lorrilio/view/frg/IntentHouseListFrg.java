/*
 * Shows the houses a buyer intends to buy for one project and building. initView binds the views,
 * links the scrolling of the room table, then asks the server for the project/building structure.
 * When that arrives, initHeaderData picks a project and its first building, builds the numbered
 * intent grid and calls requestHouse. requestHouse fetches the house list, and refreshListView
 * turns it into newBean, a header row of units and two adapters. The project and building pickers
 * run ChooseConditionsAct, and onActivityResult uses clickView to tell which picker answered. The
 * fields hold state shared by all these steps.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.IntentData;
import com.lorrilio.bean.WillHouseListNewBean;
import com.lorrilio.bean.WillHouseListResult;
import com.lorrilio.bean.WillHouseStruResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.GridAdapter;
import com.lorrilio.view.adapter.LvInfoAdapter;
import com.lorrilio.view.adapter.LvNameAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.dialog.CustomProgressDialog;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.NumberToCChar;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.ScreenUtils;
import com.lorrilio.view.widget.LinkedHorizontalScrollView;
import com.lorrilio.view.widget.LinkedHorizontalScrollView.LinkScrollChangeListener;
import com.lorrilio.view.widget.NoScrollHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 想买的房子列表
 */
public class IntentHouseListFrg extends BaseFrg
        implements OnItemClickListener, LvInfoAdapter.OnHouseItemClickListener {

    /**
     * Scroll-sync gates for combination: while one list is being dragged, only that list copies
     * its position to the other. Both start false, so nothing is mirrored until the first touch
     * scroll.
     */
    boolean isLeftListEnabled = false;
    boolean isRightListEnabled = false;

    private View build_value_layout;
    private TextView pro_code_tv;

    private View pro_code_layout;
    private TextView build_value_tv;

    /**
     * 意向
     */
    private GridView grid_gv;
    private GridAdapter gAdapter;

    /**
     * 房源列表
     */
    private LinkedHorizontalScrollView leftBottomScrollview;
    private ListView leftBottomListview;

    private LvNameAdapter leftBottomAdapter;

    public static final int DETAIL_INFO = 1;


    /**
     * 1-based numbers of the selected intent grid cells, for example [1, 3] when the first and
     * third cells are on; LvInfoAdapter receives this list.
     */
    private List<Integer> selectIntentBuy;

    /**
     * The picker row last clicked; onActivityResult reads its id to tell whether a
     * CHOOSE_CONDITIONS result is a project or a building.
     */
    private View clickView;

    /**
     * Project/building structure from WillHouseStruTask; null or empty means the pickers must
     * request it again before they can open.
     */
    private WillHouseStruResult will;

    private TextView list_head_tv;

    private View list_head_v;

    /**
     * Either DETAIL_INFO or ADD_HOUSE; OnClick uses it to decide whether a house detail is opened
     * for a result.
     */
    private int type = DETAIL_INFO;

    private static final int CHOOSE_CONDITIONS = 66;

    private NoScrollHorizontalScrollView roomUnitScrollView;

    /**
     * Pixel width of one room column; a unit header is this width times the unit's room count.
     */
    private int roomItemWidth = 0;

    private int roomItemDividerPadding = 0;

    private LinearLayout roomUnitLayout;

    private ListView rightBottomLiserview;

    private LvInfoAdapter rightBottomAdapter;

    public static final int ADD_HOUSE = 2;

    private CustomProgressDialog mDialog;

    /**
     * Project code from the arguments, used only to request the structure.
     */
    private String selected_pro_code;

    /**
     * Project code used to request houses and intent counts; it starts from App and is replaced by
     * picks or by the fallback in initHeaderData.
     */
    private String pro_code;

    /**
     * Parsed house list; it stays null until the first successful list load, and requestHouse and
     * onItemClick branch on that.
     */
    private WillHouseListNewBean newBean;

    /**
     * Builds the arguments that initView reads back under the same "type" and "selected_pro_code"
     * keys.
     */
    public static Bundle buildBundle(int type, String selected_pro_code) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("selected_pro_code", selected_pro_code);
        return bundle;
    }

    @Override
    protected int contentView() {
        return R.layout.frg_intent_house_hot_map;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without arguments no view is bound and no request is sent, so the screen stays empty.
        if (getArguments() != null) {
            type = getArguments().getInt("type", DETAIL_INFO);

            selected_pro_code = getArguments().getString("selected_pro_code");

            initTitleBar(true, R.string.intent_house);

            pro_code_layout = findViewById(R.id.pro_code_layout);
            pro_code_layout.setOnClickListener(this);

            pro_code_tv = (TextView) findViewById(R.id.pro_code_tv);

            build_value_layout = findViewById(R.id.build_value_layout);
            build_value_layout.setOnClickListener(this);

            build_value_tv = (TextView) findViewById(R.id.build_value_tv);

            grid_gv = (GridView) findViewById(R.id.grid_gv);
            grid_gv.setOnItemClickListener(this);

            list_head_v = findViewById(R.id.list_head_v);

            list_head_tv = (TextView) findViewById(R.id.list_head_tv);

            roomUnitScrollView = (NoScrollHorizontalScrollView) findViewById(R.id.sv_title);

            roomUnitLayout = (LinearLayout) findViewById(R.id.room_unit_layout);

            leftBottomScrollview = (LinkedHorizontalScrollView) findViewById(R.id.sv_good_detail);
            leftBottomListview = (ListView) findViewById(R.id.lv_goodname);
            rightBottomLiserview = (ListView) findViewById(R.id.lv_good_info);
            // Sets up the two linked lists, the horizontally scrolling body and the unit header
            // before any adapter exists.
            combination(leftBottomListview, rightBottomLiserview, roomUnitScrollView, leftBottomScrollview);

            gAdapter = new GridAdapter(mContext);

            grid_gv.setAdapter(gAdapter);

            roomItemWidth = (int) getResources().getDimension(R.dimen.room_item_width);

            roomItemDividerPadding = (int) getResources().getDimension(R.dimen.room_item_divider_padding);

            pro_code = App.getInstance().getProCode();

            selectIntentBuy = new ArrayList<Integer>();

            initDialogView();

            // First network step; each later step runs from this task's result.
            requestWillHouseStru();
        }
    }

    /**
     * Sends the project code from the arguments; WillHouseStruTask stores the answer in will.
     */
    private void requestWillHouseStru() {
        HashMap<String, String> update = new HashMap<String, String>();
        update.put("pro_code", selected_pro_code);

        new WillHouseStruTask(NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.WILL_HOUSE_STRU, update)).execute();
    }


    /**
     * Needs both the current project code and the building code kept as the building view's tag;
     * if either is empty, no request is sent.
     */
    private void requestHouse() {
        String build_code = build_value_tv.getTag().toString();

        if (TextUtils.isEmpty(pro_code) || TextUtils.isEmpty(build_code)) {

            return;
        }
        HashMap<String, String> update = new HashMap<String, String>();
        update.put("pro_code", pro_code);
        update.put("building_code", build_code);

        // The first load goes through WillHouseListTask, which shares mDialog with the structure
        // task; later reloads go through NetDataTask with an inline callback that toasts the error
        // or calls refreshListView.
        if (newBean == null) {
            new WillHouseListTask(NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.WILL_HOUSE_LIST, update))
                    .execute();
        } else {
            new NetDataTask(mContext, true, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.WILL_HOUSE_LIST, update),
                    new Command() {
                        @Override
                        public void requestCallback(NetData netData, Exception e) {
                            if (e != null) {
                                ExceptionHandler.toastException(mContext, e);
                            } else if (netData.headInfo.isFailed()) {
                                ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                            } else {
                                WillHouseListResult result = (WillHouseListResult) netData.getExtraObject();

                                refreshListView(result);
                            }
                        }
                    }).execute();
        }
    }

    /**
     * Rebuilds the whole table from one server result: newBean, the building name in the list
     * head, new adapters, unit headers and rows filtered by the current intent selection.
     */
    protected void refreshListView(WillHouseListResult result) {

        newBean = parseWillHouseListResultToWillHouseListNewBean(result);

        // After conversion, result's clear() is called; everything below reads only newBean.
        result.clear();
        String build_name = build_value_tv.getText().toString();
        if (!TextUtils.isEmpty(build_name)) {
            list_head_tv.setBackgroundColor(Color.WHITE);

            list_head_tv.setText(build_name);

            list_head_v.setVisibility(View.VISIBLE);
        }

        // Fresh adapters are created on each refresh, so the adapters from any earlier building
        // are replaced.
        initAdapter();
        fefrushListHead(newBean.unitBeans);
        leftBottomAdapter.updateData(newBean.floors);
        rightBottomAdapter.updateData(newBean.floors,newBean.unitBeans,selectIntentBuy);
    }


    /**
     * Each UI entry is a map whose first key is the unit number and whose value is its room count;
     * for example {"2":"4"} adds unit 2 with 4 rooms. Each data entry maps one floor name to that
     * floor's room maps and is added with its index.
     */
    private WillHouseListNewBean parseWillHouseListResultToWillHouseListNewBean(WillHouseListResult result) {
        WillHouseListNewBean willHouseListNewBean = new WillHouseListNewBean();
        int count = OtherUtils.listSize(result.info.UI);
        for (int i = 0; i < count; i++) {
            HashMap<String, String> unit = result.info.UI.get(i);
            // Only the first key of each map is read, so any further keys in an entry are ignored.
            Object[] keys = unit.keySet().toArray();
            String value = unit.get(keys[0]);
            int unitName = OtherUtils.strToInt(keys[0].toString());
            int unitCount = OtherUtils.strToInt(value);
            willHouseListNewBean.addUnit(unitName, unitCount);
        }
        willHouseListNewBean.unitBeans.trimToSize();
        // A null data list gives zero floors instead of failing.
        int floorCount = result.info.data == null ? 0 : result.info.data.size();
        for (int i=0;i<floorCount;i++){
            HashMap<String,ArrayList<HashMap<String,String>>> map = result.info.data.get(i);
            Object[] obj = map.keySet().toArray();
            String floorName = String.valueOf(obj[0]);
            ArrayList<HashMap<String, String>> listHM = map.get(obj[0]);
            willHouseListNewBean.addFloor(floorName,listHM,i);
        }
        willHouseListNewBean.floors.trimToSize();
        return willHouseListNewBean;
    }


    /**
     * Rebuilds the unit header row inside the horizontal title scroll view so that it lines up
     * with the room columns below.
     */
    private void fefrushListHead(List<WillHouseListNewBean.UnitBean> unitBeans) {
        if (roomUnitLayout.getChildCount() > 0) {
            roomUnitLayout.removeAllViews();
        }

        int count = OtherUtils.listSize(unitBeans);

        View v;
        TextView textView;

        // Each unit is preceded by a divider of roomItemDividerPadding width, so the header has
        // two children per unit.
        ViewGroup.LayoutParams dividerLP = new ViewGroup.LayoutParams(roomItemDividerPadding,
                ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < count; i++) {

            View view = new View(mContext);

            view.setLayoutParams(dividerLP);

            roomUnitLayout.addView(view);

            int key = unitBeans.get(i).unitName;
            int num = unitBeans.get(i).unitRoomCount;
            v = View.inflate(mContext, R.layout.room_unit_item, null);

            textView = (TextView) v.findViewById(R.id.head_tv);

            // The header spans all of the unit's rooms; with an 80 px room width and 4 rooms it is
            // 320 px wide.
            ViewGroup.LayoutParams tv_lp = new ViewGroup.LayoutParams(roomItemWidth * num, ViewGroup.LayoutParams.MATCH_PARENT);

            v.setLayoutParams(tv_lp);

            // The label reads "第…单元" with the unit number written by NumberToCChar.
            textView.setText("第" + NumberToCChar.num2CChar(key) + "单元");

            roomUnitLayout.addView(v);
        }
    }

    private void initDialogView() {
        mDialog = new CustomProgressDialog(mContext, getResources().getString(R.string.loading_message));
        // Touching outside the dialog cancels it.
        mDialog.setCanceledOnTouchOutside(true);

    }

    // 初始化适配器
    private void initAdapter() {
        leftBottomAdapter = new LvNameAdapter(mContext);

        rightBottomAdapter = new LvInfoAdapter(mContext, this);

        leftBottomListview.setAdapter(leftBottomAdapter);
        rightBottomLiserview.setAdapter(rightBottomAdapter);
    }

    /**
     * Ties the two vertical lists together row for row, and makes the body's horizontal scroll
     * move the unit header to the same x.
     */
    private void combination(final ListView lvName, final ListView lvDetail, final HorizontalScrollView title,
                             final LinkedHorizontalScrollView content) {
        content.setMyScrollChangeListener(new LinkScrollChangeListener() {

            @Override
            public void onscroll(LinkedHorizontalScrollView view, int x, int y, int oldx, int oldy) {
                title.scrollTo(x, y);
            }
        });

        // Over-scroll effects are turned off so that edge bounces do not push the linked views
        // apart.
        lvName.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvDetail.setOverScrollMode(View.OVER_SCROLL_NEVER);
        content.setOverScrollMode(View.OVER_SCROLL_NEVER);

        lvName.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A drag on the name list makes it the leader; when it goes idle the detail list
                // may lead again. Without these gates, each programmatic scroll would trigger the
                // other list's onScroll and bounce back.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    isRightListEnabled = false;
                    isLeftListEnabled = true;
                } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    isRightListEnabled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isLeftListEnabled) {
                    View c = view.getChildAt(0);
                    if (c != null) {
                        // Copies the first visible row and its pixel offset, so both lists show
                        // the same rows at the same height.
                        lvDetail.setSelectionFromTop(firstVisibleItem, c.getTop());
                    }

                }

            }
        });


        lvDetail.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isLeftListEnabled = false;
                    isRightListEnabled = true;
                } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    isLeftListEnabled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The same rule mirrored: the detail list drives the name list only while it is
                // the leader.
                if (isRightListEnabled) {
                    View c = view.getChildAt(0);
                    if (c != null) {
                        lvName.setSelectionFromTop(firstVisibleItem, c.getTop());
                    }
                }

            }
        });

    }

    // GridView item click时
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Intent clicks are ignored until the first list load; by then refreshListView has also
        // created rightBottomAdapter.
        if (newBean == null) {
            return;
        }

        IntentData data = gAdapter.getItem(position);
        data.isSelect = !data.isSelect;

        gAdapter.notifyDataSetChanged();

        // The selection is rebuilt from every grid item; for example items 0 and 2 on give [1, 3].
        selectIntentBuy.clear();
        for (int i = 0; i < gAdapter.getCount(); i++) {
            IntentData da = gAdapter.getItem(i);
            if (da.isSelect) {
                selectIntentBuy.add(i + 1);
            }
        }

        rightBottomAdapter.updateIntentBuy(selectIntentBuy);

    }

    // 点击房源进入详情
    @Override
    public void OnClick(View v, String house_id) {
        if (TextUtils.isEmpty(pro_code)) {
            return;
        }

        // ADD_HOUSE opens the detail screen for a result that onActivityResult passes back;
        // DETAIL_INFO just opens it. Any other type does nothing.
        if (type == ADD_HOUSE) {
            FragmentSingleAct.LaunchActFroResult(this, ADD_HOUSE, IntentHouseDetailFrg.class,
                    IntentHouseDetailFrg.buildBundle(house_id, pro_code, type));
        } else if (type == DETAIL_INFO) {
            FragmentSingleAct.LaunchAct(mContext, IntentHouseDetailFrg.class,
                    IntentHouseDetailFrg.buildBundle(house_id, pro_code, type));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pro_code_layout:

                // If the structure is missing, the click only fetches it again and the user has to
                // click once more.
                if (will == null || OtherUtils.isMapEmpty(will.info)) {
                    requestWillHouseStru();
                    return;
                }
                ArrayList<String> keys = new ArrayList<String>();
                ArrayList<String> values = new ArrayList<String>();
                WillHouseStruResult.WillHouseStru stru;
                // Offers each project that has at least one structure entry; the shown name comes
                // from its first entry.
                Object[] wkeys = will.info.keySet().toArray();

                for (int i = 0; i < wkeys.length; i++) {
                    String wkey = String.valueOf(wkeys[i]);

                    ArrayList<WillHouseStruResult.WillHouseStru> strus = will.info.get(wkey);
                    if (!OtherUtils.isListEmpty(strus)) {

                        stru = strus.get(0);

                        keys.add(wkey);
                        values.add(stru.pro_name);

                    }

                }

                if (OtherUtils.isListEmpty(values)) {

                    return;
                }
                // curPosition is the index of the name now shown, or -1 when nothing is chosen or
                // the name is absent.
                int index = -1;
                String value = pro_code_tv.getText().toString();

                if (!TextUtils.isEmpty(value)) {
                    index = values.indexOf(value);
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("values", values);
                bundle.putStringArrayList("keys", keys);
                bundle.putInt("curPosition", index);
                ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS, bundle);

                break;
            case R.id.build_value_layout:
                String pro_name = pro_code_tv.getText().toString();

                if (TextUtils.isEmpty(pro_name)) {
                    ExceptionHandler.toastException(mContext, "请选择项目");

                    return;
                }
                // The building picker needs a chosen project first and then the structure; both
                // failures return early.
                if (will == null || OtherUtils.isMapEmpty(will.info)) {
                    requestWillHouseStru();
                    return;
                }

                ArrayList<String> keys2 = new ArrayList<String>();
                ArrayList<String> values2 = new ArrayList<String>();

                // This local shadows the field and takes the project code from the project view's
                // tag.
                String pro_code = pro_code_tv.getTag().toString();

                if (TextUtils.isEmpty(pro_code)) {


                    return;
                }

                ArrayList<WillHouseStruResult.WillHouseStru> strus = will.info.get(pro_code);

                int j = OtherUtils.listSize(strus);

                for (int i = 0; i < j; i++) {
                    WillHouseStruResult.WillHouseStru stru2 = strus.get(i);
                    keys2.add(stru2.building_code);
                    values2.add(stru2.building_name);
                }

                if (OtherUtils.isListEmpty(values2)) {

                    return;
                }
                int index2 = -1;
                String value2 = build_value_tv.getText().toString();


                if (!TextUtils.isEmpty(value2)) {
                    index2 = values2.indexOf(value2);
                }
                Bundle bundle2 = new Bundle();
                bundle2.putStringArrayList("values", values2);
                bundle2.putStringArrayList("keys", keys2);
                bundle2.putInt("curPosition", index2);
                ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS, bundle2);
                break;
            // Reloads the house list, but only after a project and a building have been chosen.
            case R.id.right_tv:
                if (TextUtils.isEmpty(this.pro_code)) {
                    ExceptionHandler.toastException(mContext, "请选择项目");
                    return;
                }

                String build = build_value_tv.getText().toString();

                if (TextUtils.isEmpty(build)) {
                    ExceptionHandler.toastException(mContext, "请选择楼栋");
                    return;
                }

                requestHouse();
                break;
        }
        // The early returns above skip this, so clickView still refers to the previous click in
        // those cases.
        clickView = v;
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A screen rebuilt meanwhile (e.g. on rotation) has no clicked view, and the
                // result is dropped.
                if (requestCode == CHOOSE_CONDITIONS && clickView != null) {
                    ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
                    if (TextUtils.isEmpty(result.key)) {
                        return;
                    }
                    // A project pick runs initHeaderData, which moves the building to that
                    // project's first one and reloads intents and houses. A building pick reloads
                    // only the houses.
                    int id = clickView.getId();
                    if (id == R.id.pro_code_layout) {
                        pro_code_tv.setText(result.value);
                        pro_code_tv.setTag(result.key);
                        pro_code = result.key;

                        initHeaderData();

                    } else if (id == R.id.build_value_layout) {
                        build_value_tv.setText(result.value);
                        build_value_tv.setTag(result.key);

                        requestHouse();
                    }
                } else if (requestCode == ADD_HOUSE) {
                    // A house added from the detail screen is passed up to this activity's caller,
                    // and this screen closes.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void initHeaderData() {
        if (will == null || OtherUtils.isMapEmpty(will.info)) {
            return;
        }

        WillHouseStruResult.WillHouseStru stru;
        Object[] keys = will.info.keySet().toArray();

        // If the current code is not in the structure, the first key in the map's key order is
        // used instead.
        if (!will.info.containsKey(pro_code)) {
            pro_code = String.valueOf(keys[0]);
        }

        // The first structure entry of the project sets both pickers; tags keep the codes and text
        // keeps the names.
        ArrayList<WillHouseStruResult.WillHouseStru> strus = will.info.get(pro_code);
        if (!OtherUtils.isListEmpty(strus)) {

            stru = strus.get(0);

            pro_code_tv.setText(stru.pro_name);
            pro_code_tv.setTag(stru.pro_code);

            build_value_tv.setText(stru.building_name);
            build_value_tv.setTag(stru.building_code);

        }

        // The number of intent cells for this project; with zero the grid is not rebuilt and no
        // house list is requested.
        int count = CustomerUtil.getWillHouseCnt(mContext, pro_code);

        if (count == 0) {
            return;
        }
        ArrayList<IntentData> datas = new ArrayList<IntentData>();

        IntentData data;
        for (int i = 0; i < count; i++) {
            data = new IntentData();
            data.name = "第" + NumberToCChar.num2CChar((i + 1)) + "意向";
            // The first intent starts selected, so selectIntentBuy is reset to [1].
            if (i == 0) {
                data.isSelect = true;

                if (OtherUtils.isListEmpty(selectIntentBuy)) {
                    selectIntentBuy = new ArrayList<Integer>();
                } else {
                    selectIntentBuy.clear();
                }
                selectIntentBuy.add(i + 1);
            } else {
                data.isSelect = false;
            }
            datas.add(data);
        }

        grid_gv.setBackgroundColor(Color.WHITE);

        gAdapter.setList(datas);
        gAdapter.notifyDataSetChanged();

        // 每行3个，计算行数
        int rows;
        // Rounds up to whole rows of three: 7 intents give 7 / 3 = 2, plus 1 = 3 rows.
        if (count % 3 == 0) {
            rows = count / 3;
        } else {
            rows = (count / 3) + 1;
        }

        ViewGroup.LayoutParams lp = grid_gv.getLayoutParams();
        // The grid is sized to fit all its rows, plus 15 dp.
        lp.height = OtherUtils.getListViewChildrenHeight(grid_gv) * rows
                + ScreenUtils.dip2px(mContext, 15);
        grid_gv.setLayoutParams(lp);

        // Runs last, so the list request uses the project and building set above.
        requestHouse();

    }

    /**
     * Safe to call more than once; it acts only while the dialog is showing.
     */
    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Loads the house list on the first load only. Any exception is stored in mReason, and netData
     * is always returned so that onPostExecute can decide.
     */
    class WillHouseListTask extends AsyncTask<Void, Void, NetData> {
        Exception mReason;

        NetData netData;

        @Override
        protected void onPreExecute() {
            if (mDialog == null) {
                initDialogView();
            }
            mDialog.setTask(this);
            // The structure task may still be showing this dialog, so it is shown only when not
            // already showing; setTask then makes this task its owner.
            if (!mDialog.isShowing()) {
                mDialog.show(true);
            }
            super.onPreExecute();
        }

        public WillHouseListTask(NetData netData) {
            this.netData = netData;
        }

        @Override
        protected NetData doInBackground(Void... params) {
            try {
                Cfg.HttpAPI.postNetData(netData);
            } catch (Exception e) {
                this.mReason = e;
                e.printStackTrace();
            }
            return netData;
        }

        @Override
        protected void onPostExecute(NetData result) {
            super.onPostExecute(result);
            // Order of checks: cancelled, then an exception, then a failed response head, then
            // success; every path dismisses the dialog.
            if (isCancelled()) {
                dismiss();
                return;
            }
            if (mReason != null) {
                dismiss();
                ExceptionHandler.toastException(mContext, mReason);
            } else if (result.headInfo.isFailed()) {
                dismiss();
                ExceptionHandler.toastException(mContext, result.headInfo.msg);
            } else {
                WillHouseListResult results = (WillHouseListResult) result.getExtraObject();

                refreshListView(results);
                dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            dismiss();
            super.onCancelled();
        }

    }

    /**
     * Loads the project/building structure with the same error handling as WillHouseListTask.
     */
    class WillHouseStruTask extends AsyncTask<Void, Void, NetData> {
        Exception mReason;
        NetData netdata;

        public WillHouseStruTask(NetData netdata) {
            this.netdata = netdata;
        }

        @Override
        protected void onPreExecute() {
            if (mDialog == null) {
                initDialogView();
            }
            mDialog.setTask(this);
            // Shown every time; the check in onPostExecute decides whether this task or the list
            // task it starts closes the dialog.
            mDialog.show(true);
            super.onPreExecute();
        }

        @Override
        protected NetData doInBackground(Void... params) {
            try {
                Cfg.HttpAPI.postNetData(netdata);
            } catch (Exception e) {
                this.mReason = e;
                e.printStackTrace();
            }
            return netdata;
        }

        @Override
        protected void onPostExecute(NetData result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                dismiss();
                return;
            }
            if (mReason != null) {
                dismiss();
                ExceptionHandler.toastException(mContext, mReason);
            } else if (result.headInfo.isFailed()) {
                ExceptionHandler.toastException(mContext, result.headInfo.msg);
                dismiss();
            } else {
                // On success the dialog is dismissed here only when initHeaderData started no
                // WillHouseListTask; that task reuses it and dismisses it at the end.
                will = (WillHouseStruResult) result.getExtraObject();
                initHeaderData();
                if (mDialog.getTask() == this) {
                    dismiss();
                }
            }
        }

        @Override
        protected void onCancelled() {
            dismiss();
            super.onCancelled();
        }
    }

}
