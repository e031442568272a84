/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list where the user can change
 * quantities, delete items and go on to order submission. initView builds the screen and calls
 * getData, and each successful response rebuilds shoppingCarList, recomputes the total through
 * setTotalPrice and notifies MyAdapter. Quantity changes and deletions are sent to the server and
 * then call onRefresh, so the list is rebuilt from the next response rather than edited in place.
 * The isEdit flag switches the bottom bar and the row checkboxes between browse and edit mode, and
 * the isReflash flag keeps a refresh and a load-more from running at the same time.
 */
package com.velmerex.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.Dialog;
import com.util.Dialog.DialogClickBack;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.login.IsLogin;
import com.velmerex.login.UserLoginState;
import com.velmerex.order.bean.ShoppingCar;
import com.velmerex.product.AddShoppingCart;
import com.velmerex.product.ProductDetailActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the list's pull listener and as the click handler for the title text, the bottom-bar
 * buttons and the go-shopping button, with onClick choosing the action by view id.
 */
public class ShoppingCarActivity extends SkinableActivity implements
		IXListViewListener, OnClickListener {

	protected View emptyView;
	protected XPullView xPullView;
	protected ListView listView;
	/**
	 * Holds each row's inflated view by position through a soft reference, so a position reuses
	 * its own view instead of the convertView. If the collector has cleared the reference, getView
	 * inflates a fresh view.
	 */
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	private List<ShoppingCar> shoppingCarList;
	/**
	 * Page last requested: onRefresh resets it to 1, onLoadMore adds one, and a failed load-more
	 * takes that one back.
	 */
	private int pageNo = 1;
	private Button editAllSelectBtn;
	private TextView totalPriceTv;
	private TextView totalCountTv;
	private TextView rightTv;
	private View editLayout;
	private View selectLayout;
	private MyAdapter myAdapter;
	/**
	 * Raw JSON "list" array from the last successful load, passed unchanged to OrderSumitActivity
	 * on submit.
	 */
	private String orderData = "";
	private boolean isEdit;// 是否是编辑
	private boolean isDelAll;// 是否全选删除
	private String checkedIds = "";
	/**
	 * Two-decimal string built by setTotalPrice, sent as e.totalMoney when the order is submitted.
	 */
	private String totalPrice = "0.0";

	@Override
	public void setView() {
		setContentView(R.layout.yb_shoppingcart_layout);
	}

	@Override
	protected void changeSkin() {

	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("购物车");

		rightTv = (TextView) findViewById(R.id.right_text);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("编辑");
		rightTv.setOnClickListener(this);

		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyView.setVisibility(View.GONE);
		xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
		// Load-more stays off until a response reports more rows on the server than have been
		// loaded.
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);
		listView = (ListView) findViewById(R.id.base_listview_listviewId);
		shoppingCarList = new ArrayList<ShoppingCar>();
		editAllSelectBtn = (Button) findViewById(R.id.mine_order_shoppingcar_edit_allSelectBtn);
		totalPriceTv = (TextView) findViewById(R.id.mine_order_shoppingcar_totalPrice);
		totalCountTv = (TextView) findViewById(R.id.mine_order_shoppingcar_totalCount);

		editLayout = findViewById(R.id.mine_order_shoppingcar_edit_Layout);
		selectLayout = findViewById(R.id.mine_order_shoppingcar_select_Layout);

		findViewById(R.id.mine_order_shoppingcar_sumitBtn)
				.setOnClickListener(this);
		findViewById(R.id.mine_order_shoppingcar_edit_selectLayout)
				.setOnClickListener(this);
		findViewById(R.id.mine_order_shoppingcar_edit_delBtn)
				.setOnClickListener(this);
		editLayout.setVisibility(View.GONE);
		selectLayout.setVisibility(View.VISIBLE);
		totalPriceTv.setText("￥0.0");
		// Must exist before any row's plus, minus or quantity control can reach addProductCount.
		addShoppingCart = new AddShoppingCart();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		// Calls getData directly rather than onRefresh, so the first load does not set isReflash.
		getData(1);
	}

	/**
	 * 获取购物车信息列表
	 * 
	 * @param pageNo
	 */
	protected void getData(final int pageNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.offset", pageNo);
		// A page size of 999 lets the whole cart arrive in one page in the usual case.
		map.put("e.pageSize", 999);
		map.put("e.shopId", UserLoginState.getUserInfo().shopId);
		map.put("e.userId", UserLoginState.getUserInfo().id);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SHOPPING_CAR_LIST, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {
					@Override
					public void onRequestPrepared() {
						super.onRequestPrepared();
					}

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						loadComplete();
						// A first-page response replaces the list instead of appending to it. The
						// early setTotalPrice call shows the empty total, and the total is
						// computed again once the new rows are in.
						if (pageNo == 1) {
							shoppingCarList.clear();
							setTotalPrice();
						}
						orderData = JsonUtil.getJsonValueByKey(
								JsonUtil.getJsonValueByKey(result, "data"),
								"list");
						// The total must be numeric: Integer.parseInt throws NumberFormatException
						// on a missing or non-numeric value, and the steps after it then do not
						// run.
						int totalcount = Integer.parseInt(JsonUtil
								.getJsonValueByKey(JsonUtil
										.getJsonValueByKey(result, "data"),
										"total"));
						// An empty string or "[]" means no rows, so nothing is added and the empty
						// view shows.
						if (orderData != null && !"".equals(orderData)
								&& !"[]".equals(orderData)) {
							shoppingCarList.addAll(JsonUtil.toObjectList(
									orderData, ShoppingCar.class));
						}

						// For example, a total of 5 with 3 rows loaded turns load-more on, while 5
						// of 5 turns it off.
						if (shoppingCarList != null
								&& shoppingCarList.size() < totalcount) {
							xPullView.setPullLoadEnable(true);
						} else {
							xPullView.setPullLoadEnable(false);
						}

						if (shoppingCarList == null
								|| shoppingCarList.isEmpty()) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						setTotalPrice();
						myAdapter.notifyDataSetChanged();
					}

					@Override
					public void onResponseFailed(String result) {
						super.onResponseFailed(result);
						loadComplete();
						// A failed load-more gives its page back, so the next one asks for it again.
						if (pageNo > 1) {
							ShoppingCarActivity.this.pageNo--;
						}
					}
				});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 删除购物车订单
	 * 
	 * @param productId
	 */
	private void deleteProduct(String productId) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Takes either one id from a row's delete button or the comma-joined ids from the bulk
		// delete.
		map.put("e.productId", productId);
		map.put("e.shopId", UserLoginState.getUserInfo().shopId);
		map.put("e.userId", UserLoginState.getUserInfo().id);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.DELE_CAR_PRODUCT, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "删除成功");
						// Reloads page 1 so the deleted rows vanish. If a load is already running,
						// onRefresh does nothing.
						onRefresh();
					}
				});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void setListener() {
		findViewById(R.id.shoppingcart_goshoppingId).setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// In edit mode a tap toggles the row's isCheck flag. Unchecking any row also
				// clears select-all, so the select-all button no longer shows as selected while a
				// row is unchecked.
				if (isEdit) {
					if (!shoppingCarList.get(position).isCheck.equals("1")) {
						shoppingCarList.get(position).isCheck = "1";
					} else {
						shoppingCarList.get(position).isCheck = "0";
						if (isDelAll) {
							isDelAll = false;
							editAllSelectBtn.setSelected(false);
						}
					}
					myAdapter.notifyDataSetChanged();
				} else {
					// Outside edit mode a tap opens the product's detail screen with the row's id.
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("productId",
							shoppingCarList.get(position).id);
					startActivity(intent);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_text:// 编辑
				// Switches between browse and edit mode by swapping the bottom bars and the title
				// text. Notifying the adapter makes every row show or hide its checkbox.
				if (isEdit) {
					isEdit = false;
					rightTv.setText("编辑");
					selectLayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
				} else {
					isEdit = true;
					rightTv.setText("完成");
					selectLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				break;
			case R.id.mine_order_shoppingcar_edit_selectLayout:// 全选或反选
				// The isDelAll flag decides the direction: when it is set, every row is unchecked,
				// and otherwise every row is checked.
				if (isDelAll) {
					for (ShoppingCar shoppingCar : shoppingCarList) {
						shoppingCar.isCheck = "0";
					}
					isDelAll = false;
					editAllSelectBtn.setSelected(false);
				} else {
					for (ShoppingCar shoppingCar : shoppingCarList) {
						shoppingCar.isCheck = "1";
					}
					isDelAll = true;
					editAllSelectBtn.setSelected(true);
				}
				myAdapter.notifyDataSetChanged();
				break;
			case R.id.mine_order_shoppingcar_edit_delBtn:// 删除
				// Joins the checked ids with commas and strips the trailing comma, so ids 3 and 7
				// become "3,7". The confirm callback reads the checkedIds field, so the value is
				// whatever it holds when the user confirms.
				checkedIds = "";
				for (ShoppingCar shoppingCar : shoppingCarList) {
					if (shoppingCar.isCheck.equals("1")) {
						checkedIds += shoppingCar.id + ",";
					}
				}
				if (checkedIds.equals("")) {
					ToastUtil.showToast(context,"请选择要删除的商品");
					return;
				}
				if (checkedIds.endsWith(",")) {
					checkedIds = checkedIds.substring(0, checkedIds.length() - 1);
				}
				Dialog.showTopicDialogs("确认要删除所选中的商品吗?", context,
						new DialogClickBack() {
							@Override
							public void define() {
								deleteProduct(checkedIds);
							}

							@Override
							public void cancel() {

							}
						});
				break;
			case R.id.mine_order_shoppingcar_sumitBtn:// 提交订单
				// Stops submission when the list is null or empty and shows a toast instead.
				if (shoppingCarList == null || shoppingCarList.isEmpty()) {
					ToastUtil.showToast(context, "购物车是空的，请先添加商品！");
					return;
				}
				goSumitOrder();
				break;
			case R.id.shoppingcart_goshoppingId:
				// Returns RESULT_CANCELED to the screen that opened the cart.
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 前往订单提交界面
	 */
	private void goSumitOrder() {
		// Sends the current total to getLeastOrderAmount and opens OrderSumitActivity only from
		// the success callback. Request code 11 is the one onActivityResult matches.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.shopId", UserLoginState.getUserInfo().shopId);
		map.put("e.accountId", UserLoginState.getUserInfo().id);
		map.put("e.totalMoney", totalPrice);
		RequestEntity requestEntity = new RequestEntity(
				"appOrder!getLeastOrderAmount.action", map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						Intent intent = new Intent(context, OrderSumitActivity.class);
						intent.putExtra("orderData", orderData);
						startActivityForResult(intent, 11);
					}
				});
		apiCaller.call(requestEntity, context);

	}

	/**
	 * Builds rows straight from shoppingCarList. getItem and getItemId are not used by this
	 * screen's click handling, which reads the list by position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shoppingCarList != null ? shoppingCarList.size() : 0;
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
			// Looks up the cached view for this exact position, so a row never shows another
			// position's view.
			View view = cacheSparse.get(position) == null ? null
					: cacheSparse.get(position).get();
			final ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.yb_mine_order_shoppingcar_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));

			} else {
				holder = (ViewHolder) view.getTag();
			}
			// total0 is the row's quantity kept as a string, and other handlers parse it as an
			// int.
			holder.countTv.setText(shoppingCarList.get(position).total0);
			holder.productName.setText(shoppingCarList.get(position).name);
			// VIP users who are logged in see vipPrice, and everyone else sees price, the same
			// choice setTotalPrice makes.
			if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
				holder.priceTv.setText(Html.fromHtml("￥"
						+ shoppingCarList.get(position).vipPrice
						+ "<font color=\"#787878\"> 元/"
						+ shoppingCarList.get(position).unit
						+ "</font>"));
			} else {
				holder.priceTv.setText(Html.fromHtml("￥"
						+ shoppingCarList.get(position).price
						+ "<font color=\"#787878\"> 元/"
						+ shoppingCarList.get(position).unit + "</font>"));
			}
			// The description line always quotes the regular price, even for VIP users.
			holder.productDestTv.setText(shoppingCarList.get(position).introduce
							+ "\n" + "每" + shoppingCarList.get(position).unit
							+ "" + shoppingCarList.get(position).price + "元");

			mImageFetcher.loadImage(shoppingCarList.get(position).picture, holder.productIco);
			if (isEdit) {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (shoppingCarList.get(position).isCheck.equals("1")) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			// Listeners are attached again on every getView call because cached views are kept per
			// position. Each listener reads the list at its captured position when clicked.
			holder.countTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Opens the quantity popup with the name, unit price and current quantity. A
					// quantity that is not an integer is caught and printed, and no popup opens.
					try {
						String info = "【" + shoppingCarList.get(position).name
								+ "】\n单价：￥" + shoppingCarList.get(position).price
								+ "/" + shoppingCarList.get(position).unit;
						showPopupWindow(v, shoppingCarList.get(position).id,
								Integer.parseInt(shoppingCarList.get(position).total0), info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			holder.minusBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for a decrease of one only when the quantity is above 1, so this button
					// never takes a row below 1. The parsed value goes into the activity's count
					// field.
					count = Integer.parseInt(shoppingCarList
							.get(position).total0);
					if (count > 1) {
						addProductCount(shoppingCarList.get(position).id,
								0, 1);
					}
				}
			});

			holder.plusBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks the server for an increase of one, and the refresh that follows updates
					// the row.
					addProductCount(shoppingCarList.get(position).id, 1, 1);
				}
			});

			holder.productIco.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductDetailActivity.class);
					intent.putExtra("productId", shoppingCarList.get(position).id);
					startActivity(intent);
				}
			});

			holder.delBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog.showTopicDialogs("确认要删除该商品吗?", context,
							new DialogClickBack() {

								@Override
								public void define() {
									deleteProduct(shoppingCarList.get(position).id);
								}

								@Override
								public void cancel() {

								}
							});
				}
			});
			return view;
		}

		/**
		 * Looks up the row's child views once per inflated view, and getView finds it again
		 * through the view's tag.
		 */
		class ViewHolder {

			TextView productDestTv;// 产品描述信息
			TextView productName, priceTv, countTv, countTv2;
			ImageView productIco, minusBtn, plusBtn, delBtn;
			CheckBox checkBox;

			public ViewHolder(View v) {
				productDestTv = (TextView) v
						.findViewById(R.id.mine_order_shoppingcar_desc);

				productName = (TextView) v
						.findViewById(R.id.mine_order_shoppingcar_prodectName);
				priceTv = (TextView) v
						.findViewById(R.id.mine_order_shoppingcar_price);
				countTv = (TextView) v
						.findViewById(R.id.mine_order_shoppingcar_countTv);
				countTv2 = (TextView) v
						.findViewById(R.id.mine_order_shoppingcar_count2Tv);
				productIco = (ImageView) v
						.findViewById(R.id.mine_order_shoppingcar_ico);
				minusBtn = (ImageView) v
						.findViewById(R.id.mine_order_shoppingcar_downBtn);
				plusBtn = (ImageView) v
						.findViewById(R.id.mine_order_shoppingcar_upBtn);
				delBtn = (ImageView) v
						.findViewById(R.id.mine_order_shoppingcar_delBtn);
				checkBox = (CheckBox) v.findViewById(R.id.product_checkBox);
			}
		}
	}

	/**
	 * 计算总金额
	 *
	 */
	private synchronized void setTotalPrice() {
		// Adds up quantity times unit price over all rows, using vipPrice for logged-in VIP users.
		// A blank price is written back as "0" on the row itself. For example, 2 × 3.5 plus 1 × 4
		// gives 11.0, which keepDecimal turns into the two-decimal string.
		float total = 0;
		for (ShoppingCar shoppingCar : shoppingCarList) {
			if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
				if (shoppingCar.vipPrice == null || shoppingCar.vipPrice.equals(""))
					shoppingCar.vipPrice = "0";
				total += Integer.parseInt(shoppingCar.total0)
				*Float.parseFloat(shoppingCar.vipPrice);
			} else {
				if (shoppingCar.price == null || shoppingCar.price.equals(""))
					shoppingCar.price = "0";
				 total += Integer.parseInt(shoppingCar.total0)
						*Float.parseFloat(shoppingCar.price);
			}
		}
		// The count shown is the number of rows, not the number of units.
		int count = shoppingCarList == null ? 0 : shoppingCarList.size();
		totalPrice = Utils.keepDecimal(total, 2);
		totalPriceTv.setText("￥" + totalPrice);
		totalCountTv.setText("(" + count + ")");
		AddShoppingCart.getTotalCartMoney(context, null, null);
	}

	/**
	 * 改变购买数量
	 *
	 * @param isAdd 1为增加数量,0为减少数量
	 */
	private void addProductCount(String productId, final int isAdd, int count) {
		// isAdd 1 raises the quantity and 0 lowers it, by count units. AddCart takes count before
		// isAdd. A successful change reloads page 1 through onRefresh.
		addShoppingCart.AddCart(null, context, productId, count, isAdd, new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				onRefresh();
			}
		});
	}

	private AddShoppingCart addShoppingCart;

	/**
	 * Last quantity read by a row's minus button.
	 */
	int count = 1;
	private AlertDialog aDialog;

	/**
	 * Builds a dialog only when none is showing, so a second call while one is open does nothing.
	 */
	private void showPwdDialogs(final String id, final int currentCount) {
		if (aDialog == null || !aDialog.isShowing()) {
			final View v = LayoutInflater.from(context).inflate(R.layout.point_select_userlogin_dialog_layout, null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			aDialog = builder.setView(v).create();
			aDialog.setCanceledOnTouchOutside(true);
			try {
				aDialog.show();
			} catch (Exception ex) {
			}
			final Button cancelBtn =  (Button) v.findViewById(R.id.dialog_btn1);
			final Button defineBtn = (Button) v.findViewById(R.id.dialog_btn2);
			final EditText editText = (EditText) v.findViewById(R.id.add_buy_count_edit);
			editText.setText(currentCount + "");
			defineBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aDialog.dismiss();
					if (!editText.getText().toString().trim().equals("")) {
						// Works out the change from the entered value: with a current quantity of
						// 3, entering 5 gives +2 and an increase of 2, and entering 1 gives -2 and
						// a decrease of 2. An equal value or blank input sends nothing.
						int count = Integer.parseInt(editText.getText().toString().trim()) - currentCount;
						if (count < 0)
							addProductCount(id, 0, Math.abs(count));
						else if (count > 0)
							addProductCount(id, 1, Math.abs(count));
					}
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aDialog.dismiss();
				}
			});
		}
	}

	PopupWindow popupWindow;
	/**
	 * Builds a new full-screen popup on each call, reusing the quantity dialog layout. The
	 * popupWindow field always points to the newest popup, and both buttons dismiss that one.
	 */
	private void showPopupWindow(final View view, final String id, final int currentCount, String info) {
		final View v = LayoutInflater.from(context).inflate(R.layout.point_select_userlogin_dialog_layout, null);

		final Button cancelBtn =  (Button) v.findViewById(R.id.dialog_btn1);
		final Button defineBtn = (Button) v.findViewById(R.id.dialog_btn2);
		final TextView infoTv = (TextView) v.findViewById(R.id.add_buy_count_info);
		final EditText editText = (EditText) v.findViewById(R.id.add_buy_count_edit);
		infoTv.setText(info);
		editText.setText(currentCount + "");
		Editable etext = editText.getText();
		// Puts the cursor after the prefilled quantity so the user can edit from the end.
		Selection.setSelection(etext, etext.length());
		defineBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (!editText.getText().toString().trim().equals("")) {
					// Same change rule as the dialog: only the difference from currentCount is
					// sent, split into an increase or a decrease.
					int count = Integer.parseInt(editText.getText().toString().trim()) - currentCount;
					if (count < 0)
						addProductCount(id, 0, Math.abs(count));
					else if (count > 0)
						addProductCount(id, 1, Math.abs(count));
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Focusable so the EditText inside can take keyboard input.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popuwindow));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}


	@Override
	public void onRefresh() {
		// Skipped while a load is running. Otherwise it restarts from page 1, and the first-page
		// branch in getData replaces the list.
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getData(pageNo);
		}
	}

	@Override
	public void onLoadMore() {
		// Skipped while a load is running. Otherwise it asks for the next page, and
		// onResponseFailed takes the page number back if the request fails.
		if (!isReflash) {
			isReflash = true;
			pageNo += 1;
			getData(pageNo);
		}
	}

	/**
	 * Set by onRefresh and onLoadMore, and cleared by loadComplete on both success and failure.
	 */
	boolean isReflash = false;

	/**
	 * Clears the loading guard and stops both pull indicators, whichever one started the load.
	 */
	protected void loadComplete() {
		isReflash = false;
		if (listView != null) {
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the cart only when the submit screen opened with request code 11 returns result
		// code 12.
		if (requestCode == 11 && resultCode == 12) {
			getData(1);
		}
	}

}
