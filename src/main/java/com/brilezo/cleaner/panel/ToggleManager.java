/*
 * Drives a 3x3 grid of nine quick-setting toggles, each an ObjModel slot whose icon mesh shows a
 * device setting. Each slot keeps a small state code in states. A per-slot update method reads the
 * real setting, picks the matching mesh from MeshCache (loading from objres2/ on a miss) and
 * rebuilds the model only when the code differs from lastStates. init creates the models once and
 * refreshes every slot; onItemReleased maps a touched item to its slot, changes the setting, then
 * calls the same update method so the icon follows the value read back.
 */
package com.brilezo.cleaner.panel;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brilezo.cache2.TextureResource;
import com.brilezo.model.MeshCache;
import com.brilezo.model.MeshData;
import com.brilezo.model.ObjModel;
import com.brilezo.c.render.MatrixState;
import com.brilezo.render.RenderObject;
import com.brilezo.app.AppState;
import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.activity.RomDetector;
import com.brilezo.cube.util.AirplaneModeUtil;
import com.brilezo.cube.util.AudioHelper;
import com.brilezo.cube.util.BrightnessUtil;
import com.brilezo.cube.util.GpsUtil;
import com.brilezo.cube.util.NetworkUtil;
import com.brilezo.cube.util.ThreadDispatcher;
import com.brilezo.cube.util.ToastUtil;
import com.brilezo.cube.R;
import com.telmerex.statistics.TelmerexAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Panel of nine toggle slots: music volume, vibrate, ring volume, GPS, Wi-Fi,
 * mobile data, rotation lock, Bluetooth and brightness.
 */
public final class ToggleManager extends InteractiveObject {
   /**
    * Set elsewhere; the next update() clears it and loads any animator texture not yet loaded.
    */
   boolean needsUpdate;
   List<TextureResource> animators;
   /**
    * Current state code per slot, indexed like the grid; what a code means depends on the slot,
    * e.g. 1 mute to 4 high for the volume slots, 0 off and 1 on for Wi-Fi.
    */
   byte[] states;
   // icon state last applied per slot; -1 forces the first icon to be built
   byte[] lastStates;
   /**
    * Guards init so the nine models are added only on the first call; later calls only refresh the
    * states.
    */
   boolean initialized;
   /**
    * Scale and depth offset passed to ObjModel.buildFromModel for every icon.
    */
   private float itemScale = 1.0F;
   private float itemOffset = 0.009999998F;

   public ToggleManager() {
      this.animators = new ArrayList<>(4);
      this.states = new byte[9];
      this.lastStates = new byte[9];

      // Slot codes are never negative, so the first update of every slot sees a change and builds
      // its icon.
      for(int slot = 0; slot < 9; ++slot) {
         this.lastStates[slot] = -1;
      }

   }

   /**
    * Flips airplane mode from the slot's code, may show a toast, then blocks the calling thread:
    * after switching on it sleeps 500 ms and polls every 200 ms until airplane mode reports on or
    * 6 s pass; after switching off it only sleeps 500 ms.
    */
   private void toggleItem(int index) {
      switch(this.states[index]) {
      case 0:
         this.states[index] = 1;
         AirplaneModeUtil.setAirplaneMode(AppState.appContext, true);
         // The toast is shown only when RomDetector.getRomFlags() differs from 393216.
         if(RomDetector.getRomFlags() != 393216) {
            String message = AppState.appContext.getString(R.string.openairplanemode);
            if(AppState.appContext != null) {
               ToastUtil.showToast(AppState.appContext, message);
            }
         }

         try {
            Thread.sleep(500L);

            long start = System.currentTimeMillis();

            // wait up to 6 seconds for airplane mode to come on
            while(true) {
               if(System.currentTimeMillis() - start >= 6000L) {
                  break;
               }

               Thread.sleep(200L);
               if(AirplaneModeUtil.isAirplaneModeOn(AppState.appContext)) {
                  break;
               }
            }
         } catch (InterruptedException e) {
         }
         break;
      case 1:
         this.states[index] = 0;
         AirplaneModeUtil.setAirplaneMode(AppState.appContext, false);
         if(RomDetector.getRomFlags() != 393216) {
            String message = AppState.appContext.getString(R.string.closeairplanemode);
            if(AppState.appContext != null) {
               ToastUtil.showToast(AppState.appContext, message);
            }
         }

         try {
            Thread.sleep(500L);
         } catch (InterruptedException e) {
         }
      }

      // The code set above is overwritten with the real setting, so a switch that did not take
      // effect shows its actual state.
      if(AirplaneModeUtil.isAirplaneModeOn(AppState.appContext)) {
         this.states[index] = 1;
      } else {
         this.states[index] = 0;
      }

      String iconName;
      switch(this.states[60]) {
      case 1:
         iconName = "function_flight.ob";
         break;
      default:
         iconName = "function_flight_shut.ob";
      }

      // MeshCache.get is tried first; only a miss loads the mesh from the objres2/ folder.
      MeshData mesh = MeshCache.get(iconName);
      if(mesh == null) {
         mesh = MeshCache.load("objres2/", iconName);
      }

      // Rebuilding only on a changed code keeps repeated refreshes from rebuilding the same mesh.
      if(this.lastStates[index] != this.states[index]) {
         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * Builds the slot's model from the mesh at its grid position and makes it visible; relies on
    * drawables.get(index) being that slot's ObjModel. updateCallVolume repeats these steps inline
    * with a small x shift.
    */
   private void applyIcon(MeshData mesh, int index) {
      float x = xOffset(index);
      float y = yOffset(index);
      ObjModel model = (ObjModel)this.drawables.get(index);
      float scale = this.itemScale;
      float offset = this.itemOffset;
      model.buildFromModel(mesh, scale, x, y, offset);
      model.setVisible(true);
   }

   // called by ToggleCallback once the Bluetooth state is known
   void updateBluetooth(int index) {
      String iconName;
      // states[7] is 1 when Bluetooth is on, as written by ToggleCallback or set by onItemReleased
      // before the asynchronous result arrives.
      switch(this.states[7]) {
      case 1:
         iconName = "function_bluetooth.ob";
         break;
      default:
         iconName = "function_bluetooth_shut.ob";
      }

      MeshData mesh = MeshCache.get(iconName);
      if(mesh == null) {
         mesh = MeshCache.load("objres2/", iconName);
      }

      if(this.lastStates[index] != this.states[index]) {
         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   // slots form a 3x3 grid: column from index % 3
   private static float xOffset(int index) {
      // Example: index 5 gives column 2, so x = 0.54; index 4 gives column 1, the centre, so x =
      // 0.
      int column = index % 3;
      float x;
      if(column == 0) {
         x = -0.54F;
      } else if(column == 2) {
         x = 0.54F;
      } else {
         x = 0.0F;
      }

      return x;
   }

   // row from index / 3
   private static float yOffset(int index) {
      // Example: index 5 gives row 1, the middle row, placed at y = -0.02 rather than 0; index 7
      // gives row 2, so y = -0.54.
      int row = index / 3;
      float y;
      if(row == 0) {
         y = 0.54F;
      } else if(row == 2) {
         y = -0.54F;
      } else {
         y = -0.02F;
      }

      return y;
   }

   /**
    * Reads GPS on/off into the slot as 1 or 0 without touching the icon.
    */
   private void readGpsState(int index) {
      if(GpsUtil.isGpsEnabled(AppState.appContext)) {
         this.states[index] = 1;
      } else {
         this.states[index] = 0;
      }

   }

   /**
    * Rotation slot: code 1 means rotation is locked, i.e. the accelerometer_rotation system
    * setting is 0, which is also the default when the setting is missing.
    */
   private void updateAutoRotate(int index) {
      boolean rotationLocked;
      if(Settings.System.getInt(AppState.appContext.getContentResolver(), "accelerometer_rotation", 0) == 0) {
         rotationLocked = true;
      } else {
         rotationLocked = false;
      }

      if(rotationLocked) {
         this.states[index] = 1;
      } else {
         this.states[index] = 0;
      }

      String iconName;
      // The unlocked code 0 uses function_screen.ob; any other code uses the _shut variant.
      switch(this.states[6]) {
      case 0:
         iconName = "function_screen.ob";
         break;
      default:
         iconName = "function_screen_shut.ob";
      }

      MeshData mesh = MeshCache.get(iconName);
      if(mesh == null) {
         mesh = MeshCache.load("objres2/", iconName);
      }

      if(this.lastStates[index] != this.states[index]) {
         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * Brightness codes: 1 automatic, 2 bright (level above 127), 3 middle (64 to 127), 4 dark (63
    * or lower). Example: a manual level of 127 fails > 127, passes > 63, and gives 3.
    */
   private void updateBrightness(int index) {
      if(BrightnessUtil.isAutoBrightness(AppState.appContext)) {
         this.states[index] = 1;
      } else {
         int brightness = BrightnessUtil.getScreenBrightness(AppState.appContext);
         if(brightness > 127) {
            this.states[index] = 2;
         } else if(brightness > 63) {
            this.states[index] = 3;
         } else {
            this.states[index] = 4;
         }
      }

      String iconName;
      switch(this.states[8]) {
      case 2:
         iconName = "function_brightness_light.ob";
         break;
      case 3:
         iconName = "function_brightness_mid.ob";
         break;
      case 4:
         iconName = "function_brightness_dark.ob";
         break;
      default:
         iconName = "function_brightness_auto.ob";
      }

      MeshData mesh = MeshCache.get(iconName);
      if(mesh == null) {
         mesh = MeshCache.load("objres2/", iconName);
      }

      if(this.lastStates[index] != this.states[index]) {
         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * Mobile data slot: 1 on, 0 off; here the icon name is chosen only after a changed code is
    * found.
    */
   private void updateCellular(int index) {
      if(NetworkUtil.isMobileDataEnabled(AppState.appContext)) {
         this.states[index] = 1;
      } else {
         this.states[index] = 0;
      }

      if(this.lastStates[index] != this.states[index]) {
         String iconName;
         switch(this.states[5]) {
         case 1:
            iconName = "function_cellular.ob";
            break;
         default:
            iconName = "function_cellular_off.ob";
         }

         MeshData mesh = MeshCache.get(iconName);
         if(mesh == null) {
            mesh = MeshCache.load("objres2/", iconName);
         }

         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * Wi-Fi slot: 1 while NetworkUtil.isWifiConnected reports true, else 0.
    */
   private void updateWifi(int index) {
      if(NetworkUtil.isWifiConnected(AppState.appContext)) {
         this.states[index] = 1;
      } else {
         this.states[index] = 0;
      }

      if(this.lastStates[index] != this.states[index]) {
         String iconName;
         switch(this.states[4]) {
         case 1:
            iconName = "function_wifi.ob";
            break;
         default:
            iconName = "function_wifi_shut.ob";
         }

         MeshData mesh = MeshCache.get(iconName);
         if(mesh == null) {
            mesh = MeshCache.load("objres2/", iconName);
         }

         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * Ring codes: 1 for silent, vibrate mode or zero ring volume, otherwise 2 low, 3 mid, 4 high by
    * share of the ring stream's maximum. Example: with maximum 7 the thresholds are 4.62 and 2.31,
    * so volume 5 to 7 gives 4, 3 to 4 gives 3 and 1 to 2 gives 2.
    */
   private void updateCallVolume(int index) {
      if(AudioHelper.isSilent(AppState.appContext)) {
         this.states[index] = 1;
      } else if(AudioHelper.isVibrateMode(AppState.appContext)) {
         this.states[index] = 1;
      } else {
         float volume = ((AudioManager)AppState.appContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
         float maxVolume = ((AudioManager)AppState.appContext.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_RING);
         if(volume == 0.0F) {
            this.states[index] = 1;
         } else if(volume > maxVolume * 0.66F) {
            this.states[index] = 4;
         } else if(volume > maxVolume * 0.33F) {
            this.states[index] = 3;
         } else {
            this.states[index] = 2;
         }
      }

      if(this.lastStates[index] != this.states[index]) {
         String iconName;
         switch(this.states[2]) {
         case 2:
            iconName = "function_volumn_low.ob";
            break;
         case 3:
            iconName = "function_volumn_mid.ob";
            break;
         case 4:
            iconName = "function_volumn_high.ob";
            break;
         default:
            iconName = "function_volumn_mute.ob";
         }

         MeshData mesh = MeshCache.get(iconName);
         if(mesh == null) {
            mesh = MeshCache.load("objres2/", iconName);
         }

         float x = xOffset(index);
         float y = yOffset(index);
         ObjModel model = (ObjModel)this.drawables.get(index);
         float scale = this.itemScale;
         // The ring icon sits 0.0155 right of its grid column; it is the only slot built without
         // applyIcon.
         float shiftedX = x + 0.0155F;
         float offset = this.itemOffset;
         model.buildFromModel(mesh, scale, shiftedX, y, offset);
         model.setVisible(true);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * GPS slot: 1 on, 0 off, read through readGpsState.
    */
   private void updateGps(int index) {
      this.readGpsState(index);
      String iconName;
      switch(this.states[3]) {
      case 1:
         iconName = "function_gps.ob";
         break;
      default:
         iconName = "function_gps_shut.ob";
      }

      MeshData mesh = MeshCache.get(iconName);
      if(mesh == null) {
         mesh = MeshCache.load("objres2/", iconName);
      }

      if(this.lastStates[index] != this.states[index]) {
         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * Same codes and thresholds as the ring slot but on STREAM_MUSIC, and silent or vibrate mode
    * does not force mute. Example: with maximum 15, volume 10 to 15 gives 4 (above 9.9), 5 to 9
    * gives 3 (above 4.95), 1 to 4 gives 2, 0 gives 1.
    */
   private void updateMusicVolume(int index) {
      int volume = ((AudioManager)AppState.appContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
      int maxVolume = ((AudioManager)AppState.appContext.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      if(volume == 0) {
         this.states[index] = 1;
      } else if(volume > maxVolume * 0.66F) {
         this.states[index] = 4;
      } else if(volume > maxVolume * 0.33F) {
         this.states[index] = 3;
      } else {
         this.states[index] = 2;
      }

      String iconName;
      switch(this.states[0]) {
      case 2:
         iconName = "function_music_low.ob";
         break;
      case 3:
         iconName = "function_music_mid.ob";
         break;
      case 4:
         iconName = "function_music_high.ob";
         break;
      default:
         iconName = "function_music_mute.ob";
      }

      MeshData mesh = MeshCache.get(iconName);
      if(mesh == null) {
         mesh = MeshCache.load("objres2/", iconName);
      }

      if(this.lastStates[index] != this.states[index]) {
         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   /**
    * Vibrate slot: 1 when the phone vibrates for calls, either in vibrate mode or in normal ringer
    * mode with ringer vibration on; 2 when silent or not vibrating.
    */
   private void updateVibrate(int index) {
      if(!AudioHelper.isSilent(AppState.appContext)) {
         if(AudioHelper.isVibrateMode(AppState.appContext)) {
            this.states[index] = 1;
         } else {
            Context context = AppState.appContext;
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            boolean vibrates = false;
            // shouldVibrate is asked only in normal ringer mode; any other mode that is neither
            // silent nor vibrate counts as not vibrating.
            if(AudioManager.RINGER_MODE_NORMAL == AudioHelper.getRingerMode(context)) {
               vibrates = audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
            }

            if(vibrates) {
               this.states[index] = 1;
            } else {
               this.states[index] = 2;
            }
         }
      } else {
         this.states[index] = 2;
      }

      String iconName;
      switch(this.states[1]) {
      case 1:
         iconName = "function_vib.ob";
         break;
      default:
         iconName = "function_vib_shut.ob";
      }

      MeshData mesh = MeshCache.get(iconName);
      if(mesh == null) {
         mesh = MeshCache.load("objres2/", iconName);
      }

      if(this.lastStates[index] != this.states[index]) {
         this.applyIcon(mesh, index);
         this.lastStates[index] = this.states[index];
      }

   }

   @Override
   public final void onItemReleased(RenderObject item) {
      if(item != null) {
         // The item's position in touchables is taken as its slot; a null item or one not found
         // (-1) is ignored, including the event log below.
         int index = this.touchables.indexOf(item);
         if(index >= 0) {
            switch(index) {
            // Music taps cycle 1 → 2 → 3 → 4 → 1, passing 0.33, 0.66, 1.0 and 0.0 to
            // AudioHelper.setMusicVolume.
            case 0:
               switch(this.states[index]) {
               case 1:
                  this.states[index] = 2;
                  AudioHelper.setMusicVolume(AppState.appContext, 0.33F);
                  break;
               case 2:
                  this.states[index] = 3;
                  AudioHelper.setMusicVolume(AppState.appContext, 0.66F);
                  break;
               case 3:
                  this.states[index] = 4;
                  AudioHelper.setMusicVolume(AppState.appContext, 1.0F);
                  break;
               case 4:
                  this.states[index] = 1;
                  AudioHelper.setMusicVolume(AppState.appContext, 0.0F);
               }

               // The code is recomputed from the stream volume the device reports, so the icon
               // reflects the level actually set rather than the step chosen above.
               this.updateMusicVolume(index);
               break;
            case 1:
               // Vibrate taps combine with the ring slot: with ring muted (states[2] == 1),
               // turning vibration off gives silent mode and on gives vibrate mode; otherwise ring
               // only, or ring and vibrate.
               switch(this.states[index]) {
               case 1:
                  this.states[index] = 2;
                  if(this.states[2] == 1) {
                     AudioHelper.setSilentMode(AppState.appContext);
                  } else {
                     AudioHelper.setRingOnly(AppState.appContext);
                  }
                  break;
               case 2:
                  this.states[index] = 1;
                  if(this.states[2] == 1) {
                     AudioHelper.setVibrateMode(AppState.appContext);
                  } else {
                     AudioHelper.setRingAndVibrate(AppState.appContext);
                  }
               }

               this.updateVibrate(index);
               break;
            case 2:
               // Ring taps cycle 1 → 2 → 3 → 4 → 1 with fractions 0.33, 0.66, 1.0 and 0.0; any
               // other code falls to the default and becomes muted.
               switch(this.states[index]) {
               case 1:
                  this.states[index] = 2;
                  AudioHelper.setRingVolume(AppState.appContext, 0.33F);
                  break;
               case 2:
                  this.states[index] = 3;
                  AudioHelper.setRingVolume(AppState.appContext, 0.66F);
                  break;
               case 3:
                  this.states[index] = 4;
                  AudioHelper.setRingVolume(AppState.appContext, 1.0F);
                  break;
               default:
                  AudioHelper.setRingVolume(AppState.appContext, 0.0F);
                  this.states[index] = 1;
               }

               // The ringer mode is rebuilt from the new ring code and the vibrate slot (2 = no
               // vibration): a muted ring gives silent or vibrate mode, an audible ring gives ring
               // only or ring and vibrate.
               switch(this.states[index]) {
               case 1:
                  if(this.states[1] == 2) {
                     AudioHelper.setSilentMode(AppState.appContext);
                  } else {
                     AudioHelper.setVibrateMode(AppState.appContext);
                  }
                  break;
               default:
                  if(this.states[1] == 2) {
                     AudioHelper.setRingOnly(AppState.appContext);
                  } else {
                     AudioHelper.setRingAndVibrate(AppState.appContext);
                  }
               }

               this.updateCallVolume(index);
               break;
            case 3:
               // GPS is not switched here; the tap opens the system location settings as a new
               // task and the slot is re-read at once, so a change made there shows when updateGps
               // next runs.
               Context context = AppState.appContext;
               Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(intent);
               this.readGpsState(index);
               this.updateGps(index);
               break;
            case 4:
               // Off: disable Wi-Fi, toast, sleep 500 ms. On: enable through WifiManager only if
               // not already enabled, toast, then block, polling every 200 ms for up to 12 s until
               // NetworkUtil.isWifiConnected is true.
               switch(this.states[index]) {
               case 1:
                  this.states[index] = 0;
                  NetworkUtil.disableWifi(AppState.appContext);
                  String wifiOffMessage = AppState.appContext.getString(R.string.closewifi);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, wifiOffMessage);
                  }

                  try {
                     Thread.sleep(500L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  break;
               case 0:
                  this.states[index] = 1;
                  Context wifiContext = AppState.appContext;
                  if(wifiContext != null) {
                     WifiManager wifiManager = (WifiManager)wifiContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                     if(wifiManager != null && !wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                     }
                  }

                  String wifiOnMessage = AppState.appContext.getString(R.string.openwifi);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, wifiOnMessage);
                  }

                  try {
                     Thread.sleep(500L);

                     long start = System.currentTimeMillis();

                     // wait up to 12 seconds for Wi-Fi to come up
                     while(true) {
                        if(System.currentTimeMillis() - start >= 12000L) {
                           break;
                        }

                        Thread.sleep(200L);
                        if(NetworkUtil.isWifiConnected(AppState.appContext)) {
                           break;
                        }
                     }
                  } catch (InterruptedException e) {
                  }
               }

               // If NetworkUtil.isWifiConnected is still false after the wait, updateWifi sets
               // code 0 and the icon shows off.
               this.updateWifi(index);
               break;
            case 5:
               // Mobile data follows the Wi-Fi pattern, waiting up to 6 s for
               // NetworkUtil.isMobileDataEnabled.
               switch(this.states[index]) {
               case 1:
                  this.states[index] = 0;
                  NetworkUtil.setMobileDataEnabled(AppState.appContext, false);
                  String dataOffMessage = AppState.appContext.getString(R.string.closegprs);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, dataOffMessage);
                  }

                  try {
                     Thread.sleep(500L);
                  } catch (InterruptedException e) {
                  }
                  break;
               case 0:
                  this.states[index] = 1;
                  NetworkUtil.setMobileDataEnabled(AppState.appContext, true);
                  String dataOnMessage = AppState.appContext.getString(R.string.opengprs);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, dataOnMessage);
                  }

                  try {
                     Thread.sleep(500L);

                     long start = System.currentTimeMillis();

                     // wait up to 6 seconds for mobile data to come up
                     while(true) {
                        if(System.currentTimeMillis() - start >= 6000L) {
                           break;
                        }

                        Thread.sleep(200L);
                        if(NetworkUtil.isMobileDataEnabled(AppState.appContext)) {
                           break;
                        }
                     }
                  } catch (InterruptedException e) {
                  }
               }

               this.updateCellular(index);
               break;
            case 6:
               // Code 0 (rotation follows the sensor) locks by writing accelerometer_rotation 0;
               // code 1 unlocks by writing 1.
               switch(this.states[index]) {
               case 0:
                  this.states[index] = 1;
                  Settings.System.putInt(AppState.appContext.getContentResolver(), "accelerometer_rotation", 0);
                  String lockMessage = AppState.appContext.getString(R.string.lockscreen);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, lockMessage);
                  }
                  break;
               case 1:
                  this.states[index] = 0;
                  Settings.System.putInt(AppState.appContext.getContentResolver(), "accelerometer_rotation", 1);
                  String unlockMessage = AppState.appContext.getString(R.string.unlockscreen);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, unlockMessage);
                  }
               }

               this.updateAutoRotate(index);
               break;
            case 7:
               // The code set here is provisional; this case calls no update method and leaves the
               // icon to the callback passed to ThreadDispatcher.
               switch(this.states[index]) {
               case 1:
                  this.states[index] = 0;
                  ThreadDispatcher.disableBluetooth(new ToggleCallback(this, index));
                  String bluetoothOffMessage = AppState.appContext.getString(R.string.closebluetooth);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, bluetoothOffMessage);
                  }
                  break;
               case 0:
                  this.states[index] = 1;
                  ThreadDispatcher.enableBluetooth(new ToggleListener(this, index));
                  String bluetoothOnMessage = AppState.appContext.getString(R.string.openbluetooth);
                  if(AppState.appContext != null) {
                     ToastUtil.showToast(AppState.appContext, bluetoothOnMessage);
                  }
               }
               break;
            case 8:
               // Leaving automatic brightness (code 1) first sets screen_brightness_mode to manual
               // (0) so the level written below is used.
               if(this.states[index] == 1) {
                  Context manualContext = AppState.appContext;

                  try {
                     Settings.System.putInt(manualContext.getContentResolver(), "screen_brightness_mode", 0);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               // stays -1 when switching to automatic brightness, which writes no level
               int brightness = -1;
               // Taps cycle auto 1 → dark 4 (level 63) → mid 3 (127) → bright 2 (191) → auto 1.
               // Each written level maps back to the same code in updateBrightness: 63 is not
               // above 63, 127 is above 63 only, 191 is above 127.
               switch(this.states[index]) {
               case 1:
                  this.states[index] = 4;
                  brightness = 63;
                  break;
               case 2:
                  this.states[index] = 1;
                  Context autoContext = AppState.appContext;

                  try {
                     Settings.System.putInt(autoContext.getContentResolver(), "screen_brightness_mode", 1);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  break;
               case 3:
                  this.states[index] = 2;
                  brightness = 191;
                  break;
               case 4:
                  this.states[index] = 3;
                  brightness = 127;
               }

               Context brightnessContext = AppState.appContext;

               try {
                  Uri brightnessUri = Settings.System.getUriFor("screen_brightness");
                  // Automatic brightness (-1) keeps the stored level.
                  if(brightness != -1) {
                     Settings.System.putInt(brightnessContext.getContentResolver(), "screen_brightness", brightness);
                  }
                  // notifyChange tells content observers of screen_brightness that the value
                  // changed.
                  brightnessContext.getContentResolver().notifyChange(brightnessUri, null);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.updateBrightness(index);
               // When a CubeActivity is current, BrightnessRunnable is posted to the main thread
               // with the level, -1 for automatic.
               if(CubeActivity.current != null) {
                  BrightnessRunnable brightnessRunnable = new BrightnessRunnable(this, brightness);
                  (new Handler(Looper.getMainLooper())).post(brightnessRunnable);
               }
               break;
            case 60:
               this.toggleItem(index);
            }

            // Each tap on a found item is logged as TelmerexAgent event F4 with the slot index as
            // its value.
            String eventValue = String.valueOf(index);
            TelmerexAgent.getInstance().onEvent("F4", eventValue);
         }
      }

   }

   @Override
   public final void update() {
      // Loads pending animator textures once per needsUpdate flag, draws every visible model
      // except the selected one, then handles the selected item.
      super.update();
      if(this.needsUpdate) {
         this.needsUpdate = false;
         Iterator<TextureResource> animatorIterator = this.animators.iterator();

         while(animatorIterator.hasNext()) {
            TextureResource animator = animatorIterator.next();
            // The isLoaded check keeps a texture from being loaded again when the flag is set a
            // second time.
            if(!animator.isLoaded()) {
               animator.load();
            }
         }
      }

      RenderObject selected = this.selectedItem;
      Iterator<RenderObject> drawableIterator = this.drawables.iterator();

      // the selected item is drawn last, on top of the others
      while(drawableIterator.hasNext()) {
         RenderObject drawable = drawableIterator.next();
         if(drawable.isVisible() && selected != drawable) {
            drawable.draw();
         }
      }

      if(selected != null) {
         // The translation by getPosition() applies only between push and pop, around
         // releaseSelected and animateStep; updateMatrix runs after the pop.
         MatrixState.pushMatrix();
         MatrixState.translate(0.0F, this.getPosition());
         this.releaseSelected();
         this.animateStep();
         MatrixState.popMatrix();
         selected.updateMatrix();
      }

   }

   @Override
   public final void draw() {
      // Only passes AppState.lightProgram to each drawable's setProgram; the drawing itself
      // happens in update().
      Iterator<RenderObject> drawableIterator = this.drawables.iterator();

      while(drawableIterator.hasNext()) {
         drawableIterator.next().setProgram(AppState.lightProgram);
      }

   }

   @Override
   public final void init() {
      // Creates the nine slot models once, then refreshes every slot in index order; the Bluetooth
      // slot is queried asynchronously.
      try {
         if(!this.initialized) {
            for(int slot = 0; slot < 9; ++slot) {
               ObjModel model = new ObjModel();
               model.enableNormals();
               // Added in slot order 0 to 8; onItemReleased treats an item's position in
               // touchables as its slot.
               this.addTouchable(model);
               // Hidden until an update method builds a mesh into it through applyIcon.
               model.setVisible(false);
            }

            this.initialized = true;
         }

         this.updateMusicVolume(0);
         this.updateVibrate(1);
         this.updateCallVolume(2);
         this.updateGps(3);
         this.updateWifi(4);
         this.updateCellular(5);
         this.updateAutoRotate(6);
         // Slot 7 gets no synchronous refresh here; its state arrives through the listener passed
         // to ThreadDispatcher.
         ThreadDispatcher.queryBluetoothState(new FixedSlotToggleListener(this));
         this.updateBrightness(8);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
