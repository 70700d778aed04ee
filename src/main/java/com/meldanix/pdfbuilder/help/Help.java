/*
 * Runs the app's guided tours with ShowcaseView. Each step overlays one view or action-bar item
 * with a title and description from string resources, and the next step is started from the
 * previous step's onShowcaseViewHide, so a tour moves forward only as each overlay is dismissed.
 * The chains are: start list then StartFragment.showHelpOther; file-manager path button, then back
 * button if present, then grid; tools add button, then optionally preview; profile add button then
 * grid; printer add button, settings, and, when pages exist, page list, page-build grid and
 * create-PDF item. Every step sets hideOnClickOutside to false, and the target views and menu
 * items must exist in the activity when each step runs.
 */
package com.meldanix.pdfbuilder.help;

import android.app.Activity;
import android.widget.ListView;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.OnShowcaseEventListener;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFFragment;
import com.meldanix.pdfbuilder.start.StartFragment;

public class Help {
    /**
     * Serves as the string source, the place where target views are found and the host of every
     * overlay, so it must stay alive for the whole tour.
     */
    private Activity activity;

    public Help(Activity activity) {
        this.activity = activity;
    }

    /**
     * When this overlay closes, control passes to startFragment.showHelpOther, so the rest of the
     * start tour is run by the fragment, not by this class.
     */
    public void showHelpStart(ListView listView,
            final StartFragment startFragment) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView.insertShowcaseView(listView, activity,
                activity.getString(R.string.help_start_title),
                activity.getString(R.string.help_start_des), co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                startFragment.showHelpOther();
            }
        });

    }

    /**
     * Public entry point for the file-manager tour. pathMenuId is the action-bar item id supplied
     * by the caller, because this class does not fix which menu item holds the path button.
     */
    public void showHelpFilemanage(int pathMenuId) {
        showHelpFilemanagerPathButton(pathMenuId);

    }

    private void showHelpFilemanagerPathButton(int pathMenuId) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        // ITEM_ACTION_ITEM makes the overlay target an action-bar menu item by its id instead of a
        // View.
        ShowcaseView sv = ShowcaseView
                .insertShowcaseViewWithType(
                        ShowcaseView.ITEM_ACTION_ITEM,
                        pathMenuId,
                        activity,
                        activity.getString(R.string.help_filemanager_path_button_title),
                        activity.getString(R.string.help_filemanager_path_button_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                // The back-button step is shown only when the activity has a home view. If
                // findViewById returns null, the tour goes straight to the grid step, which avoids
                // putting an overlay on a missing view.
                if (activity.findViewById(android.R.id.home) != null) {
                    showHelpFilemanagerBackButton();
                } else {
                    showHelpFilemanagerGridView();
                }

            }
        });

    }

    /**
     * Reached only after the caller has checked that android.R.id.home is non-null.
     */
    private void showHelpFilemanagerBackButton() {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;

        ShowcaseView sv = ShowcaseView.insertShowcaseView(
                activity.findViewById(android.R.id.home), activity,
                activity.getString(R.string.help_filemanager_back_button_title),
                activity.getString(R.string.help_filemanager_back_button_des),
                co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                showHelpFilemanagerGridView();
            }
        });

    }

    /**
     * Last step of the file-manager tour. Its hide listener is empty, so the tour ends here.
     */
    private void showHelpFilemanagerGridView() {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;

        ShowcaseView sv = ShowcaseView.insertShowcaseView(
                activity.findViewById(R.id.fileManagerActivityGridView),
                activity,
                activity.getString(R.string.help_filemanager_gridview_title),
                activity.getString(R.string.help_filemanager_gridview_des), co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
            }
        });

    }

    /**
     * A single-step tour over the detail container, with no follow-up step.
     */
    public void showHelpConverter() {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView.insertShowcaseView(
                activity.findViewById(R.id.item_detail_container), activity,
                activity.getString(R.string.help_converter_title),
                activity.getString(R.string.help_converter_des), co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
            }
        });

    }

    /**
     * Single-step overview of the tools screen over the same detail container, with no follow-up
     * step.
     */
    public void showHelpTools() {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView.insertShowcaseView(
                activity.findViewById(R.id.item_detail_container), activity,
                activity.getString(R.string.help_tools_overview_title),
                activity.getString(R.string.help_tools_overview_des), co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
            }
        });

    }

    /**
     * showPreview decides whether the preview-button step follows. When it is false, the tour ends
     * after this overlay.
     */
    public void showHelpToolsAddButton(final boolean showPreview) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView
                .insertShowcaseViewWithType(
                        ShowcaseView.ITEM_ACTION_ITEM,
                        R.id.tools_menu_openpdf,
                        activity,
                        activity.getString(R.string.help_tools_add_button_title),
                        activity.getString(R.string.help_tools_add_button_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (showPreview) {
                    showHelpToolsPreviewButton();
                }

            }
        });

    }

    /**
     * Public so a caller can show the preview-button step on its own, as well as at the end of the
     * add-button step.
     */
    public void showHelpToolsPreviewButton() {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView
                .insertShowcaseViewWithType(
                        ShowcaseView.ITEM_ACTION_ITEM,
                        R.id.tools_menu_preview,
                        activity,
                        activity.getString(R.string.help_tools_preview_button_title),
                        activity.getString(R.string.help_tools_preview_button_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
            }
        });

    }

    /**
     * Public entry point for the profile tour: the add button first, then the grid.
     */
    public void showHelpProfile() {
        showHelpProfileAddButton();
    }

    private void showHelpProfileAddButton() {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView
                .insertShowcaseViewWithType(
                        ShowcaseView.ITEM_ACTION_ITEM,
                        R.id.pm_createProfil,
                        activity,
                        activity.getString(R.string.help_profile_add_button_title),
                        activity.getString(R.string.help_profile_add_button_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                showHelpProfileGridView();
            }
        });

    }

    /**
     * Last step of the profile tour. Nothing follows when it closes.
     */
    private void showHelpProfileGridView() {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView
                .insertShowcaseView(
                        activity.findViewById(R.id.item_detail_container),
                        activity,
                        activity.getString(R.string.help_profile_girdview_title),
                        activity.getString(R.string.help_profile_girdview_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
            }
        });

    }

    /**
     * Public entry point for the printer tour, which starts at the page-add button.
     */
    public void showHelpPrinter(final CreatePDFFragment createPDFFragment) {
        pagePreviewAddShowHelp(createPDFFragment);
    }

    private void pagePreviewAddShowHelp(final CreatePDFFragment createPDFFragment) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        // This overload takes the target's resource id instead of a looked-up View.
        ShowcaseView sv = ShowcaseView
                .insertShowcaseView(
                        R.id.pagePreviewAddImageButton,
                        activity,
                        activity.getString(R.string.help_printer_page_add_button_title),
                        activity.getString(R.string.help_printer_page_add_button_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                pdfSettingShowHelp(createPDFFragment);
            }
        });
    }

    private void pdfSettingShowHelp(final CreatePDFFragment createPDFFragment) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView
                .insertShowcaseViewWithType(
                        ShowcaseView.ITEM_ACTION_ITEM,
                        R.id.epdfm_PDFSettingItem,
                        activity,
                        activity.getString(R.string.help_printer_setting_title),
                        activity.getString(R.string.help_printer_setting_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                // The show-help flag is cleared before the page check, so it is cleared whether or
                // not the tour goes on. The next steps need at least one entry in
                // getPageBuildList: with an empty list the tour stops after the settings step,
                // while with one page it continues to the page list.
                createPDFFragment.setShowHelp(false);
                if (createPDFFragment.getPageBuildList().size() > 0) {
                    pagePreviewShowHelp(createPDFFragment);
                }
            }
        });
    }

    /**
     * Public, so it can be started on its own once pages exist. From here it still runs the
     * page-build grid and create-PDF steps in order.
     */
    public void pagePreviewShowHelp(final CreatePDFFragment createPDFFragment) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView
                .insertShowcaseView(
                        activity.findViewById(R.id.pagePreviewListView),
                        activity,
                        activity.getString(R.string.help_printer_page_list_title),
                        activity.getString(R.string.help_printer_page_list_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                pageBuildPreviewShowHelp(createPDFFragment);
            }
        });
    }

    private void pageBuildPreviewShowHelp(
            final CreatePDFFragment createPDFFragment) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        ShowcaseView sv = ShowcaseView
                .insertShowcaseView(
                        activity.findViewById(R.id.pageBuildPreviewGridView),
                        activity,
                        activity.getString(R.string.help_printer_pagebuild_list_title),
                        activity.getString(R.string.help_printer_pagebuild_list_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                pdfCreateShowHelp(createPDFFragment);
            }
        });
    }

    private void pdfCreateShowHelp(final CreatePDFFragment createPDFFragment) {
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        // The final printer step targets the create-PDF action-bar item.
        ShowcaseView sv = ShowcaseView
                .insertShowcaseViewWithType(
                        ShowcaseView.ITEM_ACTION_ITEM,
                        R.id.epdfm_createPDFItem,
                        activity,
                        activity.getString(R.string.help_printer_create_pdf_title),
                        activity.getString(R.string.help_printer_create_pdf_des),
                        co);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                // When the last printer overlay closes, the fragment's setShowHelpPage(false) is
                // called, which ends the chain.
                createPDFFragment.setShowHelpPage(false);
            }
        });
    }
}
