/*
 * Runs a timed picture-puzzle round inside a fragment, backed by a server that charges beans and
 * ranks results. Setup reads the intent, sizes a square StageView that holds the GameContainer,
 * and then either waits for the start button (type 0) or sends the start request at once. A
 * successful start response supplies the picture URL and log id; the loaded bitmap is cropped,
 * scaled and handed to the GameContainer, and a MyCount timer starts. Solving the puzzle posts the
 * elapsed time and shows the rank dialog, while running out of time shows a retry dialog; both
 * offer sharing and a restart that repeats the start request.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.puzzle.GameContainer;
import com.welviren.mkx.puzzle.GameContainerListener;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.MyMeiDouUI;
import com.welviren.mkx.ui.activity.PuzzleGameRankUI;
import com.welviren.mkx.ui.activity.PuzzleImgActivity;
import com.welviren.mkx.ui.view.PuzzleDialog;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.ShareSdk;
import com.welviren.mkx.util.TimeUtil;
import com.plter.lib.android.game2d.java.display.StageView;
import com.plter.lib.android.game2d.java.events.StageEvent;
import com.plter.lib.java.events.IEventListener;

import java.util.HashMap;

/**
 * 拼图
 * 
 */
public class PuzzleImgFragment extends BaseFragment implements GameContainerListener {
	private ImageView imgView = null;

	// 是否按屏幕宽放大图片
	private boolean scaleScreen = true;
	// 是否添加绘制下标
	private boolean showBadge = false;
	private PuzzleImgActivity instance;
	public int recLen = 60;
	public int recLen2 = 0;
	public int down = 0;
	private Thread thread = null;

	private TextView txtView;
	private MyCount mc;
	/**
	 * Remaining milliseconds of the running countdown, overwritten on every tick; before the first
	 * tick it equals the full duration from the intent.
	 */
	private long downTime;
	/**
	 * 0 makes the player press start; any other value starts loading immediately, and 1 adds the
	 * challenge wording to the success text.
	 */
	private int type;
	/**
	 * Full round duration; subtracting downTime from it gives the elapsed time that is reported
	 * and shared, e.g. 600000 - 545000 = 55000 ms.
	 */
	private long currentDownTime;
	private boolean isSuccess = false;
	private boolean stopFlag = true;

	public boolean isShowBadge() {
		return showBadge;
	}

	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
	}

	public boolean isScaleScreen() {
		return scaleScreen;
	}

	/**
	 * Re-reads the extras of the new intent, which also resets currentDownTime, then repeats the
	 * start-or-load choice.
	 */
	public void onNewIntent(Intent intent) {
		initIntentData(intent);
		initPuzzlePic();
	}

	public void setScaleScreen(boolean scaleScreen) {
		this.scaleScreen = scaleScreen;
	}

	@Override
	public void onRightButtonClick() {
		// The rank screen opens only while no round is running; during a round a toast is shown
		// instead.
		if (gameIsStart) {
			Toast.makeText(getActivity(), R.string.game_is_runing, Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(getActivity(), PuzzleGameRankUI.class));
		}
	}

	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.puzzle, null);
		init();

		txtView = (TextView) view.findViewById(R.id.textView2);
		// Must run before the timer is built, because it fills downTime and currentDownTime.
		initIntentData(getActivity().getIntent());
		currentDownTime = downTime;
		long countDownInterval = 1000; // 间隔
		// This timer is not started here; onLoadingComplete replaces it with a fresh one once the
		// picture is ready.
		mc = new MyCount(currentDownTime, countDownInterval);
		initView(view);
		initPuzzlePic();
		return view;
	}

	private void initIntentData(Intent intent) {
		// Falls back to 60 * 10000 = 600000 ms, ten minutes, when no duration is passed.
		downTime = intent.getLongExtra("downTime", 60 * 10000);
		type = intent.getIntExtra("type", 0);
		// The opponent id for the start request is kept apart from userID, which the start
		// response fills later.
		touserID = intent.getIntExtra("userID", 0);
		currentDownTime = downTime;
	}

	@Override
	public boolean onBackPressed() {
		// Always returns true so the back press counts as handled; during a round the activity
		// closes only after the player confirms.
		if (gameIsStart) {
			showInfoDialog("游戏正在进行，是否退出？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getActivity().finish();
				}
			}, true, true);
		} else {
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels only while a round runs; downTime still holds the remaining time from the last
		// tick.
		if (gameIsStart) {
			mc.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (gameIsStart) {
			// Resumes from the remaining downTime rather than the full duration, so paused time is
			// not counted; this timer ticks once per second, unlike the 100 ms timer started after
			// loading.
			mc = new MyCount(downTime, 1000);
			mc.start();
		}
	}

	private void init() {
		// The options object is static, so it is built once and shared by every instance of this
		// fragment.
		if (bitmapOptions == null) {
			bitmapOptions = new BitmapFactory.Options();
		}
		// ARGB_4444 stores two bytes per pixel instead of four.
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444; // 默认是Bitmap.Config.ARGB_8888
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.startGame:
			// Compares the local bean balance against the configured game cost before any request;
			// the server may still refuse with code 92.
			if (getUser().beans < LoginRegResponseUtil.getInstance().getGameBeansCost()) {
				showInfoDialog("您的美豆余额不足,是否前往兑换美豆~", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getActivity(), MyMeiDouUI.class));
					}
				}, false, true);
			} else {
				showWaitingDialog("游戏资源加载中...", true);
				postStartGame();
			}
			break;
		case R.id.knowTa:
			Intent intent = new Intent(getActivity(), DetailUi.class);
			// Uses the userID returned by the start response, not touserID from the intent.
			intent.putExtra("userID", userID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public static final int REQUEST_FLAG_STARTGAME = 0;
	public static final int REQUEST_GAME_COMPLETE = 1;// 完成游戏
	private StageView stageView;
	private GameContainer gameContainer;
	private TextView startGame;
	private TextView hintText;
	private TextView knowTa;
	private String key;
	private int userID;
	private String img;
	private int delBeas;
	private int logID;
	private int touserID;
	private CountDownTimer mDownTimer;

	private void initPuzzlePic() {

		knowTa.setVisibility(View.GONE);
		// Type 0 keeps the stage unclickable and shows the hint and start button until the player
		// presses start.
		if (type == 0) {
			stageView.setClickable(false);
			hintText.setVisibility(View.VISIBLE);
			startGame.setVisibility(View.VISIBLE);
			startGame.setOnClickListener(this);
			gameContainer.setBreakingPics(true);
		} else {
			showWaitingDialog("游戏资源加载中...", true);
			postStartGame();
		}
	}

	private static BitmapFactory.Options bitmapOptions;

	private Bitmap setBitmap(Bitmap bitmap, int width, int height) {
		Bitmap bit = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return bit;
	}

	@SuppressLint("ResourceAsColor")
	private void initView(View view) {
		initTitleBar(R.string.pintu_title, true, 0);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(R.string.rank_title);
		// The container comes from getInstance and may carry state from an earlier screen; its
		// propertiesInited flag is cleared before it is added to this stage.
		gameContainer = GameContainer.getInstance();
		gameContainer.propertiesInited = false;
		stageView = (StageView) view.findViewById(R.id.puzzleviewScreen);
		stageView.getStage().addChild(gameContainer);
		// 添加渲染监听器
		stageView.getStage().addEventListener("onCreate", stageCreateHandler);

		stageView.getStage().getChildrenCount();
		// The stage is forced to a square of screen width, the same size renderNewImage scales the
		// picture to.
		ViewGroup.LayoutParams layoutParams = stageView.getLayoutParams();
		layoutParams.height = Constant.screenWidth;
		layoutParams.width = Constant.screenWidth;
		stageView.setLayoutParams(layoutParams);
		gameContainer.setGameContainerListener(this);
		hintText = (TextView) view.findViewById(R.id.hintText);
		startGame = (TextView) view.findViewById(R.id.startGame);
		knowTa = (TextView) view.findViewById(R.id.knowTa);
		imgView = (ImageView) view.findViewById(R.id.imageView1);
		knowTa.setOnClickListener(this);
	}

	private boolean gameIsStart;

	@Override
	public void onSuccessed(int steps) {
		// Cancels the timer first so no later tick changes downTime before postCompleteGame
		// computes the elapsed time from it.
		mc.cancel();
		gameIsStart = false;
		gameContainer.setBreakingPics(true);
		showWaitingDialog("游戏结算中...", false, false);
		postCompleteGame();

	}
	
	@Override
	public void onStep(int stepsCount) {

	}

	/**
	 * 创建Stage监听器
	 */
	private IEventListener<StageEvent> stageCreateHandler = new IEventListener<StageEvent>() {
		public void handle(StageEvent event) {
			// Runs when the stage fires the onCreate event registered in initView.
			gameContainer.initGameProperties();
		}
	};

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// Offers a retry; loadImg reuses the img URL stored from the start response, so no new
			// start request is sent and beans are not deducted again.
			dismissWaitingDialog();
			showInfoDialog("游戏资源加载失败,是否重新加载？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showWaitingDialog("游戏资源加载中....", false, false);
					loadImg(img);

				}
			}, true, true);
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, String path) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only here does a round begin: the game flag is set and a new timer counts down from
			// the full currentDownTime with 100 ms ticks.
			dismissWaitingDialog();
			renderNewImage(loadedImage);
			hintText.setVisibility(View.GONE);
			startGame.setVisibility(View.GONE);
			stageView.setClickable(true);
			gameIsStart = true;
			mc = new MyCount(currentDownTime, 100);
			mc.start();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private void renderNewImage(Bitmap bitmap) {

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Crops the largest top-left square, e.g. an 800x600 bitmap gives 600x600 from (0,0), then
		// scales it to screenWidth on each side, e.g. 1080x1080.
		int size = Math.min(bitmapWidth, bitmapHeight);
		// 截切一个正方形的图片
		Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size);

		// 缩放图片至屏幕宽度
		tempBitmap = Bitmap.createScaledBitmap(tempBitmap, Constant.screenWidth, Constant.screenWidth, true);

		// breakPics is followed 3000 ms later by stopBreakPics, posted on the stage view's message
		// queue.
		gameContainer.setBreakingPics(false);
		gameContainer.changeImage(tempBitmap);
		gameContainer.breakPics();
		stageView.postDelayed(new Runnable() {

			@Override
			public void run() {
				gameContainer.stopBreakPics();
			}
		}, 3000);
		stageView.getStage().setVisible(true);
	}

	private void loadImg(String img) {
		ImageLoadingListener listener = imageLoadingListener;
		// A new ImageView is passed only as the loader's target; the bitmap itself is used through
		// the listener.
		ImageView imageView = new ImageView(getActivity());

		loadImage(img, imageView, getDisplayImageOptions(), listener);
	}

	/**
	 * Goes straight to the start request without the bean check in onClick; the timer is rebuilt
	 * later in onLoadingComplete.
	 */
	private void restartGame() {
		knowTa.setVisibility(View.GONE);
		showWaitingDialog("游戏资源加载中...", true);
		postStartGame();
	}

	/**
	 * 
	 * 分享限时应用
	 */
	private void shareLimitShow() {
		// The shared text carries the elapsed time, currentDownTime minus the remaining downTime.
		final String message = String.format(getString(R.string.puzzle_share),
				TimeUtil.convertToSecondTime(currentDownTime - downTime));
		final String goUrl = getBlurImgPath();
		OnekeyShare oks = ShareSdk.showShare(getActivity(), false, null, message, goUrl,
				"http://www.puzzleapp.example");
		oks.setCallback(new PlatformActionListener() {

			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("分享失败====================");
				// Each callback checks getActivity() because the fragment may have been detached,
				// and shows its toast through runOnUiThread so it appears on the main thread.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("分享成功====================");

				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

			public void onCancel(Platform arg0, int arg1) {
				System.out.println("分享取消====================");

				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		});
	}

	/**
	 * 获取替身路径
	 * 
	 * @return 替身路径
	 */
	private String getBlurImgPath() {
		String goUrl = "";
		// Loads the picture synchronously on the calling thread; returns an empty string when no
		// usable bitmap comes back, otherwise the path the bitmap was saved to.
		Bitmap mBitmap = imageLoader.loadImageSync(img);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			goUrl = FileUtil.generateImgPath();
			ImageUtil.saveBitmapToCache(mBitmap, goUrl, 80, false);

		}
		return goUrl;
	}

	public void quit() {
		getActivity().finish();
	}

	private void postStartGame() {

		String uriTemplate = Url.getUri(Url.START_PUZZLE_GAME);
		// The template is filled with 1 and the opponent id from the intent.
		String fromatUriTemplate = String.format(uriTemplate, 1, touserID);
		addAsyncTack(REQUEST_FLAG_STARTGAME, fromatUriTemplate, RestfulHelper.RequestMethod.POST);

	}

	private void postCompleteGame() {
		String uriTemplate = Url.getUri(Url.PUZZLE_GAME_COMPLETE);
		// Sends the log id from the start response and the elapsed milliseconds; a retry resends
		// the same values because the timer is already cancelled.
		String fromatUriTemplate = String.format(uriTemplate, 1, logID, currentDownTime - downTime);
		addAsyncTack(REQUEST_GAME_COMPLETE, fromatUriTemplate, RestfulHelper.RequestMethod.POST);
	}

	@Override
	public void handleNetWorkData(String url, int flag) {
		super.handleNetWorkData(url, flag);
		// Responses that arrive after the fragment is detached are dropped; the url argument is
		// the response text that JsonUtil parses, and code 0 means success.
		if (getActivity() != null) {
			int code = JsonUtil.getCode(url);
			if (code == 0) {
				if (flag == REQUEST_FLAG_STARTGAME) {
					key = JsonUtil.getString(url, "key");
					userID = JsonUtil.getInt(url, "userID");
					img = JsonUtil.getString(url, "img");
					delBeas = JsonUtil.getInt(url, "delBeas");
					User user = getUser();
					// The charged beans are subtracted from the local user, and the user is stored
					// back so later balance checks see the new amount.
					user.beans -= delBeas;
					MbmApplication.getInstance().setUser(user, null);
					logID = JsonUtil.getInt(url, "logID");

					loadImg(img);

				} else if (flag == REQUEST_GAME_COMPLETE) {
					dismissWaitingDialog();

					int range = JsonUtil.getInt(url, "range");
					int sort = JsonUtil.getInt(url, "ranking");
					// The challenge phrase is added only when type is 1.
					String tips = String.format("恭喜!%s你的成绩：", (type == 1 ? "挑战成功," : ""));
					knowTa.setVisibility(View.VISIBLE);

					PuzzleDialog.Builder builder = new PuzzleDialog.Builder(getActivity());
					// A positive range reads as a rise; zero or a negative value reads as a fall
					// by its absolute value, e.g. -3 gives a fall of 3.
					builder.setHintMessage(
							tips + TimeUtil.convertToSecondTime(currentDownTime - downTime) + "")
							.setMessage("当前排名:" + sort + "名," + (range > 0 ? "上升了" : "下降了")
									+ Math.abs(range) + "名")
							.setPositiveButton("分享", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									shareLimitShow();
								}
							});

					builder.setNegativeButton("再试一次", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							restartGame();
						}
					}).create().show();

				}

			} else {
				if (flag == REQUEST_FLAG_STARTGAME) {
					dismissWaitingDialog();
					// Code 92 gets only a toast, with no retry; any other failure offers to repeat
					// the start request.
					if (code == 92) {
						Toast.makeText(getActivity(), "您的美豆不足哦~", Toast.LENGTH_SHORT).show();
					} else {
						showInfoDialog("游戏加载失败,请重试~", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showWaitingDialog("游戏资源加载中...", true);
								postStartGame();
							}
						}, true, true);
					}
				} else if (flag == REQUEST_GAME_COMPLETE) {
					dismissWaitingDialog();
					showInfoDialog("游戏结算失败,请重试~", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showWaitingDialog("游戏结算中...", false, false);
							postCompleteGame();
						}
					}, true, true);
				}
			}
		}
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Time ran out: no complete request is sent, so nothing is reported to the server for
			// this round.
			txtView.setText("00'00");
			gameIsStart = false;
			PuzzleDialog.Builder builder = new PuzzleDialog.Builder(getActivity());
			builder.setHintMessage("只差一点点就完成了~").setPositiveButton("分享", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					shareLimitShow();
				}
			});

			builder.setNegativeButton("再试一次", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					restartGame();
				}
			}).create().show();

			gameContainer.setBreakingPics(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the remaining time for pause and resume and for the elapsed calculation.
			downTime = millisUntilFinished;
			// Shows the whole seconds left after a zero and an apostrophe, e.g. 45300 ms gives
			// 0'45.
			txtView.setText("0" + "'" + millisUntilFinished / 1000);
		}

	}

}
