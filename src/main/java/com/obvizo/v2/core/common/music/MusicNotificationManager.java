/*
 * Shows and maintains a media-style foreground notification for MusicService and turns its button
 * taps back into transport commands on the service's media session. startNotification reads the
 * controller's current metadata and playback state, builds the notification through
 * createNotification, and registers this object both as a broadcast receiver for the button
 * actions and as a controller callback. Later metadata changes rebuild and repost the
 * notification. Playback state changes only update the cached state. stopNotification undoes the
 * registrations. The displayed flag is shared between these paths and decides whether callbacks
 * and receivers are registered.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.crashlog.manager.GBCrashlogManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver
{
	private static final int NOTIFICATION_ID = 103;
	private static final int REQUEST_CODE = 100;

	private static final String ACTION_NEXT = "com.obvizo.koolmapapp.next";
	private static final String ACTION_PREV = "com.obvizo.koolmapapp.prev";
	private static final String ACTION_PAUSE = "com.obvizo.koolmapapp.pause";
	private static final String ACTION_PLAY = "com.obvizo.koolmapapp.play";
	private static final String ACTION_STOP = "com.obvizo.koolmapapp.stop";

	private MusicService mMusicService;

	private MediaControllerCompat.TransportControls mTransportControls;

	private PlaybackStateCompat mPlaybackState;
	private MediaMetadataCompat mMetadata;
	private MediaControllerCompat mController;
	private MediaSessionCompat.Token mSessionToken;

	private boolean mNotificationDisplayed = false;

	private final PendingIntent mPauseIntent;
	private final PendingIntent mPlayIntent;
	private final PendingIntent mPreviousIntent;
	private final PendingIntent mNextIntent;
	private final PendingIntent mStopIntent;
	private String mPlaylistId;
	private String mSectionId;

	private boolean mIsLiveStream;
	private final int mNotificationColor;

	private NotificationManagerCompat mNotificationManager;

	/**
	 * The mCb field initializer runs before this body, so updateSessionToken can already use the
	 * callback. The five broadcast PendingIntents share one request code and stay distinct only
	 * because their actions differ. Each is bound to this app's package and requested with
	 * FLAG_CANCEL_CURRENT, so earlier copies are replaced.
	 */
	public MusicNotificationManager(MusicService musicService) throws RemoteException
	{
		mMusicService = musicService;
		updateSessionToken();
		mNotificationColor = Color.DKGRAY;

		mNotificationManager = NotificationManagerCompat.from(musicService);

		String pkg = mMusicService.getPackageName();
		int flags = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT);

		mPauseIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE, new Intent(ACTION_PAUSE).setPackage(pkg), flags);
		mPlayIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE, new Intent(ACTION_PLAY).setPackage(pkg), flags);
		mStopIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE, new Intent(ACTION_STOP).setPackage(pkg), flags);
		mPreviousIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE, new Intent(ACTION_PREV).setPackage(pkg), flags);
		mNextIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE, new Intent(ACTION_NEXT).setPackage(pkg), flags);

		mNotificationManager.cancelAll();
	}

	public void startNotification(String sectionId, String playlistId)
	{
		GBCrashlogManager.INSTANCE.logTimestamp("MusicNotificationManager.startNotification");
		// A null section or playlist id leaves any current notification and registrations
		// untouched.
		if (sectionId == null || playlistId == null)
			return;

		if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId))
			return;

		// The state must be fetched before createNotification, which returns null when either
		// metadata or state is missing.
		mMetadata = mController.getMetadata();
		mPlaybackState = mController.getPlaybackState();

		Notification notification = createNotification();

		// createNotification has just copied the playlist id from the metadata into mPlaylistId
		// and set mIsLiveStream. So this compares the argument with the current track's playlist,
		// and the filter below depends on that call having run first.
		if (!mNotificationDisplayed || !playlistId.equals(mPlaylistId))
		{
			if (null != notification)
			{
				mController.registerCallback(mCb);
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_NEXT);
				// Live streams register ACTION_STOP instead of ACTION_PAUSE, matching the intent
				// addPlayPauseAction puts on the button.
				filter.addAction(mIsLiveStream ? ACTION_STOP : ACTION_PAUSE);
				filter.addAction(ACTION_PLAY);
				filter.addAction(ACTION_PREV);

				// Drops the shown notification's receiver, so each broadcast arrives once.
				if (mNotificationDisplayed)
					mMusicService.unregisterReceiver(this);
				ContextCompat.registerReceiver(mMusicService, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			}
		}

		if (notification != null)
		{
			// The flag is set before entering foreground, so later rebuilds from onMetadataChanged
			// reach the playback-state branch of setNotificationPlaybackState.
			mNotificationDisplayed = true;
			mMusicService.startForegroundForMusicService(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Runs on every notification build. Re-creating an existing channel id is accepted by the
	 * platform and does not change that channel's importance. Low importance keeps the channel
	 * silent.
	 */
	private String createNotificationChannel(String channelId, String channelName)
	{
		NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager service = (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		service.createNotificationChannel(chan);
		return channelId;
	}

	public void stopNotification()
	{
		// The flag is cleared first, so a repeated call does nothing.
		if (mNotificationDisplayed)
		{
			mNotificationDisplayed = false;
			mController.unregisterCallback(mCb);
			mMusicService.stopForegroundForMusicService(true);
			try
			{
				// unregisterReceiver throws IllegalArgumentException when this receiver was never
				// registered, as happens when startNotification never produced a notification.
				// That case is swallowed here.
				mNotificationManager.cancel(NOTIFICATION_ID);
				mMusicService.unregisterReceiver(this);
			}
			catch (IllegalArgumentException ex)
			{
			}
		}
	}

	/**
	 * Changes only the flag. It neither registers nor unregisters the receiver or the controller
	 * callback.
	 */
	public void setStarted(boolean started)
	{
		mNotificationDisplayed = started;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if (action == null)
		{
			return;
		}

		switch (action)
		{
			case ACTION_PAUSE:
				mTransportControls.pause();
				break;
			case ACTION_PLAY:
				// Play restarts the current track by its media id, not through play(). Without a
				// valid id the tap does nothing.
				String mediaId = mMetadata.getDescription().getMediaId();
				if (Utils.isStringValid(mediaId))
				{
					mTransportControls.playFromMediaId(mediaId, null);
				}
				break;
			case ACTION_NEXT:
				mTransportControls.skipToNext();
				break;
			case ACTION_PREV:
				mTransportControls.skipToPrevious();
				break;
			case ACTION_STOP:
				// Depending on the section's setting, the live-stream stop button either sends the
				// session the custom "ACTION_RESET" action or a plain stop.
				if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
				{
					mTransportControls.sendCustomAction("ACTION_RESET", null);
				}
				else
				{
					mTransportControls.stop();
				}
				break;
		}
	}

	private void updateSessionToken() throws RemoteException
	{
		MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
		// True only when the service's token differs from the held one, including a change to
		// null. On a null token the old controller keeps its reference but loses the callback.
		if ((mSessionToken == null && freshToken != null) || (mSessionToken != null && !mSessionToken.equals(freshToken)))
		{
			if (null != mController)
			{
				mController.unregisterCallback(mCb);
			}
			mSessionToken = freshToken;
			if (null != mSessionToken)
			{
				mController = new MediaControllerCompat(mMusicService, mSessionToken);
				mTransportControls = mController.getTransportControls();
				// The callback is re-attached only while a notification is shown, keeping the same
				// registration rule as startNotification.
				if (mNotificationDisplayed)
				{
					mController.registerCallback(mCb);
				}
			}
		}
	}

	private PendingIntent createContentIntent(MediaDescriptionCompat description)
	{
		Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
		// SINGLE_TOP reuses an existing splash activity on top of the stack instead of stacking a
		// new one. The deep link is carried in the intent data.
		openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		String internalLink = createInternalLink(description);
		openUI.setData(Uri.parse(internalLink));

		return PendingIntent.getActivity(mMusicService, REQUEST_CODE,
				openUI, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private String createInternalLink(MediaDescriptionCompat description)
	{
		// The description's media id serves as the section id. For example, media id s1 and
		// unformatted id 42 give the custom scheme followed by #!section=s1&item=42. A missing id
		// on either side returns an empty string.
		String sectionId = description.getMediaId();
		String itemId = mMetadata.getString("__UNFORMATTED_ID__");
		if (TextUtils.isEmpty(sectionId) || TextUtils.isEmpty(itemId))
			return "";
		return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
	}

	private Notification createNotification()
	{
		if (mMetadata == null || mPlaybackState == null)
		{
			return null;
		}

		// These fields are shared with startNotification and onReceive, so every rebuild refreshes
		// the section, playlist and live flag from the newest metadata.
		mSectionId = mMetadata.getString("__SECTION_ID__");
		mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
		// String.valueOf turns a missing section id into the text "null" instead of passing null.
		SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId));
		mIsLiveStream = type == SettingsConstants.ModuleType.LIVE;

		String notificationChannelId = createNotificationChannel("media_channel", "gb_media_channel");

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, notificationChannelId);

		final MediaDescriptionCompat description = mMetadata.getDescription();
		String artUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
		Bitmap art = null;

		// A cache miss for a large thumbnail falls back to the audio-track icon. A missing URL
		// falls back to the app icon.
		if (artUrl != null && !artUrl.isEmpty())
		{
			art = AlbumArtCache.getInstance().getBigImage(artUrl);
			if (art == null)
			{
				art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
			}
		}
		else
		{
			art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
		}

		// Calculate the index of the stop | pause action in compact notification view:
		int index = 0;
		if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
		{
			notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
					mMusicService.getString(R.string.label_previous), mPreviousIntent);
			index++;
		}
		addPlayPauseAction(notificationBuilder);
		// The next button is added after play/pause, so it never shifts the index computed above.
		if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
		{
			notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
					mMusicService.getString(R.string.label_next), mNextIntent);
		}
		notificationBuilder.setColorized(true);
		// The compact view shows only the play/pause button. Its index is 1 when a previous button
		// precedes it and 0 otherwise.
		notificationBuilder
				.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
						.setShowActionsInCompactView(index)
						.setMediaSession(mSessionToken)
						.setShowCancelButton(true)
						.setCancelButtonIntent(createActionIntent()))
				.setColor(mNotificationColor)
				.setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setContentIntent(createContentIntent(description))
				.setContentTitle(description.getTitle())
				.setContentText(description.getSubtitle())
				.setLargeIcon(art);

		if (!mIsLiveStream)
		{
			// A chronometer preset here can still be switched off by setNotificationPlaybackState
			// when playback is not running.
			notificationBuilder.setUsesChronometer(true);
		}

		setNotificationPlaybackState(notificationBuilder);
		return notificationBuilder.build();
	}

	private PendingIntent createActionIntent()
	{
		// The cancel button sends a media-button broadcast to this package, carrying a key-down
		// event with an unknown key code.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setPackage(mMusicService.getPackageName());
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
		return PendingIntent.getBroadcast(mMusicService, 0, intent, IntentUtils.getPendingIntentFlags(0));
	}

	private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback()
	{
		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state)
		{
			// Only the cached state changes here. The visible buttons and timer are refreshed on
			// the next metadata change or startNotification.
			mPlaybackState = state;
			if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
					state.getState() == PlaybackStateCompat.STATE_NONE)
			{
				// Passing false leaves foreground mode but keeps the notification posted.
				mMusicService.stopForegroundForMusicService(false);
			}
		}

		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata)
		{
			mMetadata = metadata;
			Notification notification = createNotification();
			if (notification != null)
			{
				// Reposting under the same id replaces the existing notification instead of adding
				// a second one.
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}

		@Override
		public void onSessionDestroyed()
		{
			super.onSessionDestroyed();
			try
			{
				// A RemoteException while rebinding is ignored, leaving the previous controller
				// fields in place.
				updateSessionToken();
			}
			catch (RemoteException ex)
			{
			}
		}
	};

	private void addPlayPauseAction(NotificationCompat.Builder builder)
	{
		String label;
		int icon;
		PendingIntent intent;
		if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING)
		{
			label = mMusicService.getString(R.string.label_pause);
			// While playing, a live stream gets the stop icon and intent, but the label still
			// reads pause.
			icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
			intent = mIsLiveStream ? mStopIntent : mPauseIntent;
		}
		else
		{
			label = mMusicService.getString(R.string.label_play);
			icon = R.drawable.ic_play_arrow_white_24dp;
			intent = mPlayIntent;
		}
		builder.addAction(new NotificationCompat.Action(icon, label, intent));
	}

	private void setNotificationPlaybackState(NotificationCompat.Builder builder)
	{
		// Before the displayed flag is set, as on the first startNotification call, this leaves
		// foreground mode and returns without setting the time or the ongoing flag.
		if (mPlaybackState == null || !mNotificationDisplayed)
		{
			mMusicService.stopForegroundForMusicService(false);
			return;
		}

		if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
				&& mPlaybackState.getPosition() >= 0)
		{
			// Backdating the start time by the playback position makes the chronometer show the
			// position. For example, a position of 30000 ms sets the time to 30 seconds ago, so
			// the chronometer reads 0:30.
			builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
					.setShowWhen(true);
			if (!mIsLiveStream)
			{
				builder.setUsesChronometer(true);
			}
		}
		else
		{
			// Paused, stopped or unknown-position states hide both the time and the chronometer.
			builder.setWhen(0)
					.setShowWhen(false)
					.setUsesChronometer(false);
		}

		// Make sure that the notification can be dismissed by the user when we are not playing:
		builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
	}
}
