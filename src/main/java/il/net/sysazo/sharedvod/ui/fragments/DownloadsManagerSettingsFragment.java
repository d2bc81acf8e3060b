/*
 * Shows a full-screen dialog of download settings: a Wi-Fi-only switch, a video-quality summary
 * with a picker pop-up, and an internal-storage readout with an info pop-up. Both settings live in
 * the private "shared_pref_d2go" preferences, "DWO" as a boolean and "DQ" as a string.
 * onCreateView binds the views, restores both values, fills translated labels and the space bar,
 * then wires the rows to onClick. From there the quality pop-up saves "DQ" and calls
 * setVideoQualityText to redraw the summary, and toggling the switch saves "DWO" and hands the new
 * flag to the download manager.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * Acts as the click listener for both setting rows itself, so onClick tells them apart by view id.
 */
public class DownloadsManagerSettingsFragment extends DialogFragment implements View.OnClickListener {
    private TextView tvPageTitle;
    private TextView tvVideoQuality;
    private TextView tvQualitySubText;
    private TextView tvWifi;
    private TextView tvWifiSubText;
    private TextView tvStorageSpace;
    private TextView tvInternalMemory;
    private TextView tvSpaceMemory;
    private RelativeLayout rlVideoQualityContainer;
    private RelativeLayout rlStorageSpaceContainer;
    private Switch switchWifi;
    private ProgressBar progressBar;

    /**
     * Holds the latest quality pop-up so the row listeners, built before the dialog exists, can
     * dismiss it; each call to buildVideoQaulityAlert replaces it.
     */
    private AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate because the style must be in place before onCreateDialog builds the
        // dialog; R.style.AppTheme replaces the default dialog theme.
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /**
         * Get the view for this fragment
         */
        View view = inflater.inflate(R.layout.downloads_manager_settings_fragment, container, false);

        rlVideoQualityContainer = (RelativeLayout) view.findViewById(R.id.relative_layout_video_quality_container);
        rlVideoQualityContainer.setVisibility(View.GONE);
        rlStorageSpaceContainer = (RelativeLayout) view.findViewById(R.id.relative_layout_storage_space_container);
        tvPageTitle = (TextView) view.findViewById(R.id.text_view_page_title);
        tvVideoQuality = (TextView) view.findViewById(R.id.text_view_video_quality);
        tvQualitySubText = (TextView) view.findViewById(R.id.text_view_quality_sub_text);
        tvWifi = (TextView) view.findViewById(R.id.text_view_wifi);
        tvWifiSubText = (TextView) view.findViewById(R.id.text_view_wifi_sub_text);
        tvStorageSpace = (TextView) view.findViewById(R.id.text_view_storage_space);
        tvInternalMemory = (TextView) view.findViewById(R.id.text_view_internal_memory);
        tvSpaceMemory = (TextView) view.findViewById(R.id.text_view_space);
        tvInternalMemory.setVisibility(View.GONE);

        switchWifi = (Switch) view.findViewById(R.id.switch_wifi);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Every read and write in this class goes to this one private file; "DWO" reads false
        // until the switch has been changed once.
        SharedPreferences sp = getActivity().getSharedPreferences("shared_pref_d2go", Context.MODE_PRIVATE);
        //getting video quality
        setVideoQualityText();
        //get wifi or all network flag
        switchWifi.setChecked(sp.getBoolean("DWO", false));


        // The listener is attached only after setChecked, so restoring the saved state neither
        // rewrites the preference nor notifies the download manager; attaching it first would fire
        // it with the loaded value.
        switchWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_pref_d2go",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("DWO", isChecked);

                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so later reads in this fragment already see the new value.
                editor.apply();

                //notify download manager to check network preferences on the active downloads
                AppController.getDownload2GoManager().handleDownloadQueueOnNetworkPreferencesChange(isChecked);
            }
        });


        tvPageTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_TopTitle"));
        tvVideoQuality.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_VideoQuality_TopTitle"));
        tvWifi.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnly"));
        tvWifiSubText.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnlyInfo"));
        tvStorageSpace.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_DownloadStorageSelelction_Title"));
        tvInternalMemory.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_InternalStorage_Title"));
        tvSpaceMemory.setText(Utils.getInternalAviableSpaceGbFormat());

        // The bar fills in the ratio progress / max, so a total of 64 with 16 available draws it a
        // quarter full, showing the free share of the disk.
        progressBar.setMax(Utils.getTotalDiskSpace());
        progressBar.setProgress(Utils.getInternalAvailableMemorySize());

        rlVideoQualityContainer.setOnClickListener(this);
        rlStorageSpaceContainer.setOnClickListener(this);

        return view;
    }

    /**
     * Reads "DQ" with "N" as the default, so a fresh install shows medium quality; "N" picks the
     * medium title and info, and any other value, such as the "H" saved by the pop-up, picks the
     * high pair. Both strings fill the two arguments of R.string.video_quality_format. It needs an
     * attached activity, since it goes through getActivity.
     */
    private void setVideoQualityText() {
        SharedPreferences sp = getActivity().getSharedPreferences("shared_pref_d2go", Context.MODE_PRIVATE);
        String videoQuality = sp.getString("DQ", "N");

        if (videoQuality.equals("N")) {
            tvQualitySubText.setText(getActivity().getResources().getString(R.string.video_quality_format,
                    ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_VideoQuality_MediumTitle"),
                    ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_VideoQuality_MediumInfoTitle")));
        } else {
            tvQualitySubText.setText(getActivity().getResources().getString(R.string.video_quality_format,
                    ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreenn_VideoQuality_HighTitle"),
                    ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_VideoQuality_HighInfoTitle")));
        }
    }

    /**
     * Builds on the base dialog instead of replacing it: the title bar is removed while the window
     * has no content yet, which requestWindowFeature requires, and the enter and exit animations
     * come from R.style.DialogAnimations.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /**
         * Override the dialog window to set the animations
         */
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
        return dialog;
    }


    @Override
    public void onClick(View v) {
        // Only the two row ids are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.relative_layout_video_quality_container:
                buildVideoQaulityAlert();
                break;
            case R.id.relative_layout_storage_space_container:
                buildStorageSpaceAlert();
                break;
        }
    }

    /**
     * Opens a pop-up offering normal or high quality. Each option saves its code to "DQ", redraws
     * the summary and closes the pop-up through the alertDialog field, which is set below before
     * show, so it is never null when a click arrives.
     */
    private void buildVideoQaulityAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated without a parent, because the AlertDialog supplies the container once setView
        // is called.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_quality_popup_layout, null, false);

        TextView tvBaseTitle = (TextView) view.findViewById(R.id.text_view_popup_video_quality_base_title);
        TextView tvBaseSubTitle = (TextView) view.findViewById(R.id.text_view_popup_video_quality_base_sub_title);
        TextView tvAdvanceTitle = (TextView) view.findViewById(R.id.text_view_popup_video_quality_advance_title);
        TextView tvAdvanceSubTitle = (TextView) view.findViewById(R.id.text_view_popup_video_quality_advance_sub_title);
        LinearLayout llNormal = (LinearLayout) view.findViewById(R.id.popup_video_quality_normal);
        LinearLayout llHigh = (LinearLayout) view.findViewById(R.id.popup_video_quality_high);

        tvBaseTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_VideoQuality_MediumTitle"));
        tvBaseSubTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_VideoQuality_MediumInfoTitle"));
        tvAdvanceTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreenn_VideoQuality_HighTitle"));
        tvAdvanceSubTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_VideoQuality_HighInfoTitle"));


        // Saving "N" matches the default read in setVideoQualityText, so choosing normal looks the
        // same as never choosing.
        llNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_pref_d2go",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("DQ", "N");
                editor.apply();

                // Redraws the summary from the value just applied, which is readable at once
                // because apply updates memory synchronously.
                setVideoQualityText();
                alertDialog.dismiss();
            }
        });

        // Saves "H"; setVideoQualityText treats any value other than "N" as high.
        llHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_pref_d2go",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("DQ", "H");
                editor.apply();

                setVideoQualityText();
                alertDialog.dismiss();
            }
        });

        builder.setView(view);

        alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Shows a read-only pop-up with the internal-storage title and free space. It has no clickable
     * options, so it is not kept in a field and closes only by the dialog's own cancel handling.
     */
    private void buildStorageSpaceAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.storage_space_popup_layout, null, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.text_view_popup_internal_storage_title);
        TextView tvCapacity = (TextView) view.findViewById(R.id.text_view_popup_internal_storage_capacity);
        TextView tvDevice = (TextView) view.findViewById(R.id.text_view_popup_storage_device);
        TextView tvDeviceStatus = (TextView) view.findViewById(R.id.text_view_popup_storage_device_status);

        tvTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsSettingsScreen_InternalStorage_Title"));
        // Uses the same free-space text as the settings screen, so the two cannot disagree at the
        // moment the pop-up opens.
        tvCapacity.setText(Utils.getInternalAviableSpaceGbFormat());
        // These two labels come from Android string resources rather than the translation lookup
        // used for the other labels.
        tvDevice.setText(getString(R.string.downloads_manager_settings_popup_storage_device));
        tvDeviceStatus.setText(getString(R.string.downloads_manager_settings_popup_storage_device_status));

        builder.setView(view);

        builder.create().show();
    }
}
