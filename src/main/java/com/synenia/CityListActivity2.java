/*
 * Shows a city picker. It requests the open-area list, turns each entry's cityId into a name
 * through CityOper, sorts the names with a Chinese collator and groups them by the first character
 * of HanzitoPiny.getSpells. From these groups it builds the flat data, listKey and index lists
 * that MyAdapter and the side bar read. Both adapters are created only in initValue, which runs
 * from that response, so the list, side bar and search all wait on it. A location request runs
 * alongside and fills locateTv. Picking a city opens AreaSelectActivity with result code 9 already
 * set, and a 12 coming back from it finishes this screen.
 */
package com.synenia;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.base.BaseActivity;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.util.HanzitoPiny;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ShowLog;
import com.util.Utils;
import com.view.AutoFlowLayout;
import com.velmerex.R;
import com.velmerex.mine.AreaSelectActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CityListActivity2 extends BaseActivity implements TextWatcher, MySideBar.OnTouchingLetterChangedListener {
    /**
     * Flat list of every name in cityData order; each index lines up with listKey and
     * letterCharList.
     */
    private ArrayList<String> data;
    private PinnedHeaderListView mainList;
    private MySideBar sideBar;
    private TextView selectLetter;
    private List<String> searchData;
    private EditText searchView;
    /**
     * Start position in data of each section, indexed by side-bar section number.
     */
    private ArrayList<Integer> letterPositionList;
    /**
     * For each data position, the title index of the section it starts, or -1 for a row inside a
     * section.
     */
    private ArrayList<Integer> letterCharList;
    private LocateUtil.LocateCallback locateCallback;
    private LocateUtil locateUtil;
    private MyAdapter adapter, searchAdapter;
    private TextView locateTv;
    private List<String> listKey;
    private CityOper cityOper;
    private ImageView emptyCity;
    private String hotStr = "自";
    /**
     * Initial section titles; the hot-city response replaces the array with the fixed first entry
     * plus each initial found, and the side bar and adapter headers use that array.
     */
    private String[] title = {"自配城市", "A", "B", "C", "D", "E", "F", "G", "H", "J",
            "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X",
            "Y", "Z"};
    public boolean isSearch = false;
    private View hotCityView;
    /**
     * Group 0 holds the fixed first entry; each later group holds names sharing one initial.
     */
    private List<List<String>> cityData;
    private AutoFlowLayout hotCityGridView;
    private List<HotCity> hotCityList;
    private List<String> hotCityNameList;
    /**
     * The current initial and group number while the response is being grouped, kept as fields
     * across loop iterations.
     */
    private String letter = "";
    private int index = 0;

    @Override
    public void setSwipe() {
        isSwipe = false;
        super.setSwipe();
    }

    @Override
    public void setView() {
        // 设置窗体格式
        setContentView(R.layout.base_activity_citylist);
    }

    @Override
    public void setListener() {
        sideBar.setOnTouchingLetterChangedListener(this);
        searchView.addTextChangedListener(this);
    }

    @Override
    public void initView() {
        cityOper = new CityOper(context, ContentUtils.databasepath);
        // 标题
        TextView titleTextView = (TextView) findViewById(R.id.title_name);
        titleTextView.setText("选择城市");

        // Inflated without a parent; MyAdapter returns this same view as row 0 of the main list.
        hotCityView = getLayoutInflater().inflate(R.layout.base_activity_citylist_hotcity_item, null);
        hotCityGridView = (AutoFlowLayout) hotCityView.findViewById(R.id.labelviewgroup_hot);

        TextView textView = (TextView) hotCityView.findViewById(R.id.citylist_item2_tv01);
        // Reads title[0] before the response replaces the array, so the header keeps the longer
        // caption.
        textView.setText(title[0]);
        locateTv = (TextView) findViewById(R.id.citylist_locatText);

        mainList = (PinnedHeaderListView) findViewById(R.id.mainlist);
        sideBar = (MySideBar) findViewById(R.id.myview);
        searchView = (EditText) findViewById(R.id.citylist_searchEditText);
        selectLetter = (TextView) findViewById(R.id.citylist_selectLetterId);
        emptyCity = (ImageView) findViewById(R.id.citylist_emptyId);
        emptyCity.setVisibility(View.GONE);
        selectLetter.setVisibility(View.GONE);

        locateCallback = new CityListLocate();
        locateUtil = new LocateUtil(this, locateCallback, false, ContentUtils.databasepath);

        data = new ArrayList<String>();
        searchData = new ArrayList<String>();
        listKey = new ArrayList<String>();
        letterCharList = new ArrayList<Integer>();
        letterPositionList = new ArrayList<Integer>();
        cityData = new ArrayList<List<String>>();
        getHotCityData();

        // Until the location callback writes the prefixed city name, locateTv shows the
        // in-progress text, which the click handler below ignores.
        locateUtil.startLocation(-1);
        locateTv.setText("正在定位..");
        locateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Strips the prefix that CityListLocate adds; empty text or the in-progress text
                // means no city yet, so a tap does nothing.
                String cityName = locateTv.getText().toString().replace("当前城市为：", "");
                if (!cityName.equals("") && !cityName.equals("正在定位..")) {
                    Intent intent = new Intent(context, AreaSelectActivity.class);
                    intent.putExtra("cityName", cityName);
                    // The result is set before AreaSelectActivity starts, so if it returns 12 and
                    // onActivityResult finishes this screen, the caller still receives code 9 with
                    // this city name.
                    setResult(9, intent);
                    startActivityForResult(intent, 11);
                }
            }
        });

    }

    /**
     * Flattens cityData into data and listKey and records the section indexes. Example: groups
     * [[fixed],[n1,n2],[n3]] give data [fixed,n1,n2,n3], letterCharList [0,1,-1,2] and
     * letterPositionList [0,1,3]. It appends rather than rebuilds, so it must run once, after
     * title has been replaced.
     */
    private void initValue() {
        sideBar.setLetter(title);
        int position = 0;
        int charPoistion = 0;
        // The entry for position 0 is added here up front, so the i == 0, j == 0 case below only
        // advances charPoistion and records section 0.
        letterCharList.add(charPoistion);
        for (int i = 0; i < cityData.size(); i++) {
            for (int j = 0; j < cityData.get(i).size(); j++) {
                if(i == 0 && j == 0){
                    charPoistion++;
                    letterPositionList.add(position);
                }else{
                    if (j == 0) {
                        letterCharList.add(charPoistion);
                        letterPositionList.add(position);
                        charPoistion++;
                    } else {
                        letterCharList.add(-1);
                    }
                }
                position++;
                data.add(cityData.get(i).get(j));
                // Holds the getSpells value of each name for the letter search.
                listKey.add(HanzitoPiny.getSpells(cityData.get(i).get(j)));
            }
        }

        mainList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.base_activity_citylist_group_item,
                mainList, false));
        // Shares searchData, so getSeachData refills what this adapter shows; with no
        // letterCharList or hot-city view it draws plain rows.
        searchAdapter = new MyAdapter(this, searchData, null, null, null, true);

        adapter = new MyAdapter(this, data, letterCharList, title, hotCityView, false);
        mainList.setAdapter(adapter);
        // The main adapter also updates the pinned header through its scroll callback.
        mainList.setOnScrollListener(adapter);
    }

    // 根据条件过滤结果
    private List<String> getSeachData(String str) {
        emptyCity.setVisibility(View.GONE);
        searchData.clear();
        // Input that Utils.isLetter accepts is matched as a prefix of the spelled key at the same
        // index; any other input is matched as a substring of the name itself.
        if (Utils.isLetter(str)) {
            for (int i = 0; i < listKey.size(); i++) {
                if (startsWith(listKey.get(i), str)) {
                    searchData.add(data.get(i));
                }
            }
        } else {
            for (String item : data) {
                if (item.contains(str)) {
                    searchData.add(item);
                }
            }
        }
        if (searchData == null || searchData.isEmpty()) {
            emptyCity.setVisibility(View.VISIBLE);
        }
        return searchData;
    }

    /**
     * True only when prefix is a prefix of key, compared case-sensitively. An empty prefix matches
     * everything, and a prefix longer than key never matches.
     */
    private boolean startsWith(String key, String prefix) {
        if (key.length() >= prefix.length()) {
            int count = 0;
            // Because key is at least as long as prefix here, count always ends up as
            // prefix.length(); e.g. a 7-character key and a 2-character prefix compare 2
            // characters.
            if (key.length() > prefix.length()) {
                count = prefix.length();
            } else {
                count = key.length();
            }
            for (int i = 0; i < count; i++) {
                if (key.charAt(i) != prefix.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onTouchingLetterChanged(int section) {
        // Section positions refer to the full list, so jumps are ignored while the search adapter
        // is showing. Section 0 shows hotStr in the popup rather than title[0].
        if (!isSearch) {
            mainList.setSelection(letterPositionList.get(section));
            if (section == 0) {
                selectLetter.setText(hotStr);
            } else {
                selectLetter.setText(title[section]);
            }
            selectLetter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTouchingLetterEnd() {
        selectLetter.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locateUtil != null)
            locateUtil.deactivate();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty box brings back the main adapter. Any other text refills the shared searchData
        // and sets the search adapter, which redraws the list from it.
        if (searchView.getText().toString().equals("")) {
            emptyCity.setVisibility(View.GONE);
            isSearch = false;
            mainList.setAdapter(adapter);
        } else {
            isSearch = true;
            getSeachData(searchView.getText().toString());
            mainList.setAdapter(searchAdapter);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 获取开通地区热门城市列表
     */
    private void getHotCityData() {
        // Sends an empty parameter map to SHOW_OPEN_AREAS; everything the list needs is built in
        // the success callback.
        Map<String, Object> map = new HashMap<String, Object>();
        RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_OPEN_AREAS, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onResponseSuccess(String value) {
                super.onResponseSuccess(value);
                String list = JsonUtil.getJsonValueByKey(value, "data");
                hotCityList = JsonUtil.toObjectList(list, HotCity.class);
                // With no open areas, the method returns before initValue, so the list, side bar
                // and adapters stay unset.
                if (hotCityList == null || hotCityList.isEmpty())
                    return;
                // Fixed group 0; the main adapter draws row 0 as the hot-city panel instead of
                // this name, while search can still match it.
                cityData.add(new ArrayList<String>());
                cityData.get(0).add("厦门");
                hotCityNameList = new ArrayList<String>();
                for (HotCity hotCity : hotCityList) {
                    // Entries whose cityId has no row in the local database are left out.
                    City city = cityOper.findById(hotCity.cityId);
                    if (city != null)
                        hotCityNameList.add(city.getName());
                }
                // The grouping below starts a new group whenever the first spelled character
                // changes, so it needs this sort to keep names with the same initial together.
                // Example: sorted n1, n2, n3 with initials A, B, B give cityData
                // [[fixed],[n1],[n2,n3]] and title [hotStr, A, B].
                Collections.sort(hotCityNameList, Collator.getInstance(Locale.CHINA));
                List<String> item = new ArrayList<String>();
                item.add("自");
                for (String city : hotCityNameList) {
                    String firstLetter = HanzitoPiny.getSpells(city).substring(0, 1);
                    ShowLog.showLog(city + "= " + firstLetter);
                    if (letter.equals(firstLetter)) {
                        cityData.get(index).add(city);
                    } else {
                        // letter starts empty, so the first name always opens group 1, right after
                        // the fixed group 0.
                        index++;
                        letter = firstLetter;
                        item.add(firstLetter);
                        cityData.add(new ArrayList<String>());
                        cityData.get(index).add(city);
                    }
                }
                // The side bar and adapter headers index this array by section number, so it is
                // set before initValue.
                title = item.toArray(new String[item.size()]);
                initValue();
                if (hotCityList == null || hotCityList.isEmpty())
                    return;
                // Posted to the flow layout's queue. Each HotCity gets its resolved name stored in
                // city, and the chip's click handler sends that value.
                hotCityGridView.post(new Runnable() {

                    @Override
                    public void run() {
                        for (HotCity hotCity : hotCityList) {
                            City city = cityOper.findById(hotCity.cityId);
                            if (city == null)
                                continue;
                            hotCity.city = city.getName();
                            hotCityGridView.addView(getItemView(city.getName(), hotCity));
                        }
                    }
                });
            }
        });
        apiCaller.call(requestEntity, context);
    }
    
    /**
     * 创建热门城市标签，点击后进入地区选择
     */
    private View getItemView(final String name, final HotCity hotCity) {
        // Builds a gray chip; tapping it opens AreaSelectActivity with the resolved name and
        // cityId, setting result 9 first, as the locate click does.
        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(0xff787878);
        textView.setPadding(20, 8, 20, 8);
        textView.setBackgroundResource(R.drawable.btn_3_bg_gray);
        textView.setText(name);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AreaSelectActivity.class);
                intent.putExtra("cityName", hotCity.city);
                intent.putExtra("cityId", hotCity.cityId);
                setResult(9, intent);
                startActivityForResult(intent, 11);
            }
        });
        return textView;
    }
    
    /**
     * Inflates a new row on every call without reusing convertView; the click sends the HotCity's
     * city field as data and the sorted name as cityName.
     */
    private class HotCityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return hotCityList == null ? 0 : hotCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.citylist_item_hotcity, null);
            TextView tv2 = (TextView) view.findViewById(R.id.mainlist_item_tv02);
            tv2.setText(hotCityNameList.get(position));
            tv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AreaSelectActivity.class);
                    intent.putExtra("data", hotCityList.get(position).city);
                    intent.putExtra("cityName", hotCityNameList.get(position));
                    setResult(9, intent);
                    startActivityForResult(intent, 11);
                }
            });
            return view;
        }
    }

    private class CityListLocate implements LocateUtil.LocateCallback {

        @Override
        public void locateSuccess(Location location, AMapLocation aMapLocation) {
            // This prefix is what the locateTv click handler strips off.
            locateTv.setText("当前城市为：" + location.cityName);
        }

        @Override
        public void locateFail(String address) {

        }

    }

    @Override
    public void goHome(View view) {
        // Back and home both return code 9 with the saved city name, falling back to a fixed city
        // when none is stored.
        Intent intent = new Intent();
        intent.putExtra("data", MyShared.getString("my_city_name", "厦门", context));
        setResult(9, intent);
        super.goHome(view);
    }

    @Override
    public void onBackPressed() {
        // Same result as goHome, so the caller gets a city however the screen is left.
        Intent intent = new Intent();
        intent.putExtra("data", MyShared.getString("my_city_name", "厦门", context));
        setResult(9, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When AreaSelectActivity returns 12, this screen closes too and delivers the code 9
        // result set before it was started.
        if (resultCode == 12) {
            finish();
        }
    }
}
