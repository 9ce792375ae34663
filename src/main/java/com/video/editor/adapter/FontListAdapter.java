/*
 * Lists the bundled fonts from assets/fonts, followed by the online fonts, shows each name in its
 * own typeface and marks the selected row. Tapping a bundled font or an already downloaded one
 * reports it to the action at once. Tapping a missing online font starts a download that writes a
 * temporary file beside the final one and renames it, then reports the font from the main thread.
 * Typefaces load on first bind and are cached per path.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.editor.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.Okio;

/**
 * The fonts of the app's assets/fonts, then the online fonts (ids, names and urls of the config), each
 * named in its own face. An online font is downloaded to ext/fonts on its first tap; the action gets the
 * asset path ("fonts/...") of a local font or the file path of a downloaded one.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.Holder> {
    private final Context context;
    private final IFontListAction action;
    /**
     * Parallel lists indexed by online-font index (adapter position minus the local count); urls
     * sets the count, so ids and names must be at least as long.
     */
    private final List<String> ids, names, urls;
    private final int source;
    private final List<String> localFonts = new ArrayList<>();
    private final Map<String, Typeface> faces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedPosition = -1;

    public interface IFontListAction {
        void onFontItemSelected(int position, String fontPath);
    }

    public FontListAdapter(Context context, IFontListAction action, List<String> ids, List<String> names, List<String> urls, int source) {
        this.context = context;
        this.action = action;
        this.ids = ids;
        this.names = names;
        this.urls = urls;
        this.source = source;
        try {
            for (String name : context.getAssets().list("fonts")) {
                localFonts.add("fonts/" + name);
            }
        } catch (IOException e) {
            // no local fonts
        }
    }

    @Override
    public int getItemCount() {
        return localFonts.size() + urls.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        boolean local = position < localFonts.size();
        String path = local ? localFonts.get(position) : fontFile(position - localFonts.size()).getPath();
        // A local name is the file name without its last extension, e.g. fonts/Sans.Bold.ttf shows
        // as Sans.Bold.
        holder.name.setText(local ? new File(path).getName().replaceFirst("\\.[^.]*$", "") : names.get(position - localFonts.size()));
        holder.name.setTypeface(face(path));
        holder.name.setSelected(position == selectedPosition);
        // The position is read at click time because the bound one can shift; select ignores -1,
        // which RecyclerView returns for a holder no longer in the adapter.
        holder.name.setOnClickListener(v -> select(holder.getAdapterPosition()));
    }

    private void select(int position) {
        if (position < 0) {
            return;
        }
        // The tapped position is sent 1-based as the event value; source 1 picks the first event
        // id.
        MobclickAgent.onEvent(context, source == 1 ? "edit_add_text_font_para" : "edit_click_text_font_para", "" + (position + 1));
        if (position < localFonts.size()) {
            choose(position, localFonts.get(position));
            return;
        }
        File file = fontFile(position - localFonts.size());
        // A file exists under this name only after a finished download, since downloads are
        // written to a .part file first.
        if (file.exists()) {
            choose(position, file.getPath());
            return;
        }
        HttpUtil.downloadFile(urls.get(position - localFonts.size()), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> Toast.makeText(context, R.string.text_font_download_failed, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success response takes the same toast path as a network failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                file.getParentFile().mkdirs();
                // The temporary file sits in the target folder, so a half-written font never
                // appears at the final path.
                File part = File.createTempFile("font", ".part", file.getParentFile());
                try (okio.BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                    sink.writeAll(response.body().source());
                }
                if (!part.renameTo(file)) {
                    onFailure(call, new IOException("can't keep " + file));
                    return;
                }
                // Posted to the main thread because choose changes adapter state and notifies the
                // list.
                mainHandler.post(() -> choose(position, file.getPath()));
            }
        });
    }

    private void choose(int position, String path) {
        selectedPosition = position;
        // A full refresh clears the mark on the old row and sets it on the new one.
        notifyDataSetChanged();
        action.onFontItemSelected(position, path);
    }

    /** Where the online font at index is kept: ext/fonts/<id>_<name of its url>. */
    private File fontFile(int index) {
        String url = urls.get(index);
        // e.g. id 7 with a url ending in /Lobster.ttf is kept as 7_Lobster.ttf.
        return new File(context.getExternalFilesDir("fonts"), ids.get(index) + "_" + url.substring(url.lastIndexOf('/') + 1));
    }

    private Typeface face(String path) {
        Typeface face = faces.get(path);
        // A path starting with / is a downloaded file and is tried only if it exists. A missing
        // file is not cached, so its face loads on the first bind after the download.
        if (face == null && (!path.startsWith("/") || new File(path).exists())) {
            try {
                face = path.startsWith("/") ? Typeface.createFromFile(path) : Typeface.createFromAsset(context.getAssets(), path);
                faces.put(path, face);
            } catch (RuntimeException e) {
                // A failed load is not cached either, and the default face is returned below.
                face = null;
            }
        }
        return face != null ? face : Typeface.DEFAULT;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
