/*
 * Plays a queue of tracks through one MediaPlayer and exposes control through a
 * MediaSessionCompat. onStartCommand takes the queue and start index from the intent and calls
 * play. play publishes the track's metadata, points the reset player at the track's media URI and
 * prepares it asynchronously. Session callbacks move mIndex or the player, and each ends in
 * publishState, which recomputes the allowed actions from mIndex and starts the notification while
 * a track is loaded.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.obvizo.v2.core.common.music.utils.AlbumArtCache;

import java.io.IOException;
import java.util.List;

public class MusicService extends Service
{
	public static final String EXTRA_QUEUE = "queue";
	public static final String EXTRA_INDEX = "index";

	private MediaSessionCompat mSession;
	private final MediaPlayer mPlayer = new MediaPlayer();
	private MusicNotificationManager mNotificationManager;
	private List<MediaMetadataCompat> mQueue;
	/**
	 * Position in mQueue of the track last passed to play; skipping, the allowed actions and the
	 * notification all read it.
	 */
	private int mIndex;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Starting happens here because prepareAsync returns before the source is ready, and start
		// is not valid while preparing.
		mPlayer.setOnPreparedListener(player -> {
			player.start();
			publishState(PlaybackStateCompat.STATE_PLAYING);
		});
		mSession = new MediaSessionCompat(this, "MusicService");
		mSession.setCallback(new MediaSessionCompat.Callback()
		{
			@Override
			public void onPause()
			{
				mPlayer.pause();
				publishState(PlaybackStateCompat.STATE_PAUSED);
			}

			@Override
			public void onPlayFromMediaId(String mediaId, Bundle extras)
			{
				for (int i = 0; i < mQueue.size(); i++)
					if (mQueue.get(i).getDescription().getMediaId().equals(mediaId))
					{
						play(i);
						return;
					}
			}

			@Override
			public void onSkipToNext()
			{
				// Skipping stops at the ends: with three tracks, next does nothing at index 2 and
				// previous does nothing at index 0.
				if (mIndex < mQueue.size() - 1)
					play(mIndex + 1);
			}

			@Override
			public void onSkipToPrevious()
			{
				if (mIndex > 0)
					play(mIndex - 1);
			}

			@Override
			public void onStop()
			{
				mPlayer.stop();
				publishState(PlaybackStateCompat.STATE_STOPPED);
			}

			@Override
			public void onCustomAction(String action, Bundle extras)
			{
				if ("ACTION_RESET".equals(action))
				{
					mPlayer.reset();
					publishState(PlaybackStateCompat.STATE_NONE);
				}
			}
		});
		mSession.setActive(true);
		try
		{
			mNotificationManager = new MusicNotificationManager(this);
		}
		catch (RemoteException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start replaces the queue. START_NOT_STICKY keeps the system from recreating the
		// service with a null intent after killing it.
		mQueue = intent.getParcelableArrayListExtra(EXTRA_QUEUE);
		play(intent.getIntExtra(EXTRA_INDEX, 0));
		return START_NOT_STICKY;
	}

	private void play(int index)
	{
		mIndex = index;
		MediaMetadataCompat track = mQueue.get(index);
		mSession.setMetadata(track);
		String artUrl = track.getString("__LARGE_THUMBNAIL__");
		// Only uncached art is fetched. On arrival, the metadata of whichever track is current by
		// then is published again, even if the user has skipped since.
		if (artUrl != null && AlbumArtCache.getInstance().getBigImage(artUrl) == null)
			AlbumArtCache.getInstance().fetch(artUrl, art -> mSession.setMetadata(mQueue.get(mIndex)));
		try
		{
			// The player must be back in the idle state before setDataSource; a bad source is
			// logged and nothing plays.
			mPlayer.reset();
			mPlayer.setDataSource(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
			mPlayer.prepareAsync();
		}
		catch (IOException ex)
		{
			Log.e("MusicService", "Cannot play " + track.getDescription().getMediaId(), ex);
		}
	}

	private void publishState(int state)
	{
		// Play/pause and stop are always offered, previous only above index 0 and next only before
		// the last track. At index 0 of 2 tracks, next is offered but previous is not.
		long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
				| (mIndex > 0 ? PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS : 0)
				| (mIndex < mQueue.size() - 1 ? PlaybackStateCompat.ACTION_SKIP_TO_NEXT : 0);
		boolean loaded = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED;
		mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
				.setState(state, loaded ? mPlayer.getCurrentPosition() : 0, 1f).build());
		if (loaded)
		{
			MediaMetadataCompat track = mQueue.get(mIndex);
			mNotificationManager.startNotification(track.getString("__SECTION_ID__"), track.getString("__PLAYLIST_ID__"));
		}
	}

	public MediaSessionCompat.Token getSessionToken()
	{
		return mSession.getSessionToken();
	}

	public void startForegroundForMusicService(int id, Notification notification)
	{
		startForeground(id, notification);
	}

	public void stopForegroundForMusicService(boolean removeNotification)
	{
		stopForeground(removeNotification);
	}

	@Override
	public void onDestroy()
	{
		mNotificationManager.stopNotification();
		mPlayer.release();
		mSession.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
