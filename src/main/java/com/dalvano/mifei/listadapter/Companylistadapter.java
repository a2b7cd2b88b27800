/*
 * Shows a list of stores, each with its name, address, image and a button that opens a bottom
 * popup for booking a try-on of the goods whose id the adapter was built with. Opening the popup
 * fetches that goods item's spec groups in the background and builds one single-select tag row per
 * group. Once every group has a value, the chosen value ids are sent off to fetch a goods code.
 * The date and time pickers write into the shared Calendar fitting and set flag and hoursFlag,
 * which save checks along with the phone and goods code before posting the booking with the
 * clicked store's id. The window is dimmed to 0.8 while the popup is up and set back to 1 on
 * dismiss, cancel or a successful booking.
 */
package com.dalvano.mifei.listadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.DensityUtils;
import com.utils.Logs;
import com.utils.TimeAndDataUtils;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.CompanyInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 描述：商家列表适配器
 */

public class Companylistadapter extends BaseAdapter {
	/**
	 * Value id of the tag most recently selected, looked up by its title in the group's map.
	 */
	int modId;
	private APP_url mApp = new APP_url();
	/**
	 * Chosen spec value ids, at most one per group, in the order the groups were first chosen;
	 * sent to getGoodsCode once its size equals the group count.
	 */
	private ArrayList<Integer> mArrList;
	private PopupWindow mPopWindow;
	private Context context;
	private ArrayList<CompanyInfo> list;
	private TextView mTryDressData;
	private Button mSaveBtn, mCancelBtn;
	/**
	 * True when the picked date is before today; save refuses while it is set.
	 */
	private Boolean flag = false;
	/**
	 * True when the picked date and time are less than 30 minutes from now; save refuses while it
	 * is set.
	 */
	private Boolean hoursFlag=false;
	// 选中的试衣日期和时间，默认今天此刻
	private Calendar fitting = Calendar.getInstance();
	TextView try_dress_time;
	private LinearLayout mSpecLin;
	private String id;
	private SharedPreferences sp;
	private String loginToken;
	/**
	 * One tag layout per spec group; index i here lines up with mTagList, mBanxing and map.
	 */
	TagFlowLayout flow[] = null;
	private ArrayList<TagFlowLayout> mTagList;
	/**
	 * Title to value id for the group being built; a new map is made for each group, and a
	 * repeated title keeps the last id.
	 */
	private HashMap<String, Object> valueIds; // 键为名字 值为id
	/**
	 * Entry i is the title-to-id map of spec group i, used to turn a selected tag back into its
	 * value id.
	 */
	private ArrayList<HashMap<String, Object>> map = null;
	private String banxing;//商品尺寸
	/**
	 * Value titles per group, in server order; a tag's position within group i indexes
	 * mBanxing[i].
	 */
	private String[][] mBanxing = null;
	/**
	 * Indexes of the groups that already have a selection, so a second pick in a group swaps
	 * rather than adds.
	 */
	ArrayList<Integer> chosenGroups;
	HashMap<Integer, Integer> chosenValueIds;
	/**
	 * Set only when a goods code response arrives; save stays blocked with "complete the info"
	 * while it is empty.
	 */
	private String goodsCode;

	/**
	 * The login token is read once here and later gates the goods code request; id is later parsed
	 * with Integer.parseInt, so it must be a numeric string.
	 */
	public Companylistadapter(Context context, String id) {
		this.context = context;
		sp = context.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
		loginToken = sp.getString("logintoken", null);
		this.id = id;
	}

	public void setData(ArrayList<CompanyInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// list stays null until setData runs, so setData must come before the list asks for its
		// count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: findViewById runs only when a row is first inflated, and later calls
		// reuse the holder stored in the tag.
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nearbyforlistviewtwo, null);
			viewHolder = new ViewHolder();
			viewHolder.name = ((TextView) convertView.findViewById(R.id.textView2));
			viewHolder.address = ((TextView) convertView.findViewById(R.id.textView1));
			viewHolder.distence = ((TextView) convertView.findViewById(R.id.quanty_try));
			viewHolder.image = ((ImageView) convertView.findViewById(R.id.map_company));
			viewHolder.btn_gohere = ((Button) convertView.findViewById(R.id.try_get));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CompanyInfo info = (CompanyInfo) getItem(position);
		viewHolder.name.setText(info.getCompanyName());
		viewHolder.address.setText(info.getCompanyAddress());
		viewHolder.btn_gohere.setVisibility(View.VISIBLE);
		String path = info.getImage();
		if (!TextUtils.isEmpty(path)) {
			Picasso.with(context).load(path).into(viewHolder.image);
		}
		viewHolder.btn_gohere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is read again at click time from the captured position, and its store
				// id goes to the popup.
				CompanyInfo info = (CompanyInfo) getItem(position);
				Logs.e("idddddd-------" + info.getGoodsId());
				showPopubWindow(v, info.getId());

				// context is cast to Activity here and in every dim/undim step, so the adapter
				// must be built with an Activity.
				WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
				lp.alpha = 0.8f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
		return convertView;
	}

	/**
	 * Each call inflates a new popup and repoints mTryDressData, try_dress_time, mSpecLin and
	 * mPopWindow at it, so later callbacks act on the newest popup.
	 */
	private void showPopubWindow(View v, final int companyId) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_order_try_dress, null);
		mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setFocusable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopWindow.getBackground().setAlpha(0); //0-255透明度
		mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final EditText mPhone = (EditText) contentView.findViewById(R.id.phone);
		mTryDressData = ((TextView) contentView.findViewById(R.id.try_dress_data));
		TimeAndDataUtils.getCurrentData();
		mTryDressData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showData();
			}
		});

		try_dress_time = (TextView) contentView.findViewById(R.id.try_dress_time);
		try_dress_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime();
			}
		});

		mSaveBtn = (Button) contentView.findViewById(R.id.try_save_btn);
		mCancelBtn = (Button) contentView.findViewById(R.id.try_cancel_btn);
		mSpecLin = ((LinearLayout) contentView.findViewById(R.id.spec_goods_lin));

		// The spec request uses the adapter's goods id, not the clicked store's id.
		getGoodsSpecAsyn(Integer.parseInt(id));
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});

		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhone.getText().toString();
				// Checks run in order: empty phone or no goods code, then phone length 11, then a
				// past date, then a time under 30 minutes away. For example, a 10-digit phone gets
				// the phone error even if the date is also wrong.
				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(goodsCode)) {
					if (phone.length() == 11) {
						if (flag) {
							Toast.makeText(context, "预约日期有误，请重新选择", Toast.LENGTH_SHORT).show();
						} else if (hoursFlag) {
							Toast.makeText(context,"预约时间必须大于30分钟，请重新选择",Toast.LENGTH_SHORT).show();
						}else{
							// The booking time sent is the date label's text followed by the time
							// label's text, in the form year年month月day日hour时minute分 once both
							// pickers have been used.
							tryClothesAsyn(id, goodsCode, phone, mTryDressData.getText().toString() + try_dress_time.getText().toString(), String.valueOf(companyId));
						}
					} else {
						Toast.makeText(context, "输入电话有误，请重新输入", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请完成预约信息", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});

		mPopWindow.setOutsideTouchable(true);
		// mPopWindow was just created above and is not yet showing, so this call takes the show
		// branch.
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 1f;
			((Activity) context).getWindow().setAttributes(lp);
		} else {
			mPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 选择试衣时间
	 */
	private void showTime() {
		showTryDressTime();
	}

	private void showTryDressTime() {
		// The time dialog opens at the current hour and minute; c is reused in the callback to
		// build the full booking time.
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		new TimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// c takes the picked date before the picked hour and minute are applied. Seconds and
				// milliseconds are cleared.
				c.setTimeInMillis(fitting.getTimeInMillis());
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				fitting.setTimeInMillis(c.getTimeInMillis());
				// hoursFlag is set when the picked date and time are less than 30 minutes from now.
				// For example, at 14:10 today a pick of 14:35 sets it and 14:45 does not. Save
				// refuses while hoursFlag is set.
				hoursFlag = tooSoon();
				try_dress_time.setText(hourOfDay + "时" + minute + "分");
			}
		}, mHour, mMinute, true).show();
	}

	/**
	 * 选中的试衣时间离现在不到 30 分钟（或已过去）
	 */
	private boolean tooSoon() {
		// 30 * 60 * 1000 is 1,800,000 ms; a time in the past also counts as too soon.
		return fitting.getTimeInMillis() < System.currentTimeMillis() + 30 * 60 * 1000;
	}

	/**
	 * 选择试衣Data
	 */
	private void showData() {
		showTryDressData();
	}


	/**
	 * The server call runs in doInBackground; onPostExecute then builds the tag rows on the UI
	 * thread. If the call throws, null is returned and no rows are built.
	 */
	public void getGoodsSpecAsyn(final int id) {
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				JSONObject record = null;
				try {
					record = mApp.getGoodsSpec(sp.getString("logintoken", null), id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Logs.e("record--------" + record);
				return record;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject spec = (JSONObject) o;
				if (spec != null) {
					// Each data entry holds an "attributes" object with a "title" and a "values"
					// array of {id, title}.
					JSONArray data = spec.getJSONArray("data");
					mArrList = new ArrayList<>();
					final int num = data.size();
					mTagList = new ArrayList<>();
					flow = new TagFlowLayout[num];

					mBanxing = new String[num][];
					map = new ArrayList<>();
					for (int i = 0; i < num; i++) {
						JSONObject c = data.getJSONObject(i);
						JSONObject attribute = c.getJSONObject("attributes");
						JSONArray values = attribute.getJSONArray("values");
						String titleName = attribute.getString("title");

						LinearLayout layout = new LinearLayout(context);
						ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layout.setLayoutParams(lay);
						layout.setOrientation(LinearLayout.VERTICAL);
						TextView text = new TextView(context);
						LinearLayout.LayoutParams layTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layTxt.setMargins(DensityUtils.dp2px(context, 10), 5, 5, 5);
						text.setLayoutParams(layTxt);
						text.setText(titleName);
						layout.addView(text);

						flow[i] = new TagFlowLayout(context);
						ViewGroup.LayoutParams layFlow = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						flow[i].setLayoutParams(layFlow);
						// Single select, so each group contributes at most one value id.
						flow[i].setMaxSelectCount(1);
						layout.addView(flow[i]);
						mTagList.add(flow[i]);
						mSpecLin.addView(layout);

						int numTxt = values.size();
						mBanxing[i] = new String[numTxt];
						valueIds = new HashMap<String, Object>();
						for (int j = 0; j < numTxt; j++) {
							JSONObject value = values.getJSONObject(j);
							String title = value.getString("title");
							int id = value.getInt("id");
							mBanxing[i][j] = title;
							valueIds.put(title, id);
						}
						map.add(valueIds);

						flow[i].setAdapter(new TagAdapter<String>(mBanxing[i]) {
							@Override
							public View getView(FlowLayout parent, int position, String s) {
								TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tv, null, false);
								tv.setText(s);
								return tv;
							}
						});
					}
					// With no spec groups the goods code is requested right away, with a null id
					// list.
					if (num == 0) {
						getGoodsCode(id, null);
					} else {
						if (mTagList != null) {
							final StringBuilder sb = new StringBuilder();
							chosenGroups = new ArrayList<>();
							chosenValueIds = new HashMap<>();
							for (int n = 0; n < mTagList.size(); n++) {
								final int finalN = n;
								mTagList.get(n).setOnSelectListener(new TagFlowLayout.OnSelectListener() {
									@Override
									public void onSelected(Set<Integer> selectPosSet) {
										// A deselect gives an empty set and is ignored, so
										// mArrList keeps that group's previous id.
										if (selectPosSet.iterator().hasNext()) {
											banxing = mBanxing[finalN][selectPosSet.iterator().next()];
											HashMap<String, Object> item = map.get(finalN);
											modId = (int) item.get(banxing);
											if (chosenGroups.contains(finalN)) {
												// chosenValueIds.get returns an Integer, so this removes that
												// value id from mArrList rather than an index.
												// Reselecting in a group swaps its old id for the
												// new one, keeping one id per group.
												mArrList.remove(chosenValueIds.get(finalN));
												chosenValueIds.put(finalN, modId);
												mArrList.add(chosenValueIds.get(finalN));
											} else {
												// sb collects titles only for first picks in a
												// group; a swapped pick is not added.
												sb.append(banxing).append(" ");
												chosenGroups.add(finalN);
												chosenValueIds.put(finalN, modId);
												mArrList.add(modId);
											}
											Logs.e("array---------" + mArrList.size() + "----num-------" + num);
											// Example with two groups, color then size: picking a
											// color makes the size 1 and sends nothing; picking a
											// size makes it 2 and requests the code. A later
											// change keeps the size at 2 and requests again.
											// Nothing is sent when no login token was stored at
											// construction.
											if (loginToken != null && mArrList.size() == num) {
												for (int spec = 0; spec < mArrList.size(); spec++) {

												}
												getGoodsCode(id, mArrList);
											}
										}

									}
								});
							}
						}
					}
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Holds a row's views so getView can refill a recycled row without looking them up again.
	 */
	class ViewHolder {
		TextView name;
		TextView address;
		TextView distence;
		ImageView image;
		public Button btn_gohere;
	}

	private void showTryDressData() {
		// The date dialog opens on today's date.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				Date dd = new Date();
				int dayone = dd.getDate();
				int yearOne = dd.getYear();
				int monthOne = dd.getMonth();
				Logs.e("year----" + yearOne + "----mon---" + monthOne + "----date--" + dayone);
				// Date.getYear counts from 1900. Date and DatePicker months both start at 0. flag is
				// set when the picked day is before today, in any month or year, and blocks save.
				flag = year * 10000 + month * 100 + dayOfMonth < (yearOne + 1900) * 10000 + monthOne * 100 + dayone;
				// The picked time is checked again against the new date.
				fitting.set(year, month, dayOfMonth);
				hoursFlag = tooSoon();

				// The label shows the month counted from 1, e.g. a DatePicker month of 4 shows as
				// 5月.
				mTryDressData.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();

	}

	/**
	 * Posts the booking with the stored token, or "" if none. A true status shows a success toast,
	 * closes the popup and undims the window; a false status shows a failure toast; a failed call
	 * returns null and shows nothing.
	 */
	public void tryClothesAsyn(final String goodsId, final String goodsCode, final String cellPhone,
							   final String fittingTime, final String storeId) {

		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				JSONObject data = null;
				try {
					data = mApp.getBespeak(sp.getString("logintoken", ""), goodsId, goodsCode, cellPhone, fittingTime, storeId);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject data = (JSONObject) o;
				if (data != null) {
					// The Boolean is unboxed in the if below.
					Boolean sta = data.getBoolean("status");
					if (sta) {
						Toast.makeText(context, "预约成功,请注意查收短信", Toast.LENGTH_SHORT).show();
						mPopWindow.dismiss();
						WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
						lp.alpha = 1f;
						((Activity) context).getWindow().setAttributes(lp);
					} else {
						Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * array is null when the goods item has no spec groups, otherwise one value id per group.
	 */
	public void getGoodsCode(final int goodsId, final ArrayList<Integer> array) {
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				JSONObject code = null;

				try {
					code = mApp.getGoodsCode(sp.getString("logintoken", null), String.valueOf(goodsId), array);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return code;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject data = (JSONObject) o;
				if (data != null) {
					JSONObject dt = data.getJSONObject("data");
					// goodsCode is only overwritten on a non-null reply, so a code from an earlier
					// selection stays if a later request fails.
					if (dt != null) {
						goodsCode = dt.getString("code");
					}
				}
			}
		};
		asyncTask.execute();
	}

}
