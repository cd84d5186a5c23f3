/*
 * Accepts load, expand and save requests as intents and handles them in arrival order on the
 * IntentService worker thread, reporting results as broadcasts. A static current playlist carries
 * data between the steps: load or expand replaces it on success, expand builds from it, and save
 * writes it out. Status is mirrored into a volatile field and a private preferences file, which
 * the static query helpers read. A CANCEL intent takes effect as it arrives, in onStartCommand, by
 * flagging the store and expander shared with the worker.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93655_PlaylistManager extends IntentService
{
	public Radio93655_PlaylistManager()
	{
		super("Radio93655_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * The store lives in the field so onStartCommand can mark it cancelled mid-load. A null result
	 * is explained by the status left behind.
	 */
	private Playlist loadPlaylist(String filename, long maxSecsAge)
	{
		Playlist loaded = null;
								
		store = new PlaylistStore();
		
		if(store != null)
		{
			try
			{	
				// The clock is read before loading, so the time spent reading the file does not
				// add to the age.
				long current = System.currentTimeMillis();
				
				store.load(this, filename);
				
				if(!store.isCancelled() && !store.isFailed())
				{
					// This is a millisecond difference. With a limit of 3,600,000, a file saved 30
					// minutes earlier gives 1,800,000 and is FRESH; one saved 90 minutes earlier
					// gives 5,400,000 and is STALE.
					long age = ((current - store.timestamp));
					
					// A limit of zero or below disables the test. A negative age, meaning a future
					// timestamp, is treated as stale.
					if(maxSecsAge > 0 && (age < 0 || age > maxSecsAge))
					{
						writeStatus(PlaylistStatus.STALE);
					}
					else
					{
						loaded = store.getPlaylist(this);
						writeStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e)
			{
				// This catch sits ahead of IOException, its superclass, so a missing file is
				// reported as NOT_FOUND.
				writeStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}			
		
		return loaded;
	}
	
	/**
	 * Works from any component, returning UNKNOWN when nothing was stored. A stored name that
	 * isn't a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status;
		SharedPreferences prefs;
		
		status = PlaylistStatus.UNKNOWN;
		
		prefs = contextWrapper.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs != null)
		{
			if(prefs.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;	
	}
	
	
	/**
	 * On success it writes SAVED, sends PLAYLIST_SAVED with the filename, and returns. A rejected
	 * argument or an IOException from the store both lead to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{		
		if(playlist != null && filename != null && !"".equals(filename))
		{
			writeStatus(PlaylistStatus.SAVING);
			
			// This is kept in the field, but onDestroy leaves it alone while status is SAVING.
			store = new PlaylistStore(playlist);
			
			if(store != null)
			{			
				try
				{
					store.save(this, filename);
					
					writeStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent;
		
					broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_SAVED");
					
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);							
					
					sendBroadcast(broadcastIntent);
							
					return;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				return;
			}
		}
		
		writeStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field feeds broadcastError and onDestroy, and the preferences entry feeds readStatus.
	 * commit is synchronous, so the value is written before the next broadcast goes out.
	 */
	private void writeStatus(PlaylistStatus status)
	{
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		this.status = status;
		
		prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs != null)
		{
			editor = prefs.edit();
			
			if(editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status field supplies the reason, so a status must be written first. The filename and id
	 * extras appear only when non-null.
	 */
	private void broadcastError(String filename, String expandedPlaylistId)
	{
		Intent broadcastIntent;
		
		broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.ERROR");
		
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		
		if(filename != null)
		{
			broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		
		if(expandedPlaylistId != null)
		{
			broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistId);
		}					
		
		sendBroadcast(broadcastIntent);
	}
	
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The preferences entry outlives the service, so an interrupted run leaves its in-progress
	 * status until the next write.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status;
		
		status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status;
		
		status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}	

	
	@Override
	public void onCreate()
	{
		super.onCreate();		
	}

	
	/**
	 * A store is not cancelled while status is SAVING. A running or pending expander is cancelled
	 * regardless.
	 */
	@Override
	public void onDestroy()
	{
		if(status != PlaylistStatus.SAVING)
		{
			if(store != null && (store.isRunning() || store.isPending()))
			{
				store.state = TaskState.CANCELLED;
			}
		}
		
		if(expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}			
		
		super.onDestroy();
	}	

	
	/**
	 * Each handled action writes an in-progress status, does its work, and ends with a final
	 * status plus a result broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			String action;
			
			action = intent.getAction();
			
			if("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.LOAD".equals(action))
			{
				writeStatus(PlaylistStatus.LOADING);
				
				Playlist playlist;			
				String filename;
				long maxSecsAge;
				
				filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// 24 * 60 * 60 * 1000 gives 86,400,000, one day in milliseconds.
				maxSecsAge = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				
				if(filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxSecsAge);
				
					// This check comes after the load because cancellation is set from the main
					// thread while loadPlaylist is still running.
					if(this.cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if(playlist != null)
						{
							Intent broadcastIntent;
							
							if(playlist != null)
							{
								broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_LOADED");
								
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// This is assigned before the broadcast, so listeners see the new
								// playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);							
								
								sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							Intent broadcastIntent;
							
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The reason is the status from loadPlaylist: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the store failed without an
							// exception.
							broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);							
							
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else
				{
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}				
			}
			else if("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.EXPAND".equals(action))
			{
				writeStatus(PlaylistStatus.EXPANDING);
				
				Resources resources;
				Playlist playlist, unexpandedPlaylist;
				int filesResId, titlesResId, descriptionsResId, trackTypesResId;
				String playlistId, filename;
				boolean save;
				
				// Expansion starts from the playlist set by an earlier LOAD, EXPAND or
				// setCurrentPlaylist. Without one, the branch ends with ERROR_EXPANDING.
				unexpandedPlaylist = currentPlaylist;
				playlist = null;
				
				if(unexpandedPlaylist != null)
				{
					playlistId = unexpandedPlaylist.getId();
					
					// All four ids default to 0, which is not a valid resource id, so each must be
					// supplied.
					filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0x0);
					titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0x0);
					descriptionsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0x0);
					trackTypesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0x0);
					filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// A null filename passes this test because "".equals(null) is false. The later
					// save then fails with ERROR_SAVING.
					save = ((!"".equals(filename)) &&
							intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					if(this.cancelled)
					{
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());						
						return;
					}
					else
					{
						if(unexpandedPlaylist != null)
						{
							resources = getResources();
							
							if(resources != null)
							{
								// Storing the expander in the field before the build lets
								// onStartCommand and onDestroy cancel it midway.
								expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
								
								if(expander != null)
								{
									String[] files, titles, descriptions, trackTypes;
									
									files = resources.getStringArray(filesResId);
									titles = resources.getStringArray(titlesResId);
									descriptions = resources.getStringArray(descriptionsResId);
									trackTypes = resources.getStringArray(trackTypesResId);
									
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					// Cancellation takes priority, so a playlist finished during a cancel is
					// dropped.
					if(expander != null && expander.isCancelled())
					{
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}			
					else if(playlist != null)
					{
						writeStatus(PlaylistStatus.EXPANDED);						
												
						if(playlist != null)
						{
							Intent broadcastIntent;
							
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());							
							
							sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the EXPANDED broadcast, so the persisted status
						// moves on from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						if(save)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			}
			else if("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.SAVE".equals(action))
			{
				// The current playlist is read at handling time, not when the intent was sent.
				writeStatus(PlaylistStatus.SAVING);
				
				Playlist playlist;
				String filename;
				
				playlist = currentPlaylist;
				filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, filename);
			}
			else if("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}	
	
	/**
	 * Intercepts CANCEL on the main thread before the intent is queued, so work already running on
	 * the worker can be stopped. Other actions just pass to the queue, and the CANCEL intent
	 * itself becomes a no-op there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action;
		
		if(intent != null)
		{
			action = intent.getAction();
			
			if("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.CANCEL".equals(action))
			{
				// The flag stays set for this instance, so any later LOAD or EXPAND it handles
				// reports cancellation.
				this.cancelled = true;
				
				if(store != null)
				{
					store.state = TaskState.CANCELLED;
				}
				
				if(expander != null)
				{
					expander.cancel();
				}
				
				//Stopping the service will clear the queue and stop it from completing long running tasks
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * These fields are volatile because they are shared between the worker thread and the
	 * main-thread callbacks.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;

	/**
	 * Being static, it outlives each service instance and hands playlists between intents and
	 * other components.
	 */
	private static Playlist currentPlaylist;
	

}
