/*
 * Shows the locally held playable items (photos, videos and animation sequences) as a full-screen
 * list with one row per capture day, plus share, delete and dual-view buttons. onResume calls
 * refresh, refresh calls refreshList, and refreshList calls loadFileList. loadFileList calls the
 * inherited gatherFileInformation, links animation sequences and dual-player pairs, sorts, and
 * rebuilds rowList, which every other method reads. refresh then derives the weHave flags from
 * rowList, and those flags set the share button's visibility and the share dialog's text. Sharing
 * opens one chooser per row, then an InsertIntoGalleryTask adds photos not yet in the gallery;
 * delete leaves the work to the caller through the activity result.
 */
package com.mellezo.samplecode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlayableListActivity extends ThrillpicActivity {
    /**
     * Intent extra keys; of these, only PLAYABLE_DELETE_LIST is read or written in this class.
     */
    public static final String PLAYABLE_ITEM = "com.mellezo.samplecode.PLAYABLE_ITEM";
    public static final String PLAYABLE_LIST =
            "com.mellezo.samplecode.PLAYABLE_LIST";
    /**
     * refresh recomputes these from scratch over enabled items only; weHavePhotos sets the share
     * button's visibility, and the other two pick the share dialog's wording.
     */
    protected Boolean weHavePhotos = false;
    protected Boolean weHaveVideos = false;
    protected Boolean weHaveAnimations = false;
    /**
     * The two dual-view modes; viewType starts as inside and only the swap button flips it.
     */
    public static final int ViewTypeInside = 0;
    public static final int ViewTypeOnTop = 1;
    public static final String PLAYABLE_VIEW_TYPE = "com.mellezo.samplecode.PLAYABLE_VIEW_TYPE";
    int viewType = ViewTypeInside;

    public static final String PLAYABLE_DELETE_LIST =
            "com.mellezo.samplecode.PLAYABLE_DELETE_ITEM";
    /**
     * One inner list per capture day, in sorted order; loadFileList clears and refills it, and
     * each refreshList hands the adapter an array of these lists.
     */
    ArrayList<ArrayList<PlayableItem>> rowList =
            new ArrayList<ArrayList<PlayableItem>>();
    ImportFileTask mImport = null;
    /**
     * Non-null only while a gallery insert runs: shareAllMedia starts no other insert while it is
     * set, and onPostExecute resets it.
     */
    protected InsertIntoGalleryTask insertIntoGalleryTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Go full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The requestWindowFeature call above must come before setContentView, because Android
        // rejects window features requested once content has been added.
        setContentView(R.layout.activity_playable_list);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) // suppress superfluous warning
        {
            actionBar.hide();
        }

        ImageButton theButton =
                (ImageButton) findViewById(R.id.playableListSupplierLogo);
        theButton.setImageBitmap(settings.getLogo(this));

        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        theButton = (ImageButton) findViewById(R.id.PlayableListBtnShare);
        theButton.setImageResource(settings.getShareResourceId());

        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = getResources().getString(R.string.list_view_dialog_share_message);
                // Only photos are shared (see shareAllMedia), so when videos or animation
                // sequences are present the dialog uses the variant message; the flags are the
                // ones set by the last refresh.
                if (weHaveVideos || weHaveAnimations) {
                    message = getResources().getString(R.string.list_view_dialog_share_message_if_videos);
                }
                new AlertDialog.Builder(PlayableListActivity.this)
                        .setTitle(R.string.list_view_dialog_share_title)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sharing starts only on OK; cancel, or tapping outside the
                                // cancelable dialog, just closes it.
                                shareAllMedia();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_cancel), null)
                        .setCancelable(true)
                        .show();
            }
        });

        // This button should only be visible if we have dual player look
        ImageButton btnSwapView = (ImageButton) findViewById(R.id.PlayableListBtnSwapView);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the other controls
        // do not shift when dual player is off.
        if (settings.useDualPlayer()) {
            btnSwapView.setVisibility(View.VISIBLE);
        } else {
            btnSwapView.setVisibility(View.INVISIBLE);
        }

        btnSwapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewGroup layout = (ViewGroup) findViewById(R.id.LayoutVideoPlayer);

                // Flips between the two modes and shows the icon for the new mode; only viewType
                // and the icon change here.
                switch (viewType) {
                    case ViewTypeInside:
                        viewType = ViewTypeOnTop;
                        btnSwapView.setImageResource(R.drawable.btn_videocontrol_dualview_top);
                        break;
                    case ViewTypeOnTop:
                        viewType = ViewTypeInside;
                        btnSwapView.setImageResource(R.drawable.btn_videocontrol_dualview_inside);
                        break;
                }
            }
        });

        theButton = (ImageButton) findViewById(R.id.PlayableListBtnDelete);
        theButton.setImageResource(settings.getDeleteResourceId());

        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = getResources().getString(R.string.list_view_dialog_delete_message);
                new AlertDialog.Builder(PlayableListActivity.this)
                        .setTitle(R.string.list_view_dialog_delete_title)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A confirmed delete ends this activity with the delete flag; see
                                // deleteAllMedia.
                                deleteAllMedia();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_cancel), null)
                        .setCancelable(true)
                        .show();
            }
        });

        ViewGroup layout = findViewById(R.id.playableListHolder);
        layout.setBackgroundColor(settings.getBackgroudColour());
        // Kept hidden until onResume has filled the list and made it visible, so an empty holder
        // is not shown first.
        layout.setVisibility(View.INVISIBLE);

    }

    /**
     * Deletes nothing here: it ends the activity with RESULT_OK and a deleteAllMedia extra set to
     * true, leaving the deletion to whoever started this activity.
     */
    protected void deleteAllMedia() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("deleteAllMedia", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Works in two passes over rowList: first it shares, then it collects enabled photos missing
     * from the gallery and hands them to an InsertIntoGalleryTask. The second pass picks items
     * without regard to whether the first pass could build a URI for them.
     */
    protected void shareAllMedia() {

        // Share all enabled photos, one chooser per row.
        // Photos not yet in the gallery are then inserted on a separate thread
        for (int i = 0; i < rowList.size(); i++) {
            ArrayList<PlayableItem> arr = rowList.get(i);
            ArrayList<Uri> bitmapUriList = new ArrayList<>();
            for (int groupIndex = 0; groupIndex < arr.size(); groupIndex++) {
                PlayableItem playableItem = arr.get(groupIndex);
                // Only enabled photos qualify; videos and disabled items are never shared.
                if (playableItem.isEnabled
                        && playableItem.isPhoto) {
                    // Share bitmap
                    File mediaFile = null;
                    Uri imageUri = null;
                    try {
                        mediaFile = new File(playableItem.path);

                        // The authority must match a FileProvider declared for this app;
                        // getUriForFile throws for a file outside the provider's configured paths,
                        // and the catch below then skips just that item.
                        imageUri = FileProvider.getUriForFile(
                                PlayableListActivity.this,
                                "com.mellezo.samplecode.fileprovider",
                                mediaFile);

                        bitmapUriList.add(imageUri);
                    } catch (Exception e) {
                        Log.d("Share", e.getLocalizedMessage());
                    }
                }
            }

            // A row with no shareable photo starts no chooser; with three days that each hold
            // photos, three choosers are started one after another.
            if (bitmapUriList.size() > 0) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
                    shareIntent
                            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, bitmapUriList);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.photo_viewer_share)));
                } catch (Exception ex) {
                    Log.d("Share", ex.getLocalizedMessage());
                }
            }
        }

        // Names already in the gallery, read once and checked against every candidate by
        // hasBeenExportedToGallery.
        ArrayList<String> existingList = getGalleryFileNames();

        ArrayList<PlayableItem> insertPlayableList =
                new ArrayList<PlayableItem>();
        for (int i = 0; i < rowList.size(); i++) {
            ArrayList<PlayableItem> arr = rowList.get(i);
            for (int groupIndex = 0; groupIndex < arr.size(); groupIndex++) {
                PlayableItem playableItem = arr.get(groupIndex);
                if (playableItem.isEnabled
                        && playableItem.isPhoto) {
                    if (!hasBeenExportedToGallery(existingList, playableItem)) {
                        insertPlayableList.add(playableItem);
                    }
                }
            }
        }

        // If we don't have any to export then just return
        if (insertPlayableList.size() <= 0
                || insertIntoGalleryTask != null) {
            // This also returns while a task is still running, so a second share tap during an
            // insert shares again but starts no second insert.
            return;
        }

        // Insert items into gallery
        ImageButton theButton =
                (ImageButton) findViewById(R.id.PlayableListBtnShare);
        // Disable the delete button
        ImageButton deleteButton =
                (ImageButton) findViewById(R.id.PlayableListBtnDelete);
        // The delete button stays hidden and the share button spins until onPostExecute restores
        // both, so delete cannot be tapped while an insert is in progress.
        deleteButton.setVisibility(View.INVISIBLE);
        theButton.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotation));
        insertIntoGalleryTask = new InsertIntoGalleryTask();
        PlayableItem[] playableItems =
                new PlayableItem[insertPlayableList.size()];
        insertPlayableList.toArray(playableItems);
        // execute runs doInBackground off the UI thread, with this array as its varargs.
        insertIntoGalleryTask.execute(playableItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the photo activity that carries a non-empty deleted list closes
        // this activity, passing the same list back to its own caller; any other result leaves
        // this activity open.
        if (requestCode == Settings.PHOTO_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                @SuppressWarnings("unchecked")
                ArrayList<String> deletedItemList =
                        (ArrayList<String>) data.getSerializableExtra(PLAYABLE_DELETE_LIST);
                if (deletedItemList != null && deletedItemList.size() > 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(PLAYABLE_DELETE_LIST, deletedItemList);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Sets isEnabled on every item in every row; it neither recomputes the weHave flags nor
     * redraws the list.
     */
    protected void enablePlayableItems(boolean bEnable) {
        for (int i = 0; i < rowList.size(); i++) {
            ArrayList<PlayableItem> arr = rowList.get(i);
            for (int groupIndex = 0; groupIndex < arr.size(); groupIndex++) {
                PlayableItem playableItem = arr.get(groupIndex);
                playableItem.isEnabled = bEnable;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another activity reloads the items and the flags
        // before the holder is shown.
        refresh();

        ViewGroup layout = findViewById(R.id.playableListHolder);
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the list, then recomputes the three flags from enabled items and shows the share
     * button only when an enabled photo exists.
     */
    protected void refresh() {
        refreshList();
        // The flags are reset before the scan so that a kind no longer present does not stay set
        // from an earlier refresh.
        weHaveVideos =
                weHavePhotos = weHaveAnimations = false;

        for (int i = 0; i < rowList.size(); i++) {
            ArrayList<PlayableItem> arr = rowList.get(i);
            for (int groupIndex = 0; groupIndex < arr.size(); groupIndex++) {
                PlayableItem playableItem = arr.get(groupIndex);

                if (playableItem.isEnabled) {
                    if (playableItem.isPhoto) {
                        weHavePhotos = true;
                    }
                    if (playableItem.isVideoFile || playableItem.isVideoLink) {
                        weHaveVideos = true;
                    }

                    // An animation is detected through its first item, whose flag loadFileList
                    // sets.
                    if (playableItem.isFirstInAnimationSequence) {
                        weHaveAnimations = true;
                    }
                }
            }
        }

        ImageButton theButton =
                (ImageButton) findViewById(R.id.PlayableListBtnShare);
        if (weHavePhotos) {
            theButton.setVisibility(View.VISIBLE);
        } else {
            theButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call builds a new adapter over an array copy of rowList, so the ListView shows the rows
     * as this call loaded them.
     */
    protected void refreshList() {
        loadFileList();

        ArrayList<PlayableItem> arr[] = new ArrayList[rowList.size()];
        rowList.toArray(arr);

        PlayableItemListAdaptor playableItemListAdaptor =
                new PlayableItemListAdaptor(this, arr);

        // Binding data
        // List view
        ListView videoListView = (ListView) findViewById(R.id.videoListView);
        videoListView.setAdapter(playableItemListAdaptor);
    }

    /**
     * Returns the sequence whose first element equals target, or null if target is invalid or no
     * sequence starts with it; empty sequences are skipped. Example: with sequences [A, B, C] and
     * [D, E], target D returns the second, while target B returns null because only first elements
     * are compared.
     */
    protected AnimatedSequenceItems isFirstInAnimationSequence(
            AnimatedSequenceItem target,
            ArrayList<AnimatedSequenceItems> arrAnimatedSequenceItems) {
        if (!target.isValid) {
            // Invalid
            return null;
        }

        for (AnimatedSequenceItems itemSequence : arrAnimatedSequenceItems) {
            if (itemSequence.arr.size() > 0) {
                AnimatedSequenceItem comparison = itemSequence.arr.get(0);
                if (comparison.equals(target)) {
                    return itemSequence;
                }
            }
        }
        return null;
    }

    protected void loadFileList() {
        // Cleared first because the day grouping below only ever appends.
        rowList.clear();

        gatherFileInformation();

        // Now find the first in each sequence and link them together on the first in sequence entry

        for (int i = 0; i < arrPlayableItemList.size(); i++) {
            PlayableItem playableItem = arrPlayableItemList.get(i);

            // Each item's linked list is emptied so that repeated loads do not append the same
            // followers twice.
            playableItem.playableSequenceItems.clear();

            // Only photos that belong to a sequence can head one.
            if (playableItem.isPhoto && playableItem.isInAnimationSequence) {

                AnimatedSequenceItems firstItemInSequenceAnimationItems =
                        isFirstInAnimationSequence(playableItem.animatedSequenceItem,
                                arrAnimatedSequenceItems);

                // Found one
                if (firstItemInSequenceAnimationItems != null
                        && firstItemInSequenceAnimationItems.arr.size() > 0) {
                    playableItem.isFirstInAnimationSequence = true;

                    // Starts at 1 because element 0 is the sequence head, which equals this item's
                    // own sequence entry.
                    for (int sequenceListIndex =
                         1; sequenceListIndex < firstItemInSequenceAnimationItems.arr.size();
                         sequenceListIndex++) {
                        AnimatedSequenceItem sequenceItem =
                                firstItemInSequenceAnimationItems.arr.get(sequenceListIndex);

                        // Match to arrPlayableItemList playable item and add to list
                        for (int playableIndex =
                             0; playableIndex < arrPlayableItemList.size(); playableIndex++) {
                            PlayableItem matchPlayableItem =
                                    arrPlayableItemList.get(playableIndex);

                            // Make sure this is not itself
                            if (playableItem != matchPlayableItem) {
                                AnimatedSequenceItem matchSequenceItem =
                                        matchPlayableItem.animatedSequenceItem;
                                // Every other item whose sequence entry equals this element is
                                // linked, in sequence order. Example: for a head A of [A, B, C],
                                // A's list gets the item for B and then the item for C.
                                if (matchSequenceItem.equals(sequenceItem)) {
                                    // Add to list
                                    playableItem.playableSequenceItems.add(
                                            matchPlayableItem);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Build the list of items to show; every item is currently included,
        // whether or not it is part of a sequence
        ArrayList<PlayableItem> usePlayableItemlist =
                new ArrayList<PlayableItem>();

        for (int i = 0; i < arrPlayableItemList.size(); i++) {
            PlayableItem currentPlayableItem = arrPlayableItemList.get(i);
            Boolean bInclude = true;
            if (currentPlayableItem.isInAnimationSequence) {
                if (!currentPlayableItem.isFirstInAnimationSequence) {
                    bInclude = true;
                } else {
                    bInclude = true;
                }
            } else {
                // Just use as it is not part of a sequence
                bInclude = true;
            }

            if (bInclude) {
                usePlayableItemlist.add(currentPlayableItem);
            }
        }

        // Dual-player pairing: after sorting, each unused first file is linked to the first second
        // file in the list with the same dual name, and that second file is marked used. The
        // packing loop below then drops used items, so a pair shows as one entry and its second
        // file is reached through dualSecondItem.
        if (settings.useDualPlayer()) {
            // Go through the items and this will create first second items
            Collections.sort(usePlayableItemlist);

            for (int i = 0; i < usePlayableItemlist.size(); i++) {
                PlayableItem playableItem = usePlayableItemlist.get(i);
                if (!playableItem.usedSecondItem) {
                    if (playableItem.useDualPlayer
                            && playableItem.isDualFirstFile()) {
                        // Find 2nd file
                        for (int secondSearchIndex =
                             0; secondSearchIndex < usePlayableItemlist.size();
                             secondSearchIndex++) {
                            PlayableItem secondPlayableItem =
                                    usePlayableItemlist.get(secondSearchIndex);

                            if (secondPlayableItem.isDualSecondFile()) {
                                if (playableItem.isSameDualFileName(secondPlayableItem)) {
                                    // Matched! Link together
                                    playableItem.dualSecondItem = secondPlayableItem;

                                    secondPlayableItem.usedSecondItem = true;
                                    // Stops at the first match, so a first file links at most one
                                    // second file.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            ArrayList<PlayableItem> packedPlayableItemlist =
                    new ArrayList<PlayableItem>();

            // Keeps every item that is not marked as a linked second file.
            for (int i = 0; i < usePlayableItemlist.size(); i++) {
                PlayableItem playableItem = usePlayableItemlist.get(i);

                if (!playableItem.usedSecondItem) {
                    packedPlayableItemlist.add(playableItem);
                }
            }

            usePlayableItemlist = packedPlayableItemlist;
        }

        // Sort items
        Collections.sort(usePlayableItemlist);

        // Put files into separate arrays based on date
        for (int i = 0; i < usePlayableItemlist.size(); i++) {
            PlayableItem playableItem = usePlayableItemlist.get(i);

            // A new row starts at the first item and whenever getDateAsString differs from the
            // previous item's, so rows follow runs in the sorted order. Example: dates D1, D1, D2,
            // D1 give rows [1, 2], [3], [4].
            boolean bCreateNewRowGroupList = true;
            if (i > 0) {
                // We will only pack and show items if they were taken on the same day
                PlayableItem prevItem = usePlayableItemlist.get(i - 1);

                if (playableItem.getDateAsString().equals(prevItem.getDateAsString())) {
                    bCreateNewRowGroupList = false;
                } else {
                    bCreateNewRowGroupList = true;
                }
            }

            if (bCreateNewRowGroupList) {
                // Create new store
                ArrayList<PlayableItem> groupRow =
                        new ArrayList<PlayableItem>();
                groupRow.add(playableItem);
                rowList.add(groupRow);
            } else {
                // Add to implicit store
                ArrayList<PlayableItem> store =
                        rowList.get(rowList.size() - 1);
                store.add(playableItem);
            }
        }
    }

    /**
     * Decodes each given photo to a bitmap off the UI thread and passes it to insertIntoGallery. A
     * failure on one item is logged and the loop goes on to the next, and the result is always
     * true.
     */
    public class InsertIntoGalleryTask
            extends AsyncTask<PlayableItem, String, Boolean> {
        @Override
        protected Boolean doInBackground(PlayableItem... params) {

            // For each params
            if (params.length > 0) {
                for (int i = 0; i < params.length; i++) {

                    PlayableItem playableItem = params[i];
                    Bitmap bitmap;

                    try {
                        // decodeFile loads the whole image at full size; a large file can raise
                        // OutOfMemoryError, which is caught below so the remaining items are still
                        // inserted.
                        bitmap = BitmapFactory
                                .decodeFile(playableItem.path);
                        insertIntoGallery(getContentResolver(), bitmap,
                                playableItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Error inserting the image
                        Log.e("Bitmap Exception", "Exception:" + ex);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        //Out of memory error
                        Log.e("Bitmap Exception", "Exception:" + ex);
                    }
                }
            }
            return true;
        }

        /**
         * Runs on the UI thread once every item has been processed; clearing insertIntoGalleryTask
         * lets the next share start a new insert.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Stop the share animation and enable the delete button
            ImageButton shareButton =
                    (ImageButton) findViewById(R.id.PlayableListBtnShare);
            shareButton.clearAnimation();
            insertIntoGalleryTask = null;

            ImageButton deleteButton =
                    (ImageButton) findViewById(R.id.PlayableListBtnDelete);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

}
