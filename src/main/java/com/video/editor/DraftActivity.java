/*
 * Shows the user's saved video-editing drafts as a list read from draft.json in the app's external
 * files directory, and lets the user open, rename, delete or batch-delete them. loadDrafts parses
 * that file into parallel lists of ids, video paths and titles, which DraftListAdapter reads by
 * row position. Every edit reads the file again, changes it, writes it back and then reloads or
 * refreshes the lists. While rows are bound, ids whose video file is gone are collected, and
 * onResume purges them 200 ms later through removeMissingDrafts. Edit mode turns row taps into
 * selection toggles that feed a batch delete bar, and a tab bar is shown only when the screen is
 * opened with is_alpha_in set to true.
 */
package com.video.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.MarqueeTextView;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.editor.themetemplate.ThemeTemplateListActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DraftActivity extends AppCompatActivity
{
    /**
     * Back control; it finishes the screen with the same exit animation choice as the hardware
     * back key.
     */
    private LinearLayout backUpLayout;

    private RecyclerView draftList;
    /**
     * Recreated by removeMissingDrafts and the batch delete, so code should always reach the
     * current adapter through this field.
     */
    private DraftListAdapter draftAdapter;

    /**
     * Bottom tab bar entries. The draft tab is this screen, so only home and template get click
     * handlers and are dimmed in initViews.
     */
    private LinearLayout homeTab;
    private LinearLayout templateTab;
    private LinearLayout draftTab;

    private ImageView homeIcon;
    private ImageView templateIcon;
    private ImageView draftIcon;

    private TextView homeText;
    private TextView templateText;
    private TextView draftText;

    /**
     * Set to this activity in onCreate before initViews, because the adapter and the dialogs
     * inflate layouts with it; the adapter also casts it back to DraftActivity to set a
     * transition.
     */
    Context context;

    /**
     * Parallel lists where index i of each describes the same draft, in display order once
     * loadDrafts reverses them. draftIds gets every id from the file, while videoUrls and
     * draftTitles only get entries for drafts with a nonzero videoSize, so rows bind only when the
     * url and id lists have equal length.
     */
    ArrayList<String> videoUrls = new ArrayList<>();
    ArrayList<String> draftTitles = new ArrayList<>();
    ArrayList<Long> draftIds = new ArrayList<>();

    /**
     * Ids, as strings, of drafts whose videoSize is 0; each loadDrafts pass refills this list and
     * purges those drafts.
     */
    private ArrayList<String> emptyDraftIds = new ArrayList<>();

    /**
     * Toggles edit mode. Its text reads Edit or Cancel to match editMode, and it is hidden when no
     * drafts remain.
     */
    TextView editButton;
    /**
     * Batch delete bar, visible only while at least one draft is selected in edit mode.
     */
    LinearLayout deleteMoreLayout;

    /**
     * Row count reported to the adapter, taken from the draftSize key of draft.json rather than
     * from the list sizes, and adjusted by every delete so it tracks the value written back.
     */
    int draftCount;

    /**
     * Formats a draft id as its update time, so ids are read as millisecond timestamps. The
     * pattern separates the time fields with hyphens, not colons.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    /**
     * When true, rows act as selection toggles and show the unselect icon; when false, taps open
     * the draft or its settings dialog.
     */
    boolean editMode = false;

    /**
     * Selection state for edit mode, kept side by side. selectedIds holds draft ids as strings for
     * the JSON and list removals, and selectedPositions holds row positions used to redraw the
     * select icon when rows are rebound. Both are cleared whenever edit mode ends.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * Ids collected by onBindViewHolder whose video file does not exist; removeMissingDrafts
     * consumes this list and clears it.
     */
    private ArrayList<String> missingDraftIds = new ArrayList<>();


    // Drops drafts whose video file no longer exists from draft.json and reloads the list
    private void removeMissingDrafts()
    {
        // Nothing happens until binding has found at least one missing file, so a normal resume
        // leaves draft.json untouched.
        if(missingDraftIds.size()>0)
        {
            // Reads the file from disk instead of trusting the in-memory lists, so draftSize and
            // the per-draft keys come from the file. A null result, from a missing or unreadable
            // file, skips the purge.
            String oldDraftJsonString = FileIOUtils.readFile2String(new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"));

            if (oldDraftJsonString != null)
            {
                try
                {
                    JSONObject jsonObjectNew = new JSONObject(oldDraftJsonString);

                    // Example: draftSize 5 with two missing ids writes draftSize 3. The value is
                    // parsed through toString, so it works whether the file stores it as a number
                    // or as a string.
                    draftCount = Integer.valueOf(jsonObjectNew.get("draftSize").toString());
                    draftCount = draftCount - missingDraftIds.size();
                    jsonObjectNew.put("draftSize", draftCount);

                    for (int i = 0; i < missingDraftIds.size(); i++)
                    {
                        // Each draft is stored under its id string as a top-level key, so removing
                        // that key drops all its data.
                        jsonObjectNew.remove(missingDraftIds.get(i));
                        videoUrls.remove(missingDraftIds.get(i));
                        draftTitles.remove(missingDraftIds.get(i));
                        // Long.valueOf makes this remove the matching id by value; an int argument
                        // would remove by index instead.
                        draftIds.remove(Long.valueOf(missingDraftIds.get(i)));
                    }

                    // The id array is rebuilt from draftIds rather than edited in place, so it
                    // lists exactly the ids still held in memory after the removals.
                    jsonObjectNew.remove("id");

                    JSONArray jsonArrayId = new JSONArray();
                    for (int i = 0; i < draftIds.size(); i++)
                    {
                        jsonArrayId.put(draftIds.get(i));
                    }

                    jsonObjectNew.putOpt("id", jsonArrayId);

                    FileIOUtils.writeFileFromString(new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"), jsonObjectNew.toString());

                    // Resets edit mode and any selection, because positions recorded before the
                    // purge no longer match the rows.
                    editMode = false;
                    editButton.setText("Edit");
                    missingDraftIds.clear();
                    selectedIds.clear();
                    selectedPositions.clear();
                    deleteMoreLayout.setVisibility(View.GONE);

                    // loadDrafts refills the lists from the file just written. A new adapter and
                    // layout manager are then attached so the list redraws from scratch with the
                    // new count.
                    loadDrafts();
                    draftAdapter = null;
                    draftAdapter = new DraftListAdapter();
                    draftList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                    draftList.setAdapter(draftAdapter);
                    draftAdapter.notifyDataSetChanged();
                }
                catch (Exception exception)
                {

                }
            }
        }
    }

    /**
     * Wires the back control, the edit toggle and the batch delete bar. It must run after
     * initViews, which looks these views up.
     */
    private void bindClickListeners()
    {
        backUpLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish is called before overridePendingTransition so the chosen exit animation
                // applies to this close. Screens entered from the tab bar fade out, and others use
                // activity_out.
                finish();

                if(isAlphaIn)
                {
                    overridePendingTransition(0, R.anim.activity_stay_alpha_out);
                }
                else
                {
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Entering edit mode only rebinds rows so each one shows the unselect icon.
                // Leaving it also drops the selection and hides the delete bar.
                if(!editMode)
                {
                    editMode = true;
                    editButton.setText("Cancel");

                    draftAdapter.notifyDataSetChanged();
                }
                else
                {
                    editMode = false;
                    editButton.setText("Edit");

                    draftAdapter.notifyDataSetChanged();

                    selectedIds.clear();
                    selectedPositions.clear();

                    deleteMoreLayout.setVisibility(View.GONE);
                }
            }
        });

        deleteMoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Builds a confirmation dialog from dialog_draft_delete; nothing is deleted until
                // its confirm button is tapped.
                View deleteView = View.inflate(context, R.layout.dialog_draft_delete, null);

                TextView cancelButton = deleteView.findViewById(R.id.cancel);
                TextView confirmButton = deleteView.findViewById(R.id.confirm);

                final Dialog dialog = new Dialog(context);
                dialog.setContentView(deleteView);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // Looks up the platform title divider by name. getIdentifier yields 0 when no such
                // id exists, findViewById then returns null, and the check skips the recoloring.
                View divider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null)
                {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }


                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });


                confirmButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // When every draft is selected, draft.json is deleted instead of
                        // rewritten. Example: draftCount 3 with three selected ids takes this
                        // branch, and the edit button is hidden because nothing is left to edit.
                        if(draftCount == selectedIds.size())
                        {
                            File file = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                            file.delete();

                            videoUrls.clear();
                            draftTitles.clear();
                            draftIds.clear();
                            draftCount = 0;

                            editMode = false;
                            editButton.setText("Edit");

                            draftAdapter.notifyDataSetChanged();

                            selectedIds.clear();
                            selectedPositions.clear();
                            deleteMoreLayout.setVisibility(View.GONE);


                            editButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Partial delete: re-reads the file, subtracts the selection from
                            // draftSize, removes each selected id's key and id entry, writes the
                            // rebuilt file, then reloads.
                            String oldDraftJsonString = FileIOUtils.readFile2String(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"));

                            if(oldDraftJsonString!=null)
                            {
                                try
                                {
                                    JSONObject jsonObjectNew = new JSONObject(oldDraftJsonString);

                                    // Example: draftSize 4 with one selected id writes draftSize
                                    // 3.
                                    draftCount = Integer.valueOf(jsonObjectNew.get("draftSize").toString());
                                    draftCount = draftCount - selectedIds.size();
                                    jsonObjectNew.put("draftSize", draftCount);

                                    for(int i=0; i<selectedIds.size(); i++)
                                    {
                                        jsonObjectNew.remove(selectedIds.get(i));
                                        videoUrls.remove(selectedIds.get(i));
                                        draftTitles.remove(selectedIds.get(i));
                                        draftIds.remove(Long.valueOf(selectedIds.get(i)));
                                    }

                                    jsonObjectNew.remove("id");

                                    JSONArray jsonArrayId = new JSONArray();
                                    for(int i=0; i<draftIds.size(); i++)
                                    {
                                        jsonArrayId.put(draftIds.get(i));
                                    }

                                    jsonObjectNew.putOpt("id",jsonArrayId);

                                    FileIOUtils.writeFileFromString(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"), jsonObjectNew.toString());

                                    editMode = false;
                                    editButton.setText("Edit");

                                    selectedIds.clear();
                                    selectedPositions.clear();
                                    deleteMoreLayout.setVisibility(View.GONE);

                                    loadDrafts();
                                    draftAdapter = null;
                                    draftAdapter = new DraftListAdapter();
                                    draftList.setLayoutManager(new LinearLayoutManager(DraftActivity.this, RecyclerView.VERTICAL, false));
                                    draftList.setAdapter(draftAdapter);
                                    draftAdapter.notifyDataSetChanged();
                                }
                                catch (Exception exception)
                                {

                                }
                            }
                        }

                        // The dialog closes in every case, including a missing file or a parse
                        // failure; in those cases the lists stay unchanged.
                        dialog.dismiss();
                    }
                });


                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        getWindow().getDecorView().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                            }
                        }, 200);
                    }
                });

                try
                {
                    // Window attributes are changed after show, once the dialog window is set up.
                    // The width is 330 dp converted to pixels and rounded, so a density of 3 gives
                    // 990 px, and the height wraps the content.
                    dialog.show();

                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

                    layoutParams.width = Math.round(ConvertUtils.dp2px(330));
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    // Back dismisses it but a touch outside does not, so the delete choice needs a
                    // button tap or back.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                }
                catch (Exception exception)
                {

                }
            }
        });
    }


    private boolean isAlphaIn = false;


    private void initViews()
    {
        // is_alpha_in tells whether the screen was entered from the tab bar. It decides the exit
        // animation and whether the tab bar is shown.
        isAlphaIn = getIntent().getBooleanExtra("is_alpha_in", false);

        backUpLayout = findViewById(R.id.back_up);

        draftList = findViewById(R.id.draft_list);
        // The adapter is created after loadDrafts in onCreate, so its first getItemCount already
        // sees draftCount.
        draftAdapter = new DraftListAdapter();
        draftList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        draftList.setAdapter(draftAdapter);

        editButton = findViewById(R.id.edit_and_cancel);
        deleteMoreLayout = findViewById(R.id.delete_more);

        draftList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, every row is rebound. This reloads thumbnails and checks
                // again whether each video file still exists.
                if(newState==RecyclerView.SCROLL_STATE_IDLE)
                {
                    draftAdapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        homeTab = findViewById(R.id.main_home);
        templateTab = findViewById(R.id.main_template);
        draftTab = findViewById(R.id.main_draft);

        homeIcon = findViewById(R.id.main_home_icon);
        templateIcon = findViewById(R.id.main_template_icon);
        draftIcon = findViewById(R.id.main_draft_icon);

        homeText = findViewById(R.id.main_home_text);
        templateText = findViewById(R.id.main_template_text);
        draftText = findViewById(R.id.main_draft_text);

        // Home and template tabs are drawn at half opacity, so the draft tab, left at full
        // opacity, marks the current screen.
        homeIcon.setAlpha(0.5f);
        homeText.setAlpha(0.5f);
        templateIcon.setAlpha(0.5f);
        templateText.setAlpha(0.5f);


        homeTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Home finishes this screen with a fade, returning to the activity below it.
                finish();
                overridePendingTransition(0, R.anim.activity_stay_alpha_out);
            }
        });

        templateTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Switches to the template list, passing is_alpha_in true as this screen receives
                // it from the tab bar. It then finishes this screen so it does not stay on the
                // back stack.
                Intent intent = new Intent(DraftActivity.this, ThemeTemplateListActivity.class);
                intent.putExtra("is_alpha_in", true);
                startActivity(intent);

                overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out);

                finish();
            }
        });

        // Without the tab bar, the delete bar is pinned to the bottom of its parent RelativeLayout
        // and the tab layout is hidden.
        if(!isAlphaIn)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteMoreLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            deleteMoreLayout.setLayoutParams(layoutParams);

            findViewById(R.id.tab_layout).setVisibility(View.GONE);
        }
    }


    /**
     * Shared Glide options applied to every thumbnail load; onCreate configures them once, before
     * any row binds.
     */
    private RequestOptions requestOptions = new RequestOptions();


    /**
     * Rebuilds the in-memory draft lists from draft.json and purges drafts that have no video. A
     * missing file leaves the lists and draftCount as they were.
     */
    private void loadDrafts()
    {
        String oldDraftJsonString = FileIOUtils.readFile2String(new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"));


        if (oldDraftJsonString != null)
        {
            try
            {
                // All lists are cleared before parsing, so repeated calls from onCreate, onResume
                // and after edits never append duplicates.
                emptyDraftIds.clear();
                videoUrls.clear();
                draftTitles.clear();
                draftIds.clear();

                JSONObject jsonObject = new JSONObject(oldDraftJsonString);
                draftCount = Integer.valueOf(jsonObject.get("draftSize").toString());
                // The id array sets the order of drafts. Each id's string form is also the key of
                // that draft's object in the same JSON.
                JSONArray jsonArray = jsonObject.getJSONArray("id");

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // The id is added before the videoSize check, so empty drafts stay in draftIds
                    // until the purge below removes them. After the purge, draftIds and videoUrls
                    // have the same length.
                    draftIds.add(Long.valueOf(jsonArray.get(i).toString()));

                    JSONObject jsonObjectDraft = jsonObject.getJSONObject(jsonArray.get(i).toString());

                    // videoSize 0 marks a draft with no video. Such drafts are collected for
                    // removal instead of getting a url and a title.
                    int videoSize = Integer.valueOf(jsonObjectDraft.get("videoSize").toString());

                    if(videoSize==0)
                    {
                        emptyDraftIds.add(jsonArray.get(i).toString());
                    }
                    else
                    {
                        // Only the first video's path, under videourl_1, is kept. It serves as
                        // both the thumbnail source and the file checked for existence.
                        videoUrls.add(jsonObjectDraft.get("videourl_1").toString());
                        draftTitles.add(jsonObjectDraft.get("title").toString());
                    }
                }

                // Drafts without any video are removed from draft.json and the list is reloaded
                if(emptyDraftIds.size()>0)
                {
                    for(int i=0; i<emptyDraftIds.size(); i++)
                    {
                        jsonObject.remove(emptyDraftIds.get(i));
                        draftIds.remove(Long.valueOf(emptyDraftIds.get(i)));
                    }

                    // Example: draftSize 6 with one empty draft writes draftSize 5.
                    draftCount = draftCount-emptyDraftIds.size();
                    jsonObject.put("draftSize", draftCount);

                    jsonObject.remove("id");

                    JSONArray jsonArrayId = new JSONArray();
                    for(int i=0; i<draftIds.size(); i++)
                    {
                        jsonArrayId.put(draftIds.get(i));
                    }

                    jsonObject.putOpt("id",jsonArrayId);

                    FileIOUtils.writeFileFromString(new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"), jsonObject.toString());

                    // Schedules a second pass 200 ms later on the UI thread, which re-reads the
                    // cleaned file. The current pass still finishes with the lists it has already
                    // trimmed.
                    getWindow().getDecorView().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadDrafts();
                        }
                    },200);
                }

                // Reversing puts the last id in the file's array in the first row. All lists are
                // reversed together so their indexes stay aligned.
                Collections.reverse(emptyDraftIds);
                Collections.reverse(videoUrls);
                Collections.reverse(draftTitles);
                Collections.reverse(draftIds);
            }
            catch (Exception exception)
            {
                // Any parse error, such as malformed JSON, a missing key or a non-numeric value,
                // empties all state so the adapter shows zero rows. The selection is cleared too,
                // because its positions no longer apply.
                draftCount = 0;
                emptyDraftIds.clear();
                videoUrls.clear();
                draftTitles.clear();
                draftIds.clear();
                selectedIds.clear();
                selectedPositions.clear();

                try
                {
                    // The toast is attached to the top activity's decor view. Its own try block
                    // keeps a failure here from escaping loadDrafts.
                    ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                }
                catch (Exception e)
                {

                }
            }
        }
    }


    /**
     * Renders one row per draft from the parallel lists and turns taps into open, select, rename
     * and delete actions. Positions index straight into the lists, so any change to those lists is
     * followed by notifyDataSetChanged.
     */
    class DraftListAdapter extends RecyclerView.Adapter
    {
        private DraftListAdapter()
        {
        }

        @Override
        public int getItemCount()
        {
            // The row count follows draftCount rather than the list sizes, which is why every path
            // that changes the lists also updates draftCount.
            return draftCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View customView = LayoutInflater.from(context).inflate(R.layout.draft_list_item, parent, false);
            return new DraftListHolder(customView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            // Rows are filled only when the url and id lists are non-empty and of equal length;
            // otherwise the recycled view is left as it was.
            if(videoUrls.size()>0 && draftIds.size()>0 && videoUrls.size()==draftIds.size())
            {
                if (holder instanceof DraftListHolder)
                {
                    try
                    {
                        File videoFile = new File(videoUrls.get(position));

                        // From Android 10 (Q) on, paths containing this app's package name are
                        // loaded as plain paths. Other paths are first turned into a media content
                        // Uri by SaveBitmapUtils. Earlier versions always load the path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            if(videoUrls.get(position).contains(getPackageName()))
                            {
                                RequestManager manager = Glide.with(context);
                                manager.applyDefaultRequestOptions(requestOptions);
                                RequestBuilder<Drawable> builder = manager.load(videoUrls.get(position));
                                // thumbnail(0.2f) first shows a copy at 20% of the target size, 40
                                // by 40 of the 200 by 200 override, while the full thumbnail
                                // loads.
                                builder.thumbnail(0.2f);
                                builder.into(((DraftListHolder) holder).iconView);
                            }
                            else
                            {
                                RequestManager manager = Glide.with(context);
                                manager.applyDefaultRequestOptions(requestOptions);
                                RequestBuilder<Drawable> builder = manager.load(SaveBitmapUtils.getVideoContentUri(DraftActivity.this, videoUrls.get(position)));
                                builder.thumbnail(0.2f);
                                builder.into(((DraftListHolder) holder).iconView);
                            }
                        }
                        else
                        {
                            RequestManager manager = Glide.with(context);
                            manager.applyDefaultRequestOptions(requestOptions);
                            RequestBuilder<Drawable> builder = manager.load(videoUrls.get(position));
                            builder.thumbnail(0.2f);
                            builder.into(((DraftListHolder) holder).iconView);
                        }

                        // A row whose file is gone is only recorded here, and removeMissingDrafts
                        // removes it later. The contains check keeps each id listed once, even
                        // though rows are rebound often.
                        if(!videoFile.exists() && !missingDraftIds.contains(draftIds.get(position).toString()))
                        {
                            missingDraftIds.add(draftIds.get(position).toString());
                        }
                    }
                    catch (Exception e)
                    {

                    }

                    ((DraftListHolder) holder).titleView.setText(StringUtils.upperFirstLetter(draftTitles.get(position)));

                    ((DraftListHolder) holder).timeView.setText("Update on : "+dateFormat.format(new Date(draftIds.get(position))));

                    // The icon is reset on every rebind; a selected row gets its select icon back
                    // in the loop at the end of this method.
                    if(editMode)
                    {
                        ((DraftListHolder) holder).moreIcon.setImageResource(R.drawable.ic_draft_unselect);
                    }
                    else
                    {
                        ((DraftListHolder) holder).moreIcon.setImageResource(R.drawable.ic_draft_more);
                    }

                    ((DraftListHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // In edit mode a tap toggles selection. The id string and the position
                            // are added or removed together, and the delete bar shows while at
                            // least one id is selected.
                            if(editMode)
                            {
                                if(selectedIds.contains(draftIds.get(position).toString()))
                                {
                                    selectedIds.remove(draftIds.get(position).toString());

                                    try
                                    {
                                        // Integer.valueOf makes this remove the position by value;
                                        // a plain int would be treated as an index.
                                        selectedPositions.remove(Integer.valueOf(position));
                                    }
                                    catch (Exception exception)
                                    {

                                    }

                                    setItemSelected(((DraftListHolder) holder), false);
                                }
                                else
                                {
                                    selectedIds.add(draftIds.get(position).toString());
                                    selectedPositions.add(position);
                                    setItemSelected(((DraftListHolder) holder), true);
                                }

                                if(selectedIds.size()>0)
                                {
                                    deleteMoreLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    deleteMoreLayout.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                // Outside edit mode the tap opens the draft in VideoEditActivity,
                                // passing its id as draftIndex. onResume reloads the list when the
                                // user returns.
                                Intent intent = new Intent(context, VideoEditActivity.class);
                                intent.putExtra("video_source", "draft");
                                intent.putExtra("draftIndex", draftIds.get(position).toString());
                                intent.putExtra("editMode",-1);
                                context.startActivity(intent);

                                ((DraftActivity) context).overridePendingTransition(0, R.anim.anim_photo_alpha_out);
                            }
                        }
                    });

                    ((DraftListHolder) holder).settingLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The settings control selects in edit mode just as the row body does,
                            // so either part of the row toggles selection.
                            if(editMode)
                            {
                                if(selectedIds.contains(draftIds.get(position).toString()))
                                {
                                    selectedIds.remove(draftIds.get(position).toString());

                                    try
                                    {
                                        selectedPositions.remove(Integer.valueOf(position));
                                    }
                                    catch (Exception exception)
                                    {

                                    }

                                    setItemSelected(((DraftListHolder) holder), false);
                                }
                                else
                                {
                                    selectedIds.add(draftIds.get(position).toString());
                                    selectedPositions.add(position);
                                    setItemSelected(((DraftListHolder) holder), true);
                                }

                                if(selectedIds.size()>0)
                                {
                                    deleteMoreLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    deleteMoreLayout.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                // Outside edit mode it opens a settings dialog offering rename and
                                // delete for this row's draft.
                                View settingView = View.inflate(context, R.layout.dialog_draft_setting, null);

                                FrameLayout renameLayout = settingView.findViewById(R.id.draft_rename);
                                FrameLayout deleteLayout = settingView.findViewById(R.id.draft_delete);

                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(settingView);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


                                View divider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (divider != null)
                                {
                                    divider.setBackgroundColor(Color.TRANSPARENT);
                                }

                                renameLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        // The settings dialog closes before the rename dialog
                                        // opens, so only one dialog is on screen.
                                        dialog.dismiss();

                                        showRenameDialog(position);
                                    }
                                });


                                deleteLayout.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        // Deleting a single draft re-reads draft.json, so
                                        // draftSize comes from disk.
                                        String oldDraftJsonString = FileIOUtils.readFile2String(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"));

                                        if(oldDraftJsonString!=null)
                                        {
                                            try
                                            {
                                                JSONObject jsonObjectNew = new JSONObject(oldDraftJsonString);

                                                draftCount = Integer.valueOf(jsonObjectNew.get("draftSize").toString());

                                                // Example: draftSize 1 means this is the last draft,
                                                // so the file is deleted outright and the screen
                                                // goes back to its empty state with the edit button
                                                // hidden. With draftSize 0, neither branch runs and
                                                // only the dialog closes.
                                                if(draftCount==1)
                                                {
                                                    File file = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                                                    file.delete();

                                                    videoUrls.clear();
                                                    draftTitles.clear();
                                                    draftIds.clear();
                                                    draftCount = 0;

                                                    editMode = false;
                                                    editButton.setText("Edit");

                                                    notifyDataSetChanged();

                                                    selectedIds.clear();
                                                    selectedPositions.clear();
                                                    deleteMoreLayout.setVisibility(View.GONE);

                                                    editButton.setVisibility(View.GONE);
                                                }
                                                else if(draftCount>1)
                                                {
                                                    draftCount = draftCount-1;
                                                    // The key is removed before the lists change,
                                                    // because it is looked up through draftIds at this
                                                    // row's position.
                                                    jsonObjectNew.remove(draftIds.get(position).toString());
                                                    jsonObjectNew.put("draftSize", draftCount);

                                                    // remove(position) takes an int here, so it removes
                                                    // by index. All three lists lose the same index and
                                                    // stay aligned without a reload.
                                                    videoUrls.remove(position);
                                                    draftTitles.remove(position);
                                                    draftIds.remove(position);

                                                    jsonObjectNew.remove("id");

                                                    JSONArray jsonArrayId = new JSONArray();
                                                    for(int i=0; i<draftIds.size(); i++)
                                                    {
                                                        jsonArrayId.put(draftIds.get(i));
                                                    }

                                                    jsonObjectNew.putOpt("id",jsonArrayId);

                                                    FileIOUtils.writeFileFromString(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"), jsonObjectNew.toString());

                                                    // Only notifyDataSetChanged runs here, not
                                                    // loadDrafts, so the rows come straight from the
                                                    // trimmed in-memory lists and draftCount.
                                                    notifyDataSetChanged();
                                                }
                                            }
                                            catch (Exception exception)
                                            {

                                            }
                                        }

                                        dialog.dismiss();
                                    }
                                });



                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface)
                                    {
                                        getWindow().getDecorView().postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                            }
                                        },200);
                                    }
                                });

                                try
                                {
                                    dialog.show();

                                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

                                    layoutParams.width = Math.round(ConvertUtils.dp2px(330));
                                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                    dialog.setCancelable(true);
                                    // Unlike the delete and rename dialogs, this menu also closes
                                    // on a touch outside it.
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.getWindow().setAttributes(layoutParams);
                                }
                                catch (Exception exception)
                                {

                                }
                            }
                        }
                    });


                    // Restore the selected icon for items chosen in edit mode
                    if (selectedPositions != null)
                    {
                        // Runs after the editMode icon has been set, so rows whose position is in
                        // selectedPositions end up with the select icon after recycling or a full
                        // rebind.
                        int size = selectedPositions.size();
                        if (size > 0)
                        {
                            for (int i = 0; i < size; i++)
                            {
                                if (position == selectedPositions.get(i))
                                {
                                    setItemSelected(((DraftListHolder) holder), true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Caches the views of one draft_list_item row so binding does not look them up again.
     */
    class DraftListHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout itemLayout;

        public ImageView iconView;

        public MarqueeTextView titleView;

        public MarqueeTextView timeView;

        /**
         * settingLayout is the tap target for the settings menu. moreIcon inside it also shows
         * selection in edit mode.
         */
        public FrameLayout settingLayout;
        public ImageView moreIcon;


        public DraftListHolder(View view)
        {
            super(view);

            itemLayout = view.findViewById(R.id.draft_item);

            iconView = view.findViewById(R.id.draft_icon);

            titleView = view.findViewById(R.id.draft_title);

            timeView = view.findViewById(R.id.draft_time);

            settingLayout = view.findViewById(R.id.draft_setting);
            moreIcon = view.findViewById(R.id.draft_more_icon);
        }
    }


    /**
     * Switches only the row's icon; the selection state itself lives in selectedIds and
     * selectedPositions.
     */
    final void setItemSelected(DraftListHolder holder, boolean selected)
    {
        if (selected)
        {
            holder.moreIcon.setImageResource(R.drawable.ic_draft_select);
        }
        else
        {
            holder.moreIcon.setImageResource(R.drawable.ic_draft_unselect);
        }
    }


    /**
     * Shows a rename dialog prefilled with the current title of the draft at the given row
     * position, and writes a non-empty new title into that draft's object in draft.json.
     */
    final void showRenameDialog(int position)
    {
        View renameView = View.inflate(context, R.layout.dialog_draft_rename, null);

        EditText renameInput = renameView.findViewById(R.id.rename_msg);

        TextView cancelButton = renameView.findViewById(R.id.cancel);
        TextView confirmButton = renameView.findViewById(R.id.confirm);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(renameView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View divider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null)
        {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        renameInput.setText(draftTitles.get(position));
        renameInput.setFocusable(true);
        renameInput.setFocusableInTouchMode(true);
        renameInput.requestFocus();


        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Empty input leaves the draft unchanged but still closes the dialog. The stored
                // title is the entered text with surrounding spaces trimmed.
                if (renameInput.getText().length() > 0)
                {
                    String oldDraftJsonString = FileIOUtils.readFile2String(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"));

                    if(oldDraftJsonString!=null)
                    {
                        try
                        {
                            JSONObject jsonObjectNew = new JSONObject(oldDraftJsonString);

                            // The draft's object is found by its id, so only its title changes,
                            // while draftSize and the id array are written back as read.
                            JSONObject jsonObjectDraft = jsonObjectNew.getJSONObject(draftIds.get(position).toString());

                            jsonObjectDraft.put("title", renameInput.getText().toString().trim());

                            FileIOUtils.writeFileFromString(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json"), jsonObjectNew.toString());

                            // Reloading re-reads every title from the saved file before the rows
                            // are redrawn.
                            loadDrafts();

                            draftAdapter.notifyDataSetChanged();
                        }
                        catch (Exception exception)
                        {

                        }
                    }
                }

                dialog.dismiss();
            }
        });

        try
        {
            dialog.show();

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

            layoutParams.width = Math.round(ConvertUtils.dp2px(330));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            // As with the batch delete dialog, only back or a button closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(layoutParams);
        }
        catch (Exception exception)
        {

        }
    }


    /**
     * Sets up the screen in a fixed order. context comes first because inflation uses it, then the
     * Glide options before any row binds, then the drafts before the adapter is created so
     * draftCount is known, and the listeners last because they need the views from initViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);

        context = this;

        // frame(1000L) asks Glide for the video frame at 1000 microseconds, which is 1 ms in.
        // Thumbnails are cached on disk, center-cropped to 200 by 200 pixels, shown without a
        // fade, with a default image while they load.
        requestOptions.frame(1000L).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().dontAnimate().placeholder(R.drawable.ic_video_thumb_default).override(200, 200);

        loadDrafts();
        initViews();
        bindClickListeners();

        // The edit button is shown only when draftSize is above zero.
        if(draftCount>0)
        {
            editButton.setVisibility(View.VISIBLE);
        }
        else
        {
            editButton.setVisibility(View.GONE);
        }

        // Removes the window background drawable, so only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);
    }


    /**
     * Back finishes the screen with the same animation choice as the back control, and returns
     * true so the default handling does not run. Other keys pass through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();

            if(isAlphaIn)
            {
                overridePendingTransition(0, R.anim.activity_stay_alpha_out);
            }
            else
            {
                overridePendingTransition(0, R.anim.activity_out);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        // Umeng analytics pause call, paired with the onResume call below for session tracking.
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        MobclickAgent.onResume(this);

        // Reloads on every resume so changes saved in VideoEditActivity appear when the user
        // returns. onCreate also loads, so the first start reads the file twice.
        loadDrafts();

        draftAdapter.notifyDataSetChanged();

        // The 200 ms delay gives the list time to bind its rows after notifyDataSetChanged,
        // because missing files are only detected during binding.
        getWindow().getDecorView().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                removeMissingDrafts();
            }
        },200);
    }
}
