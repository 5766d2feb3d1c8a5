/*
 * Runs a two-sided game clock screen that counts down once per second for the side to move, then
 * hands the remaining times back to the caller when it closes. onCreate copies the times, turn and
 * move counts from the intent extras into static fields, draws them, and starts a java.util.Timer.
 * Each timer task posts its tick to the main-thread Handler, where countTime decrements the moving
 * side and returns FINISHED at time-up. The left and right buttons end that side's turn, apply the
 * rule read from Settings (fischer, bronstein, simpledelay or hourglass), count the move, and
 * restart the timer through changeCount. The pause button, the back key and time-up each store the
 * times with returnTimeResult before the activity closes.
 */
package jp.obtetia.fireworks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Counting extends Activity {
	/**
	 * Root view inflated in onCreate; drawBackground paints its background depending on the chosen
	 * background item.
	 */
	View bgV;

	// ハンドラを作成
	private final Handler handler = new Handler();

	// テキストビュー
	TextView tv_number, tv_number_shadow;
	/**
	 * Read once in onCreate and compared against the literals "fischer", "bronstein",
	 * "simpledelay" and "hourglass"; any other value gets plain countdown behaviour.
	 */
	private String rule;

	// サウンド
	private SoundPool sp;

	// 変数
	private int state = STOP;
	/**
	 * Results of countTime. Only FINISHED closes the screen; STOP comes back when the moving side
	 * has neither positive time nor positive byoyomi, and the ticks then change nothing.
	 */
	private static final int COUNTED = 0;
	private static final int FINISHED = 1;
	private static final int STOP = 2;

	// タイマーオブジェクトを宣言
	private Timer timer;
	/**
	 * A TimerTask cannot be scheduled again once cancelled, so every restart of the clock builds a
	 * new one and stores it here for releaseContents.
	 */
	private TimerTask _mTimerTask;

	// ビットマップ
	private static Bitmap mBitmap = null;
	private ImageView mImageView;

	// 左右の位置
	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	/**
	 * All arrays are indexed by LEFT and RIGHT; each shadow view is always given the same text as
	 * its partner right after that partner is set.
	 */
	TextView position_text[], state_text[], position_text_shadow[], state_text_shadow[];

	// 現在の持ち時間
	private static int[] h_mochiTime = { 60, 60 };
	/**
	 * Static, so these values outlive one instance of the activity; onCreate replaces them only
	 * when the intent carries extras.
	 */
	private static int[] h_byoYomi = { 10, 10 };
	/**
	 * Per rule: the increment added at the end of a turn for fischer and bronstein, or the seconds
	 * spent before h_mochiTime starts falling for simpledelay.
	 */
	private static int[] h_delayTime = { 10, 10 };

	// 設定された持ち時間
	private static int h_mochiTimeSum = 60;
	/**
	 * Values that the per-turn counters are reset to at each turn change.
	 */
	private static int[] h_byoYomi_settings = { 10, 10 };
	private static int[] h_delayTime_settings = { 10, 10 };
	/**
	 * Bronstein cap: the mover's h_mochiTime at the start of the turn, which the increment may not
	 * exceed.
	 */
	private static int h_mochiTimeBuf = 60;

	// 手番 手数 持ち時間 秒読み ディレイ
	private static int h_color = LEFT;// 手番
	private static int[] h_moveNumber = new int[2];// 手数

	/**
	 * Indices 0 to 2 are countdown sounds and index 3 is the move sound; playSound chooses which
	 * setting gates them.
	 */
	private int sound[] = new int[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated by hand so the root view can be kept in bgV for drawBackground.
		bgV = this.getLayoutInflater().inflate(R.layout.counting, null);
		setContentView(bgV);

		// Lets the volume keys control the music stream that the SoundPool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// IDから取得
		tv_number = (TextView) findViewById(R.id.Tesuu);
		tv_number_shadow = (TextView) findViewById(R.id.Tesuu_shadow);

		position_text = new TextView[2];
		position_text[LEFT] = (TextView) findViewById(R.id.TextView_L_U);
		position_text[RIGHT] = (TextView) findViewById(R.id.TextView_R_U);
		state_text = new TextView[2];
		state_text[LEFT] = (TextView) findViewById(R.id.TextView_Teban_L);
		state_text[RIGHT] = (TextView) findViewById(R.id.TextView_Teban_R);

		position_text_shadow = new TextView[2];
		position_text_shadow[LEFT] = (TextView) findViewById(R.id.TextView_L_U_shadow);
		position_text_shadow[RIGHT] = (TextView) findViewById(R.id.TextView_R_U_shadow);
		state_text_shadow = new TextView[2];
		state_text_shadow[LEFT] = (TextView) findViewById(R.id.TextView_Teban_L_shadow);
		state_text_shadow[RIGHT] = (TextView) findViewById(R.id.TextView_Teban_R_shadow);

		// サウンドの読み込み
		sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sound[0] = sp.load(this, R.raw.sound1, 1);
		sound[1] = sp.load(this, R.raw.sound2, 1);
		sound[2] = sp.load(this, R.raw.sound3, 1);
		sound[3] = sp.load(this, R.raw.move, 1);

		// 背景の復元
		mImageView = (ImageView) findViewById(R.id.choice_image);
		// The background bitmap comes from ChessCloidActivity and is shared through the static
		// field; drawBackground decides whether it is shown.
		mBitmap = ChessCloidActivity.getBitmap();
		mImageView.setImageBitmap(mBitmap);

		// 開始時間の取得
		Bundle extras = this.getIntent().getExtras();

		// Without extras, the static values left from an earlier run, or the field defaults, are
		// used.
		if (extras != null) {
			h_mochiTime = extras.getIntArray("MOCHITIME");
			// The total stays fixed for the hourglass rule, where one side's time is always the
			// total minus the other's.
			h_mochiTimeSum = h_mochiTime[LEFT] + h_mochiTime[RIGHT];
			h_byoYomi = extras.getIntArray("BYOYOMI");
			h_byoYomi_settings = extras.getIntArray("BYO_SETTINGS");
			h_delayTime = extras.getIntArray("DELAYTIME");
			// Copied element by element so the settings do not share the array that simpledelay
			// counts down.
			h_delayTime_settings[LEFT] = h_delayTime[LEFT];
			h_delayTime_settings[RIGHT] = h_delayTime[RIGHT];
			h_color = extras.getInt("TEBAN");
			h_moveNumber = extras.getIntArray("NUMBER");
		}

		rule = Settings.getRule(this);
		// ボタンのセット
		setPushButtonPause();
		setPushButtonLeft();
		setPushButtonRight();

		// A side whose h_mochiTime is already zero shows its byoyomi instead.
		if (h_mochiTime[LEFT] == 0) {
			drawByo(LEFT);
		} else {
			drawMochi(LEFT);
		}

		if (h_mochiTime[RIGHT] == 0) {
			drawByo(RIGHT);
		} else {
			drawMochi(RIGHT);
		}

		drawNumber();

		drawBackground();

		drawTextColor();
		drawBarColor();

		if (h_color == LEFT) {
			state_text[LEFT].setText("     ▲ ");
			state_text[RIGHT].setText("");
			state_text_shadow[LEFT].setText(state_text[LEFT].getText());
			state_text_shadow[RIGHT].setText(state_text[RIGHT].getText());
		} else {
			state_text[LEFT].setText("");
			state_text[RIGHT].setText(" ▼     ");
			state_text_shadow[LEFT].setText(state_text[LEFT].getText());
			state_text_shadow[RIGHT].setText(state_text[RIGHT].getText());
		}

		// Sets the bronstein cap for whoever moves first.
		if (rule.equals("bronstein")) {
			h_mochiTimeBuf = h_mochiTime[h_color];
		}

		// run executes on the Timer's own thread, so it only posts to handler; countTime, the view
		// updates and finish then all run on the main thread.
		_mTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						state = countTime();
						if (state == FINISHED) {
							returnTimeResult();
							finish();
						}
					}
				});
			}
		};

		// タイマーオブジェクトインスタンス化
		timer = new Timer();
		// タスクを1000ミリ秒後から1000ミリ秒間隔で実行
		timer.schedule(_mTimerTask, 1000, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the clock and releases the sounds while the activity is not shown; onResume loads
		// them again.
		releaseContents();
		// Released here and set to null so that onResume knows to reload the sounds; playSound
		// skips playback while it is null.
		sp.release();
		sp = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the sounds are reloaded here. The timer stays null, so the next button press
		// restarts the clock.
		if (sp == null) {
			sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			sound[0] = sp.load(this, R.raw.sound1, 1);
			sound[1] = sp.load(this, R.raw.sound2, 1);
			sound[2] = sp.load(this, R.raw.sound3, 1);
			sound[3] = sp.load(this, R.raw.move, 1);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is stored before the default back handling closes the activity, so the caller
		// still gets the times.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnTimeResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setPushButtonLeft() {
		Button button = (Button) findViewById(R.id.ButtonLeft);
		button.setOnClickListener(new View.OnClickListener() {
			// ボタンがクリックされた時
			@Override
			public void onClick(View v) {
				// The timer is only null after onPause. A left press then restarts the clock with
				// RIGHT to move, without counting a move or adding an increment.
				if (timer == null) {
					h_color = RIGHT;
					state_text[LEFT].setText("");
					state_text[RIGHT].setText(" ▼     ");
					state_text_shadow[LEFT].setText(state_text[LEFT].getText());
					state_text_shadow[RIGHT].setText(state_text[RIGHT].getText());

					if (rule.equals("bronstein")) {
						h_mochiTimeBuf = h_mochiTime[h_color];
					}

					// Both sides' delays are refilled, because the pause may have come mid-delay.
					if (rule.equals("simpledelay")) {
						h_delayTime[LEFT] = h_delayTime_settings[LEFT];
						h_delayTime[RIGHT] = h_delayTime_settings[RIGHT];
					}

					_mTimerTask = new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									state = countTime();
									if (state == FINISHED) {
										returnTimeResult();
										finish();
									}
								}
							});
						}
					};

					// タイマーオブジェクトインスタンス化
					timer = new Timer();
					// タスクを1000ミリ秒後から1000ミリ秒間隔で実行
					timer.schedule(_mTimerTask, 1000, 1000);
				} else {
					// Presses while RIGHT is moving are ignored, since only the moving side can
					// end its turn.
					if (h_color == LEFT) {
						// Fischer adds the whole increment, e.g. 50 s left with 10 s delay becomes
						// 60 s.
						if (rule.equals("fischer")) {
							h_mochiTime[LEFT] += h_delayTime[LEFT];
							if (h_delayTime[LEFT] != 0) {
								drawMochi(LEFT);
							}
						}
						if (rule.equals("bronstein")) {
							// Bronstein gives back at most the time used this turn. With a cap of
							// 300, 290 s left and a 15 s delay, 305 exceeds the cap, so the time
							// becomes 300; with 280 s left, 295 stays under 300 and is kept.
							if (h_mochiTimeBuf < h_mochiTime[LEFT] + h_delayTime[LEFT]) {
								h_mochiTime[LEFT] = h_mochiTimeBuf;
							} else {
								h_mochiTime[LEFT] += h_delayTime[LEFT];
							}
							if (h_delayTime[LEFT] != 0) {
								drawMochi(LEFT);
							}
							// The cap for RIGHT's coming turn is RIGHT's current time.
							h_mochiTimeBuf = h_mochiTime[RIGHT];
						}
						if (rule.equals("simpledelay")) {
							h_delayTime[LEFT] = h_delayTime_settings[LEFT];
						}

						if (rule.equals("hourglass")) {
							// Recomputed here as well as per tick so RIGHT's display is exact at
							// the switch.
							h_mochiTime[RIGHT] = h_mochiTimeSum - h_mochiTime[LEFT];
							drawMochi(RIGHT);
						}

						h_color = RIGHT;// 手番を変更

						// 変更後の秒読みを描画
						if (h_mochiTime[RIGHT] == 0) {
							// Byoyomi is refilled at the start of each turn spent on byoyomi.
							h_byoYomi[RIGHT] = h_byoYomi_settings[RIGHT];
							drawByo(RIGHT);
						}
						// Called after h_color has flipped, which is what makes changeCount credit
						// the side that just moved.
						changeCount();
						// 手番表示の変更
						state_text[LEFT].setText("");
						state_text[RIGHT].setText(" ▼     ");
						state_text_shadow[LEFT].setText(state_text[LEFT].getText());
						state_text_shadow[RIGHT].setText(state_text[RIGHT].getText());
					}
				}
			}
		});
	}

	/**
	 * Mirror of setPushButtonLeft with the sides swapped.
	 */
	private void setPushButtonRight() {
		Button button = (Button) findViewById(R.id.ButtonRight);
		button.setOnClickListener(new View.OnClickListener() {
			// ボタンがクリックされた時
			@Override
			public void onClick(View v) {
				if (timer == null) {
					h_color = LEFT;
					state_text[LEFT].setText("     ▲ ");
					state_text[RIGHT].setText("");
					state_text_shadow[LEFT].setText(state_text[LEFT].getText());
					state_text_shadow[RIGHT].setText(state_text[RIGHT].getText());

					if (rule.equals("bronstein")) {
						h_mochiTimeBuf = h_mochiTime[h_color];
					}

					if (rule.equals("simpledelay")) {
						h_delayTime[LEFT] = h_delayTime_settings[LEFT];
						h_delayTime[RIGHT] = h_delayTime_settings[RIGHT];
					}

					_mTimerTask = new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									state = countTime();
									if (state == FINISHED) {
										returnTimeResult();
										finish();
									}
								}
							});
						}
					};

					// タイマーオブジェクトインスタンス化
					timer = new Timer();
					// タスクを1000ミリ秒後から1000ミリ秒間隔で実行
					timer.schedule(_mTimerTask, 1000, 1000);
				} else {
					// Only acts while RIGHT is moving; the rule handling matches the left button.
					if (h_color == RIGHT) {
						if (rule.equals("fischer")) {
							h_mochiTime[RIGHT] += h_delayTime[RIGHT];
							if (h_delayTime[RIGHT] != 0) {
								drawMochi(RIGHT);
							}
						}
						if (rule.equals("bronstein")) {
							if (h_mochiTimeBuf < h_mochiTime[RIGHT] + h_delayTime[RIGHT]) {
								h_mochiTime[RIGHT] = h_mochiTimeBuf;
							} else {
								h_mochiTime[RIGHT] += h_delayTime[RIGHT];
							}
							if (h_delayTime[RIGHT] != 0) {
								drawMochi(RIGHT);
							}
							h_mochiTimeBuf = h_mochiTime[LEFT];
						}
						if (rule.equals("simpledelay")) {
							h_delayTime[RIGHT] = h_delayTime_settings[RIGHT];
						}

						if (rule.equals("hourglass")) {
							h_mochiTime[LEFT] = h_mochiTimeSum - h_mochiTime[RIGHT];
							drawMochi(LEFT);
						}

						h_color = LEFT;// 手番を変更

						// 変更後の秒読みを描画
						if (h_mochiTime[LEFT] == 0) {
							h_byoYomi[LEFT] = h_byoYomi_settings[LEFT];
							drawByo(LEFT);
						}

						changeCount();
						// 手番表示の変更
						state_text[RIGHT].setText("");
						state_text[LEFT].setText("     ▲ ");
						state_text_shadow[LEFT].setText(state_text[LEFT].getText());
						state_text_shadow[RIGHT].setText(state_text[RIGHT].getText());
					}
				}
			};
		});
	}

	/**
	 * Pausing stores the times and closes the screen; the caller gets them through
	 * returnTimeResult.
	 */
	private void setPushButtonPause() {
		Button buttonPause = (Button) findViewById(R.id.Pause);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnTimeResult();
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.notice_menu),
				Toast.LENGTH_SHORT);
		t.show();
		// Returning false keeps the menu from opening; only the notice toast appears.
		return false;
	}

	// 秒読み時間の書き込み
	private void drawByo(int color) {
		// Adding 100 then dropping the first character pads to two digits, e.g. 7 gives "107" and
		// then "07".
		String text = Integer.toString(100 + h_byoYomi[color]);
		position_text[color].setText("  " + text.substring(1) + "  ");
		position_text_shadow[color].setText(position_text[color].getText());

	}

	// 持ち時間の書き込み
	private void drawMochi(int color) {
		// Minutes and seconds are zero-padded the same way, e.g. 125 s gives "02:05". From 100
		// minutes up the minutes are printed unpadded, e.g. 6005 s gives "100:05".
		if (h_mochiTime[color] / 60 >= 100) {
			String text1 = Integer.toString(h_mochiTime[color] / 60);
			String text2 = Integer.toString(h_mochiTime[color] % 60 + 100);
			position_text[color].setText(text1 + ":" + text2.substring(1));
			position_text_shadow[color].setText(position_text[color].getText());
		} else {
			String text1 = Integer.toString(h_mochiTime[color] / 60 + 100);
			String text2 = Integer.toString(h_mochiTime[color] % 60 + 100);
			position_text[color].setText(text1.substring(1) + ":" + text2.substring(1));
			position_text_shadow[color].setText(position_text[color].getText());
		}
	}

	// 手数の書き込み
	private void drawNumber() {
		// The shogi setting shows one running total in h_moveNumber[LEFT]; other settings show
		// both sides' counts.
		if (Settings.getMove(this).equals("shogi")) {
			tv_number.setText(" " + getResources().getString(R.string.moveCount) + " " + h_moveNumber[LEFT]
					+ getResources().getString(R.string.hand));
		} else {
			tv_number.setText(" " + getResources().getString(R.string.moveCount) + " " + h_moveNumber[LEFT]
					+ getResources().getString(R.string.hand) + " / " + h_moveNumber[RIGHT]
					+ getResources().getString(R.string.hand));
		}
		tv_number_shadow.setText(tv_number.getText());
	}

	private void drawBackground() {
		// Only BG_PICTURE shows the bitmap. Every other choice sets a drawable and hides the image
		// with alpha 0.
		switch (ChessCloidActivity.getBackgroundItem()) {
		case ChessCloidActivity.BG_PICTURE:
			if (mBitmap != null) {
				mImageView.setImageBitmap(mBitmap);
				mImageView.setAlpha(255);
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageView.setAdjustViewBounds(true);
			}
			// The color_alpha background lets the image view behind it show through.
			bgV.setBackgroundColor(getResources().getColor(R.color.color_alpha));
			break;
		case ChessCloidActivity.BG_BandW:
			bgV.setBackgroundResource(R.drawable.vs1);
			if (mBitmap != null) {
				mImageView.setAlpha(0);
			}
			break;
		case ChessCloidActivity.BG_WandB:
			bgV.setBackgroundResource(R.drawable.vs2);
			if (mBitmap != null) {
				mImageView.setAlpha(0);
			}
			break;
		case ChessCloidActivity.BG_BLACK:
			bgV.setBackgroundResource(R.drawable.vs3);
			if (mBitmap != null) {
				mImageView.setAlpha(0);
			}
			break;
		default:
			bgV.setBackgroundResource(R.drawable.vs4);
			if (mBitmap != null) {
				mImageView.setAlpha(0);
			}
			break;
		}
	}

	private void drawTextColor() {
		int col = ChessCloidActivity._getTextColorResource();
		int col_shadow = ChessCloidActivity._getTextColorShadowResource();
		position_text[LEFT].setTextColor(col);
		position_text[RIGHT].setTextColor(col);
		state_text[LEFT].setTextColor(col);
		state_text[RIGHT].setTextColor(col);
		position_text_shadow[LEFT].setTextColor(col_shadow);
		position_text_shadow[RIGHT].setTextColor(col_shadow);
		state_text_shadow[LEFT].setTextColor(col_shadow);
		state_text_shadow[RIGHT].setTextColor(col_shadow);
	}

	private void drawBarColor() {
		int col = ChessCloidActivity._getBarColorResource();
		tv_number.setBackgroundColor(col);
	}

	/**
	 * Called once per tick on the main thread for the side in h_color. It returns FINISHED on
	 * time-up, STOP when there is nothing to count, and COUNTED otherwise.
	 */
	private int countTime() {
		int color;// 0なら左が動いている。1なら右が動いている。
		int result = COUNTED;

		if (h_color == LEFT) {
			color = LEFT;
		} else {
			color = RIGHT;
		}

		// 持ち時間と秒読みが制限されている場合
		if (h_mochiTime[color] > 0 && h_byoYomi[color] > 0) {
			h_mochiTime[color]--;

			// 持ち時間から秒読みに移った時の音声
			if (h_mochiTime[color] == 0) {
				playSound(0);
			}

			// 持ち時間がなくなったらその欄に秒読み時間を描画
			if (h_mochiTime[color] == 0) {
				drawByo(color);
			} else {
				drawMochi(color);
			}

			// 持ち時間のみ制限されている場合
		} else if ((h_mochiTime[color] > 0) && (h_byoYomi[color] == 0)) {
			// ディレイシステムの場合
			if (rule.equals("simpledelay") && h_delayTime[color] != 0) {
				h_delayTime[color]--;
				// 通常の持ち時間計算
			} else {
				h_mochiTime[color]--;

				// Sound 2 plays at zero, sound 1 from 1 to 5, and sound 0 from 6 to 9 and at 10,
				// 20, 30 and 60 seconds.
				if (h_mochiTime[color] == 0) {
					playSound(2);
				} else if (h_mochiTime[color] >= 1 && h_mochiTime[color] <= 5) {
					playSound(1);
				} else if (h_mochiTime[color] >= 6 && h_mochiTime[color] <= 9) {
					playSound(0);
				} else if (h_mochiTime[color] == 60 || h_mochiTime[color] == 30 || h_mochiTime[color] == 20
						|| h_mochiTime[color] == 10) {
					playSound(0);
				}

				drawMochi(color);

				// Hourglassの場合
				if (rule.equals("hourglass")) {
					if (color == LEFT) {
						h_mochiTime[RIGHT] = h_mochiTimeSum - h_mochiTime[LEFT];
						drawMochi(RIGHT);
					} else {
						h_mochiTime[LEFT] = h_mochiTimeSum - h_mochiTime[RIGHT];
						drawMochi(LEFT);
					}
				}
			}

			// Time-up in this branch ends the game because there is no byoyomi to fall back on.
			if (h_mochiTime[color] == 0) {
				Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeUp),
						Toast.LENGTH_SHORT);
				t.show();
				result = FINISHED;
			}

			// 秒読みのみ制限されている場合
		} else if (h_mochiTime[color] == 0 && h_byoYomi[color] > 0) {
			// Byoyomi runs out in the same way; its sound cues match, except that 60 gives no
			// sound.
			h_byoYomi[color]--;
			if (h_byoYomi[color] == 0) {
				playSound(2);
			} else if (h_byoYomi[color] >= 1 && h_byoYomi[color] <= 5) {
				playSound(1);
			} else if (h_byoYomi[color] >= 6 && h_byoYomi[color] <= 9) {
				playSound(0);
			} else if (h_byoYomi[color] == 30 || h_byoYomi[color] == 20 || h_byoYomi[color] == 10) {
				playSound(0);
			}
			drawByo(color);

			if (h_byoYomi[color] == 0) {
				Toast t2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeUp),
						Toast.LENGTH_SHORT);
				t2.show();
				result = FINISHED;
			}
			// それ以外の場合
		} else {
			// Reached e.g. when both values are zero; the state returned here never finishes the
			// activity.
			result = STOP;
		}

		return result;
	}

	private void changeCount() {
		// 手数更新
		// shogi ...... ひとまとめ
		// others ..... 交互
		if (Settings.getMove(this).equals("shogi")) {
			// The shogi setting counts every move in the single LEFT counter.
			h_moveNumber[LEFT]++;
		} else {
			// h_color already names the next mover, so the counter of the other side, the one that
			// just moved, goes up.
			if (h_color == LEFT) {
				h_moveNumber[RIGHT]++;
			} else {
				h_moveNumber[LEFT]++;
			}
		}
		drawNumber();// 手数を描画

		playSound(3);// 音を鳴らす

		// タイマーリセット
		timer.cancel();
		timer = null;
		// The old task is cancelled and a new one scheduled so that the new mover's first second
		// is a full 1000 ms from the press.
		_mTimerTask.cancel();
		_mTimerTask = null;
		_mTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						state = countTime();
						if (state == FINISHED) {
							returnTimeResult();
							finish();
						}
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(_mTimerTask, 1000, 1000);
	}

	private void playSound(int kind) {
		boolean play = false;

		// Kind 3 is the move sound and is gated by the switch-sound setting; kinds 0 to 2 are
		// gated by the countdown setting.
		if (kind == 3) {
			if (Settings.getEnableSwitchSound(this)) {
				play = true;
			}
		} else {
			if (Settings.getEnableCountdownSound(this)) {
				play = true;
			}
		}

		// sp is null between onPause and onResume.
		if (play && sp != null) {
			sp.play(sound[kind], 1, 1, 0, 0, 1);
		}
	}

	private void releaseContents() {
		// Both are nulled so that a button press after this restarts the clock instead of
		// switching turns.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (_mTimerTask != null) {
			_mTimerTask.cancel();
			_mTimerTask = null;
		}
	}

	private void returnTimeResult() {
		Bundle extras = new Bundle();
		// Uses the same keys onCreate reads; the byoyomi settings, delay, and turn are not
		// returned.
		extras.putIntArray("MOCHITIME", h_mochiTime);
		extras.putIntArray("BYOYOMI", h_byoYomi);
		extras.putIntArray("NUMBER", h_moveNumber);

		if (extras != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtras(extras);
			setResult(RESULT_OK, returnIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
	}
}
