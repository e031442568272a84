/*
 * Runs the product search screen: a text box and button, a list of past search terms, and a flow
 * of hot keywords fetched from the server for logged-in users. Past terms are read from a text
 * file into searchHistorys when the view is created and written back in onDestroy, so changes made
 * on screen last only through that save. Every search path, whether the button, a history row or a
 * hot keyword, goes through search. search puts a new term at the front of the list and opens
 * SearchResultActicity with the term.
 */
package com.velmerex.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.AutoFlowLayout;
import com.velmerex.R;
import com.velmerex.base.entity.KeyWord;
import com.velmerex.login.IsLogin;
import com.velmerex.search.SearchHistory;
import com.velmerex.search.SearchResultActicity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页
 *
 */
public class FindFragment extends SkinableFragment implements View.OnClickListener {

	private View historyLayout;
	private Intent intent;
	private AutoFlowLayout hotViewGroup;
	private ListView historyListView;
	private SearchHistoryAdapter searchHistoryAdapter;
	private List<KeyWord> keyWords;
	private EditText editText;
	private View line;

	/**
	 * In-memory history, newest first; the adapter shows this list and onDestroy saves it.
	 */
	private List<String> searchHistorys;
	private final String FileName = "searcHistory";

	private void getHisttoryList() {
		// Created before the file is read, so the list is never null, even when reading or parsing
		// throws and the exception is only logged.
		searchHistorys = new ArrayList<String>();

		try {
			String res = Utils.readTxtFile(context, FileName);
			SearchHistory searchHistory = JsonUtil.toObject(res, SearchHistory.class);
			// Records are kept as one string, each followed by "@#". Split drops trailing empty
			// pieces, so "a@#b@#" reads back as ["a", "b"] in the saved order, newest first. An
			// empty string splits into one empty piece, which is no record.
			String searchs[] = searchHistory.searchRecord.split("@#");
			for (int n = 0; n < searchs.length; n++) {
				if (!searchs[n].equals("")) {
					searchHistorys.add(searchs[n]);
				}
			}

			if (searchHistorys.isEmpty()) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		SearchHistory searchHistory = new SearchHistory();

		StringBuilder historyRecord = new StringBuilder();
		for (String record : searchHistorys) {
			// Each record gets the separator after it, so ["b", "a"] is saved as "b@#a@#" and
			// reads back in the same order.
			historyRecord.append(record + "@#");
		}
		searchHistory.searchRecord = historyRecord.toString();

		try {
			Utils.saveTxtFile(context, FileName, Utils.toJson(searchHistory));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void changeSkin() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_search_main, null);

		// Loads the history before init, so the visibility check at the end of init sees the saved
		// records.
		getHisttoryList();
		init(view);
		getRecommentData();
		return view;
	}

	private void init(View v) {
		setTitleStytle(v);
		View cleanBtnLayout = LayoutInflater.from(context).inflate(R.layout.base_search_history_list_foot, null);
		Button cleanBtn = (Button) cleanBtnLayout.findViewById(R.id.search_history_cleanBtn);

		historyLayout = v.findViewById(R.id.search_history_Layout);

		hotViewGroup = (AutoFlowLayout) v.findViewById(R.id.search_history_labelviewgroup_hot);
		historyListView = (ListView) v.findViewById(R.id.search_history_listView);
		line = v.findViewById(R.id.search_history_line);
		editText = (EditText) v.findViewById(R.id.search_main_edit);
		v.findViewById(R.id.search_main_searchBtn).setOnClickListener(this);

		// Puts the clear button in a footer row under the records, so it scrolls with the list.
		historyListView.addFooterView(cleanBtnLayout);
		searchHistoryAdapter = new SearchHistoryAdapter();
		historyListView.setAdapter(searchHistoryAdapter);

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the clear-button footer row comes after the records
				if (position >= searchHistorys.size()) {
					return;
				}
				editText.setText(searchHistorys.get(position));
				search(searchHistorys.get(position));
			}
		});
		cleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing hides the whole history section, and because onDestroy saves this list,
				// the saved file ends up empty too.
				searchHistorys.clear();
				if (searchHistorys.isEmpty()) {
					historyLayout.setVisibility(View.GONE);
				}
			}
		});

		if (searchHistorys.isEmpty()) {
			historyLayout.setVisibility(View.GONE);
		} else {
			historyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_main_searchBtn:
			// Trims the typed text first, so whitespace alone becomes empty and shows the toast
			// instead of starting a search.
			search(editText.getText().toString().trim());
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void search(String searchStr) {
		if (!searchStr.equals("")) {
			// A term already in the list is neither added again nor moved to the front; only new
			// terms go in at position 0.
			if (!searchHistorys.contains(searchStr)) {
				searchHistorys.add(0, searchStr);
				line.setVisibility(View.VISIBLE);
				searchHistoryAdapter.notifyDataSetChanged();
				if (historyLayout.getVisibility() == View.GONE) {
					historyLayout.setVisibility(View.VISIBLE);
				}
			}
			// The result screen opens for repeated terms too; only the history update is skipped.
			Utils.hideSoftInput(context, editText);
			Intent intent = new Intent(context, SearchResultActicity.class);
			intent.putExtra("data", searchStr);
			startActivity(intent);
		} else {
			ToastUtil.showToast(context, "请输入商品名称");
		}
	}

	/**
	 * 加载推荐关键字
	 */
	private void getRecommentData() {
		// Logged-out users get no hot keyword request, so the hot flow stays empty for them.
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			RequestEntity requsetEntity = new RequestEntity(URLUtils.HOT_KEYWORD, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onRequestPrepared() {

				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String res = JsonUtil.getJsonValueByKey(result, "data");
					keyWords = JsonUtil.toObjectList(res, KeyWord.class);
					// 运用handler添加推荐关键字
					hotViewGroup.post(new Runnable() {
						@Override
						public void run() {
							for (KeyWord key : keyWords) {
								hotViewGroup.addView(getItemView(key.productName));
							}
						}
					});
				}
			});
			apiCaller.call(requsetEntity, context);
		}
	}

	/**
	 * 获取推荐关键字TextView
	 */
	private View getItemView(final String keyword) {
		// Each keyword becomes its own clickable label with 16 sp text and padding in raw pixels.
		// Tapping it searches the keyword text exactly as given, without trimming.
		TextView textView = new TextView(context);
		textView.setTextSize(16);
		textView.setTextColor(0xFF787878);
		textView.setPadding(20, 8, 20, 8);
		textView.setBackgroundResource(R.drawable.search_item_bg);
		textView.setText(keyword);
		textView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(keyword);
			}
		});
		return textView;
	}

	private class SearchHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return searchHistorys == null ? 0 : searchHistorys.size();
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
			// Inflates a fresh row on every call and ignores convertView, so each row's delete
			// listener holds the position from its latest bind.
			View view = LayoutInflater.from(context).inflate(R.layout.base_search_history_record_item, null);
			TextView textView = (TextView) view.findViewById(R.id.search_record_text);
			ImageView delBtn = (ImageView) view.findViewById(R.id.search_record_del);

			textView.setText(searchHistorys.get(position));

			delBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing by index shifts later records up; notifyDataSetChanged then rebinds
					// every row, so the captured positions match the list again.
					searchHistorys.remove(position);
					searchHistoryAdapter.notifyDataSetChanged();
					if (searchHistorys.isEmpty()) {
						historyLayout.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					}
				}
			});

			return view;
		}
	}
}
