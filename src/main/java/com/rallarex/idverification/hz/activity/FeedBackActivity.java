/*
 * Runs a feedback screen where the user types a message of up to 500 characters and an optional
 * contact of up to 70, then submits them. onCreate reads the display size into screenWidth and
 * screenHeight before initViews, because initViews looks up every view by resource name and sizes
 * it as a fraction of those values. Two text watchers keep the live counters current and cut back
 * any text over the cap. A submit click checks that the message is not empty and that a network is
 * up, then hands both fields to FeedbackTask. The back button and the Back key both open
 * InformationActivity and close this screen.
 */
package com.rallarex.idverification.hz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarex.idverification.hz.utils.FeedbackTask;
import com.rallarex.idverification.hz.utils.ResourceHelper;


/**
 * Handles clicks for the submit and back buttons itself, so onClick tells them apart by comparing
 * view ids.
 */
public class FeedBackActivity extends Activity implements OnClickListener {

	private RelativeLayout relayout_feedback;
	private FrameLayout FLayout_feedback;
	private ImageView iv_blackbar;// 黑条
	private TextView tv_zhongwei_product;// 中位产品
	private TextView tv_feedback;// feedback文本
	/**
	 * Both sizes are in pixels and stay 0 until onCreate fills them, so initViews must not run
	 * before that.
	 */
	private int screenWidth;
	private int screenHeight;
	private DisplayMetrics dm = new DisplayMetrics();
	private TextView tv_yourfeedback_count;
	private TextView tv_contect_way;
	private TextView tv_contect_way_count;

	private EditText ET_yourfeedback_words, ET_contect_way_words;
	private ImageButton imgbtn_submit_feedback;// 反馈按钮
	
	private RelativeLayout layout_feedback_infos,layout_contect_way;

	/**
	 * 点击返回按钮
	 */
	private ImageButton btn_back;

	/**
	 * 可输入字符串最大值
	 */
	private int maxLength = 500;

	/**
	 * Cap for the contact field, used by its counter text and its trimming watcher, just as
	 * maxLength is for the feedback field.
	 */
	private int contactMaxLength = 70;

	/**
	 * Every id is found by name through getIdentifier rather than a generated R class, so renaming
	 * a layout id breaks the lookup without a compile error. Sizes are derived from the screen; on
	 * a 1080x1920 display, for example, the feedback panel is 972x768 pixels.
	 */
	private void initViews() {

		tv_yourfeedback_count = (TextView) findViewById(
				getResources().getIdentifier("tv_yourfeedback_words", "id", getPackageName()));
		btn_back = (ImageButton) findViewById(getResources()
				.getIdentifier("btn_about_english_feedback_back", "id", getPackageName()));
		imgbtn_submit_feedback = (ImageButton) findViewById(getResources()
				.getIdentifier("imgbtn_submit_feedback", "id", getPackageName()));
		layout_feedback_infos=(RelativeLayout)findViewById(getResources().getIdentifier("layout_feedback_infos", "id", getPackageName()));
		
		layout_contect_way=(RelativeLayout)findViewById(getResources().getIdentifier("layout_contect_way", "id", getPackageName()));
		
		ET_yourfeedback_words = (EditText) findViewById(getResources()
				.getIdentifier("ET_yourfeedback_words", "id", getPackageName()));
		ET_contect_way_words=(EditText) findViewById(getResources()
				.getIdentifier("ET_contect_way_words", "id", getPackageName()));
		
		tv_contect_way=(TextView)findViewById(getResources()
				.getIdentifier("tv_contect_way", "id", getPackageName()));
		tv_contect_way_count=(TextView)findViewById(getResources()
				.getIdentifier("tv_contect_way_words", "id", getPackageName()));
		
		// 黑条
		iv_blackbar = (ImageView) findViewById(getResources().getIdentifier(
				"iv_about_english_feedback_blackbar", "id", getPackageName()));
		// 中位产品
		tv_zhongwei_product = (TextView) findViewById(getResources()
				.getIdentifier("tv_about_english_feedback_product", "id", getPackageName()));
		// feedback文本
		tv_feedback = (TextView) findViewById(getResources().getIdentifier(
				"tv_yourfeedback", "id", getPackageName()));
		relayout_feedback = (RelativeLayout) findViewById(getResources().getIdentifier(
				"relayout_feedblack", "id", getPackageName()));

		FLayout_feedback = (FrameLayout) findViewById(getResources()
				.getIdentifier("FLayout_feedback", "id", getPackageName()));

		imgbtn_submit_feedback.setOnClickListener(this);

		// layout_feedback_infos

		LayoutParams params_layout_feedback_infos = new LayoutParams(
				(int) (screenWidth * 0.9),(int) (screenHeight * 0.4));
		
		// The feedback panel takes 5% to 45% of the screen height and the contact panel starts at
		// 50%, leaving a gap of 5% between them.
		params_layout_feedback_infos.topMargin = (int) (screenHeight * 0.05);
		params_layout_feedback_infos.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout_feedback_infos.setLayoutParams(params_layout_feedback_infos);
		
		LayoutParams params_layout_contect_way = new LayoutParams(
				(int) (screenWidth * 0.9),(int) (screenHeight * 0.2));
		params_layout_contect_way.topMargin = (int) (screenHeight * 0.5);
		params_layout_contect_way.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout_contect_way.setLayoutParams(params_layout_contect_way);
		
		// Your Feedback
		LayoutParams params_feedback = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins here are relative to the enclosing panel, so the label sits 2% of screen height
		// below that panel's top.
		params_feedback.topMargin = (int) (screenHeight * 0.02);
		params_feedback.leftMargin = (int) (screenWidth * 0.03);
		tv_feedback.setLayoutParams(params_feedback);
		

		// (0/500)
		LayoutParams params_yourfeedback_count = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_yourfeedback_count.topMargin = (int) (screenHeight * 0.02);
		// The counter starts at 70% of the screen width, level with the label, to hold text such
		// as "(0/500)".
		params_yourfeedback_count.leftMargin = (int) (screenWidth * 0.7);
		tv_yourfeedback_count.setLayoutParams(params_yourfeedback_count);
		tv_yourfeedback_count.setText("(0/" + maxLength + ")");

		// 编写反馈框
		LayoutParams params_feedback_edittext = new LayoutParams(
				(int) (screenWidth * 0.85), (int) (screenHeight * 0.28));
		// The text box starts at 8% of the screen height, below the label and counter rows, and
		// its height of 28% ends inside the panel's 40%.
		params_feedback_edittext.topMargin = (int) (screenHeight * 0.08);
		params_feedback_edittext
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ET_yourfeedback_words.setLayoutParams(params_feedback_edittext);

		// tv_contect_way
		
		LayoutParams params_contect_way = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_contect_way.topMargin = (int) (screenHeight * 0.02);
		params_contect_way.leftMargin = (int) (screenWidth * 0.03);
		tv_contect_way.setLayoutParams(params_contect_way);
		
		
		LayoutParams params_contect_way_count = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_contect_way_count.topMargin = (int) (screenHeight * 0.02);
		params_contect_way_count.leftMargin = (int) (screenWidth * 0.7);
		tv_contect_way_count.setLayoutParams(params_contect_way_count);
		tv_contect_way_count.setText("(0/" + contactMaxLength + ")");
		
		LayoutParams params_contect_way_words = new LayoutParams(
				(int) (screenWidth * 0.85), (int) (screenHeight * 0.1));
		// Same 8% offset as the feedback box; at a height of 10% it ends at 18%, inside the
		// contact panel's 20%.
		params_contect_way_words.topMargin = (int) (screenHeight * 0.08);
		params_contect_way_words
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ET_contect_way_words.setLayoutParams(params_contect_way_words);
		ET_contect_way_words.setHint(getString(getResources().getIdentifier("ContectWay", "string", getPackageName())));
		ET_contect_way_words.setHintTextColor(Color.rgb(240, 240,240));

		// imgbtn_submit_feedback
		LayoutParams params_imgbtn_submit_feedback = new LayoutParams(
				(int) (screenWidth * 0.85), (int) (screenHeight * 0.06));
		// Placed at 75% of the height, below the contact panel, which ends at 70%.
		params_imgbtn_submit_feedback.topMargin = (int) (screenHeight * 0.75);
		params_imgbtn_submit_feedback
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgbtn_submit_feedback
				.setLayoutParams(params_imgbtn_submit_feedback);
		imgbtn_submit_feedback.setOnClickListener(this);

		// relayout_feedblack
		LayoutParams parasm_layout_feedblack = new LayoutParams(screenWidth,
				(int) (screenHeight * 0.94));

		// The main body fills the 94% below a 6% top strip; the title strip itself, set next, is
		// 7% tall, so the two overlap by 1%.
		parasm_layout_feedblack.topMargin = (int) (screenHeight * 0.06);
		parasm_layout_feedblack.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relayout_feedback.setLayoutParams(parasm_layout_feedblack);

		// FLayout_feedback

		LayoutParams params_feedback_layout = new LayoutParams(screenWidth,
				(int) (screenHeight * 0.07));
		params_feedback_layout.topMargin = 0;
		params_feedback_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		FLayout_feedback.setLayoutParams(params_feedback_layout);
		// 黑条

		LayoutParams params = new LayoutParams(screenWidth,
				(int) (screenWidth * 0.1525));
		params.topMargin = 0;

		// The bar's height follows the width, not the height: 1080 * 0.1525 gives 164 pixels after
		// truncation.
		iv_blackbar.setLayoutParams(params);

		// 左上角返回键

		LayoutParams params_btn_back = new LayoutParams(
				(int) (screenWidth * 0.2), (int) ((screenWidth * 0.2) / 2.84782609));
		// The back button is a fifth of the width wide, with its height derived from that width:
		// at 1080 it is 216 wide and 216 / 2.84782609, truncated to 75, tall, with a left margin
		// of 13.
		params_btn_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params_btn_back.addRule(RelativeLayout.CENTER_VERTICAL);
		params_btn_back.leftMargin = (int) (screenWidth * 0.012361111111111111);
		btn_back.setLayoutParams(params_btn_back);
		btn_back.setOnClickListener(this);

		// 中位英文配置名称
		LayoutParams params_tv_zhongwei_product = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_tv_zhongwei_product.topMargin = (int) (screenHeight * 0.007);
		params_tv_zhongwei_product.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_tv_zhongwei_product.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_zhongwei_product.setLayoutParams(params_tv_zhongwei_product);

		
		
		// Afterwards the text watchers keep the counters in step with each edit and hold each
		// field to its cap.
		ET_contect_way_words.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Holds the current text so that afterTextChanged can test its length; it is the
				// sequence passed in, not a copy.
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 还可以输入的字符串长度

				int number = contactMaxLength - s.length();

				// 更新字符串长度

				tv_contect_way_count.setText("(" + s.length() + "/"
						+ contactMaxLength + ")");

				// The cursor position is read after the edit, so selectionEnd marks where the
				// inserted text ends.
				selectionStart = ET_contect_way_words.getSelectionStart();
				selectionEnd = ET_contect_way_words.getSelectionEnd();
				// Trimming runs only when the text is over the cap; edits at or under 70 only
				// update the counter.
				if (temp.length() > contactMaxLength) {
					System.out.println("selectionStart：" + selectionStart);

					if (ET_contect_way_words.getText().toString().length() <= contactMaxLength) {
						
						// This branch removes the range from one before the cursor start up to the
						// cursor end, writes the text back, and puts the cursor at the old start.
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;

						ET_contect_way_words.setText(s);
						ET_contect_way_words.setSelection(tempSelection);
					} else {
						 
						// Input over the limit is cut back: the characters over 70 just before the
						// cursor (those typed or pasted) go, and the cursor is put where they began.
						// For example, pasting 5 characters onto 68 gives 73, and deleting 70..73
						// leaves 70; typing at index 10 of a full field deletes 10..11. The setText
						// call fires this watcher again, but by then the length is 70 or less.
						int tempSelection = selectionEnd - (s.length() - contactMaxLength);
						s.delete(tempSelection, selectionEnd);
						
						ET_contect_way_words.setText(s);
						ET_contect_way_words.setSelection(tempSelection);
					}

				}

			}
		});
		// Works like the contact watcher above, with maxLength of 500 as the cap for the main
		// message.
		ET_yourfeedback_words.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;

			}

			public void afterTextChanged(Editable s) {
				// 还可以输入的字符串长度

				int number = maxLength - s.length();

				// 更新字符串长度

				tv_yourfeedback_count.setText("(" + s.length() + "/"
						+ maxLength + ")");

				selectionStart = ET_yourfeedback_words.getSelectionStart();
				selectionEnd = ET_yourfeedback_words.getSelectionEnd();
				// Text of 500 characters or fewer leaves the field unchanged apart from the
				// counter.
				if (temp.length() > maxLength) {

					if (ET_yourfeedback_words.getText().length() <= maxLength) {
						
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;

						ET_yourfeedback_words.setText(s);
						ET_yourfeedback_words.setSelection(tempSelection);
					} else {

						// The overflow, s.length() minus 500, is taken off just before the cursor;
						// pasting 30 characters onto 490 at the end gives 520, so characters 500
						// to 519 are deleted and the cursor goes to 500.
						int tempSelection = selectionEnd - (s.length() - maxLength);
						s.delete(tempSelection, selectionEnd);
						
						ET_yourfeedback_words.setText(s);
						ET_yourfeedback_words.setSelection(tempSelection);
					}

				}

			}
		});

	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is available.
	 */
	public boolean isNetworkAvailable(Context con) {
		if (con != null) {
			ConnectivityManager manager = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();

			if (networkinfo != null) {
				return networkinfo.isAvailable();
			}
		}

		return false;
	}

	/**
	 * Gives true only when the focused view is an EditText and the touch lies outside it. Any
	 * other view, or none at all, gives false, so the keyboard stays as it is.
	 */
	public boolean isTouchOutsideEditText(View v, MotionEvent e) {
		if (v == null)
			return false;
		if (v instanceof EditText) {
			// Compares window coordinates with the event's x and y, which works because the event
			// reaches the activity before any child has offset it.
			int[] pos = { 0, 0 };
			v.getLocationInWindow(pos);
			int left = pos[0];
			int top = pos[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a touch exactly on an edge counts as outside; for a box
			// from 100 to 400 across, x of 100 hides the keyboard.
			return !(e.getX() > left && e.getX() < right && e.getY() > top && e
					.getY() < bottom);
		}
		return false;
	}

	/**
	 * Looks up the Wi-Fi network by type; returns false for a null context or when the device
	 * reports no Wi-Fi network info.
	 */
	public boolean isWifiAvailable(Context con) {
		if (con != null) {
			ConnectivityManager manager = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (networkinfo != null) {
				return networkinfo.isAvailable();
			}
		}

		return false;
	}

	public boolean isMobileNetworkAvailable(Context con) {
		if (con != null) {
			ConnectivityManager manager = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (networkinfo != null) {
				return networkinfo.isAvailable();
			}
		}

		return false;
	}

	/**
	 * Hides the soft keyboard when a press starts outside the focused text field, which saves the
	 * user closing it by hand.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only the initial press checks the focus and may hide the keyboard; it then goes through
		// the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				InputMethodManager im = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				if (im != null) {
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}

			return super.dispatchTouchEvent(ev);
		}

		// Moves and releases are offered to the window's views first and reach onTouchEvent only
		// if none consumes them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}

		return onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Resource ids are looked up again on each click and compared with the clicked view's id.
		if (getResources().getIdentifier("btn_about_english_feedback_back", "id", getPackageName()) == v.getId() ) {// 返回
			startActivity(new Intent(FeedBackActivity.this,InformationActivity.class));
			finish();
			overridePendingTransition(ResourceHelper.getInstance(getApplicationContext()).getAnimId("in_from_right"),
					ResourceHelper.getInstance(getApplicationContext()).getAnimId("out_to_left"));
		} else if (getResources().getIdentifier("imgbtn_submit_feedback", "id", getPackageName()) == v.getId()) {
			// Submission needs at least one character of feedback; the contact field may be empty.
			if (ET_yourfeedback_words.getText().length() > 0) {

				if (isNetworkAvailable(this)) {
					// If the active network is neither Wi-Fi nor mobile, neither branch runs and
					// the click shows nothing.
					if (isWifiAvailable(this) || isMobileNetworkAvailable(this)) {

						FeedbackTask task = new FeedbackTask(
								getApplicationContext(),
								ET_yourfeedback_words, ET_contect_way_words,
								this);
						task.execute();

					}
				} else {
					// Builds a custom centred toast from an inflated layout, with white text
					// saying that a network is needed.
					Toast toast = new Toast(this);
					/* 获取LayoutInflater实例 */
					LayoutInflater inflater = LayoutInflater.from(this);
					View layout = inflater.inflate(
							getResources().getIdentifier("toast_layout", "layout", getPackageName()), null);

					TextView toast_text_information = (TextView) layout
							.findViewById(getResources().getIdentifier(
									"showToastInformation", "id", getPackageName()));

					toast_text_information.setText(getString(getResources()
							.getIdentifier("please_connect_network", "string", getPackageName())));
					toast_text_information.setTextColor(Color.WHITE);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setView(layout);
					toast.show();
				}
			} else {
				// Same custom toast, this time asking the user to write feedback first.
				Toast toast = new Toast(this);
				/* 获取LayoutInflater实例 */
				LayoutInflater inflater = LayoutInflater.from(this);
				View layout = inflater.inflate(
						getResources().getIdentifier("toast_layout", "layout", getPackageName()), null);

				TextView toast_text_information = (TextView) layout
						.findViewById(getResources().getIdentifier(
								"showToastInformation", "id", getPackageName()));

				toast_text_information.setText(getString(getResources()
						.getIdentifier("please_write_feedback", "string", getPackageName())));
				toast_text_information.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(layout);
				toast.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(getResources().getIdentifier("activity_feedback", "layout", getPackageName()));

		// The metrics were filled before the layout was set, and they are stored here so that
		// initViews, called last, can use them.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Keeps the keyboard hidden when the screen opens, even though it has text fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first Back press event, so holding the key, whose repeats carry a
		// nonzero count, does not start InformationActivity again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 响应按下事件
			
			startActivity(new Intent(FeedBackActivity.this,InformationActivity.class));
			// The transition is overridden after finish so that the in and out animations apply to
			// this switch.
			finish();
			overridePendingTransition(ResourceHelper.getInstance(getApplicationContext()).getAnimId("in_from_right"),
					ResourceHelper.getInstance(getApplicationContext()).getAnimId("out_to_left"));

			return true;// 拦截消息
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
