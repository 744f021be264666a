package com.rallarex.idverification.hz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.MapListAdapter;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/hz/activity/InformationActivity")
public class InformationActivity extends Activity {

	/**
	 * One map per row, in itemNames order, each holding only the "list_Name" key; built once in
	 * initViews and handed to MapListAdapter.
	 */
	private List<Map<String, Object>> itemList;
	private String[] itemNames;
	private ImageView logoView;
	private ImageView backButton;
	private ImageView appIconView;
	private TextView versionText;
	private TextView copyrightText;
	private RelativeLayout backgroundLayout;
	private RelativeLayout titleLayout;
	private ListView listView;
	private LayoutParams layoutParams;
	/**
	 * Set by updateScreenSize and read by initViews for the title bar and the adapter, so
	 * updateScreenSize must run first or both stay 0.
	 */
	public int screenWidth;
	public int screenHeight;

	/**
	 * Static, so every instance of this screen shares one object; onCreate creates it only while
	 * it is still null.
	 */
	public static Tencent tencent;

	/**
	 * Wraps each string in its own one-entry map and keeps the order, e.g. {"a","b"} gives
	 * [{list_Name=a}, {list_Name=b}]. An empty array gives an empty list, and a null array throws
	 * at items.length.
	 */
	private  List<Map<String, Object>> createItemList(String[] items) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < items.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("list_Name", items[i]);

			list.add(map);
		}
		return list;
	}

	/**
	 * Make the view and lay the controls out
	 */
	private void initViews() {



		// Each lookup resolves a view id from its name. An unknown name gives id 0, so
		// findViewById finds nothing and the first setLayoutParams call below fails.
		logoView=(ImageView) findViewById(this.getResources().getIdentifier("infoword_info","id", this.getApplication().getPackageName()));
		// The view in the layout must really be an ImageButton, otherwise this cast throws even
		// though the field is typed ImageView.
		backButton =(ImageButton)findViewById(this.getResources().getIdentifier("back_info","id", this.getApplication().getPackageName()));
		appIconView =(ImageView)findViewById(this.getResources().getIdentifier("app_icon","id", this.getApplication().getPackageName()));
		versionText=(TextView)findViewById(this.getResources().getIdentifier("app_version","id", this.getApplication().getPackageName()));
		copyrightText=(TextView)findViewById(this.getResources().getIdentifier("copyright","id", this.getApplication().getPackageName()));

		backgroundLayout =(RelativeLayout)findViewById(this.getResources().getIdentifier("infow_background","id", this.getApplication().getPackageName()));
		listView=(ListView)findViewById(this.getResources().getIdentifier("listView","id", this.getApplication().getPackageName()));
		titleLayout=(RelativeLayout)findViewById(this.getResources().getIdentifier("title_RelativeLayout","id", this.getApplication().getPackageName()));



		// These metrics size everything below except the title bar, which uses
		// screenWidth/screenHeight. On API 17+ the two can differ because getRealSize includes
		// system bars.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;



		// Title bar is full width and 7% of screen height, e.g. 1920 px tall gives 134 px.
		layoutParams = new LayoutParams(this.screenWidth, (int)(this.screenHeight*0.07));
		this.titleLayout.setLayoutParams(layoutParams);

		// Logo width is a fixed share of the width, and its height keeps the aspect ratio. On a
		// 1080 px wide screen it is 233 px wide and (int)(233*0.2411575) = 56 px tall.
		int logoWidth = (int)(displayWidth*0.21597);
		layoutParams = new LayoutParams( logoWidth, (int)(logoWidth*0.2411575));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.logoView.setLayoutParams(layoutParams);

		// Back button is 20% of the width with height width/2.84782609. At 1080 px that is 216 by
		// 75 px, with a 13 px left margin.
		layoutParams = new LayoutParams( (int)(displayWidth*0.2), (int)(displayWidth*0.2/2.84782609));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin =  (int)(displayWidth*0.012361111111111111);
		this.backButton.setLayoutParams(layoutParams);



		// App icon is a square of 20% of the width, centred, 5% of the height below the header.
		layoutParams = new LayoutParams( (int) (displayWidth*0.2),(int) (displayWidth*0.2));
		layoutParams.topMargin=(int) (displayHeight*0.05);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// BELOW needs the id resolved at runtime, the same way the views were found.
		layoutParams.addRule(RelativeLayout.BELOW, this.getResources().getIdentifier("title_RelativeLayout","id", this.getApplication().getPackageName()));

		appIconView.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW, this.getResources().getIdentifier("app_icon","id", this.getApplication().getPackageName()));

		versionText.setLayoutParams(layoutParams);

		// Shows the localized version prefix followed by versionName. If getVersionName returns
		// null, the concatenation shows the word "null".
		versionText.setText(getString(ResourceHelper.getInstance(getApplicationContext()).getStringResId("version")) + getVersionName(getApplicationContext()));

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = (int) (displayHeight*0.1);

		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW, this.getResources().getIdentifier("app_version","id", this.getApplication().getPackageName()));
		listView.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = (int) (displayHeight*0.15);

		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW, this.getResources().getIdentifier("listView","id", this.getApplication().getPackageName()));
		copyrightText.setLayoutParams(layoutParams);


		// itemNames must already be filled, which onCreate does before calling initViews.
		itemList = createItemList(itemNames);
		listView.setAdapter(new MapListAdapter(this, itemList, this.screenWidth,
				this.screenHeight));

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			                        long id) {
				// The position is the index into itemNames, so rows 0 to 3 match the four labels
				// set in onCreate.
				if (position == 0) {
					try {
						// ACTION_DIAL only opens the dialer and places no call. If no app handles
						// the intent, startActivity throws, and the catch shows a toast instead.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(""));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "请确认是否有拨打电话功能", Toast.LENGTH_LONG).show();
					}
				} else if (position == 1) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(""));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "请确认是否有拨打电话功能", Toast.LENGTH_LONG).show();
					}
				} else if (position == 2) {
					try {
						// ACTION_SENDTO with subject and body extras. If no app can take it, the
						// catch shows the "No_Email" string, passed as a resource id to
						// Toast.makeText.
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri
								.parse(""));
						intent.putExtra(Intent.EXTRA_SUBJECT, "");
						intent.putExtra(Intent.EXTRA_TEXT, "");
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(
								InformationActivity.this,
								getResources()
										.getIdentifier(
												"No_Email",
												"string", InformationActivity.this.getApplication().getPackageName()),
								Toast.LENGTH_SHORT).show();
					}
				}
				// A separate if, not an else-if; it still runs for only one row because position
				// holds a single value.
				if (position == 3) {
					Intent intent = new Intent(InformationActivity.this, FeedBackActivity.class);
					startActivity(intent);
					overridePendingTransition(getResources().getIdentifier("slide_in_right", "anim", InformationActivity.this.getApplication().getPackageName()),
							getResources().getIdentifier("slide_out_left", "anim", InformationActivity.this.getApplication().getPackageName()));
					// Finishing after the transition removes this screen from the back stack, so
					// leaving feedback does not return here.
					InformationActivity.this.finish();
				}
			}
		});

		/*返回按钮事件跳转到相应界面*/
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts the main screen again instead of popping the stack. The "fromFlag" extra
				// tells it which screen it came from.
				Intent intent = new Intent(InformationActivity.this, RallarexMainActivity.class);
				intent.putExtra("fromFlag","InformationActivity");
				startActivity(intent);
				InformationActivity.this.finish();
				overridePendingTransition(ResourceHelper.getInstance(getApplicationContext()).getAnimId("in_from_right"), ResourceHelper.getInstance(getApplicationContext()).getAnimId("out_to_left"));
			}
		});

		layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams.topMargin = (int) (displayWidth * 0.04236111111111111);
		layoutParams.rightMargin = (int) (displayWidth * 0.04236111111111111);
	}

	/**
	 * Reads versionName for the context's own package. On NameNotFoundException it prints the
	 * trace and returns null.
	 */
	public String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Update the width and height of the screen
	 *
	 * @param context
	 * */
	@SuppressLint("NewApi")
	public  void updateScreenSize(Context context) {

		// Uses one of three paths. API 17+ uses getRealSize, which includes system bars. API 13–16
		// uses getSize, which excludes them. Older versions use the deprecated getWidth/getHeight.
		// The NewApi suppression is covered by these version checks.
		WindowManager w = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));

		Display d = w.getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

			Point p = new Point();

			int width, height;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				d.getRealSize(p);

				width = p.x;

				height = p.y;

			}else {

				d.getSize(p);

				width = p.x;

				height = p.y;
			}
			this.screenWidth = width;
			this.screenHeight = height;

		}else {
			this.screenWidth = d.getWidth();
			this.screenHeight = d.getHeight();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView. The orientation is locked to
		// portrait so that sizes computed once stay valid.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(this.getResources().getIdentifier("activity_information","layout", this.getApplication().getPackageName()));
		// Exactly four entries, matching the four positions the list click handler handles; only
		// the last is read from the "feedback" string.
		itemNames = new String[] {"",
				"",
				"",
				this.getResources()
						.getString(
								this.getResources().getIdentifier("feedback",
										"string", this.getApplication().getPackageName())) };

		// Order matters: the screen size must be known before initViews lays out the views.
		updateScreenSize(this);
		initViews();
		//如果当前没有创建Tencent对象, 就创建tencent对象.
		if(tencent == null){
			tencent = Tencent.createInstance("222222", this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) is handled. It navigates like the back button and
		// returns true so the default back handling does not also run. Held-key repeats go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

		Intent intent = new Intent(InformationActivity.this, RallarexMainActivity.class);
				intent.putExtra("fromFlag","InformationActivity");
				startActivity(intent);
				InformationActivity.this.finish();
				overridePendingTransition(ResourceHelper.getInstance(getApplicationContext()).getAnimId("in_from_right"), ResourceHelper.getInstance(getApplicationContext()).getAnimId("out_to_left"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
