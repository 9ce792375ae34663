/*
 * Shows a fixed grid of downloadable face stickers, downloads a chosen sticker as a zip, unpacks
 * it, and reports the selection to a listener. Each row index maps to one thumbnail, one encrypted
 * URL per server list, and a sticker id of index plus 12. Download state is kept per id in default
 * SharedPreferences as null, "downloading" or "downloaded", and is rebuilt from the presence of
 * the unpacked folder every time a row is bound. A click on a row either selects an unpacked
 * sticker, or checks network and prime rules and starts an OkGo download. That download shows a
 * progress dialog, and a failure or slow download switches the next attempt to the other server
 * list.
 */
package com.camera.function.main.flyu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.utils.CameraSAdUtils;
import com.base.common.utils.SecretUtils;
import com.camera.function.main.flyu.hardcode.DemoConstants;
import com.camera.function.main.flyu.hardcode.HardCodeData;
import com.camera.function.main.flyu.hardcode.HardCodeHelper;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.NetWorkUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * RecyclerView adapter that owns the selection index, the shared download dialog and the active
 * server list; all callbacks reach these through OnlineEffectAdapter.this.
 */
public class OnlineEffectAdapter extends RecyclerView.Adapter {
   /**
    * Index of the highlighted row, or -1 for none; set on a successful select or download and
    * cleared by resetSelection.
    */
   public int selectedPosition = -1;
   private Context context;
   /**
    * Holds only the most recently built download dialog, so resetDownloads and the dialog's own
    * buttons always act on the latest one.
    */
   private Dialog dialog;
   /**
    * Row count comes from this array (getItemCount), so cnUrls and usUrls are read at the same
    * index and must cover every position here.
    */
   private int[] thumbnails = new int[]{R.drawable.sticker_50109_12, R.drawable.sticker_50109_13, R.drawable.sticker_50109_14, R.drawable.sticker_50109_15, R.drawable.sticker_50109_16, R.drawable.sticker_50109_17, R.drawable.sticker_50109_18, R.drawable.sticker_50109_19, R.drawable.sticker_50109_20, R.drawable.sticker_50109_21, R.drawable.sticker_50109_22, R.drawable.sticker_50109_23, R.drawable.sticker_50109_24, R.drawable.sticker_50109_25, R.drawable.sticker_50109_26, R.drawable.sticker_50109_27, R.drawable.sticker_50109_28, R.drawable.sticker_50109_29, R.drawable.sticker_50109_30, R.drawable.sticker_50109_31, R.drawable.sticker_50109_32, R.drawable.sticker_50109_33, R.drawable.sticker_50109_34, R.drawable.sticker_50109_35, R.drawable.sticker_50109_36, R.drawable.sticker_50109_37, R.drawable.sticker_50109_38, R.drawable.sticker_50109_39, R.drawable.sticker_50109_40};
   private OnEffectChangeListener listener;
   private File effectDir;
   /**
    * Decides whether a finished or failed download keeps the dialog open; it is only ever set to
    * false in the shown code.
    */
   private boolean nativeAdShown = false;
   /**
    * Encrypted download URLs passed through SecretUtils.decrypt at request time, indexed by row
    * position like thumbnails.
    */
   private String[] cnUrls = new String[]{"Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEM4hk0GsXl1yQ==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEOPdhWArAnIZQ==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEM0Xhid8B3FCw==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEOpNMlqjXCflQ==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEO2jEAdbE6GZA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEP2KmDSzup2TQ==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEP9ySYScQc4hw==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPKNypF8LG+aQ==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPHaYcgcXQRbg==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEM1PeP0xmvNsQ==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPsY/Hxfz/n5g==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEP0TphyywwrGw==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPz5c7V9RD8TA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcENgAJSx6V3c7w==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEMD/nzvgllCZA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEMg2zigmlaLQw==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcENEJgdTJ93KLA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcENPGjmztIACGA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEO5sFYi6n6duA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPlEGB22QjNGg==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEOdeHyuLjUzEw==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcENPX9zKgVTDhg==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPP0TqRByUQCA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPwDs615gcylA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEMxxcK7Ii4AoA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPWdQZntp73Pg==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcENsSUwSI9fbOA==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcENutVrkPa1ENg==", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8QX+N701x9q0e6NRykrJ+q6MPrTzwOUcENSTTrXgeIq5Q=="};
   /**
    * Points at cnUrls or usUrls, never a copy; the server-switch code compares it by reference
    * against cnUrls to pick the other list.
    */
   private String[] currentUrls;
   /**
    * Second server list, read at the same row index as cnUrls.
    */
   private String[] usUrls = new String[]{"g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPZ+UuRCQpaKYg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPYYEVfYF5azDw==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPbqvQTZL0gg3w==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPZ+Tu7fDExExg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPZtjMH6a+bHFg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPa29FxK79Py0A==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPbTNfMkqPn2FQ==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSOyLlW8xPOPanS7Ff9LvTDQ==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7V3l79kvPuEAw==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7Up0pSyaPjkmw==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7V+UuRCQpaKYg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7UYEVfYF5azDw==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7XqvQTZL0gg3w==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7V+Tu7fDExExg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7VtjMH6a+bHFg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7W29FxK79Py0A==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7XTNfMkqPn2FQ==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeSzLawmDy/m7WnS7Ff9LvTDQ==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31d3l79kvPuEAw==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31cp0pSyaPjkmw==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31d+UuRCQpaKYg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31cYEVfYF5azDw==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31fqvQTZL0gg3w==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31d+Tu7fDExExg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31dtjMH6a+bHFg==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31e29FxK79Py0A==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31fTNfMkqPn2FQ==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9BNFLy0+31enS7Ff9LvTDQ==", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCNnR5ix43+ffHjBeHPoFMeS9AYkaSn2JJZ3l79kvPuEAw=="};

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because createHolder is the only factory used by onCreateViewHolder and
      // always returns an EffectHolder.
      this.bindHolder((OnlineEffectAdapter.EffectHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   /**
    * The first server comes from the global NetWorkUtils.useCnServer flag. Later failures or slow
    * downloads flip currentUrls per adapter instance without changing that flag.
    */
   public OnlineEffectAdapter(Context context) {
      this.context = context;
      this.effectDir = new File(DemoConstants.getOnlineEffectDir());
      if(NetWorkUtils.useCnServer) {
         this.currentUrls = this.cnUrls;
      } else {
         this.currentUrls = this.usUrls;
      }

   }

   @Override
   public int getItemViewType(int position) {
      // Returns the default type, so every row shares the single layout built in createHolder.
      return super.getItemViewType(position);
   }

   /**
    * Inflates one row and caches its child views in the holder so bindHolder never calls
    * findViewById again.
    */
   public OnlineEffectAdapter.EffectHolder createHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(this.context).inflate(R.layout.online_effect_item_layout, parent, false);
      OnlineEffectAdapter.EffectHolder holder = new OnlineEffectAdapter.EffectHolder(itemView);
      holder.thumbImage = (ImageView)itemView.findViewById(R.id.effect_thumb_image);
      holder.rootLayout = (FrameLayout)itemView.findViewById(R.id.effect_root);
      holder.imgPanel = (FrameLayout)itemView.findViewById(R.id.effect_img_panel);
      holder.downloadIcon = (ImageView)itemView.findViewById(R.id.download_icon);
      holder.progressBar = (RotateLoading)itemView.findViewById(R.id.progress_bar);
      holder.progressText = (TextView)itemView.findViewById(R.id.download_progress);
      holder.primeIcon = (ImageView)itemView.findViewById(R.id.prime_video);
      return holder;
   }

   /**
    * Every bind redraws the thumbnail, the highlight and the prime badge, re-syncs the stored
    * state with the disk, and attaches a fresh click listener that captures this position and its
    * sticker id. Any exception here is printed and the row is left as it was.
    */
   public void bindHolder(final OnlineEffectAdapter.EffectHolder holder, final int position) {
      try {
         // Falls back to the preview activity's instance when the adapter lost its context, since
         // all preference reads below need one.
         if(this.context == null) {
            this.context = CameraPreviewActivity.getInstance();
         }

         // Position indexes thumbnails directly, so it must stay below thumbnails.length, which is
         // exactly the item count.
         holder.thumbImage.setBackgroundResource(this.thumbnails[position]);
         // Only one row gets the selected background; passing 0 to setBackgroundResource removes
         // the background from the other rows.
         if(position == this.selectedPosition) {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
         } else {
            holder.imgPanel.setBackgroundResource(0);
         }

         // These positions are prime-only stickers unless ads are removed or a prime subscription is active
         if(!PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) {
            // The ten listed indices 2, 3, 5, 14, 17, 18, 20, 24, 26 and 28 get the badge; 0 means
            // View.VISIBLE and 8 means View.GONE.
            if(position != 2 && position != 3 && position != 5 && position != 14 && position != 17 && position != 18 && position != 20 && position != 24 && position != 26 && position != 28) {
               holder.primeIcon.setVisibility(8);
            } else {
               holder.primeIcon.setVisibility(0);
            }
         } else {
            holder.primeIcon.setVisibility(8);
         }

         // Sticker ids start at 12, so position 0 maps to folder "50109_12", matching the first
         // thumbnail sticker_50109_12, and the last of the 29 rows maps to "50109_40".
         final int effectId = position + 12;
         File effectFolder = new File(this.effectDir + File.separator + "50109_" + effectId);
         // The unpacked folder is the source of truth. If it exists the state becomes
         // "downloaded", otherwise the state is wiped, which also clears a stale "downloading"
         // after a rebind. Because of this, the "downloading" branch below only shows when no
         // rebind happened since the click set it.
         if(effectFolder.exists() && effectFolder.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("50109_" + effectId, "downloaded").apply();
         } else {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("50109_" + effectId, null).apply();
         }

         // Reads the state back right after apply(), which updates the in-memory preferences at
         // once, so it sees the value just written.
         String state = PreferenceManager.getDefaultSharedPreferences(this.context).getString("50109_" + effectId, null);
         if(state != null && state.equals("downloading")) {
            holder.progressBar.setVisibility(0);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(8);
         } else if(state != null && state.equals("downloaded")) {
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(8);
         } else {
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(0);
         }

         // The listener re-reads the state at click time rather than using the bind-time value,
         // because a download or dismissal may have changed it since.
         holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Both the stored state and the folder are checked, so a folder deleted after
               // binding is caught before the sticker is handed to the listener.
               String currentState = PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).getString("50109_" + effectId, null);
               File folder = new File(OnlineEffectAdapter.this.effectDir + File.separator + "50109_" + effectId);
               if(currentState != null && currentState.equals("downloaded")) {
                  if(folder.exists() && folder.isDirectory()) {
                     // Selection is set before notifyDataSetChanged so the redraw moves the
                     // highlight to this row.
                     OnlineEffectAdapter.this.selectedPosition = position;
                     // Builds the item with the same "50109_<id>" string as name and key, the
                     // folder path as resource location, and fixed type 3 and category "effect".
                     HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("50109_" + effectId, 3, folder.getPath(), "50109_" + effectId, "effect");
                     if(OnlineEffectAdapter.this.listener != null) {
                        OnlineEffectAdapter.this.listener.onEffectSelected(item);
                     }

                     OnlineEffectAdapter.this.notifyDataSetChanged();
                  } else {
                     // The preference claimed "downloaded" but the folder is gone, so the state is
                     // cleared and any highlight removed; the next click will start a download.
                     PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).edit().putString("50109_" + effectId, null).apply();
                     OnlineEffectAdapter.this.resetSelection();
                  }
               } else if(OnlineEffectAdapter.this.isNetworkAvailable(OnlineEffectAdapter.this.context)) {
                  if(!PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).getBoolean("is_prime_month", false)) {
                     // Without ad removal or a prime subscription, the same ten prime indices open
                     // the prime screen by broadcast and stop here, so no download starts.
                     if(position == 2 || position == 3 || position == 5 || position == 14 || position == 17 || position == 18 || position == 20 || position == 24 || position == 26 || position == 28) {
                        OnlineEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "prime_sticker_click");
                        return;
                     }

                     MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "ad_sticker_click");
                     PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).getBoolean("unlock_50109_" + position, false);
                  }

                  // A null state is required, so a second click on a row already marked
                  // "downloading" does not start another request.
                  if(currentState == null) {
                     holder.progressBar.setVisibility(0);
                     holder.progressBar.start();
                     holder.downloadIcon.setVisibility(8);
                     // "downloading" is stored before startDownload so a rebind during the request
                     // shows the spinner instead of the download icon.
                     PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).edit().putString("50109_" + effectId, "downloading").apply();
                     OnlineEffectAdapter.this.startDownload(holder, position, effectId);
                     // Asks the receiver to pause its sleep timer while downloading; the dialog's
                     // dismiss listener broadcasts start_sleep_timer to undo this.
                     OnlineEffectAdapter.this.context.sendBroadcast(new Intent("stop_sleep_timer"));
                  }
               } else {
                  // Toast duration 0 is Toast.LENGTH_SHORT; a toast failure is only printed, so
                  // the click never crashes.
                  try {
                     Toast.makeText(OnlineEffectAdapter.this.context, "No network", 0).show();
                  } catch (Exception toastError) {
                     toastError.printStackTrace();
                  }
               }

            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds a progress dialog for one sticker, then fires an OkGo GET tagged with the row
    * position. The zip is saved as cache/scamera/50109_<id>.zip, and each dialog button or
    * dismissal cancels that tag. This needs the holder of the clicked row, since all callbacks
    * update its spinner and icon directly.
    */
   private void startDownload(final OnlineEffectAdapter.EffectHolder holder, final int position, final int effectId) {
      // Start time for measuring how long the whole download took, read once the last byte arrives
      // in downloadProgress.
      final long startTime = System.currentTimeMillis();
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.DialogTheme);
      View dialogView = View.inflate(this.context, R.layout.dialog_download, null);
      ImageView closeAdButton = (ImageView)dialogView.findViewById(R.id.close_ad);
      ImageView logoImage = (ImageView)dialogView.findViewById(R.id.logo);
      FrameLayout closeLayout = (FrameLayout)dialogView.findViewById(R.id.close);
      final TextView contentText = (TextView)dialogView.findViewById(R.id.content);
      final NumberProgressBar numberBar = (NumberProgressBar)dialogView.findViewById(R.id.number_bar);
      LinearLayout adLayout = (LinearLayout)dialogView.findViewById(R.id.ad_layout);
      FrameLayout frameAdLayout = (FrameLayout)dialogView.findViewById(R.id.frame_ad_layout);
      View divider = dialogView.findViewById(R.id.divider);
      final ImageView primeBanner = (ImageView)dialogView.findViewById(R.id.prime_banner);
      builder.setView(dialogView);
      this.dialog = builder.create();
      // Back can cancel the dialog but a tap outside cannot. Either way of closing goes through
      // the dismiss listener, which cancels the request.
      this.dialog.setCancelable(true);
      this.dialog.setCanceledOnTouchOutside(false);
      logoImage.setImageResource(this.thumbnails[position]);
      // Ad-free or prime users get no ad area or divider, only the plain close button.
      if(PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) {
         closeAdButton.setVisibility(8);
         frameAdLayout.setVisibility(8);
         divider.setVisibility(8);
         closeLayout.setVisibility(0);
         this.nativeAdShown = false;
      }

      ((GetRequest)OkGo.get(SecretUtils.decrypt(this.currentUrls[position])).tag(position)).execute(new FileCallback(this.context.getCacheDir().getAbsolutePath() + File.separator + "scamera", "50109_" + effectId + ".zip") {
         // Called by OkGo when the request fails. It resets the row to the download icon, clears
         // the stored state, deletes a partial zip, logs which server failed, and flips
         // currentUrls so the next tap uses the other list.
         @Override
         public void onError(Response<File> response) {
            super.onError(response);
            primeBanner.setVisibility(8);
            // The dialog closes only when no native ad is shown; otherwise it stays open with the
            // error text set below.
            if(!OnlineEffectAdapter.this.nativeAdShown) {
               OnlineEffectAdapter.this.dialog.dismiss();
            }

            contentText.setText(OnlineEffectAdapter.this.context.getResources().getString(R.string.error));
            // Cancelling by the row position matches the tag given to this request, so other rows'
            // downloads go on.
            OkGo.getInstance().cancelTag(Integer.valueOf(position));
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(0);
            // Clearing the state means the next click sees null and can start a new download.
            PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).edit().putString("50109_" + effectId, null).apply();
            File zipFile = response.body();
            if(zipFile != null && zipFile.exists()) {
               zipFile.delete();
            }

            // A cn failure is logged only when the cn server flag is on and the current entry
            // carries the prefix shared by every cnUrls entry; all other cases are logged under
            // the us event.
            if(NetWorkUtils.useCnServer && OnlineEffectAdapter.this.currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
               MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "download_from_cn_server_timeout_para", NetWorkUtils.networkLabel);
            } else {
               MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "download_from_us_server_timeout_para", NetWorkUtils.networkLabel);
            }

            // Switch to the other server for the next attempt
            if(OnlineEffectAdapter.this.currentUrls == OnlineEffectAdapter.this.cnUrls) {
               OnlineEffectAdapter.this.currentUrls = OnlineEffectAdapter.this.usUrls;
            } else {
               OnlineEffectAdapter.this.currentUrls = OnlineEffectAdapter.this.cnUrls;
            }

            // Global flag read by downloadProgress; it makes a later slow download show the
            // "server is busy" toast.
            NetWorkUtils.serverTimedOut = true;
            OnlineEffectAdapter.this.notifyDataSetChanged();
         }

         @Override
         public void onSuccess(Response<File> response) {
            // A response that is not successful does nothing here, so the row keeps the spinner
            // until the dialog is dismissed.
            if(response.isSuccessful()) {
               // Dismissing here runs the dismiss listener, which clears the stored state again.
               // The next bind restores "downloaded" because it checks the unpacked folder.
               if(OnlineEffectAdapter.this.nativeAdShown) {
                  primeBanner.setVisibility(0);
               } else {
                  OnlineEffectAdapter.this.dialog.dismiss();
               }

               holder.progressBar.setVisibility(8);
               holder.progressBar.stop();
               // Unpacks the zip under the name "50109_<id>", which must produce the folder the
               // bind and click code look for in effectDir.
               HardCodeHelper.extractResources(OnlineEffectAdapter.this.context, response.body().getAbsolutePath(), "50109_" + effectId);
               // Marked "downloaded" after unpacking, so a click that reads the state sees it only
               // once the files are there.
               PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).edit().putString("50109_" + effectId, "downloaded").apply();
               File zipFile = response.body();
               if(zipFile != null && zipFile.exists()) {
                  zipFile.delete();
               }

               // A successful download clears the busy flag, so a later slow download without a
               // failure shows no busy toast.
               NetWorkUtils.serverTimedOut = false;
               File effectFolder = new File(OnlineEffectAdapter.this.effectDir + File.separator + "50109_" + effectId);
               // A finished download selects its sticker right away, building the same item the
               // click path builds for a row that is already downloaded.
               OnlineEffectAdapter.this.selectedPosition = position;
               HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("50109_" + effectId, 3, effectFolder.getPath(), "50109_" + effectId, "effect");
               if(OnlineEffectAdapter.this.listener != null) {
                  OnlineEffectAdapter.this.listener.onEffectSelected(item);
               }

               OnlineEffectAdapter.this.notifyDataSetChanged();
            }

         }

         @Override
         public void downloadProgress(Progress progress) {
            super.downloadProgress(progress);
            // Percent from the byte counts, e.g. currentSize 512 of totalSize 2048 gives 0.25 ×
            // 100 = 25.
            int percent = Math.round(progress.currentSize * 1.0F / progress.totalSize * 1.0F * 100.0F);
            numberBar.setProgress(percent);
            // Timing and server checks run only when the last byte arrives, not on each progress
            // tick.
            if(progress.currentSize == progress.totalSize) {
               contentText.setText(OnlineEffectAdapter.this.context.getResources().getString(R.string.downloaded));
               // Integer division truncates, so 30.9 s counts as 30 and is logged as "30" with no
               // server switch.
               long seconds = (System.currentTimeMillis() - startTime) / 1000L;
               if(seconds <= 30L) {
                  MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "download_time_live_sticker_para", String.valueOf(seconds));
                  return;
               }

               // Any download of 31 s or more is logged as "31", which caps the event values at
               // 0–31.
               MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "download_time_live_sticker_para", "31");
               // The busy toast appears only if an earlier failure or slow download already set
               // the flag, meaning this is at least the second slow attempt in a row.
               if(NetWorkUtils.serverTimedOut) {
                  try {
                     Toast.makeText(OnlineEffectAdapter.this.context, "The server is busy, please try later", 0).show();
                  } catch (Exception toastError) {
                     toastError.printStackTrace();
                  }
               }

               // Same cn/us logging rule as in onError, using the list active before the switch
               // below.
               if(NetWorkUtils.useCnServer && OnlineEffectAdapter.this.currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                  MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "download_from_cn_server_timeout_para", NetWorkUtils.networkLabel);
               } else {
                  MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "download_from_us_server_timeout_para", NetWorkUtils.networkLabel);
               }

               // Slow download: use the other server next time
               if(OnlineEffectAdapter.this.currentUrls == OnlineEffectAdapter.this.cnUrls) {
                  OnlineEffectAdapter.this.currentUrls = OnlineEffectAdapter.this.usUrls;
               } else {
                  OnlineEffectAdapter.this.currentUrls = OnlineEffectAdapter.this.cnUrls;
               }

               // Sets the busy flag after a slow but complete download, so the next slow one shows
               // the toast.
               NetWorkUtils.serverTimedOut = true;
            }

         }
      });
      // The ad close button cancels the request and resets the row like a dismiss. While a native
      // ad shows, every third such close across the app, counted in
      // CameraSAdUtils.closeNativeAdCount, resets the count and opens the prime screen.
      closeAdButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            OnlineEffectAdapter.this.dialog.dismiss();
            OkGo.getInstance().cancelTag(Integer.valueOf(position));
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(0);
            PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).edit().putString("50109_" + effectId, null).apply();
            OnlineEffectAdapter.this.notifyDataSetChanged();
            if(OnlineEffectAdapter.this.nativeAdShown) {
               MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "close_native_ad");
               ++CameraSAdUtils.closeNativeAdCount;
               // The counter is shared with closeLayout's handler, so closes from either button
               // add up toward the same third close.
               if(CameraSAdUtils.closeNativeAdCount == 3) {
                  CameraSAdUtils.closeNativeAdCount = 0;
                  OnlineEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
                  MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "native_ad_enter_prime");
               }
            }

         }
      });
      // Plain close button shown to ad-free and prime users; it does the same cancel and reset as
      // the ad close button.
      closeLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            OnlineEffectAdapter.this.dialog.dismiss();
            OkGo.getInstance().cancelTag(Integer.valueOf(position));
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(0);
            PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).edit().putString("50109_" + effectId, null).apply();
            OnlineEffectAdapter.this.notifyDataSetChanged();
            if(OnlineEffectAdapter.this.nativeAdShown) {
               MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "close_native_ad");
               ++CameraSAdUtils.closeNativeAdCount;
               if(CameraSAdUtils.closeNativeAdCount == 3) {
                  CameraSAdUtils.closeNativeAdCount = 0;
                  OnlineEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
                  MobclickAgent.onEvent(OnlineEffectAdapter.this.context, "native_ad_enter_prime");
               }
            }

         }
      });
      // Shown only after a success while a native ad is up; it closes the dialog and opens the
      // prime screen.
      primeBanner.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            OnlineEffectAdapter.this.dialog.dismiss();
            OnlineEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
         }
      });
      // Runs on every way the dialog closes: success, error, either close button, back or
      // resetDownloads. It cancels the tagged request, resets the row, clears the state and
      // restarts the sleep timer.
      this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            primeBanner.setVisibility(8);
            OkGo.getInstance().cancelTag(Integer.valueOf(position));
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(0);
            // Wipes the state even after a success. The folder check in bindHolder, triggered by
            // the notifyDataSetChanged below, puts "downloaded" back.
            PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter.this.context).edit().putString("50109_" + effectId, null).apply();
            OnlineEffectAdapter.this.notifyDataSetChanged();
            // Pairs with the stop_sleep_timer broadcast sent when the download started.
            OnlineEffectAdapter.this.context.sendBroadcast(new Intent("start_sleep_timer"));
         }
      });

      // show() must run before getWindow().getAttributes() so the window's size changes apply. A
      // failure, such as a context that can no longer show windows, is only printed.
      try {
         this.dialog.show();
         WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
         // Width fixed at 326 dp converted to pixels; -2 is WRAP_CONTENT and gravity 17 is
         // Gravity.CENTER.
         attributes.width = Math.round(DensityUtil.dp2px(this.context, 326.0F));
         attributes.height = -2;
         attributes.gravity = 17;
         this.dialog.getWindow().setAttributes(attributes);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public int getItemCount() {
      // One row per thumbnail; the URL arrays are read at the same positions.
      return this.thumbnails.length;
   }

   public void setOnEffectChangeListener(OnlineEffectAdapter.OnEffectChangeListener listener) {
      this.listener = listener;
   }

   /**
    * Returns false for a null context or when no active network exists; otherwise it returns what
    * the active NetworkInfo reports from isAvailable.
    */
   private boolean isNetworkAvailable(Context context) {
      boolean unavailable = false;
      boolean available = unavailable;
      if(context != null) {
         // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
         ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
         NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
         available = unavailable;
         if(activeNetworkInfo != null) {
            available = activeNetworkInfo.isAvailable();
         }
      }

      return available;
   }

   /**
    * Clears the highlight without touching download state; the rebind redraws every row.
    */
   public void resetSelection() {
      this.selectedPosition = -1;
      this.notifyDataSetChanged();
   }

   /**
    * Clears per-sticker state, cancels the request tagged with each row position, and closes any
    * open dialog. Rows that are already downloaded keep their state, and bindHolder would rebuild
    * it from the folders in any case.
    */
   public void resetDownloads() {
      int count = this.thumbnails.length;

      for(int index = 0; index < count; ++index) {
         int effectId = index + 12;
         String state = PreferenceManager.getDefaultSharedPreferences(this.context).getString("50109_" + effectId, null);
         // Null and "downloading" get the same handling: the state is written as null and the
         // request for that index is cancelled.
         if(state == null) {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("50109_" + effectId, null).apply();
            OkGo.getInstance().cancelTag(Integer.valueOf(index));
         } else if(state != null && state.equals("downloading")) {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("50109_" + effectId, null).apply();
            OkGo.getInstance().cancelTag(Integer.valueOf(index));
         }
      }

      // Closing the dialog also runs its dismiss listener, which cancels the request and resets
      // the row it was opened for.
      if(this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
      }

      this.notifyDataSetChanged();
   }

   /**
    * Plain view cache; createHolder fills every field right after construction.
    */
   class EffectHolder extends RecyclerView.ViewHolder {
      public FrameLayout imgPanel;
      public ImageView downloadIcon;
      public RotateLoading progressBar;
      public TextView progressText;
      public ImageView primeIcon;
      public FrameLayout rootLayout;
      public ImageView thumbImage;

      public EffectHolder(View itemView) {
         super(itemView);
      }
   }

   /**
    * Called with a newly built item each time a downloaded sticker is picked or a download
    * finishes.
    */
   public interface OnEffectChangeListener {
      void onEffectSelected(HardCodeData.EffectOnLineItem item);
   }
}
