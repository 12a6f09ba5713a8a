/*
 * Shows a spinning wheel over a ring of up to twelve avatar slots, one for each question in the
 * current game, with each slot's rating and a win or loss colour. The wheel turns to the slot
 * given by the intent's "to" extra, starting from "from". It then flips in the chosen opponent's
 * name and opens the question screen. mCurrentGame is read from RequestManager and shared by every
 * step. The three slot lists must be filled in initViews before reloadGame indexes them. A
 * "START_TOURNEY" broadcast receiver can refresh the ring or move to another screen at any time
 * while the activity is registered.
 */
package ru.quarorel.chgkonline.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.SocketListener;
import ru.quarorel.chgkonline.server.model.response.GameResponse;
import ru.quarorel.chgkonline.utils.Player;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.CircleLayout;

public class ActivityGame extends FragmentActivity {

	ImageView gyroscope;

	View play_with_layout;
	View bt_la;
	CircleLayout circle_la;
	View name_la;

	TextView name;
	TextView from;
	TextView question_counts;
	TextView question_counts_number;
	TextView point;
	TextView round;

	AnimationSet set;
	String point_label;
	String round_label;
	
	Animation game_global;
	
	/**
	 * These three lists run in parallel: index i in each one holds the avatar, the played marker
	 * and the points label for game question i.
	 */
	ArrayList<CircleImageView> imagesLa = new ArrayList<CircleImageView>();
	ArrayList<CircleImageView> imagesPlayed = new ArrayList<CircleImageView>();
	ArrayList<TextView> textsLa = new ArrayList<TextView>();

	CircleImageView image1, image2, image3, image4, image5, image6, image7, image8, image9, image10, image11, image12;
	CircleImageView image_play1, image_play2, image_play3, image_play4, image_play5, image_play6, image_play7, image_play8, image_play9, image_play10, image_play11, image_play12;
	TextView points1, points2, points3, points4, points5, points6, points7, points8, points9, points10, points11, points12;
	ImageView image_avatar;

	GameResponse mCurrentGame;
	Settings settings;

	RotateAnimation after;
	
	AudioManager audioManager;
	
	/**
	 * Music stream volume saved in initViews, so it can be restored after the fade-out in
	 * image_gyroscope_logo.
	 */
	int current_volume = 0;
		
	/**
	 * Set once the spin ends or is skipped, so image_gyroscope_logo can act only once.
	 */
	boolean is_finish = false;

	boolean is_receiver_registered = false;

	/**
	 * Wraps the base context with ViewPump, so its interceptors see every view this activity
	 * inflates.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// The receiver is registered on the first resume and unregistered in onDestroy.
			// Registration errors are only logged.
			if (!is_receiver_registered) {
				registerReceiver(mStartTourney, new IntentFilter(
						"START_TOURNEY"));
				is_receiver_registered = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * unregisterReceiver throws if the receiver was never registered, for example when the
	 * activity is destroyed before its first resume; the catch absorbs that.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			unregisterReceiver(mStartTourney);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Uses the bound view fields, so it must run after they are set. The saved volume and settings
	 * are read before the null-game check because later callbacks rely on them.
	 */
	void initViews() {
		Utils.logEvent("openScreenGameGyroscope");
		
		audioManager = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
		current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		mCurrentGame = RequestManager.getInstance().getCurrentGame();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(
					getResources().getColor(R.color.primary_dark));
			getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		settings = Settings.getInstance(getApplicationContext());

		// With no current game, no view is touched: the splash screen is opened instead and this
		// activity closes.
		if (mCurrentGame == null) {
			ActivityGameSplash_.intent(ActivityGame.this).start();
			finish();
			return;
		}

		round.setText(getRoundText(Utils.getRound(mCurrentGame.game_questions)));
		point.setText(getPoint(mCurrentGame));
		
		// The hint appears at most once. The flag is set before the alert, only in round 2, and
		// never for a tourney that has is_server set.
		if (Utils.getRound(mCurrentGame.game_questions) == 2 &&!Settings.getInstance().getKnow() && !(mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_server)) {
			Settings.getInstance().setKnow(true);
			Utils.showAlert(ActivityGame.this, R.string.do_you_know_title, R.string.do_you_know_descr);
		}

		imagesLa.clear();

		imagesLa.add(image1);
		imagesLa.add(image2);
		imagesLa.add(image3);
		imagesLa.add(image4);
		imagesLa.add(image5);
		imagesLa.add(image6);
		imagesLa.add(image7);
		imagesLa.add(image8);
		imagesLa.add(image9);
		imagesLa.add(image10);
		imagesLa.add(image11);
		imagesLa.add(image12);

		imagesPlayed.clear();

		imagesPlayed.add(image_play1);
		imagesPlayed.add(image_play2);
		imagesPlayed.add(image_play3);
		imagesPlayed.add(image_play4);
		imagesPlayed.add(image_play5);
		imagesPlayed.add(image_play6);
		imagesPlayed.add(image_play7);
		imagesPlayed.add(image_play8);
		imagesPlayed.add(image_play9);
		imagesPlayed.add(image_play10);
		imagesPlayed.add(image_play11);
		imagesPlayed.add(image_play12);

		textsLa.clear();

		textsLa.add(points1);
		textsLa.add(points2);
		textsLa.add(points3);
		textsLa.add(points4);
		textsLa.add(points5);
		textsLa.add(points6);
		textsLa.add(points7);
		textsLa.add(points8);
		textsLa.add(points9);
		textsLa.add(points10);
		textsLa.add(points11);
		textsLa.add(points12);

		// A missing "from" reads as -1 and a missing "to" reads as slot 1.
		int from = getIntent().getIntExtra("from", -1);
		int to = getIntent().getIntExtra("to", 1);

		reloadGame();

		// With a starting slot, the ring is shown at once. Without one, the wheel spins from 0
		// degrees and the ring enters through game_global.
		if (from != -1) {
			gyroscope.setRotation(getDegreesToPlace(from));
			animateGyroscopeDelay(from, to);
			circle_la.setVisibility(View.VISIBLE);
		} else {
			animateGyroscopeDelay(to);
			animateGlobal();
		}

	}


	/**
	 * Skips the nine-second spin. If a spin set exists and nothing has finished, it cancels the
	 * spin and jumps straight to the same final angle with a zero-length rotation, fading the
	 * wheel back in over 500 ms after a 100 ms delay. It then fades the music out and reveals the
	 * opponent.
	 */
	void image_gyroscope_logo() {
		int from = getIntent().getIntExtra("from", -1);
		int to = getIntent().getIntExtra("to", 1);
		if (!is_finish) {
			if (set != null) {
				is_finish = true;
				set.cancel();
				gyroscope.clearAnimation();
				RotateAnimation anim;
				if (from == 0) {
					// The end angle is the slot angle plus seven full turns. For to = 4: 4*180/6 +
					// 15 = 135, and 135 + 2520 = 2655 degrees.
					anim = new RotateAnimation(0, getDegreesToPlace(to) + 360 * 7, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);					
				} else {
					anim = new RotateAnimation(getDegreesToPlace(from), getDegreesToPlace(to) + 360 * 7, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);					
				}
			
				AlphaAnimation anim_alpha_hide = new AlphaAnimation(1f, 0f);
				anim_alpha_hide.setDuration(100);
				
				AlphaAnimation anim_alpha_show = new AlphaAnimation(0f, 1f);
				anim_alpha_show.setDuration(500);
				anim_alpha_show.setStartOffset(100);
				
				anim.setDuration(0);
				set = new AnimationSet(true);
				
				// An endlessly repeating zero-degree rotation. It adds no turn of its own but
				// keeps the set running after the main rotation is done.
				after = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				after.setDuration(0);
				after.setRepeatCount(Animation.INFINITE);
				after.setStartOffset(0);
				
				set.setInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator);
				set.addAnimation(anim);
				set.addAnimation(after);
				set.addAnimation(anim_alpha_show);
				gyroscope.startAnimation(set);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						is_finish = true;
						
						// fade the music out over a second before moving on
						new CountDownTimer(1000, 100) {

							public void onTick(long millisUntilFinished) {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
							}

							// Restores the saved volume, so the device is left at its level from
							// before the fade. Only then does it stop the player and reveal the
							// opponent.
							public void onFinish() {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, 0);
								Player.getInstance(ActivityGame.this).stop();
								animatePlayWith(to);
							}
						}.start();
						
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
				});
			}			
		}
	}

	/**
	 * Each question's avatar comes from its account (with that account's placeholder), otherwise
	 * from its author, otherwise from a random avatar. It loads into the slot with the same index.
	 * A null or empty game sends the user back to the splash screen with the socket's tourney
	 * instead.
	 */
	void reloadGame() {

		if (mCurrentGame != null && mCurrentGame.game_questions != null
				&& !mCurrentGame.game_questions.isEmpty()) {
			
			int from = getIntent().getIntExtra("from", -1);
			int to = getIntent().getIntExtra("to", 1);

			for (int i = 0; i < mCurrentGame.game_questions.size(); i++) {
				GameQuestion question = mCurrentGame.game_questions.get(i);

				if (question.account != null) {
					Picasso.with(getApplicationContext())
							.load(question.account.avatar)
							.placeholder(question.account.plaseholder)
							.resize(100, 100).centerInside()
							.into(imagesLa.get(i));
				} else if (question.author != null) {
					Picasso.with(getApplicationContext())
							.load(question.author.avatar).resize(100, 100)
							.centerInside().into(imagesLa.get(i));
				} else {
					Picasso.with(getApplicationContext())
							.load(Utils.getRandomAvatar()).resize(100, 100)
							.centerInside().into(imagesLa.get(i));
				}

				TextView point = textsLa.get(i);

				// The label is the sum of both ratings, or "NEW" when the sum is zero or less. For
				// example, ratings 3 and 4 give "7", while 0 and 0 give "NEW".
				int points = question.author_rating + question.question_rating;
				
				point.setText(points > 0 ? Utils.format(points) : "NEW");
				
				if (question.is_answered) {
					imagesPlayed.get(i).setVisibility(View.VISIBLE);
					
					boolean is_win = false;
					// A missing tourney counts as no time control.
					boolean is_time_control = mCurrentGame.tourney_obj != null? mCurrentGame.tourney_obj.is_time_control : false;
					
					
					// With time control, the win flag stands as it is. Without it, a win also
					// needs answer_time below 61. So a correct answer at 75 is still shown red.
					if (question.is_win) {
						if (is_time_control) {
							is_win = true;							
						} else {
							if (question.answer_time < 61) {
								is_win = true;
							}
						}
						
					}
					
					imagesLa.get(i).setBorderColor(
							getResources().getColor(
									is_win ? R.color.green
											: R.color.red));

					point.setBackgroundDrawable(getResources().getDrawable(
							is_win ? R.drawable.bg_points_win
									: R.drawable.bg_points_lose));
					point.setTextColor(getResources().getColor(android.R.color.white));

				} else {
					point.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_points));
					point.setTextColor(getResources().getColor(android.R.color.black));
				}
			}

			// The centre avatar and balance describe the target slot "to", not the wheel's start.
			GameQuestion question = mCurrentGame.game_questions.get(to);

			if (question.account != null) {
				Picasso.with(getApplicationContext()).load(question.account.avatar)
				.placeholder(question.account.plaseholder).resize(150, 150)
				.centerInside().into(image_avatar);
			} else if (question.author != null) {
				Picasso.with(getApplicationContext())
				.load(question.author.avatar)
				.placeholder(Utils.getRandomAvatar()).resize(150, 150)
				.centerInside().into(image_avatar);
			} else {
				Utils.showProgress(ActivityGame.this);
				deleteGameError(String.valueOf(mCurrentGame.id), settings.getAutoInfo());
			}
			
			int points = question.author_rating + question.question_rating;
			// A non-positive balance shows an empty number next to the "no balance" label.
			question_counts_number.setText(points > 0 ? Utils.format(points) : "");
			question_counts.setText(points > 0 ? getString(R.string.question_balance) : getString(R.string.question_no_balance));

		} else {
			ActivityGameSplash_.intent(ActivityGame.this).extra("tourney", SocketListener.getInstance().mTourney).start();
			finish();
		}
	}

	void animateGlobal() {
		circle_la.startAnimation(game_global);
		
		circle_la.setVisibility(View.VISIBLE);
	}

	/**
	 * The one-argument form spins from place 0, which animateGyroscope treats as 0 degrees rather
	 * than the slot angle.
	 */
	void animateGyroscopeDelay(int to) {
		animateGyroscope(0, to);
	}

	/**
	 * Resets any earlier rotation on the view so the animation's own start angle is not offset by
	 * it.
	 */
	void animateGyroscopeDelay(int from, int to) {		
		gyroscope.setRotation(0);

		animateGyroscope(from, to);
	}

	/**
	 * Starts the short game song unless the player is already playing a URL. It then runs a
	 * nine-second decelerating spin, for example from = 2 and to = 5 gives 75 to 165 + 2520 = 2685
	 * degrees. When the spin ends, it marks the spin finished and reveals the opponent.
	 */
	void animateGyroscope(int from, int to) {

		if (!Player.getInstance().isPlayingUrl()) {
			Player.getInstance(getApplicationContext()).
			playSong(Player.Song.GAME_SHORT);
		}

		RotateAnimation anim;
		// From place 0 the spin starts at 0 degrees, not at place 0's 15 degrees.
		if (from == 0) {
			anim = new RotateAnimation(0, getDegreesToPlace(to) + 360 * 7, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);					
		} else {
			anim = new RotateAnimation(getDegreesToPlace(from), getDegreesToPlace(to) + 360 * 7, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);					
		}
		// Nine seconds, matching the 9000 ms start offset of the endless rotation below, so it
		// begins just as the spin stops.
		anim.setDuration(9000);
		set = new AnimationSet(true);
	
		
		after = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		after.setDuration(1000);
		after.setRepeatCount(Animation.INFINITE);
		after.setStartOffset(9000);
		
		set.setInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator);
		set.addAnimation(anim);
		set.addAnimation(after);
		gyroscope.startAnimation(set);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				is_finish = true;
				animatePlayWith(to);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
	}
	
	/**
	 * Slots are 30 degrees apart, with a 15-degree offset. The product is taken before dividing,
	 * so integer places stay exact: place 0 gives 15 and place 11 gives 345, which covers twelve
	 * slots around 360 degrees.
	 */
	int getDegreesToPlace(int place) {
		return place * 180 / 6 + 15;
	}

	/**
	 * The angle between two places. For example, (5, 2) gives 165 - 75 = 90.
	 */
	int getDegreesToPlace(int place, int place2) {
		return getDegreesToPlace(place) - getDegreesToPlace(place2);
	}
	
	/**
	 * Produces "label number". The tourney receiver later splits on the space to read the number
	 * back.
	 */
	String getRoundText(int round) {
		return round_label + " " +round;
	}
	
	String getPoint(GameResponse game) {
		return point_label + " " + Utils.getPoint(game);
	}

	/**
	 * A slot with an account shows its username and locality, and any other slot shows the
	 * author's name and city. bt_la flips out, the name layout replaces the "play with" layout,
	 * and bt_la flips back in. After that, only a game without is_server moves on by itself; a
	 * server game waits for the tourney broadcast.
	 */
	void animatePlayWith(int to) {
		if (mCurrentGame == null) {
			return;
		}
		GameQuestion question = mCurrentGame.game_questions.get(to);

		if (question.account != null) {
			name.setText(question.account.username);
			from.setText(" "
					+ Utils.getUserLocality(question.account.country_obj,
							question.account.city_obj));
		} else {
			name.setText(question.author.name);
			from.setText(" " + question.author.city);
		}

		YoYo.with(Techniques.FlipOutX).withListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {}
			public void onAnimationRepeat(Animator animation) {}

			public void onAnimationEnd(Animator animation) {
				play_with_layout.setVisibility(View.INVISIBLE);
				name_la.setVisibility(View.VISIBLE);
				
				YoYo.with(Techniques.FlipInX).withListener(new Animator.AnimatorListener() {
					public void onAnimationStart(Animator animation) {}
					public void onAnimationRepeat(Animator animation) {}
					public void onAnimationEnd(Animator animation) {
						if (!mCurrentGame.is_server) {
							nextRoundDelay();							
						}
					}
					public void onAnimationCancel(Animator animation) {}
				}).playOn(bt_la);
			}
			public void onAnimationCancel(Animator animation) {}
		}).playOn(bt_la);
	}

	void exit() {
		finish();
	}
	
	/**
	 * Set when the game is deleted, so a later nextRoundDelay call cannot open the question screen
	 * after the user has left.
	 */
	boolean isExit = false;

	/**
	 * The transition depends on the API level. Lollipop and later share image_avatar with the
	 * question screen, Jelly Bean uses an animation bundle, and older versions start plainly. This
	 * activity is finished afterwards.
	 */
	void nextRoundDelay() {
		if (isExit) {
			return;
		}
		try {
			ActivityGameQuestion_.IntentBuilder_ next = null;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				next = ActivityGameQuestion_.intent(ActivityGame.this);
				next.withOptions(Utils.getTrasactionBundle(ActivityGame.this, image_avatar, getString(R.string.avatar_transaction))).start();
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				next = ActivityGameQuestion_.intent(ActivityGame.this);
				next.withOptions(Utils.getAnimationBundle(ActivityGame.this)).start();
			} else {
				next = ActivityGameQuestion_.intent(ActivityGame.this);
				next.start();
			} 
			
			exit();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Only the positive button acts, and only when a game is loaded; any other button just closes
	 * the dialog.
	 */
	void onExitClick() {
		Utils.showAlertOkCancel(ActivityGame.this, R.string.exit_game_dialog_title, R.string.exit_game_dialog, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (mCurrentGame != null) {
						deleteGame(String.valueOf(mCurrentGame.id), settings.getAutoInfo());
					}
				}
				
			}
		});
	}
	

	/**
	 * Tells the server to delete the game, asks it for that game again, and drops the local
	 * current game before leaving. The id was made with String.valueOf, so parseInt reads back the
	 * same number.
	 */
	void deleteGame(String id, String ip) {
		RequestManager.getInstance().deleteGame(id, ip);
		RequestManager.getInstance().getGame(ip, Integer.parseInt(id));
		RequestManager.getInstance().clearGame();
		onDeleteGame();
	}

	void onDeleteGame() {
		Utils.hideProgress();
		ActivityMain_.intent(ActivityGame.this).start();
		isExit = true;
		// Cancels any pending UI-thread tasks queued under the "EXIT" id, alongside the isExit
		// guard.
		UiThreadExecutor.cancelAll("EXIT");
		finish();
	}

	/**
	 * Same server calls as deleteGame, but the local game is not cleared and isExit stays false.
	 */
	void deleteGameError(String id, String ip) {
		RequestManager.getInstance().deleteGame(id, ip);
		RequestManager.getInstance().getGame(ip, Integer.parseInt(id));
		onDeleteGameError();
	}

	void onDeleteGameError() {
		Utils.hideProgress();
		Toast.makeText(
				ActivityGame.this,
				"У данного вопроса нет автора",
				Toast.LENGTH_LONG).show();
		ActivityMain_.intent(ActivityGame.this).start();
		finish();
	}
	
	/**
	 * Back goes through the exit confirmation rather than closing the screen directly.
	 */
	@Override
	public void onBackPressed() {
		onExitClick();
	}
	
	
	/**
	 * Refreshes the current game whenever the manager has one, then acts on the "START_TOURNEY"
	 * code. A code of -1 shows reconnect progress and -2 hides it. A code of 11 opens the question
	 * screen the same way nextRoundDelay does. A code of 14 re-checks the tourney state.
	 */
	BroadcastReceiver mStartTourney = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (RequestManager.getInstance().getCurrentGame() != null) {
				mCurrentGame = RequestManager.getInstance().getCurrentGame();
			}

			// A broadcast without the extra also reads as -1, so it too shows reconnect progress.
			if (intent.getIntExtra("START_TOURNEY", -1) == -1) {
				Utils.showProgressReconnect(ActivityGame.this);
			}
			if (intent.getIntExtra("START_TOURNEY", -1) == -2) {
				Utils.hideProgressReconnect();
			}
			if (intent.getIntExtra("START_TOURNEY", -1) == 11) {
				ActivityGameQuestion_.IntentBuilder_ next = null;
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					next = ActivityGameQuestion_.intent(ActivityGame.this);
					next.withOptions(Utils.getTrasactionBundle(ActivityGame.this, image_avatar, getString(R.string.avatar_transaction))).start();
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					next = ActivityGameQuestion_.intent(ActivityGame.this);
					next.withOptions(Utils.getAnimationBundle(ActivityGame.this)).start();
				} else {
					next = ActivityGameQuestion_.intent(ActivityGame.this);
					next.start();
				} 
				
				exit();
			}
			if (intent.getIntExtra("START_TOURNEY", -1) == 14) {
				mCurrentGame = RequestManager.getInstance().getCurrentGame();
				// Any tourney game_status other than 1 leaves this screen. Status 1, or a game
				// without a tourney, just redraws the ring.
				if (mCurrentGame != null && mCurrentGame.tourney_obj != null
						&& mCurrentGame.tourney_obj.game_status != 1) {
					
					// The round is parsed back from the label "label number", so this needs
					// round_label to contain no space. For example, "Round 3" gives 3.
					int round_for_next = Integer.parseInt(round.getText().toString().split(" ")[1]);
					
					// If the server is still in this round, the question screen opens with the
					// tourney status. Otherwise the splash screen loads the game by id.
					if (mCurrentGame.tourney_obj.game_round == round_for_next) {
						ActivityGameQuestion_.intent(ActivityGame.this).extra("status",
								mCurrentGame.tourney_obj.game_status).start();						
					} else {
						ActivityGameSplash_.intent(ActivityGame.this)
						.extra("game", String.valueOf(mCurrentGame.id)).start();
					}
					
					finish();
				} else {
					reloadGame();
				}

			}

		}
	};
	
}
