package com.telsarix.v3esandroid.smartupdate;

import android.content.Context;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.EngineUpdater;
import com.telsarix.enginesdk.up.UpdateCallback;
import com.telsarix.enginesdk.up.UpdateConfig;
import com.telsarix.enginesdk.up.UpdateResult;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one engine update at a time through the engine SDK's EngineUpdater (engine id 3) and tells
 * its listeners. The update type is a bit set: 1 the update screen, 2 smart update, 4 remote
 * update, 8/16 update before a scan, 64 reserve update. Listeners get the bits of every request
 * joined to the running update.
 */
public class SmartUpdateManager {
   /** One shape for every listener: UpdateActivity, SmartUpdateWorker and AntiVirusScanner. */
   public interface UpdateListener {
      void onStart(int resultType);

      void onProgress(int percent, int resultType);

      void onFinish(int code, int resultType);
   }

   /** Status bit: the engine is not usable until the app is updated (results 1 and -6). */
   public static final int STATUS_ENGINE_ERROR = 32;
   /** Status bit: an update runs in the background (types other than 1, 8 and 16). */
   public static final int STATUS_BACKGROUND = 64;
   public static final int STATE_IDLE = 1;
   public static final int STATE_RUNNING = 2;
   public static final int RESULT_CANCELED = -7;

   private static SmartUpdateManager instance;

   private final Context context;
   private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
   private int state = STATE_IDLE;
   private int status = 0;
   private int updateType = 0;
   private long remoteControlSeq = 0L;

   private SmartUpdateManager(Context context) {
      this.context = context.getApplicationContext();
   }

   public static synchronized SmartUpdateManager getInstance(Context context) {
      if (instance == null) {
         instance = new SmartUpdateManager(context);
      }
      return instance;
   }

   public void addListener(UpdateListener listener) {
      if (listener != null && !listeners.contains(listener)) {
         listeners.add(listener);
      }
   }

   public void removeListener(UpdateListener listener) {
      listeners.remove(listener);
   }

   public synchronized boolean isRunning() {
      return state == STATE_RUNNING;
   }

   public synchronized void setState(int state) {
      this.state = state;
   }

   public synchronized void setUpdateType(int type) {
      this.updateType = type;
   }

   /** The type bits of the running update, 0 when none runs. */
   public synchronized int getUpdateStatus() {
      return state == STATE_RUNNING ? updateType : 0;
   }

   /** Status bits (STATUS_ENGINE_ERROR, STATUS_BACKGROUND). */
   public synchronized boolean hasStatus(int flag) {
      return (status & flag) != 0;
   }

   /** Forgets the last smart-update times, so the next smart update is due at once. */
   public synchronized void reset() {
      status = 0;
      updateType = 0;
      SettingsStore settings = new SettingsStore(context);
      settings.putLong("smartupdatelist", 0L);
      settings.putLong("smartupdatetry", 0L);
   }

   public int requestUpdate(int type, boolean userRequest) {
      return startUpdate(type, userRequest);
   }

   /** Remote update (SCM1002): the result goes back to the server under controlSeq. */
   public int requestRemoteUpdate(long controlSeq) {
      synchronized (this) {
         remoteControlSeq = controlSeq;
      }
      return startUpdate(4, false);
   }

   /**
    * Starts an update of the given type, or joins the type to the running one. Returns 0 when an
    * update runs afterwards, or the error code, which the listeners also get through onFinish.
    */
   public int startUpdate(int type, boolean userRequest) {
      EngineUpdater updater;
      synchronized (this) {
         if (state == STATE_RUNNING) {
            updateType |= type;
            return 0;
         }
         try {
            updater = (EngineUpdater) SDKManager.getInstance().getEngine(3);
         } catch (Exception e) {
            AppLogger.log("SmartUpdateManager: no engine updater, " + e.getMessage());
            return failedStart(-1, type);
         }
         if (updater == null) {
            return failedStart(-1, type);
         }
         state = STATE_RUNNING;
         updateType = type;
         if ((type & (1 | 8 | 16)) == 0) {
            status |= STATUS_BACKGROUND;
         }
      }
      SettingsStore settings = new SettingsStore(context);
      UpdateConfig config = new UpdateConfig.Builder(context)
            .setNetworkOption(settings.getBoolean("preference_data_network", false) ? 0 : 1)
            .build();
      for (UpdateListener l : listeners) {
         l.onStart(type);
      }
      int ret;
      try {
         ret = updater.update(config, new UpdateCallback() {
            public void onSuccess(int resultCode, UpdateResult result) {
               finishUpdate(resultCode);
            }

            public void onFailure(int resultCode, UpdateResult result) {
               finishUpdate(resultCode);
            }

            public void onCancel(int resultCode, UpdateResult result) {
               finishUpdate(RESULT_CANCELED);
            }

            public void onComplete(int resultCode, UpdateResult result) {
               finishUpdate(resultCode);
            }

            public void onPending(int resultCode, UpdateResult result) {
            }

            public void onProgress(int percent, int stage, int downloadCur, int downloadMax, int copyCur, int copyMax) {
               int current;
               synchronized (SmartUpdateManager.this) {
                  current = updateType;
               }
               for (UpdateListener l : listeners) {
                  l.onProgress(percent, current);
               }
            }
         });
      } catch (Exception e) {
         AppLogger.log("SmartUpdateManager: update failed, " + e.getMessage());
         ret = -1;
      }
      if (ret != 0) {
         synchronized (this) {
            state = STATE_IDLE;
            status &= ~STATUS_BACKGROUND;
            type = updateType;
         }
         return failedStart(ret, type);
      }
      return ret;
   }

   /** A start that fails reaches the listeners as the finish of that update. */
   private int failedStart(int code, int type) {
      for (UpdateListener l : listeners) {
         l.onFinish(code, type);
      }
      return code;
   }

   public int cancelUpdate() {
      if (!isRunning()) {
         return -1;
      }
      try {
         return ((EngineUpdater) SDKManager.getInstance().getEngine(3)).cancelUpdate();
      } catch (Exception e) {
         return -1;
      }
   }

   private void finishUpdate(int code) {
      int type;
      long controlSeq;
      synchronized (this) {
         // A second result for the same update (onSuccess then onComplete) is not passed on.
         if (state != STATE_RUNNING) {
            return;
         }
         type = updateType;
         state = STATE_IDLE;
         status &= ~STATUS_BACKGROUND;
         if (code == 1 || code == -6) {
            status |= STATUS_ENGINE_ERROR;
         } else if (code == 0) {
            status &= ~STATUS_ENGINE_ERROR;
         }
         controlSeq = remoteControlSeq;
         remoteControlSeq = 0L;
      }
      if (code == 0) {
         new SettingsStore(context).putLong("smartupdatelist", System.currentTimeMillis());
      }
      if ((type & 4) != 0 && controlSeq != 0L) {
         new RemoteApiHelper(context).simpleAsyncSend(controlSeq, code);
      }
      for (UpdateListener l : listeners) {
         l.onFinish(code, type);
      }
   }
}
