/*
 * Base activity that, on each resume, checks fine-location permission, binds an audio service and
 * a fused-location service, and asks the user to turn location settings on when GPS is off. A
 * denied permission ends the process. A settings check that fails with a resolvable error opens
 * the system resolution dialog. Subclasses get positions through the abstract onLocation and reach
 * the audio service through speak, playSound and enableAudio, which do nothing while no audio
 * connection is bound. onStop unbinds both services and records whether audio was audible, so the
 * next audio connection is created with that flag.
 */
package net.galvotor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import sounds.AudioCallback;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;

import net.galvotor.audio.AudioConnection;
import net.galvotor.audio.AudioService;
import net.galvotor.location.FusedLocationService;
import net.galvotor.location.LocationConnection;

public abstract class LocationAudioActivity extends AppCompatActivity
    implements OnFailureListener {

  private LocationConnection locationConnection;
  private AudioConnection audioConnection;

  private AudioManager audioManager;
  /**
   * Set in onStop from isAudible just before unbinding, and handed to the next connection built by
   * createAudioConnection.
   */
  private boolean audioWasPlaying;
  private boolean gpsEnabled;
  /**
   * Reset only in onCreate, so the settings dialog is requested at most once per activity
   * instance; later resumes with GPS still off call onLocation(null) instead.
   */
  private boolean settingsRequested;

  /**
   * Sends the task to the background, then ends this process; nothing after these calls should be
   * expected to run.
   */
  private void exitApp() {
    moveTaskToBack(true);
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(1);
  }

  private LocationManager getLocationManager() {
    return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
  }

  private boolean hasLocationPermission() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Also caches the answer in gpsEnabled for isGpsEnabled; any exception from the location manager
   * counts as GPS off.
   */
  private boolean queryGpsEnabled() {
    try {
      gpsEnabled = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception ex) {
      Log.i("galvotor", "failed: ", ex);
      gpsEnabled = false;
    }
    return gpsEnabled;
  }

  private void requestLocationSettings() {
    if (!settingsRequested) {
      settingsRequested = true;
      // Only a failure listener is registered, so settings that already satisfy a high-accuracy
      // request need no action here; setAlwaysShow asks Play services to always show the dialog.
      final LocationRequest locationRequest = new LocationRequest()
          .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

      final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
          .addLocationRequest(locationRequest);
      builder.setAlwaysShow(true);
      LocationServices.getSettingsClient(this)
          .checkLocationSettings(builder.build())
          .addOnFailureListener(this, this);
    } else {
      // On any later call the subclass receives a null location, letting it react to GPS still
      // being off.
      onLocation(null);
    }
  }

  private void requestLocationPermission() {
    // Request code 2 is the one onRequestPermissionsResult checks before exiting.
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
  }

  private void sendAudioCommand(String message, boolean keepPending) {
    if (audioConnection != null) {
      audioConnection.speak(message, keepPending);
    }
  }

  private void bindAudioService() {
    // The null check keeps repeated onResume calls from binding twice; onStop nulls the field so
    // the next resume binds again.
    if (audioConnection == null) {
      audioConnection = createAudioConnection();

      Intent intent = new Intent(this, AudioService.class);
      bindService(intent, audioConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
    }
  }

  private void bindLocationService() {
    if (locationConnection == null) {
      locationConnection = new LocationConnection(this);

      Intent intent = new Intent(this, FusedLocationService.class);
      bindService(intent, locationConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
    }
  }

  boolean wasAudioPlaying() {
    return audioWasPlaying;
  }

  void enableAudio() {
    if (audioConnection != null) {
      audioConnection.enable();
    }
  }

  /**
   * Package-visible hook for subclasses; the default passes the audibility remembered at the last
   * onStop.
   */
  AudioConnection createAudioConnection() {
    return new AudioConnection(null, false, audioWasPlaying);
  }

  protected double getDistanceKm() {
    // Divides the connection's distance by 1000, e.g. 2500 becomes 2.5; returns 0.0 while the
    // location service is not bound.
    return locationConnection != null? locationConnection.getDistance() / 1000.0: 0.0;
  }

  boolean isAudioPlaying() {
    return audioConnection != null && audioConnection.isAudible();
  }

  boolean isGpsEnabled() {
    return gpsEnabled;
  }

  /**
   * Defaults keepPending to true.
   */
  void speak(String message) {
    sendAudioCommand(message, true);
  }


  void speak(String message, boolean keepPending) {
    sendAudioCommand(message, keepPending);
  }

  /* subclasses must implement location updates */
  public abstract void onLocation(Location location);

  /* play a sound asset */
  void playSound(AudioCallback sound) {
    if (audioConnection != null) {
      audioConnection.playSound(sound);
    }
  }

  @Override
  public void onFailure(Exception ex) {
    // Exceptions other than ResolvableApiException are ignored, and a failed send is only logged.
    if (ex instanceof ResolvableApiException) {
      ResolvableApiException resolvable = (ResolvableApiException) ex;
      try {
        // Opens the system dialog that lets the user change the settings, under request code 1.
        resolvable.startResolutionForResult(this, 1);
      } catch (IntentSender.SendIntentException ex2) {
        Log.i("galvotor", "error resolving location settings", ex2);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    locationConnection = null;
    audioConnection = null;

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    audioWasPlaying = false;
    gpsEnabled = false;
    settingsRequested = false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    // Volume keys adjust the music stream with the system volume panel shown and return true, so
    // the default key handling does not also run.
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP: {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        result = true;
        break;
      }
      case KeyEvent.KEYCODE_VOLUME_DOWN: {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        result = true;
        break;
      }
      default: {
        result = super.onKeyDown(keyCode, event);
      }
    }
    return result;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only a denial for request code 2 exits; an empty result, as from a cancelled dialog, is
    // ignored and the next onResume asks again.
    if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
      exitApp();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Services are bound only after permission is granted, and the GPS check follows binding.
    if (!hasLocationPermission()) {
      requestLocationPermission();
    } else {
      bindAudioService();
      bindLocationService();
      if (!queryGpsEnabled()) {
        requestLocationSettings();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (locationConnection != null) {
      unbindService(locationConnection);
      locationConnection.removeListener(this);
      locationConnection = null;
    }
    if (audioConnection != null) {
      // Captured before unbinding, while the connection can still answer.
      audioWasPlaying = audioConnection.isAudible();
      unbindService(audioConnection);
      audioConnection = null;
    }
  }
}
