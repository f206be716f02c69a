/*
 * Runs as an Android service that delivers location fixes to the rest of the app as in-process
 * broadcasts. In onCreate it picks one of two backends from appState.mode and isBatterySaver: the
 * platform LocationManager with a listener, or the fused provider with a priority derived from the
 * mode. startLocationUpdates registers the chosen backend, and every fix goes through
 * broadcastLocation. While a client is bound the service is not in the foreground, and the last
 * unbind promotes it using the channel created in onCreate. onStartCommand and
 * startLocationUpdates test the same condition again and use only the fields built in the matching
 * branch of onCreate.
 */
package com.valtarix.NoteCam;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class ForegroundService extends Service {

    public static final String TAG = ForegroundService.class.getSimpleName();

    /**
     * Returned by onBind; LocalBinder declares no members, so clients get only a handle to the
     * binding.
     */
    public final IBinder binder = new LocalBinder();

    public Handler handler;
    public GlobalVariable appState;
    public FusedLocationProviderClient fusedLocationClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public LocationManager locationManager;
    public LocationListener locationListener;
    public NotificationManager notificationManager;

    public ForegroundService() {}

    @Override
    public void onCreate() {
        // The cast requires the application class to be GlobalVariable; any other Application
        // subclass throws ClassCastException here.
        appState = ((GlobalVariable) this.getApplicationContext());

        // Mode 0 with battery saver uses the platform LocationManager, everything else the fused provider
        if ((appState.mode == 0) && appState.isBatterySaver) {
            locationManager = (LocationManager) ForegroundService.this.getSystemService( Context.LOCATION_SERVICE );
            // The listener is registered in startLocationUpdates and removed in onStartCommand, so
            // both must use this same instance.
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    broadcastLocation(loc);
                }

                // Provider enable and disable events are ignored; startLocationUpdates checks
                // which providers are enabled only when it registers.
                @Override
                public void onProviderEnabled( String provider) {
                }

                @Override
                public void onProviderDisabled( String provider) {
                }

                @Override
                public void onStatusChanged( String provider, int status, Bundle extras) {
                }
            };
        } else {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(ForegroundService.this);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // A result can hold several fixes; only the most recent one is broadcast.
                    Location lastLocation = locationResult.getLastLocation();
                    broadcastLocation(lastLocation);
                }
            };

            locationRequest = new LocationRequest();
            // Updates are aimed at every 10000 ms, but the 1000 ms fastest interval lets fixes
            // that other apps request arrive up to once a second.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(1000);
            int priority;
            // For example, mode 3 gives PRIORITY_LOW_POWER and mode 4 gives PRIORITY_NO_POWER;
            // mode 1, or mode 0 without battery saver, falls to PRIORITY_HIGH_ACCURACY.
            if (appState.mode == 2) {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            } else if (appState.mode == 3) {
                priority = LocationRequest.PRIORITY_LOW_POWER;
            } else if (appState.mode == 4) {
                priority = LocationRequest.PRIORITY_NO_POWER;
            } else {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            }
            locationRequest.setPriority(priority);

            try {
                // Sends the cached fix once, before any updates are requested; the success result
                // can be null, and then the broadcast carries a null location extra.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(location -> broadcastLocation(location));
            } catch(SecurityException e) {
                // not granted. not important--just ignore exception, won't happen anyway
            }
        }

        // Create a background thread for the handler
        HandlerThread thread = new HandlerThread(TAG);
        // The thread must be started before getLooper is called, and its looper is quit in
        // onDestroy.
        thread.start();

        // Create an handler for the thread
        handler = new Handler(thread.getLooper());

        notificationManager = (NotificationManager) this.
                getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "channel_01";

        // Notification channels exist only from Android O; on earlier versions NotificationCompat
        // ignores the channel ID given in onUnbind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel chan = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(chan);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        boolean startedAsForeground = intent.getBooleanExtra("com.valtarix.NoteCam.started_from_notification", false);
        // A start with this extra set removes whichever backend was chosen in onCreate and stops
        // the service.
        if (startedAsForeground) {
            try {
                if ((appState.mode == 0) && appState.isBatterySaver) {
                    locationManager.removeUpdates(locationListener);
                } else {
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                }
                stopSelf();
            } catch (SecurityException e) {

            }
            stopSelf();
        }
        // Tells system to not bother recreating the service if it's killed
        return 2;
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public void onDestroy() {
        // Drops pending work posted to the background thread's handler and ends that thread.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
    }

    @Override
    public IBinder onBind(Intent mIntent) {
        // A bound client means the app is in use, so the foreground notification is removed.
        stopForeground(true);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when clients come back
        stopForeground(true);

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Called when the last client unbinds from this
        // service. The service goes to the foreground, with a notification on the channel
        // built in onCreate, so that it keeps running while the app is in the background.
        startForeground(1, new NotificationCompat.Builder(this, "channel_01")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.takepic)
                .build());
        // If this method returns true, onRebind(Intent) will be called on
        // subsequent binds.
        return true;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Starting the service keeps it alive after the last client unbinds; a service that is
        // only bound would be destroyed at that point instead of moving to the foreground.
        startService(new Intent(getApplicationContext(), ForegroundService.class));
        if ((appState.mode == 0) && appState.isBatterySaver) {
            // Each enabled provider gets its own registration with a minimum time of 0 and a
            // minimum distance of 0, so the same listener receives every fix from network and GPS.
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                if (locationManager != null && appState.sentFirstGPS) {
                    // The last known fix is sent at once only after appState.sentFirstGPS is set,
                    // and it can be null when the provider has no cached location.
                    broadcastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }
            }
            if (gps_enabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                if (locationManager != null && appState.sentFirstGPS) {
                    broadcastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                }
            }
        } else {
            try {
                // Callbacks run on the looper of the calling thread, so this method must be called
                // from a thread that has one, such as the main thread.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } catch (SecurityException e) {
                // not granted. not important--just ignore exception, won't happen anyway
            }
        }
    }

    public final void broadcastLocation(Location loc) {
        // Receivers must register for this action and read the location under the same extra key;
        // LocalBroadcastManager delivers only inside this process.
        Intent intent = new Intent("com.valtarix.NoteCam.broadcast");
        intent.putExtra("com.valtarix.NoteCam.location", loc);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }
}
