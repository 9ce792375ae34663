/*
 * Binds a list of local audio files to rows that show the file name, the formatted duration and
 * the size, with a play/pause icon taken from each item's playing flag. A "use" button appears
 * only on the row tapped last. Taps are forwarded to an OnItemClickEvent listener together with
 * the previously tapped position. A long press opens a dialog to rename or delete the file. From
 * Android Q on, deletion is handed off by local broadcast, and renaming copies the file through
 * private storage into the public Music directory. Below Q, the file is changed in place and the
 * media scanner is told. Both paths later broadcast "reload_local_music" after a delay.
 */
package com.base.common.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.R;
import com.base.common.UI.MarqueeTextView;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MusicItemAdapter extends RecyclerView.Adapter {
    /**
     * The constructor keeps the caller's list itself, so removals made here also change the
     * caller's list.
     */
    private ArrayList<Audios> audios = new ArrayList<>();
    /**
     * Despite its name, it formats the numeric part of the size string to one decimal place.
     */
    private DecimalFormat durationFormat = new DecimalFormat("0.0");
    /**
     * The row whose use button is shown; it is set by any tap on a row or on its use button, and
     * -1 means none.
     */
    private int playingPosition = -1;
    private OnItemClickEvent itemClickListener;
    /**
     * The previously tapped row, passed as lastPos to onPlayToggle and then overwritten; -1 means
     * none.
     */
    private int selectedPosition = -1;
    private Activity activity;

    public MusicItemAdapter(ArrayList<Audios> audios, Activity activity) {
        this.audios = audios;
        this.activity = activity;
    }

    public void setAudios(ArrayList<Audios> audios) {
        this.audios = audios;
        notifyDataSetChanged();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item_layout, parent, false);
        return new ViewHolder(view);
    }

    public void bindItemView(final ViewHolder holder, final int position) {
        // The title is the file name, extension included, taken from the item's data path.
        holder.titleView.setText(FileUtils.getFileName(audios.get(position).getData()));
        String time = LongToTimeUtils.formatTime(audios.get(position).getDuration());
        String size = FileUtils.getSize(audios.get(position).getData());
        try {
            // The last two characters are treated as the unit. For example, "3.456MB" splits into
            // "3.456" and "MB" and becomes "3.5MB"; if parsing fails, the original string is kept.
            String per = size.substring(size.length() - 2);
            String per1 = size.substring(0, size.length() - 2);
            size = durationFormat.format(Float.valueOf(per1)) + per;
        } catch (Exception e) {
        }
        holder.durationView.setText(time + "    " + size);

        if (audios.get(position).isPlaying()) {
            holder.playPauseView.setImageResource(R.drawable.ic_music_pause);
        } else {
            holder.playPauseView.setImageResource(R.drawable.ic_music_play);
        }

        // Only the row tapped last shows its use button, which makes the use action a second step
        // after a tap.
        if (position == playingPosition) {
            holder.useView.setVisibility(View.VISIBLE);
        } else {
            holder.useView.setVisibility(View.GONE);
        }

        holder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playingPosition = position;
                itemClickListener.onItemClick(position);
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the old selectedPosition before it is replaced. For
                // example, tapping row 3 after row 1 calls onPlayToggle(3, 1, icon), and tapping
                // row 3 again calls onPlayToggle(3, 3, icon).
                playingPosition = position;
                itemClickListener.onPlayToggle(position, selectedPosition, holder.playPauseView);
                selectedPosition = position;
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = View.inflate(activity, R.layout.dialog_local_music_setting, null);
                TextView reName = (TextView) view.findViewById(R.id.music_rename);
                TextView delete = (TextView) view.findViewById(R.id.music_delete);
                TextView cancel = (TextView) view.findViewById(R.id.music_cancel);
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Looks up the platform's dialog title divider by name and hides it when it
                // exists; when the id is not found, the lookup yields null and nothing is changed.
                View viewid = dialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (viewid != null) {
                    viewid.setBackgroundColor(Color.TRANSPARENT);
                }
                reName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showRenameDialog(position);
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is read before any removal so it still refers to the tapped
                        // row.
                        String delPath = audios.get(position).getData();
                        // On Q and above nothing is deleted or removed here; only the path is
                        // broadcast, for the receiver of "action_delete_music_by_q" to act on.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            Intent intent = new Intent("action_delete_music_by_q");
                            intent.putExtra("music_path", delPath);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        } else {
                            // Below Q, the row is dropped, the file is deleted and rescanned so
                            // the media store loses it, and 500 ms later a list reload and a state
                            // update carrying the deleted path are broadcast.
                            audios.remove(position);
                            FileUtils.delete(delPath);
                            new SaveBitmapUtils.MediaScanner(activity.getApplicationContext(), delPath);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reload_local_music"));
                                    Intent intent = new Intent("update_edit_audio_manager_state");
                                    intent.putExtra("delete_music_path", delPath);
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                }
                            }, 500);

                        }
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                try {

                    dialog.show();

                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    // The dialog is 330 dp wide and as tall as its content. It closes with back or
                    // a button, but not by touching outside.
                    lp.width = Math.round(ConvertUtils.dp2px(330.0F));
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(lp);

                } catch (Exception e) {
                }


                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });

    }

    /**
     * Opens an edit dialog prefilled with the item's title. Confirming with empty text only
     * dismisses it.
     */
    private void showRenameDialog(final int position) {
        View view = View.inflate(activity, R.layout.dialog_local_music_rename, null);
        final EditText reName = (EditText) view.findViewById(R.id.rename_msg);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View viewid = dialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (viewid != null) {
            viewid.setBackgroundColor(Color.TRANSPARENT);
        }
        reName.setText(audios.get(position).getTitle());
        //使editText获取焦点
        reName.setFocusable(true);
        //使editText获取焦点（focusable属性）
        reName.setFocusableInTouchMode(true);
        //请求焦点
        reName.requestFocus();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reName.getText().length() > 0) {
                    final String filePath = audios.get(position).getData();
                    String extension = FileUtils.getFileExtension(filePath);
                    String pre = FileUtils.getDirName(filePath);
                    // The original extension is kept; for example, "clip.mp3" renamed to "beat"
                    // becomes "beat.mp3".
                    String newName = reName.getText().toString() + "." + extension;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // On Q and above, the file is copied to an intermediate path in the app's
                        // external files dir and saved into a subfolder of the public Music
                        // directory chosen by ConfigUtils.useCameraFolder(). The intermediate copy
                        // is then passed to FileUtils.delete.
                        String intermediate_filepath = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + newName;
                        SaveBitmapUtils.copyAudioFromPublicToPrivate(activity, filePath, intermediate_filepath);
                        String new_file_path;
                        if (ConfigUtils.useCameraFolder()) {
                            new_file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + "Camera" + File.separator + newName;
                            SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(activity, intermediate_filepath, newName, "Camera");
                        } else {
                            new_file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + newName;
                            SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(activity, intermediate_filepath, newName, "CoolVideoEditor");
                        }
                        FileUtils.delete(intermediate_filepath);
                        new SaveBitmapUtils.MediaScanner(activity.getApplicationContext(), new_file_path);
                        // On this path the list itself is not changed here; it refreshes through
                        // the reload broadcast sent 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reload_local_music"));
                            }
                        }, 500);
                    } else {
                        // 重命名文件
                        boolean renamed = FileUtils.rename(filePath, newName);
                        // 添加到系统媒体库
                        File file = new File(pre, newName);
                        // moved is true only when the rename succeeded and the new path differs
                        // from the old one. For example, typing "clip" for "clip.mp3" yields the
                        // same path, so the delayed delete below is skipped and the renamed file
                        // survives.
                        final boolean moved = renamed && !file.getAbsolutePath().equals(new File(filePath).getAbsolutePath());
                        // The renamed file is only scanned if it exists, so a failed rename adds
                        // nothing to the media store.
                        if (file.exists()) {
                            new SaveBitmapUtils.MediaScanner(activity.getApplicationContext(), file.getAbsolutePath());
                        }
                        // The row is dropped at once; the reload broadcast 500 ms later brings
                        // back the renamed entry.
                        audios.remove(position);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 删除源文件
                                if (moved) {
                                    // The old path is rescanned after deletion so the media store
                                    // drops its stale entry.
                                    FileUtils.delete(filePath);
                                    new SaveBitmapUtils.MediaScanner(activity.getApplicationContext(), filePath);
                                }

                            }
                        }, 200);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reload_local_music"));
                            }
                        }, 500);
                    }

                }
                dialog.dismiss();
            }
        });

        try {

            dialog.show();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = Math.round(ConvertUtils.dp2px(330.0F));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(lp);

        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        bindItemView(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setOnItemClickEvent(OnItemClickEvent event) {
        this.itemClickListener = event;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        MarqueeTextView titleView;
        TextView durationView, useView;
        ImageView playPauseView;
        LinearLayout itemLayout;

        ViewHolder(View view) {
            super(view);
            titleView = (MarqueeTextView) view.findViewById(R.id.title);
            durationView = (TextView) view.findViewById(R.id.tv_duration);
            playPauseView = (ImageView) view.findViewById(R.id.play_pause);
            useView = (TextView) view.findViewById(R.id.tv_use);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_audio_item);
        }
    }

    /**
     * onItemClick reports the use button. onPlayToggle reports a row tap with the previously
     * tapped position and the row's play/pause icon.
     */
    public interface OnItemClickEvent {
        void onItemClick(int position);

        void onPlayToggle(int position, int lastPos, ImageView v);
    }

    /**
     * Clearing both positions hides every use button, and makes the next tap's lastPos -1, so that
     * tap never counts as a repeat of the previous row.
     */
    public void resetSelection() {
        playingPosition = -1;
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
