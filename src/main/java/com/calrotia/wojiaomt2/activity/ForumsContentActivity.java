/*
 * Shows one forum thread, passed in through the launching intent's extras, together with two
 * comment lists, "hot" and "new", that are loaded from a server one page at a time. Loads run on
 * plain background threads. Each one writes a list field and then posts a message to the handler,
 * which builds the adapter, sizes the list and attaches the row-tap popup on the main thread. The
 * popup's reply, report and up buttons act on the comment last tapped, whose id, name and count
 * are kept in fields. A receiver reloads both lists after a comment is posted, and dragging the
 * scroll view fetches the next page once the bottom is reached. Likes and reports go out as GET
 * requests and are remembered on the device through a cache entry and empty marker files.
 */
package com.calrotia.wojiaomt2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calrotia.wojiaomt2.adapter.CommentForumsAdapter;
import com.calrotia.wojiaomt2.dialog.MyCustomDialog;
import com.calrotia.wojiaomt2.model.ListForumsModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.ACache;
import com.calrotia.wojiaomt2.utils.MD5;
import com.calrotia.wojiaomt2.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the extras sid, ucode, username, userhead, releasetime, content, release, releasefull,
 * width, height, cmt and up; releasetime, cmt and up must hold integer text because they are
 * parsed as numbers.
 */
public class ForumsContentActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	// 个人上传头像
	private ImageView imgUserHead;

	private ImageView imgRelease;

	private ImageView imgDigg;

	// 用户名称
	private TextView tvUserName;

	// 发布时间
	private TextView tvReleaseTime;

	// 内容
	private TextView tvContent;

	// 统计评论数
	private TextView tvCmt;
	private TextView tvUp;

	private LinearLayout btnComment;
	private LinearLayout btnReport;
	private LinearLayout btnUp;

	private EditText tvToComment;
	private Button btnLike;

	private ActionBar actionBar;

	private Button btnHotComment;
	private Button btnNewComment;
	private ListView hotListView;
	private ListView newListView;

	// 记录列表
	private List<ListForumsModel> listHot;
	/**
	 * Each first-page load replaces these lists wholesale from a worker thread; later pages are
	 * only appended, on the main thread.
	 */
	private List<ListForumsModel> listNew;

	// 标识列表是否加载完毕
	private boolean loadFinish = true;

	private LayoutInflater inflater;
	/**
	 * One loading footer view shared by both lists; it is attached to a list while a further page
	 * loads and removed when that page arrives.
	 */
	private View footer;

	private CommentForumsAdapter adapterHot;
	private CommentForumsAdapter adapterNew;

	private Bundle bundle;

	/**
	 * Thread id from the "sid" extra; it keys every comment fetch, the like cache entry and the
	 * thread's report marker.
	 */
	private String sId;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ACache mCache;

	/**
	 * Loading dialog shown at the end of onCreate and dismissed once the first hot page has been
	 * handled.
	 */
	private MyCustomDialog mDialog;

	private File fileThread;
	/**
	 * Directories under the cache path that hold empty marker files; a file's existence records
	 * that a thread or comment was already reported or upped on this device.
	 */
	private File fileComment;

	private PopupWindow mPopupWindow;
	private View popupWindow;
	private Button btnpop1;
	private Button btnpop2;
	private Button btnpop3;

	/**
	 * Set from the row last tapped in either list; the popup buttons read these fields, so they
	 * act on whichever row opened the popup.
	 */
	private String commentId;
	private String commentName;
	/**
	 * Either "hot" or "new", switched by the two tab buttons; it decides which list's paging the
	 * scroll listener advances.
	 */
	private String commentType = "hot";

	/**
	 * Taken from the "ucode" extra and appended to every server request.
	 */
	private String ucode;

	private boolean networkState;

	private ScrollView mScrollView;

	// 热门评论和最新评论的当前页码
	private int curHotPage = 1;
	/**
	 * Page numbers last requested for each list; raised before a next-page fetch and reset to 1
	 * after a comment is posted.
	 */
	private int curNewPage = 1;
	// 标识当前列表是否还有下一页
	private int nextHotPage = 0;
	/**
	 * Copied from getNextPage of the loaded models; the scroll listener only fetches another page
	 * when this equals 1, so the initial 0 blocks paging until a loaded page says otherwise.
	 */
	private int nextNewPage = 0;
	/**
	 * Message codes for the handler: first hot page, first new page, and an appended page whose
	 * list type travels in the message data under "type".
	 */
	public static final int LOAD_FINISH_HOT = 0x123;
	public static final int LOAD_FINISH_NEW = 0x234;
	public static final int MORE_LOAD_FINISH = 0x345;

	/**
	 * Up-count view inside the tapped row; the popup's up button writes to it directly, so the
	 * change shows without a reload.
	 */
	private TextView adapterTextView;

	/**
	 * Up count text of the tapped comment, parsed as an integer when the up button adds one to it.
	 */
	private String alreadyDigg;
	
	/**
	 * Created on the main thread, so all view work for the loaders happens here and not on the
	 * worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == LOAD_FINISH_HOT) {
				adapterHot = new CommentForumsAdapter(ForumsContentActivity.this,
						listHot);
				// Adding a footer before setAdapter makes the ListView wrap the adapter, so
				// footers can still be added later for paging; removing it right away leaves no
				// footer visible.
				hotListView.addFooterView(footer);
				hotListView.setAdapter(adapterHot);
				hotListView.removeFooterView(footer);
				// The lists sit inside a ScrollView, so each one gets a fixed height computed from
				// its rows after every data change.
				MyUtils.setListViewHeightBasedOnChildren(hotListView);
				if (listHot != null && listHot.size() > 0) {
					// For a fresh load, the hot list's paging state comes from the first row of
					// the first page.
					nextHotPage = listHot.get(0).getNextPage();
				}
				// Only the hot branch closes the loading dialog, so the dialog stays up until the
				// hot page is handled, whichever load finishes first.
				mDialog.dismiss();

				// Each reload sets a new listener, replacing the previous one.
				hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap while the popup is open only closes it; the next tap opens it for
						// the row that was tapped.
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						} else {
							adapterTextView = (TextView) view.findViewById(R.id.tvAlreadyUp);
							
							alreadyDigg = listHot.get(position).getTvUp();
							
							commentId = listHot.get(position).getId();
							commentName = listHot.get(position).getTvUserName();
							
							// The popup is half the row wide and is shifted a quarter of the row
							// to the right and half the row's height up. For example, a 600 by 120
							// row gives a popup 300 wide at x offset 150, with its top 60 pixels
							// above the row's bottom edge.
							mPopupWindow.setWidth(view.getWidth() / 2);
							mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
							mPopupWindow.showAsDropDown(view, view.getWidth()/4, -view.getHeight()/2);
						}
					}
				});
			} else if (msg.what == LOAD_FINISH_NEW) {
				// Same steps as the hot branch but for the new list, and the loading dialog is
				// left alone.
				adapterNew = new CommentForumsAdapter(ForumsContentActivity.this,
						listNew);
				newListView.addFooterView(footer);
				newListView.setAdapter(adapterNew);
				newListView.removeFooterView(footer);
				MyUtils.setListViewHeightBasedOnChildren(newListView);
				if (listNew != null && listNew.size() > 0) {
					nextNewPage = listNew.get(0).getNextPage();
				}

				newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						} else {
							adapterTextView = (TextView) view.findViewById(R.id.tvAlreadyUp);
							
							alreadyDigg = listNew.get(position).getTvUp();
							
							commentId = listNew.get(position).getId();
							commentName = listNew.get(position).getTvUserName();
							
							mPopupWindow.setWidth(view.getWidth() / 2);
							mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
							mPopupWindow.showAsDropDown(view, view.getWidth()/4, -view.getHeight()/2);
						}
					}
				});
			} else if (msg.what == MORE_LOAD_FINISH) {
				// The branch follows the "type" the loader put in the message data, not the
				// current tab, so a page lands in the list it was fetched for even if the tab
				// changed meanwhile.
				if ("hot".equals(msg.getData().getString("type"))) {
					listHot.addAll((List<ListForumsModel>) msg.obj);
					// Appended pages take their paging state from the last row, which belongs to
					// the page just added.
					nextHotPage = listHot.get(listHot.size()-1).getNextPage();
					adapterHot.notifyDataSetChanged();
					// The scroll listener attached the footer before fetching; the count check
					// skips removal when no footer is attached.
					if (hotListView.getFooterViewsCount() > 0) {
						hotListView.removeFooterView(footer);
					}
					MyUtils.setListViewHeightBasedOnChildren(hotListView);
					// Re-opens paging for both lists, because a single flag guards both.
					loadFinish = true;
				} else {
					listNew.addAll((List<ListForumsModel>) msg.obj);
					nextNewPage = listNew.get(listNew.size()-1).getNextPage();
					adapterNew.notifyDataSetChanged();
					if (newListView.getFooterViewsCount() > 0) {
						newListView.removeFooterView(footer);
					}
					MyUtils.setListViewHeightBasedOnChildren(newListView);
					loadFinish = true;
				}
			}
		}
	};

	/**
	 * Handles two app broadcasts: one opens a comment image full-screen, the other is sent after a
	 * comment has been posted.
	 */
	private BroadcastReceiver mmReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("commentimgdisplay".equals(intent.getAction())) {
				String temp = intent.getStringExtra("imgpath");
				// Relative upload paths get the server host prefixed; any other value is used as a
				// full address.
				if (temp.startsWith("/uploads/")) {
					temp = "http://app.example" + temp;
				}
				Intent ddc = new Intent(ForumsContentActivity.this,
						DisplayImgActivity.class);
				ddc.putExtra("imgwidth", intent.getStringExtra("width"));
				ddc.putExtra("imgheight", intent.getStringExtra("height"));
				ddc.putExtra("fullpath", temp);
				ForumsContentActivity.this.startActivity(ddc);
				ForumsContentActivity.this.overridePendingTransition(0, 0);
			}else if("updatecomment".equals(intent.getAction())){
				// After a new comment, both lists restart from page 1. The comment count stored in
				// the extras bundle is raised by one, so later posts keep counting from the new
				// value; for example, "5" becomes "6".
				curHotPage = 1;
				curNewPage = 1;
				getDataHot(1);
				getDataNew(1);
				bundle.putString("cmt", String.valueOf(Integer.parseInt(bundle.getString("cmt"))+1));
				tvCmt.setText("评论["+bundle.getString("cmt")+"]");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forumscontent);

		// The extras bundle remains the source of the thread's fields and counts for the life of
		// the activity.
		bundle = this.getIntent().getExtras();

		sId = bundle.getString("sid");

		ucode = bundle.getString("ucode");

		networkState = MyUtils.isNetworkAvailable(this);

		IntentFilter iff = new IntentFilter();
		iff.addAction("commentimgdisplay");
		iff.addAction("updatecomment");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver(mmReceiver, iff);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_dest_bg));
		setTitle("讨论区");

		// Shared by the avatar and the attached image: cached on disk, drawn with rounded corners
		// of radius 8, and replaced by a fallback drawable when loading fails.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(8)) // 圆角显示
				.showImageOnFail(R.drawable.picfail).build();

		mDialog = new MyCustomDialog(ForumsContentActivity.this,
				R.style.CustomDialog2);

		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.footer, null);

		imgUserHead = (ImageView) findViewById(R.id.imgUserHead);
		imgRelease = (ImageView) findViewById(R.id.imgRelease);
		imgDigg = (ImageView) findViewById(R.id.imgDigg);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvReleaseTime = (TextView) findViewById(R.id.tvReleaseTime);
		tvContent = (TextView) findViewById(R.id.tvContent);

		tvCmt = (TextView) findViewById(R.id.tvCmt);
		tvUp = (TextView) findViewById(R.id.tvUp);

		btnComment = (LinearLayout) findViewById(R.id.btnComment);
		btnReport = (LinearLayout) findViewById(R.id.btnReport);
		btnUp = (LinearLayout) findViewById(R.id.btnUp);

		tvToComment = (EditText) findViewById(R.id.tvToComment);

		btnLike = (Button) findViewById(R.id.btnLike);

		btnHotComment = (Button) findViewById(R.id.btnHotComment);
		btnNewComment = (Button) findViewById(R.id.btnNewComment);
		hotListView = (ListView) findViewById(R.id.hotListView);
		newListView = (ListView) findViewById(R.id.newListView);

		mScrollView = (ScrollView) findViewById(R.id.mScrollView);

		imageLoader.displayImage(bundle.getString("userhead"), imgUserHead,
				options, animateFirstListener);
		tvUserName.setText(bundle.getString("username"));
		// Age in whole minutes: the current time in epoch seconds minus the release time in
		// seconds, divided by 60. For example, 1,000,600 minus 1,000,000 gives 10.
		int time = (int) ((System.currentTimeMillis() / 1000 - Long
				.parseLong(bundle.getString("releasetime"))) / 60);
		tvReleaseTime.setText(MyUtils.getTime(time));
		tvContent.setText(bundle.getString("content"));
		String str = bundle.getString("release");
		// When there is no attached image, the image view is hidden rather than left empty.
		if (str != null && !"".equals(str)) {
			imageLoader.displayImage(str, imgRelease, options,
					animateFirstListener);
		} else {
			imgRelease.setVisibility(View.GONE);
		}
		tvCmt.setText("评论[" + bundle.getString("cmt") + "]");
		tvUp.setText("顶[" + bundle.getString("up") + "]");

		mCache = ACache.get(getApplicationContext());
		// 判断用户是否已赞过当前帖
		if (mCache.getAsString("digg" + sId) != null) {
			// The cache entry is written only after a successful like request and expires after a
			// week; while it exists, both like buttons start disabled.
			btnUp.setEnabled(false);
			btnLike.setEnabled(false);
			imgDigg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_list_like_on));
		} else {
			btnUp.setEnabled(true);
			btnLike.setEnabled(true);
			imgDigg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.itemdigg));
		}

		popupWindow = LayoutInflater.from(this).inflate(
				R.layout.comment_popup_layout, null);

		btnpop1 = (Button) popupWindow.findViewById(R.id.btnpop1);
		btnpop2 = (Button) popupWindow.findViewById(R.id.btnpop2);
		btnpop3 = (Button) popupWindow.findViewById(R.id.btnpop3);

		// The popup is not focusable and closes on outside touches, so the page behind it keeps
		// receiving touches and scrolling.
		mPopupWindow = new PopupWindow(popupWindow);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		
		// This touch listener closes the popup while scrolling and also triggers loading the next
		// page.
		mScrollView.setOnTouchListener(new TouchListenerImpl());
		
		btnpop1.setOnClickListener(this);
		btnpop2.setOnClickListener(this);
		btnpop3.setOnClickListener(this);
		btnNewComment.setOnClickListener(this);
		btnHotComment.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		tvToComment.setOnClickListener(this);
		imgRelease.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		btnUp.setOnClickListener(this);

		// Shown before the loads start and dismissed in the hot branch of the handler.
		mDialog.show();

		// Both marker directories are created if absent, before any report or up can write into
		// them.
		fileThread = new File(MyConfig.cachePath + File.separator
				+ MD5.getMD5("forums") + File.separator
				+ MD5.getMD5("thread"));
		fileComment = new File(MyConfig.cachePath + File.separator
				+ MD5.getMD5("forums") + File.separator
				+ MD5.getMD5("comment"));
		if (!fileComment.exists()) {
			fileComment.mkdirs();
		}
		if (!fileThread.exists()) {
			fileThread.mkdirs();
		}

		// Both first pages load at the same time, on separate threads.
		getDataHot(curHotPage);
		getDataNew(curNewPage);
	}

	/**
	 * Fetches one page of hot comments off the main thread and stores it directly in listHot
	 * before the handler rebuilds the adapter.
	 */
	private void getDataHot(final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listHot = MyUtils.getDataByForumsComment(sId, page, "hot", ucode);
				handler.sendEmptyMessage(LOAD_FINISH_HOT);
			}
		}).start();
	}

	/**
	 * Same as getDataHot, but for the "new" list.
	 */
	private void getDataNew(final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listNew = MyUtils.getDataByForumsComment(sId, page, "new", ucode);
				handler.sendEmptyMessage(LOAD_FINISH_NEW);
			}
		}).start();
	}

	/**
	 * The Up button ends the screen with no transition animation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(0, 0);
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * A Back key press finishes the same way as the Up button; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			overridePendingTransition(0, 0);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Dispatches, by view id, every click listener registered in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLike:
		case R.id.btnUp:
			Toast.makeText(getApplicationContext(), "顶", Toast.LENGTH_SHORT)
					.show();
			// The shown count is the original extra plus one; for example, "12" shows 顶[13]. Both
			// buttons are disabled at once, so the count rises at most once per activity instance.
			tvUp.setText("顶[" + (Integer.parseInt(bundle.getString("up")) + 1)
					+ "]");
			btnUp.setEnabled(false);
			btnLike.setEnabled(false);
			imgDigg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_list_like_on));
			// Sends the thread like request; feedBackService caches the like only if the server
			// answers 200.
			feedBackService("http://app.example/taolunqu/proc/ding_thread.php?thread_id="
					+ sId + "&section=130&ucode=" + ucode + "&version=1.0");
			break;
		case R.id.tvToComment:
		case R.id.btnComment:
			Intent intent = new Intent(this, CommentForDiscussActivity.class);
			intent.putExtra("id", sId);
			// An empty parent means a top-level comment on the thread.
			intent.putExtra("parent", "");
			startActivity(intent);
			break;
		case R.id.imgRelease:
			// Uses the same host prefixing as the image broadcast in the receiver.
			String imgPath = bundle.getString("releasefull");
			if (imgPath.startsWith("/uploads/")) {
				imgPath = "http://app.example" + imgPath;
			}
			Intent intentFull = new Intent(this, DisplayImgActivity.class);
			intentFull.putExtra("fullpath", imgPath);
			intentFull.putExtra("imgwidth", bundle.getString("width"));
			intentFull.putExtra("imgheight", bundle.getString("height"));
			this.startActivity(intentFull);
			this.overridePendingTransition(0, 0);
			break;
		case R.id.btnpop1:
			Intent intentReply = new Intent(this, CommentForDiscussActivity.class);
			intentReply.putExtra("id", sId);
			// A reply carries the tapped comment's id as its parent, along with that comment
			// author's name.
			intentReply.putExtra("parent", commentId);
			intentReply.putExtra("username", commentName);
			startActivity(intentReply);
			mPopupWindow.dismiss();
			break;
		case R.id.btnpop2:
			// The marker name is the MD5 of "report" plus the comment id, so each comment is
			// reported at most once per device.
			File fileRr = new File(fileComment, MD5.getMD5("report"
					+ commentId));
			if (fileRr.exists()) {
				Toast.makeText(getApplicationContext(), "Reported",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Report",
						Toast.LENGTH_SHORT).show();
				feedBackService("http://app.example/taolunqu/proc/report.php?comment_id="
						+ commentId + "&section=130&ucode=" + ucode + "&version=1.0");
				try {
					// The marker is created right after the request thread starts, without waiting
					// for the request's result.
					fileRr.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mPopupWindow.dismiss();
			break;
		case R.id.btnpop3:
			// Same marker scheme with an "up" prefix; the row then shows the tapped model's count
			// plus one.
			File fileUu = new File(fileComment, MD5.getMD5("up" + commentId));
			if (fileUu.exists()) {
				Toast.makeText(getApplicationContext(), "已顶", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "顶 +1", Toast.LENGTH_SHORT).show();
				feedBackService("http://app.example/taolunqu/proc/ding_comment.php?comment_id="
						+ commentId + "&section=130&ucode=" + ucode + "&version=1.0");
				adapterTextView.setText("UP["+(Integer.parseInt(alreadyDigg)+1)+"]");
				try {
					fileUu.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mPopupWindow.dismiss();
			break;
		case R.id.btnReport:
			// Thread reports use the thread directory and the thread id, so their markers never
			// collide with comment markers.
			File fileR = new File(fileThread, MD5.getMD5("report" + sId));
			if (fileR.exists()) {
				Toast.makeText(getApplicationContext(), "Reported", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Report", Toast.LENGTH_SHORT).show();
				feedBackService("http://app.example/taolunqu/proc/report.php?thread_id="
						+ sId + "&section=130&ucode=" + ucode + "&version=1.0");
				try {
					fileR.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			break;
		// The tabs only swap which list is visible and set commentType; neither list is reloaded.
		case R.id.btnHotComment:
			newListView.setVisibility(View.GONE);
			hotListView.setVisibility(View.VISIBLE);
			btnHotComment.setTextColor(getResources().getColor(R.color.black));
			btnNewComment.setTextColor(getResources().getColor(R.color.gray));
			commentType = "hot";
			mScrollView.scrollBy(0, 0);
			break;
		case R.id.btnNewComment:
			hotListView.setVisibility(View.GONE);
			newListView.setVisibility(View.VISIBLE);
			btnHotComment.setTextColor(getResources().getColor(R.color.gray));
			btnNewComment.setTextColor(getResources().getColor(R.color.black));
			commentType = "new";
			mScrollView.scrollBy(0, 0);
			break;
		}
	}

	/**
	 * Sends a GET request on a new thread with a 5 second connect timeout and ignores the response
	 * body. Only a 200 answer to a thread like has any effect, which is writing a one-week cache
	 * entry. Errors are printed and dropped.
	 */
	private void feedBackService(final String sPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(sPath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code == 200) {
						if (sPath.contains("ding_thread")) {
							// 60 × 60 × 24 × 7 = 604800 seconds, one week.
							mCache.put("digg" + sId, sId,
									60 * 60 * 24 * 7);
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static list
	 * is shared by every instance in the process, so later displays of the same URI appear without
	 * the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load yields a null bitmap, which is ignored.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		if (mmReceiver != null) {
			this.unregisterReceiver(mmReceiver);
		}
	}
	
	/**
	 * Runs on every touch of the scroll view and returns false, so the scroll view still handles
	 * the touch itself.
	 */
	private class TouchListenerImpl implements View.OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				/* 取出垂直方向的滚动距离 */
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				/* 获取ScrollView内容的实际高度 */
				int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
				 
				// The bottom is reached when the scroll offset plus the visible height equals the
				// content height; for example, with content 2000 tall and a view 800 tall, that
				// happens at offset 1200.
				if (scrollY + height == scrollViewMeasuredHeight) {
					int nextPage;
					if ("hot".equals(commentType)) {
						nextPage = nextHotPage;
					} else {
						nextPage = nextNewPage;
					}
					// Loads only when the active list's last page reported another page and no
					// other page load is running; the handler sets loadFinish back to true.
					if (nextPage == 1 && loadFinish) {
						loadFinish = false;
						if ("hot".equals(commentType)) {
							hotListView.addFooterView(footer, null, false);
							// The page counter is raised before the thread starts, and the worker
							// reads it back.
							curHotPage++;
						} else {
							newListView.addFooterView(footer, null, false);
							curNewPage++;
						}
						// The type is copied so the request and its message keep the tab that was
						// active when the load began.
						final String type = commentType;
						new Thread(new Runnable() {
							@Override
							public void run() {
								int curPage;
								if ("hot".equals(type)) {
									curPage = curHotPage;
								} else {
									curPage = curNewPage;
								}
								List<ListForumsModel> commentList = MyUtils
										.getDataByForumsComment(sId, curPage,
												type, ucode);
								// The fetched list travels in msg.obj and the type in the
								// message's data bundle, both read by the MORE_LOAD_FINISH branch.
								Message msg = handler.obtainMessage(
										MORE_LOAD_FINISH, commentList);
								msg.getData().putString("type", type);
								handler.sendMessage(msg);
							}
						}).start();
					}
				}
				break;
			}
			return false;
		}
		
	}

	/**
	 * Pause and resume are reported to the analytics agent alongside the lifecycle calls.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
