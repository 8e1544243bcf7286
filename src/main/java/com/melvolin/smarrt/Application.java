/*
 * Serves as the process-wide application object, a singleton that other code reaches through
 * getInstance to share a single-thread background executor, a main-thread Handler, a lazily built
 * request queue and one progress dialog. Objects registered with addObject are found by interface
 * through getComponents, which caches each lookup; listeners registered per class with addListener
 * receive events that the notify and dispatch methods post to the main thread. startLoading runs
 * every RefreshCallback on the background thread, then on the main thread calls every ApiLifecycle
 * and sets initialized. The account state stored in PropertyDao decides how sharing, session
 * invalidation and clearSession behave, and onCreate loads the listed manager and table classes
 * before it sets up the libraries.
 */
package com.melvolin.smarrt;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolin.smarrt.network.ActionCallback;
import com.melvolin.smarrt.network.ActionListener;
import com.melvolin.smarrt.network.ApiLifecycle;
import com.melvolin.smarrt.network.BaseCallback;
import com.melvolin.smarrt.network.BaseListener;
import com.melvolin.smarrt.network.DismissListener;
import com.melvolin.smarrt.network.MapListener;
import com.melvolin.smarrt.network.ProgressListener;
import com.melvolin.smarrt.network.RefreshCallback;
import com.melvolin.smarrt.network.ResponseListener;
import com.melvolin.smarrt.prefs.CacheDao;
import com.melvolin.smarrt.prefs.InboxDao;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AdManager2;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.AppDatabaseHelper;
import com.melvolin.smarrt.service2.Availability;
import com.melvolin.smarrt.service2.InboxRepository;
import com.melvolin.smarrt.service2.MediaStorage;
import com.melvolin.smarrt.service2.NotificationHelper;
import com.melvolin.smarrt.service2.PageHistoryCache;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.Dialog2.DialogButtonListener;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.facebook.o;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Application extends android.app.Application {
	/**
	 * Assigned in the constructor, so getInstance throws IllegalStateException only if it is
	 * called before the framework has built this object.
	 */
	private static Application instance;
	
	private static final String logTag = "Application";

	/**
	 * Read only by onCreate, which passes each name to Class.forName so that each class's static
	 * initializer runs, in this order and before any table class.
	 */
	private Class[] managerClasses = new Class[] {
			AdManager2.class,			
			ActivityNavigator.class, 
			AppDatabaseHelper.class, 
			RemoteConfigManager.class, 
			ApiManager.class, 
			Prefs.class, 
			NotificationHelper.class, 
			MediaStorage.class, 
			PageHistoryCache.class, 
			InboxRepository.class, 
			AnalyticsTracker.class, 
			AdManager.class }; 
	
	/**
	 * Loaded by onCreate the same way, after every class in managerClasses.
	 */
	private Class[] tableClasses = new Class[] {
			PropertyDao.class,
			CacheDao.class,
			InboxDao.class };
	
	/**
	 * Registration list that getComponents and notifyClose scan in insertion order; getObjects
	 * hands out this same live list.
	 */
	private ArrayList<Object> objects;
	/**
	 * Read-only results of getComponents, keyed by the interface asked for. An entry is built once
	 * and never rebuilt, so an object added after the first lookup of an interface does not appear
	 * in that interface's collection.
	 */
	private Map<Class<? extends BaseCallback>, Collection<? extends BaseCallback>> cachedComponents;
	/**
	 * Mutable listener lists keyed by the class given to addListener; getModules wraps them
	 * read-only, while addListener and removeListener change them in place.
	 */
	private Map<Class<? extends BaseListener>, Collection<? extends BaseListener>> moduleMap; 	    
	/**
	 * Created in the constructor with no Looper argument, so it posts to the looper of the
	 * constructing thread, which is the main thread for the application object.
	 */
	private Handler mainHandler;
	/**
	 * started lets startLoading run its job only once; initialized turns true only after every
	 * ApiLifecycle.initialize call has returned; closed makes getComponents answer empty and makes
	 * close return early.
	 */
	private boolean started, closed, initialized, ready;
	/**
	 * Future of the startLoading job; the main-thread follow-up calls get on it so that a failure
	 * in notifyLoad is thrown again on the main thread.
	 */
	private Future<Void> loadTask;

	/**
	 * Single thread, so background tasks run one at a time in the order they were submitted, and
	 * the startLoading job shares the queue with runInBackground tasks.
	 */
	private ExecutorService backgroundExecutor;
	private com.a.a.m requestQueue;
	
	/**
	 * Holds the one dialog made by showProgress; a new call dismisses the previous dialog before
	 * replacing it.
	 */
	public Dialog progressDialog;
	
	public Application() {
		// Set before anything else so that getInstance works as soon as the object exists.
		instance = this;
		cachedComponents = new HashMap<>();
		moduleMap = new HashMap<Class<? extends BaseListener>, Collection<? extends BaseListener>>();
		objects = new ArrayList<>();
		mainHandler = new Handler();
		started = false;
		closed = false;
		initialized = false;
		// The factory names the thread and gives it the lowest priority and daemon status.
		backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(final Runnable runnable) {
                Thread result = new Thread(runnable, "Background Executor Service");
                result.setPriority(Thread.MIN_PRIORITY);
                result.setDaemon(true);
                return result;
            }
        });
	}
	
	@Override
	protected void attachBaseContext(Context base) {		
		super.attachBaseContext(base);
        android.support.f.a_2.a(this);
	}
	
	public static synchronized Application getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}
	
	/**
	 * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to get the size bucket; returns true for
	 * large or xlarge and false for small, normal or undefined.
	 */
	public static boolean isTablet(Context context) {
	    boolean b_xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean b_large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (b_xlarge || b_large);
	}
	
	@SuppressWarnings("unchecked")
    private <T extends BaseListener> Collection<T> getOrCreateModules(final Class<T> moduleClass) {
        Collection<T> modules;
        
        modules = (Collection<T>) moduleMap.get(moduleClass);
        
        if (modules == null) {
            modules = new ArrayList<T>();
            moduleMap.put(moduleClass, modules);
        }
        
        return modules;
    }
	
	@SuppressWarnings("unchecked")
	public <T extends BaseCallback> Collection<T> getComponents(final Class<T> componentClass) {
		Collection<T> components;
		
		if (closed) {
			return Collections.emptyList();
		}
		
		components = (Collection<T>) cachedComponents.get(componentClass);
		
		if (components == null) {
			components = new ArrayList<T>();
			
			for (Object module : objects) {
				if (componentClass.isInstance(module)) {
					components.add((T) module);
				}
			}
			
			components = Collections.unmodifiableCollection(components);
			cachedComponents.put(componentClass, components);
		}
		
		return components;
	}
	
	/**
	 * Called only from the startLoading job, so every refresh call runs on the background thread
	 * and not on the main thread.
	 */
	private void notifyLoad() {
		Logger.debug(logTag, "onLoad");

		for (final RefreshCallback refresh : getComponents(RefreshCallback.class)) {
			refresh.refresh();
		}
	}
	
	/**
	 * Runs on the main thread after the load step; if any initialize call throws, the loop stops
	 * and initialized stays false.
	 */
	private void notifyInitialized() {
		Logger.debug(logTag, "onInitialized");

		for (final ApiLifecycle lifecycle : getComponents(ApiLifecycle.class)) {
			lifecycle.initialize();
		}
		
		initialized = true;
	}
	
	/**
	 * Scans the objects list directly rather than calling getComponents, so neither the closed
	 * flag nor the cache affects which callbacks run.
	 */
	private void notifyClose() {
		Logger.debug(logTag, "onClose");

		for (Object callback : getObjects()) {
			if (callback instanceof ActionCallback) {
				((ActionCallback) callback).run();
			}
		}
	}
	
	/**
	 * The listener list is read inside the posted runnable, so the listeners notified are those
	 * registered when it runs on the main thread, not when this method was called.
	 */
	public void dispatchUploadProgress(final int transferId, final int percent, final int status) {
        postToMainThread(new Runnable() {
            public void run() {
                for (final ProgressListener progress : getModules(ProgressListener.class)) {
                    progress.onProgress(transferId, percent, status);
                }
            }
        });
    }

	public void applyTransparentWindow(Activity act){
		// Does nothing below Lollipop; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the
		// status and navigation bar colours to take effect.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = act.getWindow();
			Drawable background = act.getResources().getDrawable(R.drawable.gradient);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
			window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
			window.setBackgroundDrawable(background);
		}
	}

	public void showDialog(final Activity activity, final MessageDialog message, final String positiveText){
		// The default button listener only dismisses the dialog.
		showDialog(activity, message, positiveText, new DialogButtonListener() {

			@Override
			public void onClick(Dialog2 dialog) {
				dialog.dismiss();
			}
		});
	}

	public void showDialog(final Activity activity, final MessageDialog message, final String positiveText,final DialogButtonListener listener){
		// Posted to the main thread. The dialog cannot be cancelled by the back key or by touching
		// outside it, so only the positive button closes it; any exception while building or
		// showing it is printed, not rethrown.
		postToMainThread(new Runnable() {
			public void run() {
				try {					
					final Dialog dialog = new Dialog2(activity)
							.setTitle(message.title)
							.setMessage(message.message)
							.setPositiveButton(positiveText, listener);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public void showProgress(final Activity activity,final String message){
		// A null activity is ignored; the dialog work runs through the activity's runOnUiThread
		// and is skipped if the activity is finishing.
		if(activity == null){return;}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!activity.isFinishing()) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = new Dialog(activity, R.style.TransparentProgressDialog);
					progressDialog.setContentView(R.layout.progress_dialog);
					// A null message falls back to the loading_txt string resource.
					if (message != null) {
						((TextView) progressDialog.findViewById(R.id.loading_text)).setText(message);
					} else {
						((TextView) progressDialog.findViewById(R.id.loading_text)).setText(Application.this.getString(R.string.loading_txt));
					}
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
			}
		});

	}

	public void dismissProgress(Activity activity){
		// Posted to the main thread; an exception from dismiss is printed, and the field keeps its
		// reference after dismissal.
		postToMainThread(new Runnable() {
			public void run() {
				if(progressDialog != null) {
					try {
						progressDialog.dismiss();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});

	}
	
	public <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag) {
        // A null or empty tag is replaced by logTag, which gives untagged requests a common tag.
        req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
        getRequestQueue().a(req);
    }
	
	public void notifyAction(final Availability availability) {
        postToMainThread(new Runnable() {
            public void run() {
                for (final ResponseListener listener : getModules(ResponseListener.class)) {
                    listener.onResponse(availability);
                }
            }
        });
    }
	
	/**
	 * The list is an ArrayList, so adding the same listener twice makes it receive each event
	 * twice; removeListener then takes out one occurrence per call.
	 */
	public <T extends BaseListener> void addListener(final Class<T> moduleClass, final T module) {
        getOrCreateModules(moduleClass).add(module);
    }
	
	public void addObject(Object object) { 
	    objects.add(object);
	}
	
	public void runInBackground(final Runnable task) {
		// Exceptions are caught and logged inside the task, so one failing task does not stop
		// later queued tasks from running.
		backgroundExecutor.submit(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (final Exception e) {
                    Logger.error(logTag, "runInBackground");
                    e.printStackTrace();
                }
            }
        });
	}
	
	public void postDelayed(Runnable task, long delay) {
		mainHandler.postDelayed(task, delay);
	}
	
	/**
	 * Builds one explicit ACTION_SEND intent for each activity that can handle text/plain, each
	 * carrying a link tagged with that app's package. For example, link "p" shared through package
	 * "pkg" becomes "p?utm_source=pkg&utm_medium=android" before it replaces {{link}} in the share
	 * text.
	 */
	public void shareText(String title, String link, String titleChooser){
		try {
			Intent intentShareApp = new Intent();
			intentShareApp.setAction(Intent.ACTION_SEND);
			intentShareApp.setType("text/plain");
			String textShare = getString(R.string.share_text).replace("{{title}}", title);

			PackageManager pm = getPackageManager();
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intentShareApp, 0);

			if (!resInfo.isEmpty()) {

				String nickname = PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, getString(R.string.account_nickname_prop));
				// Stays null for a signed-in user with no nickname, so no extra parameter is
				// appended to the link in that case.
				String data = null;
				String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
				if(state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)){
					if(nickname != null && !nickname.isEmpty()){
						data = ""+nickname;
					}
				} else {
					data = "";
				}

				for (ResolveInfo ri : resInfo) {
					String packageName = ri.activityInfo.packageName;
					String name = ri.activityInfo.name;
					Logger.debug(logTag, "share app name - " + name + " " + packageName);

					Intent intentApp = new Intent();
					intentApp.setComponent(new ComponentName(packageName, name));
					intentApp.setAction(Intent.ACTION_SEND);
					intentApp.setType("text/plain");
					intentApp.setPackage(packageName);
					String originalUri = link;
					if(!originalUri.contains("?")){
						originalUri += "?";
					}
					String newUri = originalUri + "utm_source=" + packageName + "&utm_medium=android";
					if(data != null) {
						newUri += "&" + data;
					}
					String textApp = textShare.replace("{{link}}", newUri);
					intentApp.putExtra(Intent.EXTRA_SUBJECT, "Example Tutor");
					intentApp.putExtra(Intent.EXTRA_TEXT, textApp);

					LabeledIntent labeledIntent = new LabeledIntent(intentApp, packageName, ri.loadLabel(pm), ri.icon);

					intentList.add(labeledIntent);
				}
			}
			if(!intentList.isEmpty()){
				String chooserTitle = (titleChooser == null) ? "Choose app to share" : titleChooser;
				// The first labeled intent becomes the chooser's target and the rest go into
				// EXTRA_INITIAL_INTENTS, so each app is listed once; FLAG_ACTIVITY_NEW_TASK is
				// needed because the chooser is started from the application context rather than
				// an activity.
				Intent openInChooser = Intent.createChooser(intentList.remove(0), chooserTitle);
				openInChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
				startActivity(openInChooser);
			}else {
				// Shown when no activity resolved; any exception during the whole share is
				// swallowed without logging.
				Toast.makeText(this, "No share apps found", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){}

	}
	
    public void notifyData(final Map data) {
		postToMainThread(new Runnable() {
			public void run() {
				for(final MapListener listener : getModules(MapListener.class)) {
					listener.onResult(data);
				}
			}
		});
    }	
    
    public <T extends BaseListener> Collection<T> getModules(final Class<T> moduleClass) {
        // Returns a read-only view of the live list, so a caller sees later additions but cannot
        // change the list through this view.
        return Collections.unmodifiableCollection(getOrCreateModules(moduleClass));
    }
    
    public void startLoading() {
		// Only the first call does anything; later calls return at once, even while the first load
		// is still running.
		if (started) return;
		started = true;
		
		loadTask = backgroundExecutor.submit(new Callable<Void>() {
            public Void call() {
				try {
				    notifyLoad();
				} finally {
				    postToMainThread(new Runnable() {
				        public void run() {
				            try {
                                loadTask.get();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            } catch (ExecutionException e) {
                                throw new RuntimeException(e);
                            }
				            
				            notifyInitialized();
				        }
				    });
				}
                return null;
			}
		});
	}
    
    public void handleInvalidSession(final Activity activity){
		// Acts only for a signed-in account; for a guest or any other state it does nothing.
		String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
		if(state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
			DialogButtonListener listener = new DialogButtonListener() {
				@Override
				public void onClick(Dialog2 dialog) {
					Application.this.clearSession();
					Intent intent = MainActivity.createIntent(Application.getInstance());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Application.getInstance().startActivity(intent);
					dialog.dismiss();
					activity.finish();
				}
			};

            String msg = getString(R.string.session_invalid_message);
            MessageDialog messageDialog = new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_info), msg);
            Application.getInstance().showDialog(activity, messageDialog, Application.getInstance().getString(R.string.dialog_ok_btn), listener);
        }
    }

	public <T extends BaseListener> void removeListener(final Class<T> moduleClass, final T module) {
        getOrCreateModules(moduleClass).remove(module);
    }
	
	public void postToMainThread(Runnable task) {
		mainHandler.post(task);
	}
	
	/**
	 * Runs every registered ActionCallback unless closed is already set.
	 */
	public void close() {
		if (closed) return;
		notifyClose();
	}

	public ArrayList<Object> getObjects() {
		return objects;
	}

	public com.a.a.m getRequestQueue() {
        // Created with the application context on the first call and reused by every later call,
        // including addToRequestQueue.
        if (requestQueue == null) {
            requestQueue = com.a.a.a.l.a(getApplicationContext());
        }
        
        return requestQueue;
    }
	
	public boolean isInitialized() {
		return initialized;
	}

	public boolean isReady() {
		return ready;
	}

	public void goToMainIfLoggedIn(){
		// Like handleInvalidSession but with no dialog: a signed-in account is cleared and
		// MainActivity is started in a new task; any other state does nothing.
		String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
		if(state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
			clearSession();
			Intent intent = MainActivity.createIntent(Application.getInstance());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void clearSession(){
        // A missing auth type defaults to "1"; the values "2" and "3" each trigger a different
        // sign-out call, and any other value only clears properties.
        String auth_type = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_auth_type), "1");
        if(auth_type.equalsIgnoreCase("2")){
            com.facebook.login.m.a().b();
        }else if(auth_type.equalsIgnoreCase("3")){
            try{
                // The "3" branch builds its sign-in client on the background executor, so the
                // property deletions below run straight away without waiting for it; an exception
                // thrown while submitting is printed.
                Application.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                                .a(Application.this.getString(R.string.google_web_client_id))
                                .b()
                                .d();

                        com.google.android.gms.common.api.f_2 mGoogleSignInClient = new com.google.android.gms.common.api.f_2.a_2(getApplicationContext())
                                .a(com.google.android.gms.auth.api.a_2.e, gso)
                                .b();
                        mGoogleSignInClient.a(5000L, TimeUnit.SECONDS);
                        com.google.android.gms.auth.api.a_2.h.b(mGoogleSignInClient).a(new com.google.android.gms.common.api.l<Status>() {
                            @Override
                            public void a(Status status) {
                                Logger.debug(logTag, "Google signin logout");
                            }
                        });
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

		// Deletes the stored user properties and sets the account state to guest, so later state
		// checks in shareText, handleInvalidSession and goToMainIfLoggedIn treat the user as a
		// guest.
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.shopping_cart_item_count));
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.total_payment_redeem));
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.account_point_prop));
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop));
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop));
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop));
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.account_password_prop));
		PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
		PropertyDao.getInstance().deleteValue(PropertyDao.GLOBAL_USER, getString(R.string.account_profile_photo_url));
	}

	/**
	 * Delivers onDismiss to every DismissListener on the main thread.
	 */
	public void notifyRefresh() {
		postToMainThread(new Runnable() {
			public void run() {
				for (final DismissListener listener : getModules(DismissListener.class)) {
					listener.onDismiss();
				}
			}
		});
	}

	/**
	 * Delivers onIncomingCall to every ActionListener on the main thread.
	 */
	public void notifyIncomingCall() {
		postToMainThread(new Runnable() {
			public void run() {
				for (final ActionListener listener : getModules(ActionListener.class)) {
					listener.onIncomingCall();
				}
			}
		});
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.restrictToErrors();
		c.a.a.a.c_2.a(this, new c.a.a.a.i[] { new com.crashlytics.android.a_2() });
		// disableDeathOnFileUriExposure is looked up by reflection because StrictMode does not
		// expose it publicly; invoking it lets file URIs be passed in intents, and a failed lookup
		// is printed while startup continues.
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Class.forName loads and initializes each class; a ClassNotFoundException or other
		// Exception from one class is printed and the loop moves on to the next.
		for (int i = 0; i < managerClasses.length; i++) {
			try {
				Logger.debug(logTag, "init class manager - " + managerClasses[i].getName());
				Class.forName(managerClasses[i].getName());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		for (int i = 0; i < tableClasses.length; i++) {
			try {
				Logger.debug(logTag, "init class table - " + tableClasses[i].getName());
				Class.forName(tableClasses[i].getName());
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		o.a(getApplicationContext());
		com.facebook.appevents.g.a(this);

		com.dailymotion.sdk.b.c_2.a(this);
		com.dailymotion.sdk.a.a_2.a("");
		com.dailymotion.sdk.a.a_2.b("dailymotionSdkAndroid");

		com.inmobi.c.a_2.a(this, "");
    	com.google.android.gms.ads.i.a(this, "");

		AnalyticsTracker.getInstance().getTracker(AnalyticsTracker.TrackerType.GLOBAL_TRACKER).c(true);
	}
}
