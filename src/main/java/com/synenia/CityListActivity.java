/*
 * Builds a grouped city list from a fixed two-level array and a parallel table of spellings, and
 * swaps in a second adapter while the search box has text. A side letter bar jumps to the start of
 * each group. A location lookup fills the current-city label, and a server call adds the clickable
 * hot-city tags into the list header. Tapping a located or hot city starts AreaSelectActivity with
 * request code 11. Leaving through back or home returns result code 9 with the stored city name
 * under "data".
 */
package com.synenia;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.util.Utils;
import com.view.AutoFlowLayout;
import com.velmerex.R;
import com.velmerex.mine.AreaSelectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows a pinned-header city list with a side letter bar and a search box. A chosen city opens
 * AreaSelectActivity; when that returns result code 12, this screen closes with result code 9
 * and the city.
 */
public class CityListActivity extends BaseActivity implements TextWatcher, MySideBar.OnTouchingLetterChangedListener {
	/**
	 * Reads the local city database; used to turn the ids returned for hot cities into names.
	 */
	private CityOper cityOper;
	private PinnedHeaderListView mainList; // 列表组建对象
	private List<Integer> letterCharList, letterPositionList; // 每个首字母对应的数据集合位置,每个首字母对应的组Id
	private List<String> data, searchData; // 数据集合，搜索出来的数据集合
	private View hotCityView;// 热门城市view
	private AutoFlowLayout hotCityGridView; // 热门城市gridview
	private MySideBar sideBar; // 右边的导航条
	private TextView selectLetter, locateTv;// 点击或者拖动的时候出现的文

	private EditText searchView; // 搜索框
	private MyAdapter adapter, searchAdapter;
	/**
	 * Runs parallel to data: listKey.get(i) is the spelling of data.get(i), so a match found in
	 * listKey is read back from data at the same index.
	 */
	private List<String> listKey;
	/**
	 * Receives the location result and writes it into locateTv.
	 */
	private LocateUtil.LocateCallback locateCallback;
	private LocateUtil locateUtil;
	/**
	 * Shown only while a search has text and matches nothing.
	 */
	private ImageView emptyCity;

	private List<HotCity> hotCityList;// 热门城市

	/**
	 * Single character shown in the floating letter bubble for section 0, in place of the long
	 * title[0].
	 */
	private String hotStr = "自";// 自配城市

	@Override
	public void setSwipe() {
		// Turns swipe off for this screen before the base setup runs.
		isSwipe = false;
		super.setSwipe();
	}

	@Override
	public void setView() {
		setContentView(R.layout.base_activity_citylist);
	}

	@Override
	public void setListener() {
		sideBar.setOnTouchingLetterChangedListener(this);
		searchView.addTextChangedListener(this);
	}

	/**
	 * One title per row of cityData, in the same order, so side-bar section picks both title[section] and
	 * letterPositionList.get(section). Rows for I, O, U and V don't exist, so those letters are absent.
	 */
	private String[] title = { "自配城市", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S",
			"T", "W", "X", "Y", "Z" };

	@Override
	public void initView() {
		// Opens the city table at the shared database path; getHotCityData later looks cities up
		// by id through it.
		cityOper = new CityOper(context, ContentUtils.databasepath);

		((TextView) findViewById(R.id.title_name)).setText("选择城市");
		// The inflated header goes to the full-list adapter only; the search adapter gets no
		// header, so hot cities are hidden while searching.
		hotCityView = getLayoutInflater().inflate(R.layout.base_activity_citylist_hotcity_item, null);
		hotCityGridView = (AutoFlowLayout) hotCityView.findViewById(R.id.labelviewgroup_hot);
		TextView tv = (TextView) hotCityView.findViewById(R.id.citylist_item2_tv01);
		// Labels the header with the first group title, the same text the first side-bar section
		// stands for.
		tv.setText(title[0]);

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

		// index counts groups seen so far; position counts cities added to data. The leading 0
		// stands in for data[0], which the loop's first branch does not add.
		int index = 0;
		int position = 0;
		letterCharList.add(index);
		// Traced start: "厦门" at data 0 gets letterCharList 0 and group start 0; "阿坝" at data 1
		// gets 1 and group start 1; "安庆" at data 2 gets -1. So letterCharList holds a group number
		// on each group's first city and -1 elsewhere.
		for (int i = 0; i < cityData.length; i++) {
			for (int j = 0; j < cityData[i].length; j++) {
				if (i == 0 && j == 0) {
					index++;
					// letterPositionList holds the index in data where each group starts, one per
					// row of cityData.
					letterPositionList.add(position);
				} else if (j == 0) {
					// Records the group number on the first city of each later row, so the adapter
					// can tell where a header belongs.
					letterCharList.add(index);
					letterPositionList.add(position);
					index++;
				} else {
					letterCharList.add(-1);
				}
				position++;
				data.add(cityData[i][j]);
				// Computed once per city here, so each keystroke in the search only compares
				// strings.
				listKey.add(HanzitoPiny.getSpells(cityData[i][j]));
			}
		}
		// Search results have no letter markers, titles or header view; the adapter reads
		// searchData, which getSeachData refills in place.
		searchAdapter = new MyAdapter(this, searchData, null, null, null, true);
		mainList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.base_activity_citylist_group_item, mainList,
				false));
		// The full list gets the letter markers, group titles and hot-city header built above.
		adapter = new MyAdapter(this, data, letterCharList, title, hotCityView, false);
		mainList.setAdapter(adapter);
		// The same adapter also gets the list's scroll events.
		mainList.setOnScrollListener(adapter);

		getHotCityData();// 获取热门城市

		// The label shows the placeholder until locateSuccess replaces it.
		locateUtil.startLocation(-1);
		locateTv.setText("正在定位..");

		locateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Strips the prefix that locateSuccess adds, leaving only the city name.
				String currentCity = locateTv.getText().toString().replace("当前城市为：", "");
				// Does nothing while the label is empty or still shows the placeholder, so only a
				// located city opens the area screen.
				if (currentCity.equals("") || currentCity.equals("正在定位..")) {

				} else {

					Intent intent = new Intent(context, AreaSelectActivity.class);
					intent.putExtra("cityName", currentCity);
					// The result is set before the next screen opens; onActivityResult finishes
					// this screen on code 12, and that result then reaches the caller.
					setResult(9, intent);
					startActivityForResult(intent, 11);
				}
			}
		});

	}

	/**
	 * locateFail leaves the placeholder in place, which keeps the label's click a no-op.
	 */
	private class CityListLocate implements LocateUtil.LocateCallback {

		@Override
		public void locateFail(String result) {

		}

		@Override
		public void locateSuccess(Location location, AMapLocation amapLocation) {
			locateTv.setText("当前城市为：" + location.cityName);
		}
	}

	/**
	 * Each row is one group, in the same order as title; the first row is the single self-served
	 * city. Adding or removing a row needs a matching entry in title, or side-bar sections will
	 * point at the wrong groups.
	 */
	private String[][] cityData = {
			{ "厦门", },
			{ "阿坝", "安庆", "安康", "阿里", "阿拉善", "澳门", "安阳", "鞍山", "安顺", "阿克苏地区", "阿勒泰地区", },
			{ "北京", "保定", "包头", "蚌埠", "北海", "巴彦淖尔", "本溪", "白山", "白城", "亳州", "滨州", "百色", "巴中", "毕节地区", "保山",
					"宝鸡", "白银", "巴音郭楞", }, { "成都", "重庆", "长春", "常州", "滁州", "常德", "郴州", "长沙", "常熟市", "慈溪", "承德",
					"沧州", "长治", "赤峰", "朝阳", "池州", "潮州", "楚雄州", "昌吉州", "崇左", }, { "大连", "大庆", "东营", "东莞", "德阳", "大理",
					"大同", "丹东", "德州", "达州", "德宏", "迪庆", "定西", "儋州" }, { "鄂尔多斯", "鄂州", "恩施州", }, { "福州", "抚顺", "阜阳",
					"抚州", "佛山", "福清市", "阜新", "防城港" }, { "广州", "桂林", "贵阳", "赣州", "贵港", "玉林", "广元", "广安", "甘孜州" },
			{ "杭州", "海口", "邯郸", "呼和浩特", "哈尔滨", "淮安", "湖州", "合肥", "淮南", "淮北", "衡阳", "惠州", "黄岛", "衡水", "呼伦贝尔",
					"葫芦岛", "鹤岗", "黑河", "黄山", "菏泽", "鹤壁", "黄石", "黄冈", "怀化", "河源", "贺州", "河池", "红河", "汉中", "海西", "哈密地区",
					"和田地区", }, { "济南", "晋中", "锦州", "吉林", "嘉兴", "金华", "九江", "济宁", "焦作", "荆州", "江门", "江阴", "晋江",
					"晋城", "鸡西", "佳木斯", "景德镇", "吉安", "荆门", "揭阳", "嘉峪关", "酒泉", "济源" },
			{ "开封", "昆明", "昆山", "克拉玛依", "喀什地区" }, { "廊坊", "临汾", "连云港", "丽水", "临沂", "洛阳", "柳州", "丽江", "兰州", "溧阳市",
					"吕梁", "辽阳", "辽源", "六安", "龙岩", "莱芜", "聊城", "漯河", "娄底", "泸州", "乐山", "凉山", "六盘水", "临沧", "拉萨", "陇南", "来宾",
					"陵水" }, { "马鞍山", "茂名", "绵阳", "牡丹江", "梅州", "眉山" }, { "南京", "宁波", "南通", "宁德", "南昌", "南宁", "南平", "南阳",
							"内江", "南充" }, { "莆田", "平顶山", "番禺", "盘锦", "萍乡", "濮阳", "攀枝花", "普洱", "平凉" }, { "青岛", "秦皇岛", "齐齐哈尔",
									"衢州", "泉州", "清远", "七台河", "潜江", "钦州", "黔西南", "黔东南", "黔南", "曲靖", "庆阳", "琼海" },
			{ "日照" }, { "上海", "苏州", "深圳", "沈阳", "石家庄", "绍兴", "汕头", "三亚", "朔州", "四平", "松原", "双鸭山", "绥化", "宿迁",
					"宿州", "三明", "上饶", "三门峡", "商丘", "十堰", "随州", "邵阳", "韶关", "汕尾", "遂宁", "商洛", "石嘴山", "石河子", "台湾" },
			{ "天津", "唐山", "太原", "泰州", "台州", "铜陵", "泰安", "太仓市", "通辽", "铁岭", "通化", "天门", "铜仁", "铜川", "天水", "塔城地区", "台山市" },

			{ "无锡", "武汉", "温州", "芜湖", "潍坊", "威海", "乌鲁木齐", "吴江", "乌海", "乌兰察布", "梧州", "文山州", "渭南", "武威", "吴忠",
					"万宁", "文昌" }, { "厦门", "西安", "徐州", "新乡", "襄阳", "咸阳", "西宁", "邢台", "忻州", "兴安盟", "锡林郭勒", "宣城", "新余", "许昌",
							"信阳", "孝感", "咸宁", "仙桃", "湘潭", "湘西", "西双版纳", "香港" }, { "扬州", "运城", "盐城", "烟台", "宜昌", "岳阳", "阳江", "银川",
									"义乌", "余姚市", "宜兴", "阳泉", "营口", "延边", "伊春", "鹰潭", "宜春", "益阳", "永州", "云浮", "宜宾", "雅安", "玉溪",
									"延安", "榆林", "伊犁" }, {
											"镇江", "舟山", "漳州", "淄博", "枣庄", "郑州", "株洲", "珠海", "湛江", "中山", "遵义", "张家港市", "章丘市", "张家口",
											"周口", "驻马店", "张家界", "肇庆", "自贡", "资阳", "昭通", "张掖", "中卫" }, };
	/**
	 * Refills searchData in place. The instance handed to searchAdapter is never replaced. Letter
	 * input, in either case, matches city spellings by prefix; any other input matches any part of
	 * a city name. Shows the empty image when nothing matches.
	 */
	private List<String> getSeachData(String newStr) {
		// Hidden first, so a new search that finds cities clears the image left by an earlier
		// empty search.
		emptyCity.setVisibility(View.GONE);
		searchData.clear();
		if (Utils.isLetter(newStr)) {// 是英文
			// Spellings are compared in lower case, so "XIA" and "xia" find the same cities.
			String s = newStr.toLowerCase(Locale.ENGLISH);
			for (int i = 0; i < listKey.size(); i++) {
				if (startsWith(listKey.get(i), s)) {
					searchData.add(data.get(i));
				}
			}
		} else {
			// Substring match on the Chinese name; "厦" finds "厦门" twice because data holds it both
			// in the first row and in the X row.
			for (String str : data) {
				if (str.contains(newStr)) {
					searchData.add(str);
				}
			}
		}
		if (searchData == null || searchData.isEmpty()) {
			emptyCity.setVisibility(View.VISIBLE);
		}
		return searchData;
	}

	/**
	 * True when prefix is a prefix of key, compared char by char with no case folding. For example,
	 * ("xiamen", "xia") is true and ("xi", "xia") is false.
	 */
	private boolean startsWith(String key, String prefix) {
		if (key.length() >= prefix.length()) {
			// Past the length check, key is at least as long as prefix, so n always ends up equal
			// to prefix.length().
			int n;
			if (key.length() > prefix.length()) {
				n = prefix.length();
			} else {
				n = key.length();
			}
			for (int i = 0; i < n; i++) {
				if (key.charAt(i) != prefix.charAt(i)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * True while the search box has text; side-bar positions refer to the full list, so letter
	 * jumps are ignored then.
	 */
	public boolean isSearch = false;

	@Override
	public void onTouchingLetterChanged(int section) {
		if (isSearch) {
			return;
		}
		// section is the bar's index into title; letterPositionList.get(section) is where that
		// group starts in data, e.g. section 1 ("A") goes to row 1.
		mainList.setSelection(letterPositionList.get(section));
		if (section == 0) {
			selectLetter.setText(hotStr);
		} else {
			selectLetter.setText(title[section]);
		}
		selectLetter.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTouchingLetterEnd() {
		selectLetter.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locateUtil != null) {
			// Stops location updates once the screen is gone.
			locateUtil.deactivate();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the text restores the full list and hides the empty image; any text reruns the
		// search and shows the results adapter.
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
	 * 获取热门城市数据
	 */
	private void getHotCityData() {
		// The request carries no parameters.
		Map<String, Object> map = new HashMap<String, Object>();
		RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_OPEN_AREAS, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Only the "data" field of the response is parsed into HotCity objects; an empty
				// or missing list adds no tags.
				String cityList = JsonUtil.getJsonValueByKey(result, "data");
				hotCityList = JsonUtil.toObjectList(cityList, HotCity.class);
				if (hotCityList != null && !hotCityList.isEmpty()) {
					// The tags are added inside View.post, so they are created on the UI thread
					// that owns the header.
					hotCityGridView.post(new Runnable() {

						@Override
						public void run() {
							
							for (HotCity hotCity : hotCityList) {
								// The server gives only cityId; the name comes from the local
								// database by that id.
								City city = cityOper.findById(hotCity.cityId);
								// Stored on the HotCity so the tag's click handler can send the
								// name without another lookup.
								hotCity.city = city.getName();
								hotCityGridView.addView(getItemView(city.getName(), hotCity));
							}
						}
					});
				}

			}
		});
		apiCaller.call(requestEntity, context);
	}

	private View getItemView(String str, final HotCity hotCity) {
		TextView textView = new TextView(context);
		textView.setTextSize(16);
		textView.setTextColor(0xff787878);
		textView.setPadding(20, 8, 20, 8);
		textView.setBackgroundResource(R.drawable.btn_3_bg_gray);
		textView.setText(str);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends both name and id to the area screen; the located-city click sends only the
				// name.
				Intent intent = new Intent(context, AreaSelectActivity.class);
				intent.putExtra("cityName", hotCity.city);
				intent.putExtra("cityId", hotCity.cityId);
				// Same pattern as the located-city click: result 9 is set first and only goes back
				// when the area screen returns code 12.
				setResult(9, intent);
				startActivityForResult(intent, 11);
			}
		});
		return textView;
	}

	@Override
	public void goHome(View v) {
		Intent intent = new Intent();
		// Returns the saved city name, or "厦门" when none is saved, so the caller always gets a
		// name.
		intent.putExtra("data", MyShared.getString("my_city_name", "厦门", context));
		setResult(9, intent);
		super.goHome(v);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back behaves like goHome: result 9 carries the saved city name.
		intent.putExtra("data", MyShared.getString("my_city_name", "厦门", context));
		setResult(9, intent);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 12 means a shop was picked down the line; the result set before AreaSelectActivity started
		// then goes back.
		if (resultCode == 12) {
			finish();
		}
	}

}
